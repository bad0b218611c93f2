/*
 * Checked exception with an optional numeric code: only the (code, message) constructor sets it,
 * so the other two leave getCode() at 0.
 */
package com.nd.weibo;

public class WeiBoException extends Exception {
    private static final long serialVersionUID = 7258885455493278235L;
    private int mCode;

    public WeiBoException(int code, String message) {
        super(message);
        mCode = code;
    }

    public WeiBoException(String message, Throwable e) {
        super(message, e);
    }

    public WeiBoException(Throwable e) {
        super(e);
    }

    public int getCode() {
        return mCode;
    }
}
