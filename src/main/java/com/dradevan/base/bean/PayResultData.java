/*
 * Payment outcome handed to the game as a single object.
 */
package com.dradevan.base.bean;

/**
 * 支付结果（事件 200）：pay_status 1 已支付，2 未支付
 */
public class PayResultData {
    public int pay_status;
    public String err_msg;

    /**
     * Plain two-field constructor with no checks, so any status value is accepted.
     */
    public PayResultData(int pay_status, String err_msg) {
        this.pay_status = pay_status;
        this.err_msg = err_msg;
    }
}
