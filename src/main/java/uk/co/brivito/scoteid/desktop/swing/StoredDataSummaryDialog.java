/*
 * An information dialog that shows lot count, read count and first and last date as one HTML
 * message; each setter fills one slot and rebuilds the whole message, so they may be called in any
 * order. Pressing OK changes the pane's value and disposes the dialog.
 */
package uk.co.brivito.scoteid.desktop.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class StoredDataSummaryDialog extends JDialog {

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
	private final String[] values = {"", "", "", ""};
	private final JOptionPane pane = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE);

	public StoredDataSummaryDialog() {
		setTitle("Stored data");
		pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				dispose();
			}
		});
		setContentPane(pane);
	}

	public void setLotCount(int count) {
		show(0, String.valueOf(count));
	}

	public void setReadCount(int count) {
		show(1, String.valueOf(count));
	}

	public void setFirstDate(Date date) {
		// A null date shows an empty slot; others use day, month and two-digit year.
		show(2, date == null ? "" : dateFormat.format(date));
	}

	public void setLastDate(Date date) {
		show(3, date == null ? "" : dateFormat.format(date));
	}

	private void show(int index, String value) {
		values[index] = value;
		pane.setMessage(String.format("<html>Lots: %s<br>Reads: %s<br>First date: %s<br>Last date: %s</html>", (Object[]) values));
		// Refits the dialog to the new message size.
		pack();
	}
}
