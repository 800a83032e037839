/*
 * Renders recent conversation sessions, one row each with avatar, name, date, message preview and
 * unread marker. notifyData replaces the backing list and sorts it with SessionsComparator before
 * the view refreshes. A message that contains both '[' and ']' is turned into an expression string
 * by a task on the shared executor. That task caches the string on the dto and posts SPANNABLE_OK
 * to mHandler, and the handler refreshes the list so the row is drawn again with the cached text.
 * For the service-assistant and ad scenes, the unread marker also checks per-user read flags in
 * AdvertiseSetting.
 */
package com.jh.contact.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.ImageLoader;
import com.jh.contact.R;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.Constants;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.SessionsComparator;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SessionAdapter extends BaseAdapter {
	private Context context;
	private List<NewlyContactsDto> contacts;
	private SessionsComparator comparator;
	private LayoutInflater mInflater;
	private AdvertiseSetting setting=AdvertiseSetting.getInstance();
	private String sceneType;
	private ConcurrenceExcutor excutor; 
	/**
	 * Message code sent by the background expression task to ask for a redraw.
	 */
	public final static int SPANNABLE_OK = 0x111;
	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that built the adapter; notifyDataSetChanged therefore runs there, not on the executor
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case SPANNABLE_OK:
				
				notifyDataSetChanged();
				break;
			}
		};
	};
	
	public SessionAdapter(Context context,String sceneType) {
		super();
		this.context = context;
		this.sceneType=sceneType;
		contacts = new ArrayList<NewlyContactsDto>();
		comparator = new SessionsComparator();
		mInflater = LayoutInflater.from(context);
		excutor = ConcurrenceExcutor.getInstance();
		excutor = ConcurrenceExcutor.getInstance();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	/**
	 * Returns the position, not the session; the session objects come from getAdapterListData.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.session_item_view, null);
			holder.header = (ImageView) convertView.findViewById(R.id.iv_header);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvMsgContent = (TextView)convertView.findViewById(R.id.tv_msg_content);
			holder.message = (ImageView) convertView.findViewById(R.id.iv_message);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.num = (TextView) convertView.findViewById(R.id.tv_mes_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewlyContactsDto dto = contacts.get(position);
		// Overwritten on every row, so the field holds the scene type of the row drawn last.
		sceneType=dto.getSceneType();
		if(dto.isTop()){
			convertView.setBackgroundResource(R.drawable.selector_message_item_top);
		}else{
			convertView.setBackgroundResource(R.drawable.cc_selector_item_bg);
		}
		// A session with no date shows the current time.
		Date d = dto.getDate() != null ? dto.getDate() : new Date();
		holder.date.setText(DateUtil.formatDateTime(d));
		boolean isRead = dto.isRead();
		// A row counts as read if the dto says so; for the two special scenes, a stored per-user
		// flag can also mark it read.
		if(Constants.SCENE_TYPE_SERVICE_ZHUSHOU.equals(dto.getSceneType())){
			if(!isRead){
				isRead = setting.getCSIsRead(ContextDTO.getCurrentUserId());//公共服务是否已读设置
			}
		}else if(Constants.SCENE_TYPE_AD.equals(dto.getSceneType())){
			if(!isRead){
				isRead = setting.isSceneMsgHasRead(ContextDTO.getCurrentUserId(),Constants.SCENE_TYPE_AD);//营销中心是否已读设置
			}
		}
		holder.message.setVisibility(isRead ? View.GONE : View.VISIBLE);
		String name=dto.getName();
		// Sets the dto's type to 0 every time the row is drawn.
		dto.setType(0);
		String SQUAREId=dto.getSquareId();
        // An empty squareId means a one-to-one session, shown under the contact's name or "手机网友";
        // otherwise the group name or "群聊" is shown.
        if(TextUtils.isEmpty(SQUAREId)){
		if (TextUtils.isEmpty(name)) {
			name = "手机网友";
		}
      holder.name.setText(name);
        }else{
        	String squareName=dto.getSquareName();
        	if(TextUtils.isEmpty(squareName)){
        		squareName = "群聊";
        	}
        	holder.name.setText(squareName);
        }
		holder.tvMsgContent.setVisibility(View.VISIBLE);
		holder.header.setVisibility(View.VISIBLE);
		String url = dto.getHeadsculpture();
		// Special scenes and groups get fixed drawables with an empty URL; only ordinary contacts
		// load their head URL, falling back to user_header.
		if(TextUtils.isEmpty(SQUAREId)){
			if(Constants.SCENE_TYPE_SERVICE_ZHUSHOU.equals(dto.getSceneType())){
				ImageLoader.load(context, holder.header, "", R.drawable.ic_communication_components, 100, 100);
			}else if(Constants.SCENE_TYPE_AD.equals(dto.getSceneType())){
				ImageLoader.load(context, holder.header, "", R.drawable.ic_precision_marketing, 100, 100);
			}else if(Constants.SCENE_TYPE_SYS.equals(dto.getSceneType())){
				ImageLoader.load(context, holder.header, "", R.drawable.ic_system_msg, 100, 100);
			}
			else{
				ImageLoader.load(context, holder.header, url, R.drawable.user_header, 100, 100);
			}
		}else{
			ImageLoader.load(context, holder.header, "", R.drawable.ic_chat_square, 100, 100);
		}
		String img = dto.getImg();
		String sound = dto.getSound();
		String msgContent = dto.getMsgContent();
		if(!TextUtils.isEmpty(msgContent)){
			// For example "hi[smile]" takes this branch. On the first draw the span is still null,
			// so the text is set on the redraw that follows SPANNABLE_OK.
			if(msgContent.contains("[") && msgContent.contains("]")){
				holder.tvMsgContent.setSingleLine(false);
				holder.tvMsgContent.setMaxLines(1);
				if(dto.getSpannableString() == null){
					toSpannableString(dto);
				}else{
					holder.tvMsgContent.setText(dto.getSpannableString());
				}
			}else{
				holder.tvMsgContent.setSingleLine(true);
				holder.tvMsgContent.setText(msgContent);
			}
		}else if(!TextUtils.isEmpty(sound)){
			holder.tvMsgContent.setText("[语音]");
		}else if(!TextUtils.isEmpty(img)){
			holder.tvMsgContent.setText("[图片]");
		}else {
			holder.tvMsgContent.setText("");
		}
		return convertView;
	}

	/**
	 * The given list is kept by reference and sorted in place; null is ignored and the current
	 * list stays.
	 */
	public synchronized void notifyData(List<NewlyContactsDto> dto) {
		if (dto != null) {
			contacts = dto;
			Collections.sort(contacts, comparator);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<NewlyContactsDto> getAdapterListData(){
		return contacts;
	}

	public static class ViewHolder {
		private ImageView header;
		private TextView name;
		private TextView tvMsgContent;
		private ImageView message;
		private TextView date;
		private TextView num;
	}
	
	/**
	 * Runs on the executor's thread and caches the result on the dto, so later draws of that row
	 * reuse it.
	 */
	private void toSpannableString(final NewlyContactsDto dto){
		excutor.appendTask(new BaseTask() {

			@Override
			public void doTask() throws JHException {
				String text = dto.getMsgContent();
				dto.setSpannableString(FaceConversionUtil.getInstace().getExpressionString(context, text));
				mHandler.sendEmptyMessage(SPANNABLE_OK);
			}
		});
	}

}
