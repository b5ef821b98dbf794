/*
 * Parsed response for a page of gift bags. After the common status fields it reads an image
 * domain, a next-page flag and a list of entries from the data section. Each entry becomes a
 * GiftBagInfo whose icon path is prefixed with that domain.
 */
package com.renritor.platform.api.demo.model;

import com.renritor.platform.api.base.CommonResult;
import com.renritor.platform.api.demo.model.entity.GiftBagInfo;
import com.renritor.platform.net.base.ResultItem;
import com.renritor.platform.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包list
 */
public class GiftBagVo extends CommonResult {

	private static final long serialVersionUID = -1402501460564216812L;

	private String boxpicDomain;

	private boolean hasNextPage;

	private List<GiftBagInfo> giftBagVos;

	public String getBoxpicDomain() {
		return boxpicDomain;
	}

	public void setBoxpicDomain(String boxpicDomain) {
		this.boxpicDomain = boxpicDomain;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public List<GiftBagInfo> getGiftBagVos() {
		return giftBagVos;
	}

	public void setGiftBagVos(List<GiftBagInfo> giftBagVos) {
		this.giftBagVos = giftBagVos;
	}

	@Override
	public void parseData(ResultItem item) {

		// The superclass call first fills return_code, and message when the code is 1.
		super.parseData(item);

		// The domain must be stored before the loop, because every icon path below is built from
		// it.
		setBoxpicDomain(item.getString("data|boxpicDomain"));
		setHasNextPage(item.getBoolean("data|hasNextPage"));

		List<ResultItem> resultDatas = item
				.getItems("data|resultData");
		// With a missing or empty list, giftBagVos keeps its previous value, which is null on a
		// fresh object, rather than an empty list.
		if (resultDatas != null && !resultDatas.isEmpty()) {
			List<GiftBagInfo> giftBagVos = new ArrayList<GiftBagInfo>();
			for (ResultItem vo : resultDatas) {
				 GiftBagInfo giftBagVo = new GiftBagInfo();
				 giftBagVo.setBeginTime(vo.getString("beginTime"));
				 giftBagVo.setEndTime(vo.getString("endTime"));
				 giftBagVo.setId(vo.getLong("id"));
				 // The path is plain string concatenation. A domain of "img/" and an iconPath of
				 // "a.png" give "img/a.png", and a null domain becomes the text "null" in front.
				 giftBagVo.setIconPath(getBoxpicDomain()
						+ vo.getString("iconPath"));
				giftBagVo.setTitle(vo.getString("title"));
				giftBagVo.setContent(vo.getString("content"));  
				giftBagVo.setGetBeginTime(vo.getInt("getBeginTime"));
				giftBagVo.setGetEndTime(vo.getInt("getEndTime"));
				giftBagVo.setGiftNumber(vo.getInt("giftNumber"));
				giftBagVo.setGiftNumbered(vo.getInt("giftNumbered"));
				giftBagVo.setIfGet(vo.getBoolean("ifGet"));
				giftBagVo.setResourceId(vo.getLong("resourceId"));

				giftBagVos.add(giftBagVo);
			}
			this.setGiftBagVos(giftBagVos);
		}

		Logger.d("parseData", this.toString());

	}

	@Override
	public String toString() { 
		StringBuilder builder = new StringBuilder();
		// The common status, error and progress text comes first, followed directly by the gift
		// bag fields.
		builder.append(super.toString());
		builder.append("GiftBag [boxpicDomain=");
		builder.append(boxpicDomain);
		builder.append(", hasNextPage=");
		builder.append(hasNextPage);
		builder.append(", giftBagVos=");
		builder.append(giftBagVos);
		builder.append("]");
		return builder.toString();
	}
}
