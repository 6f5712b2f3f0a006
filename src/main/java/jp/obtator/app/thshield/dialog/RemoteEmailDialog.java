/*
 * Shows a single email-type text field in an alert dialog. The entered text is sent as typed,
 * possibly empty, to the target fragment's onActivityResult with the target request code. A caller
 * must therefore set a target fragment before showing the dialog.
 */
package jp.obtator.app.thshield.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;

import jp.obtator.app.thshield.R;

/**
 * Asks for a mail address. OK reports RESULT_OK to the target fragment with the address under
 * "email"; cancel only dismisses.
 */
public class RemoteEmailDialog extends DialogFragment {

	public static RemoteEmailDialog newInstance() {
		return new RemoteEmailDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText emailView = new EditText(getActivity());
		// The email variation only changes the keyboard; nothing here checks the text.
		emailView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_remote_email_title);
		builder.setView(emailView);

		builder.setPositiveButton(R.string.dialog_remote_email_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int id) {
						// The caller must have set the target with setTargetFragment; the request
						// code lets the target tell this result apart.
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
								new Intent().putExtra("email", emailView.getText().toString()));
						dismiss();
					}
				}
		);

		builder.setNegativeButton(R.string.dialog_remote_email_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int id) {
						dismiss();
					}
				}
		);

		return builder.create();
	}
}
