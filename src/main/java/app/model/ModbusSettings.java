/*
 * Holds the settings of a Modbus session: simulation and logging options, serial line parameters,
 * socket host and port, the slave id, register, coil and input ranges, and byte-order flags. The
 * typed setters store a value and fire a property change under a lowercase key. setProperty and
 * getProperty give string-keyed access that fires no events. copyTo and copySlaveTo push this
 * object's values into another instance. Events go through this instance's own
 * PropertyChangeSupport; it is transient, so readObject rebuilds it after deserialization.
 */
package app.model;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.Serializable;

import javax.swing.SwingUtilities;

public final class ModbusSettings implements Serializable {

    /**
     * JavaBeans support object.
     */
    transient PropertyChangeSupport changeSupport;   // Transient so will not be saved
    /**
     * Set by setSlaveId or setProperty; neither fires an event.
     */
    private short slaveId;
    private String interfaceType;
    private String packetType;
    private double runInterval;
    private boolean enableTrace;
    /**
     * The volatile fields are read and written directly, without locking.
     */
    private volatile String simName;
    private volatile String slaveName;
    private volatile String logFileName;
    private volatile String logPath;
    private volatile String logPathName;
    /**
     * "None" is the default set by the constructor.
     */
    private String setsPath;

    public final String getInterfaceType() {
        return interfaceType;
    }

    public final void setInterfaceType(String interfaceType) {
        this.interfaceType = interfaceType;
        // Like most setters here, it sends null as the old value, so the event is always
        // delivered.
        fireChange("interface", null, interfaceType);
    }

    public final String getPacketType() {
        return packetType;
    }

    public final void setPacketType(String packetType) {
        this.packetType = packetType;
        fireChange("packet", null, packetType);
    }

    public final double getRunInterval() {
        return runInterval;
    }

    public final void setRunInterval(double interval) {
        this.runInterval = interval;
        // The interval is sent as text; 1.0 becomes "1.0".
        fireChange("cycleinterval", null, String.valueOf(interval));
    }

    public final void setEnableTrace(boolean enabled) {
        this.enableTrace = enabled;
        fireChange("trace", null, String.valueOf(enabled));
    }

    public final boolean isEnableTrace() {
        return enableTrace;
    }

    public final String getLogFileName() {
        return logFileName;
    }

    public final void setLogFileName(String logFileName) {
        // No event is fired; copyTo combines this value with logPath into the logpathname value.
        this.logFileName = logFileName;
    }

    public final String getLogPath() {
        return logPath;
    }

    public final void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public final void setLogPathName(String logPathName) {
        this.logPathName = logPathName;
        // A null path is sent as the text "null", because String.valueOf turns a null object into
        // that string.
        fireChange("logpathname", null, String.valueOf(logPathName));
    }

    /**
     * Kept as text; the constructor default is "1".
     */
    private volatile String logSize;

    public final String getLogSize() {
        return logSize;
    }

    public final void setLogSize(String logSize) {
        this.logSize = logSize;
        fireChange("logsize", null, logSize);
    }

    private volatile boolean logRaw;

    public final boolean isLogRaw() {
        return logRaw;
    }

    public final void setLogRaw(boolean logRaw) {
        this.logRaw = logRaw;
        fireChange("lograw", null, String.valueOf(logRaw));
    }

    private volatile int logInterp;

    public final int getLogInterp() {
        return logInterp;
    }

    public final void setLogInterp(int logInterp) {
        this.logInterp = logInterp;
        fireChange("loginterp", null, String.valueOf(logInterp));
    }

    private volatile boolean logToFile;

    public final boolean isLogToFile() {
        return logToFile;
    }

    public final void setLogToFile(boolean logToFile) {
        this.logToFile = logToFile;
        fireChange("logtofile", null, String.valueOf(logToFile));
    }

    private volatile boolean logToWin;

    public final boolean isLogToWin() {
        return logToWin;
    }

    public final void setLogToWin(boolean logToWin) {
        this.logToWin = logToWin;
        fireChange("logtowin", null, String.valueOf(logToWin));
    }

