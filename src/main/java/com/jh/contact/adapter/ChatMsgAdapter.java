/*
 * Keeps the chat rows in an in-memory list and draws each one from a single recycled layout,
 * switching parts on and off by message type and by whether the user sent it. addItem shows an
 * outgoing message at once and queues a background task that uploads a local voice or picture file
 * when needed, builds a MessageBody and sends it one-to-one or to the square. The task's success
 * or fail callback then hands off to sent, which records the outcome and queues a save of the
 * entity. downloadSound fetches received files to a folder and stores their local path. The field
 * playing is shared by play, stopAnim and getView to mark the voice bubble that is playing.
 */
package com.jh.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.ImageLoader;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.contact.R;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.ContactDetailThread;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.exception.JHException;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.util.GsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat bubbles: text with emoji, voice (tap to play), pictures, and a square's welcome row
 * (type 50). Outgoing messages are sent through the message centre from here, after their voice or
 * picture file is uploaded, and keep their sending state.
 */
public class ChatMsgAdapter extends BaseAdapter {
	/**
	 * Type code of a welcome row: getView shows only its text in the time line and hides the
	 * bubble row.
	 */
	private static final int TYPE_WELCOME = 50;
	private final Context context;
	private final String squareId;
	/**
	 * Row positions index straight into this list, and getList hands out the same object, so
	 * outside edits show after a redraw.
	 */
	private final List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
	/**
	 * Shared background executor for send, download and save tasks; BaseTask's success and fail
	 * callbacks then update the rows.
	 */
	private final ConcurrenceExcutor excutor = ConcurrenceExcutor.getInstance();
	/**
	 * Fallback scene type for sent messages whose entity carries none.
	 */
	private String sceneType;
	/**
	 * The voice entity now playing, or null; play and getView compare it by reference, not with
	 * equals.
	 */
	private ChatMsgEntity playing;

	public ChatMsgAdapter(Context context, String squareId) {
		this.context = context;
		this.squareId = squareId;
	}

