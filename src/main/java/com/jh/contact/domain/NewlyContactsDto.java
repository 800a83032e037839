/*
 * Describes one row of a recent-conversations list: the other party's name and avatar, the latest
 * message's content, kind, date and read state, the pin state, and the scene, square and app ids
 * that identify the conversation. equals decides whether two rows are the same conversation. It
 * uses the square id when either side has one; otherwise it uses the other party's user id, plus
 * the app id and scene outside the ad scene. compareTo orders a list with pinned rows first, the
 * newest pin on top, then the rest newest first. clone gives a shallow copy.
 */
package com.jh.contact.domain;

import android.text.SpannableString;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;
import com.jh.contact.util.Constants;

/**
 * 新联系人
 */
public class NewlyContactsDto implements Comparable<NewlyContactsDto>, Serializable, Cloneable {

    /**
     * Fixed stream version for Serializable; changing it breaks deserialization of instances
     * written under the old value.
     */
    private static final long serialVersionUID = -5300436269396196098L;

    private String headsculpture;// 头像

    private String name;// 姓名

    private boolean isRead;// 已读

    private int type;// 联系人类型

    private String sound;// 声音

    private int msgType; //消息类型 1普通文本 2语音信息 3图片

    private String img;// 图片

    private String url;// 链接

    private String msgContent;// 消息内容

    private String othersideuserid;

    /**
     * Must be non-null for unpinned rows that get sorted, because compareTo dereferences it.
     */
    private Date date;// 日期

    private String loginUserId;// 登陆人id

    private String msgId;// 消息id

    /**
     * Transient, so it is null after deserialization until set again.
     */
    private transient SpannableString spannableString;

    /**
     * equals calls sceneType.equals on this object. The empty default keeps that call from
     * throwing unless setSceneType(null) is used.
     */
    private String sceneType = "";// 场景编码

    /**
     * Must be non-null whenever isTop is true, because compareTo compares two pinned rows by this
     * value.
     */
    private Date topTime;// 置顶时间

    private boolean isTop = false;// 是否置顶

    // 广场消息增加的或列表增加的字段
    private String squareId;

    private String squareAppId;

    private String squareName;

    // 用于区分不同应用的用户
    private String userAppId;
    // 客服专属属性（欢迎语）
    private String welcomeDes;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public SpannableString getSpannableString() {
        return spannableString;
    }

    public void setSpannableString(SpannableString spannableString) {
        this.spannableString = spannableString;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getOthersideuserid() {
        return othersideuserid;
    }

    public void setOthersideuserid(String othersideuserid) {
        this.othersideuserid = othersideuserid;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getHeadsculpture() {
        return headsculpture;
    }

    public void setHeadsculpture(String headsculpture) {
        this.headsculpture = headsculpture;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public Date getTopTime() {
        return topTime;
    }

    public void setTopTime(Date topTime) {
        this.topTime = topTime;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    public String getSquareId() {
        return squareId;
    }

    public void setSquareId(String squareId) {
        this.squareId = squareId;
    }

    public String getSquareAppId() {
        return squareAppId;
    }

    public void setSquareAppId(String squareAppId) {
        this.squareAppId = squareAppId;
    }

    public String getSquareName() {
        return squareName;
    }

    public void setSquareName(String squareName) {
        this.squareName = squareName;
    }

    public String getUserAppId() {
        return userAppId;
    }

    public void setUserAppId(String userAppId) {
        this.userAppId = userAppId;
    }

    public String getWelcomeDes() {
        return welcomeDes;
    }

    public void setWelcomeDes(String welcomeDes) {
        this.welcomeDes = welcomeDes;
    }

    /**
     * 用于判断对象是否相等
     */
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof NewlyContactsDto) {
            NewlyContactsDto contact = (NewlyContactsDto) o;
            // Square ids take priority: the user-id rules run only when both sides have an empty
            // or null squareId.
            if (TextUtils.isEmpty(squareId) && TextUtils.isEmpty(contact.squareId)) {
                // This object's scene, not the argument's, picks the rule, and in the ad scene
                // only the other party's id counts. othersideuserid must be non-null here, or the
                // call throws NullPointerException.
                if (Constants.SCENE_TYPE_AD.equals(sceneType)) {
                    ret = othersideuserid.equals(contact
                            .getOthersideuserid());
                } else {
                    // TextUtils.equals treats two null userAppIds as equal. Example: same
                    // othersideuserid "u1" and scene "s" but app ids "a" and "b" gives false.
                    ret = TextUtils.equals(userAppId, contact.userAppId)
                            && othersideuserid.equals(contact
                            .getOthersideuserid())
                            && sceneType.equals(contact.getSceneType());
                }
            } else {
                // Reached when either side has a square id. A null squareId on this object gives
                // false, and an empty one never matches a non-empty one.
                ret =
                        squareId != null && squareId.equals(contact.squareId);
            }

        }
        return ret;
    }

    /**
     * 置顶的排在前面，按置顶时间倒序；其余按日期倒序
     */
    @Override
    public int compareTo(NewlyContactsDto another) {
        int ret = 0;
        // A negative result puts this row first. Example: this is pinned at 10:00 and another at
        // 11:00; comparing another's time with this one's gives a positive result, so the 11:00
        // row sorts ahead.
        if (another.isTop()) {
            if (this.isTop()) {
                ret = another.getTopTime().compareTo(this.topTime);
            } else {
                // Only another is pinned, so this row goes after it.
                ret = 1;
            }

        } else {
            if (this.isTop()) {
                // Only this row is pinned, so it goes first.
                ret = -1;
            } else {
                // Neither row is pinned, so the newest date comes first.
                ret = another.getDate().compareTo(this.date);
            }

        }

        return ret;
    }

    /**
     * 重写该方法实现clone()
     */
    public NewlyContactsDto clone() throws CloneNotSupportedException {
        // The covariant return spares callers the cast. The copy shares the same Date objects as
        // the original, so changing one changes the other.
        return (NewlyContactsDto) super.clone();
    }

}
