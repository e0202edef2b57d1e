package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.KeyStroke;
import javax.swing.Timer;

import app.error.ValueFormatException;
import app.model.SlaveList;
import app.model.EnvironmentList;
import app.model.SlaveData;

/**
 * Run Slave Simulation toggle: while "runslaves" is on, every run interval the statements of
 * the environment properties and of the slave registers are evaluated and the tables refreshed.
 * A statement error stops the run and shows its message in the status bar. The action is also the
 * timer's listener.
 */
final class RunSimAction extends ActionBase {
    private FrontEnd frontEnd;
    private Timer timer = new Timer(1000, this);

    RunSimAction(FrontEnd obj, String name, String toolTip,
                 Integer mnem, KeyStroke accelerator, AbstractButton[] shadow,
                 Boolean enabl) {
        super(name, toolTip, null, accelerator, shadow, enabl);
        frontEnd = obj;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (event.getSource() == timer) {
            tick();
            return;
        }
        boolean isSel = ((AbstractButton) event.getSource()).isSelected();
        setChecked(isSel);
        if (isSel) {
            SlaveData.updateTimer(true);
            AppContext.getRunState().setProperty("runslaves", Boolean.TRUE);
            timer.setDelay((int) (AppContext.getProperties().getRunInterval() * 1000));
            timer.setInitialDelay(timer.getDelay());
            timer.start();
        } else {
            stop();
        }
    }

    private void stop() {
        timer.stop();
        AppContext.getRunState().setProperty("runslaves", Boolean.FALSE);
    }

    private void tick() {
        try {
            synchronized (SlaveList.getRequestHandler()) {
                SlaveData.updateTimer(false);
                EnvironmentList.evaluateAll();
                SlaveData.evaluateRegisters();
            }
        } catch (ValueFormatException e) {
            stop();
            frontEnd.statusBar.showError(e.getMessage());
        }
        FrontEnd.refreshEnvTable();
        if (SlaveList.getSelectedSlaveId() != 0) {
            frontEnd.refreshSlaveTable();
        }
    }
}
