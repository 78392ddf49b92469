/*
 * Reads an input stream to its end into one byte array, 4 KB per read.
 */
package com.example.tengzhouplay.test.untils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpUntils {

	/** 读出流中的全部字节 */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 4];
		int len;
		// Stops when read returns -1; the caller closes the stream.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
