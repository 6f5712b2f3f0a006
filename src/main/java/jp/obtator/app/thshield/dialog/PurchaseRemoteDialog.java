package jp.obtator.app.thshield.dialog;

import jp.obtator.app.thshield.R;
import jp.obtator.lib.view.ConfirmDialog;

/**
 * Tells that remote control needs the subscription or the invite reward, and asks to buy it.
 */
public class PurchaseRemoteDialog extends ConfirmDialog {

	public static PurchaseRemoteDialog newInstance() {
		return new PurchaseRemoteDialog();
	}

	@Override
	protected String getTitle() {
		return getString(R.string.dialog_purchase_remote_title);
	}

	@Override
	protected String getMessage() {
		return getString(R.string.dialog_purchase_remote_message);
	}
}
