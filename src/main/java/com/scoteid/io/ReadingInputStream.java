package com.scoteid.io;

import com.scoteid.models.LotFactory;

import java.io.IOException;

// read() returns a Lot (a lot break), a TagReading, or null at the end.
public abstract class ReadingInputStream {

	protected ReadingInputStream in;
	protected LotFactory lotFactory;

	public ReadingInputStream() {
	}

	public ReadingInputStream(ReadingInputStream in) {
		this.in = in;
	}

	public void setLotFactory(LotFactory lotFactory) {
		this.lotFactory = lotFactory;
		if (in != null) {
			in.setLotFactory(lotFactory);
		}
	}

	public abstract Object read() throws IOException, InterruptedException;

	public void close() throws IOException {
		if (in != null) {
			in.close();
		}
	}
}
