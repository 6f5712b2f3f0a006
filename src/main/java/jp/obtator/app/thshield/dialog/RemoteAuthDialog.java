/*
 * Confirmation dialog whose positive button reports RESULT_OK with an empty intent and whose
 * negative button only closes it. The result goes to the target fragment when one is set,
 * otherwise to the hosting activity through a one-shot pending result, in both cases under the
 * target request code.
 */
package jp.obtator.app.thshield.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.obtator.app.thshield.R;

public class RemoteAuthDialog extends DialogFragment {
	
	public static RemoteAuthDialog newInstance() {
		return new RemoteAuthDialog();
	}

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_remote_qrread_title);
		builder.setMessage(R.string.dialog_remote_qrread_message);

		builder.setPositiveButton(R.string.dialog_remote_qrread_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int id) {
						// The result is sent before dismissing, while the fragment still has its
						// activity and target.
						sendResult();
						dismiss();
					}
				}
		);

		builder.setNegativeButton(R.string.dialog_remote_qrread_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int id) {
						// Cancelling sends no result at all, so the receiver sees nothing rather
						// than a cancel code.
						dismiss();
					}
				}
		);

		return builder.create();
	}
	
	
	private void sendResult() {
		Intent intent = new Intent();
		if (getTargetFragment() != null) {
			// Calls the target's onActivityResult directly and synchronously, bypassing the
			// activity.
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
		} else {
			// Without a target fragment, the activity's pending result delivers the code to its
			// own onActivityResult; FLAG_ONE_SHOT lets the intent fire only once.
			PendingIntent pi = getActivity().createPendingResult(getTargetRequestCode(), intent, PendingIntent.FLAG_ONE_SHOT);
			try {
			  pi.send(Activity.RESULT_OK);
			} catch (PendingIntent.CanceledException e) {
			}
		}
	}

}
