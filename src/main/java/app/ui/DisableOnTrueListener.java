package app.ui;

/**
 * When switched on, passes the flag to the front end and disables the owner's
 * menu item.
 *
 */
final class DisableOnTrueListener implements uk.co.norrotec.startup.StartListener {

    private SelectItemListener target;

    DisableOnTrueListener(SelectItemListener ae) {
        target = ae;
    }

    @Override
    public final void started(boolean on) {
        if (on) {
            FrontEnd.setRunSlaves(on);
            target.menuItem.setEnabled(false);
        }
    }
}
