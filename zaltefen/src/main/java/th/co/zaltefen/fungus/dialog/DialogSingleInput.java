/*
 * Builds and shows a modal AlertDialog with one digits-only text field, and reports the outcome
 * through a CallbackSingleInputDialog. The setters only store values in fields. showPopup reads
 * those fields when it builds the dialog, so setters must run before showPopup to affect it. The
 * positive and neutral buttons read the field's current text and pass it to the callback. The
 * negative button reports a cancel with false.
 */
package th.co.zaltefen.fungus.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import th.co.zaltefen.fungus.dialog.callback.CallbackSingleInputDialog;

public class DialogSingleInput {

	private CallbackSingleInputDialog _callback;
	private AlertDialog _dialog;
	private String txtHint = "";
	private String[] txtError = null;
	private String txtBtnLeft = "OK";
	private String txtBtnRight = "Cancel";
	private String txtBtnMiddle = "";
	private int inputType = 0;
	private int inputMinLength = -1;
	private int inputMaxLength = 256;
	private String _txtInput = "";
	private String _txtDefault = "";
	/**
	 * Static, so every instance shares it; each showPopup call replaces it with its own Context.
	 */
	private static Context _context;

	
	public DialogSingleInput(final CallbackSingleInputDialog callback) {
		_callback = callback;
	}
	
	public void setHint(String hint){
		txtHint = hint;
	}
	
	public void setErrorText(String ...error){
		txtError = error;
	}
	
	public void setButtonText(String left, String middle, String right){
		txtBtnLeft = left;
		txtBtnMiddle = middle;
		txtBtnRight = right;
	}
	
	public void setInputType(int type){
		inputType = type;
	}
	
	public void setInputMinLength(int length){
		inputMinLength = length;
	}
	
	public void setInputMaxLength(int length){
		inputMaxLength = length;
	}
	
	public void setDefaultInputText(String txtDefault){
		_txtDefault = txtDefault;
	}
	
	/**
	 * Each call builds and shows a new dialog and overwrites the one stored in _dialog.
	 */
	public void showPopup(Context cont, String title, String message){
		_context = cont;
		AlertDialog.Builder alert = new AlertDialog.Builder(_context);
		final EditText edtText = new EditText(_context);
		InputFilter[] filters = new InputFilter[1];  
        // Caps the number of characters that can be entered at inputMaxLength, which is 256 unless
        // setInputMaxLength changed it.
        filters[0] = new InputFilter.LengthFilter(inputMaxLength);  
        edtText.setFilters(filters); 
        
		// Digits only, with a numeric decimal keyboard
		edtText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		// setRawInputType only asks for the numeric keyboard and keeps the digits-only key
		// listener set above, so typed characters outside 0 to 9 are still rejected.
		edtText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		// An empty hint means no hint is set. setHint must not be given null, because equals is
		// called on the stored value here.
		if(!txtHint.equals("")){
			edtText.setHint(txtHint);
		}
		
		if(!_txtDefault.equals("")){
			edtText.setText(_txtDefault);
		}
		
		alert.setTitle(title);
		alert.setMessage(message);
		// With this off, back presses and outside taps do not close the dialog, so only a button
		// press ends it.
		alert.setCancelable(false);
		alert.setPositiveButton(txtBtnLeft, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				_txtInput = edtText.getText().toString();
				_callback.onClickAccecpt(_txtInput);
			}
		});

		alert.setNegativeButton(txtBtnRight,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				_callback.onClickCancel(false);
			}
		});
		// The middle label is empty by default, so the dialog has only two buttons until
		// setButtonText supplies a non-empty middle label.
		if(!txtBtnMiddle.equals("")){
			alert.setNeutralButton(txtBtnMiddle,  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					_txtInput = edtText.getText().toString();
					_callback.onClickNeuTral(_txtInput);
				}
			});
		}
		
		LinearLayout layout = new LinearLayout(_context);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        // Set ALL Param View            
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);       
        params.setMargins(10, 10, 10, 10);
        layout.setLayoutParams(params);
        
        // EditText
        edtText.setLayoutParams(new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(edtText);        
        
        alert.setView(layout);
		
		_dialog = alert.create();
		_dialog.show();
	}

}
