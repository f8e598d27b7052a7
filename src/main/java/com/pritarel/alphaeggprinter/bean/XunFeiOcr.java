/*
 * Gson model of an OCR response: a description, a return code, a session id and nested recognition
 * data. Recognized text sits four levels deep: data holds a list of blocks, each block a list of
 * lines, and each line a list of words whose text is in content, so readers walk the block, line
 * and word lists in turn. Gson fills fields by name, except code, which is mapped from the JSON
 * key retCode. Fields missing from the JSON stay null, or 0 for confidence.
 */
package com.pritarel.alphaeggprinter.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 图片解析对应实体
 */
public class XunFeiOcr extends BaseVo {

    /**
     * desc : 结果描述
     * code : 返回码
     * sid : 会话id
     * data : 识别结果
     */

    private String desc;
    /**
     * The JSON key retCode lands in the field code, and the accessor pair uses the retCode name,
     * so renaming the Java field does not change serialization.
     */
    @SerializedName("retCode")
    private String code;
    private String sid;
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public String getRetCode() {
        return code;
    }

    public String getSid() {
        return sid;
    }





    public void setData(DataDTO data) {
        this.data = data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setRetCode(String code) {
        this.code = code;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public static class DataDTO  extends BaseVo{
        /**
         * Null when the response has no block array, so callers must check it before iterating.
         */
        private List<BlockDTO> block;

        public List<BlockDTO> getBlock() {
            return block;
        }

        public void setBlock(List<BlockDTO> block) {
            this.block = block;
        }

        public static class BlockDTO extends BaseVo{
            private List<LineDTO> line;
            private String type;

            public List<LineDTO> getLine() {
                return line;
            }

            public String getType() {
                return type;
            }

            public void setLine(List<LineDTO> line) {
                this.line = line;
            }

            public void setType(String type) {
                this.type = type;
            }

            public static class LineDTO extends BaseVo{
                private int confidence;
                private List<WordDTO> word;

                public int getConfidence() {
                    return confidence;
                }

                public List<WordDTO> getWord() {
                    return word;
                }

                public void setConfidence(int confidence) {
                    this.confidence = confidence;
                }

                public void setWord(List<WordDTO> word) {
                    this.word = word;
                }

                public static class WordDTO extends BaseVo{
                    private String content;

                    public String getContent() {
                        return content;
                    }

                    public void setContent(String content) {
                        this.content = content;
                    }
                }
            }
        }
    }
}
