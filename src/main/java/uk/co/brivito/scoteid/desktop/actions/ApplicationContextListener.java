/*
 * Receives each property name and value passed to ApplicationContext.setProperty.
 */
package uk.co.brivito.scoteid.desktop.actions;

public interface ApplicationContextListener {

	void propertyChanged(String name, Object value);
}
