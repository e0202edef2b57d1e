package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.model.EnvironmentList;

final class DeleteAllEnvListener implements ActionListener {

    private AppContext context;

    DeleteAllEnvListener(final DeleteAllEnvPanel panel, final AppContext context) {
        this.context = context;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        assert EnvironmentList.count() > 0;
        EnvironmentList.clearEnvs();
        AppContext.getMainWindow().refreshLater();
    }
}
