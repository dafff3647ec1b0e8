/*
 * Returns how many bytes a string takes when encoded as UTF-8; for example, "é" counts as 2.
 */
package com.ibm.mm.server.persistence.rdbms;

import java.io.UnsupportedEncodingException;

public class RdbmsUtil
{
	private static final String COPYRIGHT = Messages.Copyright;

	public static int getUTF8ByteCount(String strData)
	{
		int byteCount = 0;

		try
		{
			// A null argument throws NullPointerException. If the encoding were unsupported, the
			// method would return 0.
			byteCount = strData.getBytes("UTF-8").length;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return byteCount;
	}
}
