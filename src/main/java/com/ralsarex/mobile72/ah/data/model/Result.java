/*
 * Common response fields: a message, a numeric result and two description strings.
 */
package com.ralsarex.mobile72.ah.data.model;

import java.io.Serializable;

/**
 * 通用返回类
 */
public class Result implements Serializable{
	public String msg;
    public int result;
    public String desc;
    public String description;
}
