package cn.play.dserv;

/**
 * Stand-in for the EGame service tool's exit answer.
 */
public interface ExitCallBack {
	void exit();

	void cancel();
}
