/*
 * Builds a raised-bevel header. The title is shown in an 18-point serif label above a gray bottom
 * line, and a text panel holds the slave id label; both panels are placed by GridBagLayout
 * constraints set through GuiFactory.
 */
package app.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 *  Sets up header panel
 */

public final class HeaderPanel extends JPanel
{
    private String title;

    @Override
    public final String toString()
    {
	return title;
    }

    HeaderPanel(final String title,
		final String slaveId)
    {
	this.title = title;
	this.setBorder(BorderFactory.createRaisedBevelBorder());
	// One layout object serves both this panel and textPanel, so the constraints for all three
	// components are stored in it.
	GridBagLayout fixedPaneLayout = new GridBagLayout();
	GridBagConstraints constraint = new GridBagConstraints();
	this.setLayout(fixedPaneLayout);

	JPanel slavePositionPanel = new JPanel();
	final Border matte = 
	    BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY);
	slavePositionPanel.setBorder(matte);

	JPanel textPanel = new JPanel();
	textPanel.setLayout(fixedPaneLayout);

	JLabel slaveField = new JLabel(slaveId);

	JLabel registersLabel = new JLabel(title);
	registersLabel.setFont(new Font("Serif", Font.PLAIN, 18));
	slavePositionPanel.add(registersLabel);

	// Setup constraint for labels 
	Insets thin = new Insets(2, 2, 100, 2);
	constraint.weightx = 0.0;
	constraint.weighty = 0.0;
	constraint.insets = thin;
	constraint.fill = GridBagConstraints.NONE;
	constraint.gridx = 0; // position in grid
	constraint.gridy = 0; // position in grid
	constraint.gridheight = 1;
	constraint.gridwidth = 1;
	constraint.anchor = GridBagConstraints.PAGE_START;
	constraint.ipadx = 5;
	constraint.ipady = 5;
	fixedPaneLayout.setConstraints(slaveField, constraint);
	textPanel.add(slaveField);

	GuiFactory.setFieldConstraints(constraint, 0, 0, 2, 1, 1, 0.0, 0.0, 5, 5,
				      GridBagConstraints.PAGE_START);
	fixedPaneLayout.setConstraints(slavePositionPanel, constraint);
	GuiFactory.setFieldConstraints(constraint, 0, 1, 0, 1, 
				      0, 0, 0.9, 5, 5,
				      GridBagConstraints.PAGE_START);
	fixedPaneLayout.setConstraints(textPanel, constraint);
	this.add(slavePositionPanel);
	this.add(textPanel);
    }
}
