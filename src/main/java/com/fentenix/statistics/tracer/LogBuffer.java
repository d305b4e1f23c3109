package com.fentenix.statistics.tracer;

import java.io.IOException;
import java.io.Writer;

/**
 * Records waiting to be written to the log file.
 */
final class LogBuffer {
	private final StringBuilder records = new StringBuilder();

	public synchronized void append(String record) {
		records.append(record);
	}

	/** The buffered size in chars. */
	public synchronized int size() {
		return records.length();
	}

	/** Writes every buffered char through the given chunk, then flushes the writer. */
	public synchronized void writeTo(Writer writer, char[] chunk) throws IOException {
		// With a 4096-char chunk and 10000 chars buffered, the writes are 4096, 4096 and 1808.
		for (int start = 0; start < records.length(); start += chunk.length) {
			int end = Math.min(start + chunk.length, records.length());
			records.getChars(start, end, chunk, 0);
			writer.write(chunk, 0, end - start);
		}
		// Writing leaves the records in place; only clear empties them.
		writer.flush();
	}

	public synchronized void clear() {
		records.setLength(0);
	}
}
