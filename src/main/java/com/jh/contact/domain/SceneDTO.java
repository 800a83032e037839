/*
 * Describes a customer-service scene. Equality and the hash use sceneType alone, so name, appId
 * and the flag are ignored and a hash set keeps one scene per type.
 */
package com.jh.contact.domain;

import java.io.Serializable;

/**
 * A customer-service scene of an app. Two scenes are equal when their scene types are equal.
 */
public class SceneDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sceneType;
	private String sceneName;
	private String appId;
	/**
	 * Defaults to false.
	 */
	private boolean hasGetUserHead;

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public boolean isHasGetUserHead() {
		return hasGetUserHead;
	}

	public void setHasGetUserHead(boolean hasGetUserHead) {
		this.hasGetUserHead = hasGetUserHead;
	}

	@Override
	public boolean equals(Object o) {
		// Scenes with the same type are equal even when their names or app ids differ.
		return o instanceof SceneDTO && sceneType != null && sceneType.equals(((SceneDTO) o).sceneType);
	}

	@Override
	public int hashCode() {
		// Hashes only sceneType, matching equals, and gives 0 when it is null.
		return sceneType == null ? 0 : sceneType.hashCode();
	}
}
