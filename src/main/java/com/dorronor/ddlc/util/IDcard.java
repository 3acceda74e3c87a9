/*
 * Checks an 18-character resident ID: digits in the first 17 places, a check character computed
 * from them, and a birth date in characters 7 to 14 that parses strictly and falls between
 * 1900-01-01 and now.
 */
package com.dorronor.ddlc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号码校验
 */
public class IDcard {

	// ISO 7064 MOD 11-2 各位加权因子及校验码
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/**
	 * 18位：前17位为数字，第7到14位为有效的出生日期，最后一位为校验码（X只能在最后）
	 */
	public static boolean validatePersonalId(String id) {
		if (id == null || id.length() != 18) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			char c = id.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
			sum += (c - '0') * WEIGHTS[i];
		}
		// The last character is upper-cased, so a lower-case x passes; with the first 17 all '0'
		// the sum is 0 and the expected character is CHECK_CODES[0], which is '1'.
		if (Character.toUpperCase(id.charAt(17)) != CHECK_CODES[sum % 11]) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Strict parsing rejects a date such as 20230230 instead of rolling it into March.
		format.setLenient(false);
		try {
			Date birth = format.parse(id.substring(6, 14));
			return !birth.after(new Date()) && !birth.before(format.parse("19000101"));
		} catch (ParseException e) {
			return false;
		}
	}

}
