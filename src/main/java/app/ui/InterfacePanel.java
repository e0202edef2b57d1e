/*
 * Builds and drives the settings form for the communication link: a packet type and interface
 * selector on top, and below them either a socket subform (host and port) or a serial subform
 * (port, speed, data bits, stop bits, parity, RTS mode). The constructor reads the shared
 * ModbusSettings to seed every control, then wires the controls to the inherited listeners, the OK
 * listener, a run-state listener and a settings change listener. refresh() copies the settings
 * back into the controls and swaps the visible subform. hasChanges() compares the controls with
 * the settings to enable or disable button 1 of the button bar, and the apply methods write back
 * only the values that differ. When masters are busy and a serial port is open,
 * applySerialSettings also pushes the new line settings and RTS mode to the live connection.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import uk.co.norrotec.io.SerialConnection;

import app.model.RunState;
import app.model.ModbusSettings;
import app.tasks.RunStatePropertyChangeListener;

/**
 * This panel configures the comms port and the TCP port
 */
public final class InterfacePanel extends BasePanel 
{
    /**
     * Help page returned by getHelpUrl unless the application runs in multi-sim mode.
     */
    private String helpPage = "editinterf.html";
    ResourceBundle resources;
    private ResourceBundle strings;

    private FrontEnd mainFrame;
    ModbusSettings  settings;
    private JComponent packetTypeComponent;
    private JLabel packetTypeHeader;
    /**
     * One preferred size, 100 by 20, shared by the packet type, interface, port and speed combos.
     */
    private Dimension comboSize;

    private JLabel hostLabel;
    private JLabel portLabel;

    JTextField hostField;
    JTextField portField;

    /**
     * Holder under the selector rows; the constructor starts it with socketPanel alone, and
     * refresh() empties it and inserts socketPanel or serialPanel according to the stored
     * interface type.
     */
    JPanel contentPanel;
    JPanel socketPanel;
    JPanel serialPanel;

    JComboBox packetTypeCombo;
    JComboBox interfaceCombo;
    private JLabel packetTypeLabel;
    private JLabel interfaceLabel;

    JComboBox portCombo;
    JComboBox speedCombo;

    /**
     * Each group's buttons carry display text that selectButton matches and selectedText returns,
     * so stored settings values must equal those texts for refresh and hasChanges to work.
     */
    ButtonGroup parityGroup;
    ButtonGroup dataBitsGroup;
    ButtonGroup stopBitsGroup;
    ButtonGroup rtsGroup;

    /**
     * Copy of the inherited actionListener, attached to the packet type, port and speed combos and
     * to every radio button, so any of them reports an edit.
     */
    private ActionListener listener;

