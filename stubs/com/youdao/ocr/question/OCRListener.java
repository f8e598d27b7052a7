// Stand-in for the question-search SDK's listener (com.youdao.ocr.question), not served by any registry here.
package com.youdao.ocr.question;

public interface OCRListener {
    void onResult(String result);

    void onError(OcrErrorCode error);
}
