package com.dorronor.ddlc.object;

/**
 * Plain holder for one shop of a Red Friday item. Fields are raw Strings that stay null until set;
 * imgURL is a path relative to the image base URL.
 */
public class BusinessmanBean {

	private String id, typeID, name, telephone, address, imgURL;

	public void setId(String id) {
		this.id = id;
	}
	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getImgURL() {
		return imgURL;
	}
	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}
}
