/*
 * Runs a service that lays a full-screen lock-screen view over other windows, keeps its status row
 * and clock current, and turns swipes on a three-page pager into unlock or camera actions.
 * onCreate registers system broadcast receivers, inflates the layout, adds it to the static window
 * manager and binds child views; the receivers, telephony listeners and pager callbacks then
 * update those views. Page 1 is the resting page, settling on page 0 unlocks when no passcode is
 * set, and settling on page 2 opens the camera. Lock state is shared through PreferenceHelper
 * strings such as LIGHT_NOW and VIEWSERVICE_RUNNING. A call in progress hides the lock, and the
 * lock comes back when the call ends.
 */
package best.free.apps.studio.ilockscreen.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import best.free.apps.studio.ilockscreen.R;
import best.free.apps.studio.ilockscreen.customviews.BlurringViewiLockScreen;
import best.free.apps.studio.ilockscreen.customviews.ProgressBlurViewInLockScreen;
import best.free.apps.studio.ilockscreen.layouts.CameraLockScreenDefault;
import best.free.apps.studio.ilockscreen.layouts.ControlPage0Layout;
import best.free.apps.studio.ilockscreen.layouts.LockScreenLayout;
import best.free.apps.studio.ilockscreen.layouts.MusicPage1Layout;
import best.free.apps.studio.ilockscreen.ultils.ILockMainActivity;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.CarrierHelper;
import unnamed.ImageIdBitmapLoader;
import unnamed.ImagePathBitmapLoader;
import unnamed.LockScreenPagerAdapter;
import unnamed.PreferenceHelper;
import unnamed.ResourceBitmapLoader;
import unnamed.SystemKeyListener;
import unnamed.VibrateHelper;

/**
 * instance and windowManager are static, so getInstance hands out the most recently created
 * service. A non-null windowManager stands for a lock view already added in this process.
 */
public class GenneralLockScreenService extends Service {

