/*
 * Dialog listing every setting key in sorted order, each as a label beside an editable text field.
 * On OK it writes every field's text into the shared settings object and saves it to the settings
 * file. Cancel closes the dialog without touching the settings.
 */
package com.scoteid.desktop.settings;

import com.scoteid.settings.SettingsManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SettingsDialog extends JDialog {

	public SettingsDialog(Frame owner, boolean modal) {
		super(owner, "Settings", modal);
		final SettingsManager manager = SettingsManager.sharedInstance();
		final Properties settings = manager.getSettings();
		final Map<String, JTextField> fields = new HashMap<String, JTextField>();
		// Zero rows lets the grid add as many rows as needed, and the two columns pair each label
		// with its field.
		JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
		// stringPropertyNames also returns keys set only by the defaults. OK therefore copies
		// every one of them, changed or not, into the saved file.
		for (String key : new TreeSet<String>(settings.stringPropertyNames())) {
			JTextField field = new JTextField(settings.getProperty(key), 30);
			fields.put(key, field);
			form.add(new JLabel(key));
			form.add(field);
		}
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Map.Entry<String, JTextField> field : fields.entrySet()) {
					// The values go into the live Properties object shared with the rest of the
					// program, so they take effect in memory even if the save below fails.
					settings.setProperty(field.getKey(), field.getValue().getText());
				}
				try {
					manager.save();
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(SettingsDialog.this, "Unable to save settings: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
				dispose();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		add(form, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}
}
