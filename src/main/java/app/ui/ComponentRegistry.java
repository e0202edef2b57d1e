package app.ui;

import java.awt.Component;

public interface ComponentRegistry {

    public abstract void refreshComponent(final Component component);

    public abstract Component createComponent(final String name);
}