    public final void setSetsPath(String setsPath) {
        this.setsPath = setsPath;
        // The event name is "setsfilename", while setProperty uses the key "setspath".
        fireChange("setsfilename", null, this.setsPath);
    }

    public final String getSetsPath() {
        return setsPath;
    }

    public final String getSimName() {
        return simName;
    }

    public final void setSimName(String simName) {
        this.simName = simName;
        fireChange("simname", null, simName);
    }
    /*=========================================== Serial port objects */

    /**
     * Name of serial port.
     */
    private String serialPort;
    private String speed;
    private String parity;
    private String dataBits;
    private String stopBits;
    private String rts;

    public final String getSerialPort() {
        return serialPort;
    }

    public final void setSerialPort(String serialPort) {
        // The current value must be non-null, because old.equals is called on it.
        String old = this.serialPort;
        this.serialPort = serialPort;
        // An unchanged value is sent with a null old value so the event still fires. "9600" to
        // "19200" sends old "9600", while "19200" to "19200" sends null.
        if (old.equals(serialPort)) {
            old = null;
        }
        fireChange("serialport", old, serialPort);
    }

    public final String getParity() {
        return parity;
    }

    public final void setParity(String parity) {
        // Same old/new handling as setSerialPort; the current value must be non-null.
        String old = this.parity;
        this.parity = parity;
        if (old.equals(parity)) {
            old = null;
        }
        fireChange("parity", old, parity);
    }

    public final String getSpeed() {
        return speed;
    }

    public final void setSpeed(String speed) {
        String old = this.speed;
        this.speed = speed;
        if (old.equals(speed)) {
            old = null;
        }
        fireChange("speed", old, speed);
    }

    public final String getDataBits() {
        return dataBits;
    }

    public final void setDataBits(String dataBits) {
        String old = this.dataBits;
        this.dataBits = dataBits;
        if (old.equals(dataBits)) {
            old = null;
        }
        fireChange("databits", old, dataBits);
    }

    public final String getStopBits() {
        return stopBits;
    }

    public final void setStopBits(String stopBits) {
        String old = this.stopBits;
        this.stopBits = stopBits;
        if (old.equals(stopBits)) {
            old = null;
        }
        fireChange("stopbits", old, stopBits);
    }

    public final String getRts() {
        return rts;
    }

    public final void setRts(String rts) {
        String old = this.rts;
        this.rts = rts;
        if (old.equals(rts)) {
            old = null;
        }
        fireChange("rts", old, rts);
    }

    /**
     * Socket port.
     */
    private int socketPort;
    private String socketHost;

    public final int getSocketPort() {
        return socketPort;
    }

    public final void setSocketPort(int socketPort) {
        int old = this.socketPort;
        this.socketPort = socketPort;
        // The ports are compared by their text forms, and both are sent as text; 502 becomes
        // "502".
        String oldString = String.valueOf(old);
        String socketPortString = String.valueOf(socketPort);
        if (oldString.equals(socketPortString)) {
            oldString = null;
        }
        fireChange("socketport", oldString, socketPortString);
    }

    public final String getSocketHost() {
        return socketHost;
    }

    public final void setSocketHost(String socketHost) {
        String old = this.socketHost;
        this.socketHost = socketHost;
        if (old.equals(socketHost)) {
            old = null;
        }
        fireChange("sockethost", old, socketHost);
    }

    /*=========================================== Slave Data */

    public final String getSlaveName() {
        return slaveName;
    }

    public final void setSlaveName(String slaveName) {
        // No event is fired for the slave name.
        this.slaveName = slaveName;
    }

    private boolean slaveConnected;

    public final boolean isSlaveConnected() {
        return slaveConnected;
    }

    public final void setSlaveConnected(boolean slaveConnected) {
        this.slaveConnected = slaveConnected;
        // The flag is sent as "true" or "false".
        fireChange("slaveconnected", null, String.valueOf(slaveConnected));
    }

    public final short getSlaveId() {
        return slaveId;
    }

