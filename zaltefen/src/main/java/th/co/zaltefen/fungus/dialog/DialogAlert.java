/*
 * Each showPopup call builds a new platform AlertDialog from the caller's context, title and
 * message. The button press goes to the callback fixed at construction, so one instance can show
 * many popups that all report to the same callback.
 */
package th.co.zaltefen.fungus.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import th.co.zaltefen.fungus.dialog.callback.CallbackAlertDialog;

/**
 * Message dialog with a single OK button. It can't be dismissed with back or an outside touch, so
 * it always ends in the callback's onClick.
 */
public class DialogAlert {

	private CallbackAlertDialog _callback;

	
	public DialogAlert(CallbackAlertDialog callback) {
		_callback = callback;
	}
	
	public void showPopup(Context cont, String title, String message){
		AlertDialog.Builder alert = new AlertDialog.Builder(cont);
		
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setCancelable(false);
		alert.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// A null callback given to the constructor fails only here, when the button is
				// pressed.
				_callback.onClick();
			}
		});
		
		alert.create().show();
	}

}
