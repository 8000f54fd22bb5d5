/*
 * Builds the main window: a fixed vertical toolbar made from the given actions, the document
 * collection in a table, and a status line that follows the context's description property. A null
 * entry in the action list becomes a separator.
 */
package uk.co.brivito.scoteid.desktop.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import uk.co.brivito.scoteid.desktop.App;
import uk.co.brivito.scoteid.desktop.actions.ApplicationContextListener;

public class MainFrame extends JFrame {

	public MainFrame(List<Action> actions) {
		super("EID Lots");
		JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
		toolBar.setFloatable(false);
		for (Action action : actions) {
			if (action == null) {
				toolBar.addSeparator();
				continue;
			}
			toolBar.add(new JButton(action));
			KeyStroke key = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
			if (key != null) {
				// Binds the accelerator for the whole window, using the action object itself as
				// the action-map key.
				getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, action);
				getRootPane().getActionMap().put(action, action);
			}
		}
		final JTable table = new JTable(App.getInstance().getDocumentCollection());
		// the table would take Page Up for itself
		table.setFocusable(false);
		// Redraws the table from its model once a second, without relying on change events.
		new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				table.repaint();
			}
		}).start();
		final JLabel status = new JLabel(" ");
		App.getContext().addListener(new ApplicationContextListener() {
			public void propertyChanged(String name, final Object value) {
				if (name.equals("description")) {
					// setProperty may be called off the event thread, so the label is updated
					// through invokeLater.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// The trailing space keeps the label from going empty when the
							// description is cleared to an empty string.
							status.setText(value + " ");
						}
					});
				}
			}
		});
		add(toolBar, BorderLayout.WEST);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
	}
}