    /**
     * Seeds every control from the current settings; indexOf throws IllegalArgumentException when
     * the stored packet type, interface type or speed is not one of the localized labels, so
     * settings and resource strings have to agree or the panel cannot be built.
     */
    InterfacePanel(JFrame frame, String text, String italicText,
                   Window statusArea, AppContext appContext) 
    {
        super(text, italicText, statusArea, appContext);

        new Dimension(450, 250);
        new Dimension(200, 200);
        comboSize = new Dimension(100, 20);

        mainFrame = (FrontEnd)frame;
        resources = AppContext.getBundle();
        strings   = AppContext.getDefaultBundle();
        settings  = AppContext.getProperties();
        // Read after super() has run, so the base class has already set actionListener; later
        // controls register this field rather than the inherited one.
        listener  = actionListener;

        packetTypeLabel = new JLabel(strings.getString("pkttype_lab"));
        String[] list   = new String[]
        {
           strings.getString("tcp"),
           strings.getString("rtu"),
           strings.getString("ascii")
        };

        // indexOf returns the position of the stored packet type among the three labels, for
        // example 1 when it equals the second label, and createComboBox preselects that entry.
        int index = indexOf(list, settings.getPacketType());

        packetTypeCombo = 
           GuiFactory.createComboBox("packets", list, index,
                       null,
                       packetTypeLabel, 
                       strings.getString("pkttype_tp"), 
                       KeyEvent.VK_K,
                       new EventListener[] { listener }
                   );

        packetTypeCombo.setPreferredSize(comboSize);
        // The combo and its label are also kept under these generic names, and the top grid below
        // places them through these names.
        packetTypeComponent = packetTypeCombo;
        packetTypeHeader    = packetTypeLabel;

        // Confirming through the button bar's OK runs an ApplyListener that is given this panel.
        buttonBar.addOkListener(new ApplyListener(this));

        JPanel basicFormPanel  = GuiFactory.createPanel();

        GridBagLayout basicLayout = new GridBagLayout();
        GridBagConstraints basicConstraints = new GridBagConstraints();
        JPanel basicSubFormPanel = new JPanel();
        basicSubFormPanel.setLayout(basicLayout);

        interfaceLabel = new JLabel(strings.getString("interface_lab"));

/* This needs to be consistent with InterfaceSelectListener
 */
        final String[] interfaces = 
        {
           strings.getString("socket"),
           strings.getString("serial")
        };

        // index is reused for the interface list; the stored interface type must equal one of the
        // two labels or indexOf throws.
        index        = indexOf(interfaces, settings.getInterfaceType());
        interfaceCombo = 
             GuiFactory.createComboBox("interfaces", interfaces, index, 
                                 null, interfaceLabel,
                                 strings.getString("intfctype_tp"), 
                                 KeyEvent.VK_I,
                                 null
                               );

        // Selects the stored interface type again, this time by value instead of by index.
        interfaceCombo.setSelectedItem(
                       AppContext.getProperties().getInterfaceType());

        interfaceCombo.setPreferredSize(comboSize);
        // Attached after creation rather than through createComboBox, which got null for
        // listeners, so changing the interface runs an InterfaceSelectListener bound to this
        // panel.
        interfaceCombo.addActionListener(new InterfaceSelectListener(this));

        // Top grid: the packet type row and the interface row, each holding a label, a combo and
        // two empty filler labels. GridBagLayout.setConstraints stores a copy of the constraints,
        // so the same basicConstraints object can be refilled for every cell.
        GuiFactory.setConstraints(basicConstraints, 0, 0, 0, 1, 1, 0.5, 0.0, 5, 5);
        basicLayout.setConstraints(packetTypeHeader, basicConstraints);

        GuiFactory.setConstraints(basicConstraints, 1, 0, 0, 1, 1, 0.5, 0.5, 5, 5);
        basicLayout.setConstraints(packetTypeComponent, basicConstraints);

        // Empty labels fill out the remaining cells of both rows beside each combo.
        JLabel filler  = new JLabel("");
        JLabel filler1 = new JLabel("");
        JLabel filler2 = new JLabel("");
        JLabel filler3 = new JLabel("");

        GuiFactory.setConstraints(basicConstraints, 2, 0, 0, 1, 1, 0.5, 0.5, 5, 5);
        basicLayout.setConstraints(filler, basicConstraints);

        GuiFactory.setConstraints(basicConstraints, 3, 0, 0, 1, 1, 0.5, 0.5, 5, 5);
        basicLayout.setConstraints(filler1, basicConstraints);

        GuiFactory.setConstraints(basicConstraints, 0, 1, 0, 1, 1, 0.5, 0.0, 5, 5);
        basicLayout.setConstraints(interfaceLabel, basicConstraints);

        GuiFactory.setConstraints(basicConstraints, 1, 1, 0, 1, 1, 0.5, 0.5, 5, 5);
        basicLayout.setConstraints(interfaceCombo, basicConstraints);

        GuiFactory.setConstraints(basicConstraints, 2, 1, 0, 1, 1, 0.5, 0.5, 5, 5);
        basicLayout.setConstraints(filler2, basicConstraints);

        GuiFactory.setConstraints(basicConstraints, 3, 1, 0, 1, 1, 0.5, 0.5, 5, 5);
        basicLayout.setConstraints(filler3, basicConstraints);

        // Constraints recorded above take effect only once the components are added to the
        // container that uses basicLayout.
        basicSubFormPanel.add(packetTypeHeader);
        basicSubFormPanel.add(packetTypeComponent);
        basicSubFormPanel.add(filler);
        basicSubFormPanel.add(filler1);
        basicSubFormPanel.add(interfaceLabel);
        basicSubFormPanel.add(interfaceCombo);
        basicSubFormPanel.add(filler2);
        basicSubFormPanel.add(filler3);

        JPanel interfacePanel = GuiFactory.createPanel();

        ModbusSettings socketSettings = AppContext.getProperties();

        GridBagLayout socketLayout = new GridBagLayout();
        GridBagConstraints socketConstraints = new GridBagConstraints();
        JPanel socketSubForm = GuiFactory.createPanel();
        socketSubForm.setLayout(socketLayout);

        hostLabel = new JLabel(strings.getString("host_lab"));
        // Host and port fields start from the stored socket values and report every edit through
        // the inherited documentListener.
        hostField = GuiFactory.createTextField(20, socketSettings.getSocketHost(),
                                 hostLabel, strings.getString("host_tp"),
                                 KeyEvent.VK_O,
                                 new EventListener[] { documentListener });

        portLabel = new JLabel("Port:");
        // The numeric socket port is shown as decimal text, for example 502 becomes "502", the
        // same form that hasChanges compares the trimmed field against.
        portField = GuiFactory.createTextField(20,
                                 String.valueOf(socketSettings.getSocketPort()),
                                 portLabel, strings.getString("port_tp"),
                                 KeyEvent.VK_P,
                                 new EventListener[] { documentListener });

        GuiFactory.setConstraints(socketConstraints, 0, 2, 0, 1, 1, 0.5, 0.0, 5, 5);
        socketLayout.setConstraints(portLabel, socketConstraints);

        GuiFactory.setConstraints(socketConstraints, 1, 3, 0, 1, 1, 0.5, 0.5, 5, 5);
        socketLayout.setConstraints(portField, socketConstraints);

        GuiFactory.setConstraints(socketConstraints, 0, 0, 0, 1, 1, 0.5, 0.0, 5, 5);
        socketLayout.setConstraints(hostLabel, socketConstraints);

        GuiFactory.setConstraints(socketConstraints, 1, 1, 0, 1, 1, 0.5, 0.5, 5, 5);
        socketLayout.setConstraints(hostField, socketConstraints);

        socketSubForm.add(portLabel);
        socketSubForm.add(portField);
        socketSubForm.add(hostLabel);
        socketSubForm.add(hostField);

        // Kept so refresh() can put it back into contentPanel when the interface is Socket.
        socketPanel = socketSubForm;

        GridBagLayout serialLayout = new GridBagLayout();
        GridBagConstraints serialConstraints = new GridBagConstraints();
        JPanel serialSubForm = GuiFactory.createPanel();
        serialSubForm.setLayout(serialLayout);

        JLabel serialPortLabel = GuiFactory.createLabel(strings.getString("port_lab"), 
                                      strings.getString("serport_tp"), 
                                      -1);

        JLabel speedLabel = GuiFactory.createLabel(strings.getString("speed_lab"),
                                      strings.getString("speed_tp"),
                                      -1);

        JLabel parityLabel = GuiFactory.createLabel(strings.getString("parity_lab"),
                                      strings.getString("parity_tp"), 
                                      KeyEvent.VK_A);

        JLabel dataBitsLabel = GuiFactory.createLabel(strings.getString("datab_lab"), 
                                      strings.getString("datab_tp"),
                                      KeyEvent.VK_D);

        JLabel stopBitsLabel = GuiFactory.createLabel(strings.getString("stopb_lab"), 
                                      strings.getString("stopb_tp"),
                                      KeyEvent.VK_T);

        JLabel rtsLabel = GuiFactory.createLabel(strings.getString("rts_lab"), 
                                      strings.getString("rts_tp"),
                                      KeyEvent.VK_R);

        // When no port names are available, selected is -1, so the combo starts with nothing
        // chosen instead of pointing into an empty array.
        final String[] portNames = AppContext.getPortNames();

        int selected = portNames.length == 0 ? -1: 0;
            
         // The popup listener is created before the combo so it can be passed in the creation
         // call; its portCombo field is filled in right after.
         portPopupListener = new PortPopupListener();
         portCombo = 
            GuiFactory.createComboBox("ports", portNames,
                              selected,
                              Boolean.TRUE,
                              serialPortLabel, 
                              strings.getString("serport_tp"),
                              KeyEvent.VK_P,
              new EventListener[]
              {
                          listener,
                          documentListener,
                          portPopupListener
              }
          );

          // Must follow createComboBox, because portCombo is still null when the popup listener is
          // built.
          portPopupListener.portCombo = portCombo;

          final String[] speeds =
          {
             strings.getString("spd_12"),
             strings.getString("spd_24"),
             strings.getString("spd_48"),
             strings.getString("spd_96"),
             strings.getString("spd_192"),
             strings.getString("spd_384"),
             strings.getString("spd_576"),
             strings.getString("spd_1152")
          };

          // The stored speed must equal one of the eight localized speed labels, or construction
          // fails with IllegalArgumentException.
          index = indexOf(speeds, settings.getSpeed());

          speedCombo = 
             GuiFactory.createComboBox("speeds", speeds, index,
                                   Boolean.FALSE, speedLabel, 
                                   strings.getString("speed_tp"),
                                   KeyEvent.VK_S,
                                   new EventListener[] { listener }
                                 );

          portCombo.setPreferredSize(comboSize);
          speedCombo.setPreferredSize(comboSize);

          // Each radio button starts selected when the stored value equals a fixed literal such as
          // None, Odd or Even; the ButtonGroup then allows at most one of them to stay selected.
          parityGroup = new ButtonGroup();
          String parity = settings.getParity();

          JRadioButton none = 
               GuiFactory.createRadioButton(strings.getString("par_none"),
                         new Boolean(parity.equals("None")),
                         parityLabel, null, -1, 
                         new EventListener[] {listener});
          
          JRadioButton odd = 
               GuiFactory.createRadioButton(strings.getString("par_odd"),
                         new Boolean(parity.equals("Odd")), 
                         null, null, -1, 
                         new EventListener[] {listener});

          JRadioButton even = 
               GuiFactory.createRadioButton(strings.getString("par_even"),
                         new Boolean(parity.equals("Even")), 
                         null, null, -1, 
                         new EventListener[] {listener});
      
          parityGroup.add(none);
          parityGroup.add(odd);
          parityGroup.add(even);

          // The three parity buttons are laid out in a panel of their own, which then fills a
          // single cell of the serial grid.
          JPanel parityRadioPanel = new JPanel();
          parityRadioPanel.setLayout(serialLayout);

          GuiFactory.setConstraints(serialConstraints, 0, 0, 0, 1, 1, 0.5, 0.0, 10, 2);
          serialLayout.setConstraints(none, serialConstraints);

          GuiFactory.setConstraints(serialConstraints, 1, 0, 0, 1, 1, 0.5, 0.0, 10, 2);
          serialLayout.setConstraints(odd, serialConstraints);

          GuiFactory.setConstraints(serialConstraints, 2, 0, 0, 1, 1, 0.5, 0.0, 10, 2);
          serialLayout.setConstraints(even, serialConstraints);

          parityRadioPanel.add(none);
          parityRadioPanel.add(odd);
          parityRadioPanel.add(even);

          String dataBits = settings.getDataBits();
          dataBitsGroup = new ButtonGroup();
          // The 8-bit button is created first but is added to the group after the 7-bit one, so
          // the group's enumeration, and therefore selectButton and selectedText, sees 7 first.
          JRadioButton dataBits8 = 
               GuiFactory.createRadioButton(
                 strings.getString("datab_8"),
                 new Boolean(dataBits.equals("8")), 
                 null, null, -1, 
                 new EventListener[] {listener});

          JRadioButton dataBits7 = 
               GuiFactory.createRadioButton(
                 strings.getString("datab_7"),
                 new Boolean(dataBits.equals("7")), 
                 dataBitsLabel, null, -1,
                 new EventListener[] {listener});

          dataBitsGroup.add(dataBits7);
          dataBitsGroup.add(dataBits8);

          JPanel dataBitsPanel = new JPanel();
          dataBitsPanel.setLayout(serialLayout);

          GuiFactory.setConstraints(serialConstraints, 0, 0, 0, 1, 1, 0.5, 0.0, 10, 2);
          serialLayout.setConstraints(dataBits7, serialConstraints);

          GuiFactory.setConstraints(serialConstraints, 1, 0, 0, 1, 1, 0.5, 0.0, 10, 2);
          serialLayout.setConstraints(dataBits8, serialConstraints);

          dataBitsPanel.add(dataBits7);
          dataBitsPanel.add(dataBits8);

          String stopBits = settings.getStopBits();
          stopBitsGroup = new ButtonGroup();
          JRadioButton stopBits1 =
               GuiFactory.createRadioButton(strings.getString("stopb_1"),
                new Boolean(stopBits.equals("1")), 
                stopBitsLabel, null, -1, new EventListener[] {listener});

          JRadioButton stopBits2 = 
               GuiFactory.createRadioButton(strings.getString("stopb_2"),
               new Boolean(stopBits.equals("2")),
               null, null, -1,
               new EventListener[] {listener});

          stopBitsGroup.add(stopBits1);
          stopBitsGroup.add(stopBits2);

          JPanel stopBitsPanel = new JPanel();
          stopBitsPanel.setLayout(serialLayout);

          GuiFactory.setConstraints(serialConstraints, 0, 0, 0, 1, 1, 0.5, 0.0, 10, 2);
          serialLayout.setConstraints(stopBits1, serialConstraints);

          GuiFactory.setConstraints(serialConstraints, 1, 0, 0, 1, 1, 0.5, 0.0, 10, 2);
          serialLayout.setConstraints(stopBits2, serialConstraints);

          stopBitsPanel.add(stopBits1);
          stopBitsPanel.add(stopBits2);

          // The stored RTS mode is matched against the literals High, Flow Control and RS485, the
          // same three strings that applySerialSettings maps to the connection's modes.
          String rtsMode = settings.getRts();
          rtsGroup = new ButtonGroup();

          JRadioButton rtsHigh =
               GuiFactory.createRadioButton(strings.getString("rts_high"),
                         new Boolean(rtsMode.equals("High")), 
                         rtsLabel, null, -1, 
                         new EventListener[] {listener});

          JRadioButton rtsFlow = 
               GuiFactory.createRadioButton(strings.getString("rts_flow"), 
                         new Boolean(rtsMode.equals("Flow Control")),
                         null, null, -1,
                         new EventListener[] {listener});

          JRadioButton rts485 =
               GuiFactory.createRadioButton(strings.getString("rts_rs485"), 
                         new Boolean(rtsMode.equals("RS485")),
                         null, null, -1, 
                         new EventListener[] {listener});

          JRadioButton[] rtsButtons =
          {
             rtsHigh,
             rtsFlow,
             rts485
          };
             
          rtsGroup.add(rtsHigh);
          rtsGroup.add(rtsFlow);
          rtsGroup.add(rts485);

          JPanel rtsPanel = new JPanel();
          rtsPanel.setLayout(serialLayout);

          GuiFactory.setConstraints(serialConstraints, 0, 0, 0, 1, 1, 0.5, 0.0, 10, 2);
          serialLayout.setConstraints(rtsHigh, serialConstraints);

          GuiFactory.setConstraints(serialConstraints, 1, 0, 0, 1, 1, 0.5, 0.0, 10, 2);
          serialLayout.setConstraints(rtsFlow, serialConstraints);

          GuiFactory.setConstraints(serialConstraints, 2, 0, 0, 1, 1, 0.5, 0.0, 10, 2);
          serialLayout.setConstraints(rts485, serialConstraints);

          rtsPanel.add(rtsHigh);
          rtsPanel.add(rtsFlow);
          rtsPanel.add(rts485);

          // Insets take the order top, left, bottom, right: labels get a left indent of 20, and
          // the bits, parity and RTS rows get extra top space to separate them from the rows
          // above.
          Insets labelInsets       = new Insets(0, 20, 1, 0);
          Insets comboInsets       = new Insets(5, 5, 5, 0);
          Insets bitsLabelInsets   = new Insets(10, 20, 1, 0);
          Insets bitsPanelInsets   = new Insets(10, 0, 1, 0);
          Insets rtsLabelInsets    = new Insets(5, 20, 1, 0);
          Insets rtsPanelInsets    = new Insets(5, 0, 1, 0);
          Insets parityLabelInsets = new Insets(15, 20, 1, 0);
          Insets parityPanelInsets = new Insets(20, 0, 1, 0);

          // Places each label and control of the serial subform; as in the top grid, the same
          // constraints object is refilled for every component because setConstraints keeps its
          // own copy.
          GuiFactory.setInsetConstraints(serialConstraints, 0, 0, 0, 1, 1, 0.0, 0.0, 5, 5, labelInsets);
          serialLayout.setConstraints(serialPortLabel, serialConstraints);

          GuiFactory.setInsetConstraints(serialConstraints, 1, 0, 0, 1, 1, 0.0, 0.0, 10, 5, comboInsets);
          serialLayout.setConstraints(portCombo, serialConstraints);

          GuiFactory.setInsetConstraints(serialConstraints, 2, 0, 0, 1, 1, 0.0, 0.0, 5, 5, labelInsets);
          serialLayout.setConstraints(speedLabel, serialConstraints);

          GuiFactory.setInsetConstraints(serialConstraints, 3, 0, 0, 1, 1, 0.0, 0.0, 10, 5, comboInsets);
          serialLayout.setConstraints(speedCombo, serialConstraints);

          GuiFactory.setInsetConstraints(serialConstraints, 0, 2, 0, 1, 1, 0.0, 0.0, 5, 5, bitsLabelInsets);
          serialLayout.setConstraints(dataBitsLabel, serialConstraints);

          GuiFactory.setInsetConstraints(serialConstraints, 1, 2, 0, 1, 1, 0.0, 0.0, 5, 5, bitsPanelInsets);
          serialLayout.setConstraints(dataBitsPanel, serialConstraints);

          GuiFactory.setInsetConstraints(serialConstraints, 2, 2, 0, 1, 1, 0.0, 0.0, 5, 5, bitsLabelInsets);
          serialLayout.setConstraints(stopBitsLabel, serialConstraints);

          GuiFactory.setInsetConstraints(serialConstraints, 3, 2, 0, 1, 1, 0.0, 0.0, 5, 5, bitsPanelInsets);
          serialLayout.setConstraints(stopBitsPanel, serialConstraints);

          GuiFactory.setInsetConstraints(serialConstraints, 0, 3, 0, 1, 1, 0.0, 0.0, 5, 5, parityLabelInsets);
          serialLayout.setConstraints(parityLabel, serialConstraints);

          GuiFactory.setInsetConstraints(serialConstraints, 1, 3, 0, 3, 1, 0.0, 0.0, 5, 5, parityPanelInsets);
          serialLayout.setConstraints(parityRadioPanel, serialConstraints);

          GuiFactory.setInsetConstraints(serialConstraints, 0, 4, 0, 1, 1, 0.0, 0.0, 5, 5, rtsLabelInsets);
          serialLayout.setConstraints(rtsLabel, serialConstraints);

          GuiFactory.setInsetConstraints(serialConstraints, 1, 4, 0, 3, 1, 0.0, 0.0, 5, 5, rtsPanelInsets);
          serialLayout.setConstraints(rtsPanel, serialConstraints);

          // Only these twelve components are added directly; the bits, parity and RTS panels bring
          // their radio buttons with them.
          serialSubForm.add(serialPortLabel);
          serialSubForm.add(portCombo);
          serialSubForm.add(speedLabel);
          serialSubForm.add(speedCombo);
          serialSubForm.add(parityLabel);
          serialSubForm.add(parityRadioPanel);
          serialSubForm.add(dataBitsLabel);
          serialSubForm.add(dataBitsPanel);
          serialSubForm.add(stopBitsLabel);
          serialSubForm.add(stopBitsPanel);
          serialSubForm.add(rtsLabel);
          serialSubForm.add(rtsPanel);

          // Kept so refresh() can swap it in for any interface other than Socket.
          serialPanel = serialSubForm;

          // Only the socket subform is shown at first, whatever interface is stored, until
          // refresh() swaps the content.
          interfacePanel.add(socketPanel);
          contentPanel = interfacePanel;

          // The selector rows and the swappable content are stacked vertically, and the whole form
          // then goes at the top of this panel, above the button bar and the status bar.
          basicFormPanel.setLayout(new BoxLayout(basicFormPanel, BoxLayout.Y_AXIS));
          basicFormPanel.add(basicSubFormPanel);
          basicFormPanel.add(contentPanel);

          add(basicFormPanel, BorderLayout.NORTH);
          add(buttonBar, BorderLayout.CENTER);
          add(statusBar, BorderLayout.SOUTH);

          // Registers a RunStatePropertyChangeListener bound to this panel and the app context
          // under the run-state key servemasters, with null as its second argument.
          RunState.register("servemasters", 
               new RunStatePropertyChangeListener(this, null, 
               appContext));

          // Every later change to the shared settings reaches an InterfacePropListener bound to
          // this panel.
          AppContext.getProperties().addChangeListener(new InterfacePropListener(this));
    }

