/*
 * A serializable holder for a token string and a flag telling whether email authentication is
 * required. Both are filled through setters.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;

public class Token implements Serializable {
	private String token;
	private boolean emailAuthRequired;

	public boolean isEmailAuthRequired() {
		return emailAuthRequired;
	}

	public void setEmailAuthRequired(boolean emailAuthRequired) {
		this.emailAuthRequired = emailAuthRequired;
	}

	/**
	* 
	* @param token
	* 	The Token
	*/
	public void setToken(String token) {
	this.token = token;
	}
	
	/**
	* 
	* @return
	* 	The token string
	*/
	public String getToken() {
	return token;
	}
}
