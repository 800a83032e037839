/*
 * Lists customer-service scenes in recycled item_list_npc rows, each with its title section
 * hidden, a fixed icon and the scene's name. updateListView swaps in a new list and redraws, and a
 * null list simply shows no rows.
 */
package com.jh.contact.ccp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.contact.R;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.view.HeaderView;

import java.util.List;

/**
 * The rows of the customer-service scene list: each scene's name.
 */
public class CustomerNPCSceneAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * May be null, in which case getCount returns 0 and getItem and getView are never reached.
	 */
	private List<SceneDTO> data;

	public CustomerNPCSceneAdapter(Context context, List<SceneDTO> dataList) {
		this.context = context;
		this.data = dataList;
	}

	/**
	 * Replaces the list reference without copying it, redraws, and returns the same list.
	 */
	public List<SceneDTO> updateListView(List<SceneDTO> dataList) {
		this.data = dataList;
		notifyDataSetChanged();
		return data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public SceneDTO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_list_npc, parent, false);
		// The shared row layout's title section is hidden on every call, since recycled rows might
		// have shown it.
		view.findViewById(R.id.title_layout).setVisibility(View.GONE);
		((HeaderView) view.findViewById(R.id.header_view)).setImageResource(null, R.drawable.ic_communication_components);
		((TextView) view.findViewById(R.id.tv_user_name)).setText(data.get(position).getSceneName());
		return view;
	}
}
