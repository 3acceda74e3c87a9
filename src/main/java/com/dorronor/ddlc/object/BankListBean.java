package com.dorronor.ddlc.object;

/**
 * Plain holder for one bank branch offered on a wheel.
 */
public class BankListBean {

	private String bankId, bankName;

	public String getBankId() {
		return bankId;
	}
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}
