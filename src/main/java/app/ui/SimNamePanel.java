/*
 * Edits a single simulation-name setting with one text field. refresh loads the stored name and
 * disables button 1. onInputChanged enables button 1 when the trimmed text differs from the stored
 * name. The panel registers itself for "simname" property changes so that a name changed elsewhere
 * replaces the field text, and SimNameApplyListener is attached to OK.
 */
package app.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.model.ModbusSettings;

/**
 * Acts as its own PropertyChangeListener, registered on the settings for the "simname" property.
 */
final class SimNamePanel extends BasePanel implements PropertyChangeListener {
    private JTextField editField;
    private ResourceBundle bundle;
    private SimNameApplyListener applyAction;
    private String helpPage;
    JTextField simNameField;

    SimNamePanel(JFrame frame, String panelName, String toolTip,
                 Window topLevel, AppContext context) {
        super(panelName, toolTip, topLevel, context);
        this.helpPage = "editsimname.html";
        this.bundle = AppContext.getDefaultBundle();
        JLabel simNameLabel = new JLabel(this.bundle.getString("simname"));
        this.simNameField = GuiFactory.createTextField(15, "", simNameLabel,
            this.bundle.getString("simname_tp"), 83, new EventListener[] { this.actionListener, this.documentListener });
        // editField and simNameField refer to the same component.
        this.editField = this.simNameField;
        this.applyAction = new SimNameApplyListener(this);
        this.buttonBar.addOkListener(this.applyAction);
        this.editField.addActionListener(this.actionListener);
        this.editField.getDocument().addDocumentListener(this.documentListener);
        JPanel editPanel = GuiFactory.createPanel();
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        editPanel.setLayout(gridBag);
        GuiFactory.setFieldConstraints(constraints, 0, 0, 0, 1, 1, 0.0, 0.0, 5, 5, 19);
        gridBag.setConstraints(simNameLabel, constraints);
        GuiFactory.setFieldConstraints(constraints, 1, 0, 0, 1, 1, 0.0, 0.0, 5, 5, 19);
        gridBag.setConstraints(this.editField, constraints);
        editPanel.add(simNameLabel);
        editPanel.add(this.editField);
        add(editPanel, "North");
        add(this.buttonBar, "Center");
        add(this.statusBar, "South");
        // Registered for "simname" only; propertyChange still checks the name before using the
        // event.
        AppContext.getProperties().addChangeListener("simname", this);
    }

    @Override
    public final String getHelpUrl() {
        return this.helpPage;
    }

    @Override
    public final void refresh() {
        ModbusSettings settings = AppContext.getProperties();
        this.editField.setText(settings.getSimName());
        this.buttonBar.setButtonEnabled(1, false);
    }

    @Override
    public final void onInputChanged() {
        // String.valueOf turns a null name into "null", so the comparison never fails on null. A
        // field holding " Sim1 " against a stored "Sim1" trims to equal and leaves button 1
        // disabled.
        String simName = String.valueOf(AppContext.getProperties().getSimName());
        if (!this.simNameField.getText().trim().equals(simName)) {
            this.buttonBar.setButtonEnabled(1, true);
        }
        else {
            this.buttonBar.setButtonEnabled(1, false);
        }
        this.statusBar.clear();
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propChange) {
        // Assumes the new value is a String; a non-String value makes this cast throw.
        String newValue = (String)propChange.getNewValue();
        String propName = propChange.getPropertyName();
        // Overwrites the field only when the trimmed text differs, so text that already matches,
        // apart from surrounding spaces, is kept.
        if (propChange.getPropertyName().equals("simname") &&
            !newValue.equals(this.simNameField.getText().trim())) {
            this.simNameField.setText(newValue);
        }
    }

}
