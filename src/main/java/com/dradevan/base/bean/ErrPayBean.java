/*
 * Plain holder for the limits shown when a minor's payment is refused.
 */
package com.dradevan.base.bean;

/**
 * 未成年充值受限（354）时的说明，msg 为限额类型（child_16_single_charge 等）
 */
public class ErrPayBean {
    public String amount;
    public String month_amount;
    public String title;
    public String msg;
}
