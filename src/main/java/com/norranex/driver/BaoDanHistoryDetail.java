/*
 * Shows the details of one past report, looked up by the orderId in the launch extras. onCreate
 * starts a worker thread that fills the string fields from BaodanService.loadBaoDanDetail and then
 * posts message 1 to loadingHandler. The handler copies each non-empty value into its TextView and
 * loads the picture through ImageLoader. Tapping the picture opens BigImgUI with the stored
 * picture address. The edit, update and new back buttons start hidden, and the edit click handler
 * swaps the cancel button for them.
 */
package com.norranex.driver;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norranex.net.BaodanService;
import com.norranex.tools.CONSTANTS;
import com.norranex.tools.ImageLoader;

import java.util.Map;

public class BaoDanHistoryDetail extends CommonActivity {
    /**
     * These fields are filled by updateCurrendData on the worker thread and read by loadingHandler
     * on the main thread once message 1 arrives.
     */
    String  bd_no;
    String  start_addr;
    String  mp;
    String  money;
    String  memo;
    String  customer_name;
    String  endAddr;
    String  distance;
    String  licence_num;
    String  waitetime;
    /**
     * Holds the picture path as loaded. loadingHandler replaces it with the host-prefixed address,
     * and that address is what BigImgUI receives afterwards.
     */
    String  bigPic;
    
    TextView bd_noTv;
    TextView start_addrTv;
    TextView endAddrTv;
    TextView customername_Tv;
    TextView distanceTv;
    TextView licence_numTv;
    TextView waitetime_Tv;
    TextView memoTv;
    
    TextView moneyTv;
    int m = 0;
    int h = 0;
    ImageView baodanIcon;
    public ImageLoader imageLoader;
    /**
     * Each value is shown only when it is non-null and non-empty, so a missing key leaves the
     * layout's default text. Any exception during the update is caught and printed, which leaves
     * the screen partly filled rather than crashing it.
     */
    Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    //更新订单界面
                    if (bd_no != null && bd_no.length() > 0) {
                        bd_noTv.setText(bd_no);
                    }
                    if (start_addr != null && start_addr.length() > 0) {
                        start_addrTv.setText(start_addr);
                    }
    
                    if (customer_name != null && customer_name.length() > 0) {
                        customername_Tv.setText(customer_name);
                    }
    
                    if (endAddr != null && endAddr.length() > 0) {
                        endAddrTv.setText(endAddr);
                    }
                    if (licence_num != null && licence_num.length() > 0) {
                        licence_numTv.setText(licence_num);
                    }
                    if (distance != null && distance.length() > 0) {
                        distanceTv.setText(distance);
                    }
    
                    if (waitetime != null && waitetime.length() > 0) {
                        waitetime_Tv.setText(waitetime);
                    }
                    if (money != null && money.length() > 0) {
                        moneyTv.setText(money);
                    }
                    
                    if (memo != null && memo.length() > 0) {
                        memoTv.setText(memo);
                    }
                    
