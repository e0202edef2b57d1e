package app.ui;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public final class TreePanelBuilder {
    private static FrontEnd   mainFrame;

    JPanel                    contentPanel;

    private Object[][]        rows;

    private JComponent        treeView;

    private JTree             tree;

    private AppContext        owner;

    TreePanelBuilder(final Object[][] rows, final JPanel contentPanel, final SettingsEditor mainFrame, final Window mainWindow, final JFrame master, final AppContext owner) {
        TreePanelBuilder.mainFrame = (FrontEnd) master;
        this.owner = owner;
        this.contentPanel = contentPanel;
        this.rows = rows;
    }

    final JPanel createMainPanel() {
        final JPanel panel = new JPanel();
        final JPanel treePanel = new JPanel();
        final JPanel leafPanel = new JPanel();
        leafPanel.setLayout(new BorderLayout());
        final JTree navTree = createTree(leafPanel);
        treePanel.add(navTree);
        panel.setLayout(new BorderLayout());
        panel.add(treePanel, BorderLayout.WEST);
        panel.add(leafPanel, BorderLayout.CENTER);
        return panel;
    }

    private JTree createTree(final JPanel leafPanel) {
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode(rows[0][0]);

        for (int i = 0; i < rows.length; i++) {
            if (i == 0) {
                addNodes(root, rows[i], true);
            }
            else {
                addNodes(root, rows[i], false);
            }
        }
        //Create a JTree with this data; expand everything
        final JTree tree = new JTree(root);
        this.tree = tree;
        expandAll(tree);

        tree.setScrollsOnExpand(false);

        final JComponent panel = tree;

        panel.setBorder(BorderFactory.createEtchedBorder());

        //Ensure only one tree node can be selected
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        //Listen for selected node
        tree.addTreeSelectionListener(new TreeSelectionHandler(this, tree, leafPanel));

        tree.setRootVisible(false);
        tree.setSelectionRow(AppContext.isMultiSim() ? 7 : 6);
        treeView = tree;
        return tree;
    }

    private static void expandAll(final JTree tree) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }

    //Create tree from scratch array of objects
    private static void addNodes(final DefaultMutableTreeNode root, final Object[] row, final boolean slave) {
        DefaultMutableTreeNode branch = null;
        DefaultMutableTreeNode leaf;
        int base = 0;
        if (slave) {
            base = 1;
        }
        for (int i = base; i < row.length; i++) {
            if (row[i] instanceof HeaderPanel) {
                branch = new DefaultMutableTreeNode(row[i]);
            }
            else if (row[i] instanceof BasePanel) {
                leaf = new DefaultMutableTreeNode(row[i]);
                branch.add(leaf);
            }
        }
        root.add(branch);
    }

    final void selectRow(final int row) {
        tree.setSelectionRow(row);
        ((JTree) treeView).setSelectionPath(((JTree) treeView).getPathForRow(row));
    }

    final void selectFirstRow() {
        ((JTree) treeView).setSelectionPath(((JTree) treeView).getPathForRow(1));
    }

    final void updateValues() {
        for (int r = 0; r < rows.length; r++) {
            final Object[] row = rows[r];
            for (int c = 0; c < row.length; c++) {
                if (row[c] instanceof EntryTablePanel) {
                    ((EntryTablePanel) row[c]).resetTable();
                }
            }
        }
    }

    public final void validateLeaves() {
        for (int r = 0; r < rows.length; r++) {
            final Object[] row = rows[r];
            int i = 1;
            if (r == 0) {
                i = 2;
            }
            while (i < row.length) {
                if (row[i] instanceof HeaderPanel) { throw new IllegalStateException("Should be a leaf, not branch"); }
                ((BasePanel) row[i]).refreshAll();
                i++;
            }
        }
    }

    //Replace the panel shown in the leaf panel with the newly selected one
    static void showPanel(final TreePanelBuilder builder, final JPanel leafPanel, final Object oldPanel, final Object newPanel) {
        if (oldPanel != null) {
            leafPanel.remove((JPanel) oldPanel);
        }
        leafPanel.add((JPanel) newPanel, BorderLayout.CENTER);
        builder.contentPanel.revalidate();
        builder.contentPanel.repaint();
        builder.contentPanel.setVisible(true);
    }
}
