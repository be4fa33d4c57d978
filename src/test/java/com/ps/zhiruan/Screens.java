package com.ps.zhiruan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: waiting for the app's requests, and reading what a screen shows. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper until cond holds (requests answer on other threads). */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /** Runs the main looper for a while, for answers that should change nothing. */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Clicks view and runs what the click posted (ButterKnife's clicks re-arm through the looper). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays view out on a 600 x 2000 px area, so that a list binds its rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 2000);
    }

    /** The texts of the shown views under root, in order. */
    public static void texts(View root, List<String> out) {
        if (root.getVisibility() != View.VISIBLE) {
            return;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }

    /** The newest dialog that is showing, loading dialogs aside, or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof android.app.ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Answers the newest permission request of activity: all granted, or all refused. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult asked = shadow.peekNextStartedActivityForResult();
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        if (asked != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.intent.getAction())) {
            shadow.getNextStartedActivityForResult();
            String[] permissions = asked.intent.getStringArrayExtra(names);
            Intent data = new Intent().putExtra(names, permissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results(activity, permissions, grant));
            shadow.receiveResult(asked.intent, Activity.RESULT_OK, data);
        } else {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    results(activity, request.requestedPermissions, grant));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int[] results(Activity activity, String[] permissions, boolean grant) {
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, grant ? 0 : -1);
        return results;
    }
}
