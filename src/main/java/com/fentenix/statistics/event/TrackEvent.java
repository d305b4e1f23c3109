package com.fentenix.statistics.event;

import java.util.Map;

/**
 * One tracked event, written as one tab-separated line: time, session start, eid, label, params.
 */
public final class TrackEvent {
	/**
	 * Stamped when the event is built, not when its line is written.
	 */
	private final long time = System.currentTimeMillis();
	private final String eid;
	private final String label;
	private final Map params;

	public TrackEvent(String eid, String label, Map params) {
		this.eid = eid;
		this.label = label;
		this.params = params;
	}

	public String format() {
		// The session start is read at format time, so an event formatted after a new init carries
		// the new start.
		return time + "\t" + TrackManager.getSessionStart() + "\t" + eid + "\t" + label + "\t" + params + "\n";
	}
}
