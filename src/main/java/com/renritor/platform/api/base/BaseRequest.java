/*
 * Base for typed HTTP API calls. exec builds an HttpRequest from subclass hooks (host and path,
 * method, data type, request type, download settings and headers). It turns the subclass's public
 * fields into request parameters and sends the request. Each network event comes back through
 * doCallBack. For every event except START, doCallBack creates a fresh result object by reflection
 * and fills it from the success, error or progress data. It then hands the event and result to the
 * caller's IReturnCallback. The request field is set only by exec, so cancel does nothing before
 * exec has run.
 */
package com.renritor.platform.api.base;

import android.text.TextUtils;

import com.renritor.platform.net.base.IRequestCallBack;
import com.renritor.platform.net.base.IResponseItem;
import com.renritor.platform.net.base.ProtocolType.ResponseEvent;
import com.renritor.platform.net.base.ResultItem;
import com.renritor.platform.net.http.HttpRequest;
import com.renritor.platform.net.http.ResponseDataType;
import com.renritor.platform.net.http.ResponseDataType.HttpMethod;
import com.renritor.platform.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public abstract class BaseRequest<T extends CommonResult> {

	protected String TAG = getClass().getSimpleName();

	protected IReturnCallback<T> callback;

	protected HttpRequest request;

	public BaseRequest(IReturnCallback<T> callBack) {
		this.callback = callBack;
	}

	/**
	 * 回调事件
	 * 
	 * @param event
	 * @param responseItem
	 */
	private void doCallBack(ResponseEvent event, IResponseItem responseItem) {
		try {
			T result = null;

			// 0 .无论成功失败，创建返回结果对象
			if (event != ResponseEvent.START) {
				result = getResultObj();

				// Only download and upload requests get a ProgressInfo. Other request types
				// therefore skip progress events below.
				if (ResponseDataType.RequestType.DOWNLOAD == request
						.getRequestType()
						|| ResponseDataType.RequestType.UPLOAD == request
								.getRequestType()) {
					result.progress = new ProgressInfo();
				}
			}

			// 1 .成功和失败的处理方法
			if (event == ResponseEvent.SUCCESS) {
				parseSuccess(result, responseItem);

			} else if (event == ResponseEvent.ERROR
					|| event == ResponseEvent.CANCEL) {
				parseError(result, responseItem);

			} else if (event == ResponseEvent.PROGRESS) {

				if (result.progress == null) {
					Logger.d(TAG, "no progress no docallBack:" + result);
					// Returning here means the callback is not told about this progress event at
					// all.
					return;
				}

				parseProgress(result, responseItem);

			}

			// 3 .调用回调方法,告知外界
			callback.onReturn(event, result);

		} catch (Exception e) {
			// Any exception while building or parsing the result is logged, and the callback is
			// not invoked for that event.
			e.printStackTrace();
			Logger.e(TAG, "doCallBack Exception:" + e.toString());
		}
	}

	/**
	 * 解析成功数据
	 * 
	 * @param result
	 *            需要被填充的结果对象
	 * @param responseItem
	 *            返回结果的中间对象
	 */
	@SuppressWarnings("unchecked")
	protected void parseSuccess(T result, IResponseItem responseItem) {
		if (responseItem == null) {
			return;
		}

		// The result is filled only when the response holds a ResultItem. urlMd5 is copied either
		// way.
		ResultItem resultItem = responseItem
				.getResultItem(ResultItem.class);

		if (resultItem != null) {
			result.parseData(resultItem);
		}
		result.urlMd5 = responseItem.getUrlMd5();
	}

	/**
	 * 解析异常数据
	 * 
	 * @param result
	 *            需要被填充的结果对象
	 * @param responseItem
	 *            返回结果的中间对象
	 */
	protected void parseError(T result, IResponseItem responseItem) {
		if (responseItem == null) {
			return;
		}
		// return_code is left at its default here, so only error carries the failure.
		result.error = responseItem.getErrorItem();
		result.urlMd5 = responseItem.getUrlMd5();
	}

	/**
	 * 解析进度数据
	 * 
	 * @param result
	 *            需要被填充的结果对象
	 * @param responseItem
	 *            返回结果的中间对象
	 */
	protected void parseProgress(T result, IResponseItem responseItem) {
		result.progress.totalSize = responseItem.getTotalSize();
		result.progress.completeSize = responseItem.getCompleteSize();
		result.urlMd5 = responseItem.getUrlMd5();
	}

	/**
	 * 执行请求
	 */
	public final void exec(final String prefix_param) {
		// doCallBack reads this.request, so the field must be assigned before any event can
		// arrive.
		this.request = new HttpRequest(new IRequestCallBack() {

			@Override
			public void onResponseEvent(ResponseEvent event,
					IResponseItem responseItem) {
				doCallBack(event, responseItem);
			}
		});
		request.setEncode("UTF-8");
		// The full URL is the host followed by the path, with no separator added, so one of them
		// must supply the slash.
		request.setUrl(getHostUrl() + getTypeURL());

		// These hooks call methods on request, so they run only after it is created.
		setMethod();
		setDataType();
		setRequestType();

		if (getSavePath() != null) {
			request.setSavePath(getSavePath());
		}

		// The download size is passed on only when positive, so the default of 0 leaves the
		// request unchanged.
		if (getCurrentDownloadSize() > 0) {
			request.setCurrentDownloadSize(getCurrentDownloadSize());
		}

		if (getMd5Code() != null) {
			request.setMd5Code(getMd5Code());
		}

		// Parameters and headers are added last, just before send.
		buildParams(prefix_param);
		buildHeaderParams(getHeader());
		request.send();
	}


	/**
	 * 取消请求
	 */
	public final void cancel() {
		if (request != null) {
			request.cancel();
		}
	}

	/**
	 * 重载的时添加默认的配置
	 */
	protected void setMethod() {
		request.setMethod(HttpMethod.POST);
	};

	protected void setDataType() {
		request.setDataType(ResponseDataType.JSON);
	};

	protected void setRequestType() {
		request.setRequestType(ResponseDataType.RequestType.CDATA);
	}

	protected long getCurrentDownloadSize() {
		return 0;
	};

	protected String getSavePath() {
		return null;
	}

	protected String getMd5Code() {
		return null;
	}

	/**
	 * 通过反射 获取对象
	 */
	@SuppressWarnings("unchecked")
	protected T getResultObj() {
		T t = null;
		try {
			// 根据子类的类型
			Type type = getClass().getGenericSuperclass();
			// The type argument is taken from the runtime class's direct generic superclass. For
			// AllGiftBagRequest the superclass is BaseGameRequest<GiftBagVo>, which yields
			// GiftBagVo. The result class needs a public no-argument constructor, and any failure
			// returns null.
			Class<T> clazz = (Class<T>) ((ParameterizedType) type)
					.getActualTypeArguments()[0];

			t = clazz.newInstance();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * 获取post 请求的路径
	 */
	protected abstract String getTypeURL();

	protected abstract String getHostUrl();

	protected abstract Map<String, String> getHeader();

	/**
	 * 根据子类的字段，构建请求参数
	 */
	protected void buildParams(String prefix_param) {
		Class<?> classType = getClass();
		// getFields lists only public fields, inherited ones included, so protected members such
		// as TAG and callback are not sent. With prefix "p", field userId becomes parameter
		// "p.userId".
		Field[] fields = classType.getFields();
		if (fields != null && fields.length > 0) {

			for (Field field : fields) {
				String name = field.getName();
				Object value = null;

				try {
					value = field.get(this);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Null values are skipped. Primitive fields such as int page are boxed and so are
				// always sent.
				if (value != null) {
					if (!TextUtils.isEmpty(prefix_param)) {
						request.addParam(prefix_param + "." + name, value);
					} else {
						request.addParam(name, value);
					}

				}
			}
		}
	}

	private void buildHeaderParams(Map<String, String> header) {
		// A null or empty header map adds no headers.
		if (header == null || header.isEmpty()) {
			return;
		}

		for (Map.Entry<String, String> item : header.entrySet()) {
			request.addHttpHeader(item.getKey(), item.getValue());
		}
	}

}
