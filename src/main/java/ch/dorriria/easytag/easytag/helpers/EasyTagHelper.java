/*
 * Keeps the list of scanned barcodes in a JSON file and offers small helpers around it. save and
 * removeBarCode each read the stored JSON through EasyTagFileOperations and parse it with Gson
 * into a BacodesWrapper. They then change its set of BarCodeModel and write the whole JSON back,
 * after which removeBarCode sends a local broadcast. The other static methods hash a string, parse
 * JSON into a set, check connectivity, size a ListView to its rows and crop a bitmap for zooming.
 */
package ch.dorriria.easytag.easytag.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import ch.dorriria.easytag.easytag.models.BacodesWrapper;
import ch.dorriria.easytag.easytag.models.BarCodeModel;

import com.google.gson.Gson;

import java.util.LinkedHashSet;
import java.util.Set;

public class EasyTagHelper
{
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static EasyTagHelper mInstance = null;

    /**
     * Name passed when writing. It matches the name androidReadFromFile reads, so save and
     * removeBarCode read and rewrite the same file.
     */
    private static String filename = "barcodes.json";

    private String mString;

    String myData = "";

    private EasyTagHelper()
    {
        mString = "EasyTagHelper";
    }

    public static EasyTagHelper getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new EasyTagHelper();
        }
        return mInstance;
    }

    public String getString()
    {
        return this.mString;
    }

    public void setString(String string)
    {
        this.mString = string;
    }

    /**
     * Polynomial hash with multiplier 31 and a fixed seed, wrapping on long overflow. An empty
     * string gives the seed, and "a" gives 31 * 98764321261 + 97 = 3061693959188.
     */
    public static long longHash(String string)
    {
        long h = 98764321261L;
        int l = string.length();
        char[] chars = string.toCharArray();

        for (int i = 0; i < l; i++)
        {
            h = 31 * h + chars[i];
        }
        return h;
    }

    public static Set<BarCodeModel> getBarCodes(String data)
    {
        Set<BarCodeModel> barCodeModels;
        Gson gson = new Gson();
        // Gson returns null for null or empty input, and an empty set is returned in that case.
        BacodesWrapper barcodesWrapper = gson.fromJson(data, BacodesWrapper.class);

        if (barcodesWrapper != null)
        {
            barCodeModels = barcodesWrapper.getDataList();
        }
        else
            barCodeModels = new LinkedHashSet<>();

        return barCodeModels;
    }

    public static Boolean isInternet(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Merges the given models into the stored set rather than replacing it. The set drops
     * duplicates using BarCodeModel's equals and hashCode. With no file, or a file Gson parses to
     * null, the stored set starts as an empty LinkedHashSet that keeps insertion order.
     */
    public static void save(Context context, Set<BarCodeModel> barCodeModels)
    {
        Gson gson = new Gson();
        BacodesWrapper barcodesWrapper = null;
        String input = EasyTagFileOperations.androidReadFromFile(context);

        Set<BarCodeModel> barCodeModelSet = new LinkedHashSet<>();

        if (input != null)
        {
            barcodesWrapper = gson.fromJson(input, BacodesWrapper.class);

            if (barcodesWrapper != null)
                barCodeModelSet = barcodesWrapper.getDataList();
            else
                barCodeModelSet = new LinkedHashSet<>();
        }

        if (barcodesWrapper == null)
            barcodesWrapper = new BacodesWrapper();

        barCodeModelSet.addAll(barCodeModels);
        barcodesWrapper.setDataList(barCodeModelSet);

        String data = gson.toJson(barcodesWrapper);

        EasyTagFileOperations.androidWriteToFile(context, data, filename);
    }

    /**
     * Sets the list's height to the sum of its rows plus dividers; e.g. three rows of 100 px with
     * a 2 px divider give 304.
     */
    public static void updateListViewHeight(ListView myListView)
    {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null)
        {
            return;
        }
        // sum the measured heights of all rows
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++)
        {
            // Each row is built anew with a null convertView and measured with unspecified size,
            // so its natural height is used.
            View listItem = myListAdapter.getView(size, null, myListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // Dividers sit only between rows, hence the count minus one.
        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
        myListView.requestLayout();
    }

    /**
     * Deletes the first stored entry whose code equals the given model's code. Nothing happens
     * when no store file exists. The broadcast action is the context's class name.
     */
    public static void removeBarCode(BarCodeModel barCodeModel, Context context)
    {
        Gson gson = new Gson();
        Set<BarCodeModel> barCodeModels = null;
        String input = EasyTagFileOperations.androidReadFromFile(context);

        if (input != null)
        {
            BacodesWrapper barcodesWrapper = gson.fromJson(input, BacodesWrapper.class);

            if (barcodesWrapper != null)
            {
                barCodeModels = barcodesWrapper.getDataList();

                if (barCodeModels != null)
                {

                    for (BarCodeModel item : barCodeModels)
                    {
                        if (barCodeModel.getCode().equals(item.getCode()))
                        {
                            barCodeModels.remove(item);
                            // Leaving the loop right after remove avoids the
                            // ConcurrentModificationException the iterator would throw on its next
                            // step.
                            break;
                        }
                    }
                }
            }
            if (barcodesWrapper == null)
                barcodesWrapper = new BacodesWrapper();

            barcodesWrapper.setDataList(barCodeModels);

            String data = gson.toJson(barcodesWrapper);

            EasyTagFileOperations.androidWriteToFile(context, data, filename);

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(context.getClass().getName());
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Returns a crop of source, smaller by factor, around a focus point given in percent of width
     * and height, or null when source is null. Out-of-range inputs fall back to factor 2 and point
     * 50. E.g. a 400 x 300 image with factor 2 at 50, 50 gives a 200 x 150 crop starting at 100,
     * 75.
     */
    public static Bitmap getZoomedBitmap(float factor, Bitmap source, float pointX, float pointY)
    {
        Bitmap result = null;

        if (source != null)
        {
            // DENSITY_NONE keeps later drawing from rescaling the bitmap for screen density.
            source.setDensity(Bitmap.DENSITY_NONE);

            if (factor < 1 || factor > 10)
                factor = 2;

            if ((pointX < 0 || pointX > 100))
                pointX = 50;

            if ((pointY < 0 || pointY > 100))
                pointY = 50;

            // Specify the size of crop window

            float width = source.getWidth(), height = source.getHeight();
            float cropWidth = width / factor;
            float cropHeight = height / factor;

            // Specify the point around which zoom operation is performed
            float focusX = width * pointX / 100;
            float focusY = height * pointY / 100;
            float cropStartX = focusX - cropWidth / 2;

            float cropStartY = focusY - cropHeight / 2;

            // Check for image boundary

            if (cropStartX < 0)
                cropStartX = 0;

            if (cropStartY < 0)
                cropStartY = 0;

            // Moves the window back in steps of 2 until it fits; e.g. width 400, factor 2 and
            // pointX 100 start at 300 and end at 200.
            while (cropStartX + cropWidth > width)
            {
                cropStartX -= 2;
            }
            while (cropStartY + cropHeight > height)
            {
                cropStartY -= 2;
            }

            // Crop the source image
            result = Bitmap.createBitmap(source, Math.round(cropStartX), Math.round(cropStartY), Math.round(cropWidth), Math.round(cropHeight));

        }
        return result;
    }
}
