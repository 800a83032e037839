package com.jh.contact.service;

/**
 * Told when the user starts recording a voice message.
 */
public interface IRecording {
	void startRecording();
}
