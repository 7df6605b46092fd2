/*
 * Reads and writes small text files as UTF-8 and downloads a URL into a directory. downFile builds
 * its own OkHttp client for each call and runs the request asynchronously. The listener then
 * hears, on OkHttp's worker thread, either success with the saved file's absolute path and name,
 * or an error carrying the target directory. getFileName supplies the saved name from the URL's
 * last path segment.
 */
package com.lanlalor.cyclingworld.until;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.lanlalor.cyclingworld.base.OnFileDownListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * <p>文件读取、保存class</p>
 */
public class FileUtils {
	private static final String TAG = "FileUtils";

	@WorkerThread
	public static boolean writeFile(@NonNull String fileName, @NonNull String json) {
		boolean flag = true;
		try {
			File file = new File(fileName);
			if(!file.exists()) {
				file.createNewFile();
			}

			// Opening without append replaces any existing content; false is returned only when an
			// IOException is caught.
			FileOutputStream fOut = new FileOutputStream(file);
			byte[] buffer = json.getBytes("UTF-8");
			for(int i=0; i<buffer.length; i++) {
				fOut.write(buffer[i]);
			}
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * <p>读取一个文件的内容！并返回一个字符串</p>
	 */
	public static String readFile(@NonNull String fileName) throws IOException {
		String json = "";
		File file = new File(fileName);
		if(file.exists()) {
			InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
			BufferedReader bufr = new BufferedReader(isr);
			String line = "";
			while((line = bufr.readLine()) != null){
				// readLine strips line terminators, so a file with lines a and b comes back as ab;
				// a missing file yields an empty string rather than an exception.
				json += line;
			}
			isr.close();
			bufr.close();
		} else {
			Log.e(TAG, "readFile: 文件不存在。。。");
		}
		return json;
	}

	/**
	 * <p>直接将文件下载到指定目录</p>
	 *
	 * @param url : 要下载的文件的地址
	 * @param savePath :要保存到哪个目录
	 * @param onFileDownListener 下载文件监听器
	 */
	public static void downFile(@NonNull final String url, @NonNull final String savePath, @NonNull final OnFileDownListener onFileDownListener) {
		OkHttpClient mOkHttpClient = new OkHttpClient();
		// Cookies live only in this call's client, so none carry over between downloads.
		mOkHttpClient.setCookieHandler(new CookieManager(
				null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
		final Request request = new Request.Builder()
				.url(url)
				.build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				onFileDownListener.onFileDownError(savePath, null);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				InputStream is = null;
				byte[] buf = new byte[2048];
				int len = 0;
				FileOutputStream fos = null;
				try {
					is = response.body().byteStream();
					// A non-2xx status is turned into an IOException so that it reaches the same
					// error path as a failed read or write.
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					String fileName = getFileName(url);
					// An existing file of the same name is overwritten; if savePath does not
					// exist, opening throws and the error callback fires.
					File file = new File(savePath, fileName);
					fos = new FileOutputStream(file);
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.flush();
					//下载成功
					onFileDownListener.onFileDownSuccessful(file.getAbsolutePath(), fileName);
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "onResponse: 下载失败!");
					onFileDownListener.onFileDownError(savePath, null);
				} finally {
					try {
						if (is != null)
							is.close();
						if (fos != null)
							fos.close();
					} catch (IOException e) {
					}
				}
			}
		});
	}

	//获取文件名
	public static String getFileName(String path){
		// For example, a/b/c.zip gives c.zip, a name without a slash comes back whole, and a
		// trailing slash gives an empty string; any query text after the last slash stays in the
		// name.
		int separatorIndex = path.lastIndexOf("/");
		return (separatorIndex < 0) ? path : path.substring(separatorIndex + 1, path.length());
	}
}
