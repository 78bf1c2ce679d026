package com.evvenex.u.util;

/**
 * 订单状态时间线的行数,与 OrderDetailsUtil.setOrderStatus 画出的行一一对应
 */
public class GetStatesPositionUtil {

	/**
	 * Only the exact flag combinations listed match, and the first match wins. Any other status or
	 * flag value falls through to 6. Status 6 ignores the delivery and dispatch flags.
	 */
	public static int getOrderStatesCount(int status, int has_deliveried,
			int has_paid, int has_dispatched) {
		if (status == 1 && has_deliveried == 0 && has_paid == 0
				&& has_dispatched == 0) {
			// 已提交, 待支付
			return 2;
		} else if (status == 5 && has_deliveried == 0 && has_paid == 0
				&& has_dispatched == 0) {
			// 已提交, 待支付, 已取消
			return 3;
		} else if (status == 1 && has_deliveried == 0 && has_paid == 1
				&& has_dispatched == 0) {
			// 已提交, 已支付, 等待商家接单
			return 3;
		} else if (status == 2 && has_deliveried == 0 && has_paid == 1
				&& has_dispatched == 0) {
			// 已提交, 已支付, 商家确认, 备货中
			return 4;
		} else if (status == 2 && has_deliveried == 0 && has_paid == 1
				&& has_dispatched == 1) {
			// 已提交, 已支付, 商家确认, 备货完成, 待取货
			return 5;
		} else if (status == 5 && has_deliveried == 0 && has_paid == 1
				&& has_dispatched == 1) {
			// 已提交, 已支付, 商家确认, 备货完成, 客服取消
			return 5;
		} else if (status == 3 && has_deliveried == 3 && has_paid == 1
				&& has_dispatched == 0) {
			// 已提交, 已支付, 商家确认, 备货完成, 订单完成
			return 5;
		} else if (status == 5 && has_deliveried == 0 && has_paid == 1
				&& has_dispatched == 0) {
			// 已提交, 已支付, 用户取消
			return 3;
		} else if (status == 6 && (has_paid == 0 || has_paid == 1)) {
			// 已提交, 已过期
			return 2;
		}
		// 未知状态: 五行流程之后再加一行"未知状态"提示
		return 6;
	}
}
