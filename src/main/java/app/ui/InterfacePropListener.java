/*
 * Mirrors model property changes into the interface settings panel's controls, mapping each known
 * property name to one combo box, text field or radio-button group. A control is written only when
 * its current content differs from the new value, so an update that already matches causes no
 * further widget events. An "interface" change also swaps the socket or serial sub-panel. Property
 * names not listed are ignored.
 */
package app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class InterfacePropListener implements PropertyChangeListener {
    private InterfacePanel panel;

    InterfacePropListener(InterfacePanel panel) {
        this.panel = panel;
    }

    /** {@inheritDoc} Returns a writeable name for the class */
    @Override
    public final String toString() {
        return "CommonSettingsPropChListener EditSlavesConnection";
    }

    /** {@inheritDoc} */
    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        String propName = event.getPropertyName();
        // New values must be non-null Strings, since the comparisons below call equals on them.
        String newValue = (String) event.getNewValue();
        String labelText = "Model-GUI differ-change GUI " + toString();

        if (propName.equals("packet")) {
            if (!newValue.equals((String) panel.packetTypeCombo.getSelectedItem())) {
                panel.packetTypeCombo.setSelectedItem(newValue);
            }
        } else if (propName.equals("interface")) {
            if (!newValue.equals((String) panel.interfaceCombo.getSelectedItem())) {
                // Setting the interface also replaces the content panel's child: "Socket" shows
                // the socket panel and any other value the serial panel; revalidate and repaint
                // make the swap appear.
                panel.interfaceCombo.setSelectedItem(newValue);
                panel.contentPanel.removeAll();
                if (newValue.equals("Socket")) {
                    panel.contentPanel.add(panel.socketPanel);
                } else {
                    panel.contentPanel.add(panel.serialPanel);
                }
                panel.contentPanel.revalidate();
                panel.contentPanel.repaint();
            }
        } else if (propName.equals("sockethost")) { // Socket
            // Text fields are compared after trimming, so a field holding " host " is left as is
            // when the new value is "host".
            if (!newValue.equals(panel.hostField.getText().trim())) {
                panel.hostField.setText(newValue);
            }
        } else if (event.getPropertyName().equals("socketport")) {
            if (!newValue.equals(panel.portField.getText().trim())) {
                panel.portField.setText(newValue);
            }
        } else if (propName.equals("serialport")) {  // Serial
            if (!newValue.equals((String) panel.portCombo.getSelectedItem())) {
                panel.portCombo.setSelectedItem(newValue);
            }
        } else if (propName.equals("speed")) {
            if (!newValue.equals((String) panel.speedCombo.getSelectedItem())) {
                panel.speedCombo.setSelectedItem(newValue);
            }
        } else if (propName.equals("databits")) {
            // Radio-button groups are compared by the text of their selected button and changed
            // through selectButton with the new value.
            if (!newValue.equals(panel.selectedText(panel.dataBitsGroup))) {
                panel.selectButton(newValue, panel.dataBitsGroup);
            }
        } else if (propName.equals("stopbits")) {
            if (!newValue.equals(panel.selectedText(panel.stopBitsGroup))) {
                panel.selectButton(newValue, panel.stopBitsGroup);
            }
        } else if (propName.equals("parity")) {
            if (!newValue.equals(panel.selectedText(panel.parityGroup))) {
                panel.selectButton(newValue, panel.parityGroup);
            }
        } else if (propName.equals("rts")) {
            if (!newValue.equals(panel.selectedText(panel.rtsGroup))) {
                panel.selectButton(newValue, panel.rtsGroup);
            }
        }
    }
}
