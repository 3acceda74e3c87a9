package com.dorronor.ddlc.object;

/**
 * The device's last location fix as text: longitude, latitude and the street address.
 */
public class UserBean {

	private String userLongitude, userLatitude, userAddress;

	public UserBean(String userLongitude, String userLatitude, String userAddress) {
		this.userLongitude = userLongitude;
		this.userLatitude = userLatitude;
		this.userAddress = userAddress;
	}

	public String getUserLongitude() {
		return userLongitude;
	}
	public String getUserLatitude() {
		return userLatitude;
	}
	public String getUserAddress() {
		return userAddress;
	}
}