    @Override
    public final String getHelpUrl() 
    {
        // Multi-sim mode has its own help page; otherwise the page stored in helpPage is returned.
        if (AppContext.isMultiSim())
        {
            return "editinterfleaf.html";
        }

        return helpPage;
    }

    /**
     * Copies the stored settings into every control, shows the matching subform and disables
     * button 1, because the controls now hold exactly the stored values.
     */
    @Override
    public final void refresh()
    {
        ModbusSettings _settings = AppContext.getProperties();

        packetTypeCombo.setSelectedItem(_settings.getPacketType());

        String intf = _settings.getInterfaceType();

        interfaceCombo.setSelectedItem(intf);

        String s = _settings.getSocketHost();
        hostField.setText(s);

        s = String.valueOf(_settings.getSocketPort());
        portField.setText(s);

        s = _settings.getSerialPort();
        portCombo.setSelectedItem(s);

        s = _settings.getSpeed();
        speedCombo.setSelectedItem(s);

        s = _settings.getDataBits();
        // selectButton throws when a stored value matches no button text, so an unknown data bits,
        // stop bits, parity or RTS value fails here, partway through the refresh.
        selectButton(s, dataBitsGroup);

        s = _settings.getStopBits();
        selectButton(s, stopBitsGroup);

        s = _settings.getParity();
        selectButton(s, parityGroup);

        s = _settings.getRts();
        selectButton(s, rtsGroup);

        // removeAll comes first so that only one subform is ever present; any interface value
        // other than Socket, Serial included, shows the serial subform.
        contentPanel.removeAll();
        if (intf.equals("Socket"))
        {
            contentPanel.add(socketPanel);
        }
        else
        {
            contentPanel.add(serialPanel);
        }

        buttonBar.setButtonEnabled(1, false);
    }

