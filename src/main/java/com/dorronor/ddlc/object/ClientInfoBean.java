/*
 * Holds one client record as thirteen independent String properties, each with a plain getter and
 * setter and no validation, parsing or cross-field checks.
 */
package com.dorronor.ddlc.object;

public class ClientInfoBean {
	
	/**
	 * Unset properties stay null; setters store the given String unchanged, including null or
	 * empty values.
	 */
	private String infoId,clientName,clientProfessional,clientPhone,clientSex,clientAddress;
	/**
	 * The time and date fields are kept as text, so their format and ordering depend on whoever
	 * sets them, and callers must parse them themselves.
	 */
	private String clientCode, codeOutDate, applyTime, dealPerson, businessType, completeTime,orderTime;
	
	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	/**
	 * businessType has the same name as the field in DoneBusinessBean, but the two classes hold it
	 * separately with no link between them.
	 */
	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	/**
	 * The phone is stored exactly as given; no masking or formatting happens here.
	 */
	public String getClientPhone() {
		return clientPhone;
	}

	public void setClientPhone(String clientPhone) {
		this.clientPhone = clientPhone;
	}

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public String getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(String completeTime) {
		this.completeTime = completeTime;
	}

	public String getClientAddress() {
		return clientAddress;
	}

	public void setClientAddress(String clientAddress) {
		this.clientAddress = clientAddress;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getDealPerson() {
		return dealPerson;
	}

	public void setDealPerson(String dealPerson) {
		this.dealPerson = dealPerson;
	}

	public String getClientSex() {
		return clientSex;
	}

	public void setClientSex(String clientSex) {
		this.clientSex = clientSex;
	}

	public String getCodeOutDate() {
		return codeOutDate;
	}

	public void setCodeOutDate(String codeOutDate) {
		this.codeOutDate = codeOutDate;
	}

	public String getClientProfessional() {
		return clientProfessional;
	}

	public void setClientProfessional(String clientProfessional) {
		this.clientProfessional = clientProfessional;
	}

	
}
