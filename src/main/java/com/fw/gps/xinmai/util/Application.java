package com.fw.gps.xinmai.util;

import android.os.StrictMode;

import org.json.JSONArray;

/**
 * The app's Application: holds the process's AppData and the device list that Login fills.
 */
public class Application extends android.app.Application {

    private static JSONArray deviceListArray = new JSONArray();

    AppData appData;

    @Override
    public void onCreate() {
        super.onCreate();
        appData = new AppData(this);
        // Home and Login call the server from the main thread (WebService.SyncGet).
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
    }

    /** The account's devices, each with id, name, model and voice. */
    public static JSONArray GetDeviceListArray() {
        return deviceListArray;
    }

    public static void SetDeviceListArray(JSONArray devices) {
        deviceListArray = devices;
    }
}
