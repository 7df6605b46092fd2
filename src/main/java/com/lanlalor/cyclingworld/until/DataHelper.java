/*
 * Keeps one output stream open for repeated writes to a file, and also offers a one-shot
 * whole-file write. The constructor prepares a directory named location under external storage.
 * openOutputStream must run before writeDataToFile, which does nothing until a stream exists.
 * closeOutputStream flushes and closes the stream when writing is done.
 */
package com.lanlalor.cyclingworld.until;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>文件保存class</p>
 */
public class DataHelper {
	private Context mContext;
	private static final String TAG = "DataHelper";
	private FileOutputStream mFileOutPutStream;
	private String parentPath;
	
	private static final String baseDataPath = "location";
	private static final String basePath = Environment.getExternalStorageDirectory().getPath();


	public DataHelper() {
		parentPath = basePath + "/" + baseDataPath;

		File parentFile = new File(parentPath);
		if(!parentFile.exists()) {
			// mkdir creates only this one level below the storage root.
			parentFile.mkdir();
		}
	}

	public void openOutputStream(@NonNull String filePath) {
		File file = new File(filePath);
		try {
			if(!file.exists()) {
				file.createNewFile();
			}
			// Opening without append truncates any existing content, so each call starts the file
			// empty; on IOException the field keeps its previous value.
			mFileOutPutStream = new FileOutputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>将传入的数据保存到文件中</p>
	 *
	 * @param data 要保存的数据
	 */
	public synchronized void writeDataToFile(@NonNull String data) {
		if(mFileOutPutStream == null) { // the file could not be opened
			return;
		}
		try {
			// Encoded as UTF-8, so a CJK character becomes three bytes; the synchronized method
			// stops two callers' bytes from interleaving.
			byte[] buffer = data.getBytes("UTF-8");
			for(int i=0; i<buffer.length; i++) {
				mFileOutPutStream.write(buffer[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void closeOutputStream() {
		if(mFileOutPutStream != null) {
			try {
				mFileOutPutStream.flush();
				mFileOutPutStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@WorkerThread
	public boolean writeFile(@NonNull String fileName, @NonNull String json) {
		boolean flag = true;
		try {
			File file = new File(fileName);
			if(!file.exists()) {
				file.createNewFile();
			}

			// Like openOutputStream, this replaces the file's content rather than appending; false
			// is returned only when an IOException is caught.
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
}
