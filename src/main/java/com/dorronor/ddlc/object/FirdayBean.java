/*
 * Groups the text fields of one Firday entry with a list of BusinessmanBean shops; every field is
 * set and read through plain accessors with no checks.
 */
package com.dorronor.ddlc.object;

import java.util.List;

public class FirdayBean {

	/**
	 * All dates, including startDate and endDate, are Strings, so this class neither compares them
	 * nor enforces that start comes before end.
	 */
	private String firdayId, firdayTitle, firdayContent, firdayIconUrl, firdayDate,
			startDate, endDate, firdayRequire;
	private String firdayPushId;
	private List<BusinessmanBean> shopList;
	
	public String getFirdayId() {
		return firdayId;
	}
	public void setFirdayId(String firdayId) {
		this.firdayId = firdayId;
	}
	public String getFirdayTitle() {
		return firdayTitle;
	}
	public void setFirdayTitle(String firdayTitle) {
		this.firdayTitle = firdayTitle;
	}
	public String getFirdayContent() {
		return firdayContent;
	}
	public void setFirdayContent(String firdayContent) {
		this.firdayContent = firdayContent;
	}
	public String getFirdayIconUrl() {
		return firdayIconUrl;
	}
	public void setFirdayIconUrl(String firdayIconUrl) {
		this.firdayIconUrl = firdayIconUrl;
	}
	public String getFirdayDate() {
		return firdayDate;
	}
	public void setFirdayDate(String firdayDate) {
		this.firdayDate = firdayDate;
	}
	
	/**
	 * The same list object is stored and returned with no copy, so changes made through either
	 * reference show in the other; it stays null until set.
	 */
	public List<BusinessmanBean> getShopList() {
		return shopList;
	}
	public void setShopList(List<BusinessmanBean> shopList) {
		this.shopList = shopList;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getFirdayRequire() {
		return firdayRequire;
	}
	public void setFirdayRequire(String firdayRequire) {
		this.firdayRequire = firdayRequire;
	}
	public String getFirdayPushId() {
		return firdayPushId;
	}
	public void setFirdayPushId(String firdayPushId) {
		this.firdayPushId = firdayPushId;
	}
	
	
	
}
