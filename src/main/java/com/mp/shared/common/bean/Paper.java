/*
 * Holds one exam paper's number, name and score. The score is a float here, while the sentence and
 * word scores arrive as text.
 */
package com.mp.shared.common.bean;

/**
 * One oral exam paper of a book, with the user's score.
 */
public class Paper {

    private String num;
    private String name;
    private float score;

    public String getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public float getScore() {
        return score;
    }
}
