package com.ibm.mm.server.persistence.rdbms;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** Collects the message keys that the bundle's loggers write while it is attached. */
public final class LogCapture extends Handler implements AutoCloseable {

	private final Logger logger = Logger.getLogger("com.ibm.mm.server.persistence.rdbms");
	private final Level oldLevel = logger.getLevel();
	public final List<String> keys = new ArrayList<String>();

	public LogCapture() {
		logger.setLevel(Level.ALL);
		logger.addHandler(this);
	}

	@Override
	public void publish(LogRecord record) {
		keys.add(record.getMessage());
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
		logger.removeHandler(this);
		logger.setLevel(oldLevel);
	}
}
