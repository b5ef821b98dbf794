/*
 * Result type for a phone lookup that adds no fields; parseData only delegates to CommonResult.
 */
package com.lanvato.underwear.model.account;

import com.renritor.platform.api.base.CommonResult;
import com.renritor.platform.net.base.ResultItem;

import java.io.Serializable;

public class FindMobilePhoneResult extends CommonResult implements Serializable {
	private static final long serialVersionUID = 1117716336813783946L;

    @Override
    public void parseData(ResultItem item) {
        super.parseData(item);
    }
}
