/*
 * Gson fills these fields with no setters. Fields without SerializedName must match their JSON key
 * exactly, while the avatar comes from headimgurl.
 */
package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user's profile from get_user_info. The keys are the query names of update_user.
 */
public class UserInfo {

    private String id;

    private String thirdType;

    private String nickname;

    @SerializedName("headimgurl")
    private String avatar;

    private String age;

    private String xingzuo;

    /**
     * 0 male, 1 female.
     */
    private int gender;

    private String area;

    public String getId() {
        return id;
    }

    public String getThirdType() {
        return thirdType;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAge() {
        return age;
    }

    public String getXingzuo() {
        return xingzuo;
    }

    /**
     * Stays 0 (male) when the key is missing, since Gson then leaves the int at its default.
     */
    public int getGender() {
        return gender;
    }

    public String getArea() {
        return area;
    }
}
