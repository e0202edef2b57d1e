package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

import app.model.ComboSource;

final class EnvExprComboListener extends ComboBoxListener
{
   EnvExprComboListener(EditEnvExprPanel panel, BasePanel parentPanel,
         JComboBox comboBox, ComboSource source, StatusBar errorSink)
   {
      super(parentPanel, comboBox, source, errorSink);
   }


   @Override
   public final void actionPerformed(ActionEvent actionEvent)
   {
      super.actionPerformed(actionEvent);
   }
}
