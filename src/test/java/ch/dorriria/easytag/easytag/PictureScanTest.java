/*
 * Covers scanning from a picked picture. The test draws a dim barcode image, answers the gallery
 * picker with its file, and checks the saved image, progress bar, dialog and current code once the
 * background work has run. Two further tests pin down the black-and-white conversion and the zoom
 * crop on small bitmaps.
 */
package ch.dorriria.easytag.easytag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import ch.dorriria.easytag.easytag.activities.EasyTagMainActivity;
import ch.dorriria.easytag.easytag.helpers.EasyTagHelper;
import ch.dorriria.easytag.easytag.ultilities.ScalingUtilities;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Scan a tag from a picture. */
@Config(shadows = PictureScanTest.ShadowImagesMedia.class)
public class PictureScanTest extends AppTestBase {

    /** The host's part of MediaStore: it reads the picked file. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowImagesMedia {
        /**
         * Decoding the path of the file: URI directly means the activity gets the same file the
         * test wrote.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
    }

    /**
     * The two greys sit on either side of the conversion. If brightened by ScalingUtilities, which
     * adds 60 per channel, DIM becomes 148 and GREY becomes 108. Against the threshold of 128, the
     * background then turns white and the bars turn black.
     */
    private static final int DIM = Color.rgb(88, 88, 88);
    private static final int GREY = Color.rgb(48, 48, 48);

    /** A dim picture: grey bars of the code on a dim background, or no bars at all. */
    private static Uri picture(Context context, String code) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(360, 120, Bitmap.Config.ARGB_8888);
        // A null code leaves bars null, so every pixel gets the background colour and there is no
        // barcode to find.
        BitMatrix bars = code == null ? null : new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 360, 120);
        for (int x = 0; x < 360; x++) {
            for (int y = 0; y < 120; y++) {
                bitmap.setPixel(x, y, bars != null && bars.get(x, y) ? GREY : DIM);
            }
        }
        // The same file name is used on each call, so each call overwrites the previous picture.
        File file = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private EasyTagMainActivity pickPicture(String code) throws Exception {
        EasyTagMainActivity activity = launchApp();
        activity.getImageFromGallery();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // The picker is started under the cropper's request code, and the result is sent back
        // under that same request.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(picture(activity, code)));
        return activity;
    }

    @Test
    public void aPictureOfATagBecomesTheCurrentTag() throws Exception {
        EasyTagMainActivity activity = pickPicture("372000333");
        View progressBar = activity.findViewById(R.id.progressBar);
        // Right after the pick, before the background work runs, the progress bar is showing and
        // one image is already in the private images directory, named with 36 lower-case hex
        // digits and dashes plus .png.
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        File[] images = activity.getDir("images", Context.MODE_PRIVATE).listFiles();
        assertEquals(1, images.length);
        assertTrue(images[0].getName().matches("[0-9a-f-]{36}\\.png"));

        // Only after the background work has run does the dialog appear, the current code get
        // stored and the progress bar hide.
        runBackground();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to replace the Tag?", shadowOf(dialog).getMessage().toString());
        assertEquals("372000333", activity.getSharedPreferences("BARCODES", Context.MODE_PRIVATE)
                .getString("CURRENT_BARCODE", null));
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
    }

    @Test
    public void aPictureWithoutATagShowsBarcodeNotFound() throws Exception {
        pickPicture(null);
        runBackground();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals("Barcode not found", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void convertToBlackTurnsDarkPixelsBlackAndLightOnesWhite() {
        // Luminance weights red, green and blue by 299, 587 and 114 over 1000. (100,110,90) gives
        // 104 and (200,30,30) gives 80, both under 128, so both turn black. (160,160,160) gives
        // 160 and (40,240,40) gives 157, so both turn white.
        int[] colours = {Color.rgb(20, 20, 20), Color.rgb(100, 110, 90), Color.rgb(200, 30, 30),
                Color.rgb(160, 160, 160), Color.rgb(40, 240, 40), Color.WHITE};
        Bitmap source = Bitmap.createBitmap(colours.length, 1, Bitmap.Config.ARGB_8888);
        source.setPixels(colours, 0, colours.length, 0, 0, colours.length, 1);

        Bitmap result = ScalingUtilities.convertToBlack(source);
        int[] pixels = new int[colours.length];
        result.getPixels(pixels, 0, colours.length, 0, 0, colours.length, 1);
        assertArrayEquals(new int[] {Color.BLACK, Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE, Color.WHITE}, pixels);
    }

    @Test
    public void zoomBelowOneCropsWithTheDefaultFactorOfTwo() {
        // A 100 by 60 bitmap at zoom 0.5 is expected back halved on each side, at 50 by 30, which
        // matches the default factor of two named by the test.
        Bitmap zoomed = EasyTagHelper.getZoomedBitmap(0.5f, Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888), 50, 50);
        assertEquals(50, zoomed.getWidth());
        assertEquals(30, zoomed.getHeight());
    }
}