	/** The bubbles shown; the chat view changes this list itself. */
	public List<ChatMsgEntity> getList() {
		return list;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public ChatMsgEntity getItemChat(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever rows are inserted or removed.
		return position;
	}

	public void notifyChatDataSetChanged() {
		notifyDataSetChanged();
	}

	/** Shows an outgoing message and sends it. */
	public void addItem(final ChatMsgEntity entity, ListView listView) {
		list.add(entity);
		notifyDataSetChanged();
		// Scrolls to the new last row at index size - 1.
		listView.setSelection(list.size() - 1);
		excutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				// A voice or picture whose message is still a local path is uploaded first; upload
				// swaps the message for the returned address, so an entity already holding an http
				// address is sent as is.
				if (entity.getType() != ChatMsgEntity.CHAT_MSG_TYPE_TEXT && !entity.getMessage().startsWith("http")) {
					upload(entity);
				}
				MessageBody body = new MessageBody();
				body.setMsgId(entity.getMsgid());
				body.setType(entity.getType());
				body.setDate(entity.getDate().getTime());
				body.setFromid(ContextDTO.getCurrentUserId());
				body.setUserName(ContextDTO.getUserName());
				body.setMessage(entity.getMessage());
				body.setSoundtime(entity.getSoundTime());
				// The entity's own scene type wins; the adapter's value is used only when the
				// entity's is empty.
				body.setSceneType(TextUtils.isEmpty(entity.getSceneType()) ? sceneType : entity.getSceneType());
				SocketApi socket = SocketApi.getInstance(context);
				// No square id means a one-to-one chat: the body is wrapped in a list inside a
				// list, formatted to JSON and sent to the contact's user id. A square send instead
				// adds the square fields and formats the bare body.
				if (TextUtils.isEmpty(squareId)) {
					socket.sendChatMessage(entity.getContactDTO().getUserid(), entity.getMsgid(),
							GsonUtil.format(Collections.singletonList(Collections.singletonList(body))));
				} else {
					body.setSquareId(squareId);
					body.setSquareAppid(entity.getSquareAppId());
					body.setSquareName(entity.getSquareName());
					socket.sendSquareMessage(squareId, entity.getMsgid(), GsonUtil.format(body));
				}
			}

			@Override
			public void success() {
				super.success();
				sent(entity, ChatMsgEntity.SUCCESS);
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				sent(entity, ChatMsgEntity.FAIL);
			}
		});
	}

	/** Uploads the message's voice or picture file; the message then carries its address. */
	private void upload(final ChatMsgEntity entity) {
		// One-element array so the anonymous listener can pass the address back; it is read as
		// soon as the upload call returns, and if it is still null the upload counts as failed.
		final String[] address = new String[1];
		UpLoadService.getInstance().syncRetryUploadTask(entity.getMessage(), entity.getMsgid(), entity.getUploadGuid(),
				new UploadListener() {
					@Override
					public void setUpAllSize(float size) {
					}

					@Override
					public void setUploadedSize(float size) {
					}

					@Override
					public void success(String filePath, String uploadSrc) {
						address[0] = uploadSrc;
					}

					@Override
					public void failed(String filePath, Exception e) {
						e.printStackTrace();
					}
				});
		// Throwing fails the whole send task, so nothing goes to the message centre and fail marks
		// the message as failed.
		if (address[0] == null) {
			throw new JHException("upload failed");
		}
		// Keeps the local file path before the message is replaced by the uploaded address, so
		// playback and the picture can still use the file on the device.
		entity.setLocalPath(entity.getMessage());
		entity.setMessage(address[0]);
	}

	private void sent(ChatMsgEntity entity, int status) {
		entity.setStatus(status);
		// comMeg holds the send state that getView reads: 1 sent, 2 failed, and 0 shows as
		// sending.
		entity.setComMeg(status == ChatMsgEntity.SUCCESS ? 1 : 2);
		notifyDataSetChanged();
		excutor.appendTask(new ContactDetailThread(entity, context));
	}

	/** Downloads a received voice or picture file into the folder, then shows it. */
	public void downloadSound(final ChatMsgEntity entity, int position, final String soundDir) {
		final String url = entity.getMessage();
		// Only http addresses are fetched; an empty message or a local path returns at once, with
		// no task queued.
		if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
			return;
		}
		excutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				// Named by message id, with ".amr" for audio and ".jpg" for any other type; for
				// example audio id m1 gives soundDir/m1.amr.
				File file = new File(soundDir, entity.getMsgid() + (entity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO ? ".amr" : ".jpg"));
				try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(file)) {
					byte[] chunk = new byte[8192];
					// Copies 8 KB at a time and stops once read returns 0 or -1.
					for (int n; (n = in.read(chunk)) > 0;) {
						out.write(chunk, 0, n);
					}
				} catch (Exception e) {
					// The partial file is deleted and the rethrown JHException fails the task, so
					// localPath is left unset and no redraw follows.
					file.delete();
					throw new JHException(e.toString());
				}
				// The local path is set only after a full copy, then written to the database.
				entity.setLocalPath(file.getPath());
				ContactDetailHelper.getInstance(context).updateChatMsgItemStatus(entity);
			}

			@Override
			public void success() {
				super.success();
				notifyDataSetChanged();
			}
		});
	}

	/** The voice bubble that is playing shows as stopped. */
	public void stopAnim() {
		playing = null;
		notifyDataSetChanged();
	}

	private void play(final ChatMsgEntity entity) {
		AudioTool audio = AudioTool.getInstance();
		// Tapping the bubble that is playing stops it rather than restarting it.
		if (entity == playing) {
			audio.StopPlayRecord();
			stopAnim();
			return;
		}
		try {
			// Plays the downloaded local file when there is one, otherwise the message text, which
			// holds the remote address.
			audio.play(TextUtils.isEmpty(entity.getLocalPath()) ? entity.getMessage() : entity.getLocalPath(),
					new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							stopAnim();
						}
					});
			// Set only after audio.play returns without throwing; on an exception a toast shows
			// and playing keeps its old value.
			playing = entity;
			// The first play marks a received voice as read, both in memory and in the database,
			// which hides its unread label.
			if (!entity.isRead()) {
				entity.setRead(true);
				ContactDetailHelper.getInstance(context).updateRead(entity);
			}
		} catch (Exception e) {
			BaseToastV.getInstance(context).showToastShort(context.getString(R.string.str_play_failed));
		}
		// Redraws so the playing label moves to the new bubble, or disappears after a failure.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every branch below sets the visibility and content of each view it
		// uses instead of relying on defaults.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.chat_msg_item, parent, false);
		final ChatMsgEntity entity = list.get(position);
		TextView time = (TextView) view.findViewById(R.id.tv_chat_time);
		LinearLayout row = (LinearLayout) view.findViewById(R.id.ll_chat_row);
		// A welcome row returns early with the bubble row hidden; the normal path makes it visible
		// again when the view is reused.
		if (entity.getType() == TYPE_WELCOME) {
			time.setVisibility(View.VISIBLE);
			time.setText(entity.getMessage());
			row.setVisibility(View.GONE);
			return view;
		}
		time.setVisibility(TextUtils.isEmpty(entity.getDateChar()) ? View.GONE : View.VISIBLE);
		time.setText(entity.getDateChar());
		row.setVisibility(View.VISIBLE);
		// Own messages are mirrored right-to-left, so the head and the bubble sit on the right.
		row.setLayoutDirection(entity.isOurSelf() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

		ImageView head = (ImageView) view.findViewById(R.id.iv_chat_head);
		// Own messages and those without a contact pass a null address, leaving user_header as the
		// fallback image.
		String headUrl = entity.isOurSelf() || entity.getContactDTO() == null ? null : entity.getContactDTO().getUrl();
		ImageLoader.load(context, head, headUrl, R.drawable.user_header, 80, 80);
		TextView name = (TextView) view.findViewById(R.id.tv_chat_name);
		// Sender names appear only in squares, and only on other people's messages.
		boolean showName = !TextUtils.isEmpty(squareId) && !entity.isOurSelf() && entity.getContactDTO() != null;
		name.setVisibility(showName ? View.VISIBLE : View.GONE);
		name.setText(showName ? entity.getContactDTO().getName() : "");

		TextView content = (TextView) view.findViewById(R.id.tv_chat_content);
		ImageView picture = (ImageView) view.findViewById(R.id.iv_chat_picture);
		content.setBackgroundResource(entity.isOurSelf() ? R.drawable.bg_bubble_right : R.drawable.bg_bubble_left);
		// Clears any click listener left over from a recycled voice row.
		content.setOnClickListener(null);
		// The bitmap cached on the entity, if it holds one and it is still set.
		Bitmap bitmap = entity.getMessageImage() == null ? null : entity.getMessageImage().get();
		// Picture source order is local path, then img, then message; for a sent picture after
		// upload, localPath is the file and message is the address, so the local file is loaded.
		String pictureSource = !TextUtils.isEmpty(entity.getLocalPath()) ? entity.getLocalPath()
				: !TextUtils.isEmpty(entity.getImg()) ? entity.getImg() : entity.getMessage();
		boolean isPicture = entity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_PIC;
		// The picture view also shows for a non-picture message that carries an img; that image is
		// loaded from img.
		picture.setVisibility(isPicture || !TextUtils.isEmpty(entity.getImg()) ? View.VISIBLE : View.GONE);
		if (isPicture && bitmap != null) {
			picture.setImageBitmap(bitmap);
		} else if (picture.getVisibility() == View.VISIBLE) {
			ImageLoader.load(context, picture, isPicture ? pictureSource : entity.getImg(), R.drawable.chat_picture_default, 240, 240);
		}
		if (isPicture) {
			content.setVisibility(View.GONE);
		} else {
			content.setVisibility(View.VISIBLE);
			// A voice bubble shows the sound time in a playing or idle string, and tapping it
			// calls play.
			if (entity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
				content.setText(context.getString(entity == playing ? R.string.str_voice_playing : R.string.str_voice,
						entity.getSoundTime()));
				content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						play(entity);
					}
				});
			} else if (entity.getSpannableString() != null) {
				// A prebuilt spannable is used when present; otherwise emoji codes in the message
				// text are converted.
				content.setText(entity.getSpannableString());
			} else {
				content.setText(FaceConversionUtil.getInstace().getExpressionString(context, entity.getMessage()));
			}
		}
		TextView status = (TextView) view.findViewById(R.id.tv_chat_status);
		// Own messages not yet sent show sending when comMeg is 0 and the failure text for any
		// other value but 1; a received voice shows the unread label until it is played.
		if (entity.isOurSelf() && entity.getComMeg() != 1) {
			status.setVisibility(View.VISIBLE);
			status.setText(entity.getComMeg() == 0 ? R.string.str_sending : R.string.send_fail);
		} else if (!entity.isOurSelf() && entity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO && !entity.isRead()) {
			status.setVisibility(View.VISIBLE);
			status.setText(R.string.str_voice_unread);
		} else {
			status.setVisibility(View.GONE);
		}
		return view;
	}
}
