/*
 * Home screen shown after login: it fills a text view from saved preferences, routes each tapped
 * control to another activity and turns the back key into a two-press exit. onClick builds one
 * Intent per tap and picks its target by view id. Three of the five targets open only when
 * CheckNetWork.checkNet reports a network; otherwise a no-network toast is shown. Both scan
 * entries open CaptureActivity and differ only in the static CaptureActivity.LEIBIE, which is
 * written just before startActivity.
 */
package com.zennefen.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zennefen.client.android.CaptureActivity;
import com.google.zennefen.client.android.R;

public class MyQrcode_son1 extends Activity implements View.OnClickListener {

    /**
     * Time of the last back press in milliseconds; starting at 0 makes the first press always fall
     * into the toast branch.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_son1);

        SharedPreferences mySharedPreferences = getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE);
        TextView biaoyu = (TextView)findViewById(R.id.text);
        // The text stored under key biaoyu replaces the layout's text only when it is non-empty,
        // so a missing key keeps the text from main_son1.
        if(!mySharedPreferences.getString("biaoyu", "").equals("")) {
            biaoyu.setText(mySharedPreferences.getString("biaoyu", ""));
        }

    }


    /**
     * 事件响应
     */
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.scanning_analytic:
                intent.setClass(MyQrcode_son1.this, CaptureActivity.class);
                // The static is written before startActivity so it already holds 1 when
                // CaptureActivity is created; the foot button writes 2 for the same activity.
                CaptureActivity.LEIBIE=1;
                startActivity(intent);
                break;
            case R.id.scanning_check:
                // Unlike the scan and tempzone buttons, this target is opened only with a network
                // available.
                if (CheckNetWork.checkNet(MyQrcode_son1.this)) {
                    intent.setClass(MyQrcode_son1.this, HistoryListView.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MyQrcode_son1.this, "没有可用网络", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tempzone:
                intent.setClass(MyQrcode_son1.this, Local.class);
                startActivity(intent);
                break;


            case R.id.foot:

                if (CheckNetWork.checkNet(MyQrcode_son1.this)) {
                    intent.setClass(MyQrcode_son1.this, CaptureActivity.class);
                    CaptureActivity.LEIBIE=2;
                    startActivity(intent);
                } else {
                    Toast.makeText(MyQrcode_son1.this, "没有可用网络", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.man:
                if (CheckNetWork.checkNet(MyQrcode_son1.this)) {
                    intent.setClass(MyQrcode_son1.this, Zhibiao.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MyQrcode_son1.this, "没有可用网络", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two presses within 2000 ms exit: a press at time t shows the toast and stores t, a
            // second press at t+1500 reaches the else branch, while one at t+2500 only shows the
            // toast again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();
                exitTime = System.currentTimeMillis();
            } else {
                // Exiting first brings up the home screen, then System.exit(0) ends the whole
                // process.
                Intent intent_kongxian = new Intent(Intent.ACTION_MAIN);
                intent_kongxian.addCategory(Intent.CATEGORY_HOME);
                intent_kongxian.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_kongxian);
                System.exit(0);

            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



}
