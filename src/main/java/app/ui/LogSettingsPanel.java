/*
 * Builds the editing panel for trace-log settings: check boxes for logging to a window and to a
 * file, a size field, read-only path and name fields filled from a file chooser, a raw-bytes check
 * box, and a group of four interpretation radio buttons. Every control is loaded from the shared
 * ModbusSettings at construction and again by refresh. Each edit goes through onInputChanged,
 * which compares all controls with the stored settings to decide whether button 1 of the button
 * bar is enabled. applyChanges writes back only the values that differ and pushes the raw and
 * interpretation flags straight into the TraceLog. A change listener on the settings keeps the
 * panel in step with changes made elsewhere.
 */
package app.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import app.model.ModbusSettings;
import app.error.OutOfRangeException;
import uk.co.norrotec.modbus.TraceLog;

/**
 * Uses the inherited buttonBar, statusBar, actionListener and documentListener, so those must
 * already exist when the constructor body runs after super.
 */
public class LogSettingsPanel extends BasePanel
{
   private String helpPage;
   private ResourceBundle bundle;
   private ActionListener logListener;
   /**
    * Shared settings model: read when the panel is built and in refresh, and written only by
    * applyChanges.
    */
   ModbusSettings settings;
   /**
    * Trace log whose message, trace, debug and byte flags are set here at construction and on
    * apply, not on every edit.
    */
   final TraceLog logController;
   private JLabel towLabel;
   JCheckBox towCheckBox;
   private JLabel tofLabel;
   JCheckBox tofCheckBox;
   private JLabel pathLabel;
   JTextField pathField;
   private JLabel nameLabel;
   JTextField nameField;
   private JButton browseButton;
   /**
    * The chooser's selected file is kept equal to the stored path plus name, so each time it opens
    * it starts at the current log file; fileSelected resets it after a cancel.
    */
   final JFileChooser fileChooser;
   private String[] tempStrings;
   JTextField sizeField;
   private JLabel sizeLabel;
   private JLabel entriesLabel;
   JCheckBox rawCheckBox;
   private JLabel rawLabel;
   private JLabel interpLabel;
   /**
    * The order in which buttons are added defines their index: NONE=0, SHORT=1, MED=2, LONG=3.
    * This index is what getLogInterp stores and what setLogLevel switches on.
    */
   ButtonGroup interpGroup;
   private JPanel interpPanel;
   /**
    * Blank eight-space labels that take up a grid cell so the dependent fields sit indented beside
    * them.
    */
   private JLabel spacer1, spacer2, spacer3, spacer4, spacer5, spacer6;

