/*
 * Drives the tag-scanning flow on top of one shared Activity context and one shared
 * AlertDialog.Builder. getInstance must run first, because it sets the static context and builder
 * that every other method reads. easyTagScan starts the ZXing scanner or asks for camera
 * permission. setAlertDialog then offers either to place an order in a WebView or to save the tags
 * and scan again. handleError turns a decoding or IO exception into a one-button error dialog. All
 * dialogs reuse the same builder, so buttons set by one call stay on it until another call
 * replaces them.
 */
package ch.dorriria.easytag.easytag;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

import ch.dorriria.easytag.easytag.helpers.EasyTagHelper;
import ch.dorriria.easytag.easytag.models.BarCodeModel;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EasyTagSingleTon {
    /**
     * Static state is replaced together whenever the caller passes a different context.
     */
    private static EasyTagSingleTon instance = null;
    private static Context context=null;
    private static AlertDialog.Builder alertDialogBuilder=null;

    private static final int REQUEST_CAMERARESULT = 201;


    public static EasyTagSingleTon getInstance(Context ctx) {
        // The comparison uses identity, so passing a different Activity, even of the same class,
        // builds a new builder and instance bound to that context; passing the same one reuses
        // them.
        if (instance == null || context != ctx) {
            context = ctx;

                alertDialogBuilder = new AlertDialog.Builder(ctx);

            instance = new EasyTagSingleTon();
        }
        return instance;
    }
    private void EasyTagSingleTon() {
    }

    /**
     * The result is the Object produced by LoadDataWorkerTask. IO and checksum errors show their
     * own message, format and not-found errors show fixed texts, and any other object falls back
     * to the generic error title as its message.
     */
    public void handleError(Object result){
        String errorTxt= Constants.ERROR;
        if (result instanceof IOException){
            errorTxt = ((IOException) result).getMessage();
        }
        else if (result instanceof ChecksumException){
            errorTxt = ((ChecksumException) result).getMessage();
        }
        else if (result instanceof FormatException){
            errorTxt = "Barcode wrong format";
        }
        else if (result instanceof NotFoundException){
            errorTxt = "Barcode not found";
        }

        // This replaces any positive button left on the shared builder by an earlier dialog.
        alertDialogBuilder.setPositiveButton(Constants.OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setTitle(Constants.ERROR);
        alertDialogBuilder.setMessage(errorTxt);
        alertDialogBuilder.show();
    }

    /**
     * Offers two choices for the scanned tag. Place order saves the set and opens the tags page
     * for this barcode when online; otherwise it offers to save offline. Add another tag saves the
     * set and restarts scanning.
     */
    public void setAlertDialog(final WebView webview, final Set<BarCodeModel>  barcodes,
                               final BarCodeModel barcode){

        alertDialogBuilder.setPositiveButton(Constants.PLACE_ORDER,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        if(EasyTagHelper.isInternet(context)) {
                            Map<String, String> postData = new HashMap<String, String>();
                            // WebView.loadUrl sends this map as extra HTTP request headers, not as
                            // a POST body.
                            postData.put("X-EasyTag-App", "android");

                            EasyTagHelper.save(context, barcodes);
                            webview.loadUrl(String.format("%s%s", Constants.TAGS_LINK, barcode.getCode()), postData);
                        }
                        else{
                            // This is reached from inside a button handler, so it rebuilds the
                            // shared builder's positive button and shows a second dialog that
                            // saves only if the user confirms.
                            alertDialogBuilder.setPositiveButton(Constants.OK,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog1,
                                                            int id) {
                                            EasyTagHelper.save(context, barcodes);
                                        }
                                    });
                            alertDialogBuilder.setMessage("No internet connection. Ok saves the tags on this device.");
                            alertDialogBuilder.show();
                        }

                    }

                });
        alertDialogBuilder.setNegativeButton(Constants.ADD_ANOTHER_TAG,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        EasyTagHelper.save(context, barcodes);
                        // Relies on the static context still being the Activity from getInstance.
                        easyTagScan();
                    }
                });
        alertDialogBuilder.setTitle(Constants.EASY_TAG);
        alertDialogBuilder.setMessage(Constants.message);
        alertDialogBuilder.show();
    }

    /**
     * The context must be an Activity, or the cast fails. On API 23 and later, scanning starts
     * only if camera permission is already granted; otherwise permissions are requested and no
     * scan starts in this call.
     */
    public void easyTagScan(){
        final Activity activity = (Activity) context;
        IntentIntegrator integrator = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                integrator = new IntentIntegrator(activity);
                integrator.setOrientationLocked(true);
                integrator.setBarcodeImageEnabled(true);
                // On these versions the scanner is limited to CODE_128, matching the only format
                // that decode in LoadDataWorkerTask accepts.
                integrator.setDesiredBarcodeFormats(Collections.unmodifiableList(Arrays.asList("CODE_128")));
                integrator.initiateScan();
            }
            else{
                activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                // The Activity receives the outcome under request code 201 and has to call
                // easyTagScan again to start scanning.
                activity.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        REQUEST_CAMERARESULT);
            }
            }else{
            // Below API 23, permissions are granted at install, so the scan starts with no format
            // filter and no orientation lock.
            integrator = new IntentIntegrator(activity);
            integrator.setBarcodeImageEnabled(true);
            integrator.initiateScan();
        }
    }
}
