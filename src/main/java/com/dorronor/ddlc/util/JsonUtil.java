/*
 * Turns server response text into the app's bean objects, one static parser per response shape.
 * Each parser follows the same path: a null or empty input returns null at once, the text goes
 * through string2Json, and then org.json parses it and its entries are copied key by key into
 * beans through setters. Most parsers read a JSON array; getConfigData and getFirdayDetail read
 * objects. Any JSONException is caught and printed, so the caller gets null when parsing fails
 * before a result exists, or a partly filled list or bean when it fails later. getPushList returns
 * nothing and writes flags and ids into static fields of MyApplication instead.
 */
package com.dorronor.ddlc.util;

import com.dorronor.ddlc.activity.MyApplication;
import com.dorronor.ddlc.object.BankClientBean;
import com.dorronor.ddlc.object.BankListBean;
import com.dorronor.ddlc.object.BusinessmanBean;
import com.dorronor.ddlc.object.ClientInfoBean;
import com.dorronor.ddlc.object.ConfigBean;
import com.dorronor.ddlc.object.DoneBusinessBean;
import com.dorronor.ddlc.object.FirdayBean;
import com.dorronor.ddlc.object.GiftBean;
import com.dorronor.ddlc.object.ManagerListBean;
import com.dorronor.ddlc.object.MessageBean;
import com.dorronor.ddlc.object.MoneyBean;
import com.dorronor.ddlc.object.ProductBean;
import com.dorronor.ddlc.object.ScoreDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no state of its own, so parsers can be called from anywhere
 * without setup; the only shared state touched is in MyApplication, through getPushList.
 */
public class JsonUtil {

	
	/**
	 * Removes the two-character escape sequences backslash-b, backslash-f, backslash-n,
	 * backslash-r and backslash-t from the raw text, not real control characters. For example, the
	 * text a\nb (a backslash followed by n) becomes ab, so escaped breaks inside JSON strings
	 * disappear instead of being decoded. The input must not be null, because replace is called on
	 * it directly; every caller checks that first.
	 */
	public static String string2Json(String s) {
		s = s.replace("\\b", "");
		s = s.replace("\\f", "");
		s = s.replace("\\n", "");
		s = s.replace("\\r", "");
		s = s.replace("\\t", "");
        return s;
	}
	
	
	
	/**
	 * Parses a single JSON object. It returns null for null or empty input or when the text is not
	 * a valid object. Otherwise it returns a bean whose socket comes from "socket" and whose image
	 * URL comes from "static"; either field stays unset when its key is absent.
	 */
	public static ConfigBean getConfigData(String result) {
		ConfigBean bean = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return bean;
		}
		
		try {
			JSONObject json = new JSONObject(tempResult);
			if(json != null) {
				bean = new ConfigBean();
				if(json.has("socket")) {
					bean.setSocket(json.getString("socket"));
				}
				if(json.has("static")) {
					bean.setImageUrl(json.getString("static"));
				}
			}
		} catch (JSONException e) {
			// The failure is only printed, so callers can tell it apart from success only by the
			// null result.
			e.printStackTrace();
		}
		
