/*
 * Runs as a long-lived service that listens for battery-changed broadcasts and keeps the latest
 * readings in static fields, which the widget, the notification and the chart read. Each broadcast
 * refreshes those fields. A change in level or plug state redraws the ongoing notification while
 * flagIndicator is set. A change in level alone also redraws every widget and stores, in shared
 * preferences, how long the previous level lasted. onCreate must run before showIndicator or
 * hideIndicator, because it sets the static nm and context those methods use. START_STICKY asks
 * the system to recreate the service after it is killed.
 */
package app.batteryinfo;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;

public class BatteryService extends Service {

  public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      int level = intent.getIntExtra("level", -1);
      int scale = intent.getIntExtra("scale", -1);
      // Percent as an integer, rounded down: level 37 on scale 50 gives 3700 / 50 = 74.
      batteryLevel = level * 100 / scale;
      // The extra is in tenths of a degree, so 312 becomes 31.2; the notification shows this value
      // as ℃.
      batteryTemp = intent.getIntExtra("temperature", -1) / 10f;
      // Millivolts to volts: 4125 becomes 4.125.
      batteryVoltage = intent.getIntExtra("voltage", -1) / 1000f;
      batteryType = intent.getStringExtra("technology");
      // The raw code is kept alongside the label, so the change check below compares codes and not
      // strings.
      int plugged = intent.getIntExtra("plugged", -1);
      switch (plugged) {
      case 0:
        batteryPlugged = "Discharging";
        break;
      case 1:
        batteryPlugged = "Charging(AC)";
        break;
      case 2:
        batteryPlugged = "Charging(USB)";
        break;
      case 4:
        batteryPlugged = "Charging(Wireless)";
        break;
      default:
        batteryPlugged = "";
        break;
      }
      // Any code not listed, including a missing extra (-1), is shown as "Unknown".
      switch (intent.getIntExtra("health", -1)) {
      case 2:
        batteryHealth = "Good";
        break;
      case 3:
        batteryHealth = "Overheat";
        break;
      case 4:
        batteryHealth = "Dead";
        break;
      case 5:
        batteryHealth = "Over Voltage";
        break;
      case 7:
        batteryHealth = "Cold";
        break;
      default:
        batteryHealth = "Unknown";
        break;
      }
      // Compares with the previous broadcast's values. pluggedOld starts at 999, so the first
      // broadcast after onCreate normally counts as a change and puts up the notification.
      if (batteryLevel != batteryLevelOld || plugged != pluggedOld) {
        if (flagIndicator) {
          showIndicator();
        }
      }
      if (batteryLevel != batteryLevelOld) {
        updateWidget();
        levelTime(batteryLevelOld);
        batteryLevelOld2 = batteryLevelOld;
      }
      // Updated last, so that both checks above compare against the previous broadcast.
      batteryLevelOld = batteryLevel;
      pluggedOld = plugged;
    }
  };

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // This is the same preferences file that levelTime writes and ViewChart reads.
    SharedPreferences share = getSharedPreferences("BatteryInfo",
        MODE_PRIVATE);
    fontName = share.getString("fontName", "na");
    flagIndicator = true;
    pluggedOld = 999;
    batteryLevelOld2 = 999;
    // Restores the level saved by levelTime, so after a restart an unchanged level is not logged
    // as a level change.
    batteryLevelOld = share.getInt("levelOld", 999);
    // This broadcast is sticky, so registering normally delivers the current battery state right
    // away.
    registerReceiver(mBroadcastReceiver, new IntentFilter(
        "android.intent.action.BATTERY_CHANGED"));
    nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // Stored statically for the static showIndicator, which builds resources and intents from it.
    context = this;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(mBroadcastReceiver);
    // Removes the notification with id 0 that showIndicator posts.
    hideIndicator();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    return START_STICKY;
  }

  static String fontName; // EX:"na"
  static boolean flagIndicator;
  static int batteryLevel;
  static int batteryLevelOld;
  /**
   * The level most recently left. It stays 999 until the first level change after onCreate, and
   * ViewChart treats 999 as none.
   */
  static int batteryLevelOld2;
  static float batteryTemp;
  static String batteryType;
  static float batteryVoltage;
  static String batteryPlugged;
  static String batteryHealth;
  static int pluggedOld;
  static NotificationManager nm;
  static Context context;

  public static void showIndicator() {
    // The icon drawable name is the font prefix plus the zero-padded level: prefix "na" at 7%
    // gives "na007".
    String s = fontName + String.format("%03d", batteryLevel);
    int icon = context.getResources().getIdentifier(s, "drawable",
        context.getPackageName());
    Intent mIntent = new Intent(context, BatteryMain.class);
    PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0,
        mIntent, 0);
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
    mBuilder.setOngoing(true);
    mBuilder.setSmallIcon(icon);
    mBuilder.setContentTitle("Battery Level " + batteryLevel + "%");
    // Fahrenheit is computed from the stored Celsius value: 31.2 gives 56.16 + 32 = 88.16, shown
    // as 88.2.
    mBuilder.setContentText(String.format("%.1f", batteryTemp) + "℃/"
        + String.format("%.1f", (batteryTemp * 1.8 + 32)) + "℉,"
        + batteryVoltage + "v," + batteryPlugged);
    mBuilder.setContentIntent(mPendingIntent);
    // Uses the same id 0 as hideIndicator, so each call replaces the single notification rather
    // than adding one.
    nm.notify(0, mBuilder.build());
  }

  public static void hideIndicator() {
    nm.cancel(0);
  }

  public void updateWidget() {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
    ComponentName compName = new ComponentName(this, BatteryWidget.class);
    // Gets the ids of every placed instance of the widget, and calls the provider's onUpdate
    // directly for all of them.
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(compName);
    BatteryWidget someWidgetProvider = new BatteryWidget();
    someWidgetProvider.onUpdate(this, appWidgetManager, appWidgetIds);
  }

  public void levelTime(int level) {
    SharedPreferences share = getSharedPreferences("BatteryInfo", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = share.edit();
    // If no time is stored yet, the default is now, so the first recorded span is 0 seconds.
    long timeOld = share.getLong("time", System.currentTimeMillis());
    long timeNow = System.currentTimeMillis();
    editor.putLong("time", timeNow);
    // Records how many seconds were spent at the level just left, under "level"+n, and saves the
    // current level for a restart. The 999 sentinel is skipped, though "time" is still reset.
    if (level < 101) {
      editor.putInt("level" + level, (int) ((timeNow - timeOld) / 1000));
      editor.putInt("levelOld", batteryLevel);
    }
    editor.commit();
    // Null when no chart has been created or the last one has been collected; a live chart is
    // redrawn with the new data.
    View chart = ViewChart.view == null ? null : ViewChart.view.get();
    if (chart != null) {
      chart.invalidate();
    }
  }
}
