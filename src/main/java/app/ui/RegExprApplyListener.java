package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.error.LookupException;
import app.error.TypeException;
import app.model.SlaveData;

/**
 * This listener applies the expression entered in the text area to the
 * selected register of the selected slave and refreshes its table row.
 *
 */
final class RegExprApplyListener implements ActionListener {

    private RegexEditPanel panel;

    RegExprApplyListener(RegexEditPanel a) {
        panel = a;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        String expression = panel.exprTextArea.getText().trim();
        short slaveId = Short.parseShort((String) panel.slaveCombo.getSelectedItem());
        int index = Integer.parseInt((String) panel.regCombo.getSelectedItem());
        try {
            panel.currentRegister = SlaveData.getSlaveRegister(index, slaveId);
        } catch (LookupException loe) {
        }
        // Only change model if there really is a change of expression

        if (!RegexEditPanel.isExprChanged(expression, panel.currentRegister)) {
            return;
        }

        try {
            boolean applied = ConfigValidator.applyStatement(expression, panel.statusBar, slaveId, panel.currentRegister);
            if (!applied) {
                return;
            }
        } catch (TypeException tye) {
        }

        int n;
        try {
            n = SlaveData.indexOfRegister(index, slaveId);
        } catch (LookupException loe) {
            throw new IllegalArgumentException(loe.getMessage());
        }
        FrontEnd.getSlaveModel(slaveId).fireTableRowsUpdated(n, n);
        panel.buttonBar.setButtonEnabled(1, false);
        AppContext.getStatusBar().clear();
    }
}
