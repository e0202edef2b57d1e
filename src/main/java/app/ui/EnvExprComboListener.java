/*
 * Action listener for an environment expression panel's combo box that passes the parent panel,
 * combo box, source and status bar to ComboBoxListener and lets it handle every action event.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

import app.model.ComboSource;

final class EnvExprComboListener extends ComboBoxListener
{
   EnvExprComboListener(EditEnvExprPanel panel, BasePanel parentPanel,
         JComboBox comboBox, ComboSource source, StatusBar statusBar)
   {
      super(parentPanel, comboBox, source, statusBar);
   }


   @Override
   public final void actionPerformed(ActionEvent actionEvent)
   {
      super.actionPerformed(actionEvent);
   }
}
