/*
 * A post with id, time, message and comment count, plus a nested result type that pairs a list of
 * posts with its size.
 */
package com.ralsarex.mobile72.ah.data.shequ;

import com.ralsarex.mobile72.ah.data.BaseData;

import java.util.List;

public class ShuoShuo extends BaseData {
	private static final long serialVersionUID = 1L;
	
	public long id;
	public String time;
	public String message;
	public int comment_count;

	public static class ListShuoShuoResult extends BaseData{
		private static final long serialVersionUID = -960620936298634360L;
		
		private List<ShuoShuo> mShuoShuos;
		
		private int mCount;
		
		public int getCount(){
	    	return mCount;
		}
		
		public static ListShuoShuoResult getObject(List<ShuoShuo> shuoShuos){
			ListShuoShuoResult hr = new ListShuoShuoResult();
			hr.mShuoShuos = shuoShuos;
			// The count is taken once here, so later changes to the shared list are not reflected;
			// the list must be non-null.
			hr.mCount = shuoShuos.size();
			return hr;
		}
		
		public List<ShuoShuo> getShuoShuos(){
			return mShuoShuos;
		}
	}			
	
}
