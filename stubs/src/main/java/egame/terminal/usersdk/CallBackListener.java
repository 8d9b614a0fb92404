package egame.terminal.usersdk;

/**
 * Stand-in for the EGame user SDK's answer.
 */
public interface CallBackListener {
	void onSuccess(String info);

	void onFailed(int code);

	void onCancel();
}
