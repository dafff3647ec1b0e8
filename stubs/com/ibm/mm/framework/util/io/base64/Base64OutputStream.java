// Stand-in for the host server's Base64 encoding stream: writes the Base64 text of the bytes written
// to it (via java.util.Base64) in lines of 76 characters, separated by CR LF, or by LF alone after
// setUseCR(false). flush() and close() write out the last, padded group, so flush() ends the
// encoded data: bytes written after it start a new encoding on the next line.
package com.ibm.mm.framework.util.io.base64;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Base64;

public class Base64OutputStream extends FilterOutputStream {

	/** Input bytes per line: 57 bytes give 76 characters. */
	private static final int LINE_BYTES = 57;

	private final byte[] pending = new byte[LINE_BYTES];
	private int count;
	private boolean lineWritten;
	private boolean useCR = true;

	public Base64OutputStream(OutputStream out) {
		super(out);
	}

	public void setUseCR(boolean useCR) {
		this.useCR = useCR;
	}

	@Override
	public void write(int b) throws IOException {
		pending[count++] = (byte) b;
		if (count == LINE_BYTES) {
			writeLine();
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			int n = Math.min(len, LINE_BYTES - count);
			System.arraycopy(b, off, pending, count, n);
			count += n;
			off += n;
			len -= n;
			if (count == LINE_BYTES) {
				writeLine();
			}
		}
	}

	@Override
	public void flush() throws IOException {
		if (count > 0) {
			writeLine();
		}
		out.flush();
	}

	private void writeLine() throws IOException {
		if (lineWritten) {
			if (useCR) {
				out.write('\r');
			}
			out.write('\n');
		}
		out.write(Base64.getEncoder().encode(Arrays.copyOf(pending, count)));
		lineWritten = true;
		count = 0;
	}
}
