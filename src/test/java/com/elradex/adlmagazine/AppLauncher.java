package com.elradex.adlmagazine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays the device, the app runs as it would on one. With the stand-in
 * service running (java stubs/MagazineService.java), run
 *   mvn -q test -Dtest=AppLauncher [-Doffline=true] [-Dtap=N] [-Dmagazine.url=...]
 * It prints what the screen shows: the rows, any toast and permission request, and after tapping
 * row N the confirm dialog, the saved file and the intent the app started.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /** Waits, running the main looper, until done holds or ten seconds have passed. */
    static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return true;
    }

    /** Starts the app on a device that has a Downloads folder, and waits for the list or a toast. */
    static MainActivity_ launch(boolean online) {
        Context context = RuntimeEnvironment.getApplication();
        if (!online) shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        downloads().mkdirs();
        int toasts = ShadowToast.shownToastCount();
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitFor(() -> activity.adapter != null || ShadowToast.shownToastCount() > toasts);
        return activity;
    }

    static File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** The user taps row n of the list. */
    static void tap(MainActivity_ activity, int n) {
        ListView list = activity.MagazineList;
        list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() {
        MainActivity_ activity = launch(!Boolean.getBoolean("offline"));
        ShadowActivity device = shadowOf(activity);
        if (activity.adapter != null) {
            ListView list = activity.MagazineList;
            View[] rows = new View[activity.adapter.getCount()];
            for (int i = 0; i < rows.length; i++) rows[i] = list.getAdapter().getView(i, null, list);
            waitFor(() -> Arrays.stream(rows).allMatch(row -> cover(row).getDrawable() != null));
            for (int i = 0; i < rows.length; i++)
                System.out.println("row " + i + ": [" + text(rows[i], R.id.MagazineID) + "] " + text(rows[i], R.id.Description)
                        + " | cover: " + describe(cover(rows[i]), activity.adapter.getItem(i)));
        }
        if (ShadowToast.shownToastCount() > 0) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        if (device.getLastRequestedPermission() != null)
            System.out.println("permission request " + device.getLastRequestedPermission().requestCode + ": "
                    + String.join(", ", device.getLastRequestedPermission().requestedPermissions));
        String tap = System.getProperty("tap");
        if (tap == null || activity.adapter == null) return;
        Dialog before = ShadowAlertDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        tap(activity, Integer.parseInt(tap));
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != before || device.peekNextStartedActivity() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        if (confirm != before && confirm != null) {
            System.out.println("dialog: " + shadowOf(confirm).getMessage().toString().trim());
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > toasts && device.peekNextStartedActivity() != null);
        }
        if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        if (activity.pdfFile != null)
            System.out.println("file: " + activity.pdfFile + (activity.pdfFile.exists() ? " (" + activity.pdfFile.length() + " bytes)" : " (not saved)"));
        Intent started = device.getNextStartedActivity();
        if (started == null) System.out.println("no activity started");
        else {
            Intent pdf = started.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("started: " + started.getAction() + " \"" + started.getStringExtra(Intent.EXTRA_TITLE) + "\" for "
                    + pdf.getAction() + " " + pdf.getType() + " " + pdf.getData());
        }
    }

    static ImageView cover(View row) {
        return row.findViewById(R.id.serviceicon);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String describe(ImageView view, MagazineModel issue) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) return "none";
        int res = shadowOf(drawable).getCreatedFromResId();
        if (res > 0) return "drawable " + view.getResources().getResourceEntryName(res);
        return "Picasso " + issue.getCover_large() + (drawable instanceof BitmapDrawable ? " (bitmap)" : "");
    }
}
