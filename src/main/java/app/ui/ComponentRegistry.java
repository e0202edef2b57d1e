package app.ui;

import java.awt.Component;

public interface ComponentRegistry {

    public abstract void registerComponent(final Component component);

    public abstract Component findComponent(final String name);
}
