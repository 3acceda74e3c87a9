/*
 * Reads and writes string values in one private SharedPreferences file shared by every instance;
 * saves use commit, so the write is finished before the call returns.
 */
package com.dorronor.ddlc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储，所有键存在同一个私有文件中
 */
public class PreferenceUtil {

	private static final String FILE_NAME = "ddlc_preferences";
	private SharedPreferences preferences;

	public PreferenceUtil(Context context) {
		preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 未保存过的键返回""
	 */
	public String getPreferenceStr(String key) {
		return preferences.getString(key, "");
	}

	public void savePreferenceStr(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

}
