/*
 * Applies the settings edited in an InterfacePanel. It reloads the properties into the panel,
 * applies interface type, packet type and then socket or serial settings, disables button 1 and
 * refreshes the main window.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyListener implements ActionListener
{
    @Override
    public final String toString()
    {
	return "Apply listener";
    }
    private InterfacePanel s;

    ApplyListener(final InterfacePanel setupDialog)
    {
	s = setupDialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent event)
    {
	s.settings = AppContext.getProperties();
	final String connectionType = s.applyInterfaceType();

	s.applyPacketType();
	if (connectionType.equals("Socket"))
	    {
		// A failed socket apply returns at once, leaving button 1 enabled and the main window
		// unrefreshed.
		if (! s.applySocketSettings())
		    return;
	    }
	else
	    s.applySerialSettings();

	s.buttonBar.setButtonEnabled(1, false);
	AppContext.getMainWindow().refresh();
    }
}
