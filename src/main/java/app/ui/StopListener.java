package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StopListener implements ActionListener 
{
    private DeleteAllSlavesPanel s;
 
    StopListener(final DeleteAllSlavesPanel owner)
    {
	s = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent ev)
    {
	AppContext.getMasterModel().clear();
	AppContext.getMainWindow().refresh();
    }
}
