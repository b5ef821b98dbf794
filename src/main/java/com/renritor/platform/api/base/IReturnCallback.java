/*
 * Receives each request event along with its parsed result.
 */
package com.renritor.platform.api.base;

import com.renritor.platform.net.base.ProtocolType.ResponseEvent;

public interface IReturnCallback<T extends CommonResult> {

	public void onReturn(ResponseEvent event, T returnResult);
}
