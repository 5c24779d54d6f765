/*
 * Stand-in for the Alipay billing SDK's PayTask; not the real SDK. Written from the SDK's callers
 * (AlipayFragment). It charges nothing and answers "not paid" (6001, cancelled) unless a test
 * calls answerForTests.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String status = "6001";

    /**
     * The activity is ignored here, while the real PayTask uses it to open the payment screen.
     */
    public PayTask(Activity activity) {
    }

    /**
     * Test-only: every later pay() answers with this resultStatus (e.g. "9000" for paid) until
     * called again. Nothing in the library calls it.
     */
    public static void answerForTests(String resultStatus) {
        status = resultStatus;
    }

    /** Answers resultStatus={..};memo={..};result={..}; called off the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        String answer = status;
        boolean paid = "9000".equals(answer);
        return "resultStatus={" + answer + "};memo={" + (paid ? "" : "not paid (stand-in)")
                + "};result={" + (paid ? orderInfo : "") + "}";
    }
}
