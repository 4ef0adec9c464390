/*
 * Holds a single flag for whether email authentication is required. It is readable directly or
 * through the getter.
 */
package com.telsario.tct.dataObjects;

public class UserUpdateResponse {

	public boolean emailAuthRequired;

	public boolean isEmailAuthRequired() {
		return emailAuthRequired;
	}

	public void setEmailAuthRequired(boolean emailAuthRequired) {
		this.emailAuthRequired = emailAuthRequired;
	}
}
