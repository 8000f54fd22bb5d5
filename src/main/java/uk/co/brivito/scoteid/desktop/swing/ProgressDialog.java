/*
 * A modeless dialog with a text line above an indeterminate progress bar and a Cancel button; the
 * owner listens for Cancel through addCancelActionListener and changes the text through
 * setProgressDescription.
 */
package uk.co.brivito.scoteid.desktop.swing;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressDialog extends JDialog {

	private final JLabel description = new JLabel(" ");
	private final JButton cancel = new JButton("Cancel");

	public ProgressDialog(Frame owner, String title) {
		super(owner, title);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		add(description, BorderLayout.NORTH);
		add(bar, BorderLayout.CENTER);
		add(cancel, BorderLayout.SOUTH);
		setSize(400, 120);
		// Null centres the dialog on the screen rather than on its owner.
		setLocationRelativeTo(null);
	}

	public void addCancelActionListener(ActionListener listener) {
		cancel.addActionListener(listener);
	}

	public void setProgressDescription(String text) {
		description.setText(text);
	}
}
