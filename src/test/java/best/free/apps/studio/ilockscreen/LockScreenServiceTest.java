/*
 * Drives GenneralLockScreenService under Robolectric and checks what its overlay shows. Each test
 * builds a service through Host.createService, via start or create, keeps the pager's root view as
 * root, and finds views under it. Broadcasts, preference writes, shadow telephony, Wi-Fi and
 * settings values, and pager moves stand in for device events. Posted work runs only when the main
 * looper idles, so most steps idle before asserting. The layouts' static fields link test and
 * service to the latest inflated pages.
 */
package best.free.apps.studio.ilockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import best.free.apps.studio.ilockscreen.layouts.ControlPage0Layout;
import best.free.apps.studio.ilockscreen.layouts.LockScreenLayout;
import best.free.apps.studio.ilockscreen.layouts.MusicPage1Layout;
import best.free.apps.studio.ilockscreen.service.GenneralLockScreenService;
import best.free.apps.studio.ilockscreen.ultils.ControllOrStartSystemActivity;
import best.free.apps.studio.ilockscreen.ultils.ILockMainActivity;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import unnamed.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GenneralLockScreenService service;
    private View root;

    /**
     * Runs after every test, so notifications added by one test do not show up in the next test's
     * clear broadcasts.
     */
    @After
    public void tearDown() {
        LockScreenLayout.notifications.clear();
    }

    /**
     * A fresh service at 50 percent and on battery, idled so that its posted startup work has run.
     */
    private void start() {
        create(50, 0);
        idle();
    }

    /**
     * Creates the service without idling, for tests that check state straight after onCreate. root
     * is read again because every call builds a new overlay.
     */
    private void create(int level, int plugged) {
        service = Host.createService(new Intent(app, GenneralLockScreenService.class), level, plugged);
        root = service.pager.getRootView();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * sendBroadcast only queues delivery on the paused main looper. The idle delivers it to the
     * service's receivers before the caller asserts.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private <T extends View> T view(int id) {
        return root.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Reads the drawable resource id the shadow recorded for the image, so icons are compared by
     * resource and not by pixels.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The panel animates toward the new state, so it has to settle before getPanelState reports
     * EXPANDED.
     */
    private void expandPanel() {
        LockScreenLayout.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settlePanel();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, LockScreenLayout.slidingPanel.getPanelState());
    }

    /**
     * Runs the panel's slide to its end, as the frames that Robolectric doesn't draw would.
     */
    private void settlePanel() {
        // Fifty steps of 20 ms advance the clock by one second in all, which is enough for the
        // slide to end.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            LockScreenLayout.slidingPanel.computeScroll();
        }
    }

    private void save(String key, String value) {
        PreferenceHelper.putString(app, key, value);
    }

    @Test
    public void launcherStartsTheServiceWhichShowsTheLockScreen() {
        // setupActivity runs onCreate. Robolectric records its startService instead of running it,
        // so the test creates the service itself from that intent.
        ILockMainActivity activity = Robolectric.setupActivity(ILockMainActivity.class);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(GenneralLockScreenService.class.getName(), started.getComponent().getClassName());
        service = Host.createService(started, 50, 0);
        idle();
        root = service.pager.getRootView();

        // The static manager the service added its overlay to. Its shadow lists the added views.
        ShadowWindowManagerImpl windowManager = Shadow.extract(GenneralLockScreenService.windowManager);
        assertTrue(windowManager.getViews().contains(root));
        assertEquals(3, service.pager.getAdapter().getCount());
        // There are three pages, and the lock page at index 1 shows first. Page 0 unlocks and page
        // 2 holds the camera.
        assertEquals(1, service.pager.getCurrentItem());
        assertEquals("Yes", PreferenceHelper.getString(app, "VIEWSERVICE_RUNNING"));
        assertEquals("50%", text(R.id.tv_batter));
        // With no operator name set on the shadow telephony, the carrier text falls back to "No
        // SIM".
        assertEquals("No SIM", text(R.id.tv_mobi));
        assertTrue(text(R.id.txv_layout_unlock_time).matches("\\d{1,2}:\\d{2}"));
        assertTrue(((ImageView) view(R.id.giv_lockscreen_blurbackground)).getDrawable() instanceof BitmapDrawable);
        // Only the two flags are masked out and compared, so any other flags on the overlay do not
        // affect the result.
        int flags = ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                flags & (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));

        // Destroyed, it takes its overlay away and leaves the next service to build its own.
        service.onDestroy();
        // onDestroy removes the root from the window manager and nulls the static, so the next
        // createService starts from nothing.
        assertTrue(!windowManager.getViews().contains(root));
        assertNull(GenneralLockScreenService.windowManager);
    }

    @Test
    public void batteryBroadcastsSetThePercentTheLevelIconAndTheChargingIcon() {
        start();
        // Each level picks an icon: 100 shows the full battery, 4 the five-percent icon and 90 the
        // ninety-percent one. The text shows the number followed by a percent sign.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100));
        assertEquals("100%", text(R.id.tv_batter));
        assertEquals(R.drawable.battery_fill, icon(R.id.img_batter));
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 4));
        assertEquals(R.drawable.pin_5percent, icon(R.id.img_batter));
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 90));
        assertEquals(R.drawable.pin_90percent, icon(R.id.img_batter));

        // Plugging in shows the charging icon. Unplugging makes it INVISIBLE, which keeps its
        // space, rather than GONE.
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(View.VISIBLE, view(R.id.img_charging).getVisibility());
        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(View.INVISIBLE, view(R.id.img_charging).getVisibility());
    }

    @Test
    public void chargingAtStartShowsTheChargingIcons() {
        // The battery broadcast that follows leaves the icon alone only at a level out of range.
        create(-1, BatteryManager.BATTERY_PLUGGED_AC);
        // Checked straight after create, without idling: an AC plug reported at startup shows both
        // the charging mark and the charging battery icon.
        assertEquals(View.VISIBLE, view(R.id.img_charging).getVisibility());
        assertEquals(R.drawable.battery_fill_charging, icon(R.id.img_batter));
    }

    @Test
    public void wifiIconFollowsTheWifiStateAndTheConnectedNetworksLevel() {
        start();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The scan result carries the same BSSID as the connection info, so it can be matched as
        // the connected network.
        ScanResult connected = new ScanResult();
        connected.BSSID = "00:11:22:33:44:55";
        connected.level = -50;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(connected.BSSID);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Collections.singletonList(connected));
        // The shadow answers signal-level queries from this percent. The test expects 1 to give
        // wifi_black_3 and 0.25 to give wifi_black_0.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        wifi.setWifiEnabled(true);
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals(View.VISIBLE, view(R.id.img_wifi).getVisibility());
        assertEquals(R.drawable.wifi_black_3, icon(R.id.img_wifi));
        ShadowWifiManager.setSignalLevelInPercent(0.25f);
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals(R.drawable.wifi_black_0, icon(R.id.img_wifi));

        // With Wi-Fi turned off the icon is GONE, not just hidden, so the status row closes up.
        wifi.setWifiEnabled(false);
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals(View.GONE, view(R.id.img_wifi).getVisibility());
    }

    @Test
    public void airplaneModeSwapsThePlaneIconTheCarrierAndTheControlSwitch() {
        start();
        // The global setting is written before the broadcast is sent, because the new state is
        // expected to be read from it. The action string equals the value of
        // Intent.ACTION_AIRPLANE_MODE_CHANGED.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        broadcast(new Intent("android.intent.action.AIRPLANE_MODE"));
        assertEquals(View.VISIBLE, view(R.id.img_plane).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_mobi).getVisibility());
        // The control page's switch follows as well, reached through that page's static instance.
        // In airplane mode the carrier text is GONE.
        assertTrue(ControlPage0Layout.getInstance().airplaneModeSwitch.isChecked());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        broadcast(new Intent("android.intent.action.AIRPLANE_MODE"));
        assertEquals(View.GONE, view(R.id.img_plane).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tv_mobi).getVisibility());
        assertTrue(!ControlPage0Layout.getInstance().airplaneModeSwitch.isChecked());
    }

    @Test
    public void bluetoothIconChangesOnlyWhenFullyOnOrOff() {
        start();
        // TURNING_OFF leaves the icon as STATE_ON set it. STATE_OFF hides it.
        int[] states = {BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF};
        int[] shown = {View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < states.length; i++) {
            broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, states[i]));
            assertEquals(shown[i], view(R.id.img_bluetooth).getVisibility());
        }
    }

    @Test
    public void carrierNameIsTheSavedNameElseTheOperatorsElseNoSim() {
        // Each start builds a new service that reads the name afresh: first the operator's name,
        // then the saved MOBINAME over it. The saved name is still stored for the third start, so
        // an empty operator name shows "No SIM" even with a saved name.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Operator");
        start();
        assertEquals("Operator", text(R.id.tv_mobi));
        app.getSharedPreferences("SAVE", Context.MODE_PRIVATE).edit().putString("MOBINAME", "Saved").commit();
        start();
        assertEquals("Saved", text(R.id.tv_mobi));
        shadowOf(telephony).setNetworkOperatorName("");
        start();
        assertEquals("No SIM", text(R.id.tv_mobi));
    }

    @Test
    public void savedBooleansHideTheSignalRowAndThePercent() {
        // Written as booleans straight into "SAVE", which PreferenceHelper's string methods cannot
        // do. Setting both to false hides the signal row and the percent text.
        app.getSharedPreferences("SAVE", Context.MODE_PRIVATE).edit()
                .putBoolean("SIGNAL", false).putBoolean("BATTERY", false).commit();
        start();
        assertEquals(View.GONE, view(R.id.ln_battery).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_batter).getVisibility());
    }

    @Test
    public void signalBarsFollowTheGsmStrengthAndHideWithoutSim() {
        start();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Bars need a ready SIM. No idle follows setGsmStrength, so the shadow must deliver the
        // new strength to the service's listener at once.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // Paired arrays: ASU 0 gives no bar, 5 gives one, 6 and 10 give two, 11 and 15 give three,
        // and 16 gives four. Each sample sits on one side of a step between bar counts.
        int[] strengths = {0, 5, 6, 10, 11, 15, 16};
        int[] bars = {0, 1, 2, 2, 3, 3, 4};
        for (int i = 0; i < strengths.length; i++) {
            setGsmStrength(telephony, strengths[i]);
            assertEquals("strength " + strengths[i], bars[i], visibleBars());
        }
        // With the SIM absent, even a strength of 16 shows no bars.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        setGsmStrength(telephony, 16);
        assertEquals(0, visibleBars());
    }

    private void setGsmStrength(TelephonyManager telephony, int asu) {
        // The GSM strength is the ASU of the received power: rssi = 2 * asu - 113 dBm.
        CellSignalStrengthGsm gsm = new CellSignalStrengthGsm(2 * asu - 113, 0, Integer.MAX_VALUE);
        // Example: ASU 16 gives rssi 2 * 16 - 113 = -81 dBm. The bit error rate is 0, and the
        // timing advance Integer.MAX_VALUE is the platform's marker for unavailable.
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(gsm)).build());
    }

    private int visibleBars() {
        // Counts how many of the four bar images are VISIBLE. A bar that is off can be hidden by
        // either INVISIBLE or GONE.
        int count = 0;
        for (int id : new int[] {R.id.img_batt1, R.id.img_batt2, R.id.img_batt3, R.id.img_batt4}) {
            count += view(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }

    @Test
    public void clockShowsTwelveOrTwentyFourHoursAndTheLocalDateOrder() {
        // Locale.setDefault affects the whole process, so the original locale is restored in
        // finally even when an assertion fails.
        Locale locale = Locale.getDefault();
        try {
            // Read before start, so that assertShowsNow can accept either side of a minute
            // boundary crossed during start.
            String before = now("h:mm");
            start();
            assertShowsNow(before, "h:mm");
            Date now = new Date();
            // With no TimeFormat saved, the clock is 12-hour with AM/PM text, and the date follows
            // "EEEE, MMMM d".
            assertEquals(new SimpleDateFormat("a").format(now), text(R.id.txv_layout_unlock_am));
            assertEquals(new SimpleDateFormat("EEEE, MMMM d").format(now), text(R.id.txv_layout_unlock_day));

            // TimeFormat "No" switches to 24-hour k:mm, where the first hour after midnight reads
            // 24, for example 24:05, and empties the AM/PM text. The Vietnamese locale puts the
            // day number before the month. The time-tick broadcast makes the service redraw.
            save("TimeFormat", "No");
            Locale.setDefault(new Locale("vi"));
            before = now("k:mm");
            broadcast(new Intent(Intent.ACTION_TIME_TICK));
            assertShowsNow(before, "k:mm");
            now = new Date();
            assertEquals("", text(R.id.txv_layout_unlock_am));
            // Each part is formatted on its own in the current locale, so the weekday and month
            // names match the expected text.
            assertEquals(new SimpleDateFormat("EEEE").format(now) + ", " + new SimpleDateFormat("d").format(now)
                    + " " + new SimpleDateFormat("MMMM").format(now), text(R.id.txv_layout_unlock_day));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Formats the current time in the default locale, which the test may have changed.
     */
    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * The time shown is the one before the update or, if the minute turned meanwhile, after it.
     */
    private void assertShowsNow(String before, String pattern) {
        String shown = text(R.id.txv_layout_unlock_time);
        assertTrue(shown, shown.equals(before) || shown.equals(now(pattern)));
    }

    @Test
    public void wallpaperComesFromTheDefaultDrawableAFileOrAnId() throws Exception {
        // Each start builds a new service that loads the wallpaper anew. With nothing saved, the
        // default drawable decodes to 360 by 640, and an ImagePath of "0" counts as no path.
        start();
        assertWallpaper(360, 640);
        save("ImagePath", String.valueOf(0));
        start();
        assertWallpaper(360, 640);

        File file = new File(app.getFilesDir(), "wallpaper.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 7 by 5 PNG written to app storage. Saving its path makes that file the wallpaper.
        save("ImagePath", file.getPath());
        start();
        assertWallpaper(7, 5);

        // ImagePath still holds the file, yet the saved imageid wins: the number_pressed drawable
        // decodes to 64 by 64.
        save("imageid", String.valueOf(R.drawable.number_pressed));
        start();
        assertWallpaper(64, 64);
    }

    private void assertWallpaper(int width, int height) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.giv_lockscreen_blurbackground)).getDrawable()).getBitmap();
        assertEquals(width + "x" + height, shown.getWidth() + "x" + shown.getHeight());
        View background = view(R.id.frl_lock_screen_background);
        // Besides the size, this checks that all four blurring views blur the same background
        // frame: the overlay's own and those of the three pages, held in static or instance
        // fields.
        for (View blur : new View[] {view(R.id.blurring_view), ControlPage0Layout.blurringView,
                LockScreenLayout.blurringView, MusicPage1Layout.getInstance().blurringView}) {
            assertSame(background, ReflectionHelpers.getField(blur, "blurredView"));
        }
    }

    @Test
    public void settlingOnTheUnlockSideUnlocksAFreshInstall() {
        // Sound and vibration are turned on before the service starts. The media info provider
        // lets the shadow player accept any sound source, and the create listener collects each
        // player's shadow.
        save("Vibrate", "Yes");
        save("Screen_Sound", "Yes");
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        // The launcher activity runs first, so the test can check that unlocking finishes it.
        ILockMainActivity activity = Robolectric.setupActivity(ILockMainActivity.class);
        start();
        // A pending notification means unlocking sends one clear broadcast. The panel is expanded
        // first to check that unlocking collapses it.
        addNotification();
        expandPanel();
        // Moving to page 0 without a smooth scroll settles the pager at once. settlePanel then
        // lets the panel finish collapsing.
        service.pager.setCurrentItem(0, false);
        settlePanel();

        assertEquals(View.GONE, root.getVisibility());
        // Unlocking hides the overlay, records "UNLOCK" as LIGHT_NOW and "No" as
        // VIEWSERVICE_RUNNING, and finishes the launcher activity.
        assertEquals("UNLOCK", PreferenceHelper.getString(app, "LIGHT_NOW"));
        assertEquals("No", PreferenceHelper.getString(app, "VIEWSERVICE_RUNNING"));
        assertTrue(activity.isFinishing());
        // Released once it has played.
        assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());
        // The shadow vibrator records the duration it was given: 100 ms.
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, LockScreenLayout.slidingPanel.getPanelState());
        List<Intent> clears = clearBroadcasts();
        // Exactly one clear request is sent for the one notification. It carries a command, the
        // package and the notification's key.
        assertEquals(1, clears.size());
        Intent clear = clears.get(0);
        assertEquals("clearnoti", clear.getStringExtra("commandNotiLockOS10"));
        assertEquals("com.example", clear.getStringExtra("packagerNoti"));
        assertEquals(LockScreenLayout.notifications.get(0).getKey(), clear.getStringExtra("idNotyRemove"));
    }

    private void addNotification() {
        // Package and op package are the same, with id 7, no tag, uid 0, an empty notification and
        // the current user. The platform derives the key from these, and the clear broadcast must
        // carry it.
        LockScreenLayout.notifications.add(new StatusBarNotification("com.example", "com.example", 7, null,
                0, 0, new Notification(), Process.myUserHandle(), null, 0));
    }

    private List<Intent> clearBroadcasts() {
        // Keeps only the recorded broadcasts with the notification-listener action, ignoring
        // battery and other sends.
        List<Intent> clears = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.noti.NOTIFICATION_LISTENER_SERVICE".equals(intent.getAction())) {
                clears.add(intent);
            }
        }
        return clears;
    }

    @Test
    public void withAPasscodeTheBlurRisesAndPageOneRestoresTheBackground() {
        // With a passcode set, reaching page 0 does not unlock: the overlay stays, the blur fades
        // in and no notification is cleared. Back on page 1, the background returns to full
        // opacity and the blur to zero.
        save("SetPasscode", "Yes");
        start();
        addNotification();
        View blur = view(R.id.blurring_view);
        service.pager.setCurrentItem(0, false);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertTrue(blur.getAlpha() > 0);
        assertEquals(0, clearBroadcasts().size());
        service.pager.setCurrentItem(1, false);
        assertEquals(1f, view(R.id.frl_lock_screen_background).getAlpha(), 0f);
        assertEquals(0f, blur.getAlpha(), 0f);
    }

    @Test
    public void lockingShowsPageOneWithTheHintAndACollapsedPanel() {
        start();
        expandPanel();
        // Locking from an expanded panel jumps to page 1, records "LOCK" and collapses the panel.
        // The hint shows its default text.
        service.setLocked(true);
        settlePanel();
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(1, service.pager.getCurrentItem());
        assertEquals("LOCK", PreferenceHelper.getString(app, "LIGHT_NOW"));
        assertEquals("Press home to unlock", LockScreenLayout.unlockHintText.getText().toString());
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, LockScreenLayout.slidingPanel.getPanelState());

        save("name", "Hello");
        // A saved "name" replaces the hint on the next lock, without building a new service.
        service.setLocked(true);
        assertEquals("Hello", LockScreenLayout.unlockHintText.getText().toString());
    }

    @Test
    public void callsHideTheLockScreenAndIdleRestoresOnlyALock() {
        start();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow telephony reports call-state changes to listeners at once, so no idle is
        // needed. Ringing hides the overlay but leaves LIGHT_NOW at "LOCK", and going idle shows
        // it again.
        service.setLocked(true);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(View.GONE, root.getVisibility());
        assertEquals("LOCK", PreferenceHelper.getString(app, "LIGHT_NOW"));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(View.VISIBLE, root.getVisibility());

        // When the screen was unlocked before the call, the overlay stays hidden after the call
        // ends.
        service.setLocked(false);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void settlingOnTheCameraPageOpensTheCamera() {
        start();
        // Settling on page 2 launches ControllOrStartSystemActivity with "key_start" set to
        // "camera", not the camera itself.
        service.pager.setCurrentItem(2, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ControllOrStartSystemActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("camera", started.getStringExtra("key_start"));

        // Building that activity from the recorded intent opens the still-image camera from its
        // onCreate.
        ActivityController<ControllOrStartSystemActivity> controller =
                Robolectric.buildActivity(ControllOrStartSystemActivity.class, started).setup();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        service.pager.setCurrentItem(1, false);
        // While that activity is alive, settling on page 2 again starts the camera intent itself
        // instead of a new activity. After destroy, getInstance is null.
        service.pager.setCurrentItem(2, false);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        controller.destroy();
        assertNull(ControllOrStartSystemActivity.getInstance());
    }

    @Test
    public void homeAndRecentAppsKeysUnlockTheShownLockScreen() {
        start();
        // Of the reasons sent, "assist" leaves the overlay shown and "homekey" hides it. After
        // locking again, "recentapps" hides it too.
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "assist"));
        assertEquals(View.VISIBLE, root.getVisibility());
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertEquals(View.GONE, root.getVisibility());

        service.setLocked(true);
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void lockScreenVisibilityShowsImmersiveOrHides() {
        start();
        // Hiding sets GONE. Showing sets VISIBLE and adds the immersive system-UI flag on the
        // root.
        service.setLockScreenVisible(false);
        assertEquals(View.GONE, root.getVisibility());
        service.setLockScreenVisible(true);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertTrue((root.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0);
    }
}
