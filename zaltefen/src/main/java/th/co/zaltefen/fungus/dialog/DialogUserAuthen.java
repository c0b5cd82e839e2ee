/*
 * Shows a non-cancelable login dialog with username and password fields, and reports the result
 * through a CallbackDialog. On accept, the typed values are copied into fields that getUsername
 * and getPassword return. Blank input leads to a "Login Error" alert, and its click reports
 * onFailed. Two underlined text links open the register and forgot-password dialogs on top of the
 * login dialog.
 */
package th.co.zaltefen.fungus.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import th.co.zaltefen.fungus.dialog.callback.CallbackAlertDialog;
import th.co.zaltefen.fungus.dialog.callback.CallbackDialog;

public class DialogUserAuthen {
	
	private CallbackDialog _callback;
	private AlertDialog _loginDialog;
	private String _username = "";
	private String _password = "";
	
	/**
	 * Static and overwritten by each showPopup; the error alert and the register and
	 * forgot-password dialogs are all opened with it.
	 */
	private static Context _context;

	
	public DialogUserAuthen(CallbackDialog callback) {
		_callback = callback;
	}
	
	/**
	 * Holds the value captured at the last accept click, or "" before any accept.
	 */
	public String getUsername(){
		return _username;
	}
	
	public String getPassword(){
		return _password;
	}
	
	public void showPopup(Context cont, String title, String message){
		_context = cont;
		AlertDialog.Builder alert = new AlertDialog.Builder(_context);
		final EditText inputUserName = new EditText(_context);
		final EditText inputPassword = new EditText(_context);
		
		alert.setTitle(title);
		alert.setCancelable(false);
		
		// Here the positive button triggers onClickCancel, and the negative button below triggers
		// the accept path.
		alert.setPositiveButton("ยกเลิก", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				_callback.onClickCancel();
			}
		});
		
		alert.setNegativeButton("ตกลง",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				_username = inputUserName.getText().toString();
				_password = inputPassword.getText().toString();
				// Only the password is trimmed. For example, a username of three spaces with
				// password "a" passes, but username "bob" with password "  " fails.
				if(!_username.isEmpty() && !_password.trim().isEmpty()){
					_callback.onClickAccecpt();					
				} else {
					DialogAlert alert = new DialogAlert(new CallbackAlertDialog() {
						
						@Override
						public void onClick() {
							_callback.onFailed();
						}
					});
					alert.showPopup(_context, "Login Error", "");
					Log.e("Fungus Warning", "");
				}
			}
		});
		
		inputUserName.setHint("ชื่อผู้ใช้งาน (Username)");
		inputPassword.setHint("รหัสผ่าน (Password)");
		inputPassword.setTransformationMethod(new PasswordTransformationMethod());
		
		LinearLayout layout = new LinearLayout(_context);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        // Set ALL Param View            
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);       
        params.setMargins(10, 10, 10, 10);
        layout.setLayoutParams(params);
        
        // View 1
        ViewGroup.LayoutParams fieldParam = new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputUserName.setLayoutParams(fieldParam);
        inputPassword.setPadding(10, 10, 10, 10);
        layout.addView(inputUserName);
        
        // View 2
        inputPassword.setLayoutParams(fieldParam);
        inputPassword.setPadding(10, 10, 10, 10);
        layout.addView(inputPassword);
        
        // View 3
        TextView txtRegister = new TextView(_context);
        // This changes the same params object already set on the root layout, so the layout and
        // both links share these margins.
        params.setMargins(5, 0, 5, 10);
        txtRegister.setLayoutParams(params);
        txtRegister.setTextSize(20);
        txtRegister.setText(Html.fromHtml("<u>Register</u>"));
       	layout.addView(txtRegister);
       	txtRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the register dialog on top; the login dialog stays shown underneath.
				showRegisterDialog();				
			}
		});
       	
       // View 4
        TextView txtForgotPassword = new TextView(_context);
        txtForgotPassword.setLayoutParams(params);
        txtForgotPassword.setTextSize(20);
        txtForgotPassword.setText(Html.fromHtml("<u>Forgot Password</u>"));
       	layout.addView(txtForgotPassword);
       	txtForgotPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showForgotPasswordDialog();				
			}
		});
        
        alert.setView(layout);

        _loginDialog = alert.create();
        _loginDialog.show();
        
        InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Runs right after show() to hide the soft keyboard, using the password field's window
    	// token.
    	imm.hideSoftInputFromWindow(inputPassword.getWindowToken(), 0);
	}
	
	private void showRegisterDialog(){
		// All three callbacks are empty, so nothing from the register dialog reaches this class or
		// its caller.
		DialogRegister alert = new DialogRegister(new CallbackDialog() {
			
			@Override
			public void onClickCancel() {
			}
			
			@Override
			public void onClickAccecpt() {
			}

			@Override
			public void onFailed() {
			}
		});
		alert.showPopup(_context, "Register", "");
	}
	
	private void showForgotPasswordDialog(){
		DialogForgotPassword alert = new DialogForgotPassword(new CallbackDialog() {
			
			@Override
			public void onClickCancel() {
			}
			
			@Override
			public void onClickAccecpt() {
			}

			@Override
			public void onFailed() {
			}
		});
		alert.showPopup(_context, "Forgot Password", "");
	}

}
