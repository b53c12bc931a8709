/*
 * Defines the key and values that name an outgoing message's action; subclasses put KEY_ACTION
 * with one of these values, as LoginAction does with VALUE_LOGIN.
 */
package com.ralsarex.mobile72.ah.im.bean;

public class Action extends MessageOut {

	public final static String KEY_ACTION = "action";
	
	public final static String VALUE_GET_CONTACT = "roster";
	public final static String VALUE_SEND = "send";
	public final static String VALUE_CREATE_GROUP = "create_group";
	public final static String VALUE_HB = "hb";
	public final static String VALUE_EXIT_GROUP = "quit_group";
	
	public final static String VALUE_LOGIN = "login";

}
