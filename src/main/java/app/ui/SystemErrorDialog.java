package app.ui;

import javax.swing.JOptionPane;

final class SystemErrorDialog implements Runnable {
    private String message;
    private ErrorReporter reporter;

    SystemErrorDialog(ErrorReporter reporter, String message) {
        this.reporter = reporter;
        this.message = message;
    }
    
    @Override
    public final void run() {
        JOptionPane.showMessageDialog(FrontEnd.instance, message,
                AppContext.getProductName() + ": System Error",
                JOptionPane.ERROR_MESSAGE);
        System.exit(1);
    }

}//SystemErrorDialog
