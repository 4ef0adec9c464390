package com.telsario.tct.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtility
{
    private static final int EMAIL_MAX_SIZE = 800;
    private static final int EMAIL_JPEG_QUALITY = 80;

    /**
     * Scales to exactly newWidth x newHeight, without keeping the ratio.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight)
    {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    public static byte[] getBase64AsByteArray(String base64)
    {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static Bitmap getBitmapFromByteArray(byte[] bytes)
    {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Shrinks so the longer side is at most EMAIL_MAX_SIZE, keeping the ratio. A smaller image is
     * returned unchanged.
     */
    public static Bitmap getResizedBitmapForEmail(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= EMAIL_MAX_SIZE)
            return bitmap;

        float scale = (float) EMAIL_MAX_SIZE / longer;
        return getResizedBitmap(bitmap, Math.round(width * scale), Math.round(height * scale));
    }

    public static String encodeTobase64(Bitmap bitmap)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, EMAIL_JPEG_QUALITY, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * sampleSize is BitmapFactory's inSampleSize: 1 loads the full image, 2 half of each side.
     */
    public static Bitmap getBitmapFromLocalPath(String path, int sampleSize)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
