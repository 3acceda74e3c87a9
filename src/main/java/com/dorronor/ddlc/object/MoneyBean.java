/*
 * Holds one finance product as the raw Strings the server sends, with a getter and setter per
 * field and no parsing or checking. Three fields, maxRate, rate and startMoney, start as the empty
 * string, so their getters return "" rather than null until set; every other field starts null. A
 * setter can still store null into any of them, which replaces that default.
 */
package com.dorronor.ddlc.object;

/**
 * Plain holder for one finance product. Fields are raw Strings as the server sends them; startMoney,
 * maxRate and rate start as "" because the screens measure them without a null check.
 */
public class MoneyBean {

	private String id, name, expire, state, moneyPushId, type, level, moneyType;
	private String investStartDate, introduce, takeRequire, startBuyDate, endBuyDate, takeNumber;
	/**
	 * The "" defaults let a caller call length() or equals on these three before any setter runs;
	 * for example, a fresh bean gives getRate().length() == 0 instead of throwing a
	 * NullPointerException.
	 */
	private String maxRate = "";
	private String rate = "";
	private String startMoney = "";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMaxRate() {
		return maxRate;
	}
	public void setMaxRate(String maxRate) {
		this.maxRate = maxRate;
	}
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public String getStartMoney() {
		return startMoney;
	}
	public void setStartMoney(String startMoney) {
		this.startMoney = startMoney;
	}
	public String getExpire() {
		return expire;
	}
	public void setExpire(String expire) {
		this.expire = expire;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getMoneyPushId() {
		return moneyPushId;
	}
	public void setMoneyPushId(String moneyPushId) {
		this.moneyPushId = moneyPushId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	/**
	 * moneyType has a setter but no getter, so a value written here can only be read from within
	 * this class.
	 */
	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}
	public String getInvestStartDate() {
		return investStartDate;
	}
	public void setInvestStartDate(String investStartDate) {
		this.investStartDate = investStartDate;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getTakeRequire() {
		return takeRequire;
	}
	public void setTakeRequire(String takeRequire) {
		this.takeRequire = takeRequire;
	}
	public String getStartBuyDate() {
		return startBuyDate;
	}
	public void setStartBuyDate(String startBuyDate) {
		this.startBuyDate = startBuyDate;
	}
	public String getEndBuyDate() {
		return endBuyDate;
	}
	public void setEndBuyDate(String endBuyDate) {
		this.endBuyDate = endBuyDate;
	}
	public String getTakeNumber() {
		return takeNumber;
	}
	public void setTakeNumber(String takeNumber) {
		this.takeNumber = takeNumber;
	}
}
