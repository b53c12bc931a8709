/*
 * Parses per-category message counts from a JSON reply, choosing which keys to read from the user
 * type passed in. Type 1 reads homemsg_count and jobmsg_count. Type 3 reads five category counts
 * and replaces homemsg_count with their sum. Any other type reads homemsg_count only and leaves
 * the other counts at 0.
 */
package com.ralsarex.mobile72.ah.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCount extends BaseData {

	private static final long serialVersionUID = 9209292895527566712L;
	
	@SuppressWarnings("unused")
	private int homemsg_count;
	@SuppressWarnings("unused")
	private int jobmsg_count;
	@SuppressWarnings("unused")
	private int safemsg_count;
	@SuppressWarnings("unused")
	private int notice_count;
	@SuppressWarnings("unused")
	private int homework_count;
	@SuppressWarnings("unused")
	private int score_count;
	@SuppressWarnings("unused")
	private int remark_count;

	/**
	 * Mutable holder of one change value per count category, mirroring the count fields;
	 * fromJsonObject does not fill it.
	 */
	public static class SmsCountDelta {
		public int homemsg_delta;
		public int jobmsg_delta;
		public int safemsg_delta;
		public int notice_delta;
		public int homework_delta;
		public int score_delta;
		public int remark_delta;
	}

	public static SmsCount fromJsonObject(int usertype,JSONObject jsonObject) throws JSONException {
		SmsCount smsCount = new SmsCount();
		// Required for every user type, even type 3, where the value read here is later replaced
		// by a sum.
		smsCount.homemsg_count = jsonObject.getInt("homemsg_count");
		if(usertype == 1)
		{
			smsCount.jobmsg_count = jsonObject.getInt("jobmsg_count");
		}
		else if(usertype == 3)
		{
			smsCount.safemsg_count = jsonObject.getInt("safemsg_count");
			smsCount.notice_count = jsonObject.getInt("notice_count");
			smsCount.homework_count = jsonObject.getInt("homework_count");
			smsCount.score_count = jsonObject.getInt("score_count");
			smsCount.remark_count = jsonObject.getInt("remark_count");
			// For type 3 the server's homemsg_count is overwritten: safe 1, notice 2, homework 0,
			// score 3 and remark 4 give 10. A missing key among the five throws before this line
			// runs.
			smsCount.homemsg_count = smsCount.safemsg_count + smsCount.notice_count + smsCount.homework_count
					+ smsCount.score_count +smsCount.remark_count;
		}
		return smsCount;
	}

	public int getHomemsg_count() {
		return homemsg_count;
	}

	public void setHomemsg_count(int homemsg_count) {
		this.homemsg_count = homemsg_count;
	}

	public int getJobmsg_count() {
		return jobmsg_count;
	}

	public void setJobmsg_count(int jobmsg_count) {
		this.jobmsg_count = jobmsg_count;
	}

	public int getSafemsg_count() {
		return safemsg_count;
	}

	public void setSafemsg_count(int safemsg_count) {
		this.safemsg_count = safemsg_count;
	}

	public int getNotice_count() {
		return notice_count;
	}

	public void setNotice_count(int notice_count) {
		this.notice_count = notice_count;
	}

	public int getHomework_count() {
		return homework_count;
	}

	public void setHomework_count(int homework_count) {
		this.homework_count = homework_count;
	}

	public int getScore_count() {
		return score_count;
	}

	public void setScore_count(int score_count) {
		this.score_count = score_count;
	}

	public int getRemark_count() {
		return remark_count;
	}

	public void setRemark_count(int remark_count) {
		this.remark_count = remark_count;
	}



	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
