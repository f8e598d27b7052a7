// Stand-in for the question-search SDK's parameters (com.youdao.ocr.question), not served by any registry here.
package com.youdao.ocr.question;

public class OCRParameters {
    final int timeout;
    final String packageName;

    private OCRParameters(Builder builder) {
        this.timeout = builder.timeout;
        this.packageName = builder.packageName;
    }

    public static class Builder {
        private int timeout = 30000;
        private String packageName = "";

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public OCRParameters build() {
            return new OCRParameters(this);
        }
    }
}
