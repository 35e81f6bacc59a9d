/*
 * Three strings filled through setters and null until set; of the three, only studentAnswer can be
 * read back.
 */
package com.mp.phone.module.logic.bean;

/**
 * The student's answer to one sub-question, sent as JSON.
 */
public class AnswersModule {

    private String questionType;
    private String questionId;
    private String studentAnswer;

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }
}
