/*
 * Returns the main frame window to its normal state and shows it, placed just below the menu-bar
 * window. The MainFrame passed to the constructor is stored, but the frame is looked up again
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

    private MainFrame mainFrameView;
    private MainMenu mainWindow;

    RestoreWindowAction(MainMenu mbw, MainFrame fv) {
        this.mainWindow = mbw;
        mainFrameView = fv;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {

        MainFrame frame = mainWindow.context.getMainFrameView();
        Point p = mainWindow.frame.getLocation();
        Dimension ds = mainWindow.host.getSize();
        p.getX();
        // The vertical position is the menu window's top plus the host's height plus a 20-pixel
        // gap; for example, a top of 100 and a height of 60 gives 180.
        GuiFactory.positionWindow(mainWindow.frame, MainFrame.getWindow(), (p.getY() + ds.getHeight() + 20));
        ( (JFrame) MainFrame.getWindow()).setExtendedState(Frame.NORMAL);
        frame.showWindow(true);
    }
}
