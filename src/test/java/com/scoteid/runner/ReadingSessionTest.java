/*
 * Drives a live session built as the program does: a plug-in jar whose service file names
 * Recorder, an H2 LotStore numbering from 100, a manual New Lot stream and two fed reader streams
 * merged, translated and duplicate-filtered, with an augmenting lot factory adding location
 * Market. A Runner on its own thread sends events to the plug-ins asynchronously; the test feeds
 * inputs and checks Recorder's events in order, then the stored lots, numbering after reopening
 * the store, and that the ended session no longer takes New Lot requests.
 */
package com.scoteid.runner;

import static org.junit.Assert.*;

import com.scoteid.desktop.lotstore.LotStore;
import com.scoteid.io.DuplicateFilteringInputStream;
import com.scoteid.io.ManualReadingInputStream;
import com.scoteid.io.MultiplexingInputStream;
import com.scoteid.io.ReadingInputStream;
import com.scoteid.models.AugmentingLotFactory;
import com.scoteid.models.Lot;
import com.scoteid.models.TagReading;
import com.scoteid.plugin.AsyncReadEventListener;
import com.scoteid.plugin.Plugin;
import com.scoteid.plugin.PluginManager;
import com.scoteid.reader.Reader;
import com.scoteid.settings.SettingsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadingSessionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// a reader's stream fed by the test with tags; "END" ends it
	static class Feed extends ReadingInputStream {
		final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

		public Object read() throws InterruptedException {
			String tag = queue.take();
			// END returns null, ending this input for the multiplexer.
			return tag.equals("END") ? null : new TagReading(tag, new Date());
		}
	}

	// a plug-in that records the events it gets
	public static class Recorder implements Plugin {
		/**
		 * Static so the test reads the events without a reference to the instance made by plug-in
		 * loading.
		 */
		static final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

		public void sessionStart() { events.add("start"); }
		public void sessionStop() { events.add("stop"); }
		public void newLot(Lot lot) { events.add("lot " + lot.getLotNumber() + " " + lot.getLocation()); }
		public void readReceived(TagReading reading) { events.add(reading.getTag()); }
		public void lotComplete(Lot lot) { events.add("complete " + lot.getLotNumber()); }
		public void readError(String message) { events.add(message); }
		public Reader getReader() { return null; }
		public void shutdown() { events.add("shutdown"); }
	}

	private static void expect(String... expected) throws InterruptedException {
		for (String e : expected) {
			// Each poll waits up to 5 s; a missing or out-of-order event fails the assertion.
			assertEquals(e, Recorder.events.poll(5, TimeUnit.SECONDS));
		}
	}

	@Test(timeout = 30000)
	public void liveSessionAsTheProgramBuildsItReachesStoreAndPlugins() throws Exception {
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(folder.newFolder("plugins"), "recorder.jar")));
		jar.putNextEntry(new JarEntry("META-INF/services/" + Plugin.class.getName()));
		jar.write(Recorder.class.getName().getBytes());
		jar.close();
		File settings = folder.newFile("settings.properties");
		Files.writeString(settings.toPath(), "documentRoot=" + folder.getRoot());
		SettingsManager.sharedInstance(settings.getPath());
		PluginManager.sharedInstance().start();
		String url = "jdbc:h2:" + folder.getRoot() + "/lots";
		LotStore store = new LotStore(url);
		store.start();
		// With offset 100 the first lot is numbered 101.
		store.setLotNumberOffset(100);

		ManualReadingInputStream ms = new ManualReadingInputStream();
		Feed reader1 = new Feed();
		Feed reader2 = new Feed();
		MultiplexingInputStream mis = new MultiplexingInputStream(Arrays.<ReadingInputStream>asList(ms, reader1, reader2));
		mis.setMinimumActiveInputStreams(2);
		DuplicateFilteringInputStream o = new DuplicateFilteringInputStream(new TranslatingInputStream(mis));
		o.setFilterLotCount(2);
		Lot defaults = new Lot();
		defaults.setLocation("Market");
		o.setLotFactory(new AugmentingLotFactory(store.getLotFactory(), defaults));
		Runner runner = new Runner(o);
		runner.addReadEventListener(AsyncReadEventListener.sharedInstance());
		new Thread(runner).start();

		ms.newLot();
		expect("start", "lot 101 Market");
		reader1.queue.add("826000000000001");
		// The bare 15-digit tag reaches the plug-ins with a space after its first three digits.
		expect("826 000000000001");
		reader2.queue.addAll(Arrays.asList("33A.0000000001", "826 000000000002"));
		// The 33A line yields no event before this one.
		expect("826 000000000002");
		ms.newLot();
		expect("complete 101", "lot 102 Market");
		// The expected events skip the repeat of 826000000000002, read in lot 101 and filtered
		// over two lots; END then leaves two active inputs, ms and reader2, so the session goes
		// on.
		reader1.queue.addAll(Arrays.asList("826000000000002", "not a tag", "END"));
		expect("not a tag");
		// the session ends when fewer than two inputs run
		reader2.queue.add("END");
		expect("complete 102", "stop");
		PluginManager.sharedInstance().shutdown();
		expect("shutdown");

		List<Lot> lots = store.getLots();
		store.shutdown();
		assertEquals(2, lots.size());
		// Lot 101 holds both 826 tags in reading order.
		assertEquals("826 000000000002", lots.get(0).getReadings().get(1).getTag());
		// Lot 102 keeps one reading of the three lines fed to reader1.
		assertEquals(1, lots.get(1).getReadings().size());
		// numbering goes on above the stored lots
		store = new LotStore(url);
		store.start();
		// Without setting the offset again, a reopened store continues after the stored lots 101
		// and 102.
		assertEquals(103, store.getLotFactory().createLot().getLotNumber());
		store.shutdown();
		// the ended session no longer reads the New Lot stream
		ms.newLot();
		// The New Lot request is still pending, so a fresh multiplexer over ms alone reads it as a
		// Lot.
		assertTrue(new MultiplexingInputStream(Arrays.<ReadingInputStream>asList(ms)).read() instanceof Lot);
	}
}
