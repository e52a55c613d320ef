/*
 * Computes a cheap file fingerprint by summing the unsigned values of up to three byteLength-byte
 * samples near the head, middle and tail. It returns that sum as text together with the size
 * reported by available(). A sample that is skipped because the file is too short stays zero and
 * adds nothing.
 */
package com.zenrivio.anytrans.util;

import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.response.common.EigenvalueResponseData;

import java.io.FileInputStream;
import java.io.IOException;

public class CalculateEigenvalue {

	private static final String TAG =CalculateEigenvalue.class.getName();
	public static EigenvalueResponseData calculate(String path, int byteLength) {
		int sum = 0;
		byte headSample[] = new byte[byteLength];
		byte middleSample[] = new byte[byteLength];
		byte tailSample[] = new byte[byteLength];
		EigenvalueResponseData responseData = null;
		FileInputStream fileInputStream = null;
		long maxSize = 0;
		try {
			fileInputStream = new FileInputStream(path);
			maxSize = fileInputStream.available();
			int max = (int) maxSize;
			int half = max / 2;

			// sample the head of the file
			if (maxSize >= (byteLength)) {
				fileInputStream.read(headSample, 0, byteLength);
			} else {
				fileInputStream.read(headSample, 0, max);
			}

			// sample the middle of the file
			if (maxSize >= (byteLength * 2)) {
				// The head read leaves the position at byteLength, so skipping half-byteLength
				// starts this sample at half. With 1000 bytes and byteLength 100 it covers bytes
				// 500 to 599.
				fileInputStream.skip(half-byteLength);
				fileInputStream.read(middleSample, 0, byteLength);
			}

			// sample the tail of the file
			if (maxSize >= (byteLength * 3)) {
				// From half+byteLength, skipping half-2*byteLength, plus one for an odd size, ends
				// at size-byteLength, so the sample is the file's last byteLength bytes. For 1000
				// bytes with byteLength 100 that is 900 to 999.
				if (maxSize % 2 == 1) {
					fileInputStream.skip(half-2 * byteLength + 1);
				} else {
					fileInputStream.skip(half-2 * byteLength);
				}
				fileInputStream.read(tailSample, 0, byteLength);
			}
		}catch (Exception ex){
			LogMessagerUtil.logDebug(TAG,"calculate eigenvalue ex:"+ex.getMessage());
		}finally {
			if(fileInputStream!=null){
				try {
					fileInputStream.close();
				} catch (IOException e) {
				}
			}
		}

		for (int i = 0; i < byteLength; i++) {
			sum += headSample[i] & 0xff;
		}

		for (int i = 0; i < byteLength; i++) {
			sum += middleSample[i] & 0xff;
		}

		for (int i = 0; i < byteLength; i++) {
			sum += tailSample[i] & 0xff;
		}

		responseData = new EigenvalueResponseData();
		responseData.setEigenvalue(String.valueOf(sum));
		responseData.setSize(maxSize);
		return responseData;
	}

}
