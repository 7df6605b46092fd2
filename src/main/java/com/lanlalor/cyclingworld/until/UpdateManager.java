/*
 * Downloads an installer to savePath on a background thread while a popup shows the percentage,
 * then opens it with the system package installer. The worker thread and the UI share progress and
 * interceptFlag, and the worker reports back only through mHandler. Its messages update the bar,
 * dismiss the popup, and either install or show a failure toast. Call SetType before
 * showDownloadDialog, which reads it.
 */
package com.lanlalor.cyclingworld.until;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.popupwindow.UpdateProPopupWindow;
import com.teltetra.common.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：下载安装包（显示进度），下载完成后交给系统安装
 */
public class UpdateManager {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private Activity mContext;
	private String savePath;
	private int type;// 2：强制更新，不能取消
	private UpdateProPopupWindow popupWindow;
	private int progress;
	private boolean interceptFlag = false;

	/**
	 * Uses the looper of the thread that builds this object, so its messages run there; the popup
	 * calls expect that to be the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWN_UPDATE:
					popupWindow.getUpdate_progress().setProgress(progress);
					break;
				case DOWN_OVER:
					popupWindow.dismiss();
					installApk();
					break;
				case DOWN_ERROR:
					popupWindow.dismiss();
					ToastUtils.showTextToast(mContext, "下载失败，请稍后重试");
					break;
			}
		}
	};

	public UpdateManager(Activity context, String savePath) {
		this.mContext = context;
		this.savePath = savePath;
	}

	public void SetType(int type) {
		this.type = type;
	}

	/**
	 * 显示下载进度框并开始下载
	 */
	public void showDownloadDialog(String apkUrl) {
		popupWindow = new UpdateProPopupWindow(mContext, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The worker checks this flag before each read, stops, and sends neither DOWN_OVER
				// nor DOWN_ERROR.
				interceptFlag = true;
				popupWindow.dismiss();
			}
		});
		if (type == 2) {
			// 强制更新：不显示取消，返回键也不能关闭
			popupWindow.getContentView().findViewById(R.id.cancel_btn).setVisibility(View.GONE);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
		}
		popupWindow.getUpdate_progress().setMax(100);
		popupWindow.getUpdate_progress().setProgress(0);
		popupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		downloadApk(apkUrl);
	}

	private void downloadApk(final String apkUrl) {
		// Reset so that an earlier cancel does not stop a fresh download.
		interceptFlag = false;
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File apkFile = new File(savePath);
					apkFile.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					int numread;
					while (!interceptFlag && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// Percentage of the content length; for example, 1,000,000 of 2,000,000
						// bytes gives 50. A message goes out only when the whole percent changes,
						// so a large file sends about a hundred messages rather than one per 1 KB
						// chunk.
						int p = (int) ((float) count / length * 100);
						if (p != progress) {
							progress = p;
							mHandler.sendEmptyMessage(DOWN_UPDATE);
						}
					}
					fos.close();
					is.close();
					// A cancelled download leaves the partial file in place and skips installing.
					if (!interceptFlag) {
						mHandler.sendEmptyMessage(DOWN_OVER);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Any I/O failure, from connecting through writing, dismisses the popup and
					// shows the toast.
					mHandler.sendEmptyMessage(DOWN_ERROR);
				}
			}
		}.start();
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer open as its own task from this call.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
