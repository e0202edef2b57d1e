package app.model;

import java.util.ArrayList;

/**
 * A list of items shown in combo boxes and tables, with one selected item.
 */
public interface ComboSource {

    int getCount();

    ArrayList getItems();

    Object getItem(String key);

    String getSelectedItem();

    void selectItem(String key);
}
