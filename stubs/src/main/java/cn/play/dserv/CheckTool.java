package cn.play.dserv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the EGame service tool: "more games" is counted, exit asks the player in a dialog.
 */
public class CheckTool {

	public static int moreShown = 0;

	public static void more(Context context) {
		moreShown++;
	}

	public static void exit(Activity act, final ExitCallBack callBack) {
		new AlertDialog.Builder(act)
				.setMessage("确定退出游戏吗？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.exit();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.cancel();
					}
				})
				.show();
	}
}
