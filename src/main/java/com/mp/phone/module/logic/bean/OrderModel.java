/*
 * Seven read-only strings for one ordered book, price and buyTime among them. There is no parsing
 * and there are no setters, so they are filled from outside and null when absent.
 */
package com.mp.phone.module.logic.bean;

/**
 * A book the user ordered.
 */
public class OrderModel {

    private String bookId;
    private String goodId;
    private String photo;
    private String name;
    private String author;
    private String price;
    private String buyTime;

    public String getBookId() {
        return bookId;
    }

    public String getGoodId() {
        return goodId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getPrice() {
        return price;
    }

    public String getBuyTime() {
        return buyTime;
    }
}
