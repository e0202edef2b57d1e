/*
 * Keeps one static list of Register objects, kept in name order and shared by every instance,
 * along with a shared selected name, and tells the user interface about changes. Mutators such as
 * addEnv, removeEnv, clearEnvs and loadEnvs change the list and then call notifyChange.
 * notifyChange updates the FrontEnd table model, fires the named event through the store from
 * AppContext.getStore(), and ends with a "selectedlistitem" event. Instances act as the name
 * comparator and as the event source. The first constructor call creates the static change
 * support, so it must run before addChangeListener or fireChange.
 */
package app.model;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

import javax.swing.SwingUtilities;

import app.error.LookupException;
import app.error.ValueFormatException;
import app.ui.AppContext;
import app.ui.FrontEnd;

/**
 * Also serves as the Comparator that keeps envList in name order.
 */
public class EnvironmentList
        implements ComboSource, Serializable, Comparator {

    /**
     * JavaBeans support object.
     */
    static transient PropertyChangeSupport changeSupport = null;

    /**
     * Static, so every instance sees the same list; it is kept sorted by compare, which the
     * binarySearch in addEnv and the insertion walk in loadEnvs rely on.
     */
    private static ArrayList envList = new ArrayList();
    /**
     * An empty string means nothing is selected; notifyChange blanks it while the table is being
     * updated.
     */
    private static String selectedName = "";

    // sets the selected name without sending notification
    public final void setSelectedNameSilently(String selectedName) {
        // Writes the shared static name, so the change shows through every instance, and no event
        // is fired.
        this.selectedName = selectedName;
    }

    public static String getSelectedNameValue() {
        return EnvironmentList.selectedName;
    }

    // regular accessors, must notify

    @Override
    public final void selectItem(String selectedName) {
        // Fires through the store instance rather than this one; changeSupport is static, so the
        // same listeners hear it either way.
        this.selectedName = selectedName;
        AppContext.getStore().fireChange("selectedlistitem", null, this.selectedName);
    }

    @Override
    public final String getSelectedItem() {
        return selectedName;
    }

    @Override
    public final int getCount() {
        return count();
    }

    public final void setProperty(String name, Object val) {

    }

    @Override
    public final ArrayList getItems() {
        return null;
    }

    @Override
    public final Object getItem(String name) {
        return null;
    }

    public final Object getProperty(String name) {
        return null;
    }


    public static ArrayList getEnvList() {
        return envList;
    }

    /**
     * Names come out in current list order, which is sorted by name.
     */
    private static ArrayList buildNameList() {
        final ArrayList newList = new ArrayList(envList.size());
        for (int i = 0; i < envList.size(); i++) {
            newList.add(((Register) (envList.get(i))).getName());
        }
        return newList;
    }

    /**
     * An index outside 0..count()-1 makes ArrayList throw IndexOutOfBoundsException.
     */
    public static Register getEnv(int n) {
        return (Register) envList.get(n);
    }

    /**
     * Linear scan for the first exact, case-sensitive name match; a missing name builds its
     * message from the bundle text, the name and a closing bracket.
     */
    public static Register findEnv(String name)
            throws LookupException {
        Register modelNext;
        for (final ListIterator j = envList.listIterator(); j.hasNext();) {
            modelNext = (Register) j.next();
            if (modelNext.getName().equals(name)) {
                return modelNext;
            }
        }
        // not there so
        throw new LookupException(AppContext.getBundle().getString("noenvname") +
                name + "]");
    }

    /**
     * Returns the zero-based position counted during the scan, or throws LookupException as
     * findEnv does.
     */
    public static int findIndex(String name)
            throws LookupException {
        Register modelNext;
        int i = 0;
        for (final ListIterator j = envList.listIterator(); j.hasNext();) {
            modelNext = (Register) j.next();
            if (modelNext.getName().equals(name)) {
                return i;
            }
            i++;
        }
        // not there so
        final String msg = AppContext.getBundle().getString("noenvname") +
                name + "]";
        throw new LookupException(msg);
    }

    public static int count() {
        assert envList != null;
        return envList.size();
    }

    @Override
    public int compare(Object o1, Object o2) {
        if (o1 instanceof Register && o2 instanceof Register) {
            String s1 = ((Register) o1).getName();
            String s2 = ((Register) o2).getName();
            return s1.compareTo(s2);
        }
        throw new ClassCastException();
    }

    /**
     * @param eventName name of event being fired
     * @param propVal   value sent with the event
     * @param selName   new value of selected item
     * @param isAdd     whether to add or delete the table row
     * @param tableRow  list index of modified item
     */
    private static void notifyChange(String eventName,
                                     Object propVal,
                                     String selName,    // selectedName
                                     Boolean isAdd,
                                     int tableRow
    ) {
        // A row-level update needs a real row index; a full reload passes a null isAdd with -1.
        assert isAdd == null || tableRow != -1;
        // The selection is blanked while the table and the main event are processed, so anything
        // that reads getSelectedItem during them sees an empty name.
        selectedName = "";

        // true inserts and false deletes the single row tableRow; null reloads every row.
        if (isAdd != null) {
            FrontEnd.getEnvModel().updateRows(
                    isAdd.booleanValue(), tableRow, tableRow);
        } else {
            FrontEnd.getEnvModel().reloadRows();
        }
        // The old value is null, so listeners get propVal as the new value.
        AppContext.getStore().fireChange(eventName, null, propVal);

        // restore the selected name while the list has items
        if (envList.size() > 0) {
            // clearEnvs empties the list, so a "deleteall1" event never reaches this branch.
            assert !eventName.equals("deleteall1");
            // The selection is restored only while items remain; an empty list keeps "" selected.
            selectedName = selName;
        }
        // Sent every time, even with an empty selection, so selection listeners always
        // resynchronise.
        AppContext.getStore().fireChange("selectedlistitem", null, selectedName);
    }

    public static void addEnv(Register model, boolean addSlaves)
            throws LookupException {
        // search environment name index to see if modified name duplicates
        final EnvironmentList comp = AppContext.getStore();
        // binarySearch needs envList sorted by this same comparator; a non-negative result means a
        // Register with the same name exists. Example: with [A, C], adding B returns -2, so B is
        // accepted.
        if (Collections.binarySearch(envList, model, comp) >= 0) {
            throw new LookupException(AppContext.getBundle().getString("dupname") +
                    model.getName() +
                    "]");
        }

        // no match, so update sets and database
        envList.add(model);
        // Appending and then re-sorting restores name order; the new index is looked up
        // afterwards.
        Collections.sort(envList, comp);
        SlaveData.markDirty(true);
        // The position after sorting becomes the table row to insert. In the example above, B
        // lands at index 1.
        int ix = indexOf(model.getName());
        notifyChange("additem", model.getName(), model.getName(),
                new Boolean(true), ix);
    }

    /**
     * Unlike findIndex, a missing name is an internal error here, so it throws
     * IllegalStateException instead of LookupException.
     */
    private static int indexOf(String name) {
        Register modelNext;
        int current;
        for (final ListIterator j = envList.listIterator(); j.hasNext();) {
            modelNext = (Register) j.next();
            if (modelNext.getName().equals(name)) {
                // After next(), previousIndex() is the index of the element just returned.
                current = j.previousIndex();

                return current;
            }
        }
        // not there so
        final String msg = AppContext.getBundle().getString("noenvname") +
                name + "]";
        throw new java.lang.IllegalStateException(msg);
    }

    public static void removeEnv(String name) {
        Register modelNext = null;
        int tableIndex = -1;
        final ListIterator j = envList.listIterator();
        boolean found = false;
        while (j.hasNext()) {
            // nextIndex is read before next(), so tableIndex is the position of the element about
            // to be checked and, on a match, of the removed row.
            tableIndex = j.nextIndex();
            modelNext = (Register) j.next();
            if (modelNext.getName().equals(name)) {
                j.remove();
                found = true;
                SlaveData.markDirty(true);
                break;
            }
        }
        assert tableIndex != -1 && found;
        String newName = "";
        // After a removal the selection moves to the first remaining name, or "" when the list is
        // now empty.
        if (envList.size() > 0) {
            newName = ((Register) envList.get(0)).getName();
        }
        // The event value is the removed name.
        notifyChange("deleteitem", modelNext.getName(), newName,
                new Boolean(false), tableIndex);
    }

    public static void clearEnvs() {
        envList.size();
        envList.clear();
        // A null isAdd with -1 asks notifyChange for a full table reload.
        notifyChange("deleteall1", null, "", null, -1);
    }

    public static void loadEnvs(ArrayList newEnvList) {
        // The selection is cleared first; each branch below sets it again.
        selectedName = "";
        // An empty input leaves the list unchanged. It only reselects the first existing name,
        // fires just "selectedlistitem", and reloads no table rows.
        if (newEnvList.size() == 0) {
            if (envList.size() > 0) {
                selectedName = ((Register)
                        envList.get(0)).getName();
                AppContext.getStore().fireChange(
                        "selectedlistitem", null, selectedName);
            }
            return;
        } else if (envList.size() == 0) {
            envList = newEnvList;
            notifyChange("loadenv", buildNameList(),
                    ((Register)
                            (envList.get(0))).getName(), null, -1);
            return;
        }

        Register modelStore, modelAdd;
        // Merge: each incoming Register replaces a stored one with the same name, is inserted
        // before the first stored name that sorts after it, or is appended. Example: stored [B, D]
        // and incoming [A, D, E] give [A, B, D, E], with D replaced.
        for (int i = 0; i < newEnvList.size(); i++) {
            modelAdd = (Register) newEnvList.get(i);
            boolean added = false;

            for (int j = 0; j < envList.size(); j++) {
                modelStore = (Register) envList.get(j);
                if (modelAdd.getName().equals(
                        modelStore.getName())) {
                    // replace model with same name
                    envList.add(j, modelAdd);
                    // The new entry is inserted at j first, which pushes the old entry to j+1,
                    // where it is removed.
                    envList.remove(j + 1);
                    added = true;
                    break;
                } else if (modelAdd.getName().compareTo(
                        modelStore.getName()) < 0) {
                    envList.add(j, modelAdd);
                    added = true;
                    break;
                } else if (modelAdd.getName().compareTo(
                        modelStore.getName()) > 0) {
                }
            }
            if (!added) {
                // append to end
                envList.add(modelAdd);
            }
        }
        // After a merge the whole table is reloaded and the first name is selected.
        notifyChange("loadenv", buildNameList(),
                ((Register)
                        (envList.get(0))).getName(), null, -1);
    }

    public static void evaluateAll()
            throws ValueFormatException {
        Register model;

        // Only registers that have an expression are evaluated, in list order.
        final ListIterator j = envList.listIterator();
        if (envList.size() == 0) {
            return;
        }
        while (j.hasNext()) {
            model = (Register) j.next();
            if (model.hasExpression()) {
                try {
                    model.evaluate();
                } catch (ValueFormatException e) {
                    final String msg = AppContext.getBundle().getString("exprforereg") +
                            model.getName() + "]" + ": " + e.getMessage();
                    // The first failure stops the loop and is rethrown with the register name
                    // added; registers before it stay evaluated and the data stays marked dirty.
                    throw new ValueFormatException(msg, e);
                }
                // evaluated fine, so mark the data dirty
                SlaveData.markDirty(true);
            }
        }
    }

    public static void refreshAll() {
        Register model;

        final ListIterator j = envList.listIterator();
        if (envList.size() == 0) {
            return;
        }
        while (j.hasNext()) {
            model = (Register) j.next();
            // Every register is refreshed, whether or not it has an expression.
            model.refresh();
            // refresh all Environments
        }
    }

    /**
     * Default constructor, creates the shared change support on first use.
     */
    public EnvironmentList() {
        // The first instance becomes the source object of every event fired through the shared
        // support.
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
    }

    @Override
    public String toString() {
        return "EnvData";
    }

    // bean support -- change support

    /**
     * Add a PropertyChangeListener for all properties.
     */
    public static void addChangeListener(PropertyChangeListener listener) {
        // Requires that an EnvironmentList has already been constructed; before that,
        // changeSupport is null.
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Add a PropertyChangeListener for a specific property.
     */
    public static void
    addChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Fire changes in data correctly.
     */
    public final void fireChange(String propName, Object oldVal, Object newVal) {
        // fire on the event dispatch thread
        if (!EventQueue.isDispatchThread()) {
            // Calls made off the event dispatch thread are queued with invokeLater, so listeners
            // are notified later.
            SwingUtilities.invokeLater(
                    new EnvEventTask(this, propName, null, newVal));
        } else {
            // The old value is sent as null, so PropertyChangeSupport never drops the event as
            // unchanged.
            changeSupport.firePropertyChange(propName, null, newVal);
        }

    }
}
