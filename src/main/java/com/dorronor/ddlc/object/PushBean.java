/*
 * Serializable holder for one push type id; the fixed serialVersionUID keeps the serialized class
 * version stable.
 */
package com.dorronor.ddlc.object;

import java.io.Serializable;

public class PushBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String pushTypeId;

	public String getPushTypeId() {
		return pushTypeId;
	}

	public void setPushTypeId(String pushTypeId) {
		this.pushTypeId = pushTypeId;
	}

}
