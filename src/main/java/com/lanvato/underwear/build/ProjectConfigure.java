/*
 * Holds build-wide constants and, when the class loads, resolves the server settings for the
 * chosen build: RELEASE_VERSION goes to AppConfigureFactory, and the returned configuration fills
 * DEFAULT_APP_SERVER and DISPATHER_URL.
 */
package com.lanvato.underwear.build;

import com.lanvato.underwear.model.system.AppServerInfo;

/**
 * 项目配置类
 *
 */
public final class ProjectConfigure
{
    public static final String APP_VERSION_NUMBER = "1.0";// APP版本号
    public static final String APP_PLANTFORM = "Android";// APP平台
    public static final String APP_LANGUAGE = "en";// APP语言
    public static final int DATABASE_VERSION = 1;// 数据库版本
    public static final boolean RELEASE_VERSION = false; // 运行版本编译。true：运营，false：内部测试
    public static final boolean LOG_ENABLED = true;// 日志是否打开
    public static final String BROADCAST_PREFIX = "boogie" + "_" + "funcode" + "_";// 广播定制
    public static final String DATABASE_PREFIX = "boogie" + "_" + "funcode" + "_";// 本地数据库名字前缀
    /**
     * DES_KEY and DES_IV are each eight ASCII characters, matching DES's 8-byte key and 8-byte
     * block size.
     */
    public static final String DES_KEY = "DESKEY00";// 加密的key
    public static final String DES_IV = "DESIV000";// 加密的方向向量

    // 根据版本RELEASE_VERSION创建对应的项目配置
    private static final IAppConfigure appConfigure = AppConfigureFactory.createAppConfigure(RELEASE_VERSION);

    /**
     * Static fields initialise in textual order, so appConfigure must stay declared above this
     * line; moved below, it would still be null here and this call would throw.
     */
    public static final AppServerInfo DEFAULT_APP_SERVER = appConfigure.getDefaultServer();// 默认服务器接口地址
    public static final String DISPATHER_URL = appConfigure.getDispatherUrl();// 连接派发器地址
}
