/*
 * Stand-in for appcompat-v7's ActionBarActivity: the served appcompat replaces the window's action
 * bar, which the app styles through getActionBar(). An empty class over support-v4's
 * FragmentActivity, as the app expects. See README, "Stand-ins".
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * No getSupportActionBar here, unlike appcompat's.
 */
public class ActionBarActivity extends FragmentActivity {
}
