package app.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

final class FrameCloseListener extends WindowAdapter {
    private JFrame frame;
    private HelpRefreshable panel;

    FrameCloseListener(JFrame frame, HelpRefreshable panel) {
        this.frame = frame;
        this.panel = panel;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        frame.setVisible(false);
        panel.refreshAll();
    }
}
