/*
 * Holds one points-shop gift as the raw Strings the server sends, with a getter and setter per
 * field and no parsing or checking; every field is null until its setter runs.
 */
package com.dorronor.ddlc.object;

/**
 * Plain holder for one gift of the points shop. Fields are raw Strings that stay null until set.
 */
public class GiftBean {

	private String giftId, giftName, giftDes, giftPhoto, needScore, gifEndTime, gifUpTime;

	public String getGiftId() {
		return giftId;
	}
	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}
	public String getGiftName() {
		return giftName;
	}
	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}
	public String getGiftDes() {
		return giftDes;
	}
	public void setGiftDes(String giftDes) {
		this.giftDes = giftDes;
	}
	public String getGiftPhoto() {
		return giftPhoto;
	}
	public void setGiftPhoto(String giftPhoto) {
		this.giftPhoto = giftPhoto;
	}
	/**
	 * The required score is kept as text, so any comparison with a user's points needs the caller
	 * to parse it first.
	 */
	public String getNeedScore() {
		return needScore;
	}
	public void setNeedScore(String needScore) {
		this.needScore = needScore;
	}
	/**
	 * The end and up times have setters only, so nothing outside this class can read them back.
	 */
	public void setGifEndTime(String gifEndTime) {
		this.gifEndTime = gifEndTime;
	}
	public void setGifUpTime(String gifUpTime) {
		this.gifUpTime = gifUpTime;
	}
}
