/*
 * Each showPopup call builds a new two-button AlertDialog and maps its buttons onto the
 * CallbackDialog given at construction: the positive button calls onClickAccecpt and the negative
 * one calls onClickCancel. This class never calls onFailed, and its code matches DialogRegister
 * line for line.
 */
package th.co.zaltefen.fungus.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import th.co.zaltefen.fungus.dialog.callback.CallbackDialog;

/**
 * Forgot password dialog opened from the Forgot Password link of DialogUserAuthen. It shows the
 * title and message with cancel and accept buttons, and can't be dismissed with back or an outside
 * touch.
 */
public class DialogForgotPassword {

	private CallbackDialog _callback;

	
	public DialogForgotPassword(CallbackDialog callback) {
		_callback = callback;
	}
	
	public void showPopup(Context cont, String title, String message){
		AlertDialog.Builder alert = new AlertDialog.Builder(cont);
		
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setCancelable(false);
		alert.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				_callback.onClickAccecpt();
			}
		});

		alert.setNegativeButton("ยกเลิก",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				_callback.onClickCancel();
			}
		});
		
		// Either button closes the dialog after its listener runs, which is the default for
		// AlertDialog buttons.
		alert.create().show();
	}

}
