/*
 * Renders text as a black-on-white QR code bitmap of the given size, returning null for null or
 * empty text or when encoding or bitmap creation throws.
 */
package com.zenrivio.anytrans.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtils {

    /**
     * 生成二维码
     *
     * @param code 内容
     * @param w    二维码宽
     * @param h    二维码高
     */
    public static Bitmap createQRImage(String code, int w, int h) {
        Bitmap bitmap = null;
        try {
            if (code == null || "".equals(code) || code.length() < 1) {
                return null;
            }

            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            // The matrix is sized to w by h, so each matrix cell maps to one pixel.
            BitMatrix martix = writer.encode(code, BarcodeFormat.QR_CODE, w, h,
                    hints);
            //生成二维码原始矩阵
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (martix.get(x, y)) {
                        // Row-major index: with w = 200, the cell at x = 3, y = 2 goes to
                        // pixels[403].
                        pixels[y * w + x] = Color.BLACK;
                    } else {
                        pixels[y * w + x] = Color.WHITE;
                    }
                }
            }
            // RGB_565 drops alpha and uses two bytes per pixel, which is enough for two colors.
            bitmap = Bitmap.createBitmap(pixels, 0, w, w, h,
                    Bitmap.Config.RGB_565);
        } catch (Exception e) {
            // Failures are only logged; the method then returns the still-null bitmap.
            Log.e("二维码生成失败！", "失败原因：" + e.getMessage());
        }
        return bitmap;
    }
}
