package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.AlriTra;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The SDK's own folder in the game's files: its config log lives there.
 */
public class SDKBufDir {

	private static final String TAG = "SDKBufDir";
	private static final String DIR = "alritra";
	private static final String CONFIG_LOG = "config.log";

	/**
	 * Appends one line to the SDK's config log.
	 */
	public static void writeConfigLog(String line) {
		File dir = new File(AlriTra.getAct().getFilesDir(), DIR);
		dir.mkdirs();
		try (FileWriter writer = new FileWriter(new File(dir, CONFIG_LOG), true)) {
			writer.write(line + "\n");
		} catch (IOException e) {
			SDKLog.d(TAG, "config log not written: " + e);
		}
	}
}
