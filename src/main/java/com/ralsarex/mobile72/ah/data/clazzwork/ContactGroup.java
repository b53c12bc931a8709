/*
 * Plain contact group fields: id, member count, name, type, role and description, without any
 * parsing.
 */
package com.ralsarex.mobile72.ah.data.clazzwork;

public class ContactGroup    {

  	private static final long serialVersionUID = 3443777885121772387L;
  	public long id;
	public int count;
	public String name;
	public String type;
	public int role;
	public String desc;
}
