/*
 * Launches the app's launcher activity under Robolectric, types a name and password taken from
 * system properties, clicks login and prints the outcome. main copies its two arguments into those
 * properties and then runs only the run method through JUnitCore, so run depends on main having
 * set them first. When login starts no activity, the latest toast is printed. Otherwise Home is
 * built from the started intent and the main looper is pumped until Home's title changes. Then the
 * title, the alarm text and each ViewFlipper page's labels are printed, with labels, pages and
 * idleUntil doing the view walking and looper pumping.
 */
package com.fw.gps.xinmai;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fw.gps.xinmai.activity.Home;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command, an example and not a test: starts the app in Robolectric, its host
 * here, as Android does, logs in with the name and password given on the command line, and prints
 * what Home shows after its first status answer. The server (stubs/) must be running.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Fewer than two arguments throw ArrayIndexOutOfBoundsException here, before anything
        // starts.
        System.setProperty("login.name", args[0]);
        System.setProperty("login.pass", args[1]);
        // The values travel as system properties because JUnitCore creates the test instance
        // itself, and Request.method restricts the run to the single method run.
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 whenever run returns normally, which includes a refused login that
        // only prints the toast.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The labels of a page of Home's grid, blank cells as "". */
    private static List<String> labels(View view) {
        List<String> labels = new ArrayList<>();
        // Groups are walked depth-first, so labels come out in child order across nested layouts.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                labels.addAll(labels(((ViewGroup) view).getChildAt(i)));
            }
        } else if (view instanceof TextView && !(view instanceof Button)) {
            labels.add(((TextView) view).getText().toString());
        }
        return labels;
    }

    /** The labels of each page of Home's grid. */
    public static List<List<String>> pages(Activity home) {
        ViewFlipper flipper = home.findViewById(R.id.viewFlipper);
        List<List<String>> pages = new ArrayList<>();
        // Every flipper child counts as one page, whether or not it is the one currently
        // displayed.
        for (int i = 0; i < flipper.getChildCount(); i++) {
            pages.add(labels(flipper.getChildAt(i)));
        }
        return pages;
    }

    /** Runs the main looper until done holds, for at most 5 s. */
    public static void idleUntil(BooleanSupplier done) {
        // The loop runs at most 500 rounds with a 10 ms sleep each, about 5 s plus idling time;
        // the sleep gives other threads time to post to the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowMainLooper().idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle drains whatever arrived after the final check; a timeout is not reported,
        // so the caller simply carries on with the current state.
        shadowMainLooper().idle();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The login activity's class is not named here but found through the manifest's launch
        // intent; a package without one gives null and fails on the next line.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ((EditText) login.findViewById(R.id.editText_name)).setText(System.getProperty("login.name"));
        ((EditText) login.findViewById(R.id.editText_password)).setText(System.getProperty("login.pass"));
        login.findViewById(R.id.button_login).performClick();

        // A null intent means the click started no activity, which is treated as a failed login
        // whose reason the latest toast carries.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            System.out.println("Login: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        // setup drives Home through create, start and resume before its views are read.
        ActivityController<Home> home = Robolectric.buildActivity(Home.class, next).setup();
        TextView title = home.get().findViewById(R.id.textView_Title);
        // The title is captured before waiting so that the wait ends on the first change to it.
        String name = title.getText().toString();
        idleUntil(() -> !title.getText().toString().equals(name));
        System.out.println("Title: " + title.getText());
        View alarm = home.get().findViewById(R.id.linearlayout_alarm);
        TextView alarmText = home.get().findViewById(R.id.textView_alarm);
        // The alarm text is printed only when its layout is visible, otherwise "none".
        System.out.println("Alarm: " + (alarm.getVisibility() == View.VISIBLE ? alarmText.getText() : "none"));
        List<List<String>> pages = pages(home.get());
        for (int i = 0; i < pages.size(); i++) {
            System.out.println("Page " + (i + 1) + ": " + pages.get(i));
        }
        // Home is only paused, not destroyed, before run returns.
        home.pause();
    }
}
