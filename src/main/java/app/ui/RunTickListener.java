package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Timer of Run Slave Simulation: one run of the statements each run interval. */
final class RunTickListener implements ActionListener {
    private RunSimAction action;

    RunTickListener(RunSimAction action) {
        this.action = action;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        action.tick();
    }
}
