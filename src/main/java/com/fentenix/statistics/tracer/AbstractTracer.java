package com.fentenix.statistics.tracer;

import java.util.Map;

/**
 * A tracer that records events for its log target.
 */
public abstract class AbstractTracer {
	protected final LogTarget target;

	protected AbstractTracer(LogTarget target) {
		this.target = target;
	}

	/**
	 * Final, so every record enters through here; subclasses supply only track.
	 */
	public final void trace(String eid, String label, Map p) {
		track(eid, label, p);
	}

	protected abstract void track(String eid, String label, Map p);
}
