package app.ui;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import app.model.EntryStore;
import app.model.EnvironmentList;
import app.tasks.TraceButtonListener;
import app.tasks.TraceButtonPropertyChangeListener;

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

        AppContext.getProperties().addChangeListener("trace", new TraceButtonListener(traceButton, owner));
        AppContext.getProperties().addChangeListener("logtofile", new TraceButtonListener(traceButton, owner));
        AppContext.getProperties().addChangeListener("logtowin", new TraceButtonListener(traceButton, owner));

        EntryStore.addChangeListener(new TraceButtonPropertyChangeListener(serveMastersButton, 0, AppContext.getMasterModel(), owner));
        EntryStore.addChangeListener(new TraceButtonPropertyChangeListener(runSimButton, 1, AppContext.getMasterModel(), owner));
        EntryStore.addChangeListener(new TraceButtonPropertyChangeListener(traceButton, 2, AppContext.getMasterModel(), owner));
        EnvironmentList.addChangeListener(new TraceButtonPropertyChangeListener(runSimButton, 1, AppContext.getMasterModel(), owner));
    }
}
