package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Help button of the log window: shows the tracing help page. */
final class HelpTraceListener implements ActionListener {
    private TraceLogger owner;

    HelpTraceListener(TraceDialog dialog, TraceLogger owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        AppContext.getHelpViewer().showPage(owner.helpPage);
    }
}
