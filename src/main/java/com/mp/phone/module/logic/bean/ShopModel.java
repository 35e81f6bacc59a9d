/*
 * Read-only fields for the detail page, with no setters or parsing. price, minPrice, maxPrice,
 * resSize and canProbation are all strings, so callers convert them before any arithmetic.
 */
package com.mp.phone.module.logic.bean;

/**
 * A book in the shop as its detail page shows it. status 2: the user has bought it;
 * canProbation "0": no free trial. resSize is the download size in bytes.
 */
public class ShopModel {

    private String bookId;
    private String photo;
    private String price;
    private String minPrice;
    private String maxPrice;
    private String author;
    private String resSize;
    private String introduction;
    private String catalog;
    private String canProbation;
    /**
     * An int, unlike the string flags, so it is 0 when absent, which differs from the bought value
     * 2.
     */
    private int status;

    public String getBookId() {
        return bookId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPrice() {
        return price;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public String getAuthor() {
        return author;
    }

    public String getResSize() {
        return resSize;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getCanProbation() {
        return canProbation;
    }

    public int getStatus() {
        return status;
    }
}
