package com.umpay.huafubao;

/**
 * Stand-in for the HuaFuBao pay SDK's answer.
 */
public interface HFQWPayListener {
	void onResult(boolean paid);
}
