/*
 * Holds the parsed image-search reply: meta carries a numeric status, and data nests
 * search_result, whose questions list holds one answer per entry as HTML text. Accessor names keep
 * the underscores of the field names, so bean-style JSON mapping pairs them with keys of the same
 * spelling.
 */
package com.pritarel.alphaeggprinter.bean;

import java.util.List;

/** Result of the image-search endpoint. */
public class AftSearchResultBean {
    private MetaDTO meta;
    private DataDTO data;

    public MetaDTO getMeta() {
        return meta;
    }

    public void setMeta(MetaDTO meta) {
        this.meta = meta;
    }

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class MetaDTO {
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    public static class DataDTO {
        /**
         * Every level from data down to questions stays null when nothing sets it, so readers
         * check each step before reaching an answer.
         */
        private SearchResultDTO search_result;

        public SearchResultDTO getSearch_result() {
            return search_result;
        }

        public void setSearch_result(SearchResultDTO search_result) {
            this.search_result = search_result;
        }

        public static class SearchResultDTO {
            private List<QuestionsDTO> questions;

            public List<QuestionsDTO> getQuestions() {
                return questions;
            }

            public void setQuestions(List<QuestionsDTO> questions) {
                this.questions = questions;
            }

            public static class QuestionsDTO {
                private String answer_html_content;

                public String getAnswer_html_content() {
                    return answer_html_content;
                }

                public void setAnswer_html_content(String answer_html_content) {
                    this.answer_html_content = answer_html_content;
                }
            }
        }
    }
}
