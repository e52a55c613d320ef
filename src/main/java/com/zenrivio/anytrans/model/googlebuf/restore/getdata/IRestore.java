/*
 * Base for the restore handlers. putData gets a serialized device message from the request body or
 * from a named file, parses it and passes it to the subclass's insertData. It then turns the
 * boolean result into a JSON status string.
 */
package com.zenrivio.anytrans.model.googlebuf.restore.getdata;

import com.zenrivio.anytrans.IMBDeviceOuterClass;
import com.zenrivio.serverlib.model.RequestData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class IRestore {
    /**
     * A subclass writes the parsed message into storage and returns whether that succeeded.
     */
    protected abstract boolean insertData(IMBDeviceOuterClass.IMBDevice iMBDevice);

    /***
     * 解析请求中的设备数据并写入
     *
     * @return JSON格式的结果
     */
    public String putData(RequestData requestData) {
        try {
            InputStream inputStream = requestData.getInputStream();
            // When the request has no body, the target parameter gives the path of the file to
            // read.
            if (inputStream==null){
                //没有请求体时，从target指定的文件读取
                String fileName=requestData.getParameters().get("target");
                 inputStream=new FileInputStream(fileName);
            }
            IMBDeviceOuterClass.IMBDevice iMBDevice;
            try {
                iMBDevice = IMBDeviceOuterClass.IMBDevice.parseFrom(inputStream);
            } finally {
                inputStream.close();
            }
            // true gives code 200 with "insert ok", and false gives code 401 with "insert error".
            return insertData(iMBDevice) ? "{\"message\":\"insert ok\",\"code\":" + 200 + "}" : "{\"message\":\"insert error\",\"code\":" + 401 + "}";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "{\"message\":\"insert error\",\"code\":" + 401 + "}";
    }

    /**
     * Reads until end of stream in 4096-byte chunks, so 10000 bytes arrive as 4096, 4096 and 1808.
     * The stream is not closed here.
     */
    public byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        while (-1 != (n = in.read(buffer))) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