    public final void setSlaveId(short slaveId) {
        this.slaveId = slaveId;
    }


    /**
     * Base address for Holding Registers.
     */
    private int hBase;

    public final int getHBase() {
        return hBase;
    }

    public final void setHBase(int hBase) {
        this.hBase = hBase;
        // The range setters use event names equal to their setProperty keys, with values sent as
        // text.
        fireChange("hbase", null, String.valueOf(hBase));
    }

    /**
     * Holding Registers size.
     */
    private int hSize;

    public final int getHSize() {
        return hSize;
    }

    public final void setHSize(int hSize) {
        this.hSize = hSize;
        fireChange("hsize", null, String.valueOf(hSize));
    }

    /**
     * Base address for Input registers.
     */
    private int iBase;

    public final int getIBase() {
        return iBase;
    }

    public final void setIBase(int iBase) {
        this.iBase = iBase;
        fireChange("ibase", null, String.valueOf(iBase));
    }

    /**
     * Input Registers size.
     */
    private int iSize;

    public final int getISize() {
        return iSize;
    }

    public final void setISize(int iSize) {
        this.iSize = iSize;
        fireChange("isize", null, String.valueOf(iSize));
    }

    /**
     * Base address for Coils.
     */
    private int cBase;

    public final int getCBase() {
        return cBase;
    }

    public final void setCBase(int cBase) {
        this.cBase = cBase;
        fireChange("cbase", null, String.valueOf(cBase));
    }

    /**
     * Coil size.
     */
    private int cSize;

    public final int getCSize() {
        return cSize;
    }

    public final void setCSize(int cSize) {
        this.cSize = cSize;
        fireChange("csize", null, String.valueOf(cSize));
    }

    /**
     * Base address for Discrete Inputs.
     */
    private int dBase;

    public final int getDBase() {
        return dBase;
    }

    public final void setDBase(int dBase) {
        this.dBase = dBase;
        fireChange("dbase", null, String.valueOf(dBase));
    }

    /**
     * Discrete Inputs size.
     */
    private int dSize;

    public final int getDSize() {
        return dSize;
    }

    public final void setDSize(int dSize) {
        this.dSize = dSize;
        fireChange("dsize", null, String.valueOf(dSize));
    }

    private boolean byteSwap;

    public final boolean isByteSwap() {
        return byteSwap;
    }

    public final void setByteSwap(boolean byteSwap) {
        this.byteSwap = byteSwap;
        fireChange("byteswap", null, String.valueOf(byteSwap));
    }

    private boolean littleEndian;

    public final boolean isLittleEndian() {
        return littleEndian;
    }

    public final void setLittleEndian(boolean littleEndian) {
        this.littleEndian = littleEndian;
        fireChange("littleendian", null, String.valueOf(littleEndian));
    }

    private boolean wordRegs;

    public final boolean isWordRegs() {
        return wordRegs;
    }

    public final void setWordRegs(boolean wordRegs) {
        this.wordRegs = wordRegs;
        fireChange("wordregs", null, String.valueOf(wordRegs));
    }

    private boolean wordCount;

    public final boolean isWordCount() {
        return wordCount;
    }

    public final void setWordCount(boolean wordCount) {
        this.wordCount = wordCount;
        fireChange("wordcount", null, String.valueOf(wordCount));
    }

    /* ================================================== Auxilliary */

