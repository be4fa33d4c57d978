// Stand-in for the Mi game SDK (not served by any registry): see README.md.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
    private final String uid;
    private final String nickName;

    public MiAccountInfo(String uid, String nickName) {
        this.uid = uid;
        this.nickName = nickName;
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return "";
    }
}
