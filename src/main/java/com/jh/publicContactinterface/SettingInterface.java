/*
 * Notification preferences (show, vibrate, sound), each read and written under the same token,
 * plus setters that name the login and home activities.
 */
package com.jh.publicContactinterface;

public interface SettingInterface {
	void setLoginActivity(String activityName);
	void setHomePaper(String activityName);
	boolean isNotifyShow(String token);
	void setIsNotifyShow(String token, boolean isNotifyShow);
	boolean isNotifyVibrate(String token);
	void setIsNotifyVibrate(String token, boolean isNotifyVibrate);
	boolean isNotifySound(String token);
	void setIsNotifySound(String token, boolean isNotifySound);
}
