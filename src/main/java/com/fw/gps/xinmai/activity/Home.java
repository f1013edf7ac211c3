/*
 * Shows the main menu for the selected device as a grid of icon buttons, three per row, spread
 * over one or two pages of a ViewFlipper. It also polls that device's status every ten seconds
 * while the screen is visible and shows the result in the title and an alarm banner. initView
 * builds the grid from the device's model and voice flag and from AppData settings, and onResume
 * calls it on every resume; initViewFlipper then draws one dot per page. A background thread
 * started in onResume posts to gethandler, which sends the GetDeviceStatus request. The reply
 * arrives in onWebServiceReceive, which also reads the model field set by initView. onPause
 * interrupts the thread, and horizontal flings switch pages and move the solid dot.
 */
package com.fw.gps.xinmai.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fw.gps.xinmai.R;
import com.fw.gps.xinmai.service.Alert;
import com.fw.gps.xinmai.util.AppData;
import com.fw.gps.xinmai.util.Application;
import com.fw.gps.xinmai.util.HomeItem;
import com.fw.gps.xinmai.util.WebService;
import com.fw.gps.xinmai.util.WebService.WebServiceListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(26)
public class Home extends Activity  implements WebServiceListener, OnGestureListener {

    TextView textView_Title;
    LinearLayout linearlayout_alarm;
    TextView textView_alarm;
    private ViewFlipper flipper;
    /**
     * Set from the status reply's "yinshen" field and flipped when a reply with id 2 returns "1".
     */
    private boolean isHidden;

    private Button button_onoroffline;//在线离线
    private TextView button_onoroffline_text;//在线离线
    private Button btn_lock;//断电
    private TextView tv_lock;//断电文字


    /**
     * Rebuilt by initView on each resume. The order of AddList calls is the reading order of the
     * grid, and the list is padded to a multiple of three before layout.
     */
    private List<HomeItem> listHome;
    private LinearLayout viewFlipper_roundLayout;
    /**
     * One dot per flipper page, recreated by initViewFlipper; setViewFlipperIndexRound indexes it
     * with the flipper's displayed child.
     */
    private ImageView[] imageViews;

    /**
     * The two flipper pages are inflated once in onCreate and refilled by initView; right is
     * attached to the flipper only when there are more than nine items.
     */
    LinearLayout left;
    LinearLayout right;

    /**
     * A new polling thread is created on each onResume and interrupted in onPause, so at most one
     * thread is meant to run while the activity is in the foreground.
     */
    private Thread getThread = null;
    /**
     * Filled in initView for the selected device. onWebServiceReceive also reads it to choose the
     * wording for status 3.
     */
    private int model;
    private int voice;
    /**
     * Request code passed to requestPermissions and compared in onRequestPermissionsResult.
     */
    private int REQUEST_PERMISSION = 1;

    /**
     * dip转换px（像素）
     */
    public static int dip2px(Context context, float dipValue) {
        // Adds 0.5 before truncating, which rounds positive values to the nearest pixel. For
        // example, at density 1.5, 5 dip gives 7.5 + 0.5 = 8.0, so 8 px; at density 2.0, 10 dip
        // gives 20.5, truncated to 20 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Appends one grid entry; its position in listHome decides its cell.
     */
    private void AddList(int icon,int title, View.OnClickListener listener) {
        HomeItem item = new HomeItem();
        item.icon = icon;
        item.title = title;
        item.listener = listener;
        listHome.add(item);
    }

    /**
     * Builds the item list and lays it out into the left and right tables. It runs on every
     * resume, so every table and the flipper are emptied before they are filled again.
     */
    private void initView() {

        listHome.clear();

        //车辆信息
        if (AppData.GetInstance(this).getLoginType() == 0) {
            // Login type 0 looks up the selected device id in the cached device list and takes
            // model and voice from the first match. If there is no match, the two fields keep
            // their earlier values. An entry that fails to parse is printed and skipped, and the
            // search goes on.
            for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
                try {
                    JSONObject json = Application.GetDeviceListArray().getJSONObject(i);
                    if (AppData.GetInstance(this).getSelectedDevice() == json.getInt("id")) {
                        model = json.getInt("model");
                        voice = json.getInt("voice");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Any other login type reads the model and voice values that AppData keeps for the
            // selected device.
            model = AppData.GetInstance(this).getSelectedDeviceModel();
            voice = AppData.GetInstance(this).getSelectedDeviceVoice();
        }

        //实时位置
        AddList(R.drawable.btn_track,R.string.Tracking,new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();

                intent.setClass(Home.this, DeviceTracking.class);
                startActivity(intent);
            }
        });
        //历史轨迹
        AddList(R.drawable.btn_history, R.string.History, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(Home.this, DeviceHistory.class);
                startActivity(intent);
            }
        });

