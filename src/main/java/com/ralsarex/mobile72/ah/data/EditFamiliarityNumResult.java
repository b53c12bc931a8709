/*
 * Serializable pair of an edit type code and its Result.
 */
package com.ralsarex.mobile72.ah.data;

public class EditFamiliarityNumResult extends BaseData{
	
	private static final long serialVersionUID = -8231097946043180199L;
	public int edittype;
	public Result result;
}
