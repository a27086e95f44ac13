/*
 * Abstract base that the app's screens extend: subclasses supply the layout, the parent class
 * names and a set of flags, and the base uses them in onCreate and onOptionsItemSelected. onCreate
 * sets the content view before it fetches the action bar. isParentReachable decides both whether
 * the Up arrow is shown and whether a Home press is handled here, so the two always agree.
 * NavigationHelper reads only the first entry of the parent array and compares it with the running
 * class's full name.
 */
package com.garvevik.acceptance;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate lays out the content and shows Up in the action bar when
 * isParentReachable(); Up goes to the first class of getParentClassNamesArray().
 */
public abstract class AndromoActivity extends Activity {

    public static class NavigationHelper {
        /** True when the activity's parent array names an activity other than its own class. */
        public boolean canNavigateToParent(AndromoActivity activity, String style) {
            String[] parents = activity.getParentClassNamesArray();
            // An empty array gives false before parents[0] is read, so an activity with no parents
            // neither shows Up nor throws.
            return parents.length > 0 && !parents[0].equals(activity.getClass().getName());
        }
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the window's theme has no action bar, and then no Up
        // arrow is shown.
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /** Hook for loading the ad once the screen is up; the base activity has none to load. */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item, or Home when isParentReachable is false, is passed on to Activity's own
        // handling.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // CLEAR_TOP brings back the parent that is already open instead of stacking another.
            Intent intent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The parent is named only by a class-name string, so a name that is not a declared
            // activity of this package fails here, with ActivityNotFoundException.
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a string resource id and does nothing when the window has no action bar.
     */
    protected void setToolbarTitle(int titleId) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }
}
