package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in answer.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(int code, String message);

	void onCancel();
}
