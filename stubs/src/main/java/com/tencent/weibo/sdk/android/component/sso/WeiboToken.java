package com.tencent.weibo.sdk.android.component.sso;

/**
 * Stand-in for the Tencent Weibo SSO token.
 */
public class WeiboToken {
	public String accessToken;
	public long expiresIn;
	public String openID;

	public WeiboToken(String accessToken, long expiresIn, String openID) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
		this.openID = openID;
	}
}
