/*
 * Read-only fields for one question, with no setters. A question can carry options directly or
 * through its sub-questions, each of which has its own option list. The lists and the image path
 * set stay null when absent, so callers check them before iterating. It is Serializable like the
 * SubQuestions and SubjectOption objects it holds.
 */
package com.mp.phone.module.logic.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One question of a reading test: its type ("singleSelectQuetion" or "matchingLineQuestion"), the
 * template that lays it out, the instructions, the text and pictures, and its sub-questions and options.
 */
public class Subject implements Serializable {

    private String type;
    private String template;
    private String direction;
    private String topic;
    private List<String> topicImgPathSet;
    private List<SubQuestions> subQuestions;
    private List<SubjectOption> option;

    public String getType() {
        return type;
    }

    public String getTemplate() {
        return template;
    }

    public String getDirection() {
        return direction;
    }

    public String getTopic() {
        return topic;
    }

    public List<String> getTopicImgPathSet() {
        return topicImgPathSet;
    }

    public List<SubQuestions> getSubQuestions() {
        return subQuestions;
    }

    public List<SubjectOption> getOption() {
        return option;
    }
}
