/*
 * Handles the login screen and turns the server's answer into stored login state. The click
 * handler checks both fields, records the login type and calls the server method "Login" through
 * WebService.SyncGet. That call runs on the calling thread, so onWebServiceReceive gets the answer
 * before the click returns. On state 0 the user, the first device and the flags go into AppData,
 * the device list goes into Application, and Home opens in place of Login. Any other answer, an
 * unparsable one or the empty string of a failed call, ends in the failure toast.
 */
package com.fw.gps.xinmai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.fw.gps.xinmai.R;
import com.fw.gps.xinmai.util.AppData;
import com.fw.gps.xinmai.util.Application;
import com.fw.gps.xinmai.util.WebService;
import com.fw.gps.xinmai.util.WebService.WebServiceListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: logs in with a name and a password, as an account (0) or a device (1), keeps what
 * the server answers and opens Home.
 */
public class Login extends Activity implements WebServiceListener {

    EditText editText_name;
    EditText editText_password;
    RadioButton radioButton_device;
    /**
     * Set by the click and read by the callback, which stores this value rather than anything from
     * the answer.
     */
    private int loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        editText_name = findViewById(R.id.editText_name);
        editText_password = findViewById(R.id.editText_password);
        radioButton_device = findViewById(R.id.radioButton_device);

        Button button_login = findViewById(R.id.button_login);
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the name is trimmed: a name of spaces counts as empty, while spaces in the
                // password are sent as typed.
                String name = editText_name.getText().toString().trim();
                String pass = editText_password.getText().toString();
                if (name.length() == 0 || pass.length() == 0) {
                    Toast.makeText(Login.this, R.string.login_empty, 3000).show();
                    return;
                }
                // 1 when the device radio button is checked, else 0, as the server's LoginType.
                loginType = radioButton_device.isChecked() ? 1 : 0;

                // Id 0 and showProgress false; the listener gets "Login" as its tag.
                WebService ws = new WebService(Login.this, 0, false, "Login");
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("Name", name);
                param.put("Pass", pass);
                param.put("LoginType", loginType);
                ws.addWebServiceListener(Login.this);
                // Runs the request and then onWebServiceReceive on this thread before returning.
                ws.SyncGet(param);
            }
        });
    }

    @Override
    public void onWebServiceReceive(String tag, int id, String response) {
        try {
            JSONObject json = new JSONObject(response);
            // getInt throws on a missing "state", and the JSONObject constructor throws on "", so
            // both reach the failure toast.
            if (json.getInt("state") == 0) {
                AppData appData = AppData.GetInstance(this);
                appData.setLoginType(loginType);
                // optInt yields 0 when the answer has no userId.
                appData.setUserId(json.optInt("userId"));

                // The first device is the selected one.
                JSONArray devices = json.getJSONArray("devices");
                Application.SetDeviceListArray(devices);
                // An empty devices array throws here and ends in the failure toast.
                JSONObject device = devices.getJSONObject(0);
                appData.setSelectedDevice(device.getInt("id"));
                appData.setSelectedDeviceName(device.getString("name"));
                appData.setSelectedDeviceModel(device.getInt("model"));
                appData.setSelectedDeviceVoice(device.getInt("voice"));

                // Absent keys give false and "", and Home's Risk entry starts nothing while the
                // stored URL is "".
                appData.setHasRisk(json.optBoolean("risk"));
                appData.setRiskUrl(json.optString("riskUrl"));
                appData.setLogin(true);

                startActivity(new Intent(this, Home.class));
                // Finishing removes Login, so Back from Home does not return to it.
                finish();
                // Skips the failure toast, which every other path reaches.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, R.string.login_failed, 3000).show();
    }
}
