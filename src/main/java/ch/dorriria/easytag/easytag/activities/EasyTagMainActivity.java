/*
 * Hosts a web view that shows the remote scanner site, or a bundled offline page when there is no
 * connection, and carries out the native actions that page asks for. Scanner, crop and gallery
 * results arrive in onActivityResult, are decoded by a LoadDataWorkerTask and come back through
 * processFinish, which dispatches on the result's runtime type. Decoded codes update the shared
 * barcode field, are added to the barcodes set, are stored as the current code in
 * SharedPreferences and are passed with the web view to the singleton's setAlertDialog. A local
 * REPLACE broadcast either starts another scan or loads the tag page for a given code.
 */
package ch.dorriria.easytag.easytag.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ch.dorriria.easytag.easytag.AsyncResponse;
import ch.dorriria.easytag.easytag.Constants;
import ch.dorriria.easytag.easytag.EasyTagSingleTon;
import ch.dorriria.easytag.easytag.LoadDataWorkerTask;
import ch.dorriria.easytag.easytag.R;
import ch.dorriria.easytag.easytag.helpers.EasyTagFileOperations;
import ch.dorriria.easytag.easytag.helpers.EasyTagHelper;
import ch.dorriria.easytag.easytag.models.BarCodeModel;

import com.crashlytics.android.Crashlytics;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Main Activity for managing the easy tag web view app.
 */
public class EasyTagMainActivity extends AppCompatActivity implements AsyncResponse {
    //Barcode Scanner Request Code
    private static final int REQUEST_SCANNER = 1;
    private WebView myWebView;
    private IntentFilter receiveFilter;
    private ProgressBar progressBar = null;
    /**
     * Request code checked in onActivityResult for a picked gallery image, whose URI is then
     * decoded.
     */
    private int PICK_IMAGE_REQUEST = 2;
    Dialog dialog;
    /**
     * Scanned codes kept in insertion order once onCreate creates the set; a String result in
     * processFinish replaces the whole set with the parsed one.
     */
    Set<BarCodeModel> barcodes = null;
    /**
     * The code currently being built: the crop flow attaches an image path to it, and the
     * image-decode flow then fills in its code, so those two steps must share this instance.
     */
    BarCodeModel barcode = null;
    private BroadcastReceiver listener = null;
    /**
     * Checks if replacement to a different animal identifier was successful to prevent overwriting.
     */
    private Boolean isFinishReplacing = false;
    private String js = "";
    private Boolean addJS = false;

