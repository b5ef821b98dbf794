/*
 * Requests a page of gift bags for a user. The public fields userId and page become request
 * parameters, and the response is parsed into a GiftBagVo.
 */
package com.renritor.platform.api.demo;

import com.renritor.platform.api.base.IReturnCallback;
import com.renritor.platform.api.demo.model.GiftBagVo;

import java.util.Map;

/**
 * 礼包 类
 *
 */
public class AllGiftBagRequest extends BaseGameRequest<GiftBagVo> {

	/** 用户ID */
	public String userId;

	/** 分页的页数 */
	public int page;  

	public AllGiftBagRequest(IReturnCallback<GiftBagVo> callBack) {
		super(callBack);
	}

	@Override
	protected String getTypeURL() {
		return "service/game/giftbag/giftbadlist.json";
	}

	@Override
	protected Map<String, String> getHeader() {
		return null;
	}
}
