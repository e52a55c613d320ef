/*
 * Decodes images from a file path, a file descriptor or a stream at reduced size, and turns
 * bitmaps into PNG bytes. Each decoder first runs a bounds-only pass with inJustDecodeBounds to
 * read the image dimensions. It then asks calculateInSamppleSize for a power-of-two sample factor
 * and decodes again with that factor, so the full-resolution pixels are never loaded.
 */
package com.zenrivio.anytrans.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class BitmapSamper {

    public static Bitmap decodeSampleeBitmapFromLocalDisk(String imagePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSamppleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    public static int calculateInSamppleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSamppleSize = 1;
        // The factor stays 1 only when both dimensions fit the request. Otherwise it starts at 2
        // and doubles while either half-dimension divided by it still reaches the request.
        // Example: a 1000x800 image with a 100x100 request has halves 500 and 400. At factors 2
        // and 4 the height quotients 250 and 125 are still at least 100. At 8 both quotients, 62
        // and 50, fall below 100, so 8 is returned.
        if (height > reqHeight || width > reqWidth) {
            inSamppleSize = 2;
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while ((halfHeight / inSamppleSize)>=reqHeight||(halfWidth/inSamppleSize)>=reqWidth){
                inSamppleSize*=2;
            }

        }
        return inSamppleSize;
    }

    public static Bitmap decodeFileDescriptor(ParcelFileDescriptor fd, int reqWidth, int reqHeight) {
        FileDescriptor fileDescriptor = fd.getFileDescriptor();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSamppleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    public static Bitmap decodeFromInputStream(InputStream inputStream,int reqWidth, int reqHeight){
        Bitmap bitmap = null;
        BufferedInputStream bis = null;
        try {

            bis = new BufferedInputStream(inputStream);
            // The mark limit covers the whole stream, so reset() after the bounds pass returns to
            // the start. A caught IOException leaves the result null.
            bis.mark(Integer.MAX_VALUE);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bis, null, options);
            options.inSampleSize = calculateInSamppleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bis.reset();
            bitmap = BitmapFactory.decodeStream(bis, null, options);

        } catch (IOException e) {

        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {

                }
            }
        }


        return bitmap;
    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        if (bm == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect; the array holds the whole
        // compressed image.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

}
