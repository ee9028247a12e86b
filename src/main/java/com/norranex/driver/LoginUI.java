/*
 * Lets a driver sign in with a phone number and password, or skips the form when a phone number is
 * already saved. A tap on the login view checks that both fields are non-empty, shows a progress
 * dialog and calls the login service on a background thread. That thread stores the result in the
 * user field and posts message 1 or 2 to loginHandler, which runs on the main thread, dismisses
 * the dialog and either shows a toast or saves the driver's details and opens the home screen.
 * onCreate reads those saved details to bypass the form next time.
 */
package com.norranex.driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.DriverService;
import com.norranex.po.DriverPO;

//登陆
public class LoginUI extends CommonActivity implements android.view.View.OnClickListener {
    private TextView loginTv = null;//登陆按钮
    private TextView registerTextView = null;//注册按钮
    private TextView forgetPasswordTextView = null;//忘记密码
    private EditText cellPhoneEditText = null;//请输入手机号
    private EditText passWordEditText = null;//请输入密码
    private SharedPreferences sharedPrefs;
    private DriverPO user;
    private float density = 0;
    ProgressDialog progressDialog;
    String androidToken;

    /**
     * Built on the main thread while the activity is constructed, so handleMessage runs there and
     * may touch views. What 1 means a non-null user came back; any other value means a failed
     * login.
     */
    Handler loginHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                // Every branch dismisses the dialog before any toast, so it never stays up after a
                // result.
                progressDialog.dismiss();
                loginHandler.removeMessages(1);
                // Frozen (flag 1) is checked before audit status, so an account that is both
                // frozen and pending sees only the frozen message.
                if (user.getFrozen() == 1) {
                    View toastRoot = getLayoutInflater().inflate(R.layout.my_toast, null);
                    Toast toast = new Toast(getApplicationContext());
                    toast.setView(toastRoot);
                    TextView TextViewInfo = (TextView) toastRoot.findViewById(R.id.TextViewInfo);
                    TextViewInfo.setText("您的账号已经被冻结，请马上联系星途客服!");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {

                    // Status 0 means still under review; any other value counts as approved and
                    // proceeds.
                    if (user.getAuditStatus() == 0) {

                        View toastRoot = getLayoutInflater().inflate(R.layout.my_toast, null);
                        Toast toast = new Toast(getApplicationContext());
                        toast.setView(toastRoot);
                        TextView TextViewInfo = (TextView) toastRoot.findViewById(R.id.TextViewInfo);
                        TextViewInfo.setText("您的账号正在审核中，请等待客服联系您!");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else {

                        // Only unfrozen, approved logins reach here. The phone number stored under
                        // "u" is what onCreate later tests to enter without the form.
                        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
                        SharedPreferences.Editor userInfoEdit = userInfo.edit();
                        userInfoEdit.putString("u", user.getMp());
                        userInfoEdit.putLong("driverId", user.getDriverId());
                        userInfoEdit.putString("job_number", user.getJobNumber());
                        userInfoEdit.putString("truename", user.getTruename());
                        // commit writes synchronously, so the values are stored before the home
                        // screen starts and reads them.
                        userInfoEdit.commit();

                        Intent intent = new Intent();
                        intent.setClass(LoginUI.this, IndexUI.class);
                        LoginUI.this.startActivity(intent);
                        // Finishing removes the login screen from the back stack.
                        LoginUI.this.finish();
                    }

                }

            } else {
                // Reached for message 2, which is sent when the service returned null.
                progressDialog.dismiss();
                loginHandler.removeMessages(1);
                View toastRoot = getLayoutInflater().inflate(R.layout.my_toast, null);
                Toast toast = new Toast(getApplicationContext());
                toast.setView(toastRoot);
                TextView TextViewInfo = (TextView) toastRoot.findViewById(R.id.TextViewInfo);
                TextViewInfo.setText("手机号码或者密码错误!");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        }

    };


    //单击界面关闭软键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the keyboard on any touch the activity itself receives. It uses the decor view's
        // token, so it works whichever field has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);

