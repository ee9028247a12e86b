// Stand-in for the UI library widget UITableView (br.com.dina.ui.widget): a grouped table of
// rows. Here a vertical LinearLayout with one TextView row per item.
package br.com.dina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are added with addBasicItem and shown by commit(): each row is a TextView with the
 * title, and the summary on a second line when there is one, the item's drawable on its left and,
 * when isHowArrow is set, an arrow on its right. A tap on row i calls the ClickListener's
 * onClick(i).
 */
public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	/** Shows an arrow at the right of each row (read by commit()). */
	public boolean isHowArrow = false;

	private List<Item> items = new ArrayList<Item>();
	private ClickListener clickListener;

	private static class Item {
		int drawable;
		String title;
		String summary;

		Item(int drawable, String title, String summary) {
			this.drawable = drawable;
			this.title = title;
			this.summary = summary;
		}
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addBasicItem(String title) {
		items.add(new Item(0, title, null));
	}

	public void addBasicItem(int drawable, String title, String summary) {
		items.add(new Item(drawable, title, summary));
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public int getCount() {
		return items.size();
	}

	/** Builds the rows anew, one per item added so far. */
	public void commit() {
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			TextView row = new TextView(getContext());
			String text = item.title;
			if (item.summary != null && item.summary.length() > 0) {
				text = text + "\n" + item.summary;
			}
			row.setText(text);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.setPadding(pad, pad, pad, pad);
			row.setCompoundDrawablePadding(pad);
			row.setCompoundDrawablesWithIntrinsicBounds(item.drawable, 0,
					isHowArrow ? android.R.drawable.ic_media_play : 0, 0);
			final int index = i;
			row.setClickable(true);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onClick(index);
					}
				}
			});
			addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}
	}
}
