/*
 * Tracks the reward amount picked from five fixed-amount views or a custom amount entered through
 * PriseInputDialog. AmountClickListener reuses SelectionGroup highlighting for the fixed views,
 * while the other icon and text pair bypass the group, so getSelected keeps returning the last
 * fixed view. The dialog's listener uses that view to restore the previous amount when input is
 * out of range, or to draw it as unselected when a custom amount is accepted.
 */
package com.solranor.dic.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.solranor.dic.R;
import com.solranor.dic.views.PriseInputDialog;

import org.xutils.x;

public class RewardSelector {

	private final Activity activity;
	private final SelectionGroup selector;
	/**
	 * Starts at 0, but the constructor's first addView clicks prise1View through the overridden
	 * onClick, so it is 1 once construction ends.
	 */
	private int amount = 0;

	private final View prise1View;
	private final View prise2View;
	private final View prise5View;
	private final View prise10View;
	private final View prise20View;
	private final View otherPriseIcon;
	private final View otherPriseText;

	public RewardSelector(Activity activity, View container) {
		super();
		this.activity = activity;
		prise1View = container.findViewById(R.id.prise_1);
		prise2View = container.findViewById(R.id.prise_2);
		prise5View = container.findViewById(R.id.prise_5);
		prise10View = container.findViewById(R.id.prise_10);
		prise20View = container.findViewById(R.id.prise_20);
		otherPriseIcon = container.findViewById(R.id.iv_prise_other);
		otherPriseText = container.findViewById(R.id.tv_price_other);

		// The other icon and text must already be looked up here, because adding the first view
		// runs AmountClickListener.onClick, which touches them.
		selector = new AmountClickListener();
		selector.addView(prise1View);
		selector.addView(prise2View);
		selector.addView(prise5View);
		selector.addView(prise10View);
		selector.addView(prise20View);
		selector.addView(otherPriseIcon);
		selector.addView(otherPriseText);
	}
    
    public int getAmount() {
        return amount;
    }

	private class AmountClickListener extends SelectionGroup {

		@Override
		public void onClick(View v) {
			// The other pair skips super.onClick, so the group's selection stays on the previous
			// fixed view until the dialog answers.
			if(v.equals(otherPriseIcon) || v.equals(otherPriseText)) {
				if(v.equals(otherPriseIcon)) {
					otherPriseIcon.setVisibility(View.GONE);
					otherPriseText.setVisibility(View.VISIBLE);
					otherPriseText.setBackgroundDrawable(x.app().getResources().getDrawable(R.drawable.shape_pay_btn_selected));
					((TextView) otherPriseText).setTextColor(x.app().getResources().getColor(R.color.pay_button_selected));
					PriseInputDialog dialog = new PriseInputDialog();
					dialog.showDialog(activity, new CustomAmountListener());
				} else if(v.equals(otherPriseText)) {
					otherPriseText.setBackgroundDrawable(x.app().getResources().getDrawable(R.drawable.shape_pay_btn_selected));
					((TextView) otherPriseText).setTextColor(x.app().getResources().getColor(R.color.pay_button_selected));
					PriseInputDialog dialog = new PriseInputDialog();
					dialog.showDialog(activity, new CustomAmountListener());
				}
			} else {
				// A fixed amount replaces any custom one: the group moves the highlight and the
				// other pair is reset to its icon.
				super.onClick(v);
				otherPriseIcon.setVisibility(View.VISIBLE);
				otherPriseText.setVisibility(View.GONE);
				setAmountFromView(v);
			}
		}

		private void setAmountFromView(View v) {
			// Views outside the five fixed amounts leave amount unchanged.
			if(v.equals(prise1View)) {
				amount = 1;
			} else if(v.equals(prise2View)) {
				amount = 2;
			} else if(v.equals(prise2View)) {
				amount = 2;
			} else if(v.equals(prise5View)) {
				amount = 5;
			} else if(v.equals(prise10View)) {
				amount = 10;
			} else if(v.equals(prise20View)) {
				amount = 20;
			}
		}

		private class CustomAmountListener implements PriseInputDialog.PriseListener {

			@Override
			public void onPriseSelected(int amt) {
				// amount is set before the range check; on the invalid path setAmountFromView
				// resets it, e.g. with 5 selected, entering 600 gives 600 and then 5.
				amount = amt;
				if(amt <= 0 || amt > 500) {
					// 输入金额不正确,恢复之前的选择
					otherPriseIcon.setVisibility(View.VISIBLE);
					otherPriseText.setVisibility(View.GONE);
					View v = getSelected();
					if(v != null) {
						v.setBackgroundResource(R.drawable.shape_pay_btn_selected);
						if(v instanceof TextView) {
							((TextView) v).setTextColor(activity.getResources().getColor(R.color.pay_button_selected));
						}
						setAmountFromView(v);
					}
				} else {
					((TextView) otherPriseText).setText(activity.getResources().getString(R.string.rmb) +
							String.valueOf(amt));
					View v = getSelected();
					if(v != null) {
						// A valid custom amount draws the fixed selection as normal, though
						// getSelected still returns it and it keeps its selected state.
						v.setBackgroundResource(R.drawable.shape_pay_btn_normal);
						if(v instanceof TextView) {
							((TextView) v).setTextColor(activity.getResources().getColor(R.color.pay_button_normal));
						}
					}
				}
			}
		}
	}
}
