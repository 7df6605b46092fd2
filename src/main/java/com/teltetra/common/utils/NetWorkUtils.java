/*
 * Blocking HTTP helpers over HttpURLConnection. Every call opens its connection through open,
 * which sets the connect and read timeouts, and request and requestForm read the body through
 * read, which buffers it all in memory and then disconnects. requestByGet, requestByPost,
 * requestURLConnectionPost and requestHttps all go through request, which adds caller headers and
 * sends a POST only when a body is given. requestForm writes a multipart body itself, and downFile
 * streams the response into a file. Since each call blocks on network I/O, it belongs off the main
 * thread.
 */
package com.teltetra.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求工具：所有请求失败都抛出IOException，成功时返回UTF-8的响应内容（不会为null）
 */
public class NetWorkUtils {
    /**
     * In milliseconds, used for both the connect and the read timeout: 15000 is 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    /**
     * get请求，otherParameterMap的每一项作为请求头
     */
    public static String requestByGet(String url, HashMap otherParameterMap) throws IOException {
        // A null body makes request leave the method at its default, GET.
        return request(url, null, otherParameterMap);
    }

    /**
     * post请求，与requestURLConnectionPost相同
     */
    public static String requestByPost(String url, String postContent, HashMap otherParameterMap)
            throws IOException {
        return request(url, postContent, otherParameterMap);
    }

    /**
     * 表单post请求：postContent（k1=v1&k2=v2）为请求体，otherParameterMap的每一项作为请求头
     */
    public static String requestURLConnectionPost(String url, String postContent, HashMap otherParameterMap)
            throws IOException {
        return request(url, postContent, otherParameterMap);
    }

    /**
     * https的get请求
     */
    public static String requestHttps(String url) throws IOException {
        // Whether HTTPS is used depends only on the URL scheme; no TLS settings are changed here.
        return request(url, null, null);
    }

    /**
     * multipart/form-data请求：params每项一个文本段，fileMap每项（File或文件路径）一个文件段
     */
    public static String requestForm(String url, HashMap<String, String> params, HashMap fileMap)
            throws IOException {
        // The boundary is taken from the current time, so it differs between requests. It must not
        // appear inside any part's content.
        String boundary = "----" + System.currentTimeMillis();
        HttpURLConnection conn = open(url);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        // Both params and fileMap must be non-null, because entrySet is called on each; pass an
        // empty map when one kind of part is not needed.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Object o : fileMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // A value that is not a File is turned into one through its toString, so a String path
            // works.
            File file = entry.getValue() instanceof File ? (File) entry.getValue()
                    : new File(entry.getValue().toString());
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // A missing file throws FileNotFoundException, which is an IOException, after that
            // part's headers have already been written.
            InputStream in = new FileInputStream(file);
            copy(in, out);
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The final boundary ends with two extra dashes, which marks the end of the multipart
        // body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        // getInputStream inside read completes the request and waits for the response.
        return read(conn);
    }

    /**
     * 下载文件到dirPath下的fileName
     *
     * @return 服务器返回200并写完文件时为true
     */
    public static boolean downFile(String url, String dirPath, String fileName) throws IOException {
        HttpURLConnection conn = open(url);
        // Any status other than 200 returns false before the target file is created.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            return false;
        }
        InputStream in = conn.getInputStream();
        // The directory must already exist, and an existing file with the same name is
        // overwritten.
        OutputStream out = new FileOutputStream(new File(dirPath, fileName));
        copy(in, out);
        out.close();
        in.close();
        return true;
    }

    /**
     * Queries the active network directly on every call; when there is no network info the result
     * is false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * postContent为null时发get请求，否则发表单post请求
     */
    private static String request(String url, String postContent, HashMap otherParameterMap) throws IOException {
        HttpURLConnection conn = open(url);
        // Headers are applied before any output is opened, because request properties cannot be
        // set once the connection is made.
        if (otherParameterMap != null) {
            for (Object o : otherParameterMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // String.valueOf turns a null value into the text null rather than failing.
                conn.setRequestProperty(entry.getKey().toString(), String.valueOf(entry.getValue()));
            }
        }
        // An empty string still counts as a body, so it sends a POST with no content.
        if (postContent != null) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // getOutputStream connects, so every header must already be set before this call.
            OutputStream out = conn.getOutputStream();
            out.write(postContent.getBytes("UTF-8"));
            out.close();
        }
        return read(conn);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /**
     * 读取全部响应内容；400及以上的响应由getInputStream抛出IOException
     */
    private static String read(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        in.close();
        conn.disconnect();
        // The body is decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 4 KB chunks. copy closes neither stream, so each caller closes its own.
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
