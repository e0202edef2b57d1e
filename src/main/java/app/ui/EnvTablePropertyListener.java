package app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the selection of the environment table in step with property change
 * events: an empty value clears the selection, any other value selects the
 * named register.
 *
 */
final class EnvTablePropertyListener implements PropertyChangeListener {

    private EnvironmentTable table;

    EnvTablePropertyListener(EnvironmentTable t) {
        table = t;
    }

    @Override
    public final String toString() {
        return "EnvTable.MyPropertyChListen";
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        Object value = event.getNewValue();
        table.table.revalidate();
        table.table.repaint();

        if ("".equals(value)) {
            table.table.clearSelection();
        } else {
            if (table.getSelectedRowIndex() != table.findRowIndex((String) value)) {
                table.selectRegister((String) value);
            }
        }
    }
}
