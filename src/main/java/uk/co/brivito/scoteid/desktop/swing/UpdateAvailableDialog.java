/*
 * A fixed information dialog saying a newer version exists, centred on screen; OK sets the option
 * pane's value, which the listener answers by disposing the dialog.
 */
package uk.co.brivito.scoteid.desktop.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class UpdateAvailableDialog extends JDialog {

	public UpdateAvailableDialog() {
		setTitle("Update available");
		JOptionPane pane = new JOptionPane("A newer version of this program is available.", JOptionPane.INFORMATION_MESSAGE);
		pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				dispose();
			}
		});
		setContentPane(pane);
		pack();
		setLocationRelativeTo(null);
	}
}
