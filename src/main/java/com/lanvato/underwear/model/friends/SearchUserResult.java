/*
 * Turns a user-search reply into a list of User objects read from the "data" items, after
 * CommonResult has parsed the common fields. For each entry the nick is decrypted and the
 * signature is stored as received; gender, jid, photo and device type are parsed the same way as
 * in NearFriendResult.
 */
package com.lanvato.underwear.model.friends;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.renritor.platform.api.base.CommonResult;
import com.renritor.platform.net.base.ResultItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchUserResult extends CommonResult implements Serializable {

    private static final long serialVersionUID = -199545999731188035L;
    
    // 搜索到的用户
    private List<User> userList = new ArrayList<User>();

    /**
     * @return the userList
     */
    public List<User> getUserList() {
        // The internal list itself is returned, not a copy.
        return userList;
    }

    /**
     * @param userList
     *            the userList to set
     */
    public void setUserList(List<User> userList) {
        // A null list is ignored and leaves the current contents in place; other lists replace
        // them.
        if(userList != null){
            this.userList.clear();
            this.userList.addAll(userList);
        }
    }
    
    @Override
    public void parseData(ResultItem data) {
        super.parseData(data);
        List<ResultItem> users = data.getItems("data");
        
        // An absent or empty "data" list leaves userList unchanged.
        if (users == null || users.isEmpty()){
            return;
        }
        
        List<User> uList = new ArrayList<User>();
        
        for (ResultItem u : users) {
            User user = new User();
            user.setNick(DES.decryptBase64(u.getString("nick")));
            // Unlike nick, the signature goes into the User without DES decryption.
            user.setSig(u.getString("sig"));
            user.setGender(Gender.parseFrom(u.getString("sex")));
            user.setJid(Jid.parseJID(u.getString("userId")));
            String avatar = u.getString("avatar");
            user.setPhoto(new Photograph(avatar,DataFactoryUtil.formatImageSmailURL(avatar, 180)));
            user.setUnderType(Underwear.UnderwearType.parseFrom(u.getString("deviceType")));
            
            uList.add(user);
        }
       // The new items are copied into the list that already exists, so its identity does not
       // change.
       this.setUserList(uList);
    }
}
