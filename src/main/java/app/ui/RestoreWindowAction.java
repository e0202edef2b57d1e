/*
 * Returns the settings window to its normal state and shows it, placed just below the menu-bar
 * window. The SettingsEditor passed to the constructor is stored, but the editor is looked up again
 * through the context on each action.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

final class RestoreWindowAction implements ActionListener {

    private SettingsEditor settingsEditor;
    private MainMenu mainWindow;

    RestoreWindowAction(MainMenu mbw, SettingsEditor fv) {
        this.mainWindow = mbw;
        settingsEditor = fv;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {

        SettingsEditor frame = mainWindow.context.getSettingsEditor();
        Point p = mainWindow.frame.getLocation();
        Dimension ds = mainWindow.host.getSize();
        p.getX();
        // The vertical position is the menu window's top plus the host's height plus a 20-pixel
        // gap; for example, a top of 100 and a height of 60 gives 180.
        GuiFactory.positionWindow(mainWindow.frame, SettingsEditor.getWindow(), (p.getY() + ds.getHeight() + 20));
        ( (JFrame) SettingsEditor.getWindow()).setExtendedState(Frame.NORMAL);
        frame.showWindow(true);
    }
}