   LogSettingsPanel(JFrame parent, String name, String tip, Window top,
         AppContext context)
   {
      super(name, tip, top, context);
      this.helpPage = "editlog.html";
      this.bundle = AppContext.getDefaultBundle();

      this.settings = AppContext.getProperties();
      this.logController = AppContext.getTraceLog();
      // The only listener put on OK by this panel, so stored settings change only when OK is
      // pressed.
      this.logListener = new LogApplyListener(this);
      this.buttonBar.addOkListener(this.logListener);

      JPanel mainPanel = GuiFactory.createMarginPanel(10);
      GridBagLayout gridBag = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      mainPanel.setLayout(gridBag);


      // field labels
      this.spacer1 = new JLabel("        ");
      this.spacer2 =  new JLabel("        ");
      this.spacer3 =  new JLabel("        ");
      this.spacer4 =  new JLabel("        ");
      this.spacer5 =  new JLabel("        ");
      this.spacer6 =  new JLabel("        ");
      this.sizeLabel = new JLabel(this.bundle.getString("logsize"));
      // The inherited document listener is passed in so that typing a size counts as an edit, just
      // as the check boxes do through actionListener.
      this.sizeField = GuiFactory.createTextField(10, String.valueOf(this.settings.getLogSize()),
            this.sizeLabel, this.bundle.getString("logsize_tp"), 83, new EventListener[] { this.documentListener });

      this.tempStrings = this.tempStrings;

      this.tofLabel = new JLabel(this.bundle.getString("logtof"));
      this.tofCheckBox = GuiFactory.createCheckBox(new Boolean(this.settings.isLogToFile()), 
            "", this.tofLabel, this.bundle.getString("logtof_tp"), 70,
            new EventListener[] { this.actionListener });

      this.towLabel = new JLabel(this.bundle.getString("logtow"));
      this.towCheckBox = GuiFactory.createCheckBox(new Boolean(this.settings.isLogToWin()), "",
            this.towLabel, this.bundle.getString("logtow_tp"), 87,
            new EventListener[] { this.actionListener });

      this.pathLabel = new JLabel(this.bundle.getString("logpath"));
      this.pathField = new JTextField(this.settings.getLogPath(), 20);
      // Path and name cannot be typed into; the only way to change them is the file chooser,
      // through fileSelected.
      this.pathField.setEditable(false);
      
      this.nameLabel = new JLabel(this.bundle.getString("logname"));
      this.nameField = new JTextField(this.settings.getLogFileName(), 20);
      this.nameField.setEditable(false);
      this.nameField.addActionListener(this.actionListener);
      this.browseButton = new JButton(this.bundle.getString("logbrowse"));
      this.browseButton.setMnemonic('B');
      this.browseButton.setToolTipText(this.bundle.getString("logbrowse_tp"));
      this.browseButton.addActionListener(new BrowseActionListener(this));
      
      // Must run after tofCheckBox has been created, because setLogFieldsEnabled reads its state
      // in its assertion.
      this.setLogFieldsEnabled(this.settings.isLogToFile());
      
      JFileChooser dialog = new JFileChooser();
      dialog.setMultiSelectionEnabled(false);
      dialog.setApproveButtonText("Select");
      dialog.setApproveButtonToolTipText("Click to change the log file name");
      // File(parent, child) joins the stored directory and file name, so the chooser opens on the
      // current log file.
      dialog.setSelectedFile(new File(settings.getLogPath(), settings.getLogFileName()));
      this.fileChooser = dialog;
      
      
      this.fileChooser.addActionListener(new LogFileChooserListener(this));

      this.entriesLabel = new JLabel(this.bundle.getString("logentries"));
      this.rawLabel = new JLabel(this.bundle.getString("lograw"));
      this.rawCheckBox = GuiFactory.createCheckBox(new Boolean(this.settings.isLogRaw()),
            this.bundle.getString("lograwH"), this.rawLabel,
            this.bundle.getString("lograwH_tp"), 82,
            new EventListener[] { this.actionListener });
      // Applies the stored raw flag at once so the log matches the saved setting before any edit
      // is applied.
      this.logController.setBytesEnabled(this.settings.isLogRaw());
      
      this.interpLabel = new JLabel(this.bundle.getString("loginterp"));
      this.interpLabel.setDisplayedMnemonic(73);
      this.interpGroup = new ButtonGroup();
      int state = this.settings.getLogInterp();
      // Sets the log flags from the stored level; a stored value outside 0..3 throws
      // IllegalStateException here and the panel is not built.
      this.setLogLevel(state);
      JRadioButton interpButton1 = GuiFactory.createRadioButton(this.bundle.getString("loginone"),
            new Boolean(state == 0), this.interpLabel, this.bundle.getString("loginone_tp"), -1,
            new EventListener[] { this.actionListener });
      // Each button is selected when its index equals the stored level, so exactly one starts
      // selected for a value from 0 to 3.
      interpButton1.setActionCommand("NONE");
      JRadioButton interpButton2 = GuiFactory.createRadioButton(this.bundle.getString("logistd"),
            new Boolean(state == 1), null, this.bundle.getString("logistd_tp"), -1,
            new EventListener[] { this.actionListener });
      interpButton2.setActionCommand("SHORT");
      JRadioButton interpButton3 = GuiFactory.createRadioButton(this.bundle.getString("logiextw"),
            new Boolean(state == 2), null, this.bundle.getString("logiextw_tp"), -1,
            new EventListener[] { this.actionListener });
      interpButton3.setActionCommand("MED");
      JRadioButton interpButton4 = GuiFactory.createRadioButton(this.bundle.getString("logiextwr"),
            new Boolean(state == 3), null, this.bundle.getString("logiextwr_tp"), -1,
            new EventListener[] { this.actionListener });
      interpButton4.setActionCommand("LONG");
      // Adding the buttons to the group makes them mutually exclusive, and this add order is the
      // one that getSelectedIndex and setSelectedIndex count by.
      this.interpGroup.add(interpButton1);
      this.interpGroup.add(interpButton2);
      this.interpGroup.add(interpButton3);
      this.interpGroup.add(interpButton4);
      GridBagLayout gridBagLayout2 = new GridBagLayout();
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      this.interpPanel = new JPanel();
      this.interpPanel.setLayout(gridBagLayout2);
      // GridBagLayout.setConstraints keeps its own copy, so one constraints object can be filled
      // again for each component.
      GuiFactory.setConstraints(gridBagConstraints2, 0, 0, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBagLayout2.setConstraints(interpButton1, gridBagConstraints2);
      GuiFactory.setConstraints(gridBagConstraints2, 1, 0, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBagLayout2.setConstraints(interpButton2, gridBagConstraints2);
      GuiFactory.setConstraints(gridBagConstraints2, 0, 1, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBagLayout2.setConstraints(interpButton3, gridBagConstraints2);
      GuiFactory.setConstraints(gridBagConstraints2, 1, 1, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBagLayout2.setConstraints(interpButton4, gridBagConstraints2);
      this.interpPanel.add(interpButton1);
      this.interpPanel.add(interpButton2);
      this.interpPanel.add(interpButton3);
      this.interpPanel.add(interpButton4);
      GuiFactory.setConstraints(constraints, 0, 0, 0, 2, 1, 0.0d, 0.0d, 5, 5);
      gridBag.setConstraints(this.towLabel, constraints);
      GuiFactory.setConstraints(constraints, 2, 0, 0, 1, 1, 0.0d, 0.0d, 5, 5);
      gridBag.setConstraints(this.towCheckBox, constraints);
      GuiFactory.setConstraints(constraints, 0, 1, 0, 2, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.tofLabel, constraints);
      GuiFactory.setConstraints(constraints, 2, 1, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.tofCheckBox, constraints);
      GuiFactory.setConstraints(constraints, 0, 2, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.spacer2, constraints);
      GuiFactory.setConstraints(constraints, 1, 2, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.sizeLabel, constraints);
      GuiFactory.setConstraints(constraints, 2, 2, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.sizeField, constraints);
      GuiFactory.setConstraints(constraints, 0, 3, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.spacer6, constraints);
      GuiFactory.setConstraints(constraints, 1, 3, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.pathLabel, constraints);
      GuiFactory.setConstraints(constraints, 2, 3, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.pathField, constraints);
      GuiFactory.setConstraints(constraints, 0, 4, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.spacer1, constraints);
      GuiFactory.setConstraints(constraints, 1, 4, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.nameLabel, constraints);
      GuiFactory.setConstraints(constraints, 2, 4, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.nameField, constraints);
      GuiFactory.setConstraints(constraints, 2, 5, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.browseButton, constraints);
      GuiFactory.setConstraints(constraints, 0, 6, 0, 2, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.entriesLabel, constraints);
      GuiFactory.setConstraints(constraints, 0, 7, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.spacer3, constraints);
      GuiFactory.setConstraints(constraints, 1, 7, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.rawLabel, constraints);
      GuiFactory.setConstraints(constraints, 2, 7, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.rawCheckBox, constraints);
      GuiFactory.setConstraints(constraints, 0, 8, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.spacer4, constraints);
      GuiFactory.setConstraints(constraints, 1, 8, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.interpLabel, constraints);
      GuiFactory.setConstraints(constraints, 2, 8, 0, 1, 1, 0.0d, 0.0d, 0, 0);
      gridBag.setConstraints(this.interpPanel, constraints);
      // Position comes from the constraints set above, not from the order components are added, so
      // this order can differ from the grid layout.
      mainPanel.add(this.towLabel);
      mainPanel.add(this.towCheckBox);
      mainPanel.add(this.spacer1);
      mainPanel.add(this.tofLabel);
      mainPanel.add(this.tofCheckBox);
      mainPanel.add(this.spacer6);
      mainPanel.add(this.pathLabel);
      mainPanel.add(this.pathField);
      mainPanel.add(this.spacer2);
      mainPanel.add(this.nameLabel);
      mainPanel.add(this.nameField);
      mainPanel.add(this.browseButton);
      mainPanel.add(this.spacer3);
      mainPanel.add(this.sizeLabel);
      mainPanel.add(this.sizeField);
      mainPanel.add(this.entriesLabel);
      mainPanel.add(this.spacer4);
      mainPanel.add(this.rawLabel);
      mainPanel.add(this.rawCheckBox);
      mainPanel.add(this.spacer5);
      mainPanel.add(this.interpLabel);
      mainPanel.add(this.interpPanel);
      add(mainPanel, "North");
      add(this.buttonBar, "Center");
      add(this.statusBar, "South");

      // follow changes to the settings
      this.settings.addChangeListener(new LogPanelPropListener(this));
   }


   /**
    * Enables or greys out the file-only controls (path, name, browse, size) together. With
    * assertions on, the argument must match the file check box, so callers pass its state or set
    * it first.
    */
   void setLogFieldsEnabled(boolean enabled)
   {
      assert this.tofCheckBox.isSelected() && enabled
            || !this.tofCheckBox.isSelected() && !enabled;
      this.pathLabel.setEnabled(enabled);
      this.pathField.setEnabled(enabled);
      this.nameLabel.setEnabled(enabled);
      this.nameField.setEnabled(enabled);
      this.browseButton.setEnabled(enabled);
      this.sizeLabel.setEnabled(enabled);
      this.sizeField.setEnabled(enabled);
   }


   /**
    * Walks the buttons in add order and returns the position of the first selected one, or -1 when
    * none is selected; for example, with MED selected the result is 2.
    */
   static int getSelectedIndex(ButtonGroup buttonGroup)
   {
      JRadioButton btn;
      Enumeration buttons = buttonGroup.getElements();
      int index = 0;
      while (buttons.hasMoreElements())
      {
         btn = (JRadioButton) buttons.nextElement();
         if (btn.isSelected())
            return index;
         index++ ;
      }

      return -1;
   }


   /**
    * Selects the button at the given position; the ButtonGroup then clears the others. A negative
    * index or one past the last button matches nothing, so the loop ends and the method throws;
    * for example, 3 selects LONG and 4 throws.
    */
   static void setSelectedIndex(int index, ButtonGroup buttonGroup)
   {
      Enumeration buttons = buttonGroup.getElements();
      int currentIndex = 0;
      while (buttons.hasMoreElements())
      {
         JRadioButton currentBtn = (JRadioButton) buttons.nextElement();
         if (currentIndex == index)
         {
            currentBtn.setSelected(true);
            return;
         }

         currentIndex++ ;
      }

      throw new IllegalArgumentException("Unknown state");
   }


   @Override
   public final void onInputChanged()
   {
      // Recomputes the enabled states first, then clears any earlier status message, such as a
      // size error from applyChanges.
      this.restoreEditing();
      this.statusBar.clear();
   }


   /**
    * Marks the panel changed when any single control differs from its stored value, then updates
    * the file fields from the file check box so that toggling it greys them at once.
    */
   @Override
   public final void restoreEditing()
   {
      boolean towSel = this.towCheckBox.isSelected();
      boolean tofSel = this.tofCheckBox.isSelected();
      // Short-circuits at the first difference; getSelectedIndex returns -1 when no button is
      // selected, which never equals a stored level from 0 to 3.
      boolean changed = towSel != this.settings.isLogToWin()
            || tofSel != this.settings.isLogToFile()
            || !this.sizeField.getText().equals(this.settings.getLogSize())
            || !this.pathField.getText().equals(this.settings.getLogPath())
            || !this.nameField.getText().equals(this.settings.getLogFileName())
            || this.rawCheckBox.isSelected() != this.settings.isLogRaw()
            || getSelectedIndex(this.interpGroup) != this.settings.getLogInterp();
      this.setLogFieldsEnabled(tofSel);
      // Button 1 stays enabled only while at least one control differs from the stored settings.
      if (changed)
         this.buttonBar.setButtonEnabled(1, true);
      else
         this.buttonBar.setButtonEnabled(1, false);

   }


   @Override
   public final String getHelpUrl()
   {
      return this.helpPage;
   }


   /**
    * Reloads every control from the settings, including the chooser's file. The file check box is
    * set before setLogFieldsEnabled so the assertion sees a matching value.
    */
   @Override
   public final void refresh()
   {
      this.towCheckBox.setSelected(this.settings.isLogToWin());
      this.tofCheckBox.setSelected(this.settings.isLogToFile());
      this.pathField.setText(this.settings.getLogPath());
      this.nameField.setText(this.settings.getLogFileName());
      this.fileChooser.setSelectedFile(new File(settings.getLogPath(), settings.getLogFileName()));
      this.sizeField.setText(this.settings.getLogSize());
      this.setLogFieldsEnabled(this.tofCheckBox.isSelected());
      this.rawCheckBox.setSelected(this.settings.isLogRaw());
      // A stored level outside the four buttons makes setSelectedIndex throw
      // IllegalArgumentException.
      setSelectedIndex(this.settings.getLogInterp(), this.interpGroup);
   }


   /**
    * Flags are cumulative: 0 turns all off, 1 messages, 2 messages and trace, 3 messages, trace
    * and debug. All three are cleared first so that moving from level 3 to level 1 turns trace and
    * debug off.
    */
   void setLogLevel(int index)
   {
      this.logController.setMessagesEnabled(false);
      this.logController.setTraceEnabled(false);
      this.logController.setDebugEnabled(false);
      switch (index)
      {
         case 0:
            return;
         case 1:
            this.logController.setMessagesEnabled(true);
            return;
         case 2:
            this.logController.setMessagesEnabled(true);
            this.logController.setTraceEnabled(true);
            return;
         case 3:
            this.logController.setMessagesEnabled(true);
            this.logController.setTraceEnabled(true);
            this.logController.setDebugEnabled(true);
            return;
         // Reached only for a value outside 0..3; all three flags are already off when it throws.
         default:
            throw new IllegalStateException("Unknown state");
      }
   }


   // store the edited values in the settings
   void applyChanges(ActionEvent event)
   {
      boolean fileChanged = false;
      if (this.towCheckBox.isSelected() != this.settings.isLogToWin())
         this.settings.setLogToWin(this.towCheckBox.isSelected());
      boolean tofSel = this.tofCheckBox.isSelected();
      if (tofSel != this.settings.isLogToFile())
      {
         this.settings.setLogToFile(tofSel);
         this.setLogFieldsEnabled(tofSel);
      }
      String sizeText = this.sizeField.getText();
      if (!sizeText.equals(this.settings.getLogSize()))
      {
         try
         {
            // Only validates; the raw text is what gets stored, not the parsed value.
            ConfigValidator.parseMemorySize(sizeText);
            this.settings.setLogSize(sizeText);
         }
         catch (OutOfRangeException ex)
         {
            this.statusBar.showError(ex.getMessage());
            return;
         }
      }
      if (!this.nameField.getText().equals(this.settings.getLogFileName()))
      {
         // Empty text is not stored, but fileChanged is still set, so the combined path is rebuilt
         // from whatever is stored.
         if (!this.nameField.getText().equals(""))
            this.settings.setLogFileName(this.nameField.getText());
         fileChanged = true;
      }
      if (!this.pathField.getText().equals(this.settings.getLogPath()))
      {
         if (!this.pathField.getText().equals(""))
            this.settings.setLogPath(this.pathField.getText());
         fileChanged = true;
      }
      if (this.rawCheckBox.isSelected() != this.settings.isLogRaw())
      {
         this.settings.setLogRaw(this.rawCheckBox.isSelected());
         // Keeps the trace log's byte output the same as the saved raw flag.
         this.logController.setBytesEnabled(this.rawCheckBox.isSelected());
      }
      int level = getSelectedIndex(this.interpGroup);
      if (level != this.settings.getLogInterp())
      {
         this.settings.setLogInterp(level);
         // Updates the live log flags only when the level actually changed.
         this.setLogLevel(level);
      }
      if (fileChanged)
         this.settings.setLogPathName(this.settings.getLogPath() + File.separator + this.settings.getLogFileName());
      // Turns button 1 off after a successful apply; the size-error path returns before this line.
      this.buttonBar.setButtonEnabled(1, false);
   }


   // take over the file picked in the chooser, or reset the chooser on cancel
   void fileSelected(ActionEvent event)
   {
      // JFileChooser fires its action event with the command ApproveSelection on approval and
      // CancelSelection on cancel.
      if ("ApproveSelection".equals(event.getActionCommand()))
      {
         File selectedFile = this.fileChooser.getSelectedFile();
         // The name comes from the chooser's own file view and the path from the file's parent
         // directory; onInputChanged then re-evaluates button 1.
         this.nameField.setText(this.fileChooser.getName(selectedFile));
         this.pathField.setText(selectedFile.getParent());
         this.onInputChanged();
         return;
      }
      // Any other command, such as cancel, resets the chooser to the stored file and leaves the
      // fields as they were.
      this.fileChooser.setSelectedFile(new File(this.settings.getLogPath(), this.settings.getLogFileName()));
   }
}
