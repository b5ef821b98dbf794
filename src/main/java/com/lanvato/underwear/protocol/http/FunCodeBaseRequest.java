/*
 * Common parent for requests built on the platform BaseRequest, limiting the result type to a
 * CommonResult subclass. Subclasses supply the host and path and may replace the header map, which
 * is null by default.
 */
package com.lanvato.underwear.protocol.http;

import com.renritor.platform.api.base.BaseRequest;
import com.renritor.platform.api.base.CommonResult;
import com.renritor.platform.api.base.IReturnCallback;

import java.util.Map;

public abstract class FunCodeBaseRequest <T extends CommonResult> extends BaseRequest<T> {

    public FunCodeBaseRequest(IReturnCallback<T> callBack) {
        super(callBack);
    }


    @Override
    protected Map<String,String > getHeader() {
        return null;
    }
}
