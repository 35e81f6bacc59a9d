/*
 * Holds the login answer as filled by field name. It has profile strings, the bound pen's address
 * and type, and a nested Token with the access and refresh tokens and the user id.
 */
package com.mp.shared.common.bean;

/**
 * The user as the login answers: profile, bound pen and session token.
 */
public class UserLoginModel {

    private String loginId;
    private String trueName;
    private String macAddress;
    private String type;
    private String photo;
    private String sex;
    private String grade;
    private String age;
    private String bindDevice;
    /**
     * A primitive, so it reads false when the answer lacks the field.
     */
    private boolean hasBoundAndroidPen;
    /**
     * Null when the answer has no token object, so callers must check it before reading the access
     * token.
     */
    private Token token;

    /**
     * Its fields keep snake_case names, so a reader that maps by name, such as Gson, binds the
     * answer's token keys to them without renaming.
     */
    public static class Token {
        private String access_token;
        private String token_type;
        private String refresh_token;
        private String userId;

        public String getAccess_token() {
            return access_token;
        }

        public String getToken_type() {
            return token_type;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public String getUserId() {
            return userId;
        }
    }

    public String getLoginId() {
        return loginId;
    }

    public String getTrueName() {
        return trueName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /** The pen type, e.g. "ANDROID" or "LINUX". */
    public String getType() {
        return type;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSex() {
        return sex;
    }

    public String getGrade() {
        return grade;
    }

    public String getAge() {
        return age;
    }

    public String getBindDevice() {
        return bindDevice;
    }

    public boolean isHasBoundAndroidPen() {
        return hasBoundAndroidPen;
    }

    public Token getToken() {
        return token;
    }
}
