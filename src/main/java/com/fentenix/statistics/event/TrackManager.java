package com.fentenix.statistics.event;

/**
 * Tracking sessions: each init starts one, and every event line carries its start time.
 */
public final class TrackManager {
	private static volatile long sSessionStart;

	public static void init() {
		// Until the first init the start is 0, and event lines carry 0.
		sSessionStart = System.currentTimeMillis();
	}

	static long getSessionStart() {
		return sSessionStart;
	}
}
