package app.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.model.SlaveList;

final class TabChangeListener implements ChangeListener {
    private SlaveTabs slaveTabs;

    TabChangeListener(final SlaveTabs slaveTabs) {
        this.slaveTabs = slaveTabs;
    }

    @Override
    public final String toString() {
        return "TabPane Listener";
    }

    @Override
    public final void stateChanged(final ChangeEvent event) {
        final int index = SlaveTabs.tabbedPane.getSelectedIndex();
        if (index == -1) return;
        if (SlaveTabs.tabbedPane.getTitleAt(index).equals("")) return;
        if (!slaveTabs.entryStore.contains(SlaveTabs.tabbedPane.getTitleAt(index))) return;
        if (SlaveList.getSelectedName().equals("")) return;
        if (SlaveTabs.tabbedPane.getTitleAt(index).equals(String.valueOf(SlaveList.getSelectedSlaveId()))) return;
        slaveTabs.entryStore.selectItem(SlaveTabs.tabbedPane.getTitleAt(index));
    }
}
