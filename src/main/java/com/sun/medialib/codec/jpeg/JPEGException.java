/*
 * Reports JPEG codec failures as an IllegalArgumentException holding either a message key or a
 * numeric reason; toString turns whichever applies into localized text through JPEGI18N.
 */
package com.sun.medialib.codec.jpeg;

public class JPEGException extends IllegalArgumentException implements Constants {
    private int reason = 0;
    private String default_mes = "JPEGException0";

    public JPEGException() {
    }

    public JPEGException(String default_mes) { 
        super(JPEGI18N.getString(default_mes));
        this.default_mes = default_mes;
    }

    public JPEGException(int reason) { 
        this.reason = reason;
    }

    public String toString() {
        String reason_mes = default_mes;

        // A reason of BADHUFFMANTABLE overrides the stored key; any other reason, including the
        // default 0, keeps default_mes.
        switch(reason) {
            case BADHUFFMANTABLE:
                reason_mes = "JPEGException1";
                break;
        }
        return this.getClass().getName() + ": " + JPEGI18N.getString(reason_mes);
    }

    public int getState() {
        return reason;
    }
}
