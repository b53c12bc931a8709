/*
 * Plain file entry: ids, file name, URL, size and upload time as fields.
 */
package com.ralsarex.mobile72.ah.data.shequ;

public class DiskRet {
	public int id;
	public String file_name;
	public int file_id;
	public String file_url;
	public String file_size;
	public String upload_time;
}
