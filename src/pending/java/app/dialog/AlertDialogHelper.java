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
		builder.a("" + content);
		builder.c("", onSureClickListener).a("", onCanelClickListener)
				.c();
	}

	public void showCancelableAlert(Activity act, String content,
			DialogInterface.OnClickListener onSureClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.a("" + content);
		builder.a(true).c("", onSureClickListener)
				.a("", null).c();
	}
}
