/*
 * Checks what the main screen loads at start: the online welcome page with the app header, or,
 * with no active network, the offline page shipped in the app's assets.
 */
package ch.dorriria.easytag.easytag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import ch.dorriria.easytag.easytag.activities.EasyTagMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Scanner;

/** Open the app. */
public class OpenAppTest extends AppTestBase {

    @Test
    public void onlineLoadsTheWelcomePageWithTheAppHeader() {
        ShadowWebView webView = webViewOf(launchApp());
        assertEquals("https://www.easytag.online/scanner/welcome?region=irl", webView.getLastLoadedUrl());
        assertEquals("android", webView.getLastAdditionalHttpHeaders().get("X-EasyTag-App"));
    }

    @Test
    public void offlineLoadsTheShippedOfflinePage() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the connectivity shadow reports being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EasyTagMainActivity activity = launchApp();
        assertEquals("file:///android_asset/easytag_offline/index.html", webViewOf(activity).getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open("easytag_offline/index.html")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // page as one token; the page must link back to the scan action.
            String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html.contains("easytag://scan"));
        }
    }
}
