package jp.co.obraria.googlebilling_android;

public final class R
{
   private R() { }

   public static final class string
   {
      public static final int sample_alert_button1 = 2131689686;
      public static final int sample_alert_button2 = 2131689687;
      public static final int sample_alert_button3 = 2131689688;
      public static final int sample_alert_message = 2131689689;
      public static final int sample_alert_title = 2131689690;

      private string() { }
   }
}
