// Runs the example app under Robolectric and prints each SDK call's result (not part of the test run).
package th.co.zaltefen.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void everyCallAnswers() {
        // setup() runs onCreate, which makes the first calls; the loop then advances the main
        // looper one second at a time, for at most 30 s, until all eight lines are shown.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        for (int second = 0; second < 30 && lines(activity) < 8; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(activity.output.getText().toString(), 8, lines(activity));
    }

    private static int lines(ExampleActivity activity) {
        // Counts line ends: split with limit -1 keeps the trailing empty piece, so "a\nb\n" gives
        // three pieces and 2 lines, and empty text gives 0.
        return activity.output.getText().toString().split("\n", -1).length - 1;
    }
}
