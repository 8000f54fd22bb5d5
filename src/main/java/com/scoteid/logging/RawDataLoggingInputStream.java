/*
 * Passes every event through unchanged and appends a timestamped line for each one to raw.log in
 * the document root. The line holds "LOT" with the lot number, or the tag.
 */
package com.scoteid.logging;

import com.scoteid.io.ReadingInputStream;
import com.scoteid.models.Lot;
import com.scoteid.models.TagReading;
import com.scoteid.settings.SettingsManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RawDataLoggingInputStream extends ReadingInputStream {

	private final File log = new File(SettingsManager.sharedInstance().getDocumentRoot(), "raw.log");
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public RawDataLoggingInputStream(ReadingInputStream in) {
		super(in);
	}

	public Object read() throws IOException, InterruptedException {
		Object event = in.read();
		if (event != null) {
			// The file is opened in append mode and closed for each event, so each line is written
			// out before the event is returned.
			Writer w = new FileWriter(log, true);
			// Any event that is not a Lot is treated as a TagReading here.
			w.write(format.format(new Date()) + " " + (event instanceof Lot ? "LOT " + ((Lot) event).getLotNumber() : ((TagReading) event).getTag()) + "\n");
			w.close();
		}
		return event;
	}
}
