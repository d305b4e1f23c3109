package com.fentenix.statistics.tracer;

import android.os.StatFs;

import java.io.File;

/**
 * The free space of the partition a path is on.
 */
public final class StorageInfo {
	private final StatFs statFs;

	private StorageInfo(StatFs statFs) {
		this.statFs = statFs;
	}

	/** Returns null where the path's partition cannot be read. */
	public static StorageInfo fromPath(File path) {
		try {
			// An unreadable path makes StatFs throw, and that becomes null.
			return new StorageInfo(new StatFs(path.getPath()));
		} catch (Exception e) {
			return null;
		}
	}

	public long getAvailableBytes() {
		// Cast before multiplying so large partitions do not overflow int: 2,000,000 blocks of
		// 4096 bytes is 8,192,000,000.
		return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
	}
}
