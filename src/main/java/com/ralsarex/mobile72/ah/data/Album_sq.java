/*
 * Serializable holder for one community album, with every field read and written directly.
 */
package com.ralsarex.mobile72.ah.data;

import java.io.Serializable;

/**
 * 社区的"相册"，它的每一个对象即一个"相册".
 */
public class Album_sq implements Serializable {
	public long aid;
	public int comment_count ; 
	public String create_time ;
	public String description ;
	public String name ;
	public int size ; 
	public long uid ;
	public String update_time ;
	public String url;
}
