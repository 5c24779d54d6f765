/*
 * Pulls only the resultStatus value out of a payment result string, once, at construction; no
 * other field is parsed.
 */
package com.evrovan.singlegame.sdk.fragment;

/**
 * The result string that the Alipay PayTask returns, of the form
 * resultStatus={9000};memo={..};result={..}. 9000 means paid.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        resultStatus = getValue(rawResult, "resultStatus");
    }

    /** The text between the braces of key={...}, or null when the key is absent. */
    private static String getValue(String rawResult, String key) {
        String prefix = key + "={";
        int start = rawResult.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        // Skips past "key={" so only the inside of the braces is kept.
        start += prefix.length();
        int end = rawResult.indexOf("}", start);
        // With no closing brace the rest of the string is taken, e.g. "resultStatus={9000" gives
        // "9000".
        return end < 0 ? rawResult.substring(start) : rawResult.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
