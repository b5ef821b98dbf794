package com.lanvato.underwear.ui.app.utils;

import com.lanvato.underwear.model.system.IMServerInfo;

/**
 * Turns server addresses given as text into their objects.
 */
public class FormatTools {
	private static final int DEFAULT_IM_PORT = 5222;

	/**
	 * "host:port" (or "host", port 5222) as an IM server whose domain is the host.
	 */
	public static IMServerInfo formatServer(String server) {
		IMServerInfo info = new IMServerInfo();
		String text = server == null ? "" : server.trim();
		int colon = text.lastIndexOf(':');
		String host = colon < 0 ? text : text.substring(0, colon);
		info.setHost(host);
		info.setDomain(host);
		info.setPort(colon < 0 ? DEFAULT_IM_PORT : Integer.parseInt(text.substring(colon + 1).trim()));
		return info;
	}
}
