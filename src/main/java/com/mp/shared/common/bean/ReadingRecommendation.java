/*
 * Two public text fields; readers must split bookIds on commas.
 */
package com.mp.shared.common.bean;

/**
 * Reading advice for a level, and the ids of the books it recommends (comma-separated).
 */
public class ReadingRecommendation {

    public String text;
    public String bookIds;
}
