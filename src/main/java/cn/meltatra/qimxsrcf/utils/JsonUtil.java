/*
 * Static helpers that turn server JSON, given either as raw text or as an already-parsed
 * JSONArray, into lists of domain objects (orders, notices, details, comments, stocks, favourites
 * and guides). Each parser walks its array in index order and builds one new object per element.
 * It copies a key only when the key is present and its value passes a filter, most often a
 * non-blank string or a non-negative int. Some parsers also stamp fixed values or
 * TimeUtil.StockTime() onto each object. The methods named with a trailing 2 read camelCase keys
 * that match the property names the first-pass parsers fill.
 */
package cn.meltatra.qimxsrcf.utils;

import cn.meltatra.qimxsrcf.domain.Collect;
import cn.meltatra.qimxsrcf.domain.Comment;
import cn.meltatra.qimxsrcf.domain.Detail;
import cn.meltatra.qimxsrcf.domain.Guide;
import cn.meltatra.qimxsrcf.domain.Notice;
import cn.meltatra.qimxsrcf.domain.OfflineOrder;
import cn.meltatra.qimxsrcf.domain.Order;
import cn.meltatra.qimxsrcf.domain.Stock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and there are no fields, so calls share no state and can be made in any
 * order. A JSONException or runtime exception thrown part-way through a parse escapes the method,
 * and the partly built local list is discarded.
 */
public class JsonUtil {
	/**
	 * True only when the value for key is not blank after trimming and is not the literal text
	 * "null". For example, "8" passes while "  " and "null" fail. The key must exist in o, because
	 * getString throws JSONException for a missing key. The property loops below call this with
	 * keys taken from o.keys(), which meets that precondition.
	 */
	public static boolean checkKeys(String key, JSONObject o) throws JSONException {		
		return (null != o.getString(key) && !o.getString(key).trim().equals("") && !o.getString(key).equals("null"));
			    	
	}

