package com.fentenix.statistics.event;

/**
 * Handed in by the game through StatisticsTracer.init and kept there.
 */
public interface TrackListener {
}
