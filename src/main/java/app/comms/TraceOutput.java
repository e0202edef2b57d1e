/*
 * Destination of the TraceLog: while logging is switched on, each line goes to the log window when
 * "log to window" is set and to the log file when "log to file" is set. setEnabled is the trace
 * switch; it opens the log file when logging starts and closes it when logging stops.
 */
package app.comms;

import app.model.ModbusSettings;
import app.ui.AppContext;
import app.ui.TraceLogger;
import uk.co.norrotec.modbus.Reporter;

public final class TraceOutput implements Reporter {
    private TraceLogger window;
    private LogFile file;
    private volatile boolean enabled;

    public TraceOutput(AppContext context, TraceLogger window, LogFile file) {
        this.window = window;
        this.file = file;
    }

    public final void setEnabled(boolean on) {
        enabled = on;
        if (on && AppContext.getProperties().isLogToFile()) {
            file.open();
        }
        else {
            file.close();
        }
    }

    @Override
    public final void report(String code, String msg) {
        if (!enabled) {
            return;
        }
        ModbusSettings settings = AppContext.getProperties();
        if (settings.isLogToWin()) {
            window.report(code, msg);
        }
        if (settings.isLogToFile()) {
            file.write(msg);
        }
    }
}
