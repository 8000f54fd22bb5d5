package com.scoteid.io;

import com.scoteid.models.LotFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

// Reads each input on a daemon thread of its own and yields their events in arrival order.
public class MultiplexingInputStream extends ReadingInputStream {

	private static final Object ENDED = new Object();
	private final List<ReadingInputStream> inputs;
	private final List<Thread> threads = new ArrayList<Thread>();
	private final BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
	private final AtomicInteger running;
	private int minimumActiveInputStreams = 1;
	private boolean started = false;

	public MultiplexingInputStream(List<ReadingInputStream> inputs) {
		this.inputs = inputs;
		running = new AtomicInteger(inputs.size());
		for (final ReadingInputStream input : inputs) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						Object event;
						while ((event = input.read()) != null) {
							queue.put(event);
						}
					} catch (Exception ex) {
						// an input that fails stops running, as one that ends
					}
					running.decrementAndGet();
					queue.add(ENDED);
				}
			});
			t.setDaemon(true);
			threads.add(t);
		}
	}

	public void setMinimumActiveInputStreams(int minimumActiveInputStreams) {
		this.minimumActiveInputStreams = minimumActiveInputStreams;
	}

	@Override
	public void setLotFactory(LotFactory lotFactory) {
		super.setLotFactory(lotFactory);
		for (ReadingInputStream input : inputs) {
			input.setLotFactory(lotFactory);
		}
	}

	public Object read() throws InterruptedException {
		// the inputs are read from the first call on, once the lot factory is set
		if (!started) {
			started = true;
			for (Thread t : threads) {
				t.start();
			}
		}
		while (true) {
			Object event = queue.poll();
			if (event == null) {
				if (running.get() < minimumActiveInputStreams) {
					return null;
				}
				event = queue.take();
			}
			if (event != ENDED) {
				return event;
			}
		}
	}

	@Override
	public void close() {
		for (Thread t : threads) {
			t.interrupt();
		}
	}
}
