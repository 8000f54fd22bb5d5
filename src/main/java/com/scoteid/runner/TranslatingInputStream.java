/*
 * Passes lot breaks and the end of the stream through unchanged. Tags in a recognised format are
 * rewritten to one spaced decimal form, and all other tags pass as they are.
 */
package com.scoteid.runner;

import com.scoteid.io.ReadingInputStream;
import com.scoteid.models.TagReading;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Rewrites each tag to "CCC NNNNNNNNNNNN" from 15 digits (with or without spaces) or the hex form CCC.NNNNNNNNNN.
public class TranslatingInputStream extends ReadingInputStream {

	private static final Pattern HEX = Pattern.compile("([0-9A-Fa-f]{3})\\.([0-9A-Fa-f]{10})");

	public TranslatingInputStream(ReadingInputStream in) {
		super(in);
	}

	public Object read() throws IOException, InterruptedException {
		Object event = in.read();
		if (!(event instanceof TagReading)) {
			return event;
		}
		TagReading reading = (TagReading) event;
		String digits = reading.getTag().replace(" ", "");
		// The hex form is matched on the trimmed tag, so it may not contain spaces.
		Matcher hex = HEX.matcher(reading.getTag().trim());
		// Spaces are removed first, so "982 000123456789" and "982000123456789" both become "982
		// 000123456789".
		if (digits.matches("[0-9]{15}")) {
			return new TagReading(digits.substring(0, 3) + " " + digits.substring(3), reading.getDate());
		} else if (hex.matches()) {
			// Both hex parts become zero-padded decimals: "3E6.0000000001" gives "998
			// 000000000001".
			String tag = String.format("%03d %012d", Integer.parseInt(hex.group(1), 16), Long.parseLong(hex.group(2), 16));
			return new TagReading(tag, reading.getDate());
		}
		return reading;
	}
}
