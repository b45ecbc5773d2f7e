package cc.garsatec.www.database.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A signed-in account stored on the device. The current user is the first row whose isDefault
 * flag is set; signing out clears the flag and keeps the row.
 */
public class Account extends RealmObject {

    /**
     * The server's user id.
     */
    @PrimaryKey
    private String id;

    private String uid;

    /**
     * How the account signed in through a third party (QQ, WeChat, Weibo), as the server reports it.
     */
    private String thirdType;

    private String phone;

    private String password;

    private String nickname;

    /**
     * Avatar image URL.
     */
    private String avatar;

    private String age;

    private String constellation;

    /**
     * 0 is male, anything else female.
     */
    private int gender;

    /**
     * Area text, and the picker positions it was chosen from.
     */
    private String area;

    private int provinceIndex;

    private int cityIndex;

    private int areaIndex;

    /**
     * Queried by this exact name: equalTo("isDefault", true).
     */
    private boolean isDefault;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getThirdType() {
        return thirdType;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getProvinceIndex() {
        return provinceIndex;
    }

    public void setProvinceIndex(int provinceIndex) {
        this.provinceIndex = provinceIndex;
    }

    public int getCityIndex() {
        return cityIndex;
    }

    public void setCityIndex(int cityIndex) {
        this.cityIndex = cityIndex;
    }

    public int getAreaIndex() {
        return areaIndex;
    }

    public void setAreaIndex(int areaIndex) {
        this.areaIndex = areaIndex;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
