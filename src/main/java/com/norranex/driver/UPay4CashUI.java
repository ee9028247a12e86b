/*
 * Settles a driver's service fee in cash for one order, and sends the other payment choice to a
 * different screen. onCreate reads the order id from the launching intent and wires the views. The
 * amount and coupon fields open child screens, and their results come back through
 * onActivityResult. Save checks the amount and the stored driver id, then calls
 * UPay4DriverService.executeForCash on a worker thread and posts a result code to settleHandler.
 * On the main thread, settleHandler dismisses the progress dialog, shows a toast and, on success,
 * offers to open the report screen.
 */
package com.norranex.driver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.UPay4DriverService;

public class UPay4CashUI extends CommonActivity {
    TextView coupon_noTv;
    TextView couponMoneyTv;
    /**
     * Replaced in onCreate by the "orderId" extra. It is sent as a string to the service and as an
     * extra to the follow-up screens.
     */
    Long orderId = 0L;

    RadioButton cashPayID = null; // 现金
    RadioButton userPayID = null;//乘客支付

    private TextView moneyValTv;
    /**
     * Set to 1 when cash is chosen and 2 when passenger payment is chosen.
     */
    private int payFlag;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK and only prints the stack trace when no activity matches or the
     * launch is refused. A failed launch therefore leaves this screen showing with no message to
     * the user.
     */
    void startActivitySafely(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press doesn't close the screen. It asks for confirmation and, on OK, launches the
        // home app, which puts this settlement into the background.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("结算尚未结束，您确认要进入后台吗?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Resolves the current default home activity and starts it by its
                            // explicit package and class name.
                            PackageManager pm = getPackageManager();
                            ResolveInfo homeInfo =
                                    pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
                            ActivityInfo ai = homeInfo.activityInfo;
                            Intent startIntent = new Intent(Intent.ACTION_MAIN);
                            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
                            startActivitySafely(startIntent);
                            return;
                        }
                    }).setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
        // Returns false for every key, and super.onKeyDown is never called.
        return false;
    }
    @Override
    protected void onResume() {
        // exit is inherited from the base activity. It is cleared before finishing so a later
        // resume doesn't act on it again.
        if(exit){
            exit=false;
            finish();
        }
        // Forces portrait, calling setRequestedOrientation only when the current request differs.
        if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT	){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT	);
        }
        super.onResume();
    }
    /**
     * Branches on the result code, not the request code. Code 30 brings back an edited amount
     * under moneyVal, and 330 brings back the chosen coupon number and its value.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 30) {
            String moneyVal = data.getExtras().getString("moneyVal");
            moneyValTv.setText(moneyVal);
        }
        if (resultCode == 330) {
            Bundle extras = data.getExtras();
            String coupon_no = extras.getString("coupon_no");
            coupon_noTv.setText(coupon_no);
            // Kept in a field as a double so the save thread can send it. For example, a value of
            // 5 shows as "5.0" in couponMoneyTv.
            coupon_money = extras.getDouble("coupon_money");
            couponMoneyTv.setText(coupon_money +"");

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.u_pay4_cash);
        // The header back button is hidden, so leaving goes through the back-key dialog.
        findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);

        Bundle pBundle = this.getIntent().getExtras();
        // Reads the long stored under "orderId"; Bundle.getLong returns 0 when that key is absent.
        orderId = pBundle.getLong("orderId");

        moneyValTv = (TextView)this.findViewById(R.id.moneyValTv);
        // Tapping the amount opens SettleMoneyUI with the current text, and the new amount returns
        // under result code 30.
        moneyValTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bintent = new Intent(UPay4CashUI.this, SettleMoneyUI.class);
                bintent.putExtra("moneyVal", moneyValTv.getText().toString());
                startActivityForResult(bintent, 30);
            }
        });

        textViewTitle = (TextView) this.findViewById(R.id.tvHeaderTitle);
        textViewTitle.setText("客户服务费结算");
        coupon_noTv = (TextView)this.findViewById(R.id.coupon_noTv);
        // Follows the same pattern for the coupon: CouponUI opens with the current coupon number
        // and replies with result code 330.
        coupon_noTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bintent = new Intent(UPay4CashUI.this, CouponUI.class);
                bintent.putExtra("coupon_no", coupon_noTv.getText().toString());
                startActivityForResult(bintent, 330);
            }
        });

        couponMoneyTv = (TextView)this.findViewById(R.id.couponMoneyTv);
        cashPayID = (RadioButton)this.findViewById(R.id.cashPayID);
        userPayID = (RadioButton)this.findViewById(R.id.userPayID);

        // Choosing passenger payment leaves this screen at once. The shared intent is retargeted
        // to UPay4DriverUI with the same orderId, and this activity finishes. userPayTxt and
        // userPayLL below do the same without updating the radio buttons.
        userPayID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                payFlag = 2;
                cashPayID.setChecked(false);
                userPayID.setChecked(true);
                intent.setClass(UPay4CashUI.this, UPay4DriverUI.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                finish();
            }
        });
        // Cash is this screen's own mode, so choosing it only flips the radio pair; alipayLL below
        // does the same.
        cashPayID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                payFlag = 1;
                cashPayID.setChecked(true);
                userPayID.setChecked(false);
            }
        });
        LinearLayout alipayLL =(LinearLayout)this.findViewById(R.id.alipayLL);
        alipayLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                payFlag = 1;
                cashPayID.setChecked(true);
                userPayID.setChecked(false);
            }
        });
        TextView userPayTxt =(TextView)this.findViewById(R.id.userPayTxt);
        userPayTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                payFlag = 2;
                intent.setClass(UPay4CashUI.this, UPay4DriverUI.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                finish();
            }
        });
        LinearLayout userPayLL =(LinearLayout)this.findViewById(R.id.userPayLL);
        userPayLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                payFlag = 2;
                intent.setClass(UPay4CashUI.this, UPay4DriverUI.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                finish();
            }
        });



        //增加保存事件
        TextView save_btn = (TextView)this.findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // driverId defaults to 0 and driver_mp to an empty string when nothing is stored
                // under "userInfo".
                SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                Long driverId = preferences.getLong("driverId",0);
                final String driver_mp = preferences.getString("u","");
                String pay4Money = moneyValTv.getText().toString();
                pay4Money = pay4Money.trim();
                // An amount made only of spaces counts as empty after trim, and stops the save
                // with a centred toast.
                if("".equals(pay4Money) || pay4Money.length() == 0){
                    Toast toast= Toast.makeText(getApplicationContext(),"请输入服务费金额!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // A positive stored driver id is required. Without one, the driver is sent to
                // LoginUI and this screen closes.
                if(driverId>0){
                    progressDialog = ProgressDialog.show(UPay4CashUI.this, "示例出行", "正在结算服务费,请稍候....", true);
                    progressDialog.show();

                    // The network call runs off the main thread. Its outcome comes back only as a
                    // message code to settleHandler, which is the part that updates the views.
                    new Thread(){
                        @Override
                        public void run() {
                            UPay4DriverService s=new UPay4DriverService();
                            String pay4Money = moneyValTv.getText().toString();
                            pay4Money = pay4Money.trim();
                            String coupon_no = coupon_noTv.getText().toString();
                            coupon_no = coupon_no.trim();
                            // Literal "null" text in the coupon field is sent as an empty coupon
                            // number.
                            if(coupon_no == null || "null".equals(coupon_no)) coupon_no = "";
                            // All values are sent as strings. For example, orderId 123 becomes
                            // "123", and coupon_money becomes "0.0" when no coupon was picked.
                            int code = s.executeForCash(coupon_no, pay4Money, driver_mp,orderId+"", coupon_money+"") ;
                            // 88 means the order was already paid and 1 that it is paid now. Any other
                            // code is a failure, posted as 0.
                            if(code==88){
                                settleHandler.sendEmptyMessage(88);
                            }else{
                                settleHandler.sendEmptyMessage(code == 1 ? 1 : 0);
                            }
                        }
                    }.start();
                }else{
                    Intent mainIntent = new Intent(UPay4CashUI.this, LoginUI.class);
                    startActivity(mainIntent);
                    finish();
                }
            }
        });
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        NorraNexApplication.getInstance().addActivity(this);
    }

    ProgressDialog progressDialog;
    double coupon_money;

    @SuppressWarnings("unused")
    Handler settleHandler = new Handler(){
        String message = "";
        @Override
        public void handleMessage(Message msg) {
            // Every outcome first dismisses the progress dialog that the save click opened.
            progressDialog.dismiss();
            // Code 77 shows a prompt to enter an amount or a coupon number, using the same custom
            // toast layout as the other branches.
            if(msg.what == 77){
                message = "请输入金额或优惠卷号码!";
                final View toastRoot = getLayoutInflater().inflate(R.layout.my_toast, null);
                final Toast toast = new Toast(getApplicationContext());
                toast.setView(toastRoot);
                TextView tv =  (TextView) toastRoot.findViewById(R.id.TextViewInfo);
                tv.setText(message);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else if(msg.what == 88 || msg.what == 0){
                // 88 already paid, 0 a failed payment: a notice and no report offer.
                message = msg.what == 88 ? "此派单已经支付，请勿重复付款!" : "支付失败!";
                final View toastRoot = getLayoutInflater().inflate(R.layout.my_toast, null);
                final Toast toast = new Toast(getApplicationContext());
                toast.setView(toastRoot);
                TextView tv =  (TextView) toastRoot.findViewById(R.id.TextViewInfo);
                tv.setText(message);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else{
                message = "支付成功!";
                final View toastRoot = getLayoutInflater().inflate(R.layout.my_toast, null);
                final Toast toast = new Toast(getApplicationContext());
                toast.setView(toastRoot);
                TextView tv =  (TextView) toastRoot.findViewById(R.id.TextViewInfo);
                tv.setText(message);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                final AlertDialog.Builder alert = new AlertDialog.Builder(UPay4CashUI.this);
                // Yes opens BaoDanUI with the order under the key "order_id", not "orderId".
                // Either answer finishes this screen, so the driver can't stay on it after a
                // successful settlement.
                alert.setTitle("信息确认").setMessage("您现在就报单吗？!").setPositiveButton("是",new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        intent.setClass(UPay4CashUI.this, BaoDanUI.class);
                        intent.putExtra("order_id", orderId);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton("否", new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alert.create().show();
            }
        }
    };
}
