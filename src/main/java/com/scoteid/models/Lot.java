/*
 * Plain lot record: number, date, location and the readings added to it, in order. getReadings
 * returns the live list. addReading is the method the lot store overrides to persist each reading.
 */
package com.scoteid.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Lot {

	private int lotNumber;
	private Date date;
	private String location;
	private final List<TagReading> readings = new ArrayList<TagReading>();

	public int getLotNumber() {
		return lotNumber;
	}

	public void setLotNumber(int lotNumber) {
		this.lotNumber = lotNumber;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void addReading(TagReading reading) {
		readings.add(reading);
	}

	public List<TagReading> getReadings() {
		return readings;
	}
}
