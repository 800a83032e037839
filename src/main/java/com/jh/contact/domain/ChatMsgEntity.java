/*
 * Holds one chat message as a mutable bean: its ids, text, kind, media references, sender and
 * read/play flags, upload status, and the scene or square it belongs to. It can be serialized,
 * except for the decoded image and the styled text, which are transient and come back null after
 * deserialization. Equality is by message id, and the date must also match when the compared
 * message is in the ad scene. hashCode uses the id alone, so it agrees with equals. clone gives a
 * field-by-field copy.
 */
package com.jh.contact.domain;

import android.graphics.Bitmap;
import android.text.SpannableString;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Date;
import com.jh.contact.util.Constants;

public class ChatMsgEntity implements Serializable, Cloneable {

    /**
     * Fixed stream version for Serializable; changing it makes instances serialized under the old
     * value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 944509779525267452L;
    /**
     * 成功
     */
    public static final int SUCCESS = 1;
    /**
     * 上传中
     */
    public static final int UPLOADING = 0;
    /**
     * 失败
     */
    public static final int FAIL = 2;

    /**
     * 普通消息
     */
    public static final int CHAT_MSG_TYPE_TEXT = 1;
    /**
     * 语音消息
     */
    public static final int CHAT_MSG_TYPE_AUDIO = 2;
    /**
     * 图片消息
     */
    public static final int CHAT_MSG_TYPE_PIC = 3;
    /**
     * 初始化信息
     */
    public static final int CHAT_MSG_TYPE_INITDATA = 4;
    /**
     * 名片分享
     */
    public static final int CHAT_MSG_TYPE_CARD = 5;

    /**
     * 视频消息
     */
    public static final int CHAT_MSG_TYPE_VEDIO = 6;

    /**
     * 加入/退出关系消息
     */
    public static final int CHAT_MSG_TYPE_JOIN_QUIT = 10;

    /**
     * 普通消息
     */
    public static final int TYPE_COMMON = 1;
    /**
     * 广告
     */
    public static final int TYPE_AD = 2;

    /**
     * Kept apart from msgid: equals and hashCode look only at msgid, so two entities with the same
     * uploadGuid but different msgid count as different messages.
     */
    private String uploadGuid;

    private String msgid;

    private String message;
    //1 普通消息 2语音消息 3图片消息 4初始化信息 5名片分享  6:视频
    private int type;
    // 广告
    private String url;

    /**
     * Held softly so the decoded bitmap can be reclaimed under memory pressure; callers must allow
     * get() to return null and reload from img or localPath. Neither it nor the converted text
     * is serialized.
     */
    private transient SoftReference<Bitmap> messageImage;

    /**
     * Transient like messageImage, so after deserialization it is null until setSpannableString is
     * called again.
     */
    private transient SpannableString spannableString;

    private String userid;

    private boolean isRead = false;
    //消息的发送
    private int isComMeg = 1;

    private int soundTime;

    private String img;

    private Date date;

    private String dateChar;

    private boolean isOurSelf = false;

    private boolean isPlay = false;

    private ContactDTO contactDTO;

    private String localPath;

    /**
     * Defaults to the empty string rather than null, so an entity whose scene was never set is
     * never matched against Constants.SCENE_TYPE_AD in equals.
     */
    private String sceneType = "";

    private String squareId;

    private String squareAppId;

    private String squareName;

    // 普通消息或广告
    private int messageType = TYPE_COMMON;

    //消息状态
    private int status = UPLOADING;

    public String getUploadGuid() {
        return uploadGuid;
    }

    public void setUploadGuid(String uploadGuid) {
        this.uploadGuid = uploadGuid;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getComMeg() {
        return isComMeg;
    }

    public ContactDTO getContactDTO() {
        return contactDTO;
    }

    public void setContactDTO(ContactDTO contactDTO) {
        this.contactDTO = contactDTO;
    }


    public void setComMeg(int isComMeg) {
        this.isComMeg = isComMeg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSoundTime() {
        return soundTime;
    }

    public void setSoundTime(int soundTime) {
        this.soundTime = soundTime;
    }

    public boolean isOurSelf() {
        return isOurSelf;
    }

    public void setOurSelf(boolean isOurSelf) {
        this.isOurSelf = isOurSelf;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public SoftReference<Bitmap> getMessageImage() {
        return messageImage;
    }

    /**
     * Stores the caller's SoftReference as given; the bitmap inside may already be cleared by the
     * time getMessageImage is read.
     */
    public void setMessageImage(SoftReference<Bitmap> messageImage) {
        this.messageImage = messageImage;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDateChar() {
        return dateChar;
    }

    public void setDateChar(String dateChar) {
        this.dateChar = dateChar;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public SpannableString getSpannableString() {
        return spannableString;
    }

    public void setSpannableString(SpannableString spannableString) {
        this.spannableString = spannableString;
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

    public int getMessageType() {
        return messageType;
    }

    /**
     * Takes TYPE_COMMON or TYPE_AD, which is a separate axis from type and its CHAT_MSG_TYPE_*
     * codes. Both sets start at 1, so a 1 means text in type but common in messageType.
     */
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * One of UPLOADING (0, the default for a new entity), SUCCESS (1) or FAIL (2); setStatus does
     * not check the range.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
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

    /**
     * Delegates to Object.clone, which is allowed because the class implements Cloneable. The copy
     * shares the same Date, ContactDTO and SoftReference objects, so mutating the copy's Date also
     * changes the original's.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    /**
     * 按消息id判断是否相等，特定场景下还须日期相同。
     */
    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof ChatMsgEntity) {
            ChatMsgEntity contact = (ChatMsgEntity) o;
            // The argument's scene type, not this one's, picks the rule. Example: both msgid "m1",
            // argument in the ad scene, dates one second apart gives false; equal times, or a
            // non-ad scene, gives true.
            if (Constants.SCENE_TYPE_AD.equals(contact.getSceneType())) {
                // In the ad scene both dates must be non-null; a null date on either side makes
                // the result false.
                ret = (null != msgid && msgid.equals(contact
                        .getMsgid()))
                        && (null != date && null != contact.date && date
                        .compareTo(contact.date) == 0);
            } else {
                // A null msgid on this object gives false whatever the argument holds.
                ret =
                        null != msgid && msgid.equals(contact.msgid);
            }
        }
        return ret;
    }

    /** Equal messages share their msgid, so it gives the hash. */
    @Override
    public int hashCode() {
        // A null msgid hashes to 0.
        return msgid == null ? 0 : msgid.hashCode();
    }
}
