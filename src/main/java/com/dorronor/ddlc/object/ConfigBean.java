package com.dorronor.ddlc.object;

/**
 * The server addresses from config.php: socket is the API base URL, imageUrl the base URL that
 * relative image paths are appended to.
 */
public class ConfigBean {

	private String socket, imageUrl;

	public String getSocket() {
		return socket;
	}
	public void setSocket(String socket) {
		this.socket = socket;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
