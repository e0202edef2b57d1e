/*
 * A panel that shows a SlaveSettingsTable in a scroll pane above a button bar and a status bar,
 * and writes the table's settings back to the slaves. Table model events enable the OK button on
 * updates and disable it on deletes. saveEntries either reloads the model from the master model
 * or, row by row, passes each slave's ModbusSettings to applyEntry. applyEntry builds a
 * RegisterMap and WordOrder and applies them to that slave's register table. The construction step
 * also subscribes listeners to run-state changes (only when combos are enabled) and to slave-list
 * changes.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import app.model.SlaveList;
import app.model.RunState;
import app.model.ModbusSettings;
import app.tasks.RunStatePropertyChangeListener;
import app.tasks.TablesListPropertyChangeListener;
import registers.SlaveDataRegisters;
import uk.co.norrotec.modbus.RegisterMap;
import uk.co.norrotec.modbus.WordOrder;
import uk.co.norrotec.modbus.ModbusError;

/**
 * Panel holding a table that is used to set up address
 * mapping or slaves connected to master.
 */
public class EntryTablePanel extends BasePanel implements TableModelListener {
  private SlaveSettingsTable table;
  private CommonTableModel model;
  /**
   * The master model from AppContext, used both as the source of rows on reload and as the store
   * for updated settings.
   */
  private SlaveList entryStore;
  private String helpUrl = null;

  EntryTablePanel(JFrame frame, String title, String helpId, Window window, SlaveSettingsTable table,
      String helpUrl, boolean combosEnabled, AppContext context) {
    super(title, helpId, window, context);
    table.setPreferredScrollableViewportSize(new Dimension(500, 250));
    entryStore = AppContext.getMasterModel();
    this.table = table;
    model = (CommonTableModel) table.getModel();
    this.helpUrl = helpUrl;
    // The model shares this panel's status bar, so its messages appear here.
    model.statusBar = statusBar;

    buttonBar.addOkListener(new EditActionListener(this));

    final JPanel tablePanel = GuiFactory.createMarginPanel(10);
    tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
    final JScrollPane scrollPane = new JScrollPane(this.table);
    tablePanel.add(scrollPane);

    add(tablePanel, "North");
    add(buttonBar, "Center");
    add(statusBar, "South");
    // The button bar ignores the id and acts on its OK button, which stays disabled until a table
    // update arrives.
    buttonBar.setButtonEnabled(1, false);
    model.addTableModelListener(this);

    if (combosEnabled) {
      RunState.subscribe(
          new RunStatePropertyChangeListener(this, AppContext.getMasterModel(), context));
    }

    SlaveList.addChangeListener(
        new TablesListPropertyChangeListener(this, this.table, AppContext.getMasterModel()));

  }

  @Override
  public final String getHelpUrl() {
    // Without a help url this throws instead of returning null.
    if (helpUrl == null)
      throw new IllegalArgumentException("No help url provided");
    return helpUrl;
  }

  /**
   * Refresh values in table.
   */
  @Override
  public final void refresh() {
    // With no slaves there is nothing to reload; otherwise any in-progress cell edit is discarded,
    // and saveEntries(1) reloads the rows rather than applying them.
    if (SlaveList.count() != 0) {
      table.cancelEdit();
      saveEntries(1);
    }
    buttonBar.setButtonEnabled(1, false);
  }

  /**
   * Cancel edits on table.
   */
  final void resetTable() {
    table.cancelEdit();
  }

  /**
   * Enable buttons based on model state.
   */
  @Override
  public final void enableEditing() {
    if (model.isLoaded())
      buttonBar.setButtonEnabled(1, true);
    else
      buttonBar.setButtonEnabled(1, false);
  }

  @Override
  public final void restoreEditing() {
    buttonBar.setButtonEnabled(1, false);
    // The result matches enableEditing: OK is enabled only when the model reports it is loaded.
    if (model.isLoaded())
      buttonBar.setButtonEnabled(1, true);
    else
      buttonBar.setButtonEnabled(1, false);
  }

