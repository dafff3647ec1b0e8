package com.ibm.mm.server.persistence.rdbms;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.osgi.framework.Bundle;

/** The console that an admin command prints to: records each line. */
public class RecordingInterpreter implements CommandInterpreter {

	public final List<String> lines = new ArrayList<String>();

	public void println(Object o) {
		lines.add(String.valueOf(o));
	}

	public void println() {
		lines.add("");
	}

	public void print(Object o) {
		lines.add(String.valueOf(o));
	}

	public String nextArgument() {
		return null;
	}

	public Object execute(String cmd) {
		throw new UnsupportedOperationException();
	}

	public void printStackTrace(Throwable t) {
		lines.add(String.valueOf(t));
	}

	public void printDictionary(Dictionary<?, ?> dic, String title) {
		lines.add(title);
	}

	public void printBundleResource(Bundle bundle, String resource) {
		lines.add(resource);
	}
}
