// Stand-in for the host server's Base64 decoding stream: reads the bytes that the wrapped Base64 text
// encodes (line breaks and other characters outside the alphabet are skipped), via java.util.Base64.
package com.ibm.mm.framework.util.io.base64;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Base64;

public class Base64InputStream extends FilterInputStream {

	public Base64InputStream(InputStream in) {
		super(Base64.getMimeDecoder().wrap(in));
	}
}