    @Override
    public void processFinish(Object output) {
        // Each result type takes its own path: text is parsed into the set, a bitmap is shown in a
        // dialog, a model becomes the current barcode, a ZXing Result is recorded as a scan and an
        // exception goes to the singleton's error handler; null matches none of them.
        if(output != null && output instanceof String){
            barcodes = EasyTagHelper.getBarCodes((String)output);
        }
        else if(output != null && output instanceof Bitmap){
           showDialog((Bitmap)output);
        }
        else if(output != null && output instanceof BarCodeModel){
            barcode = (BarCodeModel) output;
        }
        else if(output != null && output instanceof Result){
            handleBarCodeImageResult((Result)output);
        }else if(output != null && output instanceof Exception){
            EasyTagSingleTon.getInstance(this).handleError(output);
        }
        // The progress bar is only created in the crop flow, so it may still be null here.
        if(progressBar!=null){
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up the web view once and sets it up with the custom web view client.
     */
    private void instantiateWebView() {
        // The null check makes this idempotent, so both onCreate and loadEasyTagOffline can call
        // it.
        if (myWebView == null) {
            myWebView = findViewById(R.id.myWebView);
            // Javascript enabled on webview
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new EasyTagWebViewClient(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout is inflated.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_home);
        instantiateWebView();
        listener=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle b = intent.getExtras();
                // The archive screen sends this broadcast with SCANANOTHERTAG set to true; any
                // other REPLACE broadcast is treated as a request to show the tag page for its
                // CODE extra.
                if(b.getBoolean("SCANANOTHERTAG")){
                    EasyTagSingleTon.getInstance(EasyTagMainActivity.this).easyTagScan();
                }else {
                    // Adds the animal identifier to the URL.
                    String animalId = intent.getStringExtra("CODE");
                    // Loads the chosen identifier to the Web View.
                    isFinishReplacing = true;
                    Map<String, String> headers = new HashMap<>();
                    // Every page load from this class sends this header, and the web view client
                    // adds it to ordinary link navigations as well.
                    headers.put("X-EasyTag-App", "android");
                    myWebView.loadUrl("https://www.easytag.online/scanner/tags?region=irl&animalId=" + animalId, headers);
                }
            }
        };
        receiveFilter=new IntentFilter("REPLACE");
        // The registration lasts until onDestroy, so REPLACE broadcasts reach this activity even
        // while the archive screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(listener,receiveFilter);
        // Loads the EasyTag website to the web view.
        if (!isFinishReplacing && EasyTagHelper.isInternet(EasyTagMainActivity.this)) {
            Map<String, String> headers = new HashMap<>();
            headers.put("X-EasyTag-App", "android");
            // When online, the activity starts at the welcome page; otherwise it falls through to
            // the bundled offline page.
            myWebView.loadUrl("https://www.easytag.online/scanner/welcome?region=irl", headers);
        } else if (!isFinishReplacing) { // No internet, load offline page.
            loadEasyTagOffline();
        }
        // Prepare for scanned (barcode) codes.
        barcodes = new LinkedHashSet<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(listener);
        super.onDestroy();
    }

    /**
     * Public because the web view client calls it when its five-second timer fires; it makes sure
     * the view exists before loading the page bundled under assets.
     */
    public void loadEasyTagOffline() {
        instantiateWebView();
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl("file:///android_asset/easytag_offline/index.html");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Manages the image handling from the photo gallery or camera.
        if(requestCode ==  CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            // The crop screen started by getImageFromGallery reports its outcome under this
            // request code.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                Bitmap scannedImage = null;
                try {
                    // The cropped image is read back as a bitmap and saved under a random name,
                    // and that path goes onto the current barcode, which is created if none
                    // exists.
                    scannedImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                    String fileName = EasyTagFileOperations.getInstance().saveImageToAppFolder(this,generateFileName(),scannedImage);
                    if(barcode == null){
                        barcode = new BarCodeModel();
                    }
                    barcode.setImagePath(fileName);
                    if(progressBar==null){
                        progressBar = findViewById(R.id.progressBar);
                        // The bar is looked up and tinted green on first use only, and the tint
                        // multiplies the colours of the indeterminate drawable.
                        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#8ec34b"), PorterDuff.Mode.MULTIPLY);
                    }
                    progressBar.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    // An IOException is only printed; the decode task below starts either way.
                    e.printStackTrace();
                }
                //Retrieves the scan result
                LoadDataWorkerTask scanBarCodeImageTask = new LoadDataWorkerTask(this,this,scannedImage);
                // Its outcome reaches processFinish, where a ZXing Result is passed to
                // handleBarCodeImageResult.
                scanBarCodeImageTask.execute();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }else{
            // A picked gallery image is decoded straight from its URI; any other result that
            // carries data is treated as a barcode scanner result and parsed with
            // IntentIntegrator.
            if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
                Uri imageUri = data.getData();
                //Retrieves the scan result
                LoadDataWorkerTask scanBarCodeImageTask = new LoadDataWorkerTask(this,this,imageUri);
                scanBarCodeImageTask.execute();
            } else {
                //Check for barcode scanner result
                if (data != null) {
                    //Create a barcode object
                    IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    //Display the corresponding action with the scan result
                    handleBarCodeScannerResult(scanningResult, resultCode);
                }
            }
        }
    }

    /**
     * Generates a unique file name for the evidence image of the barcode.
     * @return unique file name
     */
    private String generateFileName(){
        // A random UUID keeps names from colliding, and the result is a slash followed by the
        // 36-character UUID string.
        UUID uniqueKey = UUID.randomUUID();
        return "/" + uniqueKey.toString();
    }

