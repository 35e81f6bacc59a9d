package com.mp.phone.module.logic.bean;

/**
 * 商品结构体
 */

public class ShopGoodDetailsModel {
    // id : 2
	public String id;
    // name : 英语牛人从学生到老师的五步法
	public String name;
    // displayName : 英语牛人从学生到老师的五步法
	public String displayName;
	/**
	 * Author has no sample value. All fields except hasSpeakingEvaluation are strings, even
	 * numeric ones such as resSize and readnum.
	 */
	public String author;
    // resSize : 121
	public String resSize;
    // photo : /images/c06/c061394e-1011-47ee-a202-139be0557821.jpg,/images/8d12/8d12ea11-e4f6-4b2c-9ece-fca37ba771a7.jpg
	public String photo;
    // readnum : 0
	public String readnum;
    // hasSpeakingEvaluation : True
	public boolean hasSpeakingEvaluation;
    // bookId : 28090902141d
	public String bookId;
    // introduction : baidu
	public String introduction;
    // isbn : 2310000864013
	public String isbn;
}
