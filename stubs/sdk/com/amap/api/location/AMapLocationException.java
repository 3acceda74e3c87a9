// Stand-in for the AMap location SDK: the outcome of a location request (0: a fix).
package com.amap.api.location;

public class AMapLocationException extends Exception {

	private final int errorCode;

	AMapLocationException(int errorCode) {
		super("location error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
