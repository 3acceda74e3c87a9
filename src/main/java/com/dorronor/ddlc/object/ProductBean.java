/*
 * Holds one product as id, name and state Strings, each null until its setter runs;
 * PublicFunction.getProductNamesList reads only the names, in list order.
 */
package com.dorronor.ddlc.object;

/**
 * Plain holder for one product offered on a wheel.
 */
public class ProductBean {

	private String productId, productName, productState;

	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductState() {
		return productState;
	}
	public void setProductState(String productState) {
		this.productState = productState;
	}
}
