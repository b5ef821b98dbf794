/*
 * Parses the reply to a location upload; it adds no fields and no parsing of its own beyond what
 * CommonResult does.
 */
package com.lanvato.underwear.model.system;

import com.renritor.platform.api.base.CommonResult;
import com.renritor.platform.net.base.ResultItem;

import java.io.Serializable;

/**
 * 上传用户地理位置信息
 */
public class LocactionBeanResult extends CommonResult implements Serializable{
    private static final long serialVersionUID = -5829158086387048113L;
    
    @Override
    public void parseData(ResultItem data) {
        super.parseData(data);
    }
    
}
