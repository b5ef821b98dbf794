/*
 * Defines string codes for account responses: IM connected, connection failed, disconnected, login
 * result and ping result. Each code is the shared prefix followed by its own suffix.
 */
package com.lanvato.underwear.ui.service.event;

public class AccountModuleEvent {

    /**
     * SystemModuleEvent uses the same prefix, so the suffixes in both classes must differ for the
     * codes to stay distinct.
     */
    public static final String prefix                         = "boogie_funcode_";

    public static final String RESPONSE_IM_CONNECTED          = prefix
                                                                      + "response_im_connected";

    public static final String RESPONSE_IM_CONNECTION_FAILED = prefix
                                                                      + "response_im_connection_failed";

    public static final String RESPONSE_IM_DISCONNECTED       = prefix
                                                                      + "response_im_disconnected";

    public static final String RESPONSE_LOGIN_RESULT          = prefix
                                                                      + "response_login_result";

    public static final String RESPONSE_PING_RESULT           = prefix
                                                                      + "response_ping_result";

}
