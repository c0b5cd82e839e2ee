// Covers the numeric input dialog (job 12): digits only, max length, default text, buttons to callbacks.
package th.co.zaltefen.fungus.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import th.co.zaltefen.fungus.dialog.callback.CallbackSingleInputDialog;

/**
 * The Robolectric runner supplies real Android views and a main Looper, so the dialog can be
 * built, focused and fed key events without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogSingleInputTest {

	/**
	 * Each callback appends a "kind:value;" token here, so one assertEquals checks which callbacks
	 * fired, with what value and in what order.
	 */
	private final StringBuilder calls = new StringBuilder();
	private Activity activity;
	private DialogSingleInput input;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each test gets a fresh DialogSingleInput, so a max length or button text set by one test
		// never carries into another.
		input = new DialogSingleInput(new CallbackSingleInputDialog() {
			@Override public void onClickAccecpt(String text) { calls.append("accept:" + text + ";"); }
			@Override public void onClickNeuTral(String text) { calls.append("neutral:" + text + ";"); }
			@Override public void onClickCancel(boolean isTimeOut) { calls.append("cancel:" + isTimeOut + ";"); }
		});
	}

	/**
	 * Always reads the first child of the view set on the most recently shown AlertDialog, so it
	 * follows the newest popup when a test shows the dialog more than once.
	 */
	private EditText field() {
		return (EditText) ((LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
	}

	/**
	 * Focusing the field and putting the cursor at the end makes keys append after any default
	 * text. Each key goes in as a down event and then an up event, so the limits the dialog sets
	 * on the field act on every key as they would for real typing.
	 */
	private void press(int... keyCodes) {
		EditText edt = field();
		edt.requestFocus();
		edt.setSelection(edt.length());
		for (int keyCode : keyCodes) {
			edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
	}

	private void click(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling the main looper runs what the click posted, so the callbacks have fired before
		// the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void takesOnlyDigitsUpToMaxLengthAfterDefaultText() {
		input.setInputMaxLength(3);
		input.setDefaultInputText("1");
		input.showPopup(activity, "OTP", "");
		assertEquals("1", field().getText().toString());
		// Trace: the field starts as "1". A and PERIOD are refused as non-digits, 2 and 3 give
		// "123", and 4 is dropped because the length of 3 is already reached.
		press(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4);
		assertEquals("123", field().getText().toString());
	}

	@Test
	public void defaultLongerThanMaxLengthIsCut() {
		input.setInputMaxLength(4);
		input.setDefaultInputText("123456");
		input.showPopup(activity, "OTP", "");
		// The default text is held to the same limit, so "123456" with a max of 4 shows as "1234".
		assertEquals("1234", field().getText().toString());
	}

	@Test
	public void buttonsReachTheirCallbacks() {
		input.setButtonText("OK", "Resend", "Cancel");
		input.showPopup(activity, "OTP", "");
		press(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_2);
		click(AlertDialog.BUTTON_POSITIVE);
		// Each showPopup builds a new dialog, and field() and click() pick up that newest one.
		input.showPopup(activity, "OTP", "");
		press(KeyEvent.KEYCODE_7);
		click(AlertDialog.BUTTON_NEUTRAL);
		input.showPopup(activity, "OTP", "");
		// Closing with the cancel button reports isTimeOut as false.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("accept:42;neutral:7;cancel:false;", calls.toString());
	}

	@Test
	public void emptyMiddleLabelLeavesOutNeutralButton() {
		input.setButtonText("OK", "", "Cancel");
		input.showPopup(activity, "OTP", "");
		// Without a label, AlertDialog still returns a Button for the neutral slot but hides it
		// with GONE, so the test checks visibility and not null.
		assertEquals(android.view.View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
	}
}
