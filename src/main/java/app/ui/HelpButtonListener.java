package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Help button of a settings panel: shows the panel's help page. */
final class HelpButtonListener implements ActionListener {
    private HelpRefreshable owner;

    HelpButtonListener(HelpRefreshable owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        AppContext.getHelpViewer().showPage(owner.getHelpUrl());
    }
}
