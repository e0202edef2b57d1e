/*
 * Runnable that calls refresh on the main menu given to its constructor.
 */
package app.ui;

final class RefreshMenuTask implements Runnable
{
   private MainMenu targetMM;


   RefreshMenuTask(MainMenu mm)
   {
      this.targetMM = mm;
   }


   // force main menu to refresh
   @Override
   public final void run()
   {
      this.targetMM.refresh();
   }
}
