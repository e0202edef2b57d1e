/*
 * Handles the Apply button of the add-register panel by building a fresh Register from the panel's
 * fields and checking name, value and statement, in that order, through ConfigValidator. A check
 * that returns false ends processing at that step. When all checks pass, the register is saved,
 * the panel is refreshed and the main window is asked to refresh later.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.error.TypeException;
import app.model.Register;

/** Listener for action events linked to the "Apply" button. */
final class AddEnvApplyListener implements ActionListener {
    private AddEnvPanel dialog;

    AddEnvApplyListener(AddEnvPanel dialog) {
        this.dialog = dialog;
    }

    /** Process <code>ActionEvent</code>s from the <code>Apply</code> button.
     * @param event The action event object. */
    public final void actionPerformed(ActionEvent event) {
        // Every press starts from a new Register, so the validators below fill a clean object.
        dialog.register = new Register();
        String errMsg = "";
        String name = dialog.nameField.getText().trim();
        if (!ConfigValidator.applyName(name, dialog.statusBar, dialog.register)) {
            return;
        }

        // Maps the selected combo index to a type name by position, e.g. index 4 gives "float32".
        String type = new String[] {"uint16", "uint32", "int16", "int32", "float32", "float64"}[dialog.typeBox.getSelectedIndex()];
        dialog.register.setType(type);

        String radix = (String) dialog.radixBox.getSelectedItem();
        // Float and signed types force radix "10" whatever the radix box shows, e.g. int16 with
        // hex chosen stores "10".
        if (dialog.register.getType().equals("float32") || type.equals("float64")
            || type.equals("int16") || type.equals("int32") || type.equals("disc/coil")) {
            radix = "10";
        }
        dialog.register.setRadix(radix);

        /* Set the value */
        String value = dialog.valueField.getText().trim();
        if (!ConfigValidator.applyValue(value, dialog.statusBar, dialog.register, true)) {
            return;
        }

        /* Set the statement */
        String statement = dialog.statementArea.getText().trim();
        try {
            if (!ConfigValidator.applyStatement(statement, dialog.statusBar, (short) 0, dialog.register)) {
                return;
            }
        } catch (TypeException e) {
            // A TypeException does not stop the save; its message is kept and shown only after
            // saving and refreshing.
            errMsg = e.getMessage();
        }

        if (dialog.saveRegister(dialog.register) < 0) {
            return;
        }

        dialog.refresh();

        if (!errMsg.equals("")) {
            dialog.statusBar.showError(errMsg);
        }
        AppContext.getMainWindow().refreshLater();
    }
}
