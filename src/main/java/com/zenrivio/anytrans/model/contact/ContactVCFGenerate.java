/*
 * Builds one VCF file by appending the contacts provider's vCard for each matching contact id.
 * getVcardFile queries each id, names the output file in the cache folder on the first match, and
 * calls writeItem for each row. writeItem reads that contact's whole vCard through readBytes and
 * appends it. A failure for one id is printed and skipped, so the other contacts still reach the
 * file.
 */
package com.zenrivio.anytrans.model.contact;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.model.media.CreateAlbum;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.GenerateUniqueId;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ContactVCFGenerate {

    /**
     * 根据联系人ID生成vcf文件
     *
     * @param contactIds
     * @return
     */
    public String getVcardFile(List<String> contactIds) {
        if (contactIds == null || contactIds.isEmpty()) {
            return null;
        }
        // Stays null until some id matches, so when no id resolves the method returns null, which
        // callers treat as not found.
        String vcfPath = null;
        for (String id : contactIds) {
            Cursor cur = null;
            try {
                cur = MainApplication.getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + "=?", new String[]{id}, null);
                if (cur != null && cur.moveToFirst()) {
                    CreateAlbum createAlbum = new CreateAlbum();
                    if (vcfPath == null) {
                        // The name is chosen once per call from a fresh GUID plus "_contact.vcf",
                        // so all contacts in this call share one file.
                        vcfPath = FileUtil.comebine(createAlbum.getSystemCacheFolder(), GenerateUniqueId.getGuid() + "_contact.vcf");
                    }
                    do {
                        writeItem(cur, vcfPath);
                    } while (cur.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return vcfPath;
    }

    /**
     * 写入VCF
     *
     * @param cur
     * @param vcfPath
     */
    public void writeItem(Cursor cur, String vcfPath) {
        // The vCard URI is keyed by the contact's lookup key, not by its _ID.
        int lookupKeyIndex = cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
        String lookupKey = cur.getString(lookupKeyIndex);
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        AssetFileDescriptor fd;

        InputStream input = null;
        FileOutputStream output = null;
        byte[] buf = null;
        try {
            fd = MainApplication.getContext().getContentResolver().openAssetFileDescriptor(uri, "r");
            input = fd.createInputStream();
            buf = readBytes(input);
            input.read(buf);
            // Append mode adds each contact's vCard after those already written to the same file.
            output = new FileOutputStream(vcfPath, true);
            output.write(buf);
        } catch (Exception e) {
            // A failure here leaves this contact out of the file without telling the caller.
            e.printStackTrace();
        } finally {
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads in 1024-byte chunks until read returns -1 and returns everything collected; closing
     * the stream is left to the caller. Example: 2500 bytes arrive as reads of 1024, 1024 and 452.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

}
