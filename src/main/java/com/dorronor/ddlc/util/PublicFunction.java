/*
 * Static helpers used across screens: a toast that can be shown from any thread, checks and
 * clearing on the unread-push id array where cleared slots are set to null, converters that turn
 * bank, manager and product lists into name arrays, and input checks for request values and names.
 */
package com.dorronor.ddlc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorronor.ddlc.object.BankListBean;
import com.dorronor.ddlc.object.ManagerListBean;
import com.dorronor.ddlc.object.ProductBean;

import java.util.List;

/**
 * 公共方法
 */
public class PublicFunction {

	/**
	 * 弹出提示，可在任意线程调用，提示总在主线程显示
	 */
	public static void showMsg(final Context context, final String msg) {
		// Posting to the main looper lets a background thread call this; the toast appears once
		// the main thread reaches the posted task.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * id是否在未读推送id数组中
	 */
	public static boolean pushInArray(String[] ids, String id) {
		for (String s : ids) {
			if (s != null && s.equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 在原数组上清除已读的id（置为null），数组长度不变
	 */
	public static void pushDeleteArray(String[] ids, String id) {
		for (int i = 0; i < ids.length; i++) {
			// Every matching slot is cleared, not just the first, so duplicate ids all go; the
			// array keeps its length, and pushArrayCleared then finds only nulls.
			if (ids[i] != null && ids[i].equals(id)) {
				ids[i] = null;
			}
		}
	}

	/**
	 * 数组中的id是否都已清除（置为null），即已没有未读
	 */
	public static boolean pushArrayCleared(String[] ids) {
		for (String s : ids) {
			if (s != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 支行名称，顺序同列表
	 */
	public static String[] getBankNamesList(List<BankListBean> list) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getBankName();
		}
		return names;
	}

	/**
	 * 客户经理名称及在线状态，顺序同列表；isOnline为"1"时在线，其余为离线
	 */
	public static String[] getManagerList(List<ManagerListBean> list) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			ManagerListBean bean = list.get(i);
			// Example: name "A" with status "1" gives "A(在线)", while status "0", null or anything
			// else gives "A(离线)".
			names[i] = bean.getManagerName()
					+ ("1".equals(bean.getManagerStatus()) ? "(在线)" : "(离线)");
		}
		return names;
	}

	/**
	 * 产品名称，顺序同列表
	 */
	public static String[] getProductNamesList(List<ProductBean> list) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getProductName();
		}
		return names;
	}

	/**
	 * 用户输入的参数值：请求参数以半角逗号分隔，值中的半角逗号换成全角逗号
	 */
	public static String paramValue(String value) {
		// Example: "a,b" becomes "a，b", so a user's value cannot add an extra comma-separated
		// parameter.
		return value.replace(',', '，');
	}

	/**
	 * 姓名只能包含文字和间隔号·，含其他字符时提示并返回true
	 */
	public static boolean checkSpecialChar(Context context, String name) {
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Character.isLetter accepts letters of any script, so Chinese and Latin names pass
			// while digits, spaces and punctuation other than · fail; an empty name passes.
			if (!Character.isLetter(c) && c != '·') {
				showMsg(context, "姓名不能包含特殊字符！");
				return true;
			}
		}
		return false;
	}

}
