package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowAboutListener implements ActionListener {

    private MainMenu menu;

    ShowAboutListener(final MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        menu.aboutDialog.setVisible(true);
    }
}
