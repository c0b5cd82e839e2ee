/*
 * DialogRegister and DialogForgotPassword call onClickAccecpt from their positive button and
 * onClickCancel from their negative one, and subclasses must implement all three methods.
 */
package th.co.zaltefen.fungus.dialog.callback;

/**
 * Button callbacks for DialogUserAuthen, DialogRegister and DialogForgotPassword.
 */
public abstract class CallbackDialog {
	
	public abstract void onClickCancel();
	public abstract void onClickAccecpt();
	/**
	 * DialogUserAuthen calls this when the login input is invalid, after its error alert is clicked.
	 */
	public abstract void onFailed();

}
