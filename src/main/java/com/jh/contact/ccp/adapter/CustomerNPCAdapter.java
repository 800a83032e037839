/*
 * Lists contacts with an avatar and a name, colouring the leading bracketed tag of the name.
 * updateListView swaps in a new list and refreshes the view. getCount returns 0 when the list is
 * null, and getItem returns null when the list is null or the position is out of range.
 */
package com.jh.contact.ccp.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.contact.R;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.view.HeaderView;

import java.util.List;

public class CustomerNPCAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContext;
	private List<ContactDTO> data;

	public CustomerNPCAdapter(Context context, List<ContactDTO> dataList) {
		this.data = dataList;
		mContext=context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * ListView数据更新
	 */
	public List<ContactDTO> updateListView(List<ContactDTO> dataList) {
		this.data=dataList;
		notifyDataSetChanged();
		return data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public ContactDTO getItem(int position) {
		if (data == null || data.size() <= 0 || position < 0
				|| position >= data.size()) {
			return null;
		}
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_npc, null);
			holder = new ViewHolder();
			holder.titlelaLayout = (LinearLayout) convertView.findViewById(R.id.title_layout);
			holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
			// The section title is hidden once when the row is inflated, and it stays hidden when
			// the row is reused.
			holder.titlelaLayout.setVisibility(View.GONE);
			holder.header = (HeaderView) convertView.findViewById(R.id.header_view);
			holder.name = (TextView) convertView.findViewById(R.id.tv_user_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactDTO contactDTO = data.get(position);
		// A null entry leaves the reused row showing whatever it last displayed.
		if(contactDTO!=null){
			String url = contactDTO.getUrl();
			holder.header.setImageResource(url, R.drawable.user_header);
			String userName=contactDTO.getName();
			if(!TextUtils.isEmpty(userName)){
				holder.name.setText(setNameColor(userName));
				
			}else{
				holder.name.setText("");
			}
		}
		return convertView;
	}
	
	/**
	 * Colours from index 0 through the first ']'. For example, in "[VIP]Tom" ']' is at 4, so the
	 * span covers 0 to 5, which is "[VIP]". With no ']' (index -1) or ']' at index 0, the plain
	 * name is returned.
	 */
	private CharSequence setNameColor(String userName){
		String name = userName;
		int lastLeft = name.indexOf("]");
		if (lastLeft > 0) {
			SpannableStringBuilder builder = new SpannableStringBuilder(userName);
			ForegroundColorSpan  redSpan = new ForegroundColorSpan(
					mContext.getResources().getColor(R.color.npc_color));
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either
			// edge.
			builder.setSpan(redSpan, 0, lastLeft+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return builder;
		}
		return userName;
	}

	class ViewHolder {
		LinearLayout titlelaLayout;
		TextView titleText;
		HeaderView header;
		TextView name;
	}
	
}
