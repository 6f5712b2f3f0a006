/*
 * Reads the title and message through getTitle and getMessage, which subclasses can override to
 * supply fixed strings instead of arguments, and sends the answer through sendResult. The caller
 * sets the target fragment and request code before showing the dialog. The data passed to
 * newInstance comes back in the result intent, which lets one target tell several confirmations
 * apart.
 */
package jp.obtator.lib.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks yes or no. Yes reports RESULT_OK and no RESULT_CANCELED to the target fragment under its
 * request code, both with an intent that carries the data Bundle as extras.
 */
public class ConfirmDialog extends DialogFragment {

	public static ConfirmDialog newInstance(String title, String message, Bundle data) {
		ConfirmDialog frag = new ConfirmDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putBundle("data", data);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Overridable: a subclass built without arguments replaces both getters.
	 */
	protected String getTitle() {
		return getArguments().getString("title");
	}

	protected String getMessage() {
		return getArguments().getString("message");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getTitle());
		builder.setMessage(getMessage());

		builder.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int id) {
						sendResult(Activity.RESULT_OK);
						dismiss();
					}
				}
		);

		builder.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int id) {
						sendResult(Activity.RESULT_CANCELED);
						dismiss();
					}
				}
		);

		return builder.create();
	}

	private void sendResult(int resultCode) {
		Intent intent = new Intent();
		// Extras are copied only if a data Bundle was given; otherwise the intent carries none.
		if (getArguments() != null && getArguments().getBundle("data") != null) {
			intent.putExtras(getArguments().getBundle("data"));
		}
		// The target must have been set with setTargetFragment, and it hears the answer before
		// dismiss runs.
		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
	}

}
