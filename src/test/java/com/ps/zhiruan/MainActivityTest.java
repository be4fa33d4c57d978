/*
 * Drives MainActivity through Robolectric against a fresh Backend in each test, with the backend
 * version set to "1.0" unless a test changes it. Each test starts the activity through start(),
 * which resets IndexFragment.current and keeps the controller so that tearDown can pause, stop and
 * destroy it. The tests cover the first-start consent dialog and its links, the permission and the
 * login that stores a token, the version check that needs storage permission before an update
 * dialog, switching fragments by tab and by EventBus, and the header buttons that require a token
 * and permissions. State passes through SPUtils keys such as "isfirstu", "miok", "token" and
 * "mi_login", which some tests preset before start() to skip steps.
 */
package com.ps.zhiruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.common.event.MessageEvent;
import com.common.util.SPUtils;
import com.ps.zhiruan.fragment.ui.IndexFragment;
import com.ps.zhiruan.view.ui.LoginActivity;
import com.ps.zhiruan.view.ui.NewsDetailActivity;
import com.ps.zhiruan.view.ui.TempActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zhiruan.backend.Backend;

/** MainActivity's start: consent, permissions, version check, tabs and the header. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new backend is created in each setUp; tests call setVersion and token on it to shape what
     * the app receives.
     */
    private Backend backend;
    /**
     * The last started controller is held here; tests that restart the activity destroy the
     * earlier controller themselves, because start() overwrites this field.
     */
    private ActivityController<MainActivity> controller;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // sameOrOlderVersionOpensNothing expects no dialog at "1.0", and
        // newerVersionOpensCheckerAfterStoragePermission expects one at "1.0.1".
        backend.setVersion("1.0");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity start() {
        // IndexFragment.current is static, so a value left by an earlier test
        // (headerNeedsLoginThenPermissionsThenRoutes sets it to 8) would otherwise carry into the
        // next test.
        IndexFragment.current = 0;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle();
        return controller.get();
    }

    private TextView consentText() {
        // This only works while the consent dialog is showing; if Screens.dialog() returns null,
        // this line throws a NullPointerException.
        return Screens.dialog().findViewById(R.id.dialog_content);
    }

    @Test
    public void firstStartShowsConsentTabsHeaderAndTemplates() {
        MainActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.hb_rectcleview);
        Screens.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        List<String> texts = new ArrayList<>();
        Screens.texts(activity.getWindow().getDecorView(), texts);
        // The tab labels, the bottom navigation texts and one template title must all be on screen
        // once the grid has items.
        assertTrue(texts.containsAll(java.util.Arrays.asList("海报", "抠图", "换背景", "工具", "首页", "我的", "开业手机海报")));
        assertTrue(consentText().getText().toString().contains("《隐私政策》"));
    }

    @Test
    public void consentAcceptedAsksPhoneStateThenLogsInWithMi() {
        MainActivity activity = start();
        // dialog_right accepts the consent; the test then expects isfirstu to be stored as "0" and
        // miok as "1".
        Screens.dialog().findViewById(R.id.dialog_right).performClick();
        Screens.settle();
        assertEquals("0", SPUtils.get(app, "isfirstu", "1"));
        assertEquals("1", SPUtils.get(app, "miok", "0"));
        // Granting the pending permission request lets the app go on to log in; the wait ends once
        // a non-empty token is stored, after which mi_login is "1" and a toast is shown.
        Screens.answerPermissions(activity, true);
        Screens.waitFor(() -> !"".equals(SPUtils.get(app, "token", "")));
        assertEquals("1", SPUtils.get(app, "mi_login", "0"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consentAcceptedButPermissionRefusedOnlyToasts() {
        MainActivity activity = start();
        Screens.dialog().findViewById(R.id.dialog_right).performClick();
        Screens.settle();
        // Refusing the permission only shows a toast; the token stays empty because no login
        // follows.
        Screens.answerPermissions(activity, false);
        Screens.settle();
        assertEquals("应用未获得该权限,将影响部分功能使用", ShadowToast.getTextOfLatestToast());
        assertEquals("", SPUtils.get(app, "token", ""));
    }

    @Test
    public void consentLinksOpenTermsAndPrivacyAndRefusalCloses() {
        MainActivity activity = start();
        Spanned text = (Spanned) consentText().getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // There must be exactly two clickable spans: the first starts an activity with id "14",
        // and the second starts NewsDetailActivity with id "13".
        assertEquals(2, links.length);
        links[0].onClick(consentText());
        assertEquals("14", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        links[1].onClick(consentText());
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("13", privacy.getStringExtra("id"));
        // dialog_left refuses the consent; the activity finishes and isfirstu stays at its default
        // "1".
        Screens.dialog().findViewById(R.id.dialog_left).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("1", SPUtils.get(app, "isfirstu", "1"));
    }

    @Test
    public void laterStartAsksPermissionWithoutDialog() {
        // Presetting isfirstu to "0", miok to "1" and the phone-state permission makes start show
        // no consent dialog and log in directly.
        SPUtils.put(app, "isfirstu", "0");
        SPUtils.put(app, "miok", "1");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start();
        assertNull(Screens.dialog());
        Screens.waitFor(() -> !"".equals(SPUtils.get(app, "token", "")));
    }

    @Test
    public void newerVersionOpensCheckerAfterStoragePermission() {
        SPUtils.put(app, "isfirstu", "0");
        backend.setVersion("1.0.1");
        MainActivity activity = start();
        // With isfirstu at "0" and version "1.0.1", the first start requests
        // WRITE_EXTERNAL_STORAGE instead of showing a dialog.
        Screens.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertNull(Screens.dialog());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first activity is taken down before the restart, because start() replaces the
        // controller; the restarted activity, with the permission granted, shows an AlertDialog
        // with the backend's update text.
        controller.pause().stop().destroy();
        start();
        Screens.waitFor(() -> Screens.dialog() != null);
        Dialog dialog = Screens.dialog();
        assertTrue(dialog instanceof AlertDialog);
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void sameOrOlderVersionOpensNothing() {
        SPUtils.put(app, "isfirstu", "0");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView grid = start().findViewById(R.id.hb_rectcleview);
        Screens.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        Screens.settle();
        assertNull(Screens.dialog());
        // The test expects "0.9.10" to count as older than "1.0", so no dialog may appear even
        // though the version has more parts and a longer string.
        backend.setVersion("0.9.10");
        controller.pause().stop().destroy();
        RecyclerView again = start().findViewById(R.id.hb_rectcleview);
        Screens.waitFor(() -> again.getAdapter().getItemCount() > 0);
        Screens.settle();
        assertNull("0.9.10 is older than 1.0", Screens.dialog());
    }

    @Test
    public void tabsAndEventsSwitchFragments() {
        MainActivity activity = start();
        // Clicking rg_service hides the fragment in R.id.two and shows the one in R.id.three; the
        // EventBus messages "hb" and "3" then switch back and forth.
        Screens.click(activity.findViewById(R.id.rg_service));
        Screens.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.two).isHidden());
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.three).isHidden());
        EventBus.getDefault().post(new MessageEvent("hb"));
        Screens.settle();
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.two).isHidden());
        EventBus.getDefault().post(new MessageEvent("3"));
        Screens.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.two).isHidden());
    }

    @Test
    public void headerNeedsLoginThenPermissionsThenRoutes() {
        MainActivity activity = start();
        // Without a token, a header button shows the "请先登录" toast and starts LoginActivity.
        Screens.click(activity.findViewById(R.id.head_two));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A backend token passes the login check; the next gate is a request for three
        // permissions, during which IndexFragment.current stays 0.
        SPUtils.put(app, "token", backend.token("header"));
        Screens.click(activity.findViewById(R.id.head_three));
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(0, IndexFragment.current);
        // This consumes any start that was recorded for a result, so the later
        // getNextStartedActivityForResult returns the picker intent.
        shadowOf(activity).getNextStartedActivityForResult();

        // Once every permission in PermissUtil.appNeedPermissions is granted, head_three sets
        // IndexFragment.current to 8 and opens the gallery picker for a result.
        shadowOf(app).grantPermissions(com.ps.zhiruan.util.PermissUtil.appNeedPermissions);
        Screens.click(activity.findViewById(R.id.head_three));
        assertEquals(8, IndexFragment.current);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Screens.click(activity.findViewById(R.id.head_four));
        assertEquals(TempActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After switching to the service tab, head_one brings back the fragment in R.id.two.
        Screens.click(activity.findViewById(R.id.rg_service));
        Screens.click(activity.findViewById(R.id.head_one));
        Screens.settle();
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.two).isHidden());
    }
}
