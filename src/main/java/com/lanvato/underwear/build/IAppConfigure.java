/*
 * Contract each build variant fills in: dispatcher URL and default servers.
 */
package com.lanvato.underwear.build;

import com.lanvato.underwear.model.system.AppServerInfo;

public interface IAppConfigure
{
    String getDispatherUrl();

    AppServerInfo getDefaultServer();
}
