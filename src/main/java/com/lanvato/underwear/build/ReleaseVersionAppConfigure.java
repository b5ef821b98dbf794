/*
 * Release-build settings: one IM host constant feeds both the IM server entry and the dispatcher
 * URL, so changing that constant moves both together, while the dispatcher keeps its own port.
 */
package com.lanvato.underwear.build;

import com.lanvato.underwear.model.system.AppServerInfo;
import com.lanvato.underwear.model.system.IMServerInfo;

public class ReleaseVersionAppConfigure implements IAppConfigure
{
    private static final String DEFAULT_IM_SERVER_IP = "203.0.113.10";
    private static final int DEFAULT_IM_SERVER_PORT = 5222;
    private static final String DEFAULT_MEDIA_SERVER_URL = "http://192.168.1.112:8580";

    @Override
    public String getDispatherUrl()
    {
        return "http://" + DEFAULT_IM_SERVER_IP + ":8980/MMedia/core/systemPara.initSysPara.do";
    }

    @Override
    public AppServerInfo getDefaultServer()
    {
        // Each call builds a new AppServerInfo and IMServerInfo, so every caller gets its own
        // objects; ProjectConfigure calls this once and keeps the result.
        IMServerInfo server = new IMServerInfo();
        server.setHost(DEFAULT_IM_SERVER_IP);
        server.setPort(DEFAULT_IM_SERVER_PORT);

        AppServerInfo result = new AppServerInfo();
        result.setImServer(server);
        result.setMediaServerUrl(DEFAULT_MEDIA_SERVER_URL);

        return result;
    }
}
