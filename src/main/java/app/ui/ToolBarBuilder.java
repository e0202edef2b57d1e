package app.ui;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import app.model.SlaveList;
import app.model.EnvironmentList;
import app.tasks.TraceButtonListener;
import app.tasks.ItemCountButtonListener;

final class ToolBarBuilder {
    JToolBar toolBar;
    JToggleButton logFileButton;
    JToggleButton rawButton;
    JToggleButton traceButton;
    private AppContext owner;

    ToolBarBuilder(AppContext owner) {
        this.owner = owner;
        toolBar = new JToolBar();
        toolBar.setRollover(true);

        logFileButton = GuiFactory.createToggleButton();
        rawButton = GuiFactory.createToggleButton();
        traceButton = GuiFactory.createToggleButton();

        toolBar.add(traceButton);
        toolBar.addSeparator();
        toolBar.add(logFileButton);
        toolBar.add(rawButton);

        AppContext.getProperties().addChangeListener("trace", new TraceButtonListener(traceButton, owner));
        AppContext.getProperties().addChangeListener("logtofile", new TraceButtonListener(traceButton, owner));
        AppContext.getProperties().addChangeListener("logtowin", new TraceButtonListener(traceButton, owner));

        SlaveList.addChangeListener(new ItemCountButtonListener(rawButton, 0, AppContext.getMasterModel(), owner));
        SlaveList.addChangeListener(new ItemCountButtonListener(logFileButton, 1, AppContext.getMasterModel(), owner));
        SlaveList.addChangeListener(new ItemCountButtonListener(traceButton, 2, AppContext.getMasterModel(), owner));
        EnvironmentList.addChangeListener(new ItemCountButtonListener(logFileButton, 1, AppContext.getMasterModel(), owner));
    }
}
