package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.error.LookupException;
import app.error.TypeException;
import app.model.EnvironmentList;

final class EnvExprApplyListener implements ActionListener {
    private EditEnvExprPanel panel;

    EnvExprApplyListener(final EditEnvExprPanel pane) {
        this.panel = pane;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final String expr = panel.exprArea.getText().trim();
        final String selectedItem = (String) panel.regCombo.getSelectedItem();
        try {
            panel.register = EnvironmentList.findEnv(selectedItem);
        }
        catch (final LookupException se) {
        }
        if (!EditEnvExprPanel.isExprChanged(expr, panel.register)) return;
        try {
            if (!ConfigValidator.applyStatement(expr, panel.statusBar, (short) 0, panel.register)) return;
        }
        catch (final TypeException e1) {
        }
        int registerIndex;
        try {
            registerIndex = EnvironmentList.findIndex(panel.register.getName());
        }
        catch (final LookupException e1) {
            throw new IllegalStateException(e1.getMessage(), e1);
        }
        FrontEnd.getEnvModel().fireTableRowsUpdated(registerIndex, registerIndex);
        panel.buttonBar.setButtonEnabled(1, false);
        AppContext.getMainWindow().refreshLater();
    }
}
