/*
 * Reads an input stream to its end through a 1024-byte buffer and discards every byte, passing on
 * any IOException.
 */
package com.lanrenia.phwrapper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Streams
{
	private static final int BUFFER = 1024;
	
	private Streams() {}
	
	public static void drain(InputStream in) throws IOException
	{
		BufferedInputStream stream = new BufferedInputStream(in, BUFFER);
		
		while (stream.read() != -1);
	}
}
