/*
 * One page of mall book listings: page number, size and items.
 */
package com.mp.phone.module.logic.bean;

import java.util.ArrayList;

/**
 * 点读机商城图书列表
 */

public class ShopGoodsListModel {

    //    pageNo":"2","pageSize":"1",
    public int pageNo;
    public int pageSize;
    public ArrayList<ShopGoodDetailsModel> items;


}
