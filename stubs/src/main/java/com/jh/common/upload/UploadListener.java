package com.jh.common.upload;

/** Stand-in for the platform SDK's upload listener. */
public interface UploadListener {
	void setUpAllSize(float size);

	void setUploadedSize(float size);

	void success(String filePath, String uploadSrc);

	void failed(String filePath, Exception e);
}
