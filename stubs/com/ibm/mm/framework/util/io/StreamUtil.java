// Stand-in for the host server's stream helpers: only the members this bundle calls.
package com.ibm.mm.framework.util.io;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtil {

	private StreamUtil() {
	}

	/** Closes the stream if there is one; a failure to close is ignored. */
	public static void close(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			// nothing left to do with a stream that cannot be closed
		}
	}
}
