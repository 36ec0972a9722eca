/*
 * Starts BatteryService whenever this receiver gets any broadcast; the intent's action is not
 * checked.
 */
package app.batteryinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryBoot extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Intent mIntent = new Intent(context, BatteryService.class);
    context.startService(mIntent);
  }
}
