/*
 * Robolectric tests of Login against FakeServer: a full account login, an empty field, and a
 * refused device login. logIn fills both fields and clicks the button. WebService.SyncGet handles
 * the answer on the test thread before the click returns, so each test asserts right after logIn
 * without waiting.
 */
package com.fw.gps.xinmai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.fw.gps.xinmai.activity.Home;
import com.fw.gps.xinmai.activity.Login;
import com.fw.gps.xinmai.util.AppData;
import com.fw.gps.xinmai.util.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Application app;
    private FakeServer server;
    private Login login;

    @Before
    public void setUp() throws Exception {
        app = (Application) RuntimeEnvironment.getApplication();
        server = new FakeServer(app);
        // Login is built only after the server is listening, and setup runs its lifecycle through
        // resume.
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets both fields and clicks, which runs the request and its answer before returning.
     */
    private void logIn(String name, String pass) {
        ((EditText) login.findViewById(R.id.editText_name)).setText(name);
        ((EditText) login.findViewById(R.id.editText_password)).setText(pass);
        login.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void accountLoginKeepsTheAnswerAndOpensHome() {
        // Two devices are listed; the first, id 3, must become the selected device, and both must
        // reach the device list.
        server.answer = "{\"state\":0,\"userId\":7,\"risk\":true,\"riskUrl\":\"http://127.0.0.1/risk\",\"devices\":["
                + "{\"id\":3,\"name\":\"Van 1\",\"model\":94,\"voice\":1},{\"id\":4,\"name\":\"Car 2\",\"model\":93,\"voice\":0}]}";
        logIn("demo", "123456");

        // Without clicking the device radio button the request carries LoginType=0; lookaheads
        // allow any parameter order.
        assertTrue(server.requests.get(0).matches("/Login\\?(?=.*Name=demo)(?=.*Pass=123456)(?=.*LoginType=0).*"));
        AppData appData = AppData.GetInstance(app);
        assertEquals(0, appData.getLoginType());
        assertEquals(7, appData.getUserId());
        assertEquals(3, appData.getSelectedDevice());
        assertEquals("Van 1", appData.getSelectedDeviceName());
        assertEquals(94, appData.getSelectedDeviceModel());
        assertEquals(1, appData.getSelectedDeviceVoice());
        assertTrue(appData.HasRisk());
        assertEquals("http://127.0.0.1/risk", appData.getRiskUrl());
        assertEquals(2, Application.GetDeviceListArray().length());
        assertTrue(app.getSharedPreferences("AppData", 0).getBoolean("Login", false));
        // Login must open Home and finish itself.
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        // An empty password shows the toast and sends no request, leaving Login open.
        logIn("demo", "");
        assertEquals("Enter the name and the password", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aRefusedDeviceLoginStaysOnLogin() {
        // A state other than 0 is a refusal.
        server.answer = "{\"state\":1}";
        // Checking the device radio button makes the request carry LoginType=1.
        login.findViewById(R.id.radioButton_device).performClick();
        logIn("358", "bad");
        assertTrue(server.requests.get(0).contains("LoginType=1"));
        assertEquals("Wrong name or password", ShadowToast.getTextOfLatestToast());
        // A refusal starts no activity and keeps Login open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
