/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app) in this project: not the real SDK;
 * no payment is made and no money moves.
 *
 * pay() answers at once, in the result format the app's PayResult parses:
 *     resultStatus={6001};memo={用户取消};result={}                           (default: not paid, user cancelled)
 *     resultStatus={9000};memo={};result={<payInfo>&success="true"}           (only after setPaid(true))
 * Test hook: PayTask.setPaid(boolean), called only by tests; it stays set until reset.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean paid;

    /** Tests only: make the next pay() calls answer paid (true) or unpaid (false, the default). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * isShowPayLoading is ignored here, while in the real SDK true shows a loading view.
     */
    public String pay(String payInfo, boolean isShowPayLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