        //检查网络
        super.checkNetWork();
        cellPhoneEditText = (EditText) findViewById(R.id.cell_phone);
        // Restricts the phone field to numeric input.
        cellPhoneEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        passWordEditText = (EditText) findViewById(R.id.pwd);

        this.loginTv = (TextView) findViewById(R.id.loginTv);
        this.registerTextView = (TextView) findViewById(R.id.register);
        this.loginTv.setOnClickListener(this);
        this.registerTextView.setOnClickListener(this);


        TextView back_btn = (TextView) findViewById(R.id.back_btn);
        back_btn.setVisibility(View.INVISIBLE);
        TextView tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
        tvHeaderTitle.setText("星途司机客户端");

        // The same file and keys the handler writes after a successful login.
        SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        String u = preferences.getString("u", "");
        //已保存手机号说明登录过，直接进入首页
        if (u != null && u.length() >= 11) {
            Log.e("IUI", "IUI.....  null");
            Intent intent = new Intent();
            intent.setClass(LoginUI.this, IndexUI.class);
            intent.putExtra("flag", "IUI");
            LoginUI.this.startActivity(intent);
            // As after a login: back from the home screen does not return to the login form.
            LoginUI.this.finish();
        }
        // This still runs when the activity has just finished itself above, since finish does not
        // end onCreate.
        NorraNexApplication.getInstance().addActivity(this);
    }

    @Override
    public void onClick(View v) {

        if (v == this.loginTv) {
            InputMethodManager imm1 = (InputMethodManager) LoginUI.this.getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard using the focused view's window token before any toast or dialog
            // appears.
            IBinder ibinder = getCurrentFocus().getWindowToken();
            imm1.hideSoftInputFromWindow(ibinder, InputMethodManager.HIDE_NOT_ALWAYS);

            // The phone is validated before the password, so with both fields empty only the phone
            // message shows.
            if (cellPhoneEditText.getText().toString() == null || "".equals(cellPhoneEditText.getText().toString())) {

                View toastRoot = getLayoutInflater().inflate(R.layout.my_toast, null);
                Toast toast = new Toast(getApplicationContext());
                toast.setView(toastRoot);
                TextView TextViewInfo = (TextView) toastRoot.findViewById(R.id.TextViewInfo);
                TextViewInfo.setText("手机号码不能为空!");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } else if (passWordEditText.getText().toString() == null || "".equals(passWordEditText.getText().toString())) {

                View toastRoot = getLayoutInflater().inflate(R.layout.my_toast, null);
                Toast toast = new Toast(getApplicationContext());
                toast.setView(toastRoot);
                TextView TextViewInfo = (TextView) toastRoot.findViewById(R.id.TextViewInfo);
                TextViewInfo.setText("密码不能为空!");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } else {

                // The indeterminate dialog stays up until loginHandler dismisses it.
                progressDialog = ProgressDialog.show(this, "星途代驾", "正在处理中,请稍候....", true);
                progressDialog.show();
                new Thread() {

                    @Override
                    public void run() {
                        // The network call runs off the main thread. The user field is assigned
                        // before the message is sent, so the handler reads the result of this
                        // call.
                        DriverService loginService = new DriverService();
                        String u = cellPhoneEditText.getText().toString();
                        String p = passWordEditText.getText().toString();
                        // Logs the phone number but masks the password.
                        Log.e("u=" + u, "p=***");
                        user = loginService.login(u, p, androidToken);

                        if (user != null) {

                            loginHandler.sendEmptyMessage(1);

                        } else {
                            loginHandler.sendEmptyMessage(2);
                        }
                    }
                }.start();

            }

        } else if (v == this.registerTextView) {
            // Registration replaces this screen rather than stacking on top of it.
            startActivity(new Intent(this, RegUI.class));
            this.finish();
        }
    }

    /**
     * Reads the display's scale factor into density, for example 2.0 on a 320 dpi screen.
     */
    private void getDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
    }
}
