/*
 * On selection of the menu item, passes values from AppContext (the application version as an int,
 * the version string and the application name) to ActionRunner.run, with a DisableOnTrueListener
 * wrapping this listener.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import uk.co.norrotec.action.ActionRunner;

/** Listener for a menu item. */
final class SelectItemListener implements ActionListener {
    final MainMenu owner;
    final JMenuItem menuItem;

    SelectItemListener(MainMenu menu, JMenuItem menuItem) {
        this.owner = menu;
        this.menuItem = menuItem;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // parseInt throws NumberFormatException when the version text is not a plain integer.
        int slaveId = Integer.parseInt(AppContext.getAppVersion());
        String slaveName = AppContext.getVersion();
        String registerName = AppContext.getAppName();
        ActionRunner.run(slaveId, slaveName, registerName, new DisableOnTrueListener(this));
    }
}
