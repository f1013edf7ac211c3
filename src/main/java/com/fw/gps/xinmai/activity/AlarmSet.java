package com.fw.gps.xinmai.activity;

import android.app.Activity;

/** Home's menu opens it; this version shows only its title (the manifest's label). */
public class AlarmSet extends Activity {
}
