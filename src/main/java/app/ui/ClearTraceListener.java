package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Clear button of the log window: empties the text area. */
final class ClearTraceListener implements ActionListener {
    private TraceLogger owner;

    ClearTraceListener(TraceDialog dialog, TraceLogger owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.textArea.setText("");
        owner.lineCount = 0;
    }
}
