/*
 * Keeps one process-wide instance. init points it at exception.log in the app's files folder, and
 * start installs it as the default uncaught-exception handler. Each crash is then appended to that
 * file with its time and thread name, and the crash is passed on to the handler that was installed
 * before.
 */
package com.fentenix.statistics.exception;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Appends each uncaught exception to its log file, then hands it to the handler that was there
 * before.
 */
public final class ExceptionTracer implements Thread.UncaughtExceptionHandler {
	private static final ExceptionTracer sInstance = new ExceptionTracer();
	private volatile File logFile;
	private Thread.UncaughtExceptionHandler previousHandler;

	public static ExceptionTracer getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		logFile = new File(context.getFilesDir(), "exception.log");
	}

	public synchronized void start() {
		// This check stops a second start from recording this tracer as its own previous handler,
		// which would make uncaughtException call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public File getLogFile() {
		return logFile;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The append flag keeps earlier crashes in the file instead of overwriting them.
		try (PrintWriter writer = new PrintWriter(new FileWriter(logFile, true))) {
			writer.println(System.currentTimeMillis() + "\t" + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Passing the crash on lets the earlier handler still run after the log is written. When
		// there was none, handling ends here.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
