/*
 * Builds request URLs as plain strings for the books API: each method appends its arguments,
 * unencoded, after a fixed base and action name, so callers must pass values that are already
 * URL-safe. The methods share no state.
 */
package com.mp.sharedandroid.net;

public class RequestUtils {

    /**
     * 课本图片
     */
    public static final String getBooksPhotoUrl(String bookId) {
        return "https://api.booksapp.example/v1/"
                + "shops/goods?action=getBooksPhoto&bookId="
                + bookId;
    }


    /**
     * 得到周记列表
     */
    public static String getWeeklyUrl(String start, String end) {
        return "https://api.booksapp.example/v1/" +
                "/user/weekly?action=getWeekly&startDate="
                + start + "&endDate=" + end;
    }

    /**
     * 得到某本课本的口语列表
     */
    public static String getAllOralTestInfoUrl(String bookId) {
        return "https://api.booksapp.example/v1/" + "books/oralTest?action=getAllOralTestInfo" + "&bookId="
                + bookId;
    }

    /**
     * 获得对应课本  某页的全部口语考试
     */
    public static String getOralTestInfoUrl(String bookId, String pageId) {
        // pageId is sent as the pageNum query parameter.
        return "https://api.booksapp.example/v1/" + "books/oralTest?action=getOralTestInfo" + "&bookId="
                + bookId
                + "&pageNum=" + pageId;
    }


}
