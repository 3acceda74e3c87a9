/*
 * Describes one score entry as nine String properties with plain getters and setters and no
 * validation.
 */
package com.dorronor.ddlc.object;

public class ScoreDetailBean {

	/**
	 * Numbers and dates, including scoreNumber, scoreDate and consumeTime, are kept as text, so
	 * arithmetic or sorting needs parsing by the caller.
	 */
	private String scoreId, scoreNumber, scoreType, scoreDate, phone, tjPhone,
			scoreJName, isConsume,consumeTime;

	public String getScoreId() {
		return scoreId;
	}

	public void setScoreId(String scoreId) {
		this.scoreId = scoreId;
	}

	public String getScoreNumber() {
		return scoreNumber;
	}

	public void setScoreNumber(String scoreNumber) {
		this.scoreNumber = scoreNumber;
	}

	public String getScoreType() {
		return scoreType;
	}

	public void setScoreType(String scoreType) {
		this.scoreType = scoreType;
	}

	public String getScoreDate() {
		return scoreDate;
	}

	public void setScoreDate(String scoreDate) {
		this.scoreDate = scoreDate;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTjPhone() {
		return tjPhone;
	}

	public void setTjPhone(String tjPhone) {
		this.tjPhone = tjPhone;
	}

	public String getScoreJName() {
		return scoreJName;
	}

	public void setScoreJName(String scoreJName) {
		this.scoreJName = scoreJName;
	}

	/**
	 * isConsume is a String rather than a boolean, so callers must test its text; null means it
	 * was never set.
	 */
	public String getIsConsume() {
		return isConsume;
	}

	public void setIsConsume(String isConsume) {
		this.isConsume = isConsume;
	}

	public String getConsumeTime() {
		return consumeTime;
	}

	public void setConsumeTime(String consumeTime) {
		this.consumeTime = consumeTime;
	}

	
}