    /**
     * Built once by initWindowParams; addViewToWindow does nothing while this is still null.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * The four bars are shown cumulatively by SignalStrengthListener, with bar 1 as the weakest
     * level.
     */
    private ImageView signalBar4;
    private ImageView signalBar1;
    private ImageView signalBar3;
    private ImageView signalBar2;
    /**
     * Reads the AIRPLANE_MODE_ON setting instead of an intent extra. When it is on, the airplane
     * icon replaces the carrier name and the control page's switch is checked; when off, the
     * reverse.
     */
    private BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Below API 17 the setting is read through Settings.System with the same key constant,
            // and from 17 on through Settings.Global. Both branches update the views the same way.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                boolean isEnabled = Settings.System.getInt(
                        context.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
                if (isEnabled) {
                    airplaneIcon.setVisibility(View.VISIBLE);
                    carrierNameText.setVisibility(View.GONE);
                    ControlPage0Layout.getInstance().airplaneModeSwitch.setChecked(true);
                } else {
                    airplaneIcon.setVisibility(View.GONE);
                    carrierNameText.setVisibility(View.VISIBLE);
                    ControlPage0Layout.getInstance().airplaneModeSwitch.setChecked(false);
                }
            } else {
                boolean isEnabled = Settings.Global.getInt(
                        context.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
                if (isEnabled) {
                    airplaneIcon.setVisibility(View.VISIBLE);
                    carrierNameText.setVisibility(View.GONE);
                    ControlPage0Layout.getInstance().airplaneModeSwitch.setChecked(true);
                } else {
                    airplaneIcon.setVisibility(View.GONE);
                    carrierNameText.setVisibility(View.VISIBLE);
                    ControlPage0Layout.getInstance().airplaneModeSwitch.setChecked(false);
                }
            }
        }
    };
    /**
     * Only the charging icon changes here; the battery image keeps whatever the last battery
     * broadcast set.
     */
    private BroadcastReceiver powerDisconnectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            chargingIcon.setVisibility(View.INVISIBLE);
        }
    };
    private BroadcastReceiver powerConnectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            chargingIcon.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Fires on connectivity and Wi-Fi state changes. When Wi-Fi is not in the enabled state, the
     * icon is removed from the layout.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {

                wifiIcon.setVisibility(View.VISIBLE);
                List<ScanResult> scanResults = wifi.getScanResults();
                for (int i = 0; i < scanResults.size(); i++) {
                    ScanResult scanResult = scanResults.get(i);
                    // Only a scan entry whose BSSID equals the connected access point's BSSID
                    // updates the image. With no match the icon stays visible but keeps its
                    // previous image.
                    if (scanResult.BSSID.equals(wifi.getConnectionInfo().getBSSID())) {

                        try {
                            // Five levels, 0 to 4, give 0, 25, 50, 75 or 100 percent.
                            int signalLevel = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
                            // Traced: level 3 gives 300 / 4 = 75, which picks wifi_black_2. Level
                            // 4 gives 100 and picks wifi_black_3.
                            int signalPercentage = (signalLevel * 100) / 4;
                            // Level 0 gives 0 percent, which matches no branch, so the icon keeps
                            // its last image.
                            if (signalPercentage >= 100) {
                                wifiIcon.setImageResource(R.drawable.wifi_black_3);
                            } else if (signalPercentage >= 75) {
                                wifiIcon.setImageResource(R.drawable.wifi_black_2);
                            } else if (signalPercentage >= 50) {
                                wifiIcon.setImageResource(R.drawable.wifi_black_1);
                            } else if (signalPercentage >= 25) {
                                wifiIcon.setImageResource(R.drawable.wifi_black_0);
                            }
                        } catch (ArithmeticException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                wifiIcon.setVisibility(View.GONE);
            }
        }
    };
    /**
     * The "reason" extra decides the action: "homekey" and "recentapps" go to homeKeyHandler, and
     * any other reason or a missing one is ignored. The null check matters because homeKeyHandler
     * is assigned near the end of onCreate, after this receiver is registered.
     */
    private BroadcastReceiver closeDialogsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (homeKeyHandler != null) {
                        if (reason.equals("homekey")) {
                            homeKeyHandler.onHomeKey();
                        } else {
                            if (reason.equals("recentapps")) {
                                homeKeyHandler.onRecentApps();
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Set by CallStateListener. While true, setLocked leaves LIGHT_NOW untouched, so the lock
     * state from before the call survives until the phone goes idle.
     */
    private boolean inCall = false;
    /**
     * Treats the "level" extra directly as a percent, with 0 when it is missing. Levels from 10 up
     * fall in bands of ten, 5 to 9 and 0 to 4 get their own images, and exactly 100 shows the full
     * battery. Traced: 85 and 75 both pick pin_80percent, and 3 picks pin_5percent. A value above
     * 100 or below 0 matches no branch and leaves the image as it was. Each broadcast also
     * replaces the charging image that onCreate sets.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int percentage = intent.getIntExtra("level", 0);
            batteryPercentText.setText(percentage + "%");
            if (percentage < 100 && percentage >= 90) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_90percent));
            } else if (percentage < 90 && percentage >= 80) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_80percent));
            } else if (percentage < 80 && percentage >= 70) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_80percent));
            } else if (percentage < 70 && percentage >= 60) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_70percent));
            } else if (percentage < 60 && percentage >= 50) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_60percent));
            } else if (percentage < 50 && percentage >= 40) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_50percent));
            } else if (percentage < 40 && percentage >= 30) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_40percent));
            } else if (percentage < 30 && percentage >= 20) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_30percent));
            } else if (percentage < 20 && percentage >= 10) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_20percent));
            } else if (percentage < 10 && percentage >= 5) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_10percent));
            } else if (percentage < 5 && percentage >= 0) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.pin_5percent));
            } else if (percentage == 100) {
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery_fill));
            }
        }
    };
    /**
     * Created lazily by inflateView. rootView is the whole window content that the service adds
     * and removes.
     */
    private LayoutInflater layoutInflater = null;
    private View rootView = null;
    /**
     * Only STATE_OFF and STATE_ON change the icon. The turning-on and turning-off states, and the
     * ERROR default, leave it as it is.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        bluetoothIcon.setVisibility(View.GONE);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        bluetoothIcon.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    };
    /**
     * Filled in by bindViews from the display metrics.
     */
    private int screenWidth;
    /**
     * Starts at 1 to match the page initViewPager selects first.
     */
    private int pageIndex = 1;
    private BlurringViewiLockScreen blurringView;
    private TextView batteryPercentText;
    private FrameLayout backgroundLayout;
    private ProgressBlurViewInLockScreen blurBackground;
    /**
     * The following strings and typefaces are written by UpdateTimeTask on its worker thread and
     * read once it completes.
     */
    private String dayOfMonthText;
    private String dayOfWeekInMonthText;
    private String hourText;
    private String timeText;
    private String amPm;
    private String monthName;
    private String weekdayName;
    private ImageView wifiIcon;
    private ImageView airplaneIcon;
    private ImageView bluetoothIcon;
    private ImageView chargingIcon;
    private ImageView batteryIcon;
    private TextView carrierNameText;
    private LinearLayout signalLayout;
    private TextView timeLabel;
    private TextView amPmLabel;
    private TextView dateLabel;
    private Typeface timeTypeface;
    private Typeface dateTypeface;
    private LinearLayout dayInfoLayout;
    private Bitmap backgroundBitmap;
    /**
     * The "SAVE" preferences file, which holds MOBINAME, SIGNAL and BATTERY.
     */
    private SharedPreferences preferences;
    /**
     * TIME_TICK arrives once a minute. Each tick starts a new UpdateTimeTask, because an AsyncTask
     * instance can only be executed once.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
                new UpdateTimeTask().execute();
            }
        }
    };
    /**
     * Set in onCreate and used by the listeners, receivers and static helpers that need a Context.
     */
    private static Context appContext = null;
    /**
     * Assigned only in registerPhoneListeners. onDestroy uses this field to unregister both phone
     * listeners.
     */
    private TelephonyManager telephonyManager;
    private SignalStrengthListener signalStrengthListener;
    public static GenneralLockScreenService instance;

    /**
     * Returns null until the first onCreate runs.
     */
    public static GenneralLockScreenService getInstance() {
        return instance;
    }


    private CallStateListener callStateListener;
    private SystemKeyListener homeKeyHandler;
    /**
     * Null means no lock view has been added yet. onCreate builds the window only in that case,
     * and onDestroy sets it back to null.
     */
    public static WindowManager windowManager = null;
    private LockScreenPagerAdapter pagerAdapter;
    public ViewPager pager;

    /**
     * Android creates the service itself, and all setup happens in onCreate.
     */
    public GenneralLockScreenService() {
    }


    /**
     * The order matters. Receivers come first, then preferences and the static context. Next the
     * window is built, because applyStatusVisibility, updateCarrierName and the charging check
     * below all touch views that only bindViews finds.
     */
    @Override
    public void onCreate() {
        registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        registerReceiver(this.powerConnectReceiver, new IntentFilter("android.intent.action.ACTION_POWER_CONNECTED"));
        registerReceiver(this.powerDisconnectReceiver, new IntentFilter("android.intent.action.ACTION_POWER_DISCONNECTED"));
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(this.wifiReceiver, networkFilter);
        registerReceiver(this.airplaneReceiver, new IntentFilter("android.intent.action.AIRPLANE_MODE"));
        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        registerReceiver(this.closeDialogsReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Must be assigned before applyStatusVisibility and updateCarrierName, which read it.
        preferences = getSharedPreferences("SAVE", MODE_PRIVATE);

        // initWindowParams gets the window service through appContext, and PreferenceHelper is
        // initialised with it, so both assignments come before those calls.
        appContext = this;
        instance = this;
        PreferenceHelper.init(appContext);
        if (windowManager == null) {
            initWindowParams();
            inflateView();
            addViewToWindow();
        }
        PreferenceHelper.putString(appContext, "VIEWSERVICE_RUNNING", "Yes");
        applyStatusVisibility();
        updateCarrierName();
        // The power broadcasts report only changes, so the current charging state is queried once
        // here at startup.
        if (this.isCharging(this)) {
            this.chargingIcon.setVisibility(View.VISIBLE);
            this.batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery_fill_charging));
        }
        homeKeyHandler = new HomeKeyHandler();
        callStateListener = new CallStateListener();
        // This local shadows the telephonyManager field, which registerPhoneListeners assigns just
        // after.
        TelephonyManager telephonyManager = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE));
        telephonyManager.listen(callStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        registerPhoneListeners();

        super.onCreate();
    }

    /**
     * Releases what onCreate took, so that a service created again in this process registers and
     * builds its window anew.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(this.batteryReceiver);
        unregisterReceiver(this.powerConnectReceiver);
        unregisterReceiver(this.powerDisconnectReceiver);
        unregisterReceiver(this.wifiReceiver);
        unregisterReceiver(this.airplaneReceiver);
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(timeTickReceiver);
        unregisterReceiver(this.closeDialogsReceiver);
        // Passing LISTEN_NONE stops callbacks for that listener.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
        windowManager.removeView(rootView);
        windowManager = null;
        super.onDestroy();
    }

    /**
     * Describes a full-screen, portrait, transparent window that is placed directly through the
     * window manager, not through an activity.
     */
    private void initWindowParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // FLAG_NOT_FOCUSABLE keeps key input away from this window, so home and recent-apps
        // presses arrive through the close-dialogs broadcast instead. FLAG_KEEP_SCREEN_ON holds
        // the display on while the view is attached.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSPARENT;
        // A system-level window type, so the view is stacked above ordinary app windows.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // API 21 and later get a translucent status bar; earlier versions get the
        // system-bar-background flag instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        else
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        // Keeps an existing static manager and fetches one only when none is stored.
        if (windowManager == null) {
            windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    /**
     * Safe to call repeatedly, since each step runs only when its field is still null. The null
     * parent is there because the view is attached straight to the window manager rather than to a
     * view group.
     */
    private void inflateView() {
        if (layoutInflater == null)
            layoutInflater = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.layout_lockscreen_viewpager,
                    null);
        }
    }

    /**
     * Requests immersive full screen with the navigation and status bars hidden. Any exception,
     * such as the one from a null rootView, is only printed.
     */
    public void hideSystemUi() {
        try {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Showing tolerates a missing rootView and still reapplies the immersive flags. Hiding expects
     * the view to have been inflated already.
     */
    public void setLockScreenVisible(boolean isVisible) {
        if (isVisible) {
            if (rootView != null) {
                rootView.setVisibility(View.VISIBLE);
            }
            hideSystemUi();
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the manager, the view and the params all exist. The immersive flags go
     * on before addView so the view is attached already hidden-bar. bindViews runs last because
     * its clock task and background load fill in views it finds.
     */
    private void addViewToWindow() {
        if (windowManager != null && rootView != null
                && layoutParams != null) {
            hideSystemUi();
            windowManager.addView(rootView, layoutParams);
            rootView.setFocusableInTouchMode(true);
            initViewPager();
            bindViews();
        }
    }

    /**
     * Looks up every status, clock and background view in the inflated tree. Once bound, it starts
     * the first clock update, loads the background and hides the blur overlay with alpha 0 until a
     * page-0 swipe with a passcode raises it.
     */
    private void bindViews() {
        carrierNameText = rootView.findViewById(R.id.tv_mobi);
        batteryPercentText = rootView.findViewById(R.id.tv_batter);
        wifiIcon = rootView.findViewById(R.id.img_wifi);
        airplaneIcon = rootView.findViewById(R.id.img_plane);
        bluetoothIcon = rootView.findViewById(R.id.img_bluetooth);
        chargingIcon = rootView.findViewById(R.id.img_charging);
        batteryIcon = rootView.findViewById(R.id.img_batter);
        signalLayout = rootView.findViewById(R.id.ln_battery);
        signalBar1 = rootView.findViewById(R.id.img_batt1);
        signalBar2 = rootView.findViewById(R.id.img_batt2);
        signalBar3 = rootView.findViewById(R.id.img_batt3);
        signalBar4 = rootView.findViewById(R.id.img_batt4);
        timeLabel = rootView.findViewById(R.id.txv_layout_unlock_time);
        amPmLabel = rootView.findViewById(R.id.txv_layout_unlock_am);
        dateLabel = rootView.findViewById(R.id.txv_layout_unlock_day);
        dayInfoLayout = rootView.findViewById(R.id.lnl_inforDay);
        backgroundLayout = rootView.findViewById(R.id.frl_lock_screen_background);
        blurringView = rootView.findViewById(R.id.blurring_view);
        blurBackground = rootView.findViewById(R.id.giv_lockscreen_blurbackground);

        new UpdateTimeTask().execute();
        loadBackgroundImage();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        blurringView.setAlpha(0);
    }

    /**
     * Locking records LIGHT_NOW as LOCK, unless a call is in progress, and marks the service as
     * running. It then shows the existing view reset to page 1 with a full background, or builds
     * the window if there is none. Unlocking records UNLOCK, hides the view, moves it back to page
     * 1 and clears the blur, so the next lock starts from the main page.
     */
    public void setLocked(boolean isLocked) {

        if (isLocked) {
            if (!inCall)
                PreferenceHelper.putString(appContext, "LIGHT_NOW", "LOCK");
            PreferenceHelper.putString(appContext, "VIEWSERVICE_RUNNING", "Yes");
            // Both rootView and pager must exist for a plain show. Otherwise the window is built
            // again from scratch.
            if (rootView != null && pager != null) {
                rootView.setVisibility(View.VISIBLE);
                pager.setCurrentItem(1);
                backgroundLayout.setAlpha(1);
            } else {
                inflateView();
                addViewToWindow();
            }
            new UpdateTimeTask().execute();
            hideSystemUi();
            // A stored "name" of "0" selects the default hint text. Any other value is shown as
            // the hint itself.
            if (PreferenceHelper.getString(appContext, "name")
                    .equalsIgnoreCase("0"))
                LockScreenLayout.unlockHintText.setText(getResources()
                        .getString(R.string.press_home_to_unlock));
            else
                LockScreenLayout.unlockHintText.setText(PreferenceHelper
                        .getString(appContext, "name"));
            // The panel is a static field of LockScreenLayout, so it is only touched once that
            // layout has an instance.
            if (LockScreenLayout.getInstance() != null) {
                LockScreenLayout.slidingPanel
                        .setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        } else {
            if (!inCall)
                PreferenceHelper.putString(appContext, "LIGHT_NOW", "UNLOCK");
            PreferenceHelper.putString(appContext, "VIEWSERVICE_RUNNING", "No");
            rootView.setVisibility(View.GONE);
            pager.setCurrentItem(1);
            blurringView.setAlpha(0);
        }
    }

    /**
     * Hooks the pager to the adapter, starts it on page 1 and forwards each scroll to the
     * service's own onPageScrolled with the offset clamped to 0..1.
     */
    private void initViewPager() {
        pager = rootView.findViewById(R.id.vpg_layout_lockscreen_bettery);
        pagerAdapter = new LockScreenPagerAdapter(GenneralLockScreenService.this);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Traced: an offset of -0.2 becomes 0, and 1.3 becomes 1.
                float offset = positionOffset < 0 ? 0 : positionOffset;
                offset = offset > 1 ? 1 : offset;
                GenneralLockScreenService.this.onPageScrolled(position, offset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // pageIndex keeps the position given here. onPageScrolled shows the signal row, as
                // the settings allow, off page 0 only while it is 1.
                pageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    /**
     * position is the left page of the pair on screen, so dragging between pages 0 and 1 reports
     * position 0 with an offset that rises from 0 at page 0 to 1 at page 1. Any scroll involving
     * page 0 hides the signal row.
     */
    private void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position == 0) {
            signalLayout.setVisibility(View.GONE);
        } else {
            if (pageIndex == 1)
                applyStatusVisibility();
        }
        if (position == 0) {
            // With SetPasscode "No", the background alpha follows the offset and fades out toward
            // page 0. Any other value raises the blur instead, with alpha 1 minus the offset.
            // Traced: an offset of 0.25 gives a background alpha of 0.25 in the first case, or a
            // blur alpha of 0.75 in the second.
            if (PreferenceHelper.getString(appContext, "SetPasscode")
                    .equalsIgnoreCase("No")) {
                backgroundLayout.setAlpha(positionOffset);
            } else {
                Log.d("blurring_view", "blurring_view");
                blurringView.setAlpha(1 - positionOffset);
                // The radius is set again on every scroll callback while in this branch.
                blurringView.setBlurRadius(15);
            }

            // Offset 0 and pixel offset 0 together mean the pager has settled on page 0. The lock
            // is released and the notifications cleared only in that state, and only when
            // SetPasscode is "No".
            if ((positionOffset == 0 && positionOffsetPixels == 0)
                    && PreferenceHelper.getString(appContext, "SetPasscode")
                            .equalsIgnoreCase("No")) {
                // A new player is created on each unlock and releases itself on completion. If
                // create returns null, no sound is played.
                if (PreferenceHelper
                        .getString(appContext, "Screen_Sound")
                        .equalsIgnoreCase("Yes")) {
                    MediaPlayer unlockSound = MediaPlayer.create(
                            appContext, R.raw.screen_sound);
                    if (unlockSound != null) {
                        unlockSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        unlockSound.start();
                    }
                }
                if (PreferenceHelper.getString(appContext, "Vibrate")
                        .equalsIgnoreCase("Yes")) {
                    VibrateHelper.vibrate(appContext);
                }
                // Tells the main activity about the unlock, but only if an instance of it exists.
                if (ILockMainActivity.getInstance() != null) {
                    ILockMainActivity.getInstance().onLockScreenUnlocked();
                }
                setLocked(false);
                LockScreenLayout.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                // Sends one broadcast per stored notification, carrying the clearnoti command and
                // the notification's package. Below API 21 the numeric id is attached, and from 21
                // on the key string.
                if (LockScreenLayout.notifications.size() != 0
                        && LockScreenLayout.notifications != null) {
                    for (int i = 0; i < LockScreenLayout.notifications.size(); i++) {
                        Intent localIntent = new Intent(
                                "com.noti.NOTIFICATION_LISTENER_SERVICE");
                        localIntent.putExtra(
                                "commandNotiLockOS10",
                                "clearnoti");
                        localIntent.putExtra("packagerNoti",
                                LockScreenLayout.notifications.get(i).getPackageName());
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                            localIntent.putExtra("idNotyRemove", LockScreenLayout.notifications.get(i).getId());
                        } else {
                            localIntent.putExtra("idNotyRemove", LockScreenLayout.notifications.get(i).getKey());
                        }
                        appContext.sendBroadcast(localIntent);
                    }
                }
            }
        } else if (position == 1
                && positionOffset == 0 && positionOffsetPixels == 0) {
            backgroundLayout.setAlpha(1);
            blurringView.setAlpha(0);
        } else if (position == 2
                && (positionOffset == 0 && positionOffsetPixels == 0)) {
            CameraLockScreenDefault.getInstance().openCamera();
        }
    }

    /**
     * Returns null because the service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Passing a null receiver returns the last sticky battery broadcast without registering
     * anything. The result is true when the status is charging or the plug is USB or AC. Traced:
     * an AC plug with a full-battery status still gives true through the plug check. Missing
     * extras default to -1, which matches neither check.
     */
    private boolean isCharging(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

        return usbCharge || acCharge || isCharging;
    }

    /**
     * MOBINAME defaults to the current carrier name. Three cases follow: an empty saved name with
     * a current name shows the current one, an empty current name shows the no-SIM string whatever
     * is saved, and otherwise the saved name is shown. Traced: saved "" and current "Net" shows
     * "Net"; saved "Net" and current "" shows no-SIM.
     */
    private void updateCarrierName() {
        String savedCarrierName = preferences.getString("MOBINAME",
                CarrierHelper.getCarrierName(this));
        if (savedCarrierName.equalsIgnoreCase("") && !CarrierHelper.getCarrierName(this).equalsIgnoreCase(
                "")) {
            carrierNameText.setText(CarrierHelper.getCarrierName(this));

        } else if (CarrierHelper.getCarrierName(this).equalsIgnoreCase(
                "")) {
            String noSimRes = getResources()
                    .getString(R.string.no_sim);
            carrierNameText.setText(noSimRes);
        } else {
            carrierNameText.setText(savedCarrierName);
        }
    }

    /**
     * An imageid of "0" means the background comes from a file path or the bundled drawable, and
     * any other value is handed to ImageIdBitmapLoader. Each callback stores the bitmap, sets it
     * on the blur background and points four blurring views at backgroundLayout. Only the id
     * branch also sets the lock page's blur radius to 20.
     */
    public void loadBackgroundImage() {
        if (PreferenceHelper.getString(appContext, "imageid").equalsIgnoreCase("0")) {
            String imgPath = null;
            // An empty ImagePath leaves imgPath null, and that null is what goes to
            // ImagePathBitmapLoader.
            if (!PreferenceHelper.getString(appContext, "ImagePath")
                    .equalsIgnoreCase("")) {
                imgPath = PreferenceHelper.getString(appContext, "ImagePath");
            }
            // The constant comes first so a null imgPath is simply unequal rather than throwing.
            if ("0".equals(imgPath)) {
                new ResourceBitmapLoader(appContext, new ResourceBitmapLoader.Callback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        backgroundBitmap = bitmap;
                        blurBackground
                                .setBitmapBackground(backgroundBitmap);
                        blurringView
                                .setBlurredView(backgroundLayout);
                        ControlPage0Layout.blurringView
                                .setBlurredView(backgroundLayout);
                        LockScreenLayout.blurringView
                                .setBlurredView(backgroundLayout);
                        MusicPage1Layout.getInstance().blurringView
                                .setBlurredView(backgroundLayout);
                    }

                }).execute(R.drawable.icon_bg_lockscreen);
            } else {
                new ImagePathBitmapLoader(appContext, new ImagePathBitmapLoader.Callback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        backgroundBitmap = bitmap;
                        blurBackground
                                .setBitmapBackground(backgroundBitmap);
                        blurringView
                                .setBlurredView(backgroundLayout);
                        ControlPage0Layout.blurringView
                                .setBlurredView(backgroundLayout);
                        LockScreenLayout.blurringView
                                .setBlurredView(backgroundLayout);
                        MusicPage1Layout.getInstance().blurringView
                                .setBlurredView(backgroundLayout);
                    }

                }).execute(imgPath);
            }
        } else {
            String imgId = PreferenceHelper.getString(appContext, "imageid");
            new ImageIdBitmapLoader(appContext, new ImageIdBitmapLoader.Callback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    backgroundBitmap = bitmap;
                    blurBackground
                            .setBitmapBackground(backgroundBitmap);
                    blurringView
                            .setBlurredView(backgroundLayout);
                    ControlPage0Layout.blurringView
                            .setBlurredView(backgroundLayout);
                    LockScreenLayout.blurringView.setBlurRadius(20);
                    LockScreenLayout.blurringView
                            .setBlurredView(backgroundLayout);
                    MusicPage1Layout.getInstance().blurringView
                            .setBlurredView(backgroundLayout);
                }

            }).execute(imgId);
        }
    }

    /**
     * SIGNAL controls the signal row and BATTERY controls the battery percent text. Both default
     * to shown when the key is absent.
     */
    private void applyStatusVisibility() {
        boolean showSignal = preferences.getBoolean("SIGNAL", true);
        boolean showBattery = preferences.getBoolean("BATTERY", true);
        if (showSignal) {
            signalLayout.setVisibility(View.VISIBLE);
        } else {
            signalLayout.setVisibility(View.GONE);
        }
        if (showBattery) {
            batteryPercentText.setVisibility(View.VISIBLE);
        } else {
            batteryPercentText.setVisibility(View.GONE);
        }
    }

    /**
     * Assigns the telephonyManager field that onDestroy later uses to unregister both phone
     * listeners.
     */
    private void registerPhoneListeners() {
        signalStrengthListener = new SignalStrengthListener();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Maps the GSM signal strength to bars: 0 shows none, 1–5 one, 6–10 two, 11–15 three, and any
     * other value all four. Traced: a strength of 12 shows three bars. An absent SIM hides every
     * bar, whatever the strength.
     */
    class SignalStrengthListener extends PhoneStateListener {
        private SignalStrengthListener() {
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Fetches the telephony service again on each callback to read the current SIM state.
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            int simState = tm.getSimState();
            if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                signalBar1.setVisibility(View.GONE);
                signalBar2.setVisibility(View.GONE);
                signalBar3.setVisibility(View.GONE);
                signalBar4.setVisibility(View.GONE);
            } else {
                if (signalStrength.getGsmSignalStrength() == 0) {
                    signalBar1.setVisibility(View.GONE);
                    signalBar2.setVisibility(View.GONE);
                    signalBar3.setVisibility(View.GONE);
                    signalBar4.setVisibility(View.GONE);
                } else if (signalStrength.getGsmSignalStrength() > 0 &&
                        signalStrength.getGsmSignalStrength() <= 5) {
                    signalBar1.setVisibility(View.VISIBLE);
                    signalBar2.setVisibility(View.GONE);
                    signalBar3.setVisibility(View.GONE);
                    signalBar4.setVisibility(View.GONE);
                } else if (signalStrength.getGsmSignalStrength() > 5 &&
                        signalStrength.getGsmSignalStrength() <= 10) {
                    signalBar1.setVisibility(View.VISIBLE);
                    signalBar2.setVisibility(View.VISIBLE);
                    signalBar3.setVisibility(View.GONE);
                    signalBar4.setVisibility(View.GONE);
                } else if (signalStrength.getGsmSignalStrength() > 10 &&
                        signalStrength.getGsmSignalStrength() <= 15) {
                    signalBar1.setVisibility(View.VISIBLE);
                    signalBar2.setVisibility(View.VISIBLE);
                    signalBar3.setVisibility(View.VISIBLE);
                    signalBar4.setVisibility(View.GONE);
                } else {
                    signalBar1.setVisibility(View.VISIBLE);
                    signalBar2.setVisibility(View.VISIBLE);
                    signalBar3.setVisibility(View.VISIBLE);
                    signalBar4.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Ringing and off-hook set inCall before calling setLocked(false), so hiding the lock for the
     * call does not overwrite LIGHT_NOW. On idle, inCall is cleared first, so relocking writes
     * LOCK again. The lock returns only when LIGHT_NOW was still LOCK.
     */
    public class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(final int state, final String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    inCall = false;
                    if (PreferenceHelper.getString(appContext, "LIGHT_NOW")
                            .equalsIgnoreCase("LOCK")) {
                        setLocked(true);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    inCall = true;
                    setLocked(false);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    inCall = true;
                    setLocked(false);
                    break;
            }
        }
    }

    /**
     * While the lock screen shows, the home and recent-apps keys take the pager to page 0, where
     * onPageScrolled applies the unlock rules; while it is hidden they do nothing.
     */
    class HomeKeyHandler implements SystemKeyListener {
        @Override
        public void onHomeKey() {
            if (rootView.getVisibility() == View.VISIBLE) {
                pager.setCurrentItem(0, false);
            }
        }

        @Override
        public void onRecentApps() {
            onHomeKey();
        }
    }

    /**
     * Fills in the time and date strings in doInBackground and writes them to the labels in
     * onPostExecute. A new instance is needed for each update.
     */
    class UpdateTimeTask extends AsyncTask<Void, Void, Void> {

        private UpdateTimeTask() {
        }

        /**
         * Stores the "onsound" flag in the "dovui" preferences. commit writes synchronously, which
         * here happens on the task's worker thread.
         */
        public void setSoundFlag(Context context, boolean flag) {
            SharedPreferences prefs = context.getSharedPreferences("dovui",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("onsound", flag);
            editor.commit();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reloads both typefaces on every run. Calendar.HOUR is the 12-hour value from 0 to 11,
         * and single-digit values are zero-padded: hour 7 becomes "07". The default is a 12-hour
         * clock with an AM/PM marker, and TimeFormat "Yes" keeps that. "No" switches to "k:mm",
         * the 1–24 hour clock, with an empty marker. Traced at 13:05: "h:mm" gives "1:05" with
         * "PM", while "k:mm" gives "13:05".
         */
        protected Void computeTime(Void... params) {
            timeTypeface = Typeface.createFromAsset(
                    appContext.getAssets(), "fonts/bold-font.ttf");
            dateTypeface = Typeface.createFromAsset(
                    appContext.getAssets(), "fonts/bold-font.ttf");
            Calendar cal = Calendar.getInstance();
            int weekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
            int hour = cal.get(Calendar.HOUR);
            dayOfMonthText = String.valueOf(cal
                    .get(Calendar.DAY_OF_MONTH));
            dayOfWeekInMonthText = String.valueOf(weekInMonth);
            hourText = String.valueOf(hour);

            if (hourText.length() < 2) {
                hourText = "0" + hourText;
            }
            if (dayOfWeekInMonthText.length() < 2) {
                dayOfWeekInMonthText = "0" + dayOfWeekInMonthText;
            }
            Date date = new Date();
            timeText = new SimpleDateFormat("h:mm").format(date);
            amPm = new SimpleDateFormat("a").format(date);
            if (PreferenceHelper.getString(appContext, "TimeFormat")
                    .equalsIgnoreCase("Yes")) {
                date = new Date();
                timeText = new SimpleDateFormat("h:mm")
                        .format(date);
                amPm = new SimpleDateFormat("a").format(date);
            }

            if (PreferenceHelper.getString(appContext, "TimeFormat")
                    .equalsIgnoreCase("No")) {
                date = new Date();
                timeText = new SimpleDateFormat("k:mm")
                        .format(date);
                amPm = "";
            }

            // Month and weekday names come from the default locale.
            monthName = new SimpleDateFormat("MMMM").format(cal.getTime());
            weekdayName = new SimpleDateFormat("EEEE").format(new Date());
            setSoundFlag(appContext, true);
            return null;
        }

        /**
         * The handler is created on the thread running onPostExecute, which is the main thread.
         * Calling run() instead of start() runs the body on that same thread, which is what allows
         * it to set the label text.
         */
        protected void onTimeUpdated(Void result) {
            super.onPostExecute(result);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            timeLabel.setTypeface(timeTypeface);
                            String language = Locale.getDefault()
                                    .getLanguage();
                            // A "vi" language puts the day before the month; every other language
                            // puts the month first. The date typeface is applied only in the
                            // second branch.
                            boolean isVietnamese = language.equals("vi");
                            timeLabel.setText(timeText);
                            amPmLabel.setText(amPm);
                            if (isVietnamese) {
                                dateLabel
                                        .setText(weekdayName + ", "
                                                + dayOfMonthText + " "
                                                + monthName);
                            } else {
                                dateLabel
                                        .setText(weekdayName + ", "
                                                + monthName + " "
                                                + dayOfMonthText);
                                dateLabel.setTypeface(dateTypeface);
                            }
                        }
                    }).run();
                }
            });
        }

        /**
         * Delegates to computeTime on the worker thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return computeTime(params);
        }

        /**
         * Runs on the main thread and hands the finished values to onTimeUpdated.
         */
        @Override
        protected void onPostExecute(Void result) {
            onTimeUpdated(result);
        }
    }
}
