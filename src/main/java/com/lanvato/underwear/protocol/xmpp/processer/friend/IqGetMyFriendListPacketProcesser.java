/*
 * Turns a friend-list IQ response into a list of User objects and reports the outcome to the
 * client's favorite-module listener. parseQueryChildElement walks the query XML and builds one
 * User per att element from its jid attribute and its child elements. It stores the finished list
 * on the packet as result data. processPacket later hands that list to the listener for a
 * result-type packet, or the error code for an error-type packet. Nothing is reported when the
 * client or its listener is null.
 */
package com.lanvato.underwear.protocol.xmpp.processer.friend;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppFavoriteModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.friend.IqGetMyFriendListPacket;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.ArrayList;

public class IqGetMyFriendListPacketProcesser extends IqPacketProcesser {
    /**
     * Source of the favorite-module listener; when it is null, processPacket does nothing.
     */
    private IMXmppClient client = null;

    public IqGetMyFriendListPacketProcesser(Class<?> packetCls,
            IMXmppClient client) {
        super(packetCls);
        this.client = client;
    }

    @Override
    public void processPacket(IPacket packet) {
        if (null == this.client) {
            return;
        }
        if (packet instanceof IqGetMyFriendListPacket) {
            IMXmppFavoriteModuleListener favoriteModuleListener = this.client
                    .getFavoriteModuleListener();
            if (null != favoriteModuleListener) {
                IqGetMyFriendListPacket iqPacket = (IqGetMyFriendListPacket) packet;
                // For a result packet this holds the list filled in by parseQueryChildElement.
                IqGetMyFriendListPacket.TypeResultData typeResultData = iqPacket.getData4Result();
                if ("result".equals(iqPacket.getType())) {
                    // On success the listener gets the parsed friend list and an error code of 0.
                    favoriteModuleListener.onGetMyfriendListResult(true,
                            typeResultData.friendList, 0);
                } else if ("error".equals(iqPacket.getType())) {
                    // On failure the listener gets a null list and the packet's error code; any
                    // type other than result or error triggers no callback.
                    favoriteModuleListener.onGetMyfriendListResult(false, null,
                            iqPacket.getError().getCode());
                }
            }
        }
    }

    @Override
    public IqPacket parseQueryChildElement(IqPacket iqPacket, String xml)
            throws XmppException {
        // The list is created up front, so a query with no att elements still yields an empty list
        // rather than null.
        IqGetMyFriendListPacket.TypeResultData data = new IqGetMyFriendListPacket.TypeResultData();
        data.friendList = new ArrayList<User>();
        XmlStreamReader reader = null;
        try {
            reader = new XmlStreamReader(xml);
            reader.skipToNextStartTag();
            // Scans the query's children until </query>; every pass ends by advancing the reader.
            for (;;) {
                int element_type = reader.getType();
                String tagName = reader.getName();
                if (element_type == XmlPullParser.START_TAG
                        && "att".equals(tagName)) {
                    User user = new User();
                    // The jid is read from the att start tag's attribute before the reader moves
                    // into the child elements.
                    user.setJid(Jid.parseJID(reader.getAttribute("jid")));
                    // Starts on the att start tag itself, which matches no child branch, and
                    // advances through the children until the matching </att>; tags without a
                    // branch here are ignored.
                    for (;;) {
                        element_type = reader.getType();
                        tagName = reader.getName();
                        if (element_type == XmlPullParser.START_TAG) {
                            if ("nick".equals(tagName)) {
                                // Nick and sig text go through DES.decryptBase64; sex, avatar,
                                // deviceType and birthday are stored as parsed or converted.
                                user.setNick(DES.decryptBase64(reader
                                        .parseText()));
                            } else if ("sex".equals(tagName)) {
                                user.setGender(Gender.parseFrom(reader
                                        .parseText()));
                            } else if ("sig".equals(tagName)) {
                                user.setSig(DES.decryptBase64(reader
                                        .parseText()));
                            } else if ("avatar".equals(tagName)) {
                                String avatar = reader.parseText();
                                // The Photograph gets the raw avatar text first, then the value
                                // formatImageSmailURL derives from it with 180.
                                user.setPhoto(new Photograph(avatar,
                                        DataFactoryUtil.formatImageSmailURL(
                                                avatar, 180)));
                            } else if ("deviceType".equals(tagName)) {
                                user.setUnderType(Underwear.UnderwearType.parseFrom(reader.parseText()));
                            } else if ("birthday".equals(tagName)) {
                                user.setBirthday(reader.parseText());
                            }
                        } else if (element_type == XmlPullParser.END_TAG) {
                            if ("att".equals(tagName)) {
                                // A user is added only when its </att> is reached; the break
                                // leaves the reader there, and the outer loop's next() moves past
                                // it.
                                data.friendList.add(user);
                                break;
                            }
                        }
                        reader.next();
                    }
                } else if (element_type == XmlPullParser.END_TAG
                        && "query".equals(tagName)) {
                    break;
                }
                reader.next();
            }
        } catch (IOException e) {
            // Read failures surface as XmppException, so callers handle a single exception type.
            throw new XmppException(e);
        } finally {
            if (reader != null) {
                // The reader is closed on both the success and the failure path.
                reader.close();
            }
        }
        ((IqGetMyFriendListPacket) iqPacket).setData(data);
        return iqPacket;
    }
}
