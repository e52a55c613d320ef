/*
 * Sends one record to the server as a JSON POST authorised with a bearer token, and reports
 * success as a boolean.
 */
package welbezo.record;

import com.google.gson.Gson;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import welbezo.basicmodel.UrlConfig;
import welbezo.bean.RecordData;

public class UploadRecord {

  /**
   * Returns true only when a response arrives with code 200. A null response or any other code,
   * such as 201 or 401, gives false. IOException from the HTTP client propagates to the caller.
   */
  public boolean upload(String accessToken, RecordData recordData) throws IOException {
    HttpRequestData requestData = new HttpRequestData();
    requestData.setUrl(UrlConfig.uploadRecord);
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Authorization", String.format("Bearer %s",
                                               accessToken));
    requestData.setHeaders(headers);
    // Gson serialises every non-transient field of the record, so the request body shape follows
    // RecordData's field names.
    String json = new Gson().toJson(recordData);
    requestData.setBody(json);
    HttpResponseData responseData = HttpClient.getInstance().post(
        requestData);
    return responseData != null && responseData.getCode() == 200;
  }
}
