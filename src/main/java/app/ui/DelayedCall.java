package app.ui;

final class DelayedCall implements Runnable
{
   private MainMenu targetMM;


   DelayedCall(MainMenu mm)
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
