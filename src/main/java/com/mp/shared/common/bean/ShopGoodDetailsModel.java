/*
 * Public-field holder for a shop item's details: id, name, photo, ISBN, author, resSize, readnum,
 * book id and introduction.
 */
package com.mp.shared.common.bean;

public class ShopGoodDetailsModel {

    /** id **/
    public String id;
    /** name **/
    public String name;
    /** photo **/

    public String photo;
    /** isbn **/
    public String isbn;
    /** author **/

    public String author;
    /** resSize **/

    public String resSize;
    /** readnum **/
    public String readnum;
    public String bookId;
    /** introduction **/
    public String introduction;


}
