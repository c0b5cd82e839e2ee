// Covers the login dialog (job 11): DialogUserAuthen buttons and links, DialogAlert, DialogRegister, DialogForgotPassword.
package th.co.zaltefen.fungus.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import th.co.zaltefen.fungus.dialog.callback.CallbackDialog;

/**
 * Uses Robolectric as the input test does, and shows a fresh login dialog before every test.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogUserAuthenTest {

	/**
	 * Callback tokens collect here in order, so an empty string means that no callback fired.
	 */
	private final StringBuilder calls = new StringBuilder();
	private final CallbackDialog callback = new CallbackDialog() {
		@Override public void onClickCancel() { calls.append("cancel;"); }
		@Override public void onClickAccecpt() { calls.append("accept;"); }
		@Override public void onFailed() { calls.append("failed;"); }
	};
	private Activity activity;
	private DialogUserAuthen login;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		login = new DialogUserAuthen(callback);
		login.showPopup(activity, "Login", "");
	}

	/**
	 * In the login form, the username field is child 0 and the password field is child 1. Children
	 * 2 and 3 are clickable views that open the register and forgot-password dialogs.
	 */
	private LinearLayout form() {
		return (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	/**
	 * setText puts the values in directly, without key events.
	 */
	private void type(String username, String password) {
		((EditText) form().getChildAt(0)).setText(username);
		((EditText) form().getChildAt(1)).setText(password);
	}

	private void click(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void filledFormAcceptsOnNegativeButtonAndKeepsTypedValues() {
		type("somchai", "s3cret");
		// In this dialog the negative button accepts and the positive button cancels, and these
		// tests pin that mapping.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("accept;", calls.toString());
		// The typed values can still be read through getUsername and getPassword after the dialog
		// has closed.
		assertEquals("somchai", login.getUsername());
		assertEquals("s3cret", login.getPassword());
	}

	@Test
	public void emptyUsernameOrBlankPasswordShowsAlertThenFails() {
		// There are two failing cases: an empty username, and a password of only spaces, which
		// counts as blank.
		String[][] inputs = {{"", "s3cret"}, {"somchai", "   "}};
		for (String[] input : inputs) {
			calls.setLength(0);
			type(input[0], input[1]);
			AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
			click(AlertDialog.BUTTON_NEGATIVE);
			// After the click, the latest dialog is the "Login Error" alert rather than the form,
			// and no callback has fired yet.
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Login Error", shadowOf(alert).getTitle().toString());
			assertEquals("", calls.toString());
			click(AlertDialog.BUTTON_POSITIVE);
			// onFailed is reported only when the alert is dismissed with its positive button.
			assertEquals("failed;", calls.toString());
			// Showing the login again gives type() a form for the next case.
			login.showPopup(activity, "Login", "");
		}
	}

	@Test
	public void positiveButtonCancels() {
		type("somchai", "s3cret");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("cancel;", calls.toString());
	}

	@Test
	public void registerAndForgotLinksOpenTheirDialogs() {
		// The empty result at the end shows that closing the dialogs opened from these links
		// reaches none of this test's callbacks.
		form().getChildAt(2).performClick();
		assertEquals("Register", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		login.showPopup(activity, "Login", "");
		form().getChildAt(3).performClick();
		assertEquals("Forgot Password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("", calls.toString());
	}

	@Test
	public void registerAndForgotButtonsReachTheirCallbacks() {
		// Here the dialogs are built directly with the test's callback. Their positive button
		// accepts and their negative button cancels, the reverse of the login dialog.
		new DialogRegister(callback).showPopup(activity, "Register", "");
		click(AlertDialog.BUTTON_POSITIVE);
		new DialogRegister(callback).showPopup(activity, "Register", "");
		click(AlertDialog.BUTTON_NEGATIVE);
		new DialogForgotPassword(callback).showPopup(activity, "Forgot Password", "");
		click(AlertDialog.BUTTON_POSITIVE);
		new DialogForgotPassword(callback).showPopup(activity, "Forgot Password", "");
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("accept;cancel;accept;cancel;", calls.toString());
	}
}
