/*
 * On action, asks the optional confirmation question, then sets the context's busy and description
 * properties, runs runInThread on a new thread and afterwards, back on the event thread, clears
 * both properties and calls taskCompleted.
 */
package uk.co.brivito.scoteid.desktop.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import uk.co.brivito.scoteid.desktop.App;

// An action whose work runs on a thread of its own while the context is busy.
public abstract class Task extends AbstractAction {

	private final String description;
	private final String confirmation;

	public Task(String name, String description) {
		this(name, description, null);
	}

	public Task(String name, String description, String confirmation) {
		super(name);
		this.description = description;
		this.confirmation = confirmation;
	}

	public abstract void runInThread();

	public abstract void taskCompleted();

	public void actionPerformed(ActionEvent e) {
		// A null confirmation skips the dialog; any answer but Yes cancels before the context
		// changes.
		if (confirmation != null && JOptionPane.showConfirmDialog(null, confirmation, (String) getValue(NAME), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		final ApplicationContext context = App.getContext();
		context.setProperty("busy", true);
		context.setProperty("description", description);
		new Thread(new Runnable() {
			public void run() {
				runInThread();
				// Reached only when runInThread returns normally; invokeLater puts the reset and
				// taskCompleted on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						context.setProperty("busy", false);
						context.setProperty("description", "");
						taskCompleted();
					}
				});
			}
		}).start();
	}
}
