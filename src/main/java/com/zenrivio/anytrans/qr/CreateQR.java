/*
 * Renders text as a square black-and-white QR code bitmap using ZXing. The text is encoded as
 * UTF-8 into a size by size module matrix, which is copied pixel by pixel into an RGB_565 bitmap.
 */
package com.zenrivio.anytrans.qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 生成二维码，依赖 zxing
 */
public class CreateQR {
	/**
	 * Opaque black in ARGB form, used for set modules.
	 */
	private static final int BLACK = 0xff000000;

	public Bitmap createQRCode(String text, int size) throws WriterException {
		// Null or empty text returns null instead of reaching the encoder.
		if (text == null || "".equals(text) || text.length() < 1) {
			return null;
		}
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		// 编码
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		QRCodeWriter mQrCodeWriter = new QRCodeWriter();
		BitMatrix matrix = mQrCodeWriter.encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				if (matrix.get(x, y)) {
					// Pixels are stored row by row: with size 260, x 3 and y 2 land at index 523.
					pixels[y * size + x] = BLACK;
				} else {
					pixels[y * size + x] = Color.WHITE;//白色
				}
			}
		}
		// Offset 0 and stride size match the row-by-row layout above; RGB_565 drops alpha, which
		// two opaque colors do not need.
		return Bitmap.createBitmap(pixels, 0, size, size, size, Bitmap.Config.RGB_565);
	}
}
