/*
 * Handles an action by clearing the master model held by AppContext, then refreshing the main
 * window so the display matches the emptied model.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteAllSlavesListener implements ActionListener 
{
    private DeleteAllSlavesPanel s;
 
    DeleteAllSlavesListener(final DeleteAllSlavesPanel owner)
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
