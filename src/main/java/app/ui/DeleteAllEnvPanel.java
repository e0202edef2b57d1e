/*
 * Lays out a panel holding one label, the shared button bar and the status bar, with
 * DeleteAllEnvListener wired to the OK button. The OK button and the label start disabled.
 * Listeners on EnvironmentList changes and on run-state changes are registered at the end of the
 * constructor.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.model.EnvironmentList;
import app.model.RunState;
import app.tasks.ComboBoxListPropertyChangeListener;
import app.tasks.RunStatePropertyChangeListener;

class DeleteAllEnvPanel extends BasePanel {

    private JLabel label;
    private String helpPage = "delallereg.html";
    private ActionListener listener;

    DeleteAllEnvPanel(JFrame f, String pname, String bname, Window w, AppContext t) {
        super(pname, bname, w, t);
        label = new JLabel(resources.getString("delalleregs_lab"));
        listener = new DeleteAllEnvListener(this, t);

        buttonBar.addOkListener(listener);
        buttonBar.setButtonEnabled(1, false);
        setName("panel");
        setItemsEnabled(false, 1);
        setListEnabled(false, null);

        JPanel bpan = GuiFactory.createPanel();
        GridBagLayout bg0 = new GridBagLayout(); // top-level panel layout
        GridBagConstraints c = new GridBagConstraints();
        bpan.setLayout(bg0);
        GuiFactory.setFieldConstraints(c, 0, 0, 0, 1, 1,
                0.5, 0.5, 5, 5,
                GridBagConstraints.PAGE_START);
        bg0.setConstraints(label, c);
        bpan.add(label);
        add(bpan, BorderLayout.NORTH);
        add(buttonBar, BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);
        // The list listener and the run-state listener both receive this panel and the store from
        // AppContext.getStore().
        EnvironmentList.addChangeListener(
                new ComboBoxListPropertyChangeListener(this, null, t, AppContext.getStore()));
        RunState.subscribe(new RunStatePropertyChangeListener(this, AppContext.getStore(), t));
    }

    @Override
    public final String getHelpUrl() {
        return helpPage;
    }

    /**
     * Both enable hooks only toggle the label. The int argument and the component argument are
     * ignored.
     */
    @Override
    public final void setItemsEnabled(boolean enabled, int dummy) {
        label.setEnabled(enabled);
    }

    @Override
    public final void setListEnabled(boolean b, JComponent jc) {
        label.setEnabled(b);
    }
}
