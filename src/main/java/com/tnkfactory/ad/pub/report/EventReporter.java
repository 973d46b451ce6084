package com.tnkfactory.ad.pub.report;

import android.content.Context;

import com.tnkfactory.ad.pub.AdConfig;
import com.tnkfactory.ad.pub.StringLookup;
import com.tnkfactory.framework.vo.ValueObject;

import java.util.Map;

/**
 * 이벤트를 서버에 보고하는 클래스 
 */
public final class EventReporter extends BaseReporter {	
	private AdConfig config;
	
	/**
	 * The server URL is fixed when the reporter is built; config is kept so each report reads the
	 * current appId and userId.
	 */
	public EventReporter(Context context, AdConfig config) {
		super(context, config.serverUrl);
		this.config = config;
	}
	
	/**
	 * 서버에 이벤트를 보고한다.
	 * 
	 * @param eventCode 이벤트
	 * @param params 추가 파라미터 
	 * @param callback 콜백
	 */
	public final void report(int eventCode, Map<String, Object> params, Callback callback) {
		ValueObject param = new ValueObject();
		param.add(params);
		// Arguments go in a fixed order: appId, userId, eventCode, then the extra params wrapped
		// in a ValueObject.
		send(StringLookup.lookup("d66d03d8e0"), StringLookup.lookup("d66a0e95ec42825dfa7b614c1df638a086df17102b4b"), new Object[] { config.appId, config.userId, eventCode, param }, callback);
	}
}
