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
	s.settings = AppContext.getSettings();
	final String connectionType = InterfacePanel.selectedConnection(s);

	InterfacePanel.validateFields(s);
	if (connectionType.equals("Socket"))
	    {
		if (! InterfacePanel.isSocketValid(s))
		    return;
	    }
	else
	    InterfacePanel.applySerialFields(s);

	s.parent.setState(1, false);
	AppContext.getMainPanel().refresh();
    }
}
