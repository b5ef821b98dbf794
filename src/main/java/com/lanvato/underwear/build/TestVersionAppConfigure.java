/*
 * Test-build settings: both methods return literal test-host addresses, and getDefaultServer fills
 * more of AppServerInfo than the release variant, adding an IM domain and several extra service
 * URLs.
 */
package com.lanvato.underwear.build;

import com.lanvato.underwear.model.system.AppServerInfo;
import com.lanvato.underwear.model.system.IMServerInfo;

public class TestVersionAppConfigure implements IAppConfigure
{
    private static final String DEFAULT_IM_SERVER_IP = "192.168.1.12";
    private static final int DEFAULT_IM_SERVER_PORT = 5222;
    private static final String DEFAULT_MEDIA_SERVER_URL = "http://192.168.1.112:8580";
    private static final String DEFAULT_MEDIA_VIEW_URL = "http://192.168.1.112:8088";

    @Override
    public String getDispatherUrl()
    {
        return "http://test-server.example:9580/MMedia/core/systemPara.initSysPara.do";
    }

    @Override
    public AppServerInfo getDefaultServer()
    {
        IMServerInfo server = new IMServerInfo();
        server.setHost("test-server.example");
        server.setPort(9222);
        server.setDomain("test-server.example");

        // The release variant sets only the IM server and the media URL; these extra setters also
        // give the test build values for the media-action, funcode and nearby-user URLs.
        AppServerInfo result = new AppServerInfo();

        result.setMediaServerUrl("http://test-server.example:9580");
        result.setMediaActionUrl("http://test-server.example:9088");
        result.setFuncodeUrl("http://test-server.example:9091");
        result.setHttpGetNearUserUrl("http://test-server.example:9091");
        result.setImServer(server);

        return result;
    }
}
