/*
 * Receives the single-input dialog's results: entered text on accept or neutral, and a flag on
 * cancel.
 */
package th.co.zaltefen.fungus.dialog.callback;

public abstract class CallbackSingleInputDialog {
	
	public abstract void onClickAccecpt(String text);
	public abstract void onClickNeuTral(String text);
	public abstract void onClickCancel(boolean isTimeOut);

}
