package com.zenroria.framework.tools;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件操作工具类
 * @path com.zenroria.framework.tools.FileHelper
 *
 */
public class FileHelper {

	/**
	 * 删除文件
	 * @param filePath
	 */
	public static void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 下载更新安装包,下载进度以消息10000发给handler
	 * @param downloadUrl
	 * @param localPath
	 * @param fileName
	 * @param handler
	 */
	public static void downLoadUpdate(String downloadUrl, String localPath, String fileName, Handler handler) {
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			HttpURLConnection urlConn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			int total = urlConn.getContentLength();
			inStream = urlConn.getInputStream();
			new File(localPath).mkdirs();
			fs = new FileOutputStream(localPath + fileName);
			byte[] buffer = new byte[1024];
			int len = -1;
			int done = 0;
			while ((len = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, len);
				done += len;
				Message msg = new Message();
				msg.what = 10000;
				msg.obj = total > 0 ? (done * 100 / total) + "%" : done / 1024 + "K";
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			deleteFile(localPath + fileName);
		} finally {
			try {
				if (inStream != null)
					inStream.close();
				if (fs != null)
					fs.close();
			} catch (Exception e) {
			}
		}
	}
}
