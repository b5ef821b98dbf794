/*
 * Base for game API requests. The host comes from the platform setting "GAME_HOST_IP", and
 * subclasses supply only the path and headers.
 */
package com.renritor.platform.api.demo;

import com.renritor.platform.api.base.BaseRequest;
import com.renritor.platform.api.base.CommonResult;
import com.renritor.platform.api.base.IReturnCallback;
import com.renritor.platform.base.config.PlatformConfig;

/**
 * 游戏 请求基类
 *
 * @param <T>
 */
public abstract class BaseGameRequest<T extends CommonResult> extends
		BaseRequest<T> {

	public BaseGameRequest(IReturnCallback<T> callBack) {
		super(callBack);
	}
	
	@Override
	protected String getHostUrl() {   
		return PlatformConfig.getString("GAME_HOST_IP");
	}
}
