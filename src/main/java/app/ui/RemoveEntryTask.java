package app.ui;

final class RemoveEntryTask implements Runnable {

    private SettingsOwner owner;
    private Object key;

    RemoveEntryTask(SettingsOwner o, Object k) {
        owner = o;
        key = k;
    }

    @Override
    public final void run() {
        String path = (String) owner.menu.settingFileNames.get((String) key);
        MainMenuBar.removeSetting(owner.menu, path);
        System.gc();
    }
}
