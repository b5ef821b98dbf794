/*
 * Turns a WeChat user-info reply into a User with nick, gender, place and avatar, and keeps the
 * unionid beside it. Fields are read from the top level of the item, not from under data.
 */
package com.lanvato.underwear.model.account;

import com.lanvato.core.infrastructure.utils.NumericUtils;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.model.user.Place;
import com.lanvato.underwear.model.user.User;
import com.renritor.platform.api.base.CommonResult;
import com.renritor.platform.net.base.ResultItem;

import java.io.Serializable;

public class WeChatUserInfo extends CommonResult implements Serializable {
    private static final long serialVersionUID = 6893728321646837929L;
    
    private User user;
    private String unionid;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    @Override
    public void parseData(ResultItem item) {
        // Unlike the account results, no emptiness check guards the parsing, so every call builds
        // a new User and replaces user.
        super.parseData(item);
        // 微信昵称
        User user = new User();
        user.setNick(item.getString("nickname"));
        // A sex of "1" gives MALE, while "2" or "0" both give FEMALE.
        int sex = NumericUtils.parseInt(item.getString("sex"), 1);
        // 性别，1：男，其他：女
        user.setGender(sex == 1 ? Gender.MALE : Gender.FEMALE);
        // A Place is set in every case, even when city, province and country are all absent.
        Place place = new Place();
        place.setCity(item.getString("city"));
        place.setProvince(item.getString("province"));
        place.setCountry(item.getString("country"));
        user.setPlace(place);
        // 头像直接存微信头像的URL
        String avatar = item.getString("headimgurl");
        // The avatar URL fills both Photograph arguments, whereas the upload paths pass a file id
        // and a separate small-image URL.
        user.setPhoto(new Photograph(avatar, avatar));
        this.setUser(user);
        this.setUnionid(item.getString("unionid"));
    }
}
