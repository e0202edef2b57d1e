package app.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuListener;

public final class GuiFactory {

    public GuiFactory() {
    }

    static void positionWindow(final JFrame parent, final Window dialog, final double yTop) {
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Dimension screenSize = toolkit.getScreenSize();

        final int x = (((int) screenSize.getWidth()) - dialog.getWidth()) / 2;

        if ((int) yTop + dialog.getHeight() > screenSize.getHeight()) {
            dialog.setLocationRelativeTo(parent);
        }
        else {
            dialog.setLocation(x, (int) yTop);
        }
    }

    //label - foe accessibility (and error messages)
    static JComboBox createComboBox(final String name, final String[] items, final int selected, final Boolean editable, final JLabel label, final String toolTip, final int alt,
            final EventListener[] listener) {
        JComboBox<String> combo;
        if ((items == null) || (items.length == 0)) {
            combo = new JComboBox<String>();
            if (selected != -1) {
                throw new IllegalArgumentException("No items on list to be selected");
            }
        }
        else {
            combo = new JComboBox<String>(items);
        }
        if (name != null) {
            combo.setName(name);
        }
        if (editable != null) {
            combo.setEditable(editable);
        }
        if (items != null) {
            if (selected >= items.length) {
                throw new IllegalArgumentException("no item at index [" + selected + "]in list for selection ");
            }
        }
        if ((items != null) && (items.length > 0) && (selected == -1)) {
            throw new IllegalArgumentException("No index for selected item ");
        }
        combo.setSelectedIndex(selected);
        if (editable == Boolean.TRUE) {
            combo.getEditor().setItem("");
            combo.setSelectedItem("");
        }
        if (label == null) {
            throw new IllegalArgumentException("Need text for label");
        }
        label.setLabelFor(combo);

        combo.setToolTipText(toolTip);

        if (alt != -1) {
            label.setDisplayedMnemonic(alt);
        }
        if (listener != null) {
            for (int i = 0; i < listener.length; i++) {
                if (listener[i] instanceof ActionListener) {
                    combo.addActionListener((ActionListener) listener[i]);
                }
                else if (listener[i] instanceof PopupMenuListener) {
                    combo.addPopupMenuListener((PopupMenuListener) listener[i]);
                }
                else if (listener[i] instanceof DocumentListener) {
                    final JTextField tf = ((JTextField) combo.getEditor().getEditorComponent());
                    tf.getDocument().addDocumentListener((DocumentListener) listener[i]);
                }
                else {
                    throw new IllegalArgumentException("Unimplemented Listener");
                }
            }
        }
        return combo;
    }

    static JTextField createTextField(final int cols, final String text, final JLabel label, final String toolTip, final int alt, final EventListener[] listener) {
        JTextField field;
        if (cols != -1) {
            field = new JTextField(cols);
        }
        else {
            field = new JTextField();
        }
        if (text != null) {
            field.setText(text);
        }
        if (label == null) {
            throw new IllegalArgumentException("Need text for label");
        }
        label.setLabelFor(field);
        field.setToolTipText(toolTip);

        if (alt != -1) {
            label.setDisplayedMnemonic(alt);
        }
        if (listener != null) {
            for (int i = 0; i < listener.length; i++) {
                if (listener[i] instanceof ActionListener) {
                    field.addActionListener((ActionListener) listener[i]);
                }
                else if (listener[i] instanceof DocumentListener) {
                    field.getDocument().addDocumentListener((DocumentListener) listener[i]);
                }
                else {
                    throw new RuntimeException("GuiFactory.createTextField: Illegal  listener");
                }
            }
        }
        return field;
    }

    //label - foe accessibility (and error messages)
    static JCheckBox createCheckBox(final Boolean selected, final String text, final JLabel label, final String toolTip, final int alt, final EventListener[] listener) {
        JCheckBox checkBox;
        if (text == null) {
            throw new IllegalArgumentException("Need text for label");
        }
        checkBox = new JCheckBox(text);

        if (selected != null) {
            checkBox.setSelected(selected);
        }
        if (label == null) {
            throw new IllegalArgumentException("Need text for label");
        }
        label.setLabelFor(checkBox);
        checkBox.setToolTipText(toolTip);

        if (alt != -1) {
            label.setDisplayedMnemonic(alt);
        }
        if (listener != null) {
            if (listener[0] instanceof ActionListener) {
                checkBox.addActionListener((ActionListener) listener[0]);
                if (listener.length > 1) {
                    throw new IllegalArgumentException("More than 1 listener");
                }
            }
            else {
                throw new IllegalArgumentException("Need ActionListener");
            }
        }
        return checkBox;
    }

    static JButton createButton(final String text, final String toolTip, final int alt, final EventListener[] listener) {
        JButton button;
        if (text == null) {
            throw new IllegalArgumentException("Need text for label");
        }
        button = new JButton(text);

        button.setToolTipText(null);

        if (alt != -1) {
            button.setMnemonic(alt);
        }
        if (listener != null) {
            if (listener[0] instanceof ActionListener) {
                button.addActionListener((ActionListener) listener[0]);
                if (listener.length > 1) {
                    throw new IllegalArgumentException("More than 1 listener");
                }
            }
            else {
                throw new IllegalArgumentException("Need ActionListener");
            }
        }
        return button;
    }