  @Override
  public final void setItemsEnabled(boolean enabled, int startrow) {
    table.setEnabled(enabled);
  }

  /**
   * Process events from table model.
   */
  @Override
  public void tableChanged(TableModelEvent evt) {
    // UPDATE enables OK and DELETE disables it; other event types leave it unchanged, and every
    // event clears the status bar.
    if (evt.getType() == TableModelEvent.UPDATE)
      buttonBar.setButtonEnabled(1, true);
    else if (evt.getType() == TableModelEvent.DELETE)
      buttonBar.setButtonEnabled(1, false);
    statusBar.clear();
  }

  /**
   * Apply edited values to slaves, or reload the table when
   * reload is non-zero.
   */
  final boolean saveEntries(int reload) {
    // Returns true after a reload or when every row applied, and false as soon as one row fails.
    boolean updated = false;
    ArrayList settingsList = SlaveList.getSettings();
    ArrayList registerTables = SlaveList.getRegisterTables();

    // Missing lists trip the assertion when assertions are on; otherwise they count as success.
    if (settingsList == null || registerTables == null) {
      assert (false);
      return true;
    }

    // Row indexes are used directly on both lists, so the table must not have more rows than
    // either list, or get throws.
    for (int row = 0; row < table.getRowCount(); row++) {
      ModbusSettings entry = (ModbusSettings) settingsList.get(row);
      SlaveDataRegisters registerTable = (SlaveDataRegisters) registerTables.get(row);
      ModbusSettings updatedEntry = (ModbusSettings) model.getRow(row);
      // The reload test sits inside the loop, so a reload happens only when the table has at least
      // one row, and it returns after the first pass. For example, with three rows and reload 1,
      // the model is reset and the selected slave revealed once, and nothing is applied.
      if (reload != 0) {
        ((CommonTableModel) (table.getModel())).setRows(entryStore.getItems());
        ((AbstractTableModel) (table.getModel())).fireTableDataChanged();

        /*
         * Re-select edited entry.
         */
        table.revealEntry(SlaveList.getSelectedName());
        return true;
      }

      // The model receives both the stored and the edited settings before the stored entry is
      // applied.
      model.onSelectionChanged(entry, updatedEntry);
      if (applyEntry(entry, registerTable) == false) {
        return false;
      }
      updated = true;
    }
    // A failing row returns before this point, so the lists are stored back only when every row
    // applied.
    if (updated) {
      entryStore.setSettings(settingsList);
      SlaveList.setRegisterTables(registerTables);
    }
    return true;
  }

  /**
   * Apply map settings to slaves registers.
   */
  private boolean applyEntry(ModbusSettings entry, SlaveDataRegisters register) {
    try {
      // Each of the four address spaces gets its base and count from the matching getters, and the
      // byte-swap flag is copied last.
      RegisterMap map = new RegisterMap();

      map.getCoils().setBase(entry.getCBase());
      map.getCoils().setCount(entry.getCSize());
      map.getDiscreteInputs().setBase(entry.getDBase());
      map.getDiscreteInputs().setCount(entry.getDSize());
      map.getInputRegisters().setBase(entry.getIBase());
      map.getInputRegisters().setCount(entry.getISize());
      map.getHoldingRegisters().setBase(entry.getHBase());
      map.getHoldingRegisters().setCount(entry.getHSize());
      map.setByteSwap(entry.isByteSwap());

      // The register table is given the address map before its word order; a ModbusError from any
      // of these calls ends the method in the catch below.
      register.applyRegisterMap(map);

      // setup default wordOrder
      WordOrder wordOrder = new WordOrder(entry.isLittleEndian(),
          entry.isWordRegs(), entry.isWordCount());
      register.configureWordOrder(wordOrder);
      register.setWordOrder(wordOrder);
      register.setRegisterMap(map);
    } catch (ModbusError ex) {
      // For slave 5 the status reads "Slave [5]" followed directly by the error message.
      statusBar.showError("Slave [" + entry.getSlaveId() + "]"
          + ex.getMessage());
      return false;
    }
    return true;
  }
}
