package ch.dorriria.easytag.easytag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.dorriria.easytag.easytag.activities.EasyTagImageArchive;
import ch.dorriria.easytag.easytag.activities.EasyTagMainActivity;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** The portal's links in the web view, and the back key. */
public class WebViewTest extends AppTestBase {
    private static final String OFFLINE_PAGE = "file:///android_asset/easytag_offline/index.html";
    private EasyTagMainActivity activity;
    private WebView webView;
    private WebViewClient client;

    /**
     * Runs before every test, so each test gets a fresh activity and the client its view holds.
     */
    @Before
    public void openApp() {
        activity = launchApp();
        webView = activity.findViewById(R.id.myWebView);
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * Asserts that the client claims the URL by returning true, then returns the next activity
     * started for result, or null if none was started.
     */
    private ShadowActivity.IntentForResult follow(String url) {
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void scanLinkStartsAScan() {
        // CAMERA is granted first, so the test checks the path where the scan link must start the
        // barcode scanner's CaptureActivity.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(CaptureActivity.class.getName(), follow("easytag://scan").intent.getComponent().getClassName());
    }

    @Test
    public void uploadLinkLetsTheUserPickAPicture() {
        ShadowActivity.IntentForResult picker = follow("easytag://upload");
        // The picker must be started for result with the cropper's request code (203) and
        // ACTION_GET_CONTENT.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
    }

    @Test
    public void savedLinkOpensTheArchive() {
        assertEquals(EasyTagImageArchive.class.getName(), follow("easytag://saved").intent.getComponent().getClassName());
    }

    @Test
    public void anyOtherLinkLoadsInTheWebViewWithTheAppHeader() {
        follow("https://www.easytag.online/scanner/help");
        assertEquals("https://www.easytag.online/scanner/help", shadowOf(webView).getLastLoadedUrl());
        assertEquals("android", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-EasyTag-App"));
    }

    @Test
    public void finishedPageFillsTheAnimalIdentifierKeepingAQuoteInsideTheString() {
        // The animalId here is 37'2 followed by one backslash; the expected script has 37\'2\\, so
        // the quote is escaped and the backslash is doubled, and the JS string still closes at its
        // final quote.
        client.onPageFinished(webView, "https://www.easytag.online/scanner/tags?region=irl&animalId=37'2\\");
        assertEquals("javascript:document.getElementById('animalIdentifier').value='37\\'2\\\\';",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void pageStillLoadingAfterFiveSecondsFallsBackToTheOfflinePage() throws Exception {
        client.onPageStarted(webView, "https://www.easytag.online/scanner/welcome?region=irl", null);
        // Polls real time for up to 15 s in 100 ms steps, idling the main looper each round so
        // posted work runs; the loop stops once the offline page has loaded, and the assert fails
        // if the deadline passes first.
        long end = System.currentTimeMillis() + 15000;
        while (!OFFLINE_PAGE.equals(shadowOf(webView).getLastLoadedUrl()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(OFFLINE_PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInTheHistory() {
        // With history available, back must call goBack once and leave the activity open.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithoutHistoryReloadsTheStartPageAndCloses() {
        ShadowWebView shadow = shadowOf(webView);
        // Loads a page without giving the view any back history, so back has to reload the start
        // page with the header and finish.
        webView.loadUrl(OFFLINE_PAGE);
        activity.onBackPressed();
        assertEquals("https://www.easytag.online/scanner/welcome?region=irl", shadow.getLastLoadedUrl());
        assertEquals("android", shadow.getLastAdditionalHttpHeaders().get("X-EasyTag-App"));
        assertTrue(activity.isFinishing());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network info set to null, a newly launched activity must reload its page
        // on back instead, and still finish.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EasyTagMainActivity offline = launchApp();
        offline.onBackPressed();
        assertEquals(1, webViewOf(offline).getReloadInvocations());
        assertTrue(offline.isFinishing());
    }
}
