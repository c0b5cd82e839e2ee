/*
 * Subclasses supply onClick, which runs with no arguments when the button is pressed.
 */
package th.co.zaltefen.fungus.dialog.callback;

/**
 * Button callback for DialogAlert.
 */
public abstract class CallbackAlertDialog {
	
	public abstract void onClick();

}
