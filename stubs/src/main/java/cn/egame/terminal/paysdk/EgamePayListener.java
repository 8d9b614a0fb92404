package cn.egame.terminal.paysdk;

import java.util.Map;

/**
 * Stand-in for the China Telecom EGame pay SDK's answer.
 */
public interface EgamePayListener {
	void payCancel(Map<String, String> params);

	void payFailed(Map<String, String> params, int errorCode);

	void paySuccess(Map<String, String> params);
}
