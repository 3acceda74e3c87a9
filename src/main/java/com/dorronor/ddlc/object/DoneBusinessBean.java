/*
 * Carries one business entry as five String properties with plain getters and setters; nothing is
 * checked or converted, and unset fields read as null.
 */
package com.dorronor.ddlc.object;

public class DoneBusinessBean {

	/**
	 * businessState and businessResult are free text here, so their allowed values are defined by
	 * the code that fills them.
	 */
	private String businessId, businessResult, businessType, businessState,businessTypeTime;

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessResult() {
		return businessResult;
	}

	public void setBusinessResult(String businessResult) {
		this.businessResult = businessResult;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getBusinessState() {
		return businessState;
	}

	public void setBusinessState(String businessState) {
		this.businessState = businessState;
	}

	public String getBusinessTypeTime() {
		return businessTypeTime;
	}

	public void setBusinessTypeTime(String businessTypeTime) {
		this.businessTypeTime = businessTypeTime;
	}

}