    /**
     * Walks the group in the order its buttons were added and selects the first one whose text
     * equals s; ButtonGroup then clears the previous choice. A value that matches no button's text
     * throws RuntimeException, and the current selection is left unchanged.
     */
    static void selectButton(String s, ButtonGroup panel)
    {
        Enumeration choices = panel.getElements();

        boolean complete = false;

        while (choices.hasMoreElements())
        {
             JRadioButton button = (JRadioButton)choices.nextElement();
             String choice = (String)button.getText();

             if (choice.equals(s))
             {
                 button.setSelected(true);
                 complete = true;
                 break;
             }
        }

        if (!complete)
           throw new RuntimeException("One radio button MUST be selected");
    }

    /**
     * Enables or disables both selectors and, depending on the current interface, either all four
     * socket controls or only the serial port combo; the other serial controls are not touched
     * here. A non-Socket interface while AppContext reports serial as unavailable throws
     * IllegalArgumentException.
     */
    @Override
    public final void setItemsEnabled(boolean enabled, 
                                       int serverPort)
    {
        packetTypeCombo.setEnabled(enabled);
        packetTypeLabel.setEnabled(enabled);

        interfaceCombo.setEnabled(enabled);
        interfaceLabel.setEnabled(enabled);

        if (interfaceCombo.getSelectedItem().equals("Socket"))
        {
            hostField.setEnabled(enabled);
            portField.setEnabled(enabled);
            hostLabel.setEnabled(enabled);
            portLabel.setEnabled(enabled);
        }
        else if (AppContext.isSerialAvailable())
        {
           portCombo.setEnabled(enabled);
        }
        else
        {
           throw new IllegalArgumentException("Serial should not be selected");
        }
    }

