/*
 * Robolectric tests of Home, driven through its views, its public callbacks and FakeServer. setUp
 * grants all six permissions, chooses device login and names the device "Van 1", and each test
 * adjusts AppData before start. The tests then check the grid pages, the page dots, the screens
 * started, the status title, the Alert service and logout. start builds a new Home through resume.
 * tearDown pauses the last Home, so every test must call start at least once.
 */
package com.fw.gps.xinmai;

import static com.fw.gps.xinmai.Start.idleUntil;
import static com.fw.gps.xinmai.Start.pages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fw.gps.xinmai.activity.Home;
import com.fw.gps.xinmai.activity.Login;
import com.fw.gps.xinmai.activity.Web;
import com.fw.gps.xinmai.service.Alert;
import com.fw.gps.xinmai.util.AppData;
import com.fw.gps.xinmai.util.Application;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The permissions granted in setUp; the permission test expects Home to request exactly these,
     * in this order.
     */
    private static final String[] SIX = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.VIBRATE};

    private Application app;
    private AppData appData;
    private SharedPreferences prefs;
    private FakeServer server;
    private ActivityController<Home> controller;

    @Before
    public void setUp() throws Exception {
        app = (Application) RuntimeEnvironment.getApplication();
        appData = AppData.GetInstance(app);
        // The same file AppData uses, with mode 0 equal to MODE_PRIVATE, so tests can write keys
        // that AppData has no setter for.
        prefs = app.getSharedPreferences("AppData", 0);
        // Binds the server_address port; tearDown stops it so the next test can bind again.
        server = new FakeServer(app);
        shadowOf(app).grantPermissions(SIX);
        // Device login, which the grid test contrasts with account login, where model and voice
        // come from the device list.
        appData.setLoginType(1);
        appData.setSelectedDeviceName("Van 1");
    }

    @After
    public void tearDown() {
        controller.pause();
        server.stop();
    }

    private Home start() {
        // setup runs the lifecycle through resume; each call replaces controller, so only the last
        // Home is paused in tearDown.
        controller = Robolectric.buildActivity(Home.class).setup();
        return controller.get();
    }

    /** Starts Home with a selected device, so that it asks the server for the status at once. */
    private Home startPolling(String answer) {
        server.answer = answer;
        appData.setSelectedDevice(1);
        Home home = start();
        // Waits until FakeServer has recorded at least one request.
        idleUntil(() -> !server.requests.isEmpty());
        return home;
    }

    /** The grid's buttons; each one's label is the next view in its cell. */
    private static List<Button> buttons(View view, List<Button> buttons) {
        if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
        return buttons;
    }

    private static String label(Button button) {
        // Takes the parent's child at index 1 as the label, so each cell must hold the button
        // first and its TextView second.
        return ((TextView) ((ViewGroup) button.getParent()).getChildAt(1)).getText().toString();
    }

    private static void click(Home home, String label) {
        for (Button button : buttons(home.findViewById(R.id.viewFlipper), new ArrayList<>())) {
            // Clicks every button whose label matches, not only the first.
            if (label(button).equals(label)) {
                button.performClick();
            }
        }
    }

    /** The index of the filled dot, the others being hollow. */
    private static int filledDot(Home home) {
        LinearLayout dots = home.findViewById(R.id.ll_home_viewflipper_roundLayout);
        List<Integer> drawables = new ArrayList<>();
        for (int i = 0; i < dots.getChildCount(); i++) {
            drawables.add(shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
        }
        // Exactly one dot may differ from hollow_point; indexOf then returns -1 if that dot is not
        // solid_point.
        assertEquals(drawables.size() - 1, drawables.stream().filter(id -> id == R.drawable.hollow_point).count());
        return drawables.indexOf(R.drawable.solid_point);
    }

    private String title(Home home) {
        return ((TextView) home.findViewById(R.id.textView_Title)).getText().toString();
    }

    @Test
    public void gridFollowsTheDeviceAndSettingsOnEveryResume() throws Exception {
        appData.setSelectedDeviceModel(94);
        appData.setSelectedDeviceVoice(1);
        appData.setHasRisk(true);
        appData.setUserId(7);
        Home home = start();
        // With model 94, voice 1, risk and user 7, the 16 entries fill page one with 9 and page
        // two with 7, padded by two empty labels to 9 cells.
        assertEquals(Arrays.asList(
                Arrays.asList("Tracking", "History", "Geofence", "Command", "Photos", "Parking", "Mileage", "Recording", "Device info"),
                Arrays.asList("Messages", "Risk", "User info", "Nearby", "Alarms", "Map cache", "Logout", "", "")),
                pages(home));
        assertEquals(0, filledDot(home));

        // Account login: model and voice are those of the selected device in the device list.
        appData.setLoginType(0);
        appData.setSelectedDevice(2);
        // Device 2 in this list gives model 93 and voice 0, which Home must take from here under
        // account login.
        Application.SetDeviceListArray(new JSONArray("[{\"id\":1,\"model\":110,\"voice\":1},{\"id\":2,\"model\":93,\"voice\":0}]"));
        appData.setHasRisk(false);
        appData.setUserId(0);
        prefs.edit().putInt("MapType", 1).apply();
        // Pause and resume must rebuild the grid: 11 entries, with one empty label padding the
        // second page to 3 cells, and the dot back on page 0.
        controller.pause().resume();
        assertEquals(Arrays.asList(
                Arrays.asList("Tracking", "History", "Geofence", "Command", "Parking", "Mileage", "Device info", "Messages", "OBD"),
                Arrays.asList("Alarms", "Logout", "")),
                pages(home));
        assertEquals(0, filledDot(home));
    }

    @Test
    public void flingOfMoreThan100PixelsTurnsThePageAndMovesTheDot() {
        Home home = start();
        ViewFlipper flipper = home.findViewById(R.id.viewFlipper);
        MotionEvent at300 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0);
        MotionEvent at240 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 240, 100, 0);
        MotionEvent at140 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 140, 100, 0);

        // A 60-pixel move (300 to 240) is too short and returns false; 160 pixels leftward turns
        // to page 1, and the same distance rightward turns back.
        assertFalse(home.onFling(at300, at240, 0, 0));
        assertTrue(home.onFling(at300, at140, 0, 0));
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(1, filledDot(home));
        assertTrue(home.onFling(at140, at300, 0, 0));
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(0, filledDot(home));
    }

    @Test
    public void everyEntryStartsItsScreenUnderItsLabel() {
        TreeSet<String> screens = new TreeSet<>();
        appData.setSelectedDeviceVoice(1);
        appData.setUserId(7);
        // Models 94, 110 and 93 together show every entry; voice 1 and user 7 keep those entries
        // in the grid.
        for (int model : new int[] {94, 110, 93}) {
            appData.setSelectedDeviceModel(model);
            for (Button button : buttons(start().findViewById(R.id.viewFlipper), new ArrayList<>())) {
                button.performClick();
                Intent intent = shadowOf(app).getNextStartedActivity();
                // Entries that start no activity are skipped, and each started screen must carry
                // its button's label in the manifest.
                if (intent != null) {
                    // getShortClassName gives ".activity.Name" relative to the package, so the
                    // replace leaves the bare class name.
                    screens.add(intent.getComponent().getShortClassName().replace(".activity.", ""));
                    assertEquals(label(button), app.getPackageManager().resolveActivity(intent, 0)
                            .loadLabel(app.getPackageManager()).toString());
                }
            }
            // Pauses this model's Home before the next start replaces controller.
            controller.pause();
        }
        assertEquals(new TreeSet<>(Arrays.asList("AlarmSet", "Audio", "DeviceHistory", "DeviceInfo", "DeviceMessage",
                "DeviceTracking", "DeviceZone", "InstrumentDisplay", "MileageCount", "Navigation", "OfflineMap",
                "Parking", "Photo", "Setting", "UserInfo", "WLLock")), screens);
    }

    @Test
    public void riskEntryOpensWebWithItsUrlAndTitleOnlyWhenAUrlIsStored() {
        appData.setHasRisk(true);
        Home home = start();
        click(home, "Risk");
        // With no stored URL, the default "", clicking Risk starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        appData.setRiskUrl("http://127.0.0.1/risk");
        click(home, "Risk");
        // Builds Web from the intent Home started, so the title and URL extras are the ones Home
        // put there.
        Web web = Robolectric.buildActivity(Web.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Risk", web.getTitle().toString());
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/risk", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void asksForAllSixPermissionsWhenAnyIsMissing() {
        // With every permission granted, nothing is requested.
        assertNull(shadowOf(start()).getLastRequestedPermission());
        controller.pause();

        shadowOf(app).denyPermissions(Manifest.permission.VIBRATE);
        // Denying only VIBRATE must make Home request all six permissions again.
        assertEquals(Arrays.asList(SIX), Arrays.asList(shadowOf(start()).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void alertRunsInTheForegroundOutsideXgModeOnly() {
        start();
        Intent intent = shadowOf(app).getNextStartedService();
        // Creating the service from Home's intent must post a foreground notification whose
        // channel exists.
        Alert alert = Robolectric.buildService(Alert.class, intent).create().startCommand(0, 1).get();
        Notification notification = shadowOf(alert).getLastForegroundNotification();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        controller.pause();

        // With XG on, Home must start no service.
        prefs.edit().putBoolean("XG", true).apply();
        start();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void backShowsTheExitDialogCancelClosesItAndOtherKeysPass() {
        Home home = start();
        // Back returns true and opens the exit dialog; cancel closes the dialog without finishing
        // Home.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit the app?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> true);
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        // Other keys return false, so they pass on unhandled.
        assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void statusAnswerSetsTitleAlarmAndHiddenFlag() throws Exception {
        // "2:00" and "1,2" must reach the server URL-encoded as 2%3A00 and 1%2C2.
        prefs.edit().putString("TimeZone", "2:00").putString("AlarmSet", "1,2").apply();
        Home home = startPolling("{\"state\":0,\"status\":\"1-36km/h\",\"yinshen\":\"1\",\"warnTime\":\"08:15\",\"warnTxt\":\"Overspeed\"}");
        // Lookaheads accept the parameters in any order, since WebService sends them in HashMap
        // order.
        assertTrue(server.requests.get(0).matches(
                "/GetDeviceStatus\\?(?=.*DeviceID=1)(?=.*TimeZones=2%3A00)(?=.*FilterWarn=1%2C2)(?=.*Language=en).*"));
        // Status "1-36km/h" must become "Moving 36km/h" after the device name.
        assertEquals("Van 1 Moving 36km/h", title(home));
        TextView alarm = home.findViewById(R.id.textView_alarm);
        assertEquals(View.VISIBLE, ((View) alarm.getParent()).getVisibility());
        assertEquals("08:15 Overspeed", alarm.getText().toString());
        // yinshen "1" must set the private isHidden field, read here by reflection.
        Field hidden = Home.class.getDeclaredField("isHidden");
        hidden.setAccessible(true);
        assertTrue(hidden.getBoolean(home));
    }

    @Test
    public void plainStatusCodeNamesDormantFor106AndOfflineOtherwise() {
        appData.setSelectedDeviceModel(106);
        // A status of 3 with model 106 must read "Dormant", followed by a trailing space because
        // no speed follows.
        Home home = startPolling("{\"state\":0,\"status\":3,\"yinshen\":\"0\",\"warnTime\":\"\",\"warnTxt\":\"\"}");
        assertEquals("Van 1 Dormant ", title(home));
        TextView title = home.findViewById(R.id.textView_Title);
        // The title size is 21 scaled by density, in pixels; empty warning fields hide the alarm
        // row.
        assertEquals(21 * home.getResources().getDisplayMetrics().density, title.getTextSize(), 0.01);
        assertEquals(View.GONE, home.findViewById(R.id.linearlayout_alarm).getVisibility());

        appData.setSelectedDeviceModel(94);
        controller.pause().resume();
        // Resume polls again, so the second request carries model 94, for which status 3 reads
        // "Offline".
        idleUntil(() -> server.requests.size() == 2);
        assertEquals("Van 1 Offline ", title(home));
    }

    @Test
    public void state3001LogsOutToLogin() {
        appData.setLogin(true);
        // State 3001 must clear Login, stop Alert, start Login and finish Home.
        Home home = startPolling("{\"state\":3001}");
        assertFalse(prefs.getBoolean("Login", true));
        assertEquals(Alert.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutInXgModeTellsTheServerThenOpensLogin() {
        prefs.edit().putBoolean("XG", true).apply();
        appData.setLoginType(0);
        appData.setUserId(7);
        server.answer = "1";
        Home home = start();
        // Logout asks for confirmation first; the positive button must send ExitAndroid with ID 7
        // and TypeID 0.
        click(home, "Logout");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(server.requests.get(0).matches("/ExitAndroid\\?(?=.*ID=7)(?=.*TypeID=0).*"));
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // No service was started in XG mode, so none is stopped.
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(home.isFinishing());
    }
}
