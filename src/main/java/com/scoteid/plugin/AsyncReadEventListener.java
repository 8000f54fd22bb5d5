/*
 * One shared listener that turns each callback into a task on a single-thread executor. Plug-ins
 * therefore receive events one at a time, in the order they were reported, off the reading thread.
 * Each task looks up the loaded plug-ins when it runs, not when it is queued.
 */
package com.scoteid.plugin;

import com.scoteid.models.Lot;
import com.scoteid.models.TagReading;
import com.scoteid.runner.ReadEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Hands each read event to every loaded plug-in on one background thread, so that no plug-in holds up reading.
public class AsyncReadEventListener implements ReadEventListener {

	private static final AsyncReadEventListener instance = new AsyncReadEventListener();
	/**
	 * With a single worker, a plug-in that blocks delays every later event for all plug-ins.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static AsyncReadEventListener sharedInstance() {
		return instance;
	}

	private abstract class Event implements Runnable {

		/**
		 * If a plug-in throws, this event is not delivered to the plug-ins after it in the list.
		 */
		public void run() {
			for (Plugin p : PluginManager.sharedInstance().getLoadedPlugins()) {
				deliver(p);
			}
		}

		abstract void deliver(Plugin p);
	}

	public void sessionStart() {
		executor.execute(new Event() {
			void deliver(Plugin p) {
				p.sessionStart();
			}
		});
	}

	public void sessionStop() {
		executor.execute(new Event() {
			void deliver(Plugin p) {
				p.sessionStop();
			}
		});
	}

	/**
	 * The same Lot object is handed on, so a plug-in may see readings added after the event was
	 * queued.
	 */
	public void newLot(final Lot lot) {
		executor.execute(new Event() {
			void deliver(Plugin p) {
				p.newLot(lot);
			}
		});
	}

	public void readReceived(final TagReading reading) {
		executor.execute(new Event() {
			void deliver(Plugin p) {
				p.readReceived(reading);
			}
		});
	}

	public void lotComplete(final Lot lot) {
		executor.execute(new Event() {
			void deliver(Plugin p) {
				p.lotComplete(lot);
			}
		});
	}

	public void readError(final String message) {
		executor.execute(new Event() {
			void deliver(Plugin p) {
				p.readError(message);
			}
		});
	}
}
