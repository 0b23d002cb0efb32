/*
 * Behaves as acSubscribe, except that orderId() returns "h_comm" for the order request.
 */
package com.taltetix.parttime.activity;

//普通下单：与VIP下单相同，只是下单请求不同
public class acHSubscribe extends acSubscribe {

    @Override
    protected String orderId() {
        return "h_comm";
    }
}
