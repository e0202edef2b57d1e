package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Close button of the log window: hides it. */
final class CloseTraceListener implements ActionListener {
    private TraceDialog dialog;

    CloseTraceListener(TraceDialog dialog, TraceLogger owner) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
    }
}