    static JRadioButton createRadioButton(final String text, final Boolean selected, final JLabel label, final String toolTip, final int alt, final EventListener[] listener) {
        JRadioButton button;
        if (text == null) {
            throw new IllegalArgumentException("Need text for label");
        }
        button = new JRadioButton(text);
        if (selected != null) {
            button.setSelected(selected);
        }
        if (label != null) {
            label.setLabelFor(button);
        }
        button.setToolTipText(toolTip);

        if (listener != null) {
            if (listener[0] instanceof ActionListener) {
                button.addActionListener((ActionListener) listener[0]);
                if (listener.length > 1) {
                    throw new IllegalArgumentException("More than 1 listener");
                }
            }
            else {
                throw new IllegalArgumentException("Need ActionListener");
            }
        }
        return button;
    }

    static JLabel createLabel(final String text, final String toolTip, final int alt) {
        JLabel label;
        if (text == null) {
            throw new IllegalArgumentException("Need text for label");
        }
        label = new JLabel(text);

        label.setToolTipText(toolTip);

        if (alt != -1) {
            label.setDisplayedMnemonic(alt);
        }
        return label;
    }

    static JMenu createMenu(final String text, final int alt) {
        JMenu menu;
        if (text == null) {
            throw new IllegalArgumentException("Need text for menu");
        }
        menu = new JMenu(text);
        if (alt != -1) {
            menu.setMnemonic(alt);
        }
        return menu;
    }

    static JMenuItem createMenuItem(final String label, final String toolTip, final int alt, final KeyStroke stroke, final EventListener[] listener) {
        JMenuItem item;
        if (label == null) {
            throw new IllegalArgumentException("Need text for label");
        }
        item = new JMenuItem(label);

        item.setToolTipText(toolTip);

        if (stroke != null) {
            item.setAccelerator(stroke);
        }
        if (listener != null) {
            if (listener[0] instanceof ActionListener) {
                item.addActionListener((ActionListener) listener[0]);
                if (listener.length > 1) {
                    throw new IllegalArgumentException("More than 1 listener");
                }
            }
            else {
                throw new IllegalArgumentException("Need ActionListener");
            }
        }
        return item;
    }

    static JToggleButton createToggleButton() {
        JToggleButton toggle;
        toggle = new JToggleButton();
        toggle.setFocusable(false);
        return toggle;
    }

    static void bindCloseKey(final JRootPane pane, final Window window, final int keyEvent, final JComponent control, final String name, final Action closer) {
        final InputMap closeMap = pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        final KeyStroke key = KeyStroke.getKeyStroke(keyEvent, 0, false);

        final Action action = closer == null ? new WindowCloseAction("Close", window) : closer;
        closeMap.put(key, name);
        final ActionMap actionMap = pane.getActionMap();
        actionMap.put(name, action
                );
        if (control instanceof AbstractButton) {
            ((AbstractButton) control).setAction(action);
        }
        else if (control instanceof JTextField) {
            ((JTextField) control).setAction(action);
        }
        else if (control instanceof JComboBox) {
            ((JComboBox) control).setAction(action);
        }
    }

    static void setConstraints(final GridBagConstraints c, final int gridX, final int gridY, final int gridHeight, final int gridWidth, final int left, final double leftWeight,
            final double rightWeight, final int ipadX,
            final int ipadY) {
        c.weightx = leftWeight;
        c.weighty = rightWeight;
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.NONE;
        c.gridx = gridX;
        c.gridy = gridY;
        c.gridheight = 1;
        c.gridwidth = gridWidth;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.ipadx = ipadX;
        c.ipady = ipadY;
    }

    static void setInsetConstraints(final GridBagConstraints c, final int gridX, final int gridY, final int gridHeight, final int gridWidth, final int left, final double spare1,
            final double rightWeight, final int spare2, final int spare3, final Insets insets) {
        c.weightx = 0;
        c.weighty = rightWeight;
        c.insets = insets;
        c.fill = GridBagConstraints.NONE;
        c.gridx = gridX;
        c.gridy = gridY;
        c.gridheight = 1;
        c.gridwidth = gridWidth;
        c.anchor = GridBagConstraints.WEST;
        c.ipadx = spare2;
        c.ipady = 5;
    }

    static void setFieldConstraints(final GridBagConstraints c, final int gridX, final int gridY, final int width, final int left, final int height, final double leftWeight,
            final double rightWeight, final int spare1, final int spare2, final int spare3) {
        c.weightx = leftWeight;
        c.weighty = rightWeight;
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = width;
        c.gridx = gridX;
        c.gridy = gridY;
        c.gridheight = height;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.PAGE_START;
        c.ipadx = 5;
        c.ipady = 5;
    }

    static JPanel createPanel() {
        final JPanel page = new JPanel();
        page.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return page;
    }

    static JPanel createMarginPanel(final int rim) {
        final JPanel page = new JPanel();
        page.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return page;
    }
}
