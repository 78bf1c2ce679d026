/*
 * Shows the payment methods as a single-choice list. Until the user taps a row, the check mark
 * follows each PayType's server default (checked == 1). After a tap, mSelectedValue holds the
 * tapped type's value and only rows with that value are marked. Each tap reports the value through
 * PayTypeSelectedCallback and redraws the list. The row whose value is 4 shows the balance set
 * through setBalance in place of its own message.
 */
package com.evvenex.u.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.activity.PayTypeSelectedCallback;
import com.evvenex.u.model.PayType;

import java.util.List;

/**
 * 支付方式列表: 点击选中一种
 */
public class PaymentTypeAdapter extends BaseAdapter {
	private Context mContext;
	private List<PayType> mPayTypes;
	private PayTypeSelectedCallback mCallback;
	private float mBalance;// 可用余额
	/**
	 * -1 means no tap yet; any other value is a PayType value, and getView then compares against
	 * it instead of the default flag.
	 */
	private int mSelectedValue = -1;// 未点击时按服务器的默认选中

	public PaymentTypeAdapter(Context context, List<PayType> payTypes, PayTypeSelectedCallback callback) {
		mContext = context;
		mPayTypes = payTypes;
		mCallback = callback;
	}

	/**
	 * Does not call notifyDataSetChanged, so the new balance appears only when rows are next
	 * drawn.
	 */
	public void setBalance(float balance) {
		mBalance = balance;
	}

	@Override
	public int getCount() {
		return mPayTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return mPayTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.payment_type_item, null);
		}
		final PayType payType = mPayTypes.get(position);
		((TextView) convertView.findViewById(R.id.pay_title)).setText(payType.getTitle());
		((TextView) convertView.findViewById(R.id.pay_msg)).setText(payType.getValue() == 4
				? "可用余额" + mBalance + "元" : payType.getMsg());
		// Example: with no tap and checked flags 0, 1, 0, only the second row is marked; after
		// tapping the row whose value is 3, only rows whose value is 3 are marked.
		boolean checked = mSelectedValue == -1 ? payType.getChecked() == 1 : payType.getValue() == mSelectedValue;
		convertView.findViewById(R.id.pay_checked).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
		// The listener is replaced on every bind, so a recycled row always reports the PayType it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectedValue = payType.getValue();
				mCallback.callback(mSelectedValue);
				// Redrawing clears the old mark and draws the new one.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
