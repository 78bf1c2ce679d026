/*
 * Renders one step of an order-progress timeline. The constructor takes the list, the row
 * position, and that row's icon and three text views, then loads the order's status flags from the
 * list's first element. setOrderStatus matches the combination of status, has_paid, has_dispatched
 * and has_deliveried against fixed cases. For the given position it sets an icon, a status text
 * and a prompt. Finished steps go through setTextTrue, which shows the insert time, while a
 * pending or last step goes through setStatus with flag false, which greys the status and hides
 * the time. A position past a case's last step leaves the views unchanged.
 */
package com.evvenex.u.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.model.OrderModel;

import java.util.ArrayList;

public class OrderDetailsUtil {
	private Context mContext;
	private ArrayList<OrderModel> mArray;
	/**
	 * Index of the timeline step this instance renders; it picks the branch inside each case and
	 * which element's insert time and order code are shown.
	 */
	private int mPosition;
	private ImageView mImageView;
	private TextView mStatusTextView, mTimeTextView, mPromptTextView;
	/**
	 * Flags copied from the list's first element by getOrtderStates; the zero defaults are
	 * overwritten during construction.
	 */
	int status = 0, has_deliveried = 0, has_paid = 0, has_dispatched = 0;

	public OrderDetailsUtil(Context context, ArrayList<OrderModel> array,
			int position, ImageView imageView, TextView statusTextView,
			TextView timeTextView, TextView promptTextView) {
		this.mContext = context;
		this.mArray = array;
		this.mPosition = position;
		this.mImageView = imageView;
		this.mStatusTextView = statusTextView;
		this.mTimeTextView = timeTextView;
		this.mPromptTextView = promptTextView;
		// Flags are loaded here so that setOrderStatus can be called right after construction.
		getOrtderStates();
	}

	// 显示状态、下单时间和提示
	private void setTextTrue(String setText, String prompt) {
		mStatusTextView.setText(setText);
		// Reads the element at mPosition, not the first one, so the list needs an element for each
		// row; a position past the end throws IndexOutOfBoundsException.
		mTimeTextView.setText(mArray.get(mPosition).getInserttime());
		mPromptTextView.setText(prompt);
	}

	// 状态文字置灰,隐藏时间
	private void setTextFalse(String setText, String prompt) {
		// Greys the status text, and GONE removes the time view from layout so it takes no space.
		mStatusTextView.setTextColor(mContext.getResources().getColor(
				R.color.color_9D));
		mStatusTextView.setText(setText);
		mTimeTextView.setVisibility(View.GONE);
		mPromptTextView.setText(prompt);
	}

	// 设置状态图片和文字
	private void setStatus(int resId, String text, String prompt, boolean flag) {
		// Both branches set the same image; flag only chooses between normal text with the time
		// shown and greyed text with the time hidden.
		if (flag) {
			mImageView.setImageResource(resId);
			setTextTrue(text, prompt);
		} else {
			mImageView.setImageResource(resId);
			setTextFalse(text, prompt);
		}
	}

	private void getOrtderStates() {
		// Always reads index 0 whatever mPosition is, so every row of one order shares the same
		// flags; an empty list throws IndexOutOfBoundsException.
		status = mArray.get(0).getStatus();
		has_deliveried = mArray.get(0).getHas_deliveried();
		has_paid = mArray.get(0).getHas_paid();
		has_dispatched = mArray.get(0).getHas_dispatched();
	}

