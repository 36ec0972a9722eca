package app.batteryinfo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class BatterySettings extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // lock orientation
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    setContentView(new ViewSettings(this));
    setTitle("Big Battery Indicator");
  }
}
