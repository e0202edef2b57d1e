package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StopListener implements ActionListener 
{
    private ServerPanel s;
 
    StopListener(final ServerPanel owner)
    {
	s = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent ev)
    {
	AppContext.getEntryStore().clearAll();
	AppContext.getMainPanel().refresh();
    }
}
