/*
 * Holds one token value, which starts as the empty string rather than null.
 */
package com.cyleto.instagramdownloader.models;

/**
 * A single token answer.
 */
public class TokenHolder {
	private String token = "";

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
