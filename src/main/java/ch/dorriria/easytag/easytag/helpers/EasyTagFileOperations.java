/*
 * Reads and writes the barcode store and barcode images. androidWriteToFile writes text to the
 * app's external files directory, and androidReadFromFile reads it back from the fixed name
 * barcodes.json, the name EasyTagHelper passes when writing. Images are saved as PNG in a private
 * images directory. The I/O methods catch their exceptions, print the stack trace and return
 * normally, so callers see a failure only as a null result or a missing or stale file.
 */
package ch.dorriria.easytag.easytag.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class EasyTagFileOperations
{
    private final static EasyTagFileOperations instance = null;
    /**
     * Name of the store read by androidReadFromFile.
     */
    private static String filename = "barcodes.json";

    private void EasyTagFileOperations() {}

    public static EasyTagFileOperations getInstance()
    {
        if( instance == null )
            return  new EasyTagFileOperations();

        return instance;
    }

    private static boolean isExternalStorageReadOnly()
    {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState))
            return true;

        return false;
    }

    private static boolean isExternalStorageAvailable()
    {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState))
            return true;

        return false;
    }

    /**
     * Writes the string's bytes, encoded in the platform default charset, to filename taken as a
     * path, replacing any earlier content.
     */
    public static boolean saveToFile(String data, String filename)
    {
        FileOutputStream outputStream;
        try
        {
            outputStream = new FileOutputStream(filename);
            outputStream.write(data.getBytes());
            outputStream.close();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads a file from the app's private storage line by line. Line breaks are dropped, so "a\nb"
     * comes back as "ab". Returns null when the file can't be opened or read.
     */
    public static String readFile(Context context, String filename)
    {
        try
        {

            FileInputStream fis = context.openFileInput(filename);

            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                sb.append(line);
            }

            return sb.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the bitmap as fileName.png under the app's private images directory and returns that
     * path. The path is returned even when writing failed.
     */
    public String saveImageToAppFolder(Context context, String fileName, Bitmap image)
    {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());

        File directory = cw.getDir("images", Context.MODE_PRIVATE);

        if (!directory.exists())
            directory.mkdir();

        File barCodeImage = new File(directory, fileName + ".png");
        FileOutputStream fos = null;
        try
        {
            // Rejects names that resolve outside the directory, such as ones containing "../", by
            // comparing canonical paths. The trailing separator stops a sibling directory such as
            // imagesX from matching.
            if (!barCodeImage.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator))
                throw new IOException("Invalid image file name: " + barCodeImage.getName());

            fos = new FileOutputStream(barCodeImage);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return barCodeImage.getPath();
    }

    static void androidWriteToFile(Context context, String data, String filename)
    {
        File file = new File(context.getExternalFilesDir(null), filename);
        FileOutputStream outputStream;
        try
        {
            outputStream = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(outputStream);
            osw.write(data);
            osw.flush();
            // flush pushes the writer's buffered chars into the stream, and only then does sync
            // force the file's data to the device.
            outputStream.getFD().sync();
            osw.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole file as one string, or null when the file doesn't exist or reading fails.
     */
    public static String androidReadFromFile(Context context)
    {
        File file = new File(context.getExternalFilesDir(null), filename);
        try
        {
            if (file.exists())
            {
                FileInputStream readInputStream = new FileInputStream(file);
                char[] inputBuffer = new char[(int) file.length()];
                InputStreamReader inputStreamReader = new InputStreamReader(readInputStream, Charset.forName("UTF-8"));
                inputStreamReader.read(inputBuffer);
                inputStreamReader.close();
                readInputStream.close();

                return new String(inputBuffer);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
