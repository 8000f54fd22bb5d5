/*
 * Connecting starts only once the window has opened, so with a modal dialog start blocks until the
 * worker thread disposes it, and getResult is then final.
 */
package uk.co.brivito.scoteid.desktop.swing;

import com.scoteid.reader.Reader;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

// Connects the readers on a background thread while it shows; getResult() tells whether all connected.
public class ReaderConnectionDialog extends JDialog {

	/**
	 * Volatile because the worker thread writes it and the thread that called start reads it.
	 */
	private volatile boolean result = false;

	public ReaderConnectionDialog(Frame owner, boolean modal, final List<Reader> readers) {
		super(owner, "Connecting", modal);
		add(new JLabel("Connecting to reader..."));
		pack();
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				new Thread(new Runnable() {
					public void run() {
						try {
							// Readers connect in list order; the first exception stops the loop
							// and leaves result false.
							for (Reader r : readers) {
								r.connect();
							}
							result = true;
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(ReaderConnectionDialog.this, "Unable to connect to reader: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
						dispose();
					}
				}).start();
			}
		});
	}

	public void start() {
		setVisible(true);
	}

	public boolean getResult() {
		return result;
	}
}
