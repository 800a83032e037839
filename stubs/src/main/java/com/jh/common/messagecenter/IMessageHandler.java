package com.jh.common.messagecenter;

/**
 * Stand-in for the platform's message-centre handler: SocketApi hands it every packet, by id
 * (fields read through jni_socket_api) or, for pushed message batches, as a MessagePacket.
 */
public interface IMessageHandler {
	void handleMessage(MessagePacket message);

	void handleMessage(long packId);
}
