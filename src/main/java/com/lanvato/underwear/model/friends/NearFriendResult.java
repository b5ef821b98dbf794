/*
 * Turns a nearby-users reply into a list of NearbyUser entries plus a has-more-pages flag.
 * parseData first lets CommonResult read the common fields, then reads the flag and walks
 * "data|returnUserList". For each entry it builds a User with decrypted nick and signature, a
 * parsed gender and jid, and a photo, and wraps it with distance and diffTime.
 */
package com.lanvato.underwear.model.friends;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.model.user.NearbyUser;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.renritor.platform.api.base.CommonResult;
import com.renritor.platform.net.base.ResultItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查找周围的朋友请求的返回结果
 */
public class NearFriendResult extends CommonResult implements Serializable {
    private static final long serialVersionUID = 2390676634529490176L;
    
    // 附近的朋友
    private List<NearbyUser> userList = new ArrayList<NearbyUser>();
    // 是否还有更多
    private boolean isMore = false;
    
    /**
     * @return the userList
     */
    public List<NearbyUser> getUserList() {
        // Returns the live internal list, so changes made by the caller show up in this result.
        return userList;
    }

    /**
     * @param userList
     *            the userList to set
     */
    public void setUserList(List<NearbyUser> userList) {
        // A null argument is ignored; otherwise the items are copied into the existing list, so
        // references from getUserList stay valid.
        if(userList != null){
            this.userList.clear();
            this.userList.addAll(userList);
        }
    }

    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean isMore) {
        this.isMore = isMore;
    }
    
    @Override
    public void parseData(ResultItem data) {
        super.parseData(data);
        // The flag is read before the empty check, so isMore is still updated when the page has no
        // users.
        setMore(data.getBoolean("data|hasNextPage"));
        List<ResultItem> users = data.getItems("data|returnUserList");
        
        // With no entries the method returns early and any earlier userList is kept as it was.
        if (users == null || users.isEmpty()){
            return;
        }
        
        List<NearbyUser> uList = new ArrayList<NearbyUser>();
        
        for (ResultItem u : users) {
            NearbyUser nu = new NearbyUser();
            nu.setDistance(u.getDouble("distance"));
            nu.setDiffTime(u.getString("diffTime"));
            User user = new User();
            user.setNick(DES.decryptBase64(u.getString("nick")));
            user.setSig(DES.decryptBase64(u.getString("sig")));
            user.setGender(Gender.parseFrom(u.getString("sex")));
            user.setBirthday(u.getString("birthday"));            
            user.setJid(Jid.parseJID(u.getString("userId")));
            String avatat = u.getString("avatar");
            // The same avatar URL feeds both the full picture and, through formatImageSmailURL
            // with 180, the thumbnail.
            user.setPhoto(new Photograph(avatat, DataFactoryUtil.formatImageSmailURL(avatat, 180)));
            user.setUnderType(Underwear.UnderwearType.parseFrom(u.getString("deviceType")));
            nu.setUser(user);
           
            uList.add(nu);
        }
        
        this.setUserList(uList);
        
    }
}
