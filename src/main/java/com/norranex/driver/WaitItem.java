/*
 * Lets the user enter a waiting time as hours and minutes and returns it to the caller. OK returns
 * the trimmed "h" and "m" texts with result code 104. The header back area returns itemVal's text
 * under result code flag. Cancel finishes without a result. A touch-down anywhere hides the soft
 * keyboard first.
 */
package com.norranex.driver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WaitItem extends CommonActivity{
	EditText mEt,hEt;
	TextView ok_btn,tvHeaderTitle;
	int flag;
	EditText itemVal;
	
    @Override
    protected void onResume() {
        // When the inherited exit flag is set, it is cleared and the screen finishes on resume.
        if(exit){			
			exit=false;
			finish();
		}
        if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
       		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       	}
        super.onResume();
    }
	  @Override
	  public boolean dispatchTouchEvent(MotionEvent ev){
			// Each touch-down hides the keyboard of the focused view, then the event is dispatched
			// as usual, so taps still reach their targets.
			if(ev.getAction()==MotionEvent.ACTION_DOWN){
			    View v=getCurrentFocus();
			    if(v!=null){
			    	CloseSoftInput(v);
			    }
			}
			return super.dispatchTouchEvent(ev);    
		}
		protected void CloseSoftInput(View view){
			// Acts only on a view still attached to a window, since hiding needs a window token.
			if(view != null && view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.wait_item);
		
		itemVal = (EditText) findViewById(R.id.itemVal);
		tvHeaderTitle = (TextView) this.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText("等候时间");
		hEt = (EditText)this.findViewById(R.id.hEt);
		// Number input for both fields; an empty field is still returned, as "".
		hEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		mEt = (EditText)this.findViewById(R.id.mEt);
		mEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		ok_btn = (TextView) findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				String h = hEt.getText().toString();
				h=h.trim();
				bundle.putString("h", h);
				String m = mEt.getText().toString();
				m=m.trim();
				bundle.putString("m", m);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// 104 is the result code the calling screen checks for the waiting time.
				setResult(104, intent);
				finish();
			}
		});
		
		TextView back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener(){
			// The back text's own listener is empty; the back action lives on the surrounding
			// title layout.
			@Override
			public void onClick(View arg0) {
			}});
		
		LinearLayout backLL = (LinearLayout) this.findViewById(R.id.setting_title_btn);
		backLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("item",itemVal.getText().toString());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// Returns the free-text item under the result code held in flag.
				setResult(flag, intent);
				finish();
			}
		});
		
		TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Finishing without setResult gives the caller RESULT_CANCELED and no data.
				finish();
			}
		});
		
		NorraNexApplication.getInstance().addActivity(this);
    }

}
