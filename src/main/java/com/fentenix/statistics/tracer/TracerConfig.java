package com.fentenix.statistics.tracer;

import android.os.Process;

import java.io.File;

/**
 * Where and how FileTracer writes: its root folder, file, buffer, thread and timers.
 */
public final class TracerConfig {
	/**
	 * 4096 chars of buffer, 10,000 ms between flushes, and 3,600,000 ms (one hour) between
	 * uploads.
	 */
	private static final int BUFFER_SIZE = 4 * 1024;
	private static final long FLUSH_INTERVAL = 10 * 1000;
	private static final long UPLOAD_INTERVAL = 60 * 60 * 1000;
	/**
	 * volatile so a folder set on one thread is seen by the writer thread at its next
	 * getCurrentFile.
	 */
	private volatile File rootFolder;
	private final int maxFileSize;
	private final String threadName;
	private final String fileExt;

	public TracerConfig(File rootFolder, int logLevel, int maxFileSize, int maxRecords,
			String threadName, String fileExt, long maxAge) {
		this.rootFolder = rootFolder;
		this.maxFileSize = maxFileSize;
		this.threadName = threadName;
		this.fileExt = fileExt;
	}

	public int getBufferSize() {
		return BUFFER_SIZE;
	}

	public String getThreadName() {
		return threadName;
	}

	public int getThreadPriority() {
		return Process.THREAD_PRIORITY_BACKGROUND;
	}

	public long getFlushInterval() {
		return FLUSH_INTERVAL;
	}

	public long getUploadInterval() {
		return UPLOAD_INTERVAL;
	}

	public int getMaxFileSize() {
		return maxFileSize;
	}

	public void setRootFolder(File rootFolder) {
		this.rootFolder = rootFolder;
	}

	/** The log file in the root folder, whose folders are made; null without a root folder. */
	public File getCurrentFile() {
		// Read once into a local so a concurrent setRootFolder cannot change it between the null
		// check and use.
		File root = rootFolder;
		if (root == null) {
			return null;
		}
		// The result is ignored; mkdirs returns false when the folders already exist.
		root.mkdirs();
		// With fileExt ".log" this is statistics.log.
		return new File(root, "statistics" + fileExt);
	}
}
