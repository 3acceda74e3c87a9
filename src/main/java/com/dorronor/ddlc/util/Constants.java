package com.dorronor.ddlc.util;

/**
 * 全局常量
 */
public class Constants {

	// 当前列表页："1"理财, "2"红五, "3"礼品
	public static String refreshTime;

}
