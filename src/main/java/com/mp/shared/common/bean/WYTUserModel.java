/*
 * Holds one user's profile and learning statistics as plain strings, filled from a JSON payload
 * whose profile sits under a userInfo object. modelWithData is an instance method, but it builds
 * and returns a new object and leaves the receiver untouched, so a caller needs some instance,
 * even an empty one, to parse. toString prints every field except school and readLevel.
 */
package com.mp.shared.common.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class WYTUserModel {

    private String loginId;         //账号
    private String sex;
    private String trueName;
    private String bindDevice;
    private String grade;
    private String macAddress;
    private String photo;
    private String age;
    /**
     * The learning counts, durations and integral are kept as text exactly as optString returns
     * them, so a JSON number such as 12 arrives as "12" and callers must convert it themselves.
     */
    private String learnedDays;
    private String learnedBooks;
    private String learnedDurations;
    private String integral;
    private String school;
    private String readLevel;

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getLearnedDurations() {
        return learnedDurations;
    }

    public void setLearnedDurations(String learnedDurations) {
        this.learnedDurations = learnedDurations;
    }

    public String getLearnedBooks() {
        return learnedBooks;
    }

    public void setLearnedBooks(String learnedBooks) {
        this.learnedBooks = learnedBooks;
    }

    public String getLearnedDays() {
        return learnedDays;
    }

    public void setLearnedDays(String learnedDays) {
        this.learnedDays = learnedDays;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getBindDevice() {
        return bindDevice;
    }

    public void setBindDevice(String bindDevice) {
        this.bindDevice = bindDevice;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getReadLevel() {
        return readLevel;
    }

    public void setReadLevel(String readLevel) {
        this.readLevel = readLevel;
    }

    /**
     * Parses data.toString() as a JSON object, takes its userInfo child and copies each key into
     * the new model. A key missing inside userInfo becomes an empty string rather than null. A
     * null data throws NullPointerException, because only JSONException is caught.
     */
    public WYTUserModel modelWithData(Object data) {
        WYTUserModel userModel = new WYTUserModel();
        try {
            JSONObject jsonObject = new JSONObject(data.toString());
            // getJSONObject throws when userInfo is absent or is not an object, and that lands in
            // the catch below; for example {"loginId":"a"} at the top level gives null, not a
            // half-filled model.
            JSONObject userInfo = jsonObject.getJSONObject("userInfo");
            userModel.setLoginId(userInfo.optString("loginId"));
            userModel.setSex(userInfo.optString("sex"));
            userModel.setTrueName(userInfo.optString("trueName"));
            userModel.setBindDevice(userInfo.optString("bindDevice"));
            userModel.setGrade(userInfo.optString("grade"));
            userModel.setMacAddress(userInfo.optString("macAddress"));
            userModel.setPhoto(userInfo.optString("photo"));
            userModel.setSchool(userInfo.optString("school"));
            userModel.setAge(userInfo.optString("age"));
            userModel.setReadLevel(userInfo.optString("readLevel"));
            userModel.setLearnedDays(userInfo.optString("learnedDays"));
            userModel.setLearnedBooks(userInfo.optString("learnedBooks"));
            userModel.setLearnedDurations(userInfo.optString("learnedDurations"));
            userModel.setIntegral(userInfo.optString("integral"));
        } catch (JSONException e) {
            // Any text that is not valid JSON, or that has no userInfo object, ends here, so
            // callers must check the result for null.
            userModel = null;
            e.printStackTrace();
        }

        return userModel;
    }

    public String getId() {
        return null;
    }

    @Override
    public String toString() {
        return "WYTUserModel{" +
                "loginId='" + loginId + '\'' +
                ", sex='" + sex + '\'' +
                ", trueName='" + trueName + '\'' +
                ", bindDevice='" + bindDevice + '\'' +
                ", grade='" + grade + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", photo='" + photo + '\'' +
                ", age='" + age + '\'' +
                ", learnedDays='" + learnedDays + '\'' +
                ", learnedBooks='" + learnedBooks + '\'' +
                ", learnedDurations='" + learnedDurations + '\'' +
                ", integral='" + integral + '\'' +
                '}';
    }
}
