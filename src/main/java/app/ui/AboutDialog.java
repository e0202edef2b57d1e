package app.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.ImageProducer;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import uk.co.norrotec.io.SerialConnection;
import uk.co.norrotec.util.LicenseText;

public final class AboutDialog extends JDialog {
    /**
     * Filled once in the constructor; entries 0 to 4 are always shown, and entry 5 only when the
     * array has exactly six entries.
     */
    private String[] licenseLines;

    AboutDialog(JFrame parent, AppContext context) {        
        super(parent);        
        Container contentPane = getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));        
        setTitle(AppContext.getDefaultBundle().getString("helpabout_mi") + " " + AppContext.getAppName());
        // The logo is found through the system class loader, so the PNG must be on the application
        // class path; getResource returns null when it is absent.
        URL url = ClassLoader.getSystemClassLoader().getResource("image/norrotec.png");                
        
        // Any exception while fetching the content, including the one from a null URL, is ignored
        // and leaves producer null.
        ImageProducer producer = null;
        try {            
            producer = (ImageProducer)url.getContent();        
        } catch (Exception ex) {           
        }
        
        Image i1 = Toolkit.getDefaultToolkit().createImage(producer);
	ImageCanvas ic = new ImageCanvas(i1);
        
        JPanel logoPanel = new JPanel();                              
        logoPanel.setSize(300,100);
        logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.Y_AXIS));     
        logoPanel.setBackground(Color.white);        
        logoPanel.add(ic);                
        JPanel controls = new JPanel();                            
        controls.setBackground(Color.white);                                        
        JLabel productLabel = new JLabel(AppContext.getAppName() + " "
                                           + AppContext.getVersion());
        productLabel.setFont(productLabel.getFont().deriveFont(Font.BOLD, 20.0f));
        controls.add(productLabel);
        
        contentPane.add(logoPanel);
        contentPane.add(controls);
                                                
	// 20 rows by 45 columns sets the text area's preferred size, which pack() then uses.
	JTextArea text = new JTextArea(20, 45);
        text.setEditable(false);
            	                    
        // NumberFormatException escapes the constructor unless getAppVersion is a whole number and
        // getVersion a decimal number; the float is truncated, so a version of 3.7 passes 3.
        licenseLines = LicenseText.getLines(Integer.parseInt(AppContext.getAppVersion()), (int) Float.parseFloat(AppContext.getVersion()));

        // The spaces after each newline indent the next line; headings get a shorter run than the
        // lines beneath them.
        text.append("\n                                 ");
        text.append("Copyright (C) Example Software Limited " + AppContext.getLaunchArgs());
        text.append("\n                                             ");
        text.append("All Rights Reserved");
        text.append("\n\n                                 ");
        // Entries 0 to 4 are read without a length check, so LicenseText must return at least five
        // lines.
        text.append(licenseLines[0]);
        text.append("\n                                   ");
        text.append(licenseLines[1]);
        text.append("\n                                   ");
        text.append(licenseLines[2]);
        text.append("\n                                   ");
        text.append(licenseLines[3]);
        text.append("\n                                   ");
        text.append(licenseLines[4]);

        if (licenseLines.length == 6) {
            // optional sixth licence line
            text.append("\n                                 ");
            text.append(licenseLines[5]);
        }

        text.append("\n\n                                 ");    
        text.append("Environment:");
        text.append("\n                                     ");
        // System.getProperty throws SecurityException when a security manager denies access; the
        // catch then drops every later line, contact lines included.
        try {
            text.append(System.getProperty("os.name"));
            text.append(" ");
            text.append(System.getProperty("os.version"));
            text.append(" ");
            text.append(System.getProperty("os.arch"));
            text.append("\n                                     ");
            text.append(System.getProperty("java.vm.vendor"));
            text.append(" ");
            text.append(System.getProperty("java.vm.version"));
            text.append("\n                                     ");
            text.append(System.getProperty("java.home"));
            text.append("\n                                     ");
            if (SerialConnection.isAvailable())
                text.append("Serial comms library is loaded");
            text.append("\n\n                                 ");
            text.append("Web site: http://www.vendor.example");
            text.append("\n                                 ");
            text.append("Email: support@vendor.example");
            text.append("\n");
        } catch (SecurityException ex) { }

        //to bottom center                             
        JButton button = GuiFactory.createButton("Close", null, -1, null);
        
        GuiFactory.bindCloseKey(getRootPane(), this,
        KeyEvent.VK_ESCAPE, button, "CLOSE_ACTION_KEY", null);
        
        // As the root pane's default button, Close is activated by Enter while the dialog has
        // focus.
        getRootPane().setDefaultButton(button);                            
        JPanel openAddressPanel = new JPanel();   
        openAddressPanel.add(button);        
        
        text.setFocusable(false);
        contentPane.add(text);
        contentPane.add(openAddressPanel);
                
        // Must follow every add so the dialog is sized to the preferred sizes of all its
        // components.
        pack();
    }//ctor
    
}//AboutDialog