    /**
     * Linear search that returns the first matching position; text must not be null, and a miss
     * throws instead of returning -1, so callers never receive an invalid index.
     */
    private static int indexOf(String[] list, String text)
    {
        for (int i = 0; i < list.length; i++)
        {
            if (text.equals(list[i]))
            {
                 return i;
            }
        }

        throw new IllegalArgumentException("Inconsistent list item label");
    }

    @Override
    public final void restoreEditing()
    {
        // Re-derives the enabled state of button 1 from the current controls, without touching the
        // status bar.
        boolean flag = hasChanges();

        buttonBar.setButtonEnabled(1, flag);
    }

    @Override
    public final void onInputChanged()
    {
        // Same check as restoreEditing, run when input changes; it also clears the status bar so
        // an earlier error disappears once the user edits something.
        boolean flag = hasChanges();

        buttonBar.setButtonEnabled(1, flag);

        statusBar.clear();
    }

    /**
     * Starts from true and clears the result only when every compared value matches: packet type
     * and interface always, then for Serial the port, speed and all four radio groups, and for any
     * other interface the trimmed host and port texts.
     */
    private boolean hasChanges()
    {
        String t = null;

        ModbusSettings _settings = AppContext.getProperties();
        boolean result           = true;

        t = (String)interfaceCombo.getSelectedItem();

        if (_settings.getPacketType().equals(
                (String)packetTypeCombo.getSelectedItem()) &&
            _settings.getInterfaceType().equals(
              (String)interfaceCombo.getSelectedItem()))
        {
             if (t.equals("Serial"))
             {
                 // Both the editor text and the selected item are compared, so a port name typed
                 // but not yet committed counts as a change; with stored port p, editor text q and
                 // selection still p, the result stays true.
                 if (_settings.getSerialPort().equals(
                         (String)portCombo.getEditor().getItem()) &&
                     _settings.getSerialPort().equals((String)
                         portCombo.getSelectedItem()) &&
                     _settings.getSpeed().equals(
                         (String)speedCombo.getSelectedItem()) &&
                     _settings.getDataBits().equals(
                              InterfacePanel.selectedText(dataBitsGroup)) &&
                     _settings.getStopBits().equals(
                          InterfacePanel.selectedText(stopBitsGroup)) && 
                     _settings.getParity().equals(
                          InterfacePanel.selectedText(parityGroup)) &&
                     _settings.getRts().equals(
                          InterfacePanel.selectedText(rtsGroup)))
                 {
                      result = false;
                 }
             }
             else if (_settings.getSocketHost().equals(
                           hostField.getText().trim()) &&
                      String.valueOf(_settings.getSocketPort()).equals(
                           portField.getText().trim()))
             {
                  result = false;
             }
        }

        return result;
    }

