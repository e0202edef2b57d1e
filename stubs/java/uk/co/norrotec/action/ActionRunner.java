/*
 * Stand-in for the maker's registration service (not available). Registering can't be done
 * here: it tells the user so and never reports success.
 */
package uk.co.norrotec.action;

import javax.swing.JOptionPane;

import uk.co.norrotec.startup.StartListener;

public final class ActionRunner {
    private ActionRunner() {
    }

    public static void run(int progcode, String versionno, String progname, StartListener listener) {
        JOptionPane.showMessageDialog(null, "Registration is not available in this copy of " + progname + ".",
                progname, JOptionPane.INFORMATION_MESSAGE);
        listener.started(false);
    }
}