        //电子围栏
        AddList(R.drawable.ic_fence,R.string.Electronic,new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(Home.this, DeviceZone.class);
                startActivity(intent);
            }
        });

        //指令发送
        AddList(R.drawable.ic_command,R.string.Command,new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(Home.this, Setting.class);
                startActivity(intent);
            }
        });

        //照片
        if (model == 94) {
            // The photo entry is added only for model 94.
            AddList(R.drawable.photo,R.string.photo, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(Home.this, Photo.class);
                    startActivity(intent);
                }
            });
        }
        //停车统计
        AddList(R.drawable.ic_docked,R.string.parking, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(Home.this, Parking.class);
                startActivity(intent);
            }
        });

        //里程统计
        AddList(R.drawable.ic_mileage,R.string.mileage_count, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(Home.this, MileageCount.class);
                startActivity(intent);
            }
        });

        // The wireless lock entry is added only for model 110.
        if (model == 110) {
            //无线门锁
            AddList(R.drawable.ic_lock,R.string.wllock, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(Home.this, WLLock.class));
                }
            });
        }

        // Long recording appears only when the device's voice flag is 1.
        if (voice == 1) {
            //长录音
            AddList(R.drawable.btn_recording, R.string.long_audio, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Home.this, Audio.class));
                }
            });
        }

        //设备信息
        AddList(R.drawable.ic_deviceinformation,R.string.DeviceInfo,new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(Home.this, DeviceInfo.class);
                startActivity(intent);
            }
        });
        //信息列表
        AddList(R.drawable.ic_news,R.string.DeviceMessage,new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(Home.this, DeviceMessage.class);
                startActivity(intent);
            }
        });

        //OBD
        if (model==93){
            // The OBD entry is added only for model 93.
            AddList(R.drawable.btn_obd,R.string.obd_detection,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(Home.this, InstrumentDisplay.class);
                    startActivity(intent);
                }
            });
        }

        //风控
        if (AppData.GetInstance(this).HasRisk()){
            // The risk entry is added only when AppData reports risk access. Its URL is read again
            // at tap time, not when the grid is built.
            AddList(R.drawable.btn_risk,R.string.risk_management, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty risk URL makes the tap do nothing instead of opening a blank page.
                    if (TextUtils.isEmpty(AppData.GetInstance(Home.this).getRiskUrl())) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(Home.this, Web.class);
                    // Web receives the page address and the screen title as the "url" and "title"
                    // extras.
                    intent.putExtra("url",AppData.GetInstance(Home.this).getRiskUrl());
                    intent.putExtra("title", getResources().getString(R.string.risk_management));
                    startActivity(intent);
                }
            });
        }

        //个人信息，用户ID不为0时显示
        if (AppData.GetInstance(this).getUserId() != 0)
            AddList(R.drawable.ic_user, R.string.UserInfo, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(Home.this, UserInfo.class);
                startActivity(intent);
            }
        });

        //周边，地图类型为1时没有周边功能
        if (AppData.GetInstance(this).getMapType() != 1)
            AddList(R.drawable.ic_periphery,R.string.Navigation, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(Home.this, Navigation.class);
                startActivity(intent);
            }
        });

        //报警设置
        AddList(R.drawable.ic_alarm,R.string.AlarmSetting,new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(Home.this, AlarmSet.class);
                startActivity(intent);
            }
        });

        //离线地图，地图类型为1时没有离线地图功能
        if (AppData.GetInstance(this).getMapType() != 1)
            AddList(R.drawable.ic_offlinemap, R.string.offlinemap, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(Home.this, OfflineMap.class);
                    startActivity(intent);
                }
            });

        //退出
        AddList(R.drawable.ic_out,R.string.logout,new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Logout asks for confirmation first; only the positive button calls logout(), and
                // cancel just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                builder.setMessage(R.string.sure_to_logout);
                builder.setTitle(R.string.notice);
                builder.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            }
        });

        // Pads with blank items so every table row gets exactly three cells. For example, 14 items
        // gain one blank to make 15, and 10 items gain two to make 12.
        while (listHome.size() % 3 != 0) {
            listHome.add(new HomeItem());
        }

        // Filling always starts with the left page's table.
        TableLayout tableLayout = left.findViewById(R.id.home_tableLayout_left);
        tableLayout.removeAllViews();

        // Only the left page is re-added here; the right page is appended after the loop when the
        // item count needs it.
        flipper.removeAllViews();
        flipper.addView(left);

        TableRow tr = null;
        for (int i = 0; i < listHome.size(); i++) {

            // The first nine entries fill three rows on the left page. From index 9 on, rows go
            // into the right page's table, which is cleared first because initView runs again on
            // every resume.
            if (i == 9) {
                tableLayout = right.findViewById(R.id.home_tableLayout_right);
                tableLayout.removeAllViews();
            }

            // A new row starts at every third item. Rows other than the first on each page get a
            // 10 dip top margin: i=3 and i=6 get it, i=0 and i=9 do not, and i=12 does.
            if (i % 3 == 0) {
                tr = new TableRow(Home.this);
                TableLayout.LayoutParams tc = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                tc.weight = 1;
                if (i / 3 > 0) {
                    if (i != 9)
                        tc.setMargins(0, dip2px(this, 10), 0, 0);
                }
                tr.setLayoutParams(tc);
                tableLayout.addView(tr);
            }

            // Each cell has weight 1, so the three cells of a row share its width equally.
            LinearLayout layout = new LinearLayout(Home.this);
            layout.setOrientation(LinearLayout.VERTICAL);
            TableRow.LayoutParams ll = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            ll.weight = 1;
            layout.setLayoutParams(ll);

            // A real item becomes a 60x60 dip icon button above a 70x20 dip label. Both get the
            // same listener, so tapping either one opens the feature.
            if(listHome.get(i).title!=0)
            {
                Button b = new Button(this);
                LinearLayout.LayoutParams lb = new LinearLayout.LayoutParams(dip2px(this, 60), dip2px(this,
                        60));
                lb.gravity=Gravity.CENTER_HORIZONTAL;
                b.setLayoutParams(lb);
                b.setBackgroundResource(listHome.get(i).icon);
                b.setOnClickListener(listHome.get(i).listener);

                layout.addView(b);

                TextView t=new TextView(this);
                LinearLayout.LayoutParams lt = new LinearLayout.LayoutParams(dip2px(this,
                        70), dip2px(this, 20));
                lt.gravity=Gravity.CENTER_HORIZONTAL;
                lt.setMargins(0, dip2px(this, 5), 0, 0);
                t.setLayoutParams(lt);
                t.setGravity(Gravity.CENTER_HORIZONTAL);
                t.setTextColor(Color.GRAY);
                t.setText(listHome.get(i).title);
                t.setOnClickListener(listHome.get(i).listener);

                // References to the online and lock cells are kept so later replies can change
                // their icon and text.
                if(listHome.get(i).title== R.string.online)
                {
                    button_onoroffline = b;
                    button_onoroffline_text = t;
                }
                else if(listHome.get(i).title== R.string.lock)
                {
                    btn_lock = b;
                    tv_lock = t;
                }

                layout.addView(t);
            }
            else
            {
                // An entry with title 0 gets only an empty label the size of a real label, which
                // keeps the three columns aligned in a partly filled row.
                TextView t=new TextView(this);
                LinearLayout.LayoutParams lt = new LinearLayout.LayoutParams(dip2px(this,
                        70), dip2px(this, 20));
                lt.gravity=Gravity.CENTER_HORIZONTAL;
                lt.setMargins(0, dip2px(this, 5), 0, 0);
                t.setLayoutParams(lt);
                t.setGravity(Gravity.CENTER_HORIZONTAL);
                layout.addView(t);
            }

            tr.addView(layout);
        }

        // The second page is attached only when there are more than nine entries. For example, 12
        // entries give two pages and 9 give one.
        if (listHome.size() > 9) {
            flipper.addView(right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);

        // The activity is its own gesture listener; onTouchEvent forwards touches to this
        // detector.
        detector = new GestureDetector(this);

        flipper = findViewById(R.id.viewFlipper);

        // Inflated without a parent because initView adds them to the flipper.
        left = (LinearLayout) getLayoutInflater().inflate(R.layout.home_left, null);
        right = (LinearLayout) getLayoutInflater().inflate(R.layout.home_right, null);

        // Created here, before onResume calls initView, which fills it.
        listHome = new LinkedList<HomeItem>();

        textView_Title = findViewById(R.id.textView_Title);
        linearlayout_alarm = findViewById(R.id.linearlayout_alarm);
        // The alarm banner stays hidden until a status reply carries a non-empty warnTxt.
        linearlayout_alarm.setVisibility(View.GONE);
        textView_alarm = findViewById(R.id.textView_alarm);
        viewFlipper_roundLayout = findViewById(R.id.ll_home_viewflipper_roundLayout);


        //非XG模式时启动Alert服务
        if(!AppData.GetInstance(this).isXG()){
            // The Alert service runs only when not in XG mode. On API 26 and above it is started
            // as a foreground service, otherwise as a plain started service.
            Intent intent = new Intent();
            intent.setClass(Home.this, Alert.class);
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                startForegroundService(intent);
            }else{
                startService(intent);
            }

        }

        //获取权限
        mayRequestPermissions();
    }

    /**
     * Below API 23 permissions are granted at install time, so it returns at once. Otherwise it
     * does nothing if all six permissions are held, and if any one is missing it requests all six
     * in a single call.
     */
    private void mayRequestPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return;
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                &&checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                &&checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                &&checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&checkSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }else{
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ,Manifest.permission.READ_PHONE_STATE
                            ,Manifest.permission.CALL_PHONE
                            ,Manifest.permission.ACCESS_COARSE_LOCATION
                            ,Manifest.permission.VIBRATE}
                    , REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_PERMISSION) {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The grid is rebuilt on each resume, so a device or setting changed on another screen
        // shows up when the user comes back.
        initView();

        // Must run after initView, since the number of dots is taken from the flipper's child
        // count.
        initViewFlipper();

        // Until the first status reply arrives the title shows only the device name; the reply
        // appends the state text.
        textView_Title.setText(AppData.GetInstance(this).getSelectedDeviceName());
        // Right after start, and then every 10 seconds, it posts message 0 to gethandler when a
        // device is selected (id above 0). An interrupt from onPause makes sleep throw, which ends
        // the loop and the thread.
        getThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (AppData.GetInstance(Home.this).getSelectedDevice() > 0) {
                            gethandler.sendEmptyMessage(0);
                        }
                        Thread.sleep(10000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        getThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Interrupting stops polling while the activity is not visible; onResume starts a fresh
        // thread.
        if (getThread != null) {
            getThread.interrupt();
        }
    }

    @Override
    public void onWebServiceReceive(String tag, int id, String response) {
        try {
            if (id == 0) {
                JSONObject json = new JSONObject(response);

                // State 0 carries device data and state 3001 forces a logout; any other state
                // leaves the screen unchanged.
                int state = json.getInt("state");

                if (state == 0) {

                    int status = 0;
                    String caption = "";

                    // The status is either a plain number or "number-caption". For example,
                    // "1-5min" gives status 1 and caption "5min". "2-" splits to just ["2"]
                    // because split drops trailing empty parts, so the caption stays empty.
                    if (json.getString("status").indexOf("-") >= 0) {
                        String[] split = json.getString("status").split("-");
                        status = Integer.parseInt(split[0]);
                        if (split.length > 1) {
                            caption = split[1];
                        }
                    } else {
                        status = json.getInt("status");
                    }

                    String stateMsg = "";
                    // Each known status adds its word plus the caption. An unknown status leaves
                    // stateMsg empty, and the title becomes the name followed by a space.
                    switch (status) {
                        case 0:
                            stateMsg = getResources().getString(R.string.notenabled) + " "
                                    + caption;
                            break;
                        case 1:
                            stateMsg = getResources().getString(R.string.movement) + " "
                                    + caption;
                            break;
                        case 2:
                            stateMsg = getResources().getString(R.string.stationary) + " "
                                    + caption;
                            break;
                        case 3:
                            //106、107型号显示为休眠+caption
                            if (model == 106 || model == 107) {
                                stateMsg = getResources().getString(R.string.dormant) + " "
                                        + caption;
                            } else {
                                stateMsg = getResources().getString(R.string.offline)
                                        + " " + caption;
                            }
                            break;
                        case 4:
                            stateMsg = getResources().getString(R.string.arrears) + " "
                                    + caption;
                            break;
                    }

                    // Any "yinshen" value other than "0" counts as hidden; when the field is
                    // absent, isHidden keeps its value.
                    if (json.has("yinshen")) {
                        isHidden = json.getString("yinshen").equals("0") == false;
                    }

                    String title = AppData.GetInstance(Home.this).getSelectedDeviceName() + " " + stateMsg;

                    textView_Title.setText(title);
                    // Titles shorter than 15 characters use 21 dip, longer ones 14 sp. For
                    // example, "Car1 Moving 5min" is 16 characters, so it gets 14 sp.
                    if (title.length() < 15)
                        textView_Title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                    else
                        textView_Title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);


                    // A missing warnTxt or warnTime makes getString throw a JSONException, which
                    // the catch below handles. The title has already been updated by then, and the
                    // banner keeps its previous visibility.
                    if ((json.getString("warnTxt") != null) && (json.getString("warnTxt").length() > 0)) {
                        linearlayout_alarm.setVisibility(View.VISIBLE);
                        textView_alarm.setText(json.getString("warnTime") + " " + json.getString("warnTxt"));
                    } else {
                        linearlayout_alarm.setVisibility(View.GONE);
                    }

                } else if (state == 3001) {
                    // State 3001 runs the same logout path as the menu entry.
                    logout();
                }
            }
            else if(id == 2){
                // Only the reply "1" counts as success for id 2.
                if(response.equals("1"))
                    isHidden = !isHidden;
            }
            else if (id == 1) {
                // Codes -1 to -5 each show their own toast. Any other reply switches the lock cell
                // by comparing btn_lock's text with the lock string and then setting the opposite
                // icon and label.
                if (response.equals("-1")) {
                    Toast.makeText(this,
                            R.string.device_notexist, 3000).show();
                } else if (response.equals("-2")) {
                    Toast.makeText(this,
                            R.string.device_offline, 3000).show();
                } else if (response.equals("-3")) {
                    Toast.makeText(this,
                            R.string.command_send_failed, 3000).show();
                } else if (response.equals("-4")) {
                    Toast.makeText(this,
                            R.string.command_invalid, 3000).show();
                } else if (response.equals("-5")) {
                    Toast.makeText(this,
                            R.string.commandsave, 3000).show();
                } else {
                    if (btn_lock.getText().toString().equals(getString(R.string.lock))) {
                        btn_lock.setBackgroundResource(R.drawable.ic_unlock);
                        tv_lock.setText(R.string.unlock);
                    } else {
                        btn_lock.setBackgroundResource(R.drawable.ic_lock);
                        tv_lock.setText(R.string.lock);
                    }
                }
            }
        } catch (JSONException e) {

            // A malformed reply is printed and the screen keeps its current state; the next poll
            // tries again.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first back press opens the exit dialog; other keys, such as volume, go on to the system.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            dialog();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The exit confirmation stops the Alert service when not in XG mode and then ends the whole
     * process, not just this activity.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
        builder.setMessage(R.string.sure_to_exit);
        builder.setTitle(R.string.notice);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if(AppData.GetInstance(Home.this).isXG()==false){
                            Intent intent = new Intent(Home.this, Alert.class);
                            intent.setPackage(getPackageName());
                            stopService(intent);
                        }

                        // The process is killed right after the service stop request.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * The login flag is cleared first in both branches. In XG mode it sends ExitAndroid with the
     * user id for login type 0 and the selected device id otherwise, and moves to Login only when
     * the reply arrives. Outside XG mode it stops the Alert service and moves to Login at once.
     */
    private void logout() {
        AppData.GetInstance(this).setLogin(false);

        if (AppData.GetInstance(this).isXG()) {
            WebService ws = new WebService(this, 1, false, "ExitAndroid");
            HashMap<String, Object> param = new HashMap<String, Object>();

            if (AppData.GetInstance(this).getLoginType() == 0) {
                param.put("ID", AppData.GetInstance(this).getUserId());
            } else {
                param.put("ID", AppData.GetInstance(Home.this).getSelectedDevice());
            }
            param.put("TypeID", AppData.GetInstance(this).getLoginType());

            // The reply content is not checked; any reply leads to the Login screen and finishes
            // Home.
            ws.addWebServiceListener(new WebServiceListener() {
                @Override
                public void onWebServiceReceive(String tag, int id, String response) {
                    Intent intent = new Intent();
                    intent.setClass(Home.this, Login.class);
                    startActivity(intent);
                    Home.this.finish();
                }
            });

            ws.SyncGetReturnByThread(param);
        } else {
            Intent intent = new Intent(this, Alert.class);
            intent.setPackage(getPackageName());

            stopService(intent);

            Intent i = new Intent();
            i.setClass(this, Login.class);
            startActivity(i);
            finish();
        }
    }


    //手势滑动切换页面
    private static final int FLING_MIN_DISTANCE = 100;
    private GestureDetector detector;
    private float startX,endX;


    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Measures the horizontal distance from start to end in pixels. For example, a move from
        // x=400 to x=250 is a 150 px leftward fling and shows the next page. A move from 250 to
        // 400 gives -150, below -100, and shows the previous page. ViewFlipper wraps past either
        // end, so with two pages both directions alternate between them.
        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
            flipper.stopFlipping();
            flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));//向左滑动的进入效果
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_out));//向左滑动的滑出效果
            flipper.showNext();
            // The dots are updated after the page switch so they match the new displayed child.
            setViewFlipperIndexRound();
            return true;
        } else if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE) {
            flipper.stopFlipping();
            flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_in));//向右滑动的进入效果
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_out));//向右滑动的滑出效果
            flipper.showPrevious();
            setViewFlipperIndexRound();
            return true;
        }
        // Flings of 100 px or less in either direction are not treated as page swipes.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by child views reach the detector, which calls onFling.
        return detector.onTouchEvent(event);
    }

    /// 动态添加小圆点

    /**
     * 初始化ViewFlipper的index圆点
     */
    private void initViewFlipper(){
        // Builds one dot per flipper child, so it must run after initView has set the pages. The
        // first dot starts solid and the rest hollow.
        viewFlipper_roundLayout.removeAllViews();
        imageViews = new ImageView[flipper.getChildCount()];
        for(int i=0; i<imageViews.length; i++){
            ImageView imageView = new ImageView(this);
            imageViews[i] = imageView;

            // 用ImageView显示小圆点
            if(i == 0){
                imageView.setBackgroundResource(R.drawable.solid_point);
            } else{
                imageView.setBackgroundResource(R.drawable.hollow_point);
            }

            viewFlipper_roundLayout.addView(imageViews[i]);
        }
    }

    /**
     * 设置显示当前屏幕的小圆点
     */
    private void setViewFlipperIndexRound(){
        // Marks the displayed page's dot solid and all others hollow. For example, with page 1 of
        // two shown, dot 1 is solid and dot 0 is hollow.
        int currentIndex = flipper.getDisplayedChild();
        for(int i=0; i<imageViews.length; i++){
            imageViews[currentIndex].setBackgroundResource(R.drawable.solid_point);
            if(currentIndex != i){
                imageViews[i].setBackgroundResource(R.drawable.hollow_point);
            }
        }
    }

    //定时请求设备状态
    private Handler gethandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                super.handleMessage(msg);
                WebService ws = new WebService(Home.this, 0, null, "GetDeviceStatus");
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("DeviceID", AppData.GetInstance(Home.this).getSelectedDevice());
                param.put("TimeZones", AppData.GetInstance(Home.this).getTimeZone());
                param.put("FilterWarn", AppData.GetInstance(Home.this).getAlarmSet());
                param.put("Language", getResources().getConfiguration().locale.getLanguage());
                ws.addWebServiceListener(Home.this);
                ws.SyncGet(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