    static String selectedText(ButtonGroup panel)
    {
        // Enumeration follows the order buttons were added, and the first selected button wins.
        Enumeration choices = panel.getElements();

        String text = null;

        while (choices.hasMoreElements())
        {
             JRadioButton button = (JRadioButton)choices.nextElement();
             
             if (button.isSelected())
             {
                 text = button.getText();
                 break;
             }
        }

        // A group with no selected button throws instead of returning null, so callers can call
        // equals on the result without a null check.
        if (text == null)
           throw new RuntimeException("One radio button MUST be selected");

        return text;
    }

    private static String messageOf(Exception e)
    {
        // An exception without a message becomes an empty string, so showError always receives
        // text.
        String s = e.getMessage();

        return (s == null ? "": s);
    }

    /**
     * Writes the chosen interface to settings only when it differs from the stored one, and
     * returns the chosen value to the caller in either case.
     */
    String applyInterfaceType()
    {
        String selectedItem = (String)interfaceCombo.getSelectedItem();

        if (!selectedItem.equals(settings.getInterfaceType()))
        {
            settings.setInterfaceType(selectedItem);
        }

        return selectedItem;
    }

    /**
     * Same pattern for the packet type: the setter runs only when the selection differs from the
     * stored value.
     */
    void applyPacketType()
    {
        String selectedItem = (String)packetTypeCombo.getSelectedItem();

        if (!selectedItem.equals(settings.getPacketType()))
        {
            settings.setPacketType(selectedItem);
        }
    }

