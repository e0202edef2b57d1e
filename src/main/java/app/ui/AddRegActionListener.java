package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.error.OutOfRangeException;
import app.error.TypeException;
import app.model.Register;

/** Listener for action events linked to the "Add" button of <code>AddRegPanel</code>. */
final class AddRegActionListener implements ActionListener {
    private AddRegPanel panel;

    AddRegActionListener(AddRegPanel panel) {
        this.panel = panel;
    }

    /** Adds the requested quantity of consecutive registers to the selected slave. */
    public final void actionPerformed(ActionEvent event) {
        String errMsg = "";
        panel.register = new Register();
        int qty = ConfigValidator.parseQuantity(panel.quantityField.getText().trim(), panel.statusBar);
        if (qty < 0) {
            return;
        }
        try {
            panel.register.setAddress(ConfigValidator.parseDeviceAddress(panel.addressField.getText().trim()));
        } catch (OutOfRangeException e) {
            panel.statusBar.showError(e.getMessage());
            return;
        }
        String name = panel.nameField.getText().trim();
        if (!name.equals("") && !ConfigValidator.applyName(name, panel.statusBar, panel.register)) {
            return;
        }

        String type = new String[] {"disc/coil", "uint16", "uint32", "int16", "int32", "float32", "float64"}[panel.typeCombo.getSelectedIndex()];
        panel.register.setType(type);
        String radix = (String) panel.radixCombo.getSelectedItem();
        if (!type.equals("uint16") && !type.equals("uint32")) {
            radix = "10";
        }
        panel.register.setRadix(radix);

        if (!ConfigValidator.applyValue(panel.valueField.getText().trim(), panel.statusBar, panel.register, true)) {
            return;
        }
        panel.register.setWriteable(panel.writeCheckBox.isSelected());

        short slaveId = Short.parseShort((String) panel.slaveCombo.getSelectedItem());
        String expr = panel.exprArea.getText().trim();
        Register[] regs = panel.createRegisters(qty, panel.register, 1);
        if (regs == null) {
            return;
        }
        for (int i = 0; i < regs.length; i++) {
            try {
                if (!ConfigValidator.applyStatement(expr, panel.statusBar, slaveId, regs[i])) {
                    return;
                }
            } catch (TypeException e) {
                errMsg = e.getMessage();
            }
            if (panel.saveRegister(regs[i], i) < 0) {
                return;
            }
        }

        panel.resetFields();
        if (!errMsg.equals("")) {
            panel.statusBar.showError(errMsg);
        }
        AppContext.getMainWindow().refreshLater();
    }
}
