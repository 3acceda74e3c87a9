package com.dorronor.ddlc.object;

/**
 * Plain holder for one customer manager offered on a wheel. The status is the server's raw
 * "isOnline" text.
 */
public class ManagerListBean {

	private String managerId, managerName, managerPhone, managerStatus;

	public void setManagerId(String managerId) {
		this.managerId = managerId;
	}
	public String getManagerName() {
		return managerName;
	}
	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}
	public String getManagerPhone() {
		return managerPhone;
	}
	public void setManagerPhone(String managerPhone) {
		this.managerPhone = managerPhone;
	}
	public String getManagerStatus() {
		return managerStatus;
	}
	public void setManagerStatus(String managerStatus) {
		this.managerStatus = managerStatus;
	}
}