    /**
     * Handles the photo taken.
     * @param bm the photo taken
     */
    private void showDialog(Bitmap bm) {
        // Both buttons only dismiss the dialog.
        dialog=new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);
        ImageView imageView = dialog.findViewById(R.id.imageView);
        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        Button btnBuy = dialog.findViewById(R.id.btnBuy);
        imageView.setImageBitmap(bm);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A transparent window background leaves only the custom layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Handles the actions of the barcode scanner result.
     * @param scanningResult the scan result (code, picture)
     */
    private void handleBarCodeScannerResult(IntentResult scanningResult, int resultCode){
        // Gets the barcode image path from result.
        String imagePath = scanningResult.getBarcodeImagePath();
        // Unlike the image-decode path, a scan always starts a fresh model, which drops any image
        // path the crop flow attached earlier.
        barcode = new BarCodeModel();
        if (imagePath != null && !imagePath.isEmpty()) {
            barcode.setImagePath(imagePath);
        }
        //check we have a valid result
        if (resultCode == RESULT_OK) {
            // The fields are filled only on RESULT_OK; a cancelled scan still continues below with
            // whatever code the new model has by default.
            barcode.setCode(scanningResult.getContents());
            barcode.setType(scanningResult.getFormatName());
            barcode.setId(barcode.getCode());
            // The pattern gives fifteen characters: eight digits for the date, an underscore and
            // six digits for the time.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            barcode.setTimestamp(formatter.format(Calendar.getInstance().getTime()));
            barcode.setName(barcode.getCode());
        }
        SharedPreferences.Editor editor = getSharedPreferences(Constants.BARCODES, Context.MODE_PRIVATE).edit();
        editor.putString(Constants.CURRENT_BARCODE, barcode.getCode());
        // apply writes the current code in the background, while the image-decode path uses
        // commit, which writes synchronously.
        editor.apply();
        barcodes.add(barcode);
        EasyTagSingleTon.getInstance(this).setAlertDialog(myWebView,barcodes,barcode);
    }

    private void handleBarCodeImageResult(Result result){
        if(barcode == null){
            barcode = new BarCodeModel();
        }
        // The decoded text is used for code, timestamp, id and name alike, and the current barcode
        // is reused so an image path saved by the crop flow stays attached.
        barcode.setCode(result.getText());
        barcode.setTimestamp(result.getText());
        barcode.setId(result.getText());
        barcode.setName(result.getText());
        SharedPreferences.Editor editor = getSharedPreferences(Constants.BARCODES, Context.MODE_PRIVATE).edit();
        editor.putString(Constants.CURRENT_BARCODE, barcode.getCode());
        editor.commit();
        barcodes.add(barcode);
        EasyTagSingleTon.getInstance(this).setAlertDialog(myWebView,barcodes,barcode);
    }

    /**
     * Handles the back button.
     */
    @Override
    public void onBackPressed() {
        // Steps back through web history first. Only when there is no history does it reload the
        // start page, or the current page when offline, before the default back handling runs.
        if (myWebView.canGoBack() == true) {
            myWebView.goBack();
        } else {
            if (EasyTagHelper.isInternet(EasyTagMainActivity.this)) {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-EasyTag-App", "android");
                myWebView.loadUrl("https://www.easytag.online/scanner/welcome?region=irl", headers);
            } else {
                myWebView.reload();
            }
            super.onBackPressed();
        }
    }

    /**
     * Navigates to the local gallery for scanned codes.
     * @param view view to handle action click
     */
    public void navigateToArchive(View view) {
        // The view argument is unused, which lets the web view client call this with null.
        startActivity(new Intent(this, EasyTagImageArchive.class));
    }

    public void getImageFromGallery(){
        // Opens the crop screen with guidelines and a crop button titled Scan; its result comes
        // back under CropImage's request code in onActivityResult.
        CropImage.activity()
                .setCropMenuCropButtonTitle("Scan")
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }
}
