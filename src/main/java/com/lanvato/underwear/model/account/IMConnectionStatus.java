/*
 * Three states of the IM connection: disconnected, connecting and connected.
 */
package com.lanvato.underwear.model.account;

public enum IMConnectionStatus {

    Disconnect, Connecting, Connected

}
