/*
 * Exercises the standalone scan screen without the app test base. Its toolbar becomes the action
 * bar, the button starts the capture activity for a result, and the returned text and format land
 * in the two text views.
 */
package ch.dorriria.easytag.easytag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import ch.dorriria.easytag.easytag.activities.MainActivity;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The scan screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanScreenTest {

    @Test
    public void scanButtonScansAndShowsTheContentsAndFormat() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is non-null only if onCreate set the bound toolbar as the action bar.
        assertNotNull(activity.getSupportActionBar());
        activity.findViewById(R.id.btn_scan).performClick();

        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // Only the contents and format extras are sent, and the screen must show both exactly as
        // they are.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intents.Scan.RESULT, "372000555").putExtra(Intents.Scan.RESULT_FORMAT, "CODE_128"));

        assertEquals("372000555", ((TextView) activity.findViewById(R.id.content)).getText().toString());
        assertEquals("CODE_128", ((TextView) activity.findViewById(R.id.format)).getText().toString());
    }
}