		return bean;
	}
	
	/**
	 * Expects an array of objects and builds one MoneyBean per element, in array order; an empty
	 * array gives an empty list, not null. Every key is optional and a missing one leaves that
	 * field unset; "pushID" becomes the money push id.
	 */
	public static List<MoneyBean> getMoneyList(String result) {
		List<MoneyBean> moneyList = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return moneyList;
		}
		
		try {
			JSONArray array = new JSONArray(tempResult);
			if(array != null) {
				moneyList = new ArrayList<MoneyBean>();
				// If an element throws JSONException partway through, the catch returns the list
				// holding the beans built before it. Elements must be objects, because the cast
				// accepts nothing else and only JSONException is caught.
				for(int i = 0; i < array.length(); i++) {
					JSONObject json = (JSONObject) array.opt(i);
					MoneyBean bean = new MoneyBean();
					if(json.has("id")) {
						bean.setId(json.getString("id"));
					}
					if(json.has("name")) {
						bean.setName(json.getString("name"));
					}
					if(json.has("maxRate")) {
						bean.setMaxRate(json.getString("maxRate"));
					}
					if(json.has("startMoney")) {
						bean.setStartMoney(json.getString("startMoney"));
					}
					if(json.has("expire")) {
						bean.setExpire(json.getString("expire"));
					}
					if(json.has("state")) {
						bean.setState(json.getString("state"));
					}
					if(json.has("pushID")) {
						bean.setMoneyPushId(json.getString("pushID"));
					}
					moneyList.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return moneyList;
	}
	

	/**
	 * Reads only the first array element and ignores the rest. An empty array makes getJSONObject
	 * throw, and once that is caught the result is null. "takeinRequire" feeds setTakeRequire and
	 * "indexNumber" feeds setTakeNumber; the list parser reads neither key, nor "rate", "type",
	 * "level" or "moneyType".
	 */
	public static MoneyBean getMoneyDetail(String result) {
		MoneyBean bean = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return bean;
		}
		
		try {
			JSONArray array = new JSONArray(tempResult);
			if(array != null) {
				JSONObject json = array.getJSONObject(0);
				bean = new MoneyBean();
				if(json.has("id")) {
					bean.setId(json.getString("id"));
				}
				if(json.has("name")) {
					bean.setName(json.getString("name"));
				}
				if(json.has("rate")) {
					bean.setRate(json.getString("rate"));
				}
				if(json.has("maxRate")) {
					bean.setMaxRate(json.getString("maxRate"));
				}
				if(json.has("type")) {
					bean.setType(json.getString("type"));
				}
				if(json.has("level")) {
					bean.setLevel(json.getString("level"));
				}
				if(json.has("moneyType")) {
					bean.setMoneyType(json.getString("moneyType"));
				}
				if(json.has("startMoney")) {
					bean.setStartMoney(json.getString("startMoney"));
				}
				if(json.has("expire")) {
					bean.setExpire(json.getString("expire"));
				}
				if(json.has("investStartDate")) {
					bean.setInvestStartDate(json.getString("investStartDate"));
				}
				if(json.has("introduce")) {
					bean.setIntroduce(json.getString("introduce"));
				}
				if(json.has("takeinRequire")) {
					bean.setTakeRequire(json.getString("takeinRequire"));
				}
				if(json.has("startBuyDate")) {
					bean.setStartBuyDate(json.getString("startBuyDate"));
				}
				if(json.has("endBuyDate")) {
					bean.setEndBuyDate(json.getString("endBuyDate"));
				}
				if(json.has("indexNumber")) {
					bean.setTakeNumber(json.getString("indexNumber"));
				}
				if(json.has("state")) {
					bean.setState(json.getString("state"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bean;
	}

	
	/**
	 * Same array-to-list pattern as getMoneyList: "publishTime" becomes the message date and
	 * "pushID" the message push id.
	 */
	public static List<MessageBean> getMessageList(String result) {
		List<MessageBean> messageList = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return messageList;
		}
		
		try {
			JSONArray array = new JSONArray(tempResult);
			if(array != null) {
				messageList = new ArrayList<MessageBean>();
				for(int i = 0; i < array.length(); i++) {
					JSONObject json = (JSONObject) array.opt(i);
					MessageBean bean = new MessageBean();
					if(json.has("id")) {
						bean.setMessageId(json.getString("id"));
					}
					if(json.has("title")) {
						bean.setMessageTitle(json.getString("title"));
					}
					if(json.has("publishTime")) {
						bean.setMessageDate(json.getString("publishTime"));
					}
					if(json.has("content")) {
						bean.setMessageContent(json.getString("content"));
					}
					if(json.has("pushID")) {
						bean.setMessagePushId(json.getString("pushID"));
					}
					
					messageList.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return messageList;
	}
	
	
	/**
	 * List entries use "content" and "date", whereas getFirdayDetail fills the same bean fields
	 * from "contents" and "publishDate".
	 */
	public static List<FirdayBean> getFirdayList(String result) {
		List<FirdayBean> firdayList = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return firdayList;
		}
		
		try {
			JSONArray array = new JSONArray(tempResult);
			if(array != null) {
				firdayList = new ArrayList<FirdayBean>();
				for(int i = 0; i < array.length(); i++) {
					JSONObject json = (JSONObject) array.opt(i);
					FirdayBean bean = new FirdayBean();
					if(json.has("id")) {
						bean.setFirdayId(json.getString("id"));
					}
					if(json.has("title")) {
						bean.setFirdayTitle(json.getString("title"));
					}
					if(json.has("content")) {
						bean.setFirdayContent(json.getString("content"));
					}
					if(json.has("iconURL")) {
						bean.setFirdayIconUrl(json.getString("iconURL"));
					}
					if(json.has("date")) {
						bean.setFirdayDate(json.getString("date"));
					}
					if(json.has("pushID")) {
						bean.setFirdayPushId(json.getString("pushID"));
					}
					
					firdayList.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return firdayList;
	}
	
	
	/**
	 * Each element gets its id and "serviceType", then a state label and a time derived from two
	 * timestamp keys.
	 */
	public static List<DoneBusinessBean> getBusinessList(String result) {
		List<DoneBusinessBean> businessList = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return businessList;
		}
		
		try {
			JSONArray array = new JSONArray(tempResult);
			if(array != null) {
				businessList = new ArrayList<DoneBusinessBean>();
				for(int i = 0; i < array.length(); i++) {
					JSONObject json = (JSONObject) array.opt(i);
					DoneBusinessBean bean = new DoneBusinessBean();
					if(json.has("id")) {
						bean.setBusinessId(json.getString("id"));
					}
					if(json.has("serviceType")) {
						bean.setBusinessType(json.getString("serviceType"));
					}
					// Worked cases: {"completionTime":"T1"} gives the completed label and time T1;
					// {"completionTime":"","endTime":"T2"} gives the terminated label and time T2;
					// {"completionTime":"null"} with no endTime gives the not-completed label and
					// an empty time. If the completionTime key is missing, no state is set at all,
					// even when endTime is present.
					boolean hasCompletionTime = json.has("completionTime");
					// Defaults to empty so that every bean receives a non-null time, including
					// beans left without a state.
					String time = "";
					if(hasCompletionTime){
						// The text null is treated the same as a zero-length value, so it never
						// counts as a timestamp.
						if(json.getString("completionTime").length() >0 && !"null".equals(json.getString("completionTime"))) {
							bean.setBusinessState("已完成");
							time = json.getString("completionTime").toString();
						} else if(json.optString("endTime").length() >0 && !"null".equals(json.optString("endTime"))) {
							bean.setBusinessState("已终止");
							time = json.getString("endTime").toString();
						} else {
							bean.setBusinessState("未完成");
						}
					}
					bean.setBusinessTypeTime(time);
					businessList.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return businessList;
	}
	
	
	
	/**
	 * List entries read "describe" and "image_url", while getGifDetail fills the same fields from
	 * "gDescribe" and "imageUrl".
	 */
	public static List<GiftBean> getGiftList(String result) {
		List<GiftBean> giftList = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return giftList;
		}
		
		try {
			JSONArray array = new JSONArray(tempResult);
			if(array != null) {
				giftList = new ArrayList<GiftBean>();
				for(int i = 0; i < array.length(); i++) {
					JSONObject json = (JSONObject) array.opt(i);
					GiftBean bean = new GiftBean();
					if(json.has("id")) {
						bean.setGiftId(json.getString("id"));
					}
					if(json.has("name")) {
						bean.setGiftName(json.getString("name"));
					}
					if(json.has("describe")) {
						bean.setGiftDes(json.getString("describe"));
					}
					if(json.has("image_url")) {
						bean.setGiftPhoto(json.getString("image_url"));
					}
					if(json.has("req_points")) {
						bean.setNeedScore(json.getString("req_points"));
					}
					
					giftList.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return giftList;
	}
	

	
	/**
	 * Uses only the first array element, and an empty array ends in a caught exception and a null
	 * result. Unlike the list parser, it also reads "endtime" and "uptime".
	 */
	public static GiftBean getGifDetail(String result) {
		GiftBean bean = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return bean;
		}
		
		try {
			JSONArray array = new JSONArray(tempResult);
			if(array != null) {
				JSONObject json = array.getJSONObject(0);
				bean = new GiftBean();
				if(json.has("id")) {
					bean.setGiftId(json.getString("id"));
				}
				if(json.has("name")) {
					bean.setGiftName(json.getString("name"));
				}
				if(json.has("gDescribe")) {
					bean.setGiftDes(json.getString("gDescribe"));
				}
				if(json.has("imageUrl")) {
					bean.setGiftPhoto(json.getString("imageUrl"));
				}
				if(json.has("req_points")) {
					bean.setNeedScore(json.getString("req_points"));
				}
				if(json.has("endtime")) {
					bean.setGifEndTime(json.getString("endtime"));
				}
				if(json.has("uptime")) {
					bean.setGifUpTime(json.getString("uptime"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bean;
	}
	
	
	
	/**
	 * Uses only the first element and reads the same keys as getMessageList except "pushID". An
	 * empty array returns null through the caught exception.
	 */
	public static MessageBean getMessageDetail(String result) {
		MessageBean bean = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return bean;
		}
		
		try {
			JSONArray array = new JSONArray(tempResult);
			if(array != null) {
				JSONObject json = array.getJSONObject(0);
				bean = new MessageBean();
				if(json.has("id")) {
					bean.setMessageId(json.getString("id"));
				}
				if(json.has("title")) {
					bean.setMessageTitle(json.getString("title"));
				}
				if(json.has("publishTime")) {
					bean.setMessageDate(json.getString("publishTime"));
				}
				if(json.has("content")) {
					bean.setMessageContent(json.getString("content"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bean;
	}

	

	/**
	 * Returns null for null or empty input or when the detail part does not parse. Once that part
	 * parses, the bean already exists, so later failures in the shops or detail steps still return
	 * a non-null bean with whatever fields were set.
	 */
	public static FirdayBean getFirdayDetail(String result) {
		FirdayBean bean = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return bean;
		}

		// The response is a detail object followed directly by a shops object
		String detailResult = tempResult.substring(0, tempResult.indexOf("]}") + 2);
		// The split uses only the first "]}". The detail part keeps those two characters so it
		// closes as an object, and the remainder is the shops part. For example,
		// {"detail":[{"id":"1"}]}{"shops":[]} splits into {"detail":[{"id":"1"}]} and
		// {"shops":[]}. Without "]}", indexOf gives -1, so the detail part is only the first
		// character; it fails to parse and the result is null.
		String shopsResult = tempResult.substring(tempResult.indexOf("]}") + 2);
		
		try {
			JSONObject detailObj = new JSONObject(detailResult);
			bean = new FirdayBean();
			// shopsResult is never null here. An empty remainder just skips the shop list, leaving
			// it unset on the bean.
			if(shopsResult != null && shopsResult.length() > 0) {
				JSONObject shopsObj = new JSONObject(shopsResult);
				List<BusinessmanBean> shopList = new ArrayList<BusinessmanBean>();
				if(shopsObj.has("shops")){
					// The shops value is read as text and that text is then parsed again as an
					// array.
					String shops = shopsObj.getString("shops");
					JSONArray array = new JSONArray(shops);
					
					// Builds one BusinessmanBean per shop, in order. The list is attached only
					// after every shop parses, so a failure partway leaves the bean with no shop
					// list.
					for(int j = 0;j < array.length();j++){
						JSONObject json = (JSONObject) array.opt(j);
						
						BusinessmanBean shopbean = new BusinessmanBean();
						if(json.has("id")){
							shopbean.setId(json.getString("id"));
						}
						if(json.has("name")){
							shopbean.setName(json.getString("name"));
						}
						if(json.has("typeID")){
							shopbean.setTypeID(json.getString("typeID"));
						}
						if(json.has("telephone")){
							shopbean.setTelephone(json.getString("telephone"));
						}
						if(json.has("address")){
							shopbean.setAddress(json.getString("address"));
						}
						if(json.has("imgURL")){
							shopbean.setImgURL(json.getString("imgURL"));
						}
						shopList.add(shopbean);
					}
					bean.setShopList(shopList);
				}
			}
			
			// Reached only if the shops part parsed or was empty; a shops failure skips all detail
			// fields.
			if(detailObj != null && detailObj.length() > 0) {
				
				if(detailObj.has("detail")){
				
					String detail = detailObj.getString("detail");
					JSONArray detailArray = new JSONArray(detail);
				
					// Each pass reads element 0, so the bean ends up with the first detail entry's
					// fields however long the array is. An empty array leaves those fields unset.
					for(int i = 0;i < detailArray.length();i++){
						JSONObject detailJson = detailArray.optJSONObject(0);
						
						if(detailJson.has("id")) {
							bean.setFirdayId(detailJson.getString("id"));
						}
						if(detailJson.has("title")) {
							bean.setFirdayTitle(detailJson.getString("title"));
						}
						if(detailJson.has("contents")) {
							bean.setFirdayContent(detailJson.getString("contents"));
						}
						if(detailJson.has("iconURL")) {
							bean.setFirdayIconUrl(detailJson.getString("iconURL"));
						}
						if(detailJson.has("publishDate")) {
							bean.setFirdayDate(detailJson.getString("publishDate"));
						}
						if(detailJson.has("startDate")) {
							bean.setStartDate(detailJson.getString("startDate"));
						}
						if(detailJson.has("endDate")) {
							bean.setEndDate(detailJson.getString("endDate"));
						}
						if(detailJson.has("activityRequire")) {
							bean.setFirdayRequire(detailJson.getString("activityRequire"));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bean;
	}
	
	
	/**
	 * All keys are optional. The phone comes from "customerphone" with a lowercase p.
	 */
	public static List<BankClientBean> getClientList(String result) {
		List<BankClientBean> clientList = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return clientList;
		}
		
		try {
			JSONArray array = new JSONArray(tempResult);
			if(array != null) {
				clientList = new ArrayList<BankClientBean>();
				for(int i = 0; i < array.length(); i++) {
					JSONObject json = (JSONObject) array.opt(i);
					BankClientBean bean = new BankClientBean();
					if(json.has("id")) {
						bean.setClientId(json.getString("id"));
					}
					if(json.has("customerName")) {
						bean.setClientName(json.getString("customerName"));
					}
					if(json.has("customerphone")) {
						bean.setClientPhone(json.getString("customerphone"));
					}
					if(json.has("detailAddress")) {
						bean.setClientAddress(json.getString("detailAddress"));
					}
					if(json.has("acceptTime")) {
						bean.setClientAcceptTime(json.getString("acceptTime"));
					}
					if(json.has("businessType")) {
						bean.setClientBusinessType(json.getString("businessType"));
					}
					
					clientList.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return clientList;
	}
	
	
	/**
	 * "gName" feeds setScoreJName and "terminal" feeds setIsConsume; every key is optional.
	 */
	public static List<ScoreDetailBean> getScoreList(String result) {
		List<ScoreDetailBean> scoreList = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return scoreList;
		}
		
		try {
			JSONArray array = new JSONArray(tempResult);
			if(array != null) {
				scoreList = new ArrayList<ScoreDetailBean>();
				for(int i = 0; i < array.length(); i++) {
					JSONObject json = (JSONObject) array.opt(i);
					ScoreDetailBean bean = new ScoreDetailBean();
					if(json.has("id")) {
						bean.setScoreId(json.getString("id"));
					}
					if(json.has("score")) {
						bean.setScoreNumber(json.getString("score"));
					}
					if(json.has("scoreType")) {
						bean.setScoreType(json.getString("scoreType"));
					}
					if(json.has("getScoreDate")) {
						bean.setScoreDate(json.getString("getScoreDate"));
					}
					if(json.has("tjPhone")) {
						bean.setTjPhone(json.getString("tjPhone"));
					}
					if(json.has("phone")) {
						bean.setPhone(json.getString("phone"));
					}
					if(json.has("gName")) {
						bean.setScoreJName(json.getString("gName"));
					}
					if(json.has("terminal")) {
						bean.setIsConsume(json.getString("terminal"));
					}
					if(json.has("consumeTime")) {
						bean.setConsumeTime(json.getString("consumeTime"));
					}
					
					scoreList.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return scoreList;
	}
	
	
	/**
	 * Both keys are read with getString and no has check, so an element without "id" or "bankName"
	 * throws. The catch then returns the list with only the earlier elements.
	 */
	public static List<BankListBean> getBankList(String result) {
		List<BankListBean> bankList = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return bankList;
		}
		
		try {
			JSONArray array = new JSONArray(tempResult);
			if(array != null) {
				bankList = new ArrayList<BankListBean>();
				for(int i = 0; i < array.length(); i++) {
					JSONObject json = (JSONObject) array.opt(i);
					BankListBean bean = new BankListBean();
					bean.setBankId(json.getString("id"));
					bean.setBankName(json.getString("bankName"));
					
					bankList.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bankList;
	}
	
	
	/**
	 * All four keys are required, with the same partial-list result when one is missing.
	 * "workNumber" becomes the manager id and "isOnline" the status, both kept as text.
	 */
	public static List<ManagerListBean> getManagerList(String result) {
		List<ManagerListBean> managerList = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return managerList;
		}
		
		try {
			JSONArray array = new JSONArray(tempResult);
			if(array != null) {
				managerList = new ArrayList<ManagerListBean>();
				for(int i = 0; i < array.length(); i++) {
					JSONObject json = (JSONObject) array.opt(i);
					ManagerListBean bean = new ManagerListBean();
					bean.setManagerId(json.getString("workNumber"));
					bean.setManagerName(json.getString("employeeName"));
					bean.setManagerPhone(json.getString("employeePhone"));
					bean.setManagerStatus(json.getString("isOnline"));
					
					managerList.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return managerList;
	}
	
	
	/**
	 * All four keys are required. "idNo" becomes the client code and "completeDate" the complete
	 * time; a missing key cuts the list short at that element.
	 */
	public static List<ClientInfoBean> getCompleteList(String result) {
		List<ClientInfoBean> completeList = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return completeList;
		}
		
		try {
			JSONArray array = new JSONArray(tempResult);
			if(array != null) {
				completeList = new ArrayList<ClientInfoBean>();
				for(int i = 0; i < array.length(); i++) {
					JSONObject json = (JSONObject) array.opt(i);
					ClientInfoBean bean = new ClientInfoBean();
					bean.setClientName(json.getString("customerName"));
					bean.setClientPhone(json.getString("customerphone"));
					bean.setClientCode(json.getString("idNo"));
					bean.setCompleteTime(json.getString("completeDate"));
					
					completeList.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return completeList;
	}
	
	
	
	/**
	 * The first six keys are required, and "appoinPeriodOfTime" and "businessType" are optional.
	 * The phone comes from "phone" here, not from "customerphone" as in getCompleteList.
	 */
	public static List<ClientInfoBean> getOrderClientList(String result) {
		List<ClientInfoBean> clientList = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return clientList;
		}
		
		try {
			JSONArray array = new JSONArray(tempResult);
			if(array != null) {
				clientList = new ArrayList<ClientInfoBean>();
				for(int i = 0; i < array.length(); i++) {
					JSONObject json = (JSONObject) array.opt(i);
					ClientInfoBean bean = new ClientInfoBean();
					bean.setInfoId(json.getString("id"));
					bean.setClientName(json.getString("customerName"));
					bean.setClientPhone(json.getString("phone"));
					bean.setClientAddress(json.getString("detailAddress"));
					bean.setApplyTime(json.getString("applyDate"));
					bean.setDealPerson(json.getString("employeeName"));
					if(json.has("appoinPeriodOfTime")){
						bean.setOrderTime(json.getString("appoinPeriodOfTime"));
					}
					if(json.has("businessType")){
						bean.setBusinessType(json.getString("businessType"));
					}
					
					clientList.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return clientList;
	}
	
	
	
	/**
	 * Reads the first element with opt(0), which yields null for an empty array, so that case
	 * returns null without taking the exception path; extra elements are ignored. "id_due_date"
	 * feeds setCodeOutDate.
	 */
	public static ClientInfoBean getClientBean(String result) {
		ClientInfoBean bean = null;
		
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return bean;
		}
		
		try {
			JSONArray array = new JSONArray(tempResult);
			if(array != null) {
				JSONObject json = (JSONObject) array.opt(0);
				if(json != null){
					bean = new ClientInfoBean();
					if(json.has("name")) {
						bean.setClientName(json.getString("name"));
					}
					if(json.has("sex")) {
						bean.setClientSex(json.getString("sex"));
					}
					if(json.has("professional")) {
						bean.setClientProfessional(json.getString("professional"));
					}
					if(json.has("idNo")) {
						bean.setClientCode(json.getString("idNo"));
					}
					if(json.has("id_due_date")) {
						bean.setCodeOutDate(json.getString("id_due_date"));
					}
					if(json.has("address")) {
						bean.setClientAddress(json.getString("address"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bean;
	}

	
	
	public static List<ProductBean> getProductList(String result){
		List<ProductBean> productList = null;
		String tempResult = null;
		if(result != null && result.length() > 0) {
			tempResult = string2Json(result);
		} else {
			return productList;
		}
		
		try{
			JSONArray array = new JSONArray(tempResult);
			if(array != null){
				productList = new ArrayList<ProductBean>();
				for(int i = 0; i < array.length();i++){
					JSONObject json = (JSONObject) array.opt(i);
					ProductBean bean = new ProductBean();
					if(json.has("id")){
						bean.setProductId(json.getString("id"));
					}
					if(json.has("name")){
						bean.setProductName(json.getString("name"));
					}
					if(json.has("state")){
						bean.setProductState(json.getString("state"));
					}
					
					productList.add(bean);
				}
			}
		} catch(JSONException e){
			e.printStackTrace();
		}
		
		return productList;
		
	}
	
	
	/**
	 * Writes shared static state in MyApplication instead of returning a result. Each element's
	 * "pushType" picks a branch, and values other than "0" to "5" are skipped. Flags are only ever
	 * set to true here and never cleared, so a flag raised by an earlier call stays raised. If two
	 * elements share a pushType, the later element's ids overwrite the earlier ones.
	 */
	public static void getPushList(String result) {
		String tempResult = null;
		if(result != null && result.length() > 0){
			tempResult = string2Json(result);
		} else {
			return;
		}
		
		try {
			JSONArray array = new JSONArray(tempResult);
			if(array != null) {
				for(int i = 0; i < array.length(); i++) {
					JSONObject json = (JSONObject) array.opt(i);
					// pushType is read with getString. An element without it throws and stops
					// processing of the remaining elements, while fields already written for
					// earlier elements stay.
					if("0".equals(json.getString("pushType"))) {
						// The flag is raised before IDs are parsed. If that parsing fails, the
						// flag is true while the id keeps whatever value it held before.
						MyApplication.pushType0 = true;
						// "IDs" is a string holding a JSON array. Types 0, 4 and 5 keep only the
						// first entry's "pushID"; an empty array throws as a missing key does.
						JSONArray idsArray = new JSONArray(json.getString("IDs"));
						JSONObject idJson = idsArray.getJSONObject(0);
						MyApplication.pushType0Id = idJson.getString("pushID");
					} else if("1".equals(json.getString("pushType"))) {
						MyApplication.pushType1 = true;
						// Types 1 to 3 gather every entry's "relateID" into a new array sized to
						// the entry count, replacing the previous array. For example, IDs
						// [{"relateID":"a"},{"relateID":"b"}] gives {"a","b"}, and an empty IDs
						// array gives a zero-length array.
						JSONArray idsArray = new JSONArray(json.getString("IDs"));
						String[] s = new String[idsArray.length()];
						for(int j = 0; j < idsArray.length(); j++) {
							JSONObject idJson = (JSONObject) idsArray.opt(j);
							// An entry without "relateID" throws here, so the new array is never
							// assigned and the old one remains.
							s[j] = idJson.getString("relateID");
						}
						MyApplication.pushType1Id = s;
					} else if("2".equals(json.getString("pushType"))) {
						MyApplication.pushType2 = true;
						// Same gathering as type 1, stored in pushType2Id.
						JSONArray idsArray = new JSONArray(json.getString("IDs"));
						String[] s = new String[idsArray.length()];
						for(int j = 0; j < idsArray.length(); j++) {
							JSONObject idJson = (JSONObject) idsArray.opt(j);
							s[j] = idJson.getString("relateID");
						}
						MyApplication.pushType2Id = s;
					} else if("3".equals(json.getString("pushType"))) {
						MyApplication.pushType3 = true;
						// Same gathering as type 1, stored in pushType3Id.
						JSONArray idsArray = new JSONArray(json.getString("IDs"));
						String[] s = new String[idsArray.length()];
						for(int j = 0; j < idsArray.length(); j++) {
							JSONObject idJson = (JSONObject) idsArray.opt(j);
							s[j] = idJson.getString("relateID");
						}
						MyApplication.pushType3Id = s;
					} else if("4".equals(json.getString("pushType"))) {
						MyApplication.pushType4 = true;
						// Same single-id handling as type 0, stored in pushType4Id.
						JSONArray idsArray = new JSONArray(json.getString("IDs"));
						JSONObject idJson = idsArray.getJSONObject(0);
						MyApplication.pushType4Id = idJson.getString("pushID");
					} else if("5".equals(json.getString("pushType"))) {
						MyApplication.pushType5 = true;
						// Same single-id handling as type 0, stored in pushType5Id.
						JSONArray idsArray = new JSONArray(json.getString("IDs"));
						JSONObject idJson = idsArray.getJSONObject(0);
						MyApplication.pushType5Id = idJson.getString("pushID");
					} 
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
}
