/*
 * Screen locked to portrait that shows ViewFont inside a ScrollView. ViewFont measures itself
 * taller than its width, so the scroll container lets the whole preview be reached.
 */
package app.batteryinfo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ScrollView;

public class BatteryFont extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // lock orientation
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // The ScrollView is set as content first, and then the ViewFont is added as its single child.
    ScrollView scrollView = new ScrollView(this);
    setContentView(scrollView);
    scrollView.addView(new ViewFont(this));
    setTitle("Big Battery Indicator");
  }
}
