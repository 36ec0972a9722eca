package app.batteryinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host: launches BatteryMain as the launcher does, runs the
 * service it starts, and plays the device's part with a BATTERY_CHANGED broadcast whose values
 * come from -Dlevel, -Dscale, -Dtemperature, -Dvoltage, -Dtechnology, -Dplugged and -Dhealth.
 * Prints the indicator and writes the screen to target/screens/BatteryMain.png.
 * Run: mvn -q test -Dtest=BatteryStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryStart {

  @Test
  public void start() throws Exception {
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    BatteryMain main = Robolectric.buildActivity(BatteryMain.class, launch).setup().get();
    // The service is built from the intent BatteryMain started, so the run begins as it would on a
    // device.
    Robolectric.buildService(BatteryService.class, shadowOf(main).getNextStartedService())
        .create().startCommand(0, 1);
    // The reading is sticky, as the system's battery broadcast is. Its defaults are the readings
    // BatteryInfoTest uses.
    main.sendStickyBroadcast(new Intent("android.intent.action.BATTERY_CHANGED")
        .putExtra("level", Integer.getInteger("level", 45))
        .putExtra("scale", Integer.getInteger("scale", 100))
        .putExtra("temperature", Integer.getInteger("temperature", 312))
        .putExtra("voltage", Integer.getInteger("voltage", 4150))
        .putExtra("technology", System.getProperty("technology", "Li-ion"))
        .putExtra("plugged", Integer.getInteger("plugged", 2))
        .putExtra("health", Integer.getInteger("health", 2)));
    // Idling delivers the broadcast, and the service then posts the indicator before it is read.
    shadowOf(Looper.getMainLooper()).idle();

    NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification indicator = shadowOf(nm).getNotification(0);
    System.out.println(indicator.extras.getCharSequence(Notification.EXTRA_TITLE));
    System.out.println(indicator.extras.getCharSequence(Notification.EXTRA_TEXT));

    View decor = main.getWindow().getDecorView();
    // The decor view already has its size because setup() laid out the activity.
    Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(screen));
    File file = new File("target/screens/BatteryMain.png");
    // This creates target/screens on the first run.
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality of 100 has no effect.
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen: " + file.getAbsolutePath());
  }
}