	/**
	 * 解析消息接口测试
	 * 
	 */
	public static List<Order> parseOrderData(String data) throws Exception {
		Order order;
		// The text must be a JSON object holding an "mdata" array; getJSONArray throws if the
		// array is absent or is not an array.
		JSONObject jsonObject = new JSONObject(data);
		List<Order> list = new ArrayList<Order>();
		JSONArray jsonArray = jsonObject.getJSONArray("mdata");
		for (int i = 0; i < jsonArray.length(); i++) {
			order = new Order();
			JSONObject jobj = jsonArray.getJSONObject(i);
			// The keys here are lowercase except "Alert". A string is copied only when it is
			// non-blank. An int is copied only when it is zero or more, so a negative value leaves
			// that setter uncalled. getInt throws when the value cannot be read as a number.
			if (jobj.has("itemname")) {
				if ((null!=jobj.getString("itemname")) && !jobj.getString("itemname").trim().equals("")) {
					order.setItemName(jobj.getString("itemname"));
				}
			}
			if (jobj.has("itemid")) {
				if (jobj.getInt("itemid")>=0) {
					order.setItemId(jobj.getInt("itemid"));
				}
			}
			if (jobj.has("noreadnum")) {
				if (jobj.getInt("noreadnum")>=0) {
					// The unread count is stored as its decimal text, so 7 becomes "7".
					order.setNoReadNum(jobj.getInt("noreadnum") + "");
				}
			}
			if (jobj.has("typeid")) {
				if (jobj.getInt("typeid")>=0) {
					order.setTypeId(jobj.getInt("typeid"));
				}
			}
			if (jobj.has("modeid")) {
				if (jobj.getInt("modeid")>=0) {
					order.setModeId(jobj.getInt("modeid"));
				}
			}
			if (jobj.has("Alert")) {
				if (jobj.getInt("Alert")>=0) {
					order.setAlert(jobj.getInt("Alert"));
				}
			}
			// These starting values are set on every order whatever the input holds. Each element
			// gets its own date from TimeUtil.StockTime(), read inside the loop.
			order.setOnOff(0);
			order.setOver(0);
			order.setProgress(0);
			order.setDate(TimeUtil.StockTime());
			order.setFinishitem("");
			order.setMarkCheck(false);
			order.setDeleteBtn(0);
			order.setSwipeBtn(0);
			order.setAcount_read(0);
			list.add(order);
		}
		return list;
	}
/**
 * 第一次合并后解析
 * @param data
 * @return
 * @throws Exception
 */
public static List<Order> parseOrderData2(String data) throws Exception {
		
		Order order;
		// The input is a bare JSON array rather than an object wrapper. Among the keys read are
		// date, deleteBtn, swipeBtn, acount_read and markCheck, which parseOrderData never reads
		// and only fills with fixed values.
		JSONArray jsonArray = new JSONArray(data);
		List<Order> list = new ArrayList<Order>();
		for (int i = 0; i < jsonArray.length(); i++) {
			order = new Order();
			// opt returns null only past the end, which the loop bound prevents. The cast requires
			// every element to be a JSON object.
			JSONObject jobj = (JSONObject) jsonArray.opt(i);
			if (jobj.has("itemName")) {
				if ((null!=jobj.getString("itemName")) && !jobj.getString("itemName").trim().equals("")) {
					order.setItemName(jobj.getString("itemName"));
				}
			}
			if (jobj.has("date")) {
				if ((null!=jobj.getString("date")) && !jobj.getString("date").trim().equals("")) {
					order.setDate(jobj.getString("date"));
				}
			}
			if (jobj.has("itemId")) {
				if (jobj.getInt("itemId")>=0) {
					order.setItemId(jobj.getInt("itemId"));
				}
			}
			if (jobj.has("noReadNum")) {
				if (jobj.getInt("noReadNum")>=0) {
					order.setNoReadNum(jobj.getInt("noReadNum") + "");
				}
			}
			if (jobj.has("typeId")) {
				if (jobj.getInt("typeId")>=0) {
					order.setTypeId(jobj.getInt("typeId"));
				}
			}
			if (jobj.has("modeId")) {
				if (jobj.getInt("modeId")>=0) {
					order.setModeId(jobj.getInt("modeId"));
				}
			}
			if (jobj.has("deleteBtn")) {
				if (jobj.getInt("deleteBtn")>=0) {
					order.setDeleteBtn(jobj.getInt("deleteBtn"));
				}
			}
			if (jobj.has("swipeBtn")) {
				if (jobj.getInt("swipeBtn")>=0) {
					order.setSwipeBtn(jobj.getInt("swipeBtn"));
				}
			}
			if (jobj.has("acount_read")) {
				if (jobj.getInt("acount_read")>=0) {
					order.setAcount_read(jobj.getInt("acount_read"));
				}
			}
			if (jobj.has("alert")) {
				if (jobj.getInt("alert")>=0) {
					order.setAlert(jobj.getInt("alert"));
				}
			}
			// markCheck is copied through getBoolean with no further filter.
			if (jobj.has("markCheck")) {
				order.setMarkCheck(jobj.getBoolean("markCheck"));
			}
			list.add(order);
		}
		return list;
	}

public static List<OfflineOrder> parseOfflineDownload(String data) throws Exception {
	
	// Only itemId is taken from each element. An element without it, or with a negative value,
	// still adds an OfflineOrder, just with itemId unset.
	JSONArray jsonArray = new JSONArray(data);
	List<OfflineOrder> list = new ArrayList<OfflineOrder>();
	for (int i = 0; i < jsonArray.length(); i++) {
		OfflineOrder offlineOrder = new OfflineOrder();
		JSONObject jobj = (JSONObject) jsonArray.opt(i);
		if (jobj.has("itemId")) {
			if (jobj.getInt("itemId")>=0) {
				offlineOrder.setItemId(jobj.getInt("itemId"));
			}
		}
		list.add(offlineOrder);
	}
	return list;
}



/**
 * 解析home消息更新个数
 * @param data
 * @return
 * @throws Exception
 */
public static List<OfflineOrder> parseHomeNotice(String data) throws Exception {
	// Same steps as parseOfflineDownload: one OfflineOrder per element, with only a non-negative
	// itemId copied.
	JSONArray jsonArray = new JSONArray(data);
	List<OfflineOrder> list = new ArrayList<OfflineOrder>();
	for (int i = 0; i < jsonArray.length(); i++) {
		OfflineOrder offlineOrder = new OfflineOrder();
		JSONObject jobj = (JSONObject) jsonArray.opt(i);
		if (jobj.has("itemId")) {
			if (jobj.getInt("itemId")>=0) {
				offlineOrder.setItemId(jobj.getInt("itemId"));
				
			}
		}
		list.add(offlineOrder);
	}
	return list;
}



/**
 * 解析Notice
 * 
 * @param jsonArray
 * @return
 * @throws Exception
 */
public static List<Notice> parseNotice(JSONArray jsonArray) throws Exception {
	Notice notice;
	List<Notice> list = new ArrayList<Notice>();
	for (int i = 0; i < jsonArray.length(); i++) {
		notice = new Notice();
		// typeid is read here as a string, while the Order parsers read the same key name with
		// getInt.
		JSONObject jobj = (JSONObject) jsonArray.opt(i);
		if (jobj.has("typeid")) {
			if ((null!=jobj.getString("typeid")) && !jobj.getString("typeid").trim().equals("")) {
				notice.setTypeId(jobj.getString("typeid"));
			}
		}
		if (jobj.has("RoamName")) {
			if ((null!=jobj.getString("RoamName")) && !jobj.getString("RoamName").trim().equals("")) {
				notice.setRoamName(jobj.getString("RoamName"));
			}
		}
		if (jobj.has("RoamId")) {
			if (jobj.getInt("RoamId")>=0) {
				notice.setRoamId(jobj.getInt("RoamId"));
			}
		}
		if (jobj.has("Alert")) {
			if (jobj.getInt("Alert")>=0) {
				notice.setAlert(jobj.getInt("Alert"));
			}
		}
		list.add(notice);
	}
	
	return list;
}

/**
 * 解析Notice2
 * 
 * @param jsonArray
 * @return
 * @throws Exception
 */
public static List<Notice> parseNotice2(JSONArray jsonArray) throws Exception {
	// This parser fills a different set of Notice properties from parseNotice: stock code, stock
	// name and the three alert characters.
	Notice notice;
	List<Notice> list = new ArrayList<Notice>();
	for (int i = 0; i < jsonArray.length(); i++) {
		notice = new Notice();
		JSONObject jobj = (JSONObject) jsonArray.opt(i);
		if (jobj.has("StkCode")) {
			if ((null!=jobj.getString("StkCode")) && !jobj.getString("StkCode").trim().equals("")) {
				notice.setStkCode(jobj.getString("StkCode"));
			}
		}
		if (jobj.has("StkName")) {
			if ((null!=jobj.getString("StkName")) && !jobj.getString("StkName").trim().equals("")) {
				notice.setStkName(jobj.getString("StkName"));
			}
		}
		if (jobj.has("AlertFlag")) {
			if ((null!=jobj.getString("AlertFlag")) && !jobj.getString("AlertFlag").trim().equals("")) {
				// AlertFlag is split into its first three characters, each as a one-character
				// string. The first goes to alertc, the second to alertb and the third to alerta.
				// For example, "101" gives alertc "1", alertb "0" and alerta "1". The value must
				// be at least three characters long, or substring throws
				// StringIndexOutOfBoundsException.
				String alertFlag = jobj.getString("AlertFlag");
				notice.setAlertc(alertFlag.substring(0, 1));
				notice.setAlertb(alertFlag.substring(1, 2));
				notice.setAlerta(alertFlag.substring(2, 3));
			}
		}
		list.add(notice);
	}
	return list;
}

/**
 * 列表
 * 
 * @param jsonArray
 * @return
 * @throws Exception
 */
public static List<Order> parseOrdersData(JSONArray jsonArray) throws Exception {
	Order order;
	List<Order> list = new ArrayList<Order>();
	for (int i = 0; i < jsonArray.length(); i++) {
		order = new Order();
		// getJSONObject throws JSONException when an element is not an object, unlike the
		// opt-and-cast style used elsewhere.
		JSONObject jobj = jsonArray.getJSONObject(i);
		if (jobj.has("AuthorID")) {
			if ((null!=jobj.getString("AuthorID")) && !jobj.getString("AuthorID").trim().equals("")) {
				order.setAuthorID(jobj.getString("AuthorID"));
			}
		}
		if (jobj.has("ID")) {
			if ((null!=jobj.getString("ID")) && !jobj.getString("ID").trim().equals("")) {
				order.setId(jobj.getString("ID"));
			}
		}
		if(jobj.has("InstituteID")){
			if ((null!=jobj.getString("InstituteID")) && !jobj.getString("InstituteID").trim().equals("")) {
				order.setInstituteID(jobj.getString("InstituteID"));
			}
		}
		if(jobj.has("typeid")){
			if (jobj.getInt("typeid")>=0) {
				order.setTypeId(jobj.getInt("typeid"));
			}
		}
		if(jobj.has("modeid")){
			if (jobj.getInt("modeid")>=0) {
				order.setModeId(jobj.getInt("modeid"));
			}
		}
		if(jobj.has("abstractTxt")){
			if (null!=jobj.getString("abstractTxt")) {
				// abstractTxt holds a nested object. From it the parser takes AbstractTxt and
				// Title when they are non-blank, and ReadFlag with no range check, so a negative
				// flag is kept.
				JSONObject abstrac=jobj.getJSONObject("abstractTxt");
				if (abstrac.has("AbstractTxt")) {
					if ((null!=abstrac.getString("AbstractTxt")) && !abstrac.getString("AbstractTxt").trim().equals("")) {
						order.setAbstracTxt(abstrac.getString("AbstractTxt"));
					}
				}
				if (abstrac.has("Title")) {
					if ((null!=abstrac.getString("Title")) && !abstrac.getString("Title").trim().equals("")) {
						order.setTitle(abstrac.getString("Title"));
					}
				}
				if (abstrac.has("ReadFlag")) {
					order.setReadflag(abstrac.getInt("ReadFlag"));
				}
			}
		}
		if(jobj.has("propert")){
			if (jobj.getString("propert")!=null) {
				int index = 0;
				// propert is an array of objects, and each object is reduced to a single string.
				// That string is the value of the last key, in keys() iteration order, that passes
				// checkKeys. If no key passes, the string is "". For example, [{"a":"X"},{"b":"
				// "}] becomes ["X", ""].
				JSONArray properts = jobj.getJSONArray("propert");
				String[] propertValues= new String[properts.length()];
				for (int s = 0; s < properts.length(); s++) {
					JSONObject projobj=(JSONObject) properts.opt(s);
						Iterator keys = projobj.keys();
						String propertChild = "";
			    		while(keys.hasNext()) {
			    	        String key = keys.next().toString();
			    	        	if (checkKeys(key, projobj)) {
			    	        		propertChild = projobj.getString(key);
			    				}	
			    	       
			    			}
			    		// index always equals s, so propertValues stays aligned with the propert array, one
			    		// string per object.
			    		propertValues[index] = propertChild;
			    		index++;
			    		
					}
 				order.setPropert(propertValues);
				}
			}
			// The date comes from TimeUtil.StockTime() for every element, because this parser
			// reads no date key.
			order.setDate(TimeUtil.StockTime());
			
			list.add(order);
		
	}
	return list;
}
/**
 * 第一次合并列表
 * @param jsonArray
 * @return
 * @throws Exception
 */
public static List<Order> parseOrdersData2(JSONArray jsonArray) throws Exception {
	Order order;
	List<Order> list = new ArrayList<Order>();
	for (int i = 0; i < jsonArray.length(); i++) {
		order = new Order();
		JSONObject jobj = (JSONObject) jsonArray.opt(i);
		// This is the camelCase counterpart of parseOrdersData. It reads abstracTxt and title as
		// flat string keys rather than from a nested object, and it takes date from the input
		// instead of TimeUtil.StockTime().
		if (jobj.has("authorID")) {
			if ((null!=jobj.getString("authorID")) && !jobj.getString("authorID").trim().equals("")) {
				order.setAuthorID(jobj.getString("authorID"));
			}
		}
		if (jobj.has("id")) {
			if ((null!=jobj.getString("id")) && !jobj.getString("id").trim().equals("")) {
				order.setId(jobj.getString("id"));
			}
		}
		if (jobj.has("date")) {
			if ((null!=jobj.getString("date")) && !jobj.getString("date").trim().equals("")) {
				order.setDate(jobj.getString("date"));
			}
		}
		if(jobj.has("instituteID")){
			if ((null!=jobj.getString("instituteID")) && !jobj.getString("instituteID").trim().equals("")) {
				order.setInstituteID(jobj.getString("instituteID"));
			}
		}
		
		if(jobj.has("typeId")){
			if (jobj.getInt("typeId")>=0) {
				order.setTypeId(jobj.getInt("typeId"));
			}
		}
		if(jobj.has("modeId")){
			if (jobj.getInt("modeId")>=0) {
				order.setModeId(jobj.getInt("modeId"));
			}
		}
		
		if(jobj.has("abstracTxt")){
			if ((null!=jobj.getString("abstracTxt")) && !jobj.getString("abstracTxt").trim().equals("")) {
				order.setAbstracTxt(jobj.getString("abstracTxt"));
			}
		}
		if(jobj.has("title")){
			if ((null!=jobj.getString("title")) && !jobj.getString("title").trim().equals("")) {
				order.setTitle(jobj.getString("title"));
			}
		}
		// readflag is set to 1 for every element no matter what the input holds.
		order.setReadflag(1);
		if(jobj.has("propert")){
			if (jobj.getString("propert")!=null) {
				// Here propert is an array of plain values. Each one is read with getString and
				// copied one-to-one, in order, into propertValues.
				JSONArray properts = jobj.getJSONArray("propert");
				
				String[] propertValues= new String[properts.length()];
				for (int a = 0; a < properts.length(); a++) {
					propertValues[a] = properts.getString(a);
				}
				order.setPropert(propertValues);
			}
		}
		
		list.add(order);
	}
	return list;
}

public static List<Detail> parseDetailData(String data) throws Exception {
	List<Detail> list = new ArrayList<Detail>();
	// The text must be an object with a "data" object inside it. The returned list always holds
	// exactly one Detail.
	JSONObject obj = new JSONObject(data);
	JSONObject jsonObject = obj.getJSONObject("data");
	Detail detail = new Detail();
		
		// Unlike the Order parsers, the string fields here have no blank check, so an empty string
		// is copied as is. Int fields still need a value of zero or more.
		if(jsonObject.has("AbstractTxt")){
			if (null!=jsonObject.getString("AbstractTxt")) {
				detail.setAbstractTxt(jsonObject.getString("AbstractTxt"));
			}
		}
		if(jsonObject.has("AuthorID")){
			if (null!=jsonObject.getString("AuthorID")) {
				detail.setAuthorID(jsonObject.getString("AuthorID"));
			}
		}
		if(jsonObject.has("AuthorName")){
			if (null!=jsonObject.getString("AuthorName")) {
				detail.setAuthorName(jsonObject.getString("AuthorName"));
			}
		}
		if(jsonObject.has("FileSize")){
			if (null!=jsonObject.getString("FileSize")) {
				detail.setFileSize(jsonObject.getString("FileSize"));
			}
		}
		if(jsonObject.has("FileUrl")){
			if (null!=jsonObject.getString("FileUrl")) {
				detail.setFileUrl(jsonObject.getString("FileUrl"));
			}
		}
		if(jsonObject.has("DocType")){
			if (jsonObject.getInt("DocType")>=0) {
				detail.setDocType(jsonObject.getInt("DocType"));
			}
		}
		if(jsonObject.has("ID")){
			if (jsonObject.getInt("ID")>=0) {
				detail.setId(jsonObject.getInt("ID"));
			}
		}
		if(jsonObject.has("InstituteID")){
			if (null!=jsonObject.getString("InstituteID")) {
				detail.setInstituteID(jsonObject.getString("InstituteID"));
			}
		}
		if(jsonObject.has("InstituteName")){
			if (null!=jsonObject.getString("InstituteName")) {
				detail.setInstituteName(jsonObject.getString("InstituteName"));
			}
		}
		if(jsonObject.has("ModeName")){
			if (null!=jsonObject.getString("ModeName")) {
				detail.setModeName(jsonObject.getString("ModeName"));
			}
		}
		if(jsonObject.has("Modeid")){
			if (jsonObject.getInt("Modeid")>=0) {
				detail.setModeId(jsonObject.getInt("Modeid"));
			}
		}
		if(jsonObject.has("Title")){
			if (null!=jsonObject.getString("Title")) {
				detail.setTitle(jsonObject.getString("Title"));
			}
		}
		if(jsonObject.has("UrlType")){
			if (jsonObject.getInt("UrlType")>=0) {
				detail.setUrlType(jsonObject.getInt("UrlType"));
			}
		}
		
		if(jsonObject.has("property")){
			if (null!=jsonObject.getString("property")) {
				// property is an array of arrays of objects, and each inner array is joined into
				// one row string. A separator span follows each qualifying value unless that value
				// comes from the last object in the inner array. For example,
				// [[{"a":"X"},{"b":"Y"}]] becomes the single row "X<span class=\"sep\"/>Y". An
				// inner array whose values all fail checkKeys gives an empty row.
				JSONArray properts = jsonObject.getJSONArray("property");
				// rows has one slot per inner array of "property", so its length matches the outer
				// array.
				String[] rows = new String[properts.length()];
				String row = "";
				for (int x = 0; x < properts.length(); x++) {
					JSONArray proJSONArray = properts.getJSONArray(x);
				
				for(int y = 0; y < proJSONArray.length(); y++){
					JSONObject proJSONObject = (JSONObject) proJSONArray.opt(y);
					Iterator keys = proJSONObject.keys();	
					 while(keys.hasNext()) {
						 String key = keys.next().toString();
						 if (checkKeys(key, proJSONObject)) {
							String propertChild = proJSONObject.getString(key);
							// The separator test looks at the object's position y, not at the key.
							// Two qualifying keys in one non-last object therefore each get a
							// separator after them.
							if (y == proJSONArray.length()-1) {
								row += propertChild;
							}else {
								row += propertChild + "<span class=\"sep\"/>";
							}								
						}
					 }
          
				}
					// Each inner array becomes exactly one entry of rows, even when nothing was
					// appended. row is reset right after so the next row starts empty.
					rows[x] = row; //不在else里面都要输出
					row = "";
			      }
				detail.setPropertyRows(rows);
			}
		}
		
		if(jsonObject.has("userAction")){
			if (null!=jsonObject.getString("userAction")) {				
				// userAction is a nested object. Its counters are copied only when they are zero
				// or more, and its boolean Enable and Exist flags are copied unfiltered.
				JSONObject UserAction = jsonObject.getJSONObject("userAction");
				if(UserAction.has("Attention")){
					if (UserAction.getInt("Attention")>=0) {
						detail.setAttention(UserAction.getInt("Attention"));
					}
				}
				if(UserAction.has("Colletion")){
					if (UserAction.getInt("Colletion")>=0) {
						detail.setColletion(UserAction.getInt("Colletion"));
					}
				}
				if(UserAction.has("CommentCount")){
					if (UserAction.getInt("CommentCount")>=0) {
						detail.setCommentCount(UserAction.getInt("CommentCount"));
					}
				}
				if(UserAction.has("ReadCount")){
					if (UserAction.getInt("ReadCount")>=0) {
						detail.setReadCount(UserAction.getInt("ReadCount"));
					}
				}
				if(UserAction.has("Support")){
					if (UserAction.getInt("Support")>=0) {
						detail.setSupport(UserAction.getInt("Support"));
					}
				}
				if(UserAction.has("Transtmit")){
					if (UserAction.getInt("Transtmit")>=0) {
						detail.setTransmit(UserAction.getInt("Transtmit"));
					}
				}
				if(UserAction.has("AttentionEnable")){
					detail.setAttentionEnable(UserAction.getBoolean("AttentionEnable"));
				}
				if(UserAction.has("ColletionEnable")){
					detail.setColletionEnable(UserAction.getBoolean("ColletionEnable"));
				}
				if(UserAction.has("CommentEnable")){
					detail.setCommentEnable(UserAction.getBoolean("CommentEnable"));
				}
				if(UserAction.has("CommentExist")){
					detail.setCommentExist(UserAction.getBoolean("CommentExist"));
				}
				if(UserAction.has("SupportEnable")){
					detail.setSupportEnable(UserAction.getBoolean("SupportEnable"));
				}
				if(UserAction.has("TransmitEnable")){
					detail.setTransmitEnable(UserAction.getBoolean("TransmitEnable"));
				}
			}
		}
		list.add(detail);
	return list;
}

public static List<Comment> parseCommentdata(JSONArray jsonArray) throws Exception {
	Comment comment;
	List<Comment> list = new ArrayList<Comment>();
	for (int i = 0; i < jsonArray.length(); i++) {
		comment = new Comment();
		// Each element must be an object, since getJSONObject throws otherwise. RealName and
		// LongComment are read as ints and kept only when they are zero or more.
		JSONObject jobj = jsonArray.getJSONObject(i);
		if(jobj.has("CommentId")){
			if (jobj.getInt("CommentId")>=0) {
				comment.setCommentId(jobj.getInt("CommentId"));
			}
		}
		if(jobj.has("Nickname")){
			if (null!=jobj.getString("Nickname")) {
				comment.setNickName(jobj.getString("Nickname"));
			}
		}
		if(jobj.has("RealName")){
			if (jobj.getInt("RealName")>=0) {
				comment.setRealName(jobj.getInt("RealName"));
			}
		}
		if(jobj.has("LongComment")){
			if (jobj.getInt("LongComment")>=0) {
				comment.setLongComment(jobj.getInt("LongComment"));
			}
		}
		if(jobj.has("CommentDatetime")){
			if (null!=jobj.getString("CommentDatetime")) {
				comment.setCommentDatetime(jobj.getString("CommentDatetime"));
			}
		}
		if(jobj.has("CommentContext")){
			if (null!=jobj.getString("CommentContext")) {
				comment.setCommentContext(jobj.getString("CommentContext"));
			}
		}
		list.add(comment);
	}
	return list;
}
	
	

/**
 * 股票
 * 
 * @param jsonArray
 * @return
 * @throws Exception
 */
public static List<Stock> parseStockData(JSONArray jsonArray) throws Exception {
	Stock stock;
	List<Stock> list = new ArrayList<Stock>();
	for (int i = 0; i < jsonArray.length(); i++) {
		stock = new Stock();
		JSONObject jobj = jsonArray.getJSONObject(i);
		if (jobj.has("IncreaseAmount")) {
			if (null!=jobj.getString("IncreaseAmount")) {
				// IncreaseAmount is kept exactly as the server sends it, with no formatting
				// applied.
				stock.setIncreaseAmount(jobj.getString("IncreaseAmount"));
			}
		}
		if (jobj.has("LastestIndex")) {
			String lastestIndex = null;
			if(null!=jobj.getString("LastestIndex")){
				lastestIndex=jobj.getString("LastestIndex");
				// LastestIndex is padded to two decimal places. When a dot sits after the first
				// character and only one digit follows it, a "0" is appended, so "12.5" becomes
				// "12.50". Two or more digits after the dot are left unchanged, so "12.34" stays
				// as it is. Without such a dot, "--" is kept as is and any other value gets ".00"
				// appended, so "12" becomes "12.00".
				if (lastestIndex.indexOf(".") > 0) {
					if (lastestIndex.length() - lastestIndex.indexOf(".") == 2) {
						stock.setLastestIndex(jobj.getString("LastestIndex") + "0");
					} else {
						stock.setLastestIndex(jobj.getString("LastestIndex"));
					}
				} else {
					if (jobj.getString("LastestIndex").equals("--")) {
						stock.setLastestIndex(jobj.getString("LastestIndex"));
					} else {
						stock.setLastestIndex(jobj.getString("LastestIndex") + ".00");
					}
				}
			}
		}
		if(jobj.has("StockCode")){
			if (null!=jobj.getString("StockCode")) {
				stock.setStockCode(jobj.getString("StockCode"));
			}
		}
		if(jobj.has("StockName")){
			if (null!=jobj.getString("StockName")) {
				stock.setStockName(jobj.getString("StockName"));
			}
		}
		if (jobj.has("Status")) {
			// Status is copied with no range check, so a negative value is kept.
			stock.setStatus(jobj.getInt("Status"));
		}
		
		list.add(stock);
	}
	return list;
}

public static List<Stock> parseStockModedata(String data) throws Exception {
	JSONObject jsonObject = new JSONObject(data);
	List<Stock> list = new ArrayList<Stock>();
	// The text must be an object with a "data" array.
	JSONArray jsonArray = jsonObject.getJSONArray("data");
	for (int i = 0; i < jsonArray.length(); i++) {
		Stock stockMode = new Stock();
		JSONObject jobj = (JSONObject) jsonArray.opt(i);
		if(jobj.has("BlockId")){
			if (jobj.getInt("BlockId")>=0) {
				stockMode.setBlockId(jobj.getInt("BlockId"));
			}
		}
		if(jobj.has("BlockName")){
			if (null!=jobj.getString("BlockName")) {
				stockMode.setBlockName(jobj.getString("BlockName"));
			}
		}
		if(jobj.has("nStockCode")){
			if (jobj.getInt("nStockCode")>=0) {
				stockMode.setnStockCode(jobj.getInt("nStockCode"));
			}
		}
		// Only the first block gets itemcolor 0, and every later block gets 1. The value depends
		// on position alone, not on the element's content.
		if (i == 0) {
			stockMode.setItemcolor(0);
		} else {
			stockMode.setItemcolor(1);
		}
		list.add(stockMode);
	}
	return list;
}
	
/**
 * 收藏栏目
 * 
 * @param jsonArray
 * @return
 * @throws Exception
 */
public static List<Collect> parseCollectData(JSONArray jsonArray) throws Exception {
	Collect collect;
	List<Collect> list = new ArrayList<Collect>();
	Collect col;
	// count is the running total of Infos entries across all folders. It feeds the aggregate entry
	// added after the loop.
	int count = 0;
	for (int i = 0; i < jsonArray.length(); i++) {
		collect = new Collect();
		JSONObject jobj = (JSONObject) jsonArray.opt(i);
		if (jobj.has("FolderID")) {
			if (jobj.getInt("FolderID")>=0) {
				collect.setFolderId(jobj.getInt("FolderID"));
			}
		}
		if (jobj.has("FolderName")) {
			if (null!=jobj.getString("FolderName")) {
				collect.setFolderName(jobj.getString("FolderName"));
			}
		}
		if (jobj.has("Infos")) {
			if (null!=jobj.getString("Infos")) {
				// A folder's NoReadCount is simply the number of entries in its Infos array.
				collect.setNoReadCount(jobj.getJSONArray("Infos").length());// 当前整个收藏列表的没有阅读长度
			}
		}
		if (jobj.has("ModeID")) {
			if (jobj.getInt("ModeID")>=0) {
				collect.setModeId(jobj.getInt("ModeID"));
			}
		}
		if (jobj.has("ModeName")) {
			if (null!=jobj.getString("ModeName")) {
				collect.setModeName(jobj.getString("ModeName"));
			}
		}
		if (jobj.has("typeid")) {
			if (jobj.getInt("typeid")>=0) {
				collect.setTypeId(jobj.getInt("typeid"));
			}
		}
		collect.setDate(TimeUtil.StockTime());
	     // This line reads Infos without the has check used above. Every folder element therefore
	     // needs an Infos array, or getJSONArray throws.
	     count += jobj.getJSONArray("Infos").length();
		list.add(collect);
	}
	// An aggregate "all favourites" entry is inserted at index 0, so the result is one longer than
	// the input. For example, folders with 3 and 2 infos give [aggregate(5), folder(3),
	// folder(2)]. The aggregate entry has no folder id and only a name, date and count.
	col = new Collect();
	col.setFolderName("所有收藏");
	col.setDate(TimeUtil.StockTime());
	col.setNoReadCount(count);
	list.add(0, col);
	return list;
}

/**
 * 第一次合并收藏列表 解析
 * @param jsonArray
 * @return
 * @throws Exception
 */
public static List<Collect> parseCollectData2(JSONArray jsonArray) throws Exception {
	Collect collect;
	List<Collect> list = new ArrayList<Collect>();
	int count = 0;
	for (int i = 0; i < jsonArray.length(); i++) {
		collect = new Collect();
			JSONObject jobj = (JSONObject) jsonArray.opt(i);
			// This is the camelCase variant. It takes noReadCount directly instead of counting
			// Infos, takes date from the input, and adds no aggregate entry.
			if (jobj.has("folderId")) {
				if (jobj.getInt("folderId")>=0) {
					collect.setFolderId(jobj.getInt("folderId"));
				}
			}
			if (jobj.has("folderName")) {
				if (null!=jobj.getString("folderName")) {
					collect.setFolderName(jobj.getString("folderName"));
				}
			}
			if (jobj.has("noReadCount")) {
				if (jobj.getInt("noReadCount")>=0) {
					collect.setNoReadCount(jobj.getInt("noReadCount"));// 当前整个收藏列表的没有阅读长度
				}
			}
			if (jobj.has("modeId")) {
				if (jobj.getInt("modeId")>=0) {
					collect.setModeId(jobj.getInt("modeId"));
				}
			}
			if (jobj.has("modeName")) {
				if (null!=jobj.getString("modeName")) {
					collect.setModeName(jobj.getString("modeName"));
				}
			}
			if (jobj.has("typeId")) {
				if (jobj.getInt("typeId")>=0) {
					collect.setTypeId(jobj.getInt("typeId"));
				}
			}
			if (jobj.has("date")) {
				if (null!=jobj.getString("date")){
					collect.setDate(jobj.getString("date"));
				}
			}
			
			 count += jobj.getInt("noReadCount");
			list.add(collect);
		
	}
	return list;
}

/**
 * 收藏栏目列表
 * 
 * @param data
 * @param pos
 * @return
 * @throws Exception
 */
public static List<Collect> parseColData(JSONArray data, int pos) throws Exception {
	Collect collect;
	List<Collect> list = new ArrayList<Collect>();
	// pos selects a single folder. It must index an object inside data, because opt returns null
	// out of range and has() would then throw NullPointerException. A folder without Infos yields
	// an empty list.
	JSONObject jsonObject = (JSONObject) data.opt(pos);
	if (jsonObject.has("Infos")) {
		if (null!=jsonObject.getString("Infos")) {
			JSONArray jsonArray = jsonObject.getJSONArray("Infos");// 收藏列表
			for (int i = 0; i < jsonArray.length(); i++) {
				collect = new Collect();
				JSONObject jobj = jsonArray.getJSONObject(i);
				if (jobj.has("BaseInfo")) {
					if (null!=jobj.getString("BaseInfo")) {
						// BaseInfo is a nested object. Its ints are kept only when they are zero
						// or more, and its strings are copied unfiltered.
						JSONObject object = jobj.getJSONObject("BaseInfo");
						if(object.has("Id")){
							if(object.getInt("Id")>=0){
								collect.setId(object.getInt("Id"));
							}
						}
						if(object.has("ModeID")){
							if(object.getInt("ModeID")>=0){
								collect.setModeId(object.getInt("ModeID"));
							}
						}
						if(object.has("ModeName")){
							if(object.getString("ModeName")!=null){
								collect.setModeName(object.getString("ModeName"));
							}
						}
						if(object.has("Title")){
							if(object.getString("Title")!=null){
								collect.setTitle(object.getString("Title"));
							}
						}
						if(object.has("typeid")){
							if(object.getInt("typeid")>=0){
								collect.setTypeId(object.getInt("typeid"));
							}
						}
					}
				}
				if(jobj.has("property")){
					if(jobj.getJSONArray("property").length()>0){
						// When property is non-empty, left comes from element 0 and right from
						// element 1. So a non-empty property array needs at least two objects,
						// since opt(1) past the end gives null. Within each object, the last key
						// in iteration order that passes checkKeys sets the value.
						JSONArray properties = jobj.getJSONArray("property");
						JSONObject leftJobj=(JSONObject)properties.opt(0);
						Iterator lkeys = leftJobj.keys();
						while(lkeys.hasNext()) {
				    	        String lkey = lkeys.next().toString();
				    	        	if (checkKeys(lkey, leftJobj)) {
				    	        		collect.setLeft(leftJobj.getString(lkey));
				    			}	
				    	       
				    			}
						JSONObject rightJobj=(JSONObject)properties.opt(1);
						Iterator rkeys = rightJobj.keys();
						while(rkeys.hasNext()) {
				    	        String rkey = rkeys.next().toString();
				    	        	if (checkKeys(rkey, rightJobj)) {
				    	        		collect.setRight(rightJobj.getString(rkey));
				    			}	
				    	       
				    		}
					}
				}
				list.add(collect);
			}
		}
		return list;
	} else {
		return list;
	}
}
/**
 * 获取所有收藏列表
 * @param jsonArray
 * @return
 * @throws Exception
 */
public static List<Collect> parseAllColData(JSONArray jsonArray) throws Exception {
	Collect collect;
	List<Collect> list = new ArrayList<Collect>();
	JSONObject folder;
	// This flattens every folder's Infos into one list. It keeps folder order, then info order
	// within each folder, and skips folders that have no Infos. It adds no aggregate entry.
	for (int i = 0; i < jsonArray.length(); i++) {
			folder = (JSONObject) jsonArray.opt(i);
			if (folder.has("Infos")) {
					if (null!=folder.getString("Infos")) {
						JSONArray infos = folder.getJSONArray("Infos");// 收藏列表
						for (int x = 0; x < infos.length(); x++) {
							collect = new Collect();
							JSONObject jobj = (JSONObject) infos.opt(x);
							if (jobj.has("BaseInfo")) {
								if (null!=jobj.getString("BaseInfo")) {
									JSONObject object = jobj.getJSONObject("BaseInfo");
									if(object.has("Id")){
										if(object.getInt("Id")>=0){
											collect.setId(object.getInt("Id"));
										}
									}
									if(object.has("ModeID")){
										if(object.getInt("ModeID")>=0){
											collect.setModeId(object.getInt("ModeID"));
										}
									}
									if(object.has("ModeName")){
										if(object.getString("ModeName")!=null){
											collect.setModeName(object.getString("ModeName"));
										}
									}
									if(object.has("Title")){
										if(object.getString("Title")!=null){
											collect.setTitle(object.getString("Title"));
										}
									}
									if(object.has("typeid")){
										if(object.getInt("typeid")>=0){
											collect.setTypeId(object.getInt("typeid"));
										}
									}
								}
							}
							if(jobj.has("property")){
								if(jobj.getJSONArray("property").length()>0){
									JSONArray properties = jobj.getJSONArray("property");
									// The left and right values are taken the same way as in
									// parseColData, except that element 0 is read with
									// getJSONObject, which throws if it is not an object.
									JSONObject leftJobj=properties.getJSONObject(0);
									Iterator lkeys = leftJobj.keys();
									while(lkeys.hasNext()) {
							    	        String lkey = lkeys.next().toString();
							    	        	if (checkKeys(lkey, leftJobj)) {
							    	        		collect.setLeft(leftJobj.getString(lkey));
							    			}	
							    	       
							    		}
									JSONObject rightJobj=(JSONObject)properties.opt(1);
									Iterator rkeys = rightJobj.keys();
									while(rkeys.hasNext()) {
							    	        String rkey = rkeys.next().toString();
							    	        	if (checkKeys(rkey, rightJobj)) {
							    	        		collect.setRight(rightJobj.getString(rkey));
							    			}	
							    	       
							    		}
								}
							}
							list.add(collect);
						}
					}
				}
	}
	
	return list;
}

/**
 * 导读
 * 
 * @param jsonArray
 * @return
 * @throws Exception
 */
public static List<Guide> parseGuideData(JSONArray jsonArray) throws Exception {
	Guide guide;
	List<Guide> list = new ArrayList<Guide>();
	for (int i = 0; i < jsonArray.length(); i++) {
		guide = new Guide();
		// Only Link and Title are copied, with no blank check. An element holding neither still
		// adds an empty Guide.
		JSONObject jobj = jsonArray.getJSONObject(i);
		
		if(jobj.has("Link")){
			if (null!=jobj.getString("Link")) {
				guide.setLink(jobj.getString("Link"));
			}
		}
		if(jobj.has("Title")){
			if (null!=jobj.getString("Title")) {
				guide.setTitle(jobj.getString("Title"));
			}
		}
		
		list.add(guide);
	}
	
	return list;
}

}
