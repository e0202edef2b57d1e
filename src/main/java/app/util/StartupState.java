/*
 * The outcome of checking the command-line settings path, kept from Launcher.start until the
 * startup tasks run on the event dispatch thread.
 */
package app.util;

import java.io.File;

public final class StartupState {
    private static boolean pathRejected;
    private static File file;
    private static String statusMessage;

    public static void setPathRejected(boolean value) {
        pathRejected = value;
    }

    public static boolean isPathRejected() {
        return pathRejected;
    }

    public static void setFile(File value) {
        file = value;
    }

    public static File getFile() {
        return file;
    }

    public static void setStatusMessage(String value) {
        statusMessage = value;
    }

    public static String getStatusMessage() {
        return statusMessage;
    }
}
