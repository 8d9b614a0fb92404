package com.alritra.gamesdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

import com.alritra.gamesdk.api.AlriTra;

public class Util {

	public interface AlertTwoButtonsListener {
		void onConfirm();

		void onCancel();
	}

	/**
	 * Shows a dialog with the text in textColor on white and two buttons, and returns it.
	 */
	public static Dialog showCustomDialogTwoButtons(Activity act, String text, String confirm, String cancel,
			boolean cancelable, int textColor, final AlertTwoButtonsListener listener) {
		TextView message = new TextView(act);
		message.setText(text);
		message.setTextColor(textColor);
		message.setBackgroundColor(Color.WHITE);
		message.setPadding(40, 40, 40, 40);
		AlertDialog dialog = new AlertDialog.Builder(act)
				.setView(message)
				.setCancelable(cancelable)
				.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onConfirm();
					}
				})
				.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onCancel();
					}
				})
				.create();
		dialog.show();
		return dialog;
	}

	/**
	 * The server's reply to the order orderId, or an empty result for an order this session never made.
	 */
	public static String getOrderInfo(String orderId) {
		String reply = AlriTra.getOrderReply(orderId);
		return reply == null ? "{\"result\":{}}" : reply;
	}
}
