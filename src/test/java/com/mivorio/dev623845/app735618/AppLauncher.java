package com.mivorio.dev623845.app735618;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host: resolves the launcher activity from the manifest, starts it, lays
 * its window out and prints what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Requires the manifest to declare a launcher activity; otherwise launch is null and this
        // throws.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Runs posted main-thread work, such as layout passes, before the grid is read.
        ShadowLooper.idleMainLooper();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        System.out.println("Screen: " + activity.getTitle());
        // Counts the thumbnails laid out on screen, not all items.
        System.out.println("Thumbnails in the grid: " + grid.getChildCount());
    }
}
