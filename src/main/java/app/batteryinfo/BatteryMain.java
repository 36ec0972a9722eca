/*
 * Shows the battery readings and the chart as two swipeable pages tied to two action bar tabs, and
 * starts the battery service each time the screen is created. onCreate gives the pager a
 * PageAdapter, makes a swipe select the matching tab, and registers the activity as the tab
 * listener so that choosing a tab moves the pager. PageAdapter hands each position to a
 * PageFragment as its "page" argument, and the fragment uses it to choose ViewInfo or ViewChart.
 * The options menu opens the settings screen or an about dialog.
 */
package app.batteryinfo;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Main screen: the Info and Chart pages in a ViewPager, kept in step with the action bar's tabs.
 * Opening it starts the battery service.
 */
public class BatteryMain extends FragmentActivity implements ActionBar.TabListener {

  /**
   * Assigned in onCreate before any tab is added; onTabSelected reads it.
   */
  ViewPager viewPager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // lock orientation
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    setContentView(R.layout.activity_batteryinfo);
    setTitle(R.string.app_title);
    // If the service is already running, this delivers another start command to it rather than
    // creating a second instance.
    startService(new Intent(this, BatteryService.class));

    final ActionBar actionBar = getActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    viewPager = (ViewPager) findViewById(R.id.pager);
    viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
    // swiping selects the tab of the page shown
    viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        // Page positions equal tab indices because the tabs below are added in page order: Info at
        // 0, Chart at 1.
        actionBar.setSelectedNavigationItem(position);
      }
    });
    // In tab mode, adding the first tab selects it and calls onTabSelected, so viewPager must
    // already be assigned by this point.
    actionBar.addTab(actionBar.newTab().setText("Info").setTabListener(this));
    actionBar.addTab(actionBar.newTab().setText("Chart").setTabListener(this));
  }

  @Override
  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    // Moving the pager fires onPageSelected, which selects this same tab again; reselecting a
    // selected tab goes to onTabReselected, which does nothing, so the exchange stops there.
    viewPager.setCurrentItem(tab.getPosition());
  }

  @Override
  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
  }

  @Override
  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.battery_info, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.action_settings:
      startActivity(new Intent(this, BatterySettings.class));
      return true;
    case R.id.action_about:
      new AlertDialog.Builder(this).setView(new ViewAbout(this)).show();
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * The pager keeps each fragment it creates, tagged "android:switcher:<pager id>:<position>", and
   * calls getItem only for a position that has no fragment yet.
   */
  public static class PageAdapter extends FragmentPagerAdapter {

    public PageAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      PageFragment fragment = new PageFragment();
      Bundle args = new Bundle();
      // Arguments are restored with the fragment when it is recreated, so the page choice outlives
      // the adapter.
      args.putInt("page", position);
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public int getCount() {
      // Must match the two tabs added in onCreate, or a swipe would select a tab index that does
      // not exist.
      return 2;
    }
  }

  // page 0 shows ViewInfo, page 1 ViewChart
  public static class PageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment01, container, false);
      LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout1);
      // Any value other than 0 shows the chart; with two pages, that is only page 1.
      if (getArguments().getInt("page") == 0) {
        layout.addView(new ViewInfo(getActivity()));
      } else {
        layout.addView(new ViewChart(getActivity()));
      }
      return view;
    }
  }
}
