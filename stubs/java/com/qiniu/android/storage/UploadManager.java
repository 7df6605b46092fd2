// Stand-in for Qiniu's UploadManager (cloud storage). put() sends the bytes with key and token as a multipart form
// upload (fields token, key, file) to Qiniu's upload host http://upload.qiniu.com/ on a background thread (the JVM's
// http.proxyHost/http.proxyPort setting takes it to the local backend replacement), then calls the handler on the
// main looper with the real HTTP status and the answer's JSON.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Qiniu's SDK retries failed uploads and sends large files in resumable blocks; both puts here
 * make a single form POST with no retry. Any I/O failure, including failing to read the file,
 * comes back as status -1.
 */
public final class UploadManager {
    private static final String UP_HOST = "http://upload.qiniu.com/";

    /**
     * The options argument is ignored by both puts, so UploadOptions settings such as a progress
     * handler have no effect here.
     */
    public void put(final String filePath, final String key, final String token, final UpCompletionHandler handler,
                    UploadOptions options) {
        new Thread() {
            @Override
            public void run() {
                byte[] data;
                try {
                    data = Files.readAllBytes(new File(filePath).toPath());
                } catch (IOException e) {
                    done(key, -1, null, handler);
                    return;
                }
                upload(data, new File(filePath).getName(), key, token, handler);
            }
        }.start();
    }

    public void put(final byte[] data, final String key, final String token, final UpCompletionHandler handler,
                    UploadOptions options) {
        new Thread() {
            @Override
            public void run() {
                upload(data, "?", key, token, handler);
            }
        }.start();
    }

    private static void upload(byte[] data, String fileName, String key, String token, UpCompletionHandler handler) {
        String boundary = "----qiniu" + System.nanoTime();
        int status = -1;
        JSONObject answer = null;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(UP_HOST).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token
                        + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n" + key
                        + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.write(data);
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; )
                    body.write(buf, 0, n);
                in.close();
                try {
                    answer = new JSONObject(body.toString("UTF-8"));
                } catch (JSONException e) {
                    answer = null;
                }
            }
            c.disconnect();
        } catch (IOException e) {
            status = -1;
        }
        done(key, status, answer, handler);
    }

    private static void done(final String key, final int status, final JSONObject answer,
                             final UpCompletionHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, new ResponseInfo(status), answer);
            }
        });
    }
}
