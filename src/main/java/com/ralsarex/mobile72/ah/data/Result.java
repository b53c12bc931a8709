/*
 * Turns server JSON replies into one result object holding an int code, a summary text and an
 * optional extra string. Each static factory reads the set of keys for one kind of reply, and
 * every key it reads is required except id in fromVerifyCodeObject, so a missing key makes the
 * org.json getter throw JSONException. Callers then test isSucced, which counts only a code of 1
 * as success.
 */
package com.ralsarex.mobile72.ah.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用UI结果信息，例如：成功，失败<br>
 * 
 * 通过改类实例化一个JSON串成一个类
 */
public class Result extends BaseData {

	private static final long serialVersionUID = 6422018670261840967L;
	/**
	 * Status code; isSucced treats only 1 as success, so a reply of {"result":0} is a failure.
	 */
	private int result;
	private String summary;

	/**
	 * Reply-specific value whose meaning depends on the factory that built it: the uploaded
	 * picture name, the description text, or the verification id.
	 */
	private String extras;

	// "result\":0}" -- sq
	public static Result fromJsonObject_sq(JSONObject jsonObject) throws JSONException {
		Result result = new Result();
		result.result = jsonObject.getInt("result");
		return result;
	}

	public static Result fromJsonObject(JSONObject jsonObject) throws JSONException {
		Result result = new Result();
		result.result = jsonObject.getInt("result");
		result.summary = jsonObject.getString("desc");
		return result;
	}

	// 上传图片到服务器
	public static Result fromUploadImageJsonObject(JSONObject jsonObject) throws JSONException {
		Result result = new Result();
		result.result = jsonObject.getInt("result");
		result.summary = jsonObject.getString("desc");
		result.extras = jsonObject.getString("picname");
		return result;
	}

	// 上传图片到校讯通
	public static Result fromUploadImageJsonForXXTObject(JSONObject jsonObject) throws JSONException {
		Result result = new Result();
		result.result = jsonObject.getInt("result");
		result.summary = jsonObject.getString("desc");
		return result;
	}

	// 上传微圈到服务器
	public static Result fromSQUploadJsonObject(JSONObject jsonObject) throws JSONException {
		Result result = new Result();
		result.result = jsonObject.getInt("result");
		result.summary = jsonObject.getString("desc");
		result.extras = jsonObject.getString("description");
		return result;
	}

	// 收藏结果，code为结果码，value为描述
	public static Result fromFavoriteAddJsonObject(JSONObject jsonObject) throws JSONException {
		Result result = new Result();
		// The code is read as a string and then parsed, so both 1 and "1" give 1; a non-numeric
		// code throws NumberFormatException, which is unchecked and not a JSONException.
		result.result = Integer.valueOf(jsonObject.getString("code"));
		result.summary = jsonObject.getString("value");
		return result;
	}

	// 简单的结果，只包含一个{"result":0}
	public static Result fromSimpleJsonObject(JSONObject jsonObject) throws JSONException {
		Result result = new Result();
		result.result = jsonObject.getInt("result");

		return result;
	}
	
	public static Result fromVerifyCodeObject(JSONObject jsonObject) throws JSONException{
		Result result = new Result();
		result.result = Integer.valueOf(jsonObject.getString("code"));
		result.summary = jsonObject.getString("value");
		// The id key is optional here: any failure reading it leaves extras as an empty string
		// instead of aborting the parse.
		try{
			result.extras = jsonObject.getString("id");
		}catch(Exception e){
			result.extras = "";
		}
		return result;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public boolean isSucced() {
		return this.result == 1;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
