/*
 * Lets the user enter one field of a report and returns it to the calling screen as an activity
 * result. The caller passes an int "flag" from 100 to 109, which picks the hint and the header
 * title. The OK button and the header area return the typed text under "item", using the flag as
 * the result code. Flag 109 is the coupon case. There, OK passes the typed text to
 * CouponDao.getBDVal on a worker thread. settleHandler then either returns the amount with result
 * code 109 or shows an error toast and keeps the screen open.
 */
package com.norranex.driver;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.CouponDao;

/**
 * 报单中的具体字段填写界面
 * 
 */
public class BDItem extends CommonActivity {
    /**
     * Flag read from the launch extras. It is also the result code for plain fields, so the caller
     * can tell which field came back: flag 103 returns code 103 with the typed plate number under
     * "item".
     */
    int flag;
    EditText itemVal;
    TextView ok_btn;
    TextView tvHeaderTitle;
    /**
     * The worker thread writes this with the result of getBDVal, and settleHandler reads it
     * afterwards on the main thread.
     */
    double money;
    /**
     * Handles the worker's result on the main thread, where views and setResult can be used.
     * Message 1 returns coupon_money and item with result code 109. Any other message shows a
     * centered toast and leaves the screen open for another try. Amounts of zero or less are sent
     * as 0.
     */
    Handler settleHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                Bundle bundle = new Bundle();
                if(money <= 0) {
                    bundle.putDouble("coupon_money", 0);
                } else {
                    bundle.putDouble("coupon_money", money);
                }
                bundle.putString("item", itemVal.getText() .toString());

                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(109, intent);
                finish();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "优惠卷输入有误!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };
    };
    @Override
    protected void onResume() {
        // exit comes from the base class. When it is set on return to this screen, it is cleared
        // and the screen closes at once instead of showing again.
        if (exit) {
            exit = false;
            finish();
        }
        if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch-down hides the soft keyboard while some view has focus. The event is still
        // passed on, so taps on fields and buttons work as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null)
                CloseSoftInput(this.getCurrentFocus());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns quietly when there is no view or the view is not attached to a window, because
     * hiding the keyboard needs a window token.
     */
    protected void CloseSoftInput(View view) {
        if (view == null)
            return;
        if (view.getWindowToken() == null)
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除title标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bd_item);

        itemVal = (EditText) findViewById(R.id.itemVal);
        tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
        // The extras must contain flag. A flag outside 100 to 109 keeps the layout's default hint
        // and title, but the plain path still returns with that flag as the result code.
        Bundle bundle = this.getIntent().getExtras();
        flag = bundle.getInt("flag");
        if (flag == 100) {
            itemVal.setHint("   请输入单号");
            tvHeaderTitle.setText("单号");
        }
        if (flag == 101) {
            itemVal.setHint("请输入出发地址");
            tvHeaderTitle.setText("出发地址");
        }
        if (flag == 102) {
            itemVal.setHint("请输入目的地址");
            tvHeaderTitle.setText("目的地址");
        }
        
        if (flag == 103) {
            itemVal.setHint("请输入车牌号");
            tvHeaderTitle.setText("车牌号");
        }
        if (flag == 104) {
            itemVal.setHint("请输入等候时间");
            tvHeaderTitle.setText("等候时间");
        }
        if (flag == 105) {
            itemVal.setHint("请输入里程");
            tvHeaderTitle.setText("里程");
        }
        if (flag == 106) {
            itemVal.setHint("请输入实收现金");
            tvHeaderTitle.setText("实收现金");
        }
        if (flag == 107) {
            itemVal.setHint("请输入备注");
            tvHeaderTitle.setText("备注");
        }
        if (flag == 108) {
            itemVal.setHint("请输入客户姓名");
            tvHeaderTitle.setText("客户姓名");
        }
        
        if(flag == 109) {
            itemVal.setHint("请输入优惠券金额");
            tvHeaderTitle.setText("优惠券金额");
        }

        ok_btn = (TextView) findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(flag == 109) {
                    // The lookup runs off the main thread, and its outcome is posted as message 1
                    // for a positive amount and message 2 otherwise. For example, a returned
                    // amount of 0 sends message 2, which shows the error toast.
                    new Thread() {
                        public void run() {
                            CouponDao couponDao = new CouponDao();
                            String coupon_no = itemVal.getText().toString();
                            money = couponDao.getBDVal(coupon_no);
                            if(money <= 0) {
                                settleHandler.sendEmptyMessage(2);
                            } else {
                                settleHandler.sendEmptyMessage(1);
                            }
                        };
                    }.start();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("item", itemVal.getText().toString());
    
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(flag, intent);
                    finish();
                }
            }
        });

        TextView back_btn = (TextView) findViewById(R.id.back_btn);
        // The plain back button is hidden, so the header area below is the way back.
        if(back_btn != null) back_btn.setVisibility(View.INVISIBLE);
        LinearLayout backLL = (LinearLayout) findViewById(R.id.setting_title_btn);
        // The header area returns the typed text with result code flag, just like a plain OK. For
        // flag 109 this skips the coupon lookup, and no coupon_money is sent.
        backLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                bundle.putString("item", itemVal.getText() .toString());

                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(flag, intent);
                finish();
            }
        });
        TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);
        // Cancel closes without calling setResult, so the caller gets the default canceled result
        // and no item.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        NorraNexApplication.getInstance().addActivity(this);
    }
}
