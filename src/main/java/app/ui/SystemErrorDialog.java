/*
 * Runnable that shows an error dialog titled with the application name over the main frame, then
 * ends the JVM with status 1 once the blocking dialog is dismissed.
 */
package app.ui;

import javax.swing.JOptionPane;

import app.util.ThreadErrorHandler;

public final class SystemErrorDialog implements Runnable {
    private String message;
    private ThreadErrorHandler reporter;

    public SystemErrorDialog(ThreadErrorHandler reporter, String message) {
        this.reporter = reporter;
        this.message = message;
    }
    
    @Override
    public final void run() {
        JOptionPane.showMessageDialog(FrontEnd.instance, message,
                AppContext.getAppName() + ": System Error",
                JOptionPane.ERROR_MESSAGE);
        System.exit(1);
    }

}//SystemErrorDialog
