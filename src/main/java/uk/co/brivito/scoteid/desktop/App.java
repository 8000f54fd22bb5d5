/*
 * Runs a desktop tag-reading application. main builds a single App, and start prepares the data
 * folder and the lot store, importing any older SQLite or XML data. It then starts plugins, shows
 * the main window and may auto-start live reading. Live mode merges every configured reader, each
 * plugin reader and a manual stream into one pipeline; stored mode reads the primary reader's
 * stored data. Each pipeline is a chain of wrapping input streams run by a Runner on its own
 * thread, whose events go to a mode-specific listener and a shared async listener. A shared
 * ApplicationContext carries the "busy" and "reading" flags that enable and disable the actions.
 */
package uk.co.brivito.scoteid.desktop;

import com.scoteid.connector.ConnectorConfigurationError;
import com.scoteid.connector.ConnectorConnectionError;
import com.scoteid.desktop.documentcollection.DocumentCollection;
import com.scoteid.desktop.lotstore.LotStore;
import com.scoteid.desktop.lotstore.LotStoreConnectionError;
import com.scoteid.desktop.settings.SettingsDialog;
import com.scoteid.io.DuplicateFilteringInputStream;
import com.scoteid.io.ManualReadingInputStream;
import com.scoteid.io.MultiplexingInputStream;
import com.scoteid.io.ReadingInputStream;
import com.scoteid.logging.RawDataLoggingInputStream;
import com.scoteid.models.AugmentingLotFactory;
import com.scoteid.models.Lot;
import com.scoteid.models.LotFactory;
import com.scoteid.models.TagReading;
import com.scoteid.plugin.AsyncReadEventListener;
import com.scoteid.plugin.Plugin;
import com.scoteid.plugin.PluginManager;
import com.scoteid.reader.Reader;
import com.scoteid.reader.ReaderFactory;
import com.scoteid.reader.ReaderLocator;
import com.scoteid.runner.ReadEventListener;
import com.scoteid.runner.Runner;
import com.scoteid.runner.TranslatingInputStream;
import com.scoteid.settings.ReaderConfiguration;
import com.scoteid.settings.SettingsManager;
import com.scoteid.store.jdbc.JDBCImporter;
import com.scoteid.store.sqlite.SqliteStore;
import com.scoteid.store.xml.XMLStore;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import uk.co.brivito.scoteid.desktop.actions.ApplicationContext;
import uk.co.brivito.scoteid.desktop.actions.ApplicationContextListener;
import uk.co.brivito.scoteid.desktop.actions.PasswordAction;
import uk.co.brivito.scoteid.desktop.actions.Task;
import uk.co.brivito.scoteid.desktop.swing.MainFrame;
import uk.co.brivito.scoteid.desktop.swing.ProgressDialog;
import uk.co.brivito.scoteid.desktop.swing.ReaderConnectionDialog;
import uk.co.brivito.scoteid.desktop.swing.StoredDataSummaryDialog;
import uk.co.brivito.scoteid.desktop.swing.UpdateAvailableDialog;
import uk.co.brivito.scoteid.desktop.swing.UpdateCheckWorker;

/**
 * Represents the main application class
 */
public class App {

	/**
	 * Returns the settings manager for this application.
	 * @return the settings manager for this application.
	 */
	public SettingsManager getSettingsManager() {
		return settingsManager;
	}

	/**
	 * Keeps the actions in step with reading state. A true "reading" or "busy" disables start,
	 * clear and settings, while New Lot and Stop are enabled only when the property is "reading"
	 * and true. A false value also cancels any pending New Lot countdown.
	 */
	class MyApplicationContextListener implements ApplicationContextListener {

		public void propertyChanged(String propertyName, Object value) {
			if (propertyName.equals("reading") || propertyName.equals("busy")) {
				// Anyone posting "reading" or "busy" must pass a Boolean, since the value is cast
				// and unboxed here.
				Boolean b = (Boolean) value;
				if (!b && newLotTimerTask != null) {
					newLotTimerTask.cancel();
					newLotTimerTask = null;
				}

				actionStartBatchMode.setEnabled(!b);
				actionStartDribbleMode.setEnabled(!b);
				actionNewLot.setEnabled(b && propertyName.equals("reading"));
				actionCancel.setEnabled(b && propertyName.equals("reading"));
				actionClear.setEnabled(!b);
				// settingsEnabled keeps Settings off whenever reader settings are locked, even
				// while idle.
				actionSettings.setEnabled(!b && settingsEnabled);
			}
		}
	}
	
