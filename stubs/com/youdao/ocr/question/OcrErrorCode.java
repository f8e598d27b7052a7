// Stand-in for the question-search SDK's error code (com.youdao.ocr.question), not served by any registry here.
package com.youdao.ocr.question;

public class OcrErrorCode {
    private final int code;
    private final String message;

    OcrErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return message == null ? "" : message;
    }
}
