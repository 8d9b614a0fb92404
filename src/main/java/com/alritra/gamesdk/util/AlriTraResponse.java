package com.alritra.gamesdk.util;

/**
 * The platform server's reply to an order, as it came.
 */
public class AlriTraResponse {

	private final String result;

	public AlriTraResponse(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}
}
