package com.fentenix.statistics.tracer;

/**
 * Where a tracer's records go; DEFAULT is its own log file.
 */
public enum LogTarget {
	/**
	 * The only value, so every tracer has this one target.
	 */
	DEFAULT
}
