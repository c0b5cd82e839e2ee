// FungusLog's request buffer: getLog empties it whether debug is on or off.
package th.co.zaltefen.fungus.admin;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FungusLogTest {

	@After
	public void tearDown() {
		// Both the debug flag and FungusLog's buffer are static, so they are reset for whichever
		// test runs next.
		Admin.isDebug = false;
		FungusLog.clearLog();
	}

	/**
	 * Counts the logcat entries captured by Robolectric whose message equals text exactly.
	 */
	private static int logged(String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			count += text.equals(item.msg) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void getLogEmptiesTheBufferWithDebugOff() {
		FungusLog.addLog("held back");
		// If this getLog had kept "held back" in the buffer, the getLog below would print it and
		// the last assert would fail.
		FungusLog.getLog();
		Admin.isDebug = true;
		FungusLog.addLog("shown");
		FungusLog.getLog();
		assertEquals(1, logged("shown"));
		assertEquals(0, logged("held back"));
	}
}
