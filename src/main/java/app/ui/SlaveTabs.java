/*
 * Keeps a JTabbedPane with one tab per slave, titled by slave id in ascending numeric order,
 * beside a list of tab components made by the ComponentRegistry. When there are no slaves, an
 * untitled placeholder tab stands in; the first insertEntry replaces it, and clearEntries restores
 * it. removeEntry restores it when the store is empty. The pane, component list, placeholder and
 * minimum size are static, so each new instance replaces them for all users and static helpers.
 * findComponent relies on index i of components matching tab i.
 */
package app.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JTabbedPane;

import app.model.SlaveList;

/**
 * Tabbed pane with one tab per entry, ordered by numeric title.
 */
public class SlaveTabs implements RowOrder, Comparator {
	public String toString() {
		return "CommonTabbedPane";
	}

	SlaveTabs(ComponentRegistry eu, AppContext ctx, SlaveList es) {
		componentFactory = eu;
		entryStore = es;
		tabbedPane = new JTabbedPane();
		comparator = this;
		components = new ArrayList();
		// The placeholder is built from "0" but shown with an empty title, and it is never added
		// to components.
		placeholder = componentFactory.createComponent("0");
		tabbedPane.addTab("", placeholder);
		tabbedPane.addChangeListener(new TabChangeListener(this));
	}

	/*
	 * Get tabbed pane for access to other enclosing classes.
	 */
	static JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	/**
	 * Select the tab with the given title and refresh its component.
	 */
	public final void selectEntry(String selectEntry) {
		String newVal = selectEntry;
		int selectedPos = tabbedPane.getSelectedIndex();
		String currentVal = null;

		if (selectedPos != -1)
			currentVal = tabbedPane.getTitleAt(selectedPos);
		assert(selectedPos != -1);
		// An empty name selects the first tab, which is the placeholder when no slaves exist, and
		// refreshes nothing.
		if (newVal.equals("")) {
			if (selectedPos != 0)
				tabbedPane.setSelectedIndex(0);
			return;
		}
		// Tabs change only when the title differs. The component is then looked up by title and
		// may be null if no tab has it.
		if (currentVal == null || !currentVal.equals(newVal))
			selectTabByTitle(newVal);
		final Component c = findComponent(newVal);
		componentFactory.refreshComponent(c);
	}

	public final void refreshEntry(Object entry) {
	}

	/**
	 * Remove component named by title from tab order.
	 */
	public final void removeEntry(Object o) {
		final String title = (String)o;
		int selected = -1;
		// If no title matches, selected stays -1 and components.remove throws.
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			final String s = tabbedPane.getTitleAt(i);
			if (s.equals(title)) {
				selected = i;
				break;
			}
		}
		components.remove(selected);
		// The placeholder is appended before the removal, so the pane is never left empty and the
		// index being removed stays valid.
		if (entryStore.getCount() == 0)
			tabbedPane.addTab("", placeholder);
		tabbedPane.remove(selected);
	}

	/**
	 * Clear tabbed pane.
	 */
	public final void clearEntries() {
		final String actionName = "removeAllEntries " + toString();
		components.clear();
		tabbedPane.removeAll();
		tabbedPane.addTab("", placeholder);
	}

	/**
	 * @param newval name of entry to insert into tabbed pane.
	 * @param rows unused.
	 */
	public final void insertEntry(Object newval, RowOrder rows) {
		// Finds the first tab whose title is numerically greater and inserts before it. With tabs
		// "2","7", inserting "5" lands at index 1. "9" is appended at index 2, and "7" throws as a
		// duplicate.
		String t = (String)newval;
		final String entry = t;
		final String actionName = "insertEntry " + toString();
		int selectedIndex = tabbedPane.getSelectedIndex(), i;
		boolean inserted = false;
		for (i = 0; i < tabbedPane.getTabCount(); i++) {
			final String s = tabbedPane.getTitleAt(i);
			// panel tab has empty title before first slave is defined
			if (s.equals("")) {
				tabbedPane.remove(0);
				final Component c = componentFactory.createComponent(t);
				components.add(i, c);
				tabbedPane.add(c, t, i);
				inserted = true;
				break;
			}
			if (comparator.compare(s, entry) < 0)
				continue;
			else if (comparator.compare(s, entry) > 0) {
				final Component c = componentFactory.createComponent(t);
				components.add(i, c);
				tabbedPane.insertTab(t, null, c, "", i);
				inserted = true;
				break;
			} else
				throw new IllegalArgumentException(
					"newval -duplicate [" + entry + "]");
		}
		if (inserted == false) {
			final Component c = componentFactory.createComponent(t);
			components.add(i, c);
			tabbedPane.add(c, t, i);
		}
		// The first insertion records the pane's minimum size; each later insertion resets the
		// pane to that recorded size.
		if (minimumSize == null) {
			minimumSize = tabbedPane.getMinimumSize();
		} else {
			tabbedPane.setMinimumSize(minimumSize);
		}
	}

	/*
	 * Find component that has the specified title.
	 */
	static Component findComponent(String title) {
		// Returns null when no tab carries the title.
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			final String s = tabbedPane.getTitleAt(i);
			if (s.equals(title)) {
				return (Component)(components.get(i));
			}
		}
		return null;
	}

	/*
	 * Selects a tab based on supplied title
	 */
	private static void selectTabByTitle(String title) {
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			final String s = tabbedPane.getTitleAt(i);
			if (s.equals(title)) {
				// An already-selected tab is left alone, so no change event is fired.
				if (tabbedPane.getSelectedIndex() == i)
					return;
				tabbedPane.setSelectedIndex(i);
				return;
			}
		}
	}

	// order tabs numerically by title
	public int compare(Object o1, Object o2) {
		// Titles must be decimal integers or parseInt throws, which is why insertEntry tests for
		// the empty placeholder title before comparing.
		String s1 = (String)o1;
		String s2 = (String)o2;
		int n1 = Integer.parseInt(s1);
		int n2 = Integer.parseInt(s2);

		if (n1 < n2)
			return -1;
		return (n1 > n2) ? 1 : 0;
	}

	private ComponentRegistry componentFactory;
	private Comparator comparator;
	static JTabbedPane tabbedPane;
	private static Dimension minimumSize;
	private static ArrayList components;
	private static Component placeholder;
	SlaveList entryStore;
}
