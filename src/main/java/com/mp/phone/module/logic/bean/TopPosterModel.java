/*
 * Home page poster, Serializable, with every field a public String.
 */
package com.mp.phone.module.logic.bean;

import java.io.Serializable;

/**
 * 首页海报
 */
public class TopPosterModel implements Serializable{

    // id : {29fcf674-c1ff-4819-9a68-a6fe2641373f}
    // photo : /images/36ed/36ed4351-7a5b-4bb3-a9d8-8210e1d64092.jpg
    // link : http://www.tingchina.com/show/110960_1.htm
    // name : test
    // poster : test
    // createDatetime : 2016-01-05 11:08:52
    public String id;
    public String photo;
    public String link;
    public String name;
    public String poster;
    public String createDatetime;
    /**
     * This field and all below it are not in the sample record above, so they may stay null.
     */
    public String fkBookId;

    public String author;
    public String code;
    public String flagGoodsType;
    public String resSize;
    public String introduction;
    /**
     * Price is kept as text; parse it before doing arithmetic.
     */
    public String price;
    public String catalog;
    public String isbn;
}
