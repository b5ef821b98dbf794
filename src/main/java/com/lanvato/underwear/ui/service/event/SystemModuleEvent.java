/*
 * Defines two string codes built on the shared prefix: a request to connect the dispatcher and a
 * response that the network changed.
 */
package com.lanvato.underwear.ui.service.event;

public class SystemModuleEvent {

    public static final String prefix                = "boogie_funcode_";

    public static final String REQUEST_CONNECT_DISPATCHER = prefix
                                                             + "request_connect_dispatcher";

    public static final String RESPONSE_NETWORK_CHANGED      = prefix
                                                                + "response_network_changed";
}
