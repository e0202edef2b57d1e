package app.ui;

public interface TableEventListener {
	public void setEnabled2(boolean enabled);
	public void setItemChecked(String name, boolean selected);
	public void setItemEnabled(String name, boolean enabled);
}
