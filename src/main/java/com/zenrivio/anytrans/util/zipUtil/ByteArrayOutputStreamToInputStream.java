/*
 * Lets code that needs a ByteArrayOutputStream write straight into any other output stream.
 */
package com.zenrivio.anytrans.util.zipUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Forwards every write straight to the wrapped stream instead of buffering it.
 */
public class ByteArrayOutputStreamToInputStream extends ByteArrayOutputStream {

    private OutputStream target;

    public ByteArrayOutputStreamToInputStream(OutputStream outPutStream) {
      this.target = outPutStream;
    }

    @Override
    public synchronized void write(int oneByte) {
        // Neither override calls super, so the inherited buffer stays empty and toByteArray or
        // size report no data.
        byte[] bytes = new byte[]{(byte) oneByte};
        try {
            // With a null target, writes are dropped silently.
            if (this.target != null) {
                this.target.write(bytes, 0, 1);
            }
        } catch (IOException e) {
            // ByteArrayOutputStream's write methods declare no IOException, so a target failure is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        try {
            if (this.target != null) {
                this.target.write(buffer, offset, len);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
