package app.ui;

/**
 * A window or panel that names its help page and can be refreshed.
 */
interface HelpRefreshable {
    String getHelpUrl();

    void refreshAll();
}
