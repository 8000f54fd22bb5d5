/*
 * Passes each setProperty call straight to every registered listener in registration order, on the
 * caller's thread; no value is kept, so a listener added later misses earlier changes.
 */
package uk.co.brivito.scoteid.desktop.actions;

import java.util.ArrayList;
import java.util.List;

public class ApplicationContext {

	private final List<ApplicationContextListener> listeners = new ArrayList<ApplicationContextListener>();

	public void addListener(ApplicationContextListener listener) {
		listeners.add(listener);
	}

	public void setProperty(String name, Object value) {
		for (ApplicationContextListener l : listeners) {
			l.propertyChanged(name, value);
		}
	}
}
