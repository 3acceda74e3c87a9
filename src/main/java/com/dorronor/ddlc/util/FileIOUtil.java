/*
 * Writes and reads whole text files in the app's private files directory, using UTF-8 both ways so
 * that a saved string reads back the same. Both methods swallow IO errors: saving only prints
 * them, and loading returns null.
 */
package com.dorronor.ddlc.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 读写应用私有目录下的文本文件（UTF-8）
 */
public class FileIOUtil {

	private Context context;

	public FileIOUtil(Context context) {
		this.context = context;
	}

	/**
	 * 保存内容到文件，覆盖原有内容
	 */
	public void saveFileToLocal(String content, String fileName) {
		try {
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取文件内容，文件不存在时返回null
	 */
	public String loadLocalFile(String fileName) {
		try {
			InputStream in = context.openFileInput(fileName);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				// read returns -1 only at end of stream, so the loop copies the file in chunks of
				// up to 4096 bytes until then.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

}
