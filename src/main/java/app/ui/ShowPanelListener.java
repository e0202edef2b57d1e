package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowPanelListener implements ActionListener {

    private MainMenu menu;

    ShowPanelListener(final MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        menu.helpViewer.setVisible(true);
    }
}
