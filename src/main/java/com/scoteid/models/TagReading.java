/*
 * Holds a tag string and its read time in final fields; the time may be null.
 */
package com.scoteid.models;

import java.util.Date;

public class TagReading {

	private final String tag;
	private final Date date;

	public TagReading(String tag, Date date) {
		this.tag = tag;
		this.date = date;
	}

	public String getTag() {
		return tag;
	}

	public Date getDate() {
		return date;
	}
}
