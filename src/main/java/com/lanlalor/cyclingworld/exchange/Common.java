/*
 * Holds the server endpoint URLs as string constants and two helpers that turn a parameter map
 * into request text. Every endpoint is one of two base URLs plus a resource path ending in "?".
 * getPostContent builds the form body sent with requests, as PayActivity does. getContent builds a
 * slash-separated path form instead. Both helpers drop entries whose value is null or empty and
 * follow the map's iteration order.
 */
package com.lanlalor.cyclingworld.exchange;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Common {
	/**
	 * The v1 base URL. Every endpoint below except the last two is built on it.
	 */
	public static final String BASE_URL = "http://203.0.113.10:8080/bike/api/v1/";
	/**
	 * The v1 path without scheme and host, the same path segment that ends BASE_URL.
	 */
	public static final String BASE_URL_V = "bike/api/v1/";

	/**
	 * The v2 base URL, used only by HTTP_SEND_NEWSMSCODE and HTTP_UPDATEMOBILE.
	 */
	public static final String BASE_URL2 = "http://203.0.113.10:8080/bike/api/v2/";
	public static final String BASE_URL_V2 = "bike/api/v2/";

	/**
	 * Each endpoint is a compile-time constant, so Java inlines its value into the classes that
	 * use it. Changing a base URL therefore needs those callers recompiled as well. The trailing
	 * "?" lets a query string be appended directly.
	 */
	public static final String HTTP_BANNER = BASE_URL + "banner/save_banner.do?";
	public static final String HTTP_GET_UPLOADTOKEN = BASE_URL
			+ "qiniu/get_uploadtoken.do?";
	public static final String HTTP_REGISTER = BASE_URL
			+ "bikemem/register.do?";
	public static final String HTTP_BIND_ACCOUNT = BASE_URL
			+ "wallet/bind_account.do?";
	public static final String HTTP_GENRECHARGE_ORDER = BASE_URL
			+ "wallet/genrecharge_order.do?";
	public static final String HTTP_DRAW_APPLY = BASE_URL
			+ "wallet/draw_apply.do?";
	public static final String HTTP_WALLET_LOGS = BASE_URL
			+ "wallet/wallet_logs.do?";
	public static final String HTTP_ACTIVITY_PARTS = BASE_URL
			+ "activity/activity_parts.do?";
	public static final String HTTP_ACTIVITY_REASONS = BASE_URL
			+ "activity/activity_reasons.do?";
	public static final String HTTP_QUERY_INSURANCES = BASE_URL
			+ "insurance/query_insurances.do?";
	public static final String HTTP_ACTIVITY_COMMENTS = BASE_URL
			+ "activity/activity_comments.do?";
	public static final String HTTP_ACTIVITY_DETAILS = BASE_URL
			+ "activity/activity_details.do?";
	public static final String HTTP_SAVE_ACTIVITY = BASE_URL
			+ "activity/save_activity.do?";
	public static final String HTTP_QUERY_ACTIVITIES = BASE_URL
			+ "activity/query_activities.do?";
	public static final String HTTP_ACTIVITY_COMMENT = BASE_URL
			+ "activity/activity_comment.do?";
	public static final String HTTP_ACTIVITY_MY_APPLIES = BASE_URL
			+ "activity/activity_my_applies.do?";
	public static final String HTTP_ACTIVITY_EXT = BASE_URL
			+ "activity/activity_ext.do?";
	public static final String HTTP_ACTIVITY_TYPES = BASE_URL
			+ "activity/activity_types.do?";
	public static final String HTTP_ACTIVITY_NEARBIES = BASE_URL
			+ "activity/activity_nearbies.do?";
	

	public static final String HTTP_ADDRESS = BASE_URL + "bike/address.do?";

	public static final String HTTP_SCANNING = BASE_URL + "bike/scanning.do?";
	public static final String HTTP_TIME = BASE_URL + "bike/time.do?";
	public static final String HTTP_LOGIN = BASE_URL + "bikemem/login.do?";
	public static final String HTTP_TOKEN = BASE_URL + "refresh/token.do?";
	public static final String HTTP_RIDE_LIST = BASE_URL
			+ "bikeriding/ride_list.do?";
	public static final String HTTP_MONTH_STATS = BASE_URL
			+ "bikeriding/month_stats.do?";
	public static final String HTTP_STATS = BASE_URL + "bikeriding/stats.do?";
	public static final String HTTP_DETAIL = BASE_URL + "bikeriding/detail.do?";
	public static final String HTTP_BIKEMSG_LIST = BASE_URL
			+ "bikemsg/list.do?";
	public static final String HTTP_RANKLIST = BASE_URL + "rank/list.do?";
	public static final String HTTP_SAVE_PERSONAL = BASE_URL
			+ "bikemem/save_personal.do?";
	public static final String HTTP_GET_PERSONAL = BASE_URL
			+ "bikemem/get_personal.do?";
	public static final String HTTP_BIKERIDING_SAVE = BASE_URL
			+ "bikeriding/save.do?";
	public static final String HTTP_MAIN_PAGEINFO = BASE_URL
			+ "bikemem/main_pageinfo.do?";
	public static final String HTTP_OTHER_PAGE = BASE_URL
			+ "bikemem/other_page.do?";

	public static final String HTTP_GEREPWD_SMS = BASE_URL
			+ "bikemem/gerepwd_sms.do?";
	public static final String HTTP_RESETPWD = BASE_URL
			+ "bikemem/resetpwd.do?";
	public static final String HTTP_UPDATEPWD = BASE_URL
			+ "bikemem/updatepwd.do?";
	public static final String HTTP_ATTEN_LIST = BASE_URL
			+ "bikemem/atten_list.do?";
	public static final String HTTP_BE_ATTEN_LIST = BASE_URL
			+ "bikemem/be_atten_list.do?";
	public static final String HTTP_DEL = BASE_URL + "bikeriding/del.do?";
	public static final String HTTP_PRAISE = BASE_URL + "bikeriding/praise.do?";
	public static final String HTTP_ATTEN = BASE_URL + "bikemem/atten.do?";
	public static final String HTTP_ADDSUGGESTION = BASE_URL
			+ "member/addSuggesTion.do?";
	public static final String HTTP_GETVALIDCODE = BASE_URL
			+ "register/getvalidcode.do?";
	public static final String HTTP_LAST_VERSION = BASE_URL
			+ "version/last_version.do?";
	public static final String HTTP_GETPROTOCOL = BASE_URL
			+ "register/getprotocol.do?";
	public static final String HTTP_DISCLAIMER = BASE_URL
			+ "activity/disclaimer.do?";
	public static final String HTTP_ACTIVITY_MY_RELEASES = BASE_URL
			+ "activity/activity_my_releases.do?";
	public static final String HTTP_QUERY_APPLY_PERSONNELS = BASE_URL
			+ "activity/query_apply_personnels.do?";
	public static final String HTTP_UPDATE_ACTIVITY= BASE_URL
			+ "activity/update_activity.do?";
	
	/**
	 * PayActivity posts access_token and the application id here to pay from the wallet.
	 */
	public static final String HTTP_APPLY_PAYMENT=BASE_URL
			+ "activity/apply_payment.do?";
	public static final String HTTP_SAVE_ACTIVITY_APPLY= BASE_URL
			+ "activity/save_activity_apply.do?";
	public static final String HTTP_ACTIVITY_DELETE= BASE_URL
			+ "activity/activity_delete.do?";
	public static final String HTTP_APPLY_CANCEL= BASE_URL
			+ "activity/apply_cancel.do?";
	/**
	 * PayActivity posts only access_token here and reads datas.walletAmount from the reply.
	 */
	public static final String HTTP_WALLETINFO= BASE_URL
			+ "wallet/walletinfo.do?";
	public static final String HTTP_APPLY_EXAM= BASE_URL
			+ "activity/apply_exam.do?";
	public static final String HTTP_APPLY_MESSAGE= BASE_URL
			+ "activity/apply_message.do?";
	public static final String HTTP_APPLY_DETAIL= BASE_URL
			+ "activity/apply_detail.do?";
	
	
	public static final String HTTP_GETARTICLELIST= BASE_URL
			+ "member/getArticleList.do?";
	public static final String HTTP_GETABOUT= BASE_URL
			+ "member/getAbout.do?";
	public static final String HTTP_AREA_CITY= BASE_URL
			+ "area/area_city.do?";
	public static final String HTTP_ROUTE_SEARCH= BASE_URL
			+ "route/search.do?";
	public static final String HTTP_ROUTE_DETAIL= BASE_URL
			+ "route/detail.do?";
	public static final String HTTP_ROUTE_ADD= BASE_URL
			+ "route/add.do?";
	public static final String HTTP_ROUTE_LIST= BASE_URL
			+ "route/list.do?";
	
	public static final String HTTP_ROUTE_DEL= BASE_URL
			+ "route/del.do?";
	
	public static final String HTTP_GRADE_RIDE= BASE_URL
			+ "bikeriding/grade_ride.do?";
	public static final String HTTP_LOGOUT= BASE_URL
			+ "member/logout.do?";
	/**
	 * This endpoint and HTTP_UPDATEMOBILE are the only ones built on the v2 base.
	 */
	public static final String HTTP_SEND_NEWSMSCODE= BASE_URL2
			+ "member/send_newsmscode.do?";
	public static final String HTTP_UPDATEMOBILE= BASE_URL2
			+ "member/updateMobile.do?";
	
	
	/***************
	 * assign post content by param key
	 */
	public static String getContent(HashMap<String, String> param) {
		String content = "";
		// A HashMap gives no fixed iteration order, so the order of segments is not the order in
		// which keys were put.
		Set<java.util.Map.Entry<String, String>> set = param.entrySet();
		Iterator<java.util.Map.Entry<String, String>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			// TextUtils.isEmpty is true for both null and "", so such entries leave no segment at
			// all, key included.
			if (!TextUtils.isEmpty(entry.getValue())) {
				// Example: {id: "7", page: ""} yields "/id/7", because the empty page entry is
				// skipped.
				content += "/" + entry.getKey() + "/" + entry.getValue();

			}
		}
		// An empty map, or one whose values are all empty, returns "".
		return content;
	}

	/**
	 * Builds "key=value" pairs joined by "&" with no leading separator. PayActivity passes the
	 * result to ExchangeBean.setPostContent as the request body.
	 */
	public static String getPostContent(HashMap<String, String> param) {
		String content = "";
		// Tracks whether a pair has been written yet, rather than whether this is the first map
		// entry. A skipped empty first entry therefore does not cause a leading "&".
		boolean firstKey = true;

		Set<java.util.Map.Entry<String, String>> set = param.entrySet();
		Iterator<java.util.Map.Entry<String, String>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			// Entries with a null or empty value are omitted entirely, so the server sees such a
			// parameter as absent.
			if (!TextUtils.isEmpty(entry.getValue())) {
				if (firstKey) {
					content += entry.getKey() + "=" + entry.getValue();
					firstKey = false;
				} else {
					// Example: {access_token: "abc", id: "7"} gives "access_token=abc&id=7" or
					// "id=7&access_token=abc", depending on HashMap order. With id empty, it gives
					// just "access_token=abc".
					content += "&" + entry.getKey() + "=" + entry.getValue();
				}
			}
		}
		// Returns "" when no entry has a value.
		return content;
	}

}
