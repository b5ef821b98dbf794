package com.lanvato.core.infrastructure.utils;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;

/**
 * Quiet closing; null is allowed.
 */
public final class IOCloseUtils
{
	private IOCloseUtils()
	{
	}

	public static void closeStream(Closeable stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				// already unusable
			}
		}
	}

	public static void closeSocket(Socket socket)
	{
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				// already unusable
			}
		}
	}
}
