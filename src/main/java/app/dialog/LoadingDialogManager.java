/*
 * Holds one loading dialog per activity and shows or dismisses it only when its current state
 * needs the change.
 */
package app.dialog;

import android.app.Activity;

import com.sc.clgg.dialog.LoadingDialog;

public class LoadingDialogManager {
	public LoadingDialog dialog;

	public LoadingDialogManager(Activity act) {
		if (null == dialog) {
			dialog = new LoadingDialog(act);
			// Touching outside the dialog closes it.
			dialog.setCanceledOnTouchOutside(true);
		}
	}
	
	public void dismissDialog(){
		if(null!=dialog ){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}
	
	public void showDialog(){
		if(null!=dialog ){
			if(!dialog.isShowing()){
				dialog.show();
			}
		}
	}
}
