/*
 * Shows a table of four invitation channels. Only the first row, SMS, responds to clicks: it opens
 * a messaging app with a preset invitation text and no recipient. createList attaches the listener
 * and adds the rows before onCreate calls commit.
 */
package com.norranex.driver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;
import br.com.dina.ui.widget.UITableView.ClickListener;

public class InviteFriendsUI extends CommonActivity {
	UITableView tableView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invite_friends);
		
		TextView tvHeaderTitle = (TextView)InviteFriendsUI.this.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText("邀请好友");

		tableView = (UITableView) findViewById(R.id.tableView);
		tableView.isHowArrow = true;
		createList();
		Log.d("MainActivity", "total items: " + tableView.getCount());
		tableView.commit();
		
		NorraNexApplication.getInstance().addActivity(this);
	}
	

	private class CustomClickListener implements ClickListener {
		@Override
		public void onClick(int index) {
			// Index 0 is the first row added in createList; clicks on the other three rows are
			// ignored.
			if(index == 0){
				// A "smsto:" URI with no number leaves the choice of recipient to the user.
				Uri smsToUri = Uri.parse("smsto:");    
				Intent intent = new Intent(Intent.ACTION_SENDTO,smsToUri);    
				intent.putExtra("sms_body", "老兄，我刚刚试用了道宽代驾，很不错，司机服务又好，有机会你也来享受下他们的高端服务吧！");   
				startActivity(intent);
			}
		}
	}

	private void createList() {
		CustomClickListener listener = new CustomClickListener();
		tableView.setClickListener(listener);
		tableView.addBasicItem(R.drawable.copyright, "短信邀请", "");
		tableView.addBasicItem(R.drawable.copyright, "微信邀请", "");
		tableView.addBasicItem("新浪微博邀请");
		tableView.addBasicItem("腾讯微博邀请");
	}
}