    public ModbusSettings() {
        // Every String field gets a non-null default, which the serial and socket setters rely on
        // when they call equals.
        simName = "";
        slaveName = "";
        logFileName = "";
        logPath = "";
        logPathName = "";
        setsPath = "None";

        serialPort = "";
        // Serial defaults are 19200 baud, even parity, 8 data bits, 1 stop bit, and RTS high.
        speed = "19200";
        parity = "Even";
        dataBits = "8";
        stopBits = "1";
        rts = "High";

        logSize = "1";  // default initial log size

        // 502 is the standard Modbus TCP port.
        int defaultPort = 502;
        socketPort = defaultPort;
        socketHost = "localhost";

        slaveId = 1;
        slaveConnected = true;

        /* protocol data definition ranges */
        hBase = 0;
        // 65536 entries cover every 16-bit address from 0 to 65535.
        hSize = 65536;
        iBase = 0;
        iSize = 65536;
        cBase = 0;
        // 00000 is an octal literal equal to 0, so coils and discrete inputs start empty.
        cSize = 00000;
        dBase = 0;
        dSize = 00000;

        /* protocol defaults */
        byteSwap = true;
        littleEndian = false;
        wordRegs = false;
        wordCount = false;

        // The default link is a socket using TCP packets.
        interfaceType = "Socket";
        packetType = "TCP";
        runInterval = 1.0d;

        enableTrace = false;

        logRaw = false;
        logInterp = 1;
        logToFile = false;
        logToWin = false;

        // changeSupport has no initialiser, so this check is always true here and each new
        // instance gets its own support.
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }

    }

    public final ModbusSettings copyTo(ModbusSettings copy) {
        // These four are first written through setProperty with no events; the typed setters
        // further down write the same values again and fire events on the copy.
        copy.setProperty("logsize", this.logSize);

        copy.setProperty("logtofile", this.logToFile ? Boolean.TRUE : Boolean.FALSE);
        copy.setProperty("logtowin", this.logToWin ? Boolean.TRUE : Boolean.FALSE);
        copy.setProperty("enabletrace", this.enableTrace ? Boolean.TRUE : Boolean.FALSE);
        copy.setSimName(this.simName);
        copy.setRunInterval(this.runInterval);
        copy.setInterfaceType(this.interfaceType);
        copy.setPacketType(this.packetType);

        // An empty source log path or file name keeps the copy's own value.
        if (!logPath.equals("")) {
            copy.logPath = logPath;
        }

        if (!logFileName.equals("")) {
            copy.logFileName = logFileName;
        }

        // The path and file name are joined with the platform separator; for example "logs" and
        // "run.txt" become "logs/run.txt" on a system that uses /.
        copy.setLogPathName(copy.logPath + File.separator + copy.logFileName);
        copy.setLogToWin(this.logToWin);
        copy.setLogToFile(this.logToFile);

        copy.setLogSize(this.logSize);
        copy.setLogRaw(this.logRaw);
        copy.setLogInterp(this.logInterp);

        copy.setEnableTrace(this.enableTrace);

        // These setters compare against the copy's current values, so those must be non-null.
        copy.setSerialPort(this.serialPort);
        copy.setSpeed(this.speed);
        copy.setParity(this.parity);
        copy.setDataBits(this.dataBits);
        copy.setStopBits(this.stopBits);
        copy.setRts(this.rts);
        copy.setSocketPort(this.socketPort);
        copy.setSocketHost(this.socketHost);

        return copy;
    }

    public final ModbusSettings copySlaveTo(ModbusSettings copy) {
        // Only slave and range fields are copied, all through setProperty, so no events fire on
        // the copy.
        copy.setProperty("slavename", this.slaveName);
        // setProperty casts slaveid to Short and the other entries to Integer or Boolean, so the
        // wrapper types must match.
        copy.setProperty("slaveid", new Short(this.slaveId));
        copy.setProperty("hbase", new Integer(this.hBase));
        copy.setProperty("hsize", new Integer(this.hSize));
        copy.setProperty("ibase", new Integer(this.iBase));
        copy.setProperty("isize", new Integer(this.iSize));
        copy.setProperty("cbase", new Integer(this.cBase));
        copy.setProperty("csize", new Integer(this.cSize));
        copy.setProperty("dbase", new Integer(this.dBase));
        copy.setProperty("dsize", new Integer(this.dSize));
        copy.setProperty("byteswap", new Boolean(this.byteSwap));
        copy.setProperty("littleendian", new Boolean(this.littleEndian));
        copy.setProperty("wordregs", new Boolean(this.wordRegs));
        copy.setProperty("wordcount", new Boolean(this.wordCount));
        copy.setProperty("slaveconnected", new Boolean(this.slaveConnected));

        return copy;
    }

    /**
     * Outside mutator.
     */
    public final void setProperty(String name, Object val) {
        // Keys are exact and case-sensitive; val must be the matching type (String, Short,
        // Integer, Double or Boolean), or the cast throws ClassCastException. A null value for a
        // primitive field throws NullPointerException. No events are fired, and an unknown key
        // throws IllegalArgumentException.
        if (name.equals("setspath")) {
            setsPath = (String) val;
        } else if (name.equals("slaveid")) {
            slaveId = ((Short) val).shortValue();
        } else if (name.equals("simname")) {
            simName = (String) val;
        } else if (name.equals("slavename")) {
            slaveName = (String) val;
        } else if (name.equals("interfacetype")) {
            interfaceType = (String) val;
        } else if (name.equals("packettype")) {
            packetType = (String) val;
        } else if (name.equals("runinterval")) {
            runInterval = ((Double) val).doubleValue();
        } else if (name.equals("enabletrace")) {
            enableTrace = ((Boolean) val).booleanValue();
        } else if (name.equals("logsize")) {
            logSize = (String) val;
        } else if (name.equals("lograw")) {
            logRaw = ((Boolean) val).booleanValue();
        } else if (name.equals("logtowin")) {
            logToWin = ((Boolean) val).booleanValue();
        } else if (name.equals("logtofile")) {
            logToFile = ((Boolean) val).booleanValue();
        } else if (name.equals("logpath")) {
            logPath = (String) val;
        } else if (name.equals("logfile")) {
            logFileName = (String) val;
        } else if (name.equals("loginterp")) {
            logInterp = ((Integer) val).intValue();
        } else if (name.equals("sockhost")) {
            socketHost = (String) val;
        } else if (name.equals("sockport")) {
            socketPort = ((Integer) val).intValue();
        } else if (name.equals("serport")) {
            serialPort = (String) val;
        } else if (name.equals("speed")) {
            speed = (String) val;
        } else if (name.equals("parity")) {
            parity = (String) val;
        } else if (name.equals("data")) {
            dataBits = (String) val;
        } else if (name.equals("stop")) {
            stopBits = (String) val;
        } else if (name.equals("rts")) {
            rts = (String) val;
        } else if (name.equals("littleendian")) {
            littleEndian = ((Boolean) val).booleanValue();
        } else if (name.equals("wordregs")) {
            wordRegs = ((Boolean) val).booleanValue();
        } else if (name.equals("wordcount")) {
            wordCount = ((Boolean) val).booleanValue();
        } else if (name.equals("hbase")) {
            hBase = ((Integer) val).intValue();
        } else if (name.equals("hsize")) {
            hSize = ((Integer) val).intValue();
        } else if (name.equals("ibase")) {
            iBase = ((Integer) val).intValue();
        } else if (name.equals("isize")) {
            iSize = ((Integer) val).intValue();
        } else if (name.equals("cbase")) {
            cBase = ((Integer) val).intValue();
        } else if (name.equals("csize")) {
            cSize = ((Integer) val).intValue();
        } else if (name.equals("dbase")) {
            dBase = ((Integer) val).intValue();
        } else if (name.equals("dsize")) {
            dSize = ((Integer) val).intValue();
        } else if (name.equals("byteswap")) {
            byteSwap = ((Boolean) val).booleanValue();
        } else if (name.equals("slaveconnected")) {
            slaveConnected = ((Boolean) val).booleanValue();
        } else {
            throw new IllegalArgumentException("No Settings property: [" + name + "]");
        }
    }

    /**
     * Outside accessor.
     */
    public final String getProperty(String name) {
        // Non-String fields come back as text, for example runInterval 1.0 as "1.0" and booleans
        // as "true" or "false". String fields are returned as stored.
        String result = null;
        if (name.equals("slaveid")) {
            result = String.valueOf(slaveId);
        } else if (name.equals("simname")) {
            result = simName;
        } else if (name.equals("slavename")) {
            result = slaveName;
        } else if (name.equals("interfacetype")) {
            result = interfaceType;
        } else if (name.equals("packettype")) {
            result = packetType;
        } else if (name.equals("runinterval")) {
            result = String.valueOf(runInterval);
        } else if (name.equals("enabletrace")) {
            result = String.valueOf(enableTrace);
        } else if (name.equals("logsize")) {
            result = logSize;
        } else if (name.equals("lograw")) {
            result = String.valueOf(logRaw);
        } else if (name.equals("logtowin")) {
            result = String.valueOf(logToWin);
        } else if (name.equals("logtofile")) {
            result = String.valueOf(logToFile);
        } else if (name.equals("logpath")) {
            result = logPath;
        } else if (name.equals("logfile")) {
            result = logFileName;
        } else if (name.equals("loginterp")) {
            result = String.valueOf(logInterp);
        } else if (name.equals("sockhost")) {
            result = socketHost;
        } else if (name.equals("sockport")) {
            result = String.valueOf(socketPort);
        } else if (name.equals("serport")) {
            // A null serial port comes back as the text "null" rather than null.
            result = String.valueOf(serialPort);
        } else if (name.equals("speed")) {
            result = speed;
        } else if (name.equals("parity")) {
            result = parity;
        } else if (name.equals("data")) {
            result = dataBits;
        } else if (name.equals("stop")) {
            result = stopBits;
        } else if (name.equals("rts")) {
            result = rts;
        } else if (name.equals("littleendian")) {
            result = String.valueOf(littleEndian);
        } else if (name.equals("wordregs")) {
            result = String.valueOf(wordRegs);
        } else if (name.equals("wordcount")) {
            result = String.valueOf(wordCount);
        } else if (name.equals("hbase")) {
            result = String.valueOf(hBase);
        } else if (name.equals("hsize")) {
            result = String.valueOf(hSize);
        } else if (name.equals("ibase")) {
            result = String.valueOf(iBase);
        } else if (name.equals("isize")) {
            result = String.valueOf(iSize);
        } else if (name.equals("cbase")) {
            result = String.valueOf(cBase);
        } else if (name.equals("csize")) {
            result = String.valueOf(cSize);
        } else if (name.equals("dbase")) {
            result = String.valueOf(dBase);
        } else if (name.equals("dsize")) {
            result = String.valueOf(dSize);
        } else if (name.equals("byteswap")) {
            result = String.valueOf(byteSwap);
        } else if (name.equals("slaveconnected")) {
            result = String.valueOf(slaveConnected);
        } else {
            // Unknown keys, including "setspath", which only setProperty accepts, throw
            // IllegalArgumentException.
            throw new IllegalArgumentException("No Settings property: [" + name + "]");
        }
        return result;
    }

    /*================= JavaBeans support */

    /**
     * Add a PropertyChangeListener for all properties.
     *
     * @param listener The PropertyChangeListener to be added
     */
    public final void addChangeListener(
            final PropertyChangeListener listener
    ) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Add a PropertyChangeListener for a specific property.
     *
     * @param propertyName The name of the property to listen on.
     * @param listener     The PropertyChangeListener to be added
     */
    public final void addChangeListener(
            final String propertyName, final PropertyChangeListener listener
    ) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Restore the transient change support, which deserialization leaves null.
     */
    private void readObject(java.io.ObjectInputStream in)
            throws java.io.IOException, ClassNotFoundException {
        // Restores the non-transient fields; listeners registered before serialization are not
        // restored.
        in.defaultReadObject();
        changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Fire changes in data correctly.
     */
    private void fireChange(final String propName, final Object oldVal,
                            final Object newVal   ) {
        // Calls made off the event dispatch thread are queued with invokeLater; calls on it fire
        // immediately.
        if (!EventQueue.isDispatchThread()) {
            SwingUtilities.invokeLater(
                    new PropertyEventTask(this, propName, oldVal, newVal));
        } else {
            changeSupport.firePropertyChange(propName, oldVal, newVal);
        }
    }
}
