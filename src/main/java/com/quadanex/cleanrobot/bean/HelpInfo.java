/*
 * Pairs one help question with its answer text; both start as null, and the accessors only store
 * and return them.
 */
package com.quadanex.cleanrobot.bean;

public class HelpInfo {
    private String  mQuestion;
    private String mAnswer;

    public HelpInfo() {}

    public String getAnswer() {
        return mAnswer;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public void setAnswer(String answer) {
        this.mAnswer = answer;
    }
    public void setQuestion(String question) {
        this.mQuestion = question;
    }
}