	// the numbers are UI option flags, also checked in setupMainFrame()
	private final Action actionStartBatchMode = new PasswordAction(4,new StartBatchModeAction());
	private final Action actionStartDribbleMode = new PasswordAction(16,new StartDribbleModeAction());
	private final Action actionCancel = new PasswordAction(64,new CancelReadingAction());
	private final Action actionNewLot = new PasswordAction(32,new NewLotAction());
	private final Action actionClear = new PasswordAction(8,new ClearAction());
	private final Action actionSettings = new PasswordAction(128,new SettingsAction());
	private final Action actionQuit = new PasswordAction(256,new QuitAction());
	
	/**
	 * readThread is set by startReading and cleared by stopReading; runner drives the current
	 * pipeline.
	 */
	private AppReadEventListener readListener = null;
	private Thread readThread = null;
	private Runner runner = null;
	private DocumentCollection documentCollection;
	private SettingsManager settingsManager;
	/**
	 * Static, so listeners reach the same context through getContext without holding the App.
	 */
	private static ApplicationContext applicationContext = new ApplicationContext();
	private boolean settingsEnabled = true;
	private LotStore store = null;

	private App() {
		this(null);
	}

	private App(final String settingsFile) {
		// The listener is registered before any state is set, so every later property change
		// reaches the actions.
		applicationContext.addListener(new MyApplicationContextListener());
		
		// settingsFilename is the static value main sets from the first argument before
		// getInstance constructs the App.
		if(settingsFilename != null)
		{
			settingsManager = SettingsManager.sharedInstance(settingsFilename);
		} else {
			settingsManager = SettingsManager.sharedInstance();
		}
		
		store = SettingsManager.sharedInstance().getLotStore();
		documentCollection = new DocumentCollection(store);
		settingsEnabled = ! getSettingsManager().readerSettingsLocked();

		actionCancel.setEnabled(false);
		actionNewLot.setEnabled(false);
		actionSettings.setEnabled(settingsEnabled);
		actionClear.setEnabled(true);
		// Page Up fires New Lot through the action's accelerator key.
		actionNewLot.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0));
		if(settingsManager.getTouchScreenUI()) {
			// Set before any frame is built, because UIManager defaults apply to components
			// created afterwards.
			UIManager.put("ScrollBar.width", 35);
		}
	}

	public static ApplicationContext getContext() {
		return applicationContext;
	}

	public DocumentCollection getDocumentCollection() {
		return documentCollection;
	}

	public LotStore getLotStore() {
		return store;
	}
	
	/**
	 * Caches readers built from the configurations. SettingsAction and sessionStop clear it, so
	 * the next read rebuilds it from the current settings.
	 */
	private List<Reader> configuredReaders = new ArrayList<Reader>(); 

	private class ReaderNotConfiguredException extends Exception {
	}

	/**
	 * The primary reader is the first reader built, in the order of the settings' configurations.
	 */
	private Reader getPrimaryReader() throws ReaderNotConfiguredException
	{
		List<Reader> l = getConfiguredReaders();
		if(l.size() > 0) {
			
			return l.get(0);
		} else { 
			throw new ReaderNotConfiguredException();
		}
	}
	
	/**
	 * Builds a new list on each call; plugins whose getReader returns null contribute nothing.
	 */
	private List<Reader> getPluginReaders() {
		ArrayList<Reader> r = new ArrayList<Reader>();
		for(Plugin p : PluginManager.sharedInstance().getLoadedPlugins()) {
			Reader reader = p.getReader();
			if(reader != null)
				r.add(reader);
		}
		
		return r;
	}
	
	private List<Reader> getConfiguredReaders() throws ReaderNotConfiguredException
	{

		// The list is rebuilt only when the cache is empty, so a failed build is retried on every
		// call.
		if(configuredReaders.isEmpty()) {
			configuredReaders = new ArrayList<Reader>();
			List<ReaderConfiguration> configurations = settingsManager.getReaderConfigurations();
			if(configurations.isEmpty()) {
				// Present settings dialog if no reader configuration
				actionSettings.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Settings"));
				configurations  = settingsManager.getReaderConfigurations();
			}

			if(configurations.isEmpty()) {
				throw new ReaderNotConfiguredException();

			} else { 
				/*
				 *  create a reader for each configuration
				 */
				for(ReaderConfiguration c : configurations) {

					// configurations that cannot be turned into a reader are skipped
					ReaderFactory f = ReaderLocator.getFactory(c.getId());
					// A configuration needs both a factory for its id and a connector factory. A
					// ConnectorConfigurationError from createReader drops that configuration
					// without a message.
					if((f != null )&&( c.getConnectorFactory() != null)) {
						try {
							Reader newReader = f.createReader(c);	
							configuredReaders.add(newReader);
						} catch(ConnectorConfigurationError e) {

						}
					}
				}

				// If every configuration was dropped, the cache stays empty and the next call
				// tries again.
				if(configuredReaders.isEmpty()) {
					throw new ReaderNotConfiguredException();
				}
			}
		}
		return configuredReaders;
	}

	/**
	 * Created once and reused by every live session. Its constructor calls App.getInstance, so it
	 * must not be created while the App is still being constructed.
	 */
	private AppReadEventListener getReadListener() {
		if (readListener == null) {
			readListener = new AppReadEventListener();
		}

		return readListener;
	}

	/**
	 * The manual stream lets New Lot and the timers open lots. It joins the pipeline only in live
	 * mode.
	 */
	private ManualReadingInputStream ms = new ManualReadingInputStream();

	private void startReading(boolean dribble) {

		try {
			List<Reader> readers;
			// Live mode uses every configured reader and beeps on each read. Stored mode uses only
			// the primary reader and mutes the shared listener.
			if(dribble) {
				readers = getConfiguredReaders();
				getReadListener().unmute();
			} else  {
				readers = new ArrayList<Reader>();
				readers.add(getPrimaryReader());
				getReadListener().mute();
			}
			startReading(readers, dribble);
			// The manual stream gets the same kind of lot factory as the pipeline: the store's
			// factory augmented with the default lot settings.
			LotFactory f = new AugmentingLotFactory(store.getLotFactory(), settingsManager.getDefaultLot());
			ms.setLotFactory(f);
			if (dribble) {
				// Opening a lot at once gives the first live reads a lot to land in.
				ms.newLot();
			}
		} catch(ReaderNotConfiguredException ex) {
			// This also covers the case where the settings dialog was closed with no usable
			// configuration.
			JOptionPane.showMessageDialog(null, "No reader configured", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private boolean dribbleMode = false;
	private List<Reader> activeReaders = new ArrayList<Reader>();
	MainFrame mainFrame;

	/**
	 * Plugin readers are reconnected first. The chosen readers then go through a connection
	 * dialog, and only a positive result builds the stream chain and starts the runner thread.
	 */
	private void startReading(List<Reader> readers, boolean dribble) {

		dribbleMode = dribble;
		List<ReadingInputStream> inputs = new ArrayList<ReadingInputStream>();
		activeReaders.clear();
		if (dribble) {
			inputs.add(ms);
		}
		// Each plugin reader is closed before connecting, so one left open from an earlier session
		// is reset; close errors are ignored. Plugin readers always supply dribble streams, even
		// in stored mode, and one that fails to connect is logged and left out.
		for(Reader r :getPluginReaders()) {
			try {

				try {
					r.close();
				} catch (Exception ex) {
				}

				r.connect();
				activeReaders.add(r);
				inputs.add(r.getDribbleInputStream());
			} catch (java.io.IOException ex) {
				Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
			}
			catch (ConnectorConnectionError ex) {
				Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
			} catch (ConnectorConfigurationError ex) {
				Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
			}

		}
		ReaderConnectionDialog connectionDialog = new ReaderConnectionDialog(mainFrame, true, readers);
		connectionDialog.setLocationRelativeTo(null);
		connectionDialog.start();
		// getResult decides whether reading starts; on false no runner or thread is created.
		if (connectionDialog.getResult()) {
			try {

				/*
				 * initialise reader
				 */
				for(Reader r: readers) {
					try {
						// The reader is listed before its stream is requested, so stopReading
						// still closes it if the stream request fails.
						activeReaders.add(r);
						if(dribble) {
							inputs.add(r.getDribbleInputStream());
						}
						else {
							inputs.add(r.getBatchInputStream());
						}
					} catch(java.io.IOException ex) {
						JOptionPane.showMessageDialog(null, "Unable to read from reader: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}

				/*
				 * initialise reading 
				 */				
				ReadingInputStream o;
				// A single input is used as is. For example, live mode with one configured reader
				// and no plugins has two inputs (the manual stream and the reader), so they are
				// multiplexed. Stored mode with no plugins has one input.
				if(inputs.size() == 1)
				{
					o = inputs.get(0);
				}
				else {
					MultiplexingInputStream mis = new MultiplexingInputStream(inputs);
					mis.setMinimumActiveInputStreams(2);
					o = mis;
				}


				/*
				 *   pipe reading through logger if enabled
				 */
				if(settingsManager.getRawDataLogging()) {
					// Wrapping order matters: raw logging sees the merged readings before
					// translation and duplicate filtering.
					o = new RawDataLoggingInputStream(o);
				} 

				/*
				 * pipe through translator to convert between packaging formats
				 */

				o = new TranslatingInputStream(o);


				/*
				 * pipe reading through duplicate filtering reader if duplicate filtering enabled
				 */
				if(settingsManager.getFilterLotCount() > 0) {
					// Filtering applies only for a positive count; zero or a negative count leaves
					// it off.
					DuplicateFilteringInputStream dfis = new DuplicateFilteringInputStream(o);
					dfis.setFilterLotCount(settingsManager.getFilterLotCount());
					o = dfis;
				}
				/*
				 * provide a lot factory
				 */

				LotFactory f = new AugmentingLotFactory(store.getLotFactory(), settingsManager.getDefaultLot());
				// The lot factory goes on the outermost stream, the one the runner reads.
				o.setLotFactory(f);


				/*
				 *  create a runnable to process reads in a separate thread
				 */
				runner = new Runner(o);
				// Live sessions share one listener. Stored sessions get a new
				// BatchReadEventListener, with its own progress dialog, each time.
				if (dribbleMode) {
					runner.addReadEventListener(getReadListener());
				} else {
					runner.addReadEventListener(new BatchReadEventListener());
				}


				/*
				 * connect runner to asynchronous handlers
				 */
				runner.addReadEventListener(AsyncReadEventListener.sharedInstance());

				readThread = new Thread(runner, Runner.class.toString());
				readThread.start();

			} catch (UnsupportedOperationException ex) {
				JOptionPane.showMessageDialog(null, "Not supported by your reader", "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Interrupts and then joins the read thread, so the runner has ended before the readers are
	 * closed. A running thread is required, otherwise the assert or the interrupt call fails. Both
	 * configured and plugin readers in activeReaders are closed, and their close errors are
	 * ignored.
	 */
	private void stopReading() {
		assert readThread != null;
		readThread.interrupt();
		try {
			readThread.join();
		} catch (InterruptedException ex) {
			Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
		}
		// Cleared so the next start creates a new thread.
		readThread = null;
		for (Reader r : activeReaders) {
			try {
				r.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Runs in order: data folder, lot store, plugins, main window, then the update check.
	 */
	public void start() {

		/*
		 * create .scoteid folder
		 */
		StringBuilder p = new StringBuilder();
		p.append(System.getProperty("user.home"));
		p.append(File.separatorChar);
		p.append(".scoteid");
		File f = new File(p.toString());
		if(!f.exists()) {
			// The mkdir result is not checked, and only the last path element is created.
			f.mkdir();
		}

		setupLotStore();
		PluginManager.sharedInstance().start();
		setupMainFrame();
		checkForUpdates();
	}

	private void checkForUpdates()
	{
		// The check runs off the event thread. done runs on it and shows the dialog only when the
		// result is TRUE; errors are logged.
		SwingWorker<Boolean, Boolean> w = new UpdateCheckWorker() {
			@Override
			public void done() {
				try {
					if(get() == Boolean.TRUE) {
						Dialog d = new UpdateAvailableDialog();
						d.setVisible(true);
					}
				} catch (InterruptedException ex) {
					Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
				} catch (ExecutionException ex) {
					Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		};
		w.execute();
	}

	private void setupLotStore() {

		/*
		 *  data store
		 */

		try {
			// A store that cannot start is fatal: the user is told, then the process exits with
			// -1.
			store.start();
		} catch (LotStoreConnectionError ex) {
			Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
			JOptionPane.showMessageDialog(null, "Unable to establish database connection - is there already a copy of ScotEID Desktop running?", "Database error", JOptionPane.ERROR_MESSAGE, null);
			System.exit(-1);
		}

		store.setLotNumberOffset(SettingsManager.sharedInstance().getLotNumberOffset());
		JDBCImporter importer = new JDBCImporter(store);

		String d = SettingsManager.sharedInstance().getDocumentRoot();
		// check to see if there is an existing SQLite data store
		File f = new File(String.format("%s%sdata.sqlite", d, File.separatorChar));
		// An existing data.sqlite in the document root is imported into the store and then renamed
		// to data.sqlite_old, so the import does not repeat on the next start. The rename result
		// is not checked.
		if(f.exists()) {
			SqliteStore.setConnectionString(String.format("jdbc:sqlite:%s%sdata.sqlite", d, File.separatorChar));
			SqliteStore sqliteStore = SqliteStore.sharedInstance();
			sqliteStore.start();

			importer.importFromStore(sqliteStore);
			sqliteStore.shutdown();
			f.renameTo(new File(String.format("%s%sdata.sqlite_old", d, File.separatorChar)));
		}


		// check to see if there is an existing XML document store
		f = new File(String.format("%s%sdata", d , File.separatorChar));
		// An existing data directory is imported the same way and renamed to data_old.
		if(f.isDirectory()) {
			XMLStore xmlStore = new XMLStore();
			xmlStore.start();
			importer.importFromStore(xmlStore);
			xmlStore.shutdown();
			f.renameTo(new File(String.format("%s%sdata_old", d, File.separatorChar)));
		} 

	}

	/**
	 * Builds the action list from the UI option flags, with null entries placed between groups.
	 * For example, with only options 4 and 16 set, the list is null, start batch, null, start
	 * dribble, null.
	 */
	public void setupMainFrame() {

		List<Action> actions = new ArrayList<Action>();

		if(settingsManager.isUIOptionSet(4) || settingsManager.isUIOptionSet(8)){
			actions.add(null);
		}

		if(settingsManager.isUIOptionSet(4)) {
			actions.add(actionStartBatchMode);
		}

		if(settingsManager.isUIOptionSet(8)) { 
			actions.add(actionClear);
		}


		if(settingsManager.isUIOptionSet(4) || settingsManager.isUIOptionSet(8)){
			actions.add(null);
		}


		if(settingsManager.isUIOptionSet(16)) { 
			actions.add(actionStartDribbleMode);
		}
		if(settingsManager.isUIOptionSet(32)) {
			actions.add(actionNewLot);
		}
		if(settingsManager.isUIOptionSet(16) || settingsManager.isUIOptionSet(32)){
			actions.add(null);
		}



		if(settingsManager.isUIOptionSet(64)) {
			actions.add(actionCancel);
			actions.add(null);
		}


		if(settingsManager.isUIOptionSet(128)) {
			actions.add(actionSettings);
			actions.add(null);
		}


		if(settingsManager.isUIOptionSet(256)) { 
			actions.add(actionQuit);
			actions.add(null);
		}




		mainFrame = new MainFrame(actions);
		String osName = System.getProperty("os.name");
		// On Linux the frame is sized to the full screen; on other systems it is maximized.
		if (osName.equals("Linux")) {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension screenSize = toolkit.getScreenSize();
			mainFrame.setSize(screenSize);
		} else {
			mainFrame.setExtendedState(java.awt.Frame.MAXIMIZED_BOTH);

		}

		mainFrame.setLocationRelativeTo(null);
		// DO_NOTHING_ON_CLOSE sends every window close through the confirmation prompt, and only
		// YES shuts down.
		mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		mainFrame.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				int selection = JOptionPane.showConfirmDialog(null, "Are you sure you want to quit?", "ScotEID Desktop", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (selection == JOptionPane.YES_OPTION) {
					shutdown();
				}
			}
		});

		// The frame is shown on the event thread, and autoStart runs only after it is visible.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mainFrame.setVisible(true);
				autoStart();
			}
		});

	}

	/**
	 * Hides the frame, shuts down the lot store and the plugins, disposes the frame, then exits
	 * with 0. A running read thread is not stopped first.
	 */
	private void shutdown() {
		mainFrame.setVisible(false);
		getLotStore().shutdown();
		PluginManager.sharedInstance().shutdown();
		mainFrame.dispose();
		System.exit(0);
	}

	private void autoStart() {
		if(settingsManager.getAutoStart()) {
			// Queued as a further event so live reading starts after the frame's own pending
			// events. It goes through the same password-wrapped action as the button.
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							actionStartDribbleMode.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,null));
						}
					}
					);
		}
	}

	private static App theInstance = null;
	private static String settingsFilename = null;
	public static void main(String[] args) throws java.io.IOException {
		// If the Metal look and feel cannot be set, the default is kept.
		try {
			UIManager.setLookAndFeel(
					"javax.swing.plaf.metal.MetalLookAndFeel");

		} catch (Exception e) {

		}

		if(args.length >= 1) {
			settingsFilename = args[0];
		}
		App.getInstance().start();
	}

	/**
	 * The first call constructs the App; later calls return the same instance.
	 */
	public static App getInstance() {
		if (theInstance == null) {
			theInstance = new App();
		}
		return theInstance;
	}

	class StartBatchModeAction extends AbstractAction {

		public StartBatchModeAction() {
			super("Read Stored Data");
		}

		public void actionPerformed(ActionEvent e) {
			startReading(false);
		}
	}

	class StartDribbleModeAction extends AbstractAction {

		public StartDribbleModeAction() {
			super("Read Live Data");
		}

		public void actionPerformed(ActionEvent e) {
			startReading(true);
		}
	}

	/**
	 * Stops a running session through stopReading; taskCompleted has no work of its own.
	 */
	class CancelReadingAction extends Task {

		public CancelReadingAction() {
			super("Stop", "Stopping...");
		}

		public void runInThread() {
			stopReading();
		}

		public void taskCompleted() {
		}
	}
	/**
	 * One Timer serves every countdown. newLotTimerTask holds the pending countdown, which the
	 * context listener cancels when reading ends.
	 */
	private Timer newLotTimer = new Timer();
	private TimerTask newLotTimerTask = null;

	class NewLotAction extends AbstractAction {

		public NewLotAction() {
			super("New Lot");
		}

		/**
		 * Only events whose source is a JButton get the countdown; the lot is opened on the manual
		 * stream in every case.
		 */
		public void actionPerformed(ActionEvent e) {
			if (ms != null) {
				/*
				 * if button clicked, give confirmation of successful new lot
				 */
				if(e.getSource() instanceof JButton) {
					JButton source = (JButton)e.getSource();
					source.setEnabled(false);
					newLotTimerTask = new CountdownTask(source);
					// Starts now and repeats every 1000 ms.
					newLotTimer.schedule(newLotTimerTask, new java.util.Date(), 1000L);

				}

				ms.newLot();
			}
		}
	}

	/**
	 * Relabels the button each second. The first tick shows "New Lot (10)"; the eleventh shows
	 * "(0)", re-enables the button and cancels, so the button is off for about ten seconds.
	 */
	class CountdownTask extends TimerTask {

		private int countdown = 10;
		private JButton button = null;

		public CountdownTask(JButton button) {
			this.button = button;
		}

		@Override
		public void run() {
			button.setText(String.format("New Lot (%d)", countdown));
			if (countdown == 0) {
				button.setEnabled(true);
				cancel();
			}
			countdown--;
		}

		/**
		 * cancel restores the plain label, whether the countdown reaches zero or the context
		 * listener cancels it.
		 */
		public boolean cancel() {
			button.setText("New Lot");
			return super.cancel();
		}
	}

	class SettingsAction extends AbstractAction {

		public SettingsAction() {
			super("Settings");
		}

		public void actionPerformed(ActionEvent e) {
			// Clearing the cache makes the next read rebuild its readers from whatever the dialog
			// saves.
			configuredReaders.clear();
			SettingsDialog settingsWindow = new SettingsDialog(mainFrame, true);
			settingsWindow.pack();
			settingsWindow.setLocationRelativeTo(mainFrame);
			settingsWindow.setVisible(true);
		}
	}

	class QuitAction extends AbstractAction {

		public QuitAction() {
			super("Quit");
		}

		public void actionPerformed(ActionEvent e) {			
			int selection = JOptionPane.showConfirmDialog(null, "Are you sure you want to quit?", "ScotEID Desktop", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (selection == JOptionPane.YES_OPTION) {
				shutdown();
			}
		}
	}

	/**
	 * Runs after the Task's confirmation prompt. It connects the primary reader through the
	 * connection dialog and clears its tag store, closing the reader in a finally block even if
	 * clearing fails.
	 */
	class ClearAction extends Task {

		public ClearAction() {
			super("Clear Reader Data", "Clearing reader data..", "Are you sure you want to clear all stored data?");
		}

		/*
		 * connect to the primary reader and clear its tag store
		 */
		public void runInThread() {
			try {
				Reader r = getPrimaryReader();
				if(r != null) {
					ArrayList<Reader> readers = new ArrayList<Reader>();
					readers.add(r);
					ReaderConnectionDialog connectionDialog = new ReaderConnectionDialog(mainFrame, true, readers);
					connectionDialog.setLocationRelativeTo(null);
					connectionDialog.start();
					if (connectionDialog.getResult()) {
						try {
							r.clearTagStore();
						} finally {
							r.close();
						}
					}
				} 		

			} catch (java.io.IOException ex) {
				Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
			} catch (ReaderNotConfiguredException ex) {
				JOptionPane.showMessageDialog(null, "No reader configured", "Error", JOptionPane.ERROR_MESSAGE);
			} catch (UnsupportedOperationException ex) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(null, "Not supported by your reader", "Error", JOptionPane.ERROR_MESSAGE);
					}
				});

			}
		}

		public void taskCompleted() {
		}
	}

	/**
	 * Live-mode listener. It adds lots to the document collection, beeps unless muted, and opens a
	 * new lot after two hours without reads and each day at 04:00. lock guards timeoutTask and the
	 * timer-driven newLot calls.
	 */
	class AppReadEventListener implements ReadEventListener {

		private final Object lock = new Object();
		private int hourInMilliseconds = 3600000;
		/**
		 * 2 × 3,600,000 gives 7,200,000 ms.
		 */
		private int newLotPeriod = 2 * hourInMilliseconds;
		private DocumentCollection collection;
		private ApplicationContext context;
		private boolean muted = false;
		private Timer timer = null;
		private TimerTask timeoutTask = null;
		private java.util.Date lastEventAt = null;
		private static final int TWENTY_FOUR_HOURS = 86400000;

		public AppReadEventListener() {
			collection = App.getInstance().getDocumentCollection();
			context = App.getContext();
		}

		public void sessionStart() {
			context.setProperty("busy", true);
			context.setProperty("description", "Reading..");
			context.setProperty("reading", true);
			// One timer per session: sessionStop cancels it and sets it to null, so the next
			// sessionStart schedules a new daily task.
			if (timer == null) {
				timer = new Timer();
				java.util.Date dailyLotTime = nextDailyLotTime();
				System.out.println("Scheduled new lot for " + dailyLotTime.toString());
				// The 24-hour period repeats the daily lot from the first 04:00 onward.
				timer.schedule(new DailyLotTimerTask(), dailyLotTime, TWENTY_FOUR_HOURS);
			}
		}

		public void sessionStop() {
			// Clearing the cache makes the next session rebuild its readers from the settings.
			configuredReaders.clear();
			context.setProperty("busy", false);
			context.setProperty("reading", false);
			if (timer != null) {
				timer.cancel();
				timer = null;
				timeoutTask = null;
			}

		}

		public void newLot(Lot lot) {
			collection.add(lot);
		}

		/**
		 * Each read records its time. The first read with no pending timeout schedules one two
		 * hours ahead, which requires the timer made in sessionStart.
		 */
		public void readReceived(TagReading reading) {
			if (!muted) {
				Toolkit.getDefaultToolkit().beep();
			}
			lastEventAt = new Date();
			synchronized (lock) {
				if (timeoutTask == null) {
					timeoutTask = new NewLotTimerTask();
					timer.schedule(timeoutTask, newLotPeriod); 
				}
			}
		}

		public void lotComplete(Lot lot) {
		}

		public void readError(String message) {
		}

		public void mute() {
			muted = true;
		}

		public void unmute() {
			muted = false;
		}

		// returns the next 04:00
		private java.util.Date nextDailyLotTime() {
			// Returns 04:00 today if that is still in the future, else 04:00 tomorrow. For
			// example, 03:30 gives today 04:00, while 04:00 exactly or 10:00 gives tomorrow, since
			// the test needs strictly later.
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.setTime(new java.util.Date());
			c.set(java.util.Calendar.HOUR_OF_DAY, 4);
			c.set(java.util.Calendar.MINUTE, 0);
			c.set(java.util.Calendar.SECOND, 0);
			c.set(java.util.Calendar.MILLISECOND, 0);
			if(!c.getTime().after(new java.util.Date()))
				c.add(java.util.Calendar.DAY_OF_YEAR, 1);
			return c.getTime();
		}

		/**
		 * Opens a lot only after two full idle hours. For example, if it fires when the last read
		 * was 30 minutes ago, timeSince is 1,800,000 and it reschedules for 5,400,000 ms, two
		 * hours after that read. After opening a lot it clears timeoutTask so the next read starts
		 * a new wait.
		 */
		private class NewLotTimerTask extends TimerTask {

			@Override
			public void run() {
				long timeSince = new Date().getTime() - lastEventAt.getTime();
				synchronized (lock) {
					if (timeSince >= newLotPeriod) {
						ms.newLot();
						timeoutTask = null;
					} else {
						timeoutTask = new NewLotTimerTask();
						timer.schedule(timeoutTask, newLotPeriod - timeSince);
					}
				}
			}
		}

		/**
		 * Opens a lot at each daily run, whether or not reads arrived.
		 */
		private class DailyLotTimerTask extends TimerTask {

			public void run() {
				synchronized (lock) {
					ms.newLot();
				}
			}
		}
	}

	/**
	 * Stored-mode listener. It shows a progress dialog, counts lots and reads, tracks the earliest
	 * and latest lot dates, and shows a summary on stop. Its cancel button calls stopReading.
	 */
	class BatchReadEventListener implements ReadEventListener {

		private ProgressDialog dialog;
		private int lotCount = 0;
		private int readCount = 0;
		private int totalReadCount = 0;
		private java.util.Date firstDate = null;
		private java.util.Date lastDate = null;
		private Lot currentLot;

		BatchReadEventListener() {
			dialog = new ProgressDialog(null, "Reading stored data");

			dialog.addCancelActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) {
					stopReading();
				}
			});
		}

		public void sessionStart() {
			// Session events come from the reading thread, so dialog changes are queued onto the
			// event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {

					dialog.setVisible(true);
				}
			});

		}

		public void sessionStop() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dialog.setVisible(false);
					dialog.dispose();
					StoredDataSummaryDialog summaryDialog = new StoredDataSummaryDialog();
					summaryDialog.setLotCount(lotCount);
					summaryDialog.setReadCount(totalReadCount);
					summaryDialog.setFirstDate(firstDate);
					summaryDialog.setLastDate(lastDate);

					summaryDialog.setModal(true);

					summaryDialog.setLocationRelativeTo(null);
					summaryDialog.setVisible(true);



				}
			});
		}

		/**
		 * readCount restarts for each lot while totalReadCount keeps growing. Lots without a date
		 * leave the date range unchanged.
		 */
		public void newLot(Lot lot) {
			currentLot = lot;
			documentCollection.add(lot);
			lotCount++;
			readCount = 0;

			/*
			 * update first date
			 */
			if(lot.getDate() != null) {
				if(firstDate == null || lot.getDate().before(firstDate))
					firstDate = lot.getDate();
			}

			/*
			 * update last date
			 */
			if(lot.getDate() != null) {
				if(lastDate == null || lot.getDate().after(lastDate))
					lastDate = lot.getDate();
			}

			displayStatus();
		}

		public void readReceived(TagReading reading) {

			readCount++;
			totalReadCount++;
			displayStatus();
		}

		public void lotComplete(Lot lot) {
		}

		public void readError(String message) {
		}

		private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");

		/**
		 * An undated lot 7 with 12 reads shows " -  Lot 7 (12 reads)"; a dated lot puts its
		 * dd/MM/yy date before the dash.
		 */
		private void displayStatus() {
			StringBuilder b = new StringBuilder("");

			if(currentLot.getDate() != null)
				b.append(dateFormat.format(currentLot.getDate()));
			b.append(" - ");
			b.append(" Lot ");
			b.append(currentLot.getLotNumber());
			b.append(" (");
			b.append(readCount);
			b.append(" reads)");
			dialog.setProgressDescription(b.toString());
		}
	}	
}
