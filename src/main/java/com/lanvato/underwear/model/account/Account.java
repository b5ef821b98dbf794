package com.lanvato.underwear.model.account;

import java.io.Serializable;

/**
 * A sign-in account: its type, identify (phone number or third-party open id) and password.
 */
public class Account implements Serializable {
    private static final long serialVersionUID = 3160529436417216734L;
    private AccountType type;
    private String identify;
    private String password;

    public AccountType getType() {
        return type;
    }

    public void setType(AccountType type) {
        this.type = type;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Takes type, identify and password from the other account.
     */
    public void copyFrom(Account other) {
        this.type = other.type;
        this.identify = other.identify;
        this.password = other.password;
    }
}
