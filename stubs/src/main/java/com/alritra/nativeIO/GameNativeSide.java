package com.alritra.nativeIO;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's native (C++) side, which a real game links in through JNI: it receives
 * each JSON command, prints it on one line and keeps it for the example and the tests to read.
 */
public class GameNativeSide {

	public static final List<String> received = new CopyOnWriteArrayList<String>();

	static void onCommand(String json) {
		System.out.println("native <- " + json);
		received.add(json);
	}
}
