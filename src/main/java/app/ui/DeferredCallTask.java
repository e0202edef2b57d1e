package app.ui;

import app.model.RunState;

/**
 * A task that optionally shows a message and then hands a key and value to
 * the run state.
 *
 */
public final class DeferredCallTask implements Runnable {

    private String name;
    private Object value;
    private String key;
    private RunState callback;
    private AppContext config;

    public DeferredCallTask(
            String str, String key, Object val, RunState c, AppContext t) {
        name = str;
        this.key = key;
        value = val;
        callback = c;
        config = t;
        if (key == null || value == null || callback == null) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final void run() {
        if (name != null && !name.equals("")) {
            AppContext.getStatusBar().showError(name);
        }
        callback.setProperty(key, value);
    }
}