	/**
	 * Cases are tested top-down and the first match wins; each case fixes how many steps render.
	 * For example, status 1 and unpaid gives position 0 "submitted" with its time and position 1
	 * "awaiting payment" greyed.
	 */
	public void setOrderStatus() {
		if (status == 1 && has_deliveried == 0 && has_paid == 0
				&& has_dispatched == 0) {
			if (mPosition == 0) {
				mImageView.setImageResource(R.drawable.order_type1_1);
				setTextTrue(
						"订单已提交",
						"订单号:"
								+ mArray.get(mPosition).getOrdercode());
			} else if (mPosition == 1) {
				setStatus(R.drawable.order_type2_0,
						"订单待支付", "请于15分钟完成支付,逾期取消!", false);
			}

		} else if (status == 5 && has_deliveried == 0 && has_paid == 0
				&& has_dispatched == 0) {
			if (mPosition == 0) {
				mImageView.setImageResource(R.drawable.order_type1_1);
				setTextTrue(
						"订单已提交",
						"订单号:"
								+ mArray.get(mPosition).getOrdercode());
			} else if (mPosition == 1) {
				mImageView.setImageResource(R.drawable.order_type2_1);
				setTextTrue("订单待支付", "请于15分钟内完成支付,逾期取消!");
			} else if (mPosition == 2) {
				mImageView.setImageResource(R.drawable.order_type1_1);
				setTextTrue("订单已取消", "订单取消!");
			}

		} else if (status == 1 && has_deliveried == 0 && has_paid == 1
				&& has_dispatched == 0) {
			if (mPosition == 0) {
				mImageView.setImageResource(R.drawable.order_type1_1);
				setTextTrue(
						"订单已提交",
						"订单号:"
								+ mArray.get(mPosition).getOrdercode());
			} else if (mPosition == 1) {
				mImageView.setImageResource(R.drawable.order_type2_1);
				setTextTrue("订单已支付", "订单支付完成!");
			} else if (mPosition == 2) {
				setStatus(R.drawable.order_type3_0,
						"等待商家接单", "商家将在10分钟之内接单,请耐心等待...", false);
			}
		} else if (status == 2 && has_deliveried == 0 && has_paid == 1
				&& has_dispatched == 0) {
			if (mPosition == 0) {
				mImageView.setImageResource(R.drawable.order_type1_1);
				setTextTrue(
						"订单已提交",
						"订单号:"
								+ mArray.get(mPosition).getOrdercode());
			} else if (mPosition == 1) {
				mImageView.setImageResource(R.drawable.order_type2_1);
				setTextTrue("订单已支付", "订单支付完成!");
			} else if (mPosition == 2) {
				mImageView.setImageResource(R.drawable.order_type3_1);
				setTextTrue("商家已经确认", "商家已经确认!");
			} else if (mPosition == 3) {
				setStatus(R.drawable.order_type4_0, "商家备货中",
						"请耐心等待...", false);
			}
		} else if (status == 2 && has_deliveried == 0 && has_paid == 1
				&& has_dispatched == 1) {
			if (mPosition == 0) {
				mImageView.setImageResource(R.drawable.order_type1_1);
				setTextTrue(
						"订单已提交",
						"订单号:"
								+ mArray.get(mPosition).getOrdercode());
			} else if (mPosition == 1) {
				mImageView.setImageResource(R.drawable.order_type2_1);
				setTextTrue("订单已支付", "订单支付完成!");
			} else if (mPosition == 2) {
				mImageView.setImageResource(R.drawable.order_type3_1);
				setTextTrue("商家已经确认", "商家已经确认!");
			} else if (mPosition == 3) {
				mImageView.setImageResource(R.drawable.order_type4_1);
				setTextTrue("备货完成", "食材已经到达自提点啦!");
			} else if (mPosition == 4) {
				setStatus(R.drawable.order_type5_0, "待取货",
						"请在预订时间内去自提点取货...", false);
			}
		} else if (status == 5 && has_deliveried == 0 && has_paid == 1
				&& has_dispatched == 1) {
			if (mPosition == 0) {
				mImageView.setImageResource(R.drawable.order_type1_1);
				setTextTrue(
						"订单已提交",
						"订单号:"
								+ mArray.get(mPosition).getOrdercode());
			} else if (mPosition == 1) {
				mImageView.setImageResource(R.drawable.order_type2_1);
				setTextTrue("订单已支付", "订单支付完成!");
			} else if (mPosition == 2) {
				mImageView.setImageResource(R.drawable.order_type3_1);
				setTextTrue("商家已经确认", "商家已经确认!");
			} else if (mPosition == 3) {
				mImageView.setImageResource(R.drawable.order_type4_1);
				setTextTrue("备货完成", "食材已经到达自提点啦!");
			} else if (mPosition == 4) {
				setStatus(R.drawable.order_type1_1, "订单已取消",
						"订单由客服设置为无效订单!", false);
			}
		} else if (status == 3 && has_deliveried == 3 && has_paid == 1
				&& has_dispatched == 0) {
			if (mPosition == 0) {
				mImageView.setImageResource(R.drawable.order_type1_1);
				setTextTrue(
						"订单已提交",
						"订单号:"
								+ mArray.get(mPosition).getOrdercode());
			} else if (mPosition == 1) {
				mImageView.setImageResource(R.drawable.order_type2_1);
				setTextTrue("订单已支付", "订单支付完成!");
			} else if (mPosition == 2) {
				mImageView.setImageResource(R.drawable.order_type3_1);
				setTextTrue("商家已经确认", "商家已经确认!");
			} else if (mPosition == 3) {
				mImageView.setImageResource(R.drawable.order_type4_1);
				setTextTrue("备货完成", "食材已经到达自提点啦!");
			} else if (mPosition == 4) {
				mImageView.setImageResource(R.drawable.order_type5_1);
				setTextTrue("订单完成", "感谢您的惠顾,期待下次光临!");
			}
		}else if (status == 5 && has_deliveried == 0 && has_paid == 1
				&& has_dispatched == 0) {
			if (mPosition == 0) {
				mImageView.setImageResource(R.drawable.order_type1_1);
				setTextTrue(
						"订单已提交",
						"订单号:"
								+ mArray.get(mPosition).getOrdercode());
			} else if (mPosition == 1) {
				mImageView.setImageResource(R.drawable.order_type2_1);
				setTextTrue("订单已支付", "订单支付完成!");
			} else if (mPosition == 2) {
				mImageView.setImageResource(R.drawable.order_type1_1);
				setTextTrue("订单已取消", "用户取消订单!");
			}
		}else if (status == 6 && has_paid == 0) {
			if (mPosition == 0) {
				mImageView.setImageResource(R.drawable.order_type1_1);
				setTextTrue(
						"订单已提交",
						"订单号:"
								+ mArray.get(mPosition).getOrdercode());
			} else if (mPosition == 1) {
				mImageView.setImageResource(R.drawable.order_type2_1);
				setTextTrue("订单已过期", "订单未支付");
			}
		}else if (status == 6 && has_paid == 1) {
			if (mPosition == 0) {
				mImageView.setImageResource(R.drawable.order_type1_1);
				setTextTrue(
						"订单已提交",
						"订单号:"
								+ mArray.get(mPosition).getOrdercode());
			} else if (mPosition == 1) {
				mImageView.setImageResource(R.drawable.order_type2_1);
				setTextTrue("订单已过期", "订单已支付");
			}
		} else {
			if (mPosition == 0) {
				mImageView.setImageResource(R.drawable.order_type1_1);
				setTextTrue(
						"订单已提交",
						"订单号:"
								+ mArray.get(mPosition).getOrdercode());
			} else if (mPosition == 1) {
				mImageView.setImageResource(R.drawable.order_type2_1);
				setTextTrue("订单已支付", "订单支付完成!");
			} else if (mPosition == 2) {
				mImageView.setImageResource(R.drawable.order_type3_1);
				setTextTrue("商家已经确认", "商家已经确认!");
			} else if (mPosition == 3) {
				mImageView.setImageResource(R.drawable.order_type4_1);
				setTextTrue("备货完成", "食材已经到达自提点啦!");
			} else if (mPosition == 4) {
				mImageView.setImageResource(R.drawable.order_type5_1);
				setTextTrue("订单完成", "感谢您的惠顾,期待下次光临!");
			} else {
				setStatus(R.drawable.order_type2_0,
						"此订单为未知状态订单,请联系客服",
						"订单由客服设置为无效订单!", false);
			}
		}
	}
}
