/*
 * Callbacks that report the outcome of fetching and of editing a user's vCard.
 */
package com.lanvato.underwear.protocol.xmpp.listener;

import com.lanvato.underwear.model.user.User;

public interface IMXmppUserModuleListener {
    void onGetVCard(boolean isSuc, User mUser, int reason);

    void onEditVCardResult(boolean isSuc, int reason);
}
