/*
 * Panel for editing the run interval, made of a single text field, a button bar and a status bar.
 * refresh loads the stored run interval into the field. onInputChanged enables button 1
 * only while the typed text differs from the stored value. A listener on the cycleinterval
 * property copies outside changes into the field. A CycleIntervalListener is attached to the
 * button bar.
 */
package app.ui;

import java.awt.BorderLayout;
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

final class EditCycleIntervalPanel extends BasePanel implements
                                                        PropertyChangeListener {

    private JTextField intervalField;
    private String helpPage;
    private CycleIntervalListener intervalListener;

    JTextField intervalInput;
    /**
     * Initialised from the default bundle when the field is set, so AppContext must already be
     * constructed with that bundle loaded.
     */
    private ResourceBundle bundle = AppContext.getDefaultBundle();

    EditCycleIntervalPanel(JFrame frame, String titl, String temp, Window win, AppContext ac) {
    super(titl, temp, win, ac);

    helpPage = "editrunintvleaf.html"; // help file for Edit Run Interval window
    JLabel intervalLabel = new JLabel(bundle.getString("runinterval"));
    // The tooltip text differs in multi-slave mode.
    String text = AppContext.isMultiSim() ?
            bundle.getString("runinterval_tp_multi"):
            bundle.getString("runinterval_tp");

    // Creates the field with 10 columns and initial text "1.0". The listener array passes the
    // inherited actionListener and documentListener.
    intervalInput = GuiFactory.createTextField(10, "1.0", intervalLabel, text, 82, new
                   EventListener[] {
                   actionListener, documentListener});
    intervalField = intervalInput;

    intervalListener = new CycleIntervalListener(this);
    buttonBar.addOkListener(intervalListener);

    intervalField.addActionListener(actionListener);
    intervalField.getDocument().addDocumentListener(documentListener);

    int inset = 5;
    JPanel panel = GuiFactory.createPanel();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    panel.setLayout(layout);

    // label for Run Interval field
    GuiFactory.setFieldConstraints(c, 0, 0, 0, 1, 1, 0.0, 0.0, 5,
                                       inset, 19);
    layout.setConstraints(intervalLabel, c);
    GuiFactory.setFieldConstraints(c, 1, 0, 0, 1, 1, 0.0, 0.0, 5,
                                       inset, 19);
    layout.setConstraints(intervalField, c);

    // add Interval label and text-input field to panel
    panel.add(intervalLabel);
    panel.add(intervalField);

    add(panel, BorderLayout.NORTH);

    add(buttonBar, BorderLayout.CENTER);
    add(statusBar, BorderLayout.SOUTH);

    // Registers on the shared properties object so propertyChange receives later interval changes.
    AppContext.getProperties().addChangeListener("cycleinterval", this);
    };

    @Override
    public final String getHelpUrl() {
        return helpPage;
    }
    @Override
    public final void refresh() {
        // Writes the stored value into the field and disables button 1, since the field and the
        // model now agree.
        String intervalVal = String.valueOf(AppContext.getProperties().getRunInterval());
        intervalField.setText(intervalVal);
        buttonBar.setButtonEnabled(1, false);
    }

    @Override
    public final void onInputChanged() {
        String intervalVal = String.valueOf(AppContext.getProperties().getRunInterval());
        // The comparison is on exact text. If the stored value prints as "1.0", typing "1" still
        // enables button 1.
        if (intervalInput.getText().trim().equals(intervalVal)) {
            buttonBar.setButtonEnabled(1, false);
        }
        else {
            buttonBar.setButtonEnabled(1, true);
        }
        statusBar.clear();
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // The new value is cast to String, so this property must carry string values.
        String newVal = (String)event.getNewValue();
        String s = "EditCycleIntervalPanel: newval: [" + newVal + "]\n";
        String pName;
        pName = event.getPropertyName();

        // A change is copied only when it differs from the trimmed field text, so the field is not
        // rewritten with text it already shows.
        if (event.getPropertyName().equals("cycleinterval")
            && !newVal.equals(intervalInput.getText().trim())) {
            intervalInput.setText(newVal);
            return;
        }
    }
 }
