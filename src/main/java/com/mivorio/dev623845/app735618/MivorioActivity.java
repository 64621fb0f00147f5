package com.mivorio.dev623845.app735618;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the theme, lays out the screen with its title and refreshes
 * its ads when they are enabled.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether ads are shown for the named ad network; "none" means no ads.
     */
    public static class AdChecker {
        public boolean isEnabled(Context context, String network) {
            // Null and "none" both turn ads off; every other name turns them on.
            return network != null && !"none".equals(network);
        }
    }

    protected boolean isMainActivity() {
        return false;
    }

    protected boolean isContentActivity() {
        return false;
    }

    public abstract String[] getActivityClasses();

    protected abstract String getActivityType();

    protected abstract String getActivityTitle();

    protected abstract boolean isAdEnabled();

    protected abstract void setContentLayout();

    public int getThemeResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void refreshAds() {
    }

    protected void setupActivity() {
        setContentLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        // Only non-main screens show the up arrow; onSupportNavigateUp maps it to back.
        if (actionBar != null && !isMainActivity()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, which builds the window from it.
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAdEnabled()) {
            refreshAds();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as back, returning to whatever screen started this one.
        onBackPressed();
        return true;
    }
}
