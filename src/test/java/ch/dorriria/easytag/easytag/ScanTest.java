/*
 * Walks the camera scan flow through the singleton's easyTagScan. The scanner intent is checked
 * and answered as the camera would, then the replace dialog's buttons either save the tag and scan
 * again, or place the order. The helpers here are static so ArchiveTest can reuse answerScanner
 * and savedCodes; savedCodes reads the stored file through the app's own parser.
 */
package ch.dorriria.easytag.easytag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import ch.dorriria.easytag.easytag.activities.EasyTagMainActivity;
import ch.dorriria.easytag.easytag.helpers.EasyTagFileOperations;
import ch.dorriria.easytag.easytag.helpers.EasyTagHelper;
import ch.dorriria.easytag.easytag.models.BarCodeModel;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Scan a tag with the camera, place order, add another tag. */
public class ScanTest extends AppTestBase {

    private EasyTagMainActivity launchWithCamera() {
        EasyTagMainActivity activity = launchApp();
        // Without this grant, a scan asks for permissions instead of starting the scanner, as
        // scanWithoutCameraPermissionAsksForIt checks.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return activity;
    }

    /** Checks that the scanner was started and answers it as the camera would. */
    static void answerScanner(Activity activity, String code) {
        ShadowActivity shadow = shadowOf(activity);
        // Taking the next started activity also consumes it, so each call checks a new scan rather
        // than an earlier one.
        Intent scanner = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        assertTrue(scanner.getBooleanExtra(Intents.Scan.BARCODE_IMAGE_ENABLED, false));
        assertEquals("CODE_128", scanner.getStringExtra(Intents.Scan.FORMATS));
        // The reply holds the code, its format and an image path built from the code, such as
        // /tmp/372000111.jpg.
        shadow.receiveResult(scanner, Activity.RESULT_OK, new Intent()
                .putExtra(Intents.Scan.RESULT, code)
                .putExtra(Intents.Scan.RESULT_FORMAT, "CODE_128")
                .putExtra(Intents.Scan.RESULT_BARCODE_IMAGE_PATH, "/tmp/" + code + ".jpg"));
    }

    private static AlertDialog replaceDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Would you like to replace the Tag?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the click posted to the main thread before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> savedCodes(Context context) {
        List<String> codes = new ArrayList<>();
        // Reads the stored tags back through the app's own file reader and parser, in their saved
        // order.
        for (BarCodeModel model : EasyTagHelper.getBarCodes(EasyTagFileOperations.androidReadFromFile(context))) {
            codes.add(model.getCode());
        }
        return codes;
    }

    @Test
    public void scanTurnsTheScannerResultIntoTheCurrentTag() {
        EasyTagMainActivity activity = launchWithCamera();
        EasyTagSingleTon.getInstance(activity).easyTagScan();
        answerScanner(activity, "372000111");

        assertEquals("372000111", activity.getSharedPreferences("BARCODES", Context.MODE_PRIVATE)
                .getString("CURRENT_BARCODE", null));
        assertEquals("EasyTag", shadowOf(replaceDialog()).getTitle().toString());
    }

    @Test
    public void scanWithoutCameraPermissionAsksForIt() {
        EasyTagMainActivity activity = launchApp();
        EasyTagSingleTon.getInstance(activity).easyTagScan();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request asks for the storage and camera permissions together under this code.
        assertEquals(201, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, request.requestedPermissions);
        // The permission request itself shows up as a started activity; since nothing follows it,
        // the scanner was not started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addAnotherTagSavesTheTagAndScansAgain() {
        EasyTagMainActivity activity = launchWithCamera();
        EasyTagSingleTon.getInstance(activity).easyTagScan();
        answerScanner(activity, "372000111");
        // The negative button saves the tag, after which the scanner must have been started again
        // for the second code.
        press(replaceDialog(), DialogInterface.BUTTON_NEGATIVE);

        assertEquals(List.of("372000111"), savedCodes(activity));
        answerScanner(activity, "372000222");
    }

    @Test
    public void placeOrderMergesTheScannedTagsOnceAndOpensTheTagsPage() {
        EasyTagMainActivity activity = launchWithCamera();
        EasyTagSingleTon.getInstance(activity).easyTagScan();
        answerScanner(activity, "372000111");
        press(replaceDialog(), DialogInterface.BUTTON_NEGATIVE);
        answerScanner(activity, "372000222");
        // After one tag is saved with the negative button, the positive button saves the second
        // tag. Each code must be stored exactly once, and the tags page must open for the last
        // code.
        press(replaceDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of("372000111", "372000222"), savedCodes(activity));
        assertEquals(Constants.TAGS_LINK + "372000222", webViewOf(activity).getLastLoadedUrl());
        assertEquals("android", webViewOf(activity).getLastAdditionalHttpHeaders().get("X-EasyTag-App"));
    }

    @Test
    public void placeOrderOfflineSavesTheTagsOnOk() {
        EasyTagMainActivity activity = launchWithCamera();
        EasyTagSingleTon.getInstance(activity).easyTagScan();
        answerScanner(activity, "372000111");
        // The network is dropped after the scan but before ordering, so the order step meets the
        // offline case and shows its own dialog.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        press(replaceDialog(), DialogInterface.BUTTON_POSITIVE);

        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offline.isShowing());
        press(offline, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("372000111"), savedCodes(activity));
    }

    @Test
    public void aNewScreenScansAndShowsItsDialogsItself() {
        // The first screen starts a scan and is then left; the second screen must receive the scan
        // result and own the dialog.
        EasyTagSingleTon.getInstance(launchWithCamera()).easyTagScan();
        EasyTagMainActivity second = launchWithCamera();
        EasyTagSingleTon.getInstance(second).easyTagScan();
        answerScanner(second, "372000111");

        // The dialog's context wraps the activity, so the test compares its base context.
        assertSame(second, ((ContextWrapper) replaceDialog().getContext()).getBaseContext());
    }
}
