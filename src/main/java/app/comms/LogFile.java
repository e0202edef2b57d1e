/*
 * The log file: packet-log lines are written to the file named by the settings' log path and log
 * file name, under two header lines (the date and the settings file). When the file reaches the
 * settings' maximum size (logsize, in MB) it is kept as a .bak file and a new one is started. The
 * file is reopened when the log path or name changes ("logpathname").
 */
package app.comms;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.ResourceBundle;

import app.model.ModbusSettings;
import app.ui.AppContext;

public final class LogFile implements PropertyChangeListener {
    private PrintWriter out;
    private File file;

    public LogFile(AppContext context) {
        AppContext.getProperties().addChangeListener("logpathname", this);
    }

    @Override
    public final synchronized void propertyChange(PropertyChangeEvent evt) {
        if (out != null) {
            close();
            start(true);
        }
    }

    /** Opens the log file for appending and writes the header lines, unless it is open. */
    public final synchronized void open() {
        if (out == null) {
            start(true);
        }
    }

    public final synchronized void close() {
        if (out != null) {
            out.close();
        }
        out = null;
    }

    /** Writes one line; opens the file first if it isn't open. */
    public final synchronized void write(String line) {
        if (out == null) {
            start(true);
        }
        if (out == null) {
            return;
        }
        if (file.length() + line.length() > Long.parseLong(AppContext.getProperties().getLogSize().trim()) * 1024 * 1024) {
            out.close();
            File bak = new File(file.getPath() + ".bak");
            bak.delete();
            if (!file.renameTo(bak)) {
                AppContext.getStatusBar().showError(AppContext.getBundle().getString("backuperr") + file.getPath());
            }
            start(false);
            if (out == null) {
                return;
            }
        }
        out.println(line);
        out.flush();
        if (out.checkError()) {
            AppContext.getStatusBar().showError(AppContext.getBundle().getString("writeerr") + file.getPath());
            close();
        }
    }

    private void start(boolean append) {
        ModbusSettings settings = AppContext.getProperties();
        ResourceBundle gui = AppContext.getDefaultBundle();
        file = new File(settings.getLogPath(), settings.getLogFileName());
        try {
            out = new PrintWriter(new BufferedWriter(new FileWriter(file, append)));
        }
        catch (IOException ioe) {
            out = null;
            AppContext.getStatusBar().showError(AppContext.getBundle().getString("openerr") + " [" + ioe.getMessage() + "]");
            return;
        }
        String date = gui.getString("logdate") + new Date();
        String sets = gui.getString("logsets") + settings.getSetsPath();
        out.println(date);
        out.println(sets);
        out.flush();
    }
}
