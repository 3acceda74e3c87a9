package com.dorronor.ddlc.object;

/**
 * Plain holder for one client of a bank worker. acceptTime starts as "" because the lists measure it
 * without a null check; the other fields stay null until set.
 */
public class BankClientBean {

	private String clientId, clientName, clientPhone, clientAddress, clientBusinessType;
	private String clientAcceptTime = "";

	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String getClientName() {
		return clientName;
	}
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	public String getClientPhone() {
		return clientPhone;
	}
	public void setClientPhone(String clientPhone) {
		this.clientPhone = clientPhone;
	}
	public String getClientAddress() {
		return clientAddress;
	}
	public void setClientAddress(String clientAddress) {
		this.clientAddress = clientAddress;
	}
	public String getClientAcceptTime() {
		return clientAcceptTime;
	}
	public void setClientAcceptTime(String clientAcceptTime) {
		this.clientAcceptTime = clientAcceptTime;
	}
	public String getClientBusinessType() {
		return clientBusinessType;
	}
	public void setClientBusinessType(String clientBusinessType) {
		this.clientBusinessType = clientBusinessType;
	}
}
