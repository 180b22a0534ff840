/*
 * Builds the JSON strings handed to the H5 page: book progress, image lists, a list of downloaded
 * books, and speech-recognition results. There is also a lenient string getter. JSON errors are
 * printed, and the method returns what was built so far or a fixed fallback.
 */
package com.ixneren.wreaderkit.wrkcommon;

import com.ixneren.wreaderkit.wrkdb.WRKBook;
import com.ixneren.wreaderkit.wrkdownload.WRKDownloadState;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5获取json数据结构
 */

public class WRKJOSNObject {
	public static final String KEY_ID = "book_id";
	public static final String KEY_COVER = "cover";
	public static final String KEY_TITLE = "title";
	public static final String KEY_PROGRESS = "progress";
	public static final String KEY_PATH = "path";
	public static final String KEY_URL = "url";
	public static final String KEY_STATE = "state";
	public static final String KEY_MSG = "msg";
	public static final String KEY_CHAPTERID = "chapter_id";
	public static final String KEY_PARAID = "paragraph_id";
	public static final String KEY_CALLBACK = "callback";
	public static final String KEY_FILELIST = "filelist";
	public static final String KEY_RESID = "resID";
	//选择照片使用
	public static final String KEY_IMAGELIST = "imagelist";
	public static final String KEY_THUMBNAIL = "thumbnail";
	public static final String KEY_ORIGINAL = "orignal";
	public static final String KEY_ORIPATH = "originalpath";

	/**
	 * 书籍完成度json string
	 * @param bookid
	 * @param state
	 * @param progress
	 * @param msg
	 * @return
	 */
	public static String getBookJsonString(String bookid,String state,String progress,String msg){
		// org.json's put with a null value removes the key, so null arguments are simply left out
		// of the result.
		JSONObject json=new JSONObject();
		try {
			json.put(KEY_ID, bookid);
			json.put(KEY_STATE, state);
			json.put(KEY_PROGRESS, progress);
			json.put(KEY_MSG, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 返回json数据 图片链接地址
	 * @param imageList
	 * @return
	 */
	public static String getImageListJsonString(ArrayList<ArrayList<String>> imageList){

		// Null or empty input gives "". Each inner list must hold at least one path. With two or
		// more, the first is the thumbnail and the second the original, and the rest are ignored.
		// With one, only the original is set. For example, [["t","o"],["p"]] gives
		// {"imagelist":[{"thumbnail":"t","orignal":"o"},{"orignal":"p"}]}.
		if(imageList!=null && imageList.size()>=1) {
			JSONObject root = new JSONObject();
			JSONArray jArray = new JSONArray();
			for (ArrayList<String> imgitem : imageList) {
				JSONObject jObj = new JSONObject();
				try {
					if(imgitem.size()>1){
						jObj.put(KEY_THUMBNAIL, imgitem.get(0));
						jObj.put(KEY_ORIGINAL, imgitem.get(1));
					}else{
						jObj.put(KEY_ORIGINAL, imgitem.get(0));
					}
					jArray.put(jObj);
					root.put(KEY_IMAGELIST, jArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return root.toString();
		}
		return "";
	}

	//单个路径
	public static String getImageListJsonStringByPath(String path){
		ArrayList<String> item = new ArrayList<String>();
		item.add(path);
		ArrayList<ArrayList<String>> imagelist = new ArrayList<ArrayList<String>>();
		imagelist.add(item);
		return getImageListJsonString(imagelist);
	}

	//路径列表作为一项
	public static String getImageListJsonStringByPathList(ArrayList<String> pathList){
		ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		list.add(pathList);
		return getImageListJsonString(list);
	}


	/**
	 * 返回，图书信息JSONArray
	 * @param books
	 * @return
	 */
	public static String getBookArrayJsonString(List<WRKBook> books) {
		// Only books in the FINISHED state are listed. A null list gives "[]", and an exception
		// stops the loop but keeps the entries already added.
		JSONArray arr= new JSONArray();
		try {
			for (int i = 0; books!=null && i < books.size(); i++) {
				WRKBook b=books.get(i);
				if(b.getState() == WRKDownloadState.FINISHED){
					JSONObject json=new JSONObject();
					json.put(KEY_ID, b.getBookid());
					json.put(KEY_COVER, WRKFileUtil.getBookCoverByID(b.getBookid()));
					json.put(KEY_TITLE, b.getTitle());
					arr.put(json);
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}

		return arr.toString();
	}

	//解析json获取string
	public static String getStringfromJson(JSONObject ob, String key){

		// Returns null when the key is missing, after printing the stack trace.
		String value=null;
		try {
			value=ob.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 构造 语音识别 结果
	 * @param isOK
	 * @param text
	 */
	public static String getVoiceResult(boolean isOK, String text){
		// Returns "{}" if building the object throws.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("ret", isOK);//bool
			jsonObject.put("msg", text);//string（可选）
			return jsonObject.toString();
		}catch ( Exception e ){
			return "{}";
		}
	}


}