    /**
     * The trimmed port text goes to ConfigValidator.applyPort together with the status bar; when
     * that returns false, this method returns false before the host is read, so the host setting
     * stays as it was. Otherwise the host is written only if it changed.
     */
    boolean applySocketSettings()
    {
        String port = portField.getText().trim();

        if (!ConfigValidator.applyPort(port, statusBar))
        {
            return false;
        }

        String host = hostField.getText().trim();

        if (!settings.getSocketHost().equals(host))
        {
            settings.setSocketHost(host);
        }

        return true;
    }

    /**
     * Copies every serial control into settings, writing each value only when it differs. If
     * masters are busy and the serial opener has a port, it then reapplies the line settings and
     * the RTS mode to the live connection. An IOException from either step is shown on the status
     * bar and does not stop the method.
     */
    void applySerialSettings()
    {
        String selectedItem = (String)portCombo.getSelectedItem();

        // Take a port name typed into the editable combo box
        if (portCombo.getSelectedIndex() == -1)
        {
            selectedItem = (String)portCombo.getEditor().getItem();
            // Selecting the typed name makes getSelectedItem equal the editor text, so hasChanges
            // later sees both as the stored port.
            portCombo.setSelectedItem(selectedItem);
        }

        if (!selectedItem.equals(settings.getSerialPort()))
        {
            settings.setSerialPort(selectedItem);
        }

        String speed = (String)speedCombo.getSelectedItem();

        if (!speed.equals(settings.getSpeed()))
        {
            settings.setSpeed(speed);
        }

        String dataBits = selectedText(dataBitsGroup);

        if (!dataBits.equals(settings.getDataBits()))
        {
            settings.setDataBits(dataBits);
        }

        String stopBits = selectedText(stopBitsGroup);

        if (!stopBits.equals(settings.getStopBits()))
        {
            settings.setStopBits(stopBits);
        }

        String parity = selectedText(parityGroup);

        if (!parity.equals(settings.getParity()))
        {
            settings.setParity(parity);
        }

        String rts = selectedText(rtsGroup);

        if (!rts.equals(settings.getRts()))
        {
            settings.setRts(rts);
        }

        // The checks run left to right, so getPort is only called on a non-null opener;
        // applySettings runs after all the setters above.
        if (AppContext.getRunState().isMastersBusy() &&
            FrontEnd.getSerialOpener() != null &&
            FrontEnd.getSerialOpener().getPort() != null)
        {
            try
            {
                FrontEnd.getSerialOpener().applySettings();
            }
            catch (IOException e)
            {
                statusBar.showError(messageOf(e));
            }
        }

        // The RTS mode is read from the group again and needs the same busy and open-port checks
        // before the connection is used.
        String rtsMode = selectedText(rtsGroup);

        if (AppContext.getRunState().isMastersBusy() &&
            FrontEnd.getSerialOpener() != null &&
            FrontEnd.getSerialOpener().getPort() != null)
        {
            SerialConnection connection = FrontEnd.getSerialConnection();

            try
            {
                // Group text maps to the connection's mode names: High to high, Flow Control to
                // flow, RS485 to rs485. Any other text throws IllegalArgumentException, which the
                // IOException handler does not catch.
                if (rtsMode.equals("High"))
                {
                    connection.setRtsMode("high");
                }
                else if (rtsMode.equals("Flow Control"))
                {
                    connection.setRtsMode("flow");
                }
                else
                {
                    if (!rtsMode.equals("RS485"))
                    {
                        throw new IllegalArgumentException();
                    }

                    connection.setRtsMode("rs485");
                }
            }
            catch (IOException e)
            {
                statusBar.showError(messageOf(e));
            }
        }
    }
}
