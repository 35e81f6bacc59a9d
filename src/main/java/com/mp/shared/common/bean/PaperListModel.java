/*
 * Wraps the list of papers; the list stays null until it is filled.
 */
package com.mp.shared.common.bean;

import java.util.List;

/**
 * The oral exam papers of a book.
 */
public class PaperListModel {

    private List<Paper> papers;

    public List<Paper> getPapers() {
        return papers;
    }
}
