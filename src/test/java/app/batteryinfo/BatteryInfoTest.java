/*
 * Runs the activities, the service, the widget and the boot receiver under Robolectric. The tests
 * play the device by posting sticky BATTERY_CHANGED broadcasts and play the user with taps, menu
 * actions and tab selection, then check the notification, preferences and drawn pixels. Each test
 * sends a real component intent to runService, which checks that the intent names BatteryService
 * before starting it, so the starting path is tested too. resetServiceState clears the static
 * fields of BatteryService and ViewChart before every test so that readings and history from one
 * test cannot carry into the next.
 */
package app.batteryinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryInfoTest {

  private Application app;
  private NotificationManager nm;

  @Before
  public void resetServiceState() {
    app = RuntimeEnvironment.getApplication();
    nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    BatteryService.fontName = null;
    BatteryService.flagIndicator = false;
    BatteryService.batteryLevel = 0;
    BatteryService.batteryLevelOld = 0;
    BatteryService.batteryLevelOld2 = 0;
    BatteryService.batteryTemp = 0;
    BatteryService.batteryType = null;
    BatteryService.batteryVoltage = 0;
    BatteryService.batteryPlugged = null;
    BatteryService.batteryHealth = null;
    BatteryService.pluggedOld = 0;
    BatteryService.nm = null;
    BatteryService.context = null;
    ViewChart.view = null;
  }

  // --- the device's and the host's part ---

  private ServiceController<BatteryService> runService(Intent started) {
    assertEquals(BatteryService.class.getName(), started.getComponent().getClassName());
    // create then a single start command, as the system does for one startService call.
    return Robolectric.buildService(BatteryService.class, started).create().startCommand(0, 1);
  }

  private ServiceController<BatteryService> runService() {
    return runService(new Intent(app, BatteryService.class));
  }

  private void battery(int level, int scale, int plugged, int health) {
    // Only level, scale, plug and health vary; temperature 312, voltage 4150 and "Li-ion" are
    // fixed. Sticky, so a service created later still receives the latest reading.
    app.sendStickyBroadcast(new Intent("android.intent.action.BATTERY_CHANGED")
        .putExtra("level", level).putExtra("scale", scale).putExtra("temperature", 312)
        .putExtra("voltage", 4150).putExtra("technology", "Li-ion")
        .putExtra("plugged", plugged).putExtra("health", health));
    // The receivers run on the main looper, so the broadcast takes effect only once the queue is
    // drained.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Notification indicator() {
    // The indicator is notification id 0; null when it is not posted.
    return shadowOf(nm).getNotification(0);
  }

  private SharedPreferences prefs() {
    return app.getSharedPreferences("BatteryInfo", Context.MODE_PRIVATE);
  }

  private static Bitmap draw(View view) {
    // Uses the view's laid-out size, so the view must already be laid out with a nonzero width and
    // height.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  /**
   * Depth-first, returning the first match in child order, the root included.
   */
  private static <T extends View> T find(View root, Class<T> type) {
    if (type.isInstance(root)) {
      return type.cast(root);
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        T found = find(((ViewGroup) root).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static void touch(View view, int action, float x, float y) {
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }

  /**
   * Down and up at the same point, the centre of the button's rectangle.
   */
  private static void tap(View view, RectF button) {
    touch(view, MotionEvent.ACTION_DOWN, button.centerX(), button.centerY());
    touch(view, MotionEvent.ACTION_UP, button.centerX(), button.centerY());
  }

  private BatteryMain launchMain() {
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    // setup takes the activity through create, start and resume, as a launch does.
    return Robolectric.buildActivity(BatteryMain.class, launch).setup().get();
  }

  // Settings with the service running at 45%
  private ViewSettings openSettings() {
    runService();
    battery(45, 100, 2, 2);
    BatterySettings settings = Robolectric.buildActivity(BatterySettings.class).setup().get();
    return find(settings.getWindow().getDecorView(), ViewSettings.class);
  }

  // --- one test a job ---

  @Test
  public void mainScreenStartsServiceAndKeepsTabsAndPagesInStep() {
    BatteryMain main = launchMain();
    // Uses the intent the activity itself started, so this fails if onCreate started nothing or
    // started a different component.
    runService(shadowOf(main).getNextStartedService());
    battery(45, 100, 2, 2);
    ActionBar bar = main.getActionBar();
    assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
    assertEquals("Info", bar.getTabAt(0).getText());
    assertEquals("Chart", bar.getTabAt(1).getText());
    ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
    assertTrue(page(main, 0) instanceof ViewInfo);

    bar.selectTab(bar.getTabAt(1));
    // Lets the work posted by the tab change run before the second page is looked up.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, pager.getCurrentItem());
    assertTrue(page(main, 1) instanceof ViewChart);
    pager.setCurrentItem(0);
    // Checks the other direction: moving the pager selects the matching tab.
    assertEquals(0, bar.getSelectedNavigationIndex());
    assertNotNull(draw(main.getWindow().getDecorView()));
  }

  private static View page(BatteryMain main, int position) {
    // Finds the page by the tag the pager adapter gives its fragments, then the view added to
    // layout1.
    ViewGroup layout = (ViewGroup) main.getSupportFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView()
        .findViewById(R.id.layout1);
    return layout.getChildAt(0);
  }

  @Test
  public void indicatorShowsLevelAndReadingsAndOpensMain() {
    runService();
    // Level 45 on scale 50 gives 90%, hence title "Battery Level 90%" and icon na090.
    battery(45, 50, 2, 2);
    Notification n = indicator();
    assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    assertEquals(R.drawable.na090, n.icon);
    assertEquals("Battery Level 90%", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    // 312 tenths is 31.2℃; 31.2 × 9 / 5 + 32 = 88.16, shown as 88.2℉; 4150 is shown as 4.15v; plug
    // 2 reads Charging(USB).
    assertEquals("31.2℃/88.2℉,4.15v,Charging(USB)",
        n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    Intent open = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(BatteryMain.class.getName(), open.getComponent().getClassName());
  }

  @Test
  public void levelChangeLogsSecondsAtLevelLeftAndChartShowsThem() {
    runService();
    battery(50, 100, 0, 2);
    // After 125 simulated seconds at 50%, the drop to 49% is expected to store 125 under "level50"
    // and the new level under "levelOld".
    ShadowSystemClock.advanceBy(Duration.ofSeconds(125));
    battery(49, 100, 0, 2);
    assertEquals(125, prefs().getInt("level50", 0));
    assertEquals(49, prefs().getInt("levelOld", 0));

    // A fresh chart is expected to read its data from the stored preferences.
    ViewChart chart = new ViewChart(app);
    chart.layout(0, 0, 400, 800);
    // level 50, the level just left, is highlighted: 3 minutes wide on row 50
    assertEquals(0xFFE00090, draw(chart).getPixel(60, 363));
  }

  @Test
  public void widgetShowsLevelRingOpensMainAndStartsService() {
    AppWidgetManager awm = AppWidgetManager.getInstance(app);
    int id = shadowOf(awm).createWidget(BatteryWidget.class, R.layout.widget_layout);
    runService();
    battery(50, 100, 2, 2);
    ImageView image = (ImageView) shadowOf(awm).getViewFor(id);
    Bitmap ring = ((BitmapDrawable) image.getDrawable()).getBitmap();
    // first segment, just right of 12 o'clock, is lit; the last, left of it, is dimmed
    assertTrue(Color.green(ring.getPixel(33, 6)) > 200);
    // The widget image is expected to be redrawn from the battery broadcast alone.
    assertTrue(Color.green(ring.getPixel(29, 6)) < 120);

    image.performClick();
    Intent open = shadowOf(app).getNextStartedActivity();
    assertEquals(BatteryMain.class.getName(), open.getComponent().getClassName());
    // Clears the start recorded by runService so that the next check sees only the start caused by
    // enabling the widget.
    shadowOf(app).clearStartedServices();
    app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
        .setComponent(new ComponentName(app, BatteryWidget.class)));
    shadowOf(Looper.getMainLooper()).idle();
    runService(shadowOf(app).getNextStartedService());
  }

  @Test
  public void bootStartsService() {
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    runService(shadowOf(app).getNextStartedService());
  }

  @Test
  public void settingsHideIndicatorTogglesNotification() {
    ViewSettings view = openSettings();
    // The first button is expected to hide the indicator and then post it again.
    tap(view, view.rectF[0]);
    assertNull(indicator());
    tap(view, view.rectF[0]);
    assertNotNull(indicator());
  }

  @Test
  public void settingsIconSetIsSavedAndShown() {
    ViewSettings view = openSettings();
    // The fifth button is expected to select the "nc" set; at 45% the icon becomes nc045.
    tap(view, view.rectF[4]);
    assertEquals("nc", prefs().getString("fontName", null));
    assertEquals(R.drawable.nc045, indicator().icon);
  }

  @Test
  public void viewFontOpensScrollingPreviewOfIconSets() {
    ViewSettings view = openSettings();
    // The second button is expected to open BatteryFont.
    tap(view, view.rectF[1]);
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(BatteryFont.class.getName(), started.getComponent().getClassName());

    BatteryFont font = Robolectric.buildActivity(BatteryFont.class, started).setup().get();
    ScrollView scroll = find(font.getWindow().getDecorView(), ScrollView.class);
    ViewFont preview = (ViewFont) scroll.getChildAt(0);
    // The preview is taller than its ScrollView, so it must scroll.
    assertTrue(preview.getHeight() > scroll.getHeight());
    // the first icon of Font 1 is na001's placeholder
    assertEquals(Color.rgb(230, 60, 60), draw(preview).getPixel(preview.ww * 2 / 5, preview.ww * 7 / 5));
  }

  @Test
  public void menuShowsAboutAndOpensSettings() {
    BatteryMain main = launchMain();
    Window window = main.getWindow();
    // Runs the menu item by id through onOptionsItemSelected; true means it was handled.
    assertTrue(window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_about, 0));
    assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewAbout.class));
    assertTrue(window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_settings, 0));
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(BatterySettings.class.getName(), started.getComponent().getClassName());
  }

  @Test
  public void stoppingServiceCancelsIndicator() {
    ServiceController<BatteryService> service = runService();
    battery(45, 100, 2, 2);
    assertNotNull(indicator());
    // Destroying the service is expected to cancel the notification.
    service.destroy();
    assertNull(indicator());
  }

  // --- rules the jobs rest on ---

  @Test
  public void plugAndHealthValuesMapToTexts() {
    runService();
    // The parallel arrays pair each plug value with its expected text; value 3 expects an empty
    // text.
    int[] plugged = {0, 1, 2, 4, 3};
    String[] plugText = {"Discharging", "Charging(AC)", "Charging(USB)", "Charging(Wireless)", ""};
    for (int i = 0; i < plugged.length; i++) {
      battery(45, 100, plugged[i], 2);
      assertEquals(plugText[i], BatteryService.batteryPlugged);
    }
    int[] health = {2, 3, 4, 5, 7, 1};
    String[] healthText = {"Good", "Overheat", "Dead", "Over Voltage", "Cold", "Unknown"};
    for (int i = 0; i < health.length; i++) {
      battery(45, 100, 0, health[i]);
      assertEquals(healthText[i], BatteryService.batteryHealth);
    }
  }

  @Test
  public void indicatorIsPostedAgainOnlyWhenLevelOrPlugChanges() {
    runService();
    battery(45, 100, 2, 2);
    Notification first = indicator();
    // Identical readings must leave the same Notification object in place; a change of plug alone
    // must post a new one.
    battery(45, 100, 2, 2);
    assertSame(first, indicator());
    battery(45, 100, 0, 2);
    assertNotSame(first, indicator());
  }

  @Test
  public void firstLevelLogsNothingAndRestartAtSameLevelKeepsLog() {
    ServiceController<BatteryService> service = runService();
    battery(50, 100, 0, 2);
    // The first reading after a start has no level to compare with, so nothing is expected to be
    // stored yet.
    assertFalse(prefs().contains("level999"));
    assertFalse(prefs().contains("levelOld"));
    ShadowSystemClock.advanceBy(Duration.ofSeconds(125));
    battery(49, 100, 0, 2);
    service.destroy();
    // The service is started again 30 simulated seconds after being destroyed.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
    runService();
    // the new service is handed the sticky 49%, the level it was saved at: no change
    assertEquals(125, prefs().getInt("level50", 0));
    // The test expects 999 here after the restart.
    assertEquals(999, BatteryService.batteryLevelOld2);
  }

  @Test
  public void touchLeavingSettingsButtonFiresNothing() {
    ViewSettings view = openSettings();
    float x = view.rectF[0].centerX();
    float y = view.rectF[0].centerY();
    touch(view, MotionEvent.ACTION_DOWN, x, y);
    // The pointer moves down to the view's bottom edge and then comes back up inside the button
    // before release.
    touch(view, MotionEvent.ACTION_MOVE, x, view.getHeight() - 1);
    touch(view, MotionEvent.ACTION_UP, x, y);
    // No toggle is expected: the indicator stays posted and flagIndicator stays true.
    assertNotNull(indicator());
    assertTrue(BatteryService.flagIndicator);
  }
}
