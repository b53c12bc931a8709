/*
 * Serializable record of a contact's relation, dn and number, stored whole as a blob and restored
 * by fromCursor from the teacherfnum column. toString joins the three fields as label:value pairs,
 * each followed by a space.
 */
package com.ralsarex.mobile72.ah.data;

import android.database.Cursor;

import com.ralsarex.mobile72.ah.utils.SerializableUtils;

import java.io.Serializable;

/**
 * 教师亲密度联系人
 */
public class TeacherFamiliarityNumber implements Serializable {

	private static final long serialVersionUID = 3557889990667182361L;
	private String relation;
	private String dn;
	private int number;

	@Override
	public String toString() {
		final StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("relation:").append(relation).append(" ");
		sBuilder.append("dn:").append(dn).append(" ");
		sBuilder.append("number:").append(number).append(" ");
		return sBuilder.toString();
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * The cast requires the blob to hold a serialized TeacherFamiliarityNumber; a missing column
	 * throws IllegalArgumentException from getColumnIndexOrThrow.
	 */
	public static TeacherFamiliarityNumber fromCursor(Cursor cursor) {
		return (TeacherFamiliarityNumber) SerializableUtils.fromBytes(cursor
				.getBlob(cursor.getColumnIndexOrThrow("teacherfnum")));
	}
}
