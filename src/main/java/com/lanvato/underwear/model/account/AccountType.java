/*
 * Lists the login account kinds, each with a fixed integer code used in server data. parseFrom
 * turns a code back into its constant, and toString gives a Chinese label for display.
 */
package com.lanvato.underwear.model.account;

public enum AccountType {

    TencentQQ(0), WeChat(1), SinaWeibo(2),

    Phone(3), Email(4);

    private final int value;

    AccountType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Inverse of getValue: 0 to 4 map to the constants in declaration order, and any other code,
     * such as 5 or -1, throws IllegalStateException with an empty message.
     */
    public static AccountType parseFrom(int value) {
        switch (value) {
        case 0:
            return TencentQQ;
        case 1:
            return WeChat;
        case 2:
            return SinaWeibo;
        case 3:
            return Phone;
        case 4:
            return Email;
        default:
            throw new IllegalStateException("");
        }
    }

    /**
     * Only the three social-login kinds count as third-party; Phone and Email fall through the
     * switch and keep false.
     */
    public boolean isThirdPartyType() {
        boolean isThirdPartyType = false;
        switch (this) {
        case TencentQQ:
        case WeChat:
        case SinaWeibo:
            isThirdPartyType = true;
            break;
        }
        return isThirdPartyType;
    }

    @Override
    public String toString() {
        // Each of the five constants has its own case, so the default branch is not reached.
        String text = null;
        switch (this) {
        case TencentQQ:
            text = "QQ账号";
            break;
        case WeChat:
            text = "微信账号";
            break;
        case SinaWeibo:
            text = "新浪微博账号";
            break;
        case Phone:
            text = "手机账号";
            break;
        case Email:
            text = "邮箱账号";
            break;
        default:
            throw new IllegalStateException("");
        }
        return text;
    }
}
