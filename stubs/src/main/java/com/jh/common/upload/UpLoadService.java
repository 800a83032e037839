package com.jh.common.upload;

import com.jh.common.app.application.AddressConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Stand-in for the platform's file upload service: posts the file to the file server (the settings
 * file's FileAddress) and reports the address it is kept at. Runs on the caller's thread.
 */
public class UpLoadService {
	private static final UpLoadService instance = new UpLoadService();

	public static UpLoadService getInstance() {
		return instance;
	}

	public void syncRetryUploadTask(String localPath, String fileId, String uploadGuid, UploadListener listener) {
		try {
			byte[] bytes = Files.readAllBytes(new File(localPath).toPath());
			listener.setUpAllSize(bytes.length);
			String name = URLEncoder.encode(new File(localPath).getName(), "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(
					AddressConfig.getInstance().getAddress("FileAddress") + "File/Upload/" + name).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(bytes);
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("upload answered " + connection.getResponseCode());
			}
			listener.setUploadedSize(bytes.length);
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] chunk = new byte[4096];
				for (int n; (n = in.read(chunk)) > 0;) {
					answer.write(chunk, 0, n);
				}
			}
			listener.success(localPath, answer.toString("UTF-8").trim());
		} catch (Exception e) {
			listener.failed(localPath, e);
		}
	}
}
