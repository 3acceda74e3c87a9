/*
 * Holds one notice as raw Strings with a getter and setter per field; nothing is parsed or
 * checked, and each field is null until set.
 */
package com.dorronor.ddlc.object;

/**
 * Plain holder for one notice. Fields are raw Strings that stay null until set.
 */
public class MessageBean {

	private String messageId, messageTitle, messageDate, messageContent, messagePushId;

	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public String getMessageTitle() {
		return messageTitle;
	}
	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}
	public String getMessageDate() {
		return messageDate;
	}
	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}
	public String getMessageContent() {
		return messageContent;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	/**
	 * The push id is a String, the same type as the entries that PublicFunction.pushInArray and
	 * pushDeleteArray compare with equals, so it can be looked up in the unread-push id array.
	 */
	public String getMessagePushId() {
		return messagePushId;
	}
	public void setMessagePushId(String messagePushId) {
		this.messagePushId = messagePushId;
	}
}
