/*
 * Base result for every API call. It carries the server status code and its message, the request's
 * URL digest, and any error or progress data that BaseRequest fills in. Subclasses extend
 * parseData to read their own payload.
 */
package com.renritor.platform.api.base;

import com.renritor.platform.net.base.ErrorItem;
import com.renritor.platform.net.base.ResultItem;

import java.io.Serializable;

public class CommonResult implements Serializable{
	
	private static final long serialVersionUID = 145780874434167769L;
	
	public int return_code = 0; // 0表示正常
	public String message; // return_code为1时返回的信息

	public String urlMd5; // api请求时url转MD5结果, 用于判断接口返回地址

	public ErrorItem error;

	public ProgressInfo progress;

	public boolean isSuccess() {
		// Only return_code decides this, and it is set only by parseData. A result filled by the
		// error path keeps the default 0 and still returns true.
		return return_code == 0;
	}

	public void parseData(ResultItem resultItem) {
		this.return_code = resultItem.getInt("return_code");
		// return_code为1时，回来会有message
		if (return_code == 1) {
			this.message = resultItem.getString("message");
		}
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("CommonResult [");
		builder.append("status=");
		builder.append(return_code);
		builder.append(", error=");
		builder.append(error);
		builder.append(", progress=");
		builder.append(progress);
		builder.append("]");
		return builder.toString();
	}
}