                    // A path of five characters or fewer is treated as no picture. The host prefix
                    // is written back into bigPic, and the full address is set as the view's tag
                    // before ImageLoader displays it.
                    if (bigPic != null && bigPic.length() > 5) {
                        bigPic = CONSTANTS.IMG_HOST + bigPic;
                        Log.e("bigPic***==================================", bigPic);
    
                        baodanIcon.setTag(bigPic);
                        imageLoader = new ImageLoader(BaoDanHistoryDetail.this);
                        imageLoader.DisplayImage(bigPic, BaoDanHistoryDetail.this,
                                baodanIcon);
                    }
                }
    
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    @Override
    protected void onResume() {
        if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }
    
    /**
     * Performs the same action as the picture's click listener. If the details have not loaded
     * yet, bigPic is still null, and null is what gets passed.
     */
    public void showBigImg(View v) {
        Intent intent = new Intent();
        intent.setClass(BaoDanHistoryDetail.this, BigImgUI.class);
        intent.putExtra("bigPic", bigPic);
        startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
    
        // 去除title标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    
        setContentView(R.layout.history_baodan_detail);
        super.checkNetWork();
    
        textViewTitle = (TextView) findViewById(R.id.tvHeaderTitle);
        textViewTitle.setText("报单详情");
        TextView back_btn = (TextView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        Bundle bundle = this.getIntent().getExtras();
        // 获得传来的订单编号
        final String orderId = bundle.getString("orderId");
        // The thread starts before the TextViews below are looked up. This still works because
        // loadingHandler handles its message on the main thread, which cannot happen until
        // onCreate has returned and every view field is set. If loading throws, message 1 is never
        // sent and nothing is filled in.
        new Thread(new Runnable() {
    
            @Override
            public void run() {
                try {
                    updateCurrendData(orderId);
                    loadingHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    
        bd_noTv = (TextView) findViewById(R.id.bd_noTv);
        start_addrTv = (TextView) findViewById(R.id.start_addrTv);
        endAddrTv = (TextView) findViewById(R.id.endAddrTv);
        customername_Tv = (TextView) findViewById(R.id.customername_Tv);
    
        licence_numTv = (TextView) findViewById(R.id.licence_numTv);
        waitetime_Tv = (TextView) findViewById(R.id.waitetime_Tv);
        distanceTv = (TextView) findViewById(R.id.distanceTv);
        moneyTv = (TextView) findViewById(R.id.moneyTv);
        memoTv = (TextView) findViewById(R.id.memoTv);
        
        // These buttons start hidden and are only made visible by the edit click handler below.
        final TextView new_back_btn = (TextView) findViewById(R.id.new_back_btn);
        new_back_btn.setVisibility(View.INVISIBLE);
        new_back_btn.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    
        final TextView update_btn = (TextView) findViewById(R.id.update_btn);
        update_btn.setVisibility(View.INVISIBLE);
    
        final TextView editBtn = (TextView) findViewById(R.id.more_bandan_btn);
        if (editBtn != null)
            editBtn.setVisibility(View.INVISIBLE);
    
        final TextView cancel_address_button = (TextView) findViewById(R.id.cancel_address_button);
        cancel_address_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final LinearLayout lliau = (LinearLayout) findViewById(R.id.lliau);
        // Removing the cancel button and making the row horizontal lets the new back and update
        // buttons sit side by side in its place.
        editBtn.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(View v) {
                lliau.removeView(cancel_address_button);
                lliau.setOrientation(LinearLayout.HORIZONTAL);
                new_back_btn.setVisibility(View.VISIBLE);
                update_btn.setVisibility(View.VISIBLE);
            }
        });
        baodanIcon = (ImageView) findViewById(R.id.baodan_icon);
        baodanIcon.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(View arg0) {
    
                Intent intent = new Intent();
                intent.setClass(BaoDanHistoryDetail.this, BigImgUI.class);
                intent.putExtra("bigPic", bigPic);
                startActivity(intent);
            }
        });
        NorraNexApplication.getInstance().addActivity(this);
    }
    
    /**
     * Called only from the worker thread. Each map value is cast to String. A missing key gives
     * null, which loadingHandler skips. A value of another type throws ClassCastException, which
     * the calling thread catches, so no message is sent.
     */
    private void updateCurrendData(String orderId) {
        /** 加载页面数据信息 */
        Map<String, Object> m = BaodanService.loadBaoDanDetail(orderId);
        this.bd_no = (String) m.get("bd_no");
        this.start_addr = (String) m.get("start_addr");
        this.mp = (String) m.get("mp");
        this.money = (String) m.get("money");
        this.memo = (String) m.get("memo");
        this.customer_name = (String) m.get("customer_name");
        this.endAddr = (String) m.get("end_addr");
        this.licence_num = (String) m.get("licence_num");
    
        this.waitetime = (String) m.get("wait_time");
        this.distance = (String) m.get("distance");
        this.bigPic = (String) m.get("img");
    }

}
