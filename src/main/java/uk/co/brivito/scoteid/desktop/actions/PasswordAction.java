/*
 * Guards another action with a password prompt: if the settings mark this instance's option as
 * password-protected, the user must type the stored password before the wrapped action runs with
 * the same event, and cancelling or a mismatch stops it with no effect.
 */
package uk.co.brivito.scoteid.desktop.actions;

import com.scoteid.settings.SettingsManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class PasswordAction extends AbstractAction {

	private final int option;
	private final Action action;

	public PasswordAction(int option, Action action) {
		// Borrows the wrapped action's name as its own label.
		super((String) action.getValue(Action.NAME));
		this.option = option;
		this.action = action;
	}

	public void actionPerformed(ActionEvent e) {
		SettingsManager settings = SettingsManager.sharedInstance();
		if (settings.isPasswordOptionSet(option)) {
			JPasswordField field = new JPasswordField(20);
			if (JOptionPane.showConfirmDialog(null, field, "Password", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
				return;
			}
			if (!settings.getPassword().equals(new String(field.getPassword()))) {
				JOptionPane.showMessageDialog(null, "Wrong password", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		action.actionPerformed(e);
	}
}
