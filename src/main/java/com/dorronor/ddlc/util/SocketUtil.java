/*
 * Posts params as a UTF-8 plain-text body to the base address from MyApplication's bean with
 * method appended, and returns the whole reply as UTF-8 text. Any status other than 200, or any
 * exception, gives null, and the connection is disconnected in every case.
 */
package com.dorronor.ddlc.util;

import com.dorronor.ddlc.activity.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 与服务端接口通信，须在子线程中调用
 */
public class SocketUtil {

	/**
	 * 以POST方式把参数（如"phone:138...,id:1"）发送到接口地址+method，返回服务端的应答，失败时返回null
	 */
	public static String getDataFromUrlString(String method, String params) {
		HttpURLConnection conn = null;
		try {
			// method is appended with no separator, so it must begin where the base address ends.
			URL url = new URL(MyApplication.getBean().getSocket() + method);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			// Calling getResponseCode sends the request, so the body has to be written and closed
			// before it.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			// Decoding once at the end keeps UTF-8 characters that straddle two 4096-byte reads
			// whole.
			return result.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
