/*
 * Stand-in for the maker's registration service (not available). It always answers
 * "unregistered": start reports false once, and checkVersion answers false.
 */
package uk.co.norrotec.startup;

public final class ErrorSink {
    private ErrorSink() {
    }

    public static void start(int progcode, String versionno, String progname, StartListener listener) {
        listener.started(false);
    }

    public static boolean checkVersion(int progcode, int majorVersion) {
        return false;
    }
}
