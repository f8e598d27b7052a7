/*
 * Wraps the list of QuestionEntity hits. The list is null until set, so readers check it before
 * iterating.
 */
package com.pritarel.alphaeggprinter.bean;

import java.util.List;

/** Result of the question-search SDK. */
public class SearchQuestionResult {
    private List<QuestionEntity> questions;

    public List<QuestionEntity> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionEntity> questions) {
        this.questions = questions;
    }
}
