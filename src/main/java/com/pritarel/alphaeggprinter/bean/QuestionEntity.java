/*
 * Holds one search hit as five strings (id, content, answer, analysis and knowledge), each with a
 * getter and setter and each null until set. The id is a String rather than a number, so ids
 * compare as text.
 */
package com.pritarel.alphaeggprinter.bean;

/** A question found by the question-search SDK. */
public class QuestionEntity {
    private String id;
    private String content;
    private String answer;
    private String analysis;
    private String knowledge;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(String knowledge) {
        this.knowledge = knowledge;
    }
}
