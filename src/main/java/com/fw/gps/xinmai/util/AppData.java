/*
 * Keeps the login's data in the private SharedPreferences file "AppData", one typed getter or
 * setter per fixed key. Setters use apply(), so the write to disk happens later, but the getters
 * see the new value at once. A missing key yields a default: 0, false, "", or "8:00" for the time
 * zone. Application.onCreate builds the single instance, and GetInstance returns it.
 */
package com.fw.gps.xinmai.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login's data, one per process (held by the Application), kept in SharedPreferences.
 */
public class AppData {

    private final SharedPreferences prefs;

    /**
     * Package-private, so outside this package the instance comes only through GetInstance.
     */
    AppData(Context context) {
        prefs = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
    }

    /**
     * Casts the application context to this package's Application, so it works only when that is
     * the app's class and its onCreate has run.
     */
    public static AppData GetInstance(Context context) {
        return ((Application) context.getApplicationContext()).appData;
    }

    public void setLogin(boolean login) {
        prefs.edit().putBoolean("Login", login).apply();
    }

    /** 0: account login, 1: device login. */
    public int getLoginType() {
        // Defaults to 0, account login, until Login stores a type.
        return prefs.getInt("LoginType", 0);
    }

    public void setLoginType(int loginType) {
        prefs.edit().putInt("LoginType", loginType).apply();
    }

    public int getUserId() {
        return prefs.getInt("UserId", 0);
    }

    public void setUserId(int userId) {
        prefs.edit().putInt("UserId", userId).apply();
    }

    public int getSelectedDevice() {
        return prefs.getInt("SelectedDevice", 0);
    }

    public void setSelectedDevice(int deviceId) {
        prefs.edit().putInt("SelectedDevice", deviceId).apply();
    }

    public String getSelectedDeviceName() {
        return prefs.getString("SelectedDeviceName", "");
    }

    public void setSelectedDeviceName(String name) {
        prefs.edit().putString("SelectedDeviceName", name).apply();
    }

    public int getSelectedDeviceModel() {
        return prefs.getInt("SelectedDeviceModel", 0);
    }

    public void setSelectedDeviceModel(int model) {
        prefs.edit().putInt("SelectedDeviceModel", model).apply();
    }

    public int getSelectedDeviceVoice() {
        return prefs.getInt("SelectedDeviceVoice", 0);
    }

    public void setSelectedDeviceVoice(int voice) {
        prefs.edit().putInt("SelectedDeviceVoice", voice).apply();
    }

    public boolean HasRisk() {
        return prefs.getBoolean("HasRisk", false);
    }

    public void setHasRisk(boolean hasRisk) {
        prefs.edit().putBoolean("HasRisk", hasRisk).apply();
    }

    public String getRiskUrl() {
        return prefs.getString("RiskUrl", "");
    }

    public void setRiskUrl(String url) {
        prefs.edit().putString("RiskUrl", url).apply();
    }

    /**
     * MapType, XG, TimeZone and AlarmSet have no setters in this class; HomeTest writes them by
     * key into the same file.
     */
    public int getMapType() {
        return prefs.getInt("MapType", 0);
    }

    public boolean isXG() {
        return prefs.getBoolean("XG", false);
    }

    public String getTimeZone() {
        // Defaults to "8:00" when nothing is stored under "TimeZone".
        return prefs.getString("TimeZone", "8:00");
    }

    public String getAlarmSet() {
        return prefs.getString("AlarmSet", "");
    }
}
