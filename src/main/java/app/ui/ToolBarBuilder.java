/*
 * Builds a tool bar with three toggle buttons: the trace button, a separator, then the remaining
 * two. The trace button is kept current through listeners on the trace, logtofile and logtowin
 * properties. Count listeners with distinct indices watch the slave list for all three buttons and
 * the environment list for the run-simulation button.
 */
package app.ui;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import app.model.SlaveList;
import app.model.EnvironmentList;
import app.tasks.TraceButtonListener;
import app.tasks.ItemCountButtonListener;

final class ToolBarBuilder {
    JToolBar toolBar;
    JToggleButton runSimButton;
    JToggleButton serveMastersButton;
    JToggleButton traceButton;
    private AppContext owner;

    ToolBarBuilder(AppContext owner) {
        this.owner = owner;
        toolBar = new JToolBar();
        toolBar.setRollover(true);

        runSimButton = GuiFactory.createToggleButton();
        serveMastersButton = GuiFactory.createToggleButton();
        traceButton = GuiFactory.createToggleButton();

        toolBar.add(traceButton);
        toolBar.addSeparator();
        toolBar.add(runSimButton);
        toolBar.add(serveMastersButton);

        // A separate TraceButtonListener instance is registered for each property name, all
        // driving the same button.
        AppContext.getProperties().addChangeListener("trace", new TraceButtonListener(traceButton, owner));
        AppContext.getProperties().addChangeListener("logtofile", new TraceButtonListener(traceButton, owner));
        AppContext.getProperties().addChangeListener("logtowin", new TraceButtonListener(traceButton, owner));

        SlaveList.addChangeListener(new ItemCountButtonListener(serveMastersButton, 0, AppContext.getMasterModel(), owner));
        SlaveList.addChangeListener(new ItemCountButtonListener(runSimButton, 1, AppContext.getMasterModel(), owner));
        SlaveList.addChangeListener(new ItemCountButtonListener(traceButton, 2, AppContext.getMasterModel(), owner));
        // The run-simulation button reacts both to slave-list and environment-list changes with
        // the same index.
        EnvironmentList.addChangeListener(new ItemCountButtonListener(runSimButton, 1, AppContext.getMasterModel(), owner));
    }
}
