/*
 * Runs barcode decoding or a file read off the UI thread and hands the outcome to an AsyncResponse
 * on the UI thread. The constructor used decides the source: a gallery Uri, a camera Bitmap, or
 * neither, meaning the stored file. Images are brightened, converted to black, then decoded with
 * ZXing as CODE_128. Expected IO and ZXing failures are returned as values instead of thrown, so
 * the delegate receives either a Result or an exception object, the types
 * EasyTagSingleTon.handleError turns into messages.
 */
package ch.dorriria.easytag.easytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import ch.dorriria.easytag.easytag.helpers.EasyTagFileOperations;
import ch.dorriria.easytag.easytag.ultilities.ScalingUtilities;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class LoadDataWorkerTask extends AsyncTask<String, Void, Object> {

    private Context ctx= null;
    private AsyncResponse delegate = null;
    private Uri uri =null;
    private Bitmap bitmapImage = null;

    /**
     * With neither a Uri nor a Bitmap, doInBackground reads the stored file instead of decoding.
     */
    public LoadDataWorkerTask(Context context, AsyncResponse listener) {
        ctx = context;
        delegate = listener;
    }

    public LoadDataWorkerTask(Context context, AsyncResponse listener, Bitmap bm) {
        ctx = context;
        delegate = listener;
        bitmapImage= bm;
    }

    public LoadDataWorkerTask(Context context, AsyncResponse listener, Uri uri) {
        ctx = context;
        delegate = listener;
        this.uri=uri;
    }

    @Override
    protected Object doInBackground(String... params) {
        // The Uri is checked first, so it wins if both were somehow set; the params argument is
        // ignored.
        if  (uri != null)
            return readImageFromGallery(null);
        else if (bitmapImage !=null)
            return readImageFromGallery(bitmapImage);
        else
            return EasyTagFileOperations.androidReadFromFile(ctx);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread, so the delegate may show dialogs directly.
        delegate.processFinish(result);
    }

    /**
     * Returns the response body stream only for HTTP 200; any other status, or any exception after
     * the connection is opened, yields null. URL construction and openConnection errors still
     * throw IOException.
     */
    private InputStream OpenHttpConnection(String urlString)
            throws IOException
    {
        InputStream in = null;
        int response = -1;

        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();

        try{
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        }
        catch (Exception ex)
        {
            // any failure leaves the stream null
        }
        return in;
    }

    /**
     * Method to read barcode
     * @param image          - image containing the barcode
     * @return               - the barcode
     * @throws NotFoundException
     * @throws ChecksumException
     * @throws FormatException
     */
    private Result decode(Bitmap image) throws NotFoundException, ChecksumException, FormatException {
        // prepare bitmap to decode
        int width = image.getWidth();
        int height = image.getHeight();
        // One int per pixel, e.g. a 640 by 480 image needs 307200 entries.
        int[] pixels = new int[width * height];

        // The stride equals the width, so rows are packed back to back, the layout
        // RGBLuminanceSource expects.
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        MultiFormatReader multiFormatReader = new MultiFormatReader();

        //define hashMap to add hints to find the barcode
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

        Collection<BarcodeFormat> objectFormats = new ArrayList<BarcodeFormat>();
        objectFormats.add(BarcodeFormat.CODE_128);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, objectFormats);
        // Restricting to CODE_128 and asking for a slower, more thorough search trades speed for
        // fewer missed reads.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);


        return multiFormatReader.decode(bitmap, hints);
    }

    /**
     * A null argument means the image is loaded from the Uri given at construction; otherwise the
     * passed bitmap is used.
     */
    private Object readImageFromGallery(Bitmap imageFromCamera){
    try {
        Bitmap mNewBitmap =null;
        Bitmap bitmap=null;
        Object result = null;


        if (imageFromCamera == null) {
            bitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), uri);
        }
        else
            bitmap= imageFromCamera;

        // Both ScalingUtilities steps run before decoding, and only the final converted bitmap is
        // recycled, after a successful decode.
        bitmap=ScalingUtilities.brightBitmap1(bitmap);

        mNewBitmap= ScalingUtilities.convertToBlack(bitmap);

        result = decode(mNewBitmap);
        if (result != null) {
            Log.d("Good", "Done");
            mNewBitmap.recycle();
        }
        return result;
    }
    catch (IOException ioe) {
        ioe.printStackTrace();
        // Returning the exception lets onPostExecute forward it to the delegate like a normal
        // result; other runtime exceptions are not caught here.
        return ioe;
    }
        catch (ChecksumException cse) {
            cse.printStackTrace();
            return cse;
        }
        catch (FormatException fe) {
            fe.printStackTrace();
            return fe;
        }
        catch (NotFoundException nfe) {
            nfe.printStackTrace();
            return nfe;
        }

}




}
