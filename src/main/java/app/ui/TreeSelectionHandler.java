/*
 * Reacts to tree selection. It refreshes the panel of a selected leaf and lets
 * TreePanelBuilder.showPanel switch from the previously shown object to the new one, then
 * remembers the new one for the next change.
 */
package app.ui;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

final class TreeSelectionHandler implements TreeSelectionListener 
{
    private Object lastSelected;
    private JTree tree;
    private JPanel panel;
    private TreePanelBuilder s;

    TreeSelectionHandler(final TreePanelBuilder owner, final JTree tr,
			 final JPanel pan)
    {
	s = owner;
	tree = tr;
	panel = pan;
	lastSelected = null;
    }

    @Override
    public final void valueChanged(final TreeSelectionEvent ev)
    {
	DefaultMutableTreeNode node = 
	    (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();

	// Cleared selections are ignored, and lastSelected keeps the last shown object.
	if (node == null)
	    return;
	
	final Object selected = node.getUserObject();

	// The user object of a leaf must be a BasePanel, or the cast throws.
	if (node.isLeaf())
	    ((BasePanel)selected).refresh();

	TreePanelBuilder.showPanel(s, panel, lastSelected, selected);
	lastSelected = selected;
    }
}
