package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

import app.model.ComboSource;

final class AddRegSlaveComboListener extends ComboBoxListener {

    AddRegSlaveComboListener(final AddRegPanel pane, final BasePanel basePane, final JComboBox box, final ComboSource source, final StatusBar log) {
        super(basePane, box, source, log);
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {

        super.actionPerformed(event);
    }
}
