/*
 * Menu screen reached from the bottom bar's fifth icon. TITLES and SCREENS are parallel arrays.
 * onCreate adds one table row per title, in order, then commits. The click listener opens the
 * activity at the clicked row's index. The two arrays must therefore keep the same length and
 * order. The bottom bar is wired with the fifth icon highlighted.
 */
package com.norranex.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;
import br.com.dina.ui.widget.UITableView.ClickListener;

/**
 * 更多 (bottom bar 5th icon): the menu of the screens nothing else opens. Row i opens
 * SCREENS[i].
 */
public class MoreUI extends CommonActivity {

	UITableView tableView;

	static final String[] TITLES = { "派单列表", "报单记录", "充值记录", "扣款记录", "对账单",
			"意见反馈", "邀请好友", "关于" };

	/**
	 * Must match TITLES entry by entry; for example, row 2, "充值记录", opens RechargeUI.
	 */
	static final Class<?>[] SCREENS = { ServiceOrderList.class, BaoDanHistoryList.class,
			RechargeUI.class, TransactionLogUI.class, BillStatementUI.class, SuggestUI.class,
			InviteFriendsUI.class, AboutUs.class };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);

		textViewTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		textViewTitle.setText("更多");
		findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);

		tableView = (UITableView) findViewById(R.id.tableView);
		tableView.isHowArrow = true;
		tableView.setClickListener(new CustomClickListener());
		// Rows are added in array order, which is what ties a row's index to its screen.
		for (int i = 0; i < TITLES.length; i++) {
			tableView.addBasicItem(TITLES[i]);
		}
		tableView.commit();

		parentControl();
		NorraNexApplication.getInstance().addActivity(this);
	}

	private class CustomClickListener implements ClickListener {
		@Override
		public void onClick(int index) {
			// The index is the row's position in the order the titles were added, so 0 opens
			// ServiceOrderList and 7 opens AboutUs.
			startActivity(new Intent(MoreUI.this, SCREENS[index]));
		}
	}

	/**
	 * 底部菜单: the fifth icon is this screen.
	 */
	private void parentControl() {
		// Same bar as on the other screens, with only the fifth image in its focus form.
		imageViewIndex = (ImageView) findViewById(R.id.menu_home_img);
		imageViewIndex.setOnClickListener(viewIndex);
		imageViewIndex.setImageResource(R.drawable.menu1);

		imageViewType = (ImageView) findViewById(R.id.menu_brand_img);
		imageViewType.setOnClickListener(viewType);
		imageViewType.setImageResource(R.drawable.menu2);

		imageViewShooping = (ImageView) findViewById(R.id.menu_shopping_cart_img);
		imageViewShooping.setOnClickListener(viewShooping);
		imageViewShooping.setImageResource(R.drawable.menu3);

		imageViewMyLetao = (ImageView) findViewById(R.id.menu_my_letao_img);
		imageViewMyLetao.setOnClickListener(viewMyLetao);
		imageViewMyLetao.setImageResource(R.drawable.menu4);

		imageViewMore = (ImageView) findViewById(R.id.menu_more_img);
		imageViewMore.setOnClickListener(viewMore);
		imageViewMore.setImageResource(R.drawable.menu5_focus);
	}
}
