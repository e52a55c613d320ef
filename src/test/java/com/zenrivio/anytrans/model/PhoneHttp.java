package com.zenrivio.anytrans.model;

import com.zenrivio.anytrans.daemonservice.ServerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP server, started as the app starts it (ServerService on port 8099), and a desktop
 * client's calls to it over loopback.
 */
public final class PhoneHttp {
    public static final String BASE = "http://127.0.0.1:8099";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final ServiceController<ServerService> service;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(20, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();

    private PhoneHttp(ServiceController<ServerService> service) {
        this.service = service;
    }

    /** Creates ServerService and waits until 8099 accepts connections. */
    public static PhoneHttp start() throws Exception {
        PhoneHttp http = new PhoneHttp(Robolectric.buildService(ServerService.class).create());
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 8099), 200);
                return http;
            } catch (IOException notYet) {
                Thread.sleep(25);
            }
        }
        throw new IllegalStateException("the server did not start on 8099");
    }

    /** Destroys the service, which stops the server. */
    public void stop() throws Exception {
        service.destroy();
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 8099), 200);
                Thread.sleep(25);
            } catch (IOException stopped) {
                return;
            }
        }
    }

    public Response post(String pathAndQuery, String json) throws IOException {
        return call(new Request.Builder().url(BASE + pathAndQuery).post(RequestBody.create(JSON, json)).build());
    }

    public Response delete(String pathAndQuery, String json) throws IOException {
        return call(new Request.Builder().url(BASE + pathAndQuery).delete(RequestBody.create(JSON, json)).build());
    }

    public Response get(String pathAndQuery) throws IOException {
        return call(new Request.Builder().url(BASE + pathAndQuery).build());
    }

    /**
     * A file upload as the desktop client sends it: the multipart part "file" with its name, and
     * the given headers (name, value, ...).
     */
    public Response upload(String pathAndQuery, String fileName, byte[] content, String... headers) throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.get("application/octet-stream"), content))
                .build();
        Request.Builder request = new Request.Builder().url(BASE + pathAndQuery).post(body);
        for (int i = 0; i + 1 < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return call(request.build());
    }

    /** The files of the zip that a GET answers: each name (without its folders) and content. */
    public Map<String, byte[]> unzip(String pathAndQuery) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        try (Response response = get(pathAndQuery); ZipInputStream in = new ZipInputStream(response.body().byteStream())) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                entries.put(entry.getName().substring(entry.getName().lastIndexOf('/') + 1), in.readAllBytes());
            }
        }
        return entries;
    }

    public String text(Response response) throws IOException {
        try (Response r = response) {
            return r.body().string();
        }
    }

    private Response call(Request request) throws IOException {
        return client.newCall(request).execute();
    }
}
