/*
 * Wraps an already parsed list of community comments together with its size.
 */
package com.ralsarex.mobile72.ah.data;

import com.ralsarex.mobile72.ah.data.shequ.Comment_sq;

import java.util.List;

/**
 * 保存社区评论列表及其数量。
 */
public class ListCommentResult_sq extends BaseData {

	private static final long serialVersionUID = 3554288208650995755L;

	private List<Comment_sq> mComments;

	private int mCount;

	public static ListCommentResult_sq getObject(List<Comment_sq> list) {
		ListCommentResult_sq result = new ListCommentResult_sq();
		// The list is stored by reference while mCount is fixed here, so later edits to the list
		// change getComments but not getCount; a null list throws at size().
		result.mComments = list;
		result.mCount = list.size();
		return result;
	}

	public int getCount() {
		return mCount;
	}

	public List<Comment_sq> getComments() {
		return mComments;
	}
}
