// Stand-in for ShareSDK's PlatformDb: the signed-in user's data on a platform. Nobody signs in here, so all are empty.
package cn.sharesdk.framework;

public class PlatformDb {

    public String getUserName() {
        return "";
    }

    public String getUserId() {
        return "";
    }

    public String getUserIcon() {
        return "";
    }

    public String getUserGender() {
        return "";
    }

    public String getToken() {
        return "";
    }
}
