/*
 * Receives run-state updates for editing and for items looked up by name.
 */
package app.ui;

public interface RunStateTarget {
	public void setEditingEnabled(boolean enabled);
	public void setItemChecked(String name, boolean selected);
	public void setItemEnabled(String name, boolean enabled);
}
