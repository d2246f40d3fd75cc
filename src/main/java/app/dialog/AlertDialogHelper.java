/*
 * Builds and immediately shows an AndroidX alert dialog on the given activity, with the message
 * and buttons wired to the caller's listeners.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogHelper {
	public void showAlert(Activity act, String content,
			DialogInterface.OnClickListener onSureClickListener,
			DialogInterface.OnClickListener onCanelClickListener,
			DialogInterface.OnDismissListener onDismissListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage("" + content);
		builder.setPositiveButton("", onSureClickListener).setNegativeButton("", onCanelClickListener)
				.setOnDismissListener(onDismissListener).show();
	}

	/**
	 * setCancelable(true) lets the back key close this dialog, and the negative button has no
	 * listener, so it only dismisses.
	 */
	public void showCancelableAlert(Activity act, String content,
			DialogInterface.OnClickListener onSureClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage("" + content);
		builder.setCancelable(true).setPositiveButton("", onSureClickListener)
				.setNegativeButton("", null).show();
	}
}
