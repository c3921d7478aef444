package ch.dorriria.easytag.easytag;

import com.google.zxing.LuminanceSource;

/**
 * This object extends LuminanceSource around an array of YUV data, with the
 * Y component exposed as the luminance source.
 * <p/>
 * It works for any pixel format where the Y channel is planar and appears first.
 *
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {
    private final byte[] mYuvData;

    public PlanarYUVLuminanceSource(byte[] yuvData,
                                    int dataWidth,
                                    int dataHeight) {
        super(dataWidth, dataHeight);

        // The array is kept as is. Row y starts at y * width, so the first width * height bytes
        // must be luminance. For example, 640x480 needs 307,200 bytes.
        mYuvData = yuvData;

    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // The caller's row buffer is reused when it is large enough, otherwise a new one is
        // allocated.
        if (row == null || row.length < width) {
            row = new byte[width];
        }

        int offset = y * width;


        System.arraycopy(mYuvData, offset, row, 0, width);

        return row;

    }


    @Override
    public byte[] getMatrix() {

        return mYuvData;

    }


    @Override
    public boolean isCropSupported() {
        return true;

    }

}
