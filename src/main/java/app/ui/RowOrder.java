package app.ui;

public interface RowOrder {
  /**
   * Refresh table content to reflect changed value parameter.
   */
  public void refreshEntry(Object entry);

  /**
   * Insert entry into table model.
   */
  public void insertEntry(Object val, RowOrder rows);

  /**
   * Remove entry from view and model.
   */
  public void removeEntry(Object entry);

  /**
   * Clear all entries from table.
   */
  public void clearEntries();

  /**
   * Show row of table to be the current selection.
   */
  public void selectEntry(String name);
}
