/*
 * Picks the server configuration for the build: the flag passed in selects the release or the test
 * implementation of IAppConfigure, and each call logs which one it chose and returns a new
 * instance.
 */
package com.lanvato.underwear.build;

import com.renritor.platform.utils.Logger;

/**
 * 根据编译的版本类型选择对应的项目配置
 *
 */
public class AppConfigureFactory
{
    public static final String TAG = AppConfigureFactory.class.getSimpleName();

    public static IAppConfigure createAppConfigure(boolean isReleaseVersion)
    {
        IAppConfigure result;
        if (isReleaseVersion)
        {
            Logger.i(TAG, String.format("这是运营版本"));
            result = new ReleaseVersionAppConfigure();
        }
        else
        {
            Logger.i(TAG, String.format("这是测试版本"));
            result = new TestVersionAppConfigure();
        }

        return result;
    }
}
