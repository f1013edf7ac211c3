/*
 * Plain data holder pairing an int icon and title with a click listener.
 */
package com.fw.gps.xinmai.util;

import android.view.View;

public class HomeItem {
    public int icon;
    public int title;
    public View.OnClickListener listener;
}
