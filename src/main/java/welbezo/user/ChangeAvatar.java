/*
 * Uploads a local image as the user's avatar. It checks that the file exists and is at most 2 MiB,
 * reads its bytes, and posts them raw with bearer and filename headers. A 200 reply is parsed into
 * a HeadImageUploadRespData.
 */
package welbezo.user;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import welbezo.basicmodel.UrlConfig;
import welbezo.bean.HeadImageUploadRespData;

public class ChangeAvatar {

  /**
   * Returns null when the file is missing, too large, unreadable, or when the server answers with
   * anything but 200. IOException from closing the stream or from the HTTP call propagates.
   */
  public HeadImageUploadRespData UploadAvatar(String accessToken,
                                              String filename, String filePath)
      throws IOException {
    HeadImageUploadRespData uploadRespData = null;
    File file = new File(filePath);
    if (!file.exists()) {
      return null;
    }
    // The limit is 2 × 1024 × 1024 = 2,097,152 bytes. A file of exactly that size passes, and one
    // more byte fails.
    if (file.length() > 2L * 1024 * 1024) { //2M
      return null;
    }
    FileInputStream in = null;
    byte[] bytes = null;
    try {
      in = new FileInputStream(filePath);
      // The buffer is sized from available() and filled with a single read call. The whole upload
      // body comes from this one read.
      int length = in.available();
      bytes = new byte[length];
      in.read(bytes, 0, length);
    } catch (Exception e) {
      // read errors are ignored; a null buffer aborts the upload below
    } finally {
      if (in != null) {
        in.close();
      }
    }
    if (bytes == null) {
      return null;
    }
    HttpRequestData requestData = new HttpRequestData();
    requestData.setUrl(UrlConfig.updataChangeAvatar);
    Map<String, String> headers = new HashMap<>();
    headers.put("Authorization",
                String.format("Bearer %s", accessToken));
    // The server receives the name through this header, because the body carries only raw bytes.
    headers.put("filename",filename);
    requestData.setHeaders(headers);
    requestData.setBytesBody(bytes);
    HttpResponseData responseData = HttpClient.getInstance()
        .postBytes(requestData);
    if (responseData != null && responseData.getCode() == 200) {
      uploadRespData = new Gson().fromJson(responseData.getBody(),
                                           new TypeToken<HeadImageUploadRespData>() {
                                           }.getType());
    }
    return uploadRespData;
  }
}
