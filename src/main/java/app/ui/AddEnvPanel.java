/*
 * Builds a Swing form for entering a new register entry (name, value, numeric type, radix and a
 * free-text description) and lays the controls out in a four-column grid above the inherited
 * button bar and status bar. Edits reach the panel through the document and action listeners
 * inherited from BasePanel. onInputChanged then runs restoreEditing, which enables the button at
 * index 1 only when the form differs from its starting values and locks the radix choice for most
 * types. saveRegister hands a finished Register to EnvironmentList and reports a lookup failure in
 * the status bar. refresh resets every control, and setControlsEnabled switches them all on or off
 * together.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.EventListener;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import app.error.LookupException;
import app.model.EnvironmentList;
import app.model.RunState;
import app.model.Register;
import app.tasks.RunStatePropertyChangeListener;

public final class AddEnvPanel extends BasePanel {
    Register register = null;

    JTextField nameField;
    JTextField valueField;
    JComboBox typeBox;
    JComboBox radixBox;
    JTextArea statementArea;    

    private JLabel nameLabel = new JLabel();
    private JLabel valueLabel;
    private JLabel typeLabel;
    private JLabel radixLabel;
    private JLabel statusLabel;    

    /**
     * Shared preferred sizes: the wide one is used by the name field and the type box, the narrow
     * one by the value field and the radix box. Both are 18 pixels high, so the two grid rows line
     * up.
     */
    private Dimension narrowSize = new Dimension(100, 18);
    private Dimension wideSize = new Dimension(140, 18);        

    private String helpFile;

    /**
     * Every control is created and wired before its grid constraints are set, because
     * setConstraints needs the component object to exist. The panel is subscribed to run-state
     * changes only at the very end.
     */
    AddEnvPanel(final JFrame frame, String name, String helpTip,
                     Window owner, AppContext context) {
        
        super(name, helpTip, owner, context);             
        Dimension preferredTextSize = new Dimension(50, 18);
        Dimension preferredTextAreaSize = new Dimension(300, 80);     
        helpFile = "addereg.html";        
                        
        buttonBar.addOkListener(new AddEnvApplyListener(this));                   
        JPanel bannerPanel = GuiFactory.createPanel();//banner   
        bannerPanel.setLayout(new BoxLayout(bannerPanel, BoxLayout.Y_AXIS));                    
        JPanel panel = new JPanel();                         
        GridBagLayout g = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();    
        panel.setLayout(g);              	                            	                                 

	//Name
        nameLabel = new JLabel(resources.getString("reg_name"));
        // Both text fields register the inherited documentListener, the same listener that the
        // description area uses further down.
        nameField = GuiFactory.createTextField(-1, null, nameLabel,
                                           resources.getString("nameprop_tp"),
                                           KeyEvent.VK_N, new EventListener[] {documentListener});
        nameField.setPreferredSize(wideSize);
                
        //Value
        valueLabel = new JLabel(resources.getString("reg_val"));
        // The initial text "0" is part of the default pattern that restoreEditing checks for when
        // deciding whether to disable the button.
        valueField = GuiFactory.createTextField(-1, "0", valueLabel,
                                            resources.getString("valprop_tp"),
                                            KeyEvent.VK_V, new EventListener[] {documentListener});
        valueField.setPreferredSize(narrowSize);
        
	//Register type
	String types[] = {resources.getString("reg_uint16"),
                          resources.getString("reg_uint32"),
                          resources.getString("reg_int16"),
                          resources.getString("reg_int32"),
                          resources.getString("reg_float32"),
                          resources.getString("reg_float64")};  	
        typeLabel = new JLabel(resources.getString("reg_type"));    	
        typeBox = GuiFactory.createComboBox("types", types, 2, null,
                                           typeLabel,
                                           resources.getString("typereg_tp"),
                                           KeyEvent.VK_T, new EventListener[] {this.actionListener});
        typeBox.setPreferredSize(wideSize);                             	

                            
        //Radix
        String radices[] = {resources.getString("radix2"),
                            resources.getString("radix8"),
                            resources.getString("radix10"),
                            resources.getString("radix16")};                            
        radixLabel = new JLabel(resources.getString("reg_radix"));
        radixBox = GuiFactory.createComboBox("radixes", radices, 2, Boolean.FALSE,
                                            radixLabel,
                                            resources.getString("radixreg_tp"),
                                            KeyEvent.VK_R, new EventListener[] {this.actionListener});
        radixBox.setPreferredSize(narrowSize);
        // Starts disabled because the initial type is int16, one of the types for which
        // restoreEditing keeps the radix fixed.
        radixBox.setEnabled(false);                    
        
                
	//Description       
        statusLabel = new JLabel(resources.getString("reg_stat"));  
        // Together with setLabelFor on the text area below, this mnemonic lets Alt+E move keyboard
        // focus to the description.
        statusLabel.setDisplayedMnemonic(KeyEvent.VK_E);               
        statementArea = new JTextArea("",5,30);
	statementArea.setLineWrap(true);
	statementArea.setWrapStyleWord(true);
	// The description area shares the documentListener with the two text fields, so edits in any
	// of the three reach the same handler.
	statementArea.getDocument().addDocumentListener(this.documentListener);        
	statusLabel.setLabelFor(statementArea);
	statementArea.setToolTipText(resources.getString("exprereg_tp"));        
	JScrollPane statementScroller = new JScrollPane(statementArea);	
	statementScroller.setVerticalScrollBarPolicy(JScrollPane.
	VERTICAL_SCROLLBAR_ALWAYS);             
        //computing Insets from top left bot right
        Insets leftAligned = new Insets(0, 0, 10, 0);
        Insets rightAligned = new Insets(0, 10, 5, 0);
        Insets all = new Insets(0, 0, 5, 0);
        Insets leftIndent = new Insets(5, 20, 1, 1);//towards left
    	Insets rightIndent = new Insets(5, 0, 1, 1);
        
	//col1 row1        
        GuiFactory.setInsetConstraints(c, 0, 0, 0, 1, 1, 0.0, 0.0,
        5, 5, leftIndent);
        g.setConstraints(nameLabel, c);
        //col2 row1
        GuiFactory.setInsetConstraints(c, 1, 0, 0, 1, 1, 0.0, 0.0,
        5, 5, rightIndent);
        g.setConstraints(nameField, c);
        //col3 row1
        GuiFactory.setInsetConstraints(c, 2, 0, 0, 1, 1, 0.0, 0.0,
        5, 5, leftIndent);
        g.setConstraints(valueLabel, c);
        //col4 row1
        GuiFactory.setInsetConstraints(c, 3, 0, 0, 1, 1, 0.0, 0.0,
        5, 5, rightIndent);
        g.setConstraints(valueField, c);
        //col1 row2        
        GuiFactory.setInsetConstraints(c, 0, 1, 0, 1, 1, 0.0, 0.0,
        5, 5, leftIndent);
        g.setConstraints(typeLabel, c);
        //col2 row2
        GuiFactory.setInsetConstraints(c, 1, 1, 0, 1, 1, 0.0, 0.0,
        5, 5, rightIndent);
        g.setConstraints(typeBox, c);
        //col3 row2
        GuiFactory.setInsetConstraints(c, 2, 1, 0, 1, 1, 0.0, 0.0,
        5, 5, leftIndent);
        g.setConstraints(radixLabel, c);
        //col4 row2
        GuiFactory.setInsetConstraints(c, 3, 1, 0, 1, 1, 0.0, 0.0,
        5, 5, rightIndent);
        g.setConstraints(radixBox, c);
        //col1 row3
        GuiFactory.setInsetConstraints(c, 0, 2, 0, 1, 1, 0.0, 0.5,
        5, 5, leftIndent);
        g.setConstraints(statusLabel, c);
        //col2 row3
        GuiFactory.setInsetConstraints(c, 1, 2, 0, 3, 1, 0.0, 0.5,
        5, 5, rightIndent);
        g.setConstraints(statementScroller, c);
        
        //labels          	
        panel.add(nameLabel);
        panel.add(valueLabel);
        panel.add(typeLabel);
        panel.add(radixLabel);
        panel.add(statusLabel);   			       

        //input fields        	        	
        panel.add(nameField);
        panel.add(valueField);
        panel.add(typeBox);
        panel.add(radixBox);                
        panel.add(statementScroller);
	        
        bannerPanel.add(panel);
        // BasePanel's layout takes border constraints here: the form sits at the top, the button
        // bar fills the centre and the status bar sits at the bottom.
        this.add(bannerPanel, BorderLayout.NORTH);  //add banner panel                 
        this.add(buttonBar, BorderLayout.CENTER);//courtesy of BasePanel
        this.add(statusBar, BorderLayout.SOUTH);//courtesy of BasePanel                		                    

        this.setName("panel");
        // Subscribed last, so the listener receives a panel whose controls and bars are all
        // already built.
        RunState.subscribe(new RunStatePropertyChangeListener (this, AppContext.getStore(), context));                                           
    }//ctor    
          
    @Override
    public final String getHelpUrl() {
        return helpFile;
    }
                
    @Override
    public final void refresh() { 
	// Returns every control to a starting value and turns off the button at index 1, so nothing
	// can be submitted until the input changes again.
	nameField.setText("");        	               
        valueField.setText("0");         
        statementArea.setText("");
        typeBox.setSelectedIndex(2);//int16                
        radixBox.setSelectedIndex(1);//octal
        radixBox.setEnabled(false);        
        buttonBar.setButtonEnabled(1, false);            
    }

    @Override
    public final void setItemsEnabled(boolean actionsEnabled, int cmd) {                                                                        
        // The command code is ignored; any caller enabling or disabling items toggles the whole
        // form at once.
        setControlsEnabled(actionsEnabled);
    }    
    
    @Override
    public final void setListEnabled(boolean actionsEnabled, JComponent source) {              
               // The source component is likewise ignored.
               setControlsEnabled(actionsEnabled);
    }      
    
    /**
     * Enabling the controls also enables radixBox whatever type is selected; its locked state is
     * only reapplied by the next restoreEditing call.
     */
    private void setControlsEnabled(boolean actionsEnabled) {
        nameLabel.setEnabled(actionsEnabled);
        valueLabel.setEnabled(actionsEnabled);
        typeLabel.setEnabled(actionsEnabled);
        radixLabel.setEnabled(actionsEnabled);
        statusLabel.setEnabled(actionsEnabled);
        nameField.setEnabled(actionsEnabled);
        valueField.setEnabled(actionsEnabled);
        typeBox.setEnabled(actionsEnabled);
        radixBox.setEnabled(actionsEnabled);        
        statementArea.setEnabled(actionsEnabled);                        
    }            
         
     //callback
    @Override
    public final void disableEditing() {
        // Turns off only the button at index 1; the form controls stay editable.
        buttonBar.setButtonEnabled(1, false);        
    }
    
    @Override
    public final void onInputChanged() {                      
                // The enable state is recomputed first, then the status bar is cleared, so an
                // error shown by saveRegister disappears once the user edits the form again.
                restoreEditing();                
                statusBar.clear();                                       
    }

    @Override
    public final void restoreEditing() {                          
         // Starts true; only a form matching every default value clears it. Example: empty name,
         // value 0, type int16, base-10 radix and no description gives false, so the button stays
         // off. Typing one character into the name gives true.
         boolean result = true;        
        if(nameField.getText().equals("")                
                && valueField.getText().equals("0") && typeBox.getSelectedItem().equals(resources.getString("reg_int16"))
                 && radixBox.getSelectedItem().equals(resources.getString("radix10"))
                 && statementArea.getText().equals(""))
        {
                       result = false;
                       if(typeBox.getSelectedItem().equals(resources.getString("reg_int16"))) radixBox.setEnabled(false);
        } 
        else {
           // For the listed types the radix is forced to decimal and locked. uint16 and uint32 are
           // not listed, so choosing either one unlocks the radix box.
           if(typeBox.getSelectedItem().equals(resources.getString("reg_float32"))
             || typeBox.getSelectedItem().equals(resources.getString("reg_float64"))
             || typeBox.getSelectedItem().equals(resources.getString("reg_int16"))
             || typeBox.getSelectedItem().equals(resources.getString("reg_int32"))
             || typeBox.getSelectedItem().equals(resources.getString("reg_int1"))
             )
            {
               radixBox.setSelectedIndex(2);//10
               radixBox.setEnabled(false);                
            }else radixBox.setEnabled(true);                       
        }//else
                      
        if (result) buttonBar.setButtonEnabled(1, true);                       
        else  buttonBar.setButtonEnabled(1, false);                       
    }//validateInput
    
    
    
    /**
     * Returns 0 when EnvironmentList accepts the register. Returns -1 when addEnv throws
     * LookupException, in which case the exception message is shown in the status bar. No further
     * checks are done on reg here.
     */
    final int saveRegister(Register reg) {                
        int ret = 0;
        try {
            EnvironmentList.addEnv(reg, false);
        } catch (LookupException ex) {
            statusBar.showError(ex.getMessage());
            ret = -1;
        }
        return ret;        
    }      //saveRegister
   
}//AddEnvPanel
