/*
 * Holds one attachment as public fields: a numeric id, a type string and a URL, on top of
 * BaseData.
 */
package com.ralsarex.mobile72.ah.data.clazzwork;

import com.ralsarex.mobile72.ah.data.BaseData;

public class Attachment extends BaseData {

	private static final long serialVersionUID = -3837464789944518421L;

    public long id;
    public String type;
    public String url;

}
