/*
 * Stores only the token string of a Weibo OAuth2 token in the app's shared preferences under one
 * fixed key, overwriting any earlier value.
 */
package com.dorronor.ddlc.util;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存新浪微博授权得到的Token
 */
public class AccessTokenKeeper {

	private static final String KEY_ACCESS_TOKEN = "weibo_access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		new PreferenceUtil(context).savePreferenceStr(KEY_ACCESS_TOKEN, token.getToken());
	}

}
