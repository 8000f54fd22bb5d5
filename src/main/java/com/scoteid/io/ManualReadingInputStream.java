/*
 * read blocks until newLot queues a lot made by lotFactory, so the factory must be set before
 * newLot is called.
 */
package com.scoteid.io;

import com.scoteid.models.Lot;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ManualReadingInputStream extends ReadingInputStream {

	private final BlockingQueue<Lot> queue = new LinkedBlockingQueue<Lot>();

	public void newLot() {
		queue.add(lotFactory.createLot());
	}

	public Object read() throws InterruptedException {
		return queue.take();
	}
}
