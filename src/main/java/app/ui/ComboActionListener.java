package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

import app.model.ComboSource;

final class ComboActionListener extends ComboBoxListener
{
   ComboActionListener(EditEnvExprPanel panel, BasePanel parentPanel,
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
