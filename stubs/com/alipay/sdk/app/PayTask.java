package com.alipay.sdk.app;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the Alipay SDK's PayTask (the SDK is not served here): no payment happens, and
 * every payment ends cancelled (resultStatus 6001) unless a test has called {@link #answerPaid}.
 */
public class PayTask {
    private static volatile boolean paid;
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Tests only: the next payments report success (9000) instead of a cancel. */
    public static void answerPaid(boolean value) {
        paid = value;
    }

    /** The SDK's result map: resultStatus, memo and result. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "用户中途取消");
        result.put("result", paid ? "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}" : "");
        return result;
    }
}
