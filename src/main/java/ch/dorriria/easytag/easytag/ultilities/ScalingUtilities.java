package ch.dorriria.easytag.easytag.ultilities;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Prepares a picture for the barcode reader.
 */
public class ScalingUtilities
{
    private static final int BRIGHTNESS = 60;
    private static final int THRESHOLD = 128;

    private ScalingUtilities()
    {
        // restrict instantiation
    }

    /**
     * Brightens the picture.
     * @param source the picture
     * @return a new, brighter picture
     */
    public static Bitmap brightBitmap1(Bitmap source)
    {
        int[] pixels = getPixels(source);
        for (int i = 0; i < pixels.length; i++)
        {
            int pixel = pixels[i];
            // Adds BRIGHTNESS to each colour channel, capped at 255, and keeps alpha. For example,
            // 88 becomes 148 and 200 becomes 255.
            pixels[i] = Color.argb(Color.alpha(pixel), bright(Color.red(pixel)), bright(Color.green(pixel)), bright(Color.blue(pixel)));
        }
        return toBitmap(source, pixels);
    }

    /**
     * Turns the picture black and white: dark pixels black, light ones white.
     * @param source the picture
     * @return a new black and white picture
     */
    public static Bitmap convertToBlack(Bitmap source)
    {
        int[] pixels = getPixels(source);
        for (int i = 0; i < pixels.length; i++)
        {
            int pixel = pixels[i];
            // Weighted luminance in thousandths, where green counts most. For example, (200,30,30)
            // gives 80830/1000 = 80, so black, and (40,240,40) gives 157, so white.
            int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
            // Alpha is not carried over, so every result pixel is opaque.
            pixels[i] = luminance < THRESHOLD ? Color.BLACK : Color.WHITE;
        }
        return toBitmap(source, pixels);
    }

    private static int bright(int channel)
    {
        return Math.min(255, channel + BRIGHTNESS);
    }

    private static int[] getPixels(Bitmap source)
    {
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        // The stride equals the width, so rows sit back to back in the array.
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return pixels;
    }

    private static Bitmap toBitmap(Bitmap source, int[] pixels)
    {
        // The result is always a new ARGB_8888 bitmap, and the source is left unchanged.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return result;
    }
}
