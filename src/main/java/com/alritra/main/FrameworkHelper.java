package com.alritra.main;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.libs.log.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The game framework's helpers for the Java side.
 */
public class FrameworkHelper {

	private static final String TAG = "FrameworkHelper";
	public static final String CLIENT_LOG = "client.log";

	/**
	 * Appends one line to the game's client log file in the activity's files folder.
	 */
	public static void writeClientLog(String line) {
		File file = new File(AlriTra.getAct().getFilesDir(), CLIENT_LOG);
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(line + "\n");
		} catch (IOException e) {
			Log.e(TAG, "client log not written: " + e);
		}
	}
}
