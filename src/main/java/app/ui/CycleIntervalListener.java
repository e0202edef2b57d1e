package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Applies the run interval typed in an <code>EditCycleIntervalPanel</code>. */
final class CycleIntervalListener implements ActionListener {
    private EditCycleIntervalPanel panel;

    CycleIntervalListener(EditCycleIntervalPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (ConfigValidator.applyRunInterval(panel.intervalInput.getText().trim(), panel.statusBar)) {
            panel.buttonBar.setButtonEnabled(1, false);
        }
    }
}
