/*
 * Base of the toolbar and menu toggles (Log, Run Slave Simulation, Serve Masters): an action
 * shared by a toolbar button and a menu item, whose checked state it keeps in step.
 */
package app.ui;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.KeyStroke;

abstract class ActionBase extends AbstractAction {
    /** The buttons (toolbar toggle and menu check box) that show this action. */
    protected final AbstractButton[] shadow;

    ActionBase(String name, String toolTip, Icon icon, KeyStroke accelerator,
               AbstractButton[] shadow, Boolean enabled) {
        super(name, icon);
        putValue(SHORT_DESCRIPTION, toolTip);
        putValue(ACCELERATOR_KEY, accelerator);
        this.shadow = shadow;
        setEnabled(enabled.booleanValue());
    }

    /** Sets the selected state of every button that shows this action. */
    void setChecked(boolean checked) {
        for (AbstractButton b : shadow)
            b.setSelected(checked);
    }
}
