/*
 * Downloads a Box file in three ways. The first download streams to a save path through
 * HttpDownloader and sends progress to the consumer. It resumes from the local file's length with
 * a Range header and passes the size and save path as params, plus the name, device and group ids
 * for a remote device. The second download returns an InputStream, and its request carries only
 * the size and the token. getUrl opens the file's shared link and returns its URL.
 */
package misavik.box;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.HttpDownloader;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.bean.box.BoxFileListEntries;
import misavik.common.IDownload;
import misavik.util.TextUtil;

public class BoxLoad implements IDownload {
  @Override
  public void download(CloudUserAuth userAuth, DownloadRequest downloadRequest, IConsumer<ProgressData> iConsumer) throws IOException {
    // A missing auth, token, request or file id, or an empty download URL, ends the call quietly:
    // nothing is downloaded and the consumer is never called.
    if (null == userAuth || TextUtil.isEmpty(userAuth.getAccessToken())) {
      return;
    }
    if (null == downloadRequest || TextUtil.isEmpty(downloadRequest.getFileId())) {
      return;
    }
    String url = new BoxUtil().downloadUrl(downloadRequest.getFileId());
    if (TextUtil.isEmpty(url)) {
      return;
    }
    Map<String, String> parisBody = new HashMap<>();
    long size = downloadRequest.getSize();
    // Size is sent only when it is positive. Zero or a negative value also leaves the Range end
    // open below.
    if (size > 0) {
      parisBody.put("size", String.valueOf(size));
    }
    parisBody.put("savePath", downloadRequest.getSavePath());
    // The remote-device fields are added only when a remote device id is set; the file name and
    // group id travel with it.
    if (!TextUtil.isEmpty(downloadRequest.getRemoteDeviceId())) {
      parisBody.put("filename", downloadRequest.getFileName());
      parisBody.put("remote_deviceId", downloadRequest.getRemoteDeviceId());
      parisBody.put("groupId", downloadRequest.getGroupId());
    }

    Map<String, String> headers = new HashMap<>();

    String tkenFormat = "Bearer %s";

    String token = String.format(tkenFormat, userAuth.getAccessToken());
    headers.put("Authorization", token);
    // resume from the bytes already saved locally
    File temp = new File(downloadRequest.getSavePath());
    long length = (temp.exists() ? temp.length() : 0);
    // Requests bytes from the local length through size minus one, or to the end when size is not
    // positive. For example, 400 bytes already saved of 1000 gives bytes=400-999.
    headers.put("Range", "bytes=" + length + "-" + (size > 0 ? String.valueOf(size - 1) : ""));
    HttpRequestData httpRequestData = new HttpRequestData();
    httpRequestData.setId(downloadRequest.getTaskId());
    httpRequestData.setUrl(url);
    httpRequestData.setParamsBody(parisBody);
    httpRequestData.setHeaders(headers);
    HttpDownloader.getInstance().download(httpRequestData, iConsumer);
  }

  @Override
  public InputStream download(CloudUserAuth userAuth, DownloadRequest request) throws IOException {
    // Expects a non-null userAuth and request. Unlike the streaming overload, it checks neither
    // and sets no Range header or save path.
    HttpRequestData httpRequestData = new HttpRequestData();
    String url = new BoxUtil().downloadUrl(request.getFileId());
    httpRequestData.setUrl(url);
    Map<String, String> parisBody = new HashMap<>();
    long size = request.getSize();
    if (size > 0) {
      parisBody.put("size", String.valueOf(size));
    }
    httpRequestData.setParamsBody(parisBody);
    Map<String, String> headers = new HashMap<>();
    String tkenFormat = "Bearer %s";
    String token = String.format(tkenFormat, userAuth.getAccessToken());
    headers.put("Authorization", token);
    httpRequestData.setHeaders(headers);
    return HttpDownloader.getInstance().download(httpRequestData);
  }

  /**
   * Opens the file's shared link with the same PUT as BoxShareLink and returns its URL, or null
   * when no shared link is returned.
   * IOException is printed, not thrown.
   */
  public String getUrl(CloudUserAuth userAuth, String fileId) {
    String url = String.format(ServerBase.of("https://api.box.com") + "/2.0/files/%s?fields=shared_link", fileId);
    // Stays the freshly built entry when the PUT throws or is not 200, so the check below decides
    // the result from it.
    BoxFileListEntries responseData = new BoxFileListEntries();
    Map<String, String> headers = new HashMap<String, String>();
    String tokenFormat = "Bearer %s";
    String token = String.format(tokenFormat, userAuth.getAccessToken());
    headers.put("Authorization", token);
    HttpRequestData requestData = new HttpRequestData();
    requestData.setUrl(url);
    requestData.setHeaders(headers);
    requestData.setBody("{\"shared_link\": {\"access\": \"open\"}}");
    HttpResponseData httpResponseData = null;
    try {
      httpResponseData = HttpClient.getInstance().put(requestData);
      if (httpResponseData != null) {
        if (httpResponseData.getCode() == 200) {
          Gson gson = new Gson();
          Type type = new TypeToken<BoxFileListEntries>() {
          }.getType();
          responseData = gson.fromJson(httpResponseData.getBody(), type);
        }
      }

    } catch (IOException e) {
      e.printStackTrace();
    }
    // responseData can be null when Gson parses an empty 200 body.
    if (responseData == null || responseData.getShared_link() == null) {
      return null;
    }
    return responseData.getShared_link().getUrl();
  }
}
