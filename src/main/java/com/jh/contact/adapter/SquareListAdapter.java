/*
 * Adapts a caller-owned list of squares to a ListView, one recycled square_list_item row each,
 * with the square's head image loaded at 80x80 and ic_chat_square as the fallback. The list is
 * kept by reference, so the caller's changes appear after notifyDataSetChanged.
 */
package com.jh.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.contact.R;
import com.jh.contact.domain.SquareDTO;

import java.util.ArrayList;

/**
 * The rows of the square list: each square's picture and name.
 */
public class SquareListAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * The caller's own list; getCount and getView read it directly, so it must not be null.
	 */
	private final ArrayList<SquareDTO> squares;

	public SquareListAdapter(Context context, ArrayList<SquareDTO> squares) {
		this.context = context;
		this.squares = squares;
	}

	@Override
	public int getCount() {
		return squares.size();
	}

	@Override
	public Object getItem(int position) {
		return squares.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when there is no recycled view to reuse.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.square_list_item, parent, false);
		SquareDTO square = squares.get(position);
		ImageLoader.load(context, (ImageView) view.findViewById(R.id.iv_square_head), square.getHeadUrl(),
				R.drawable.ic_chat_square, 80, 80);
		((TextView) view.findViewById(R.id.tv_square_name)).setText(square.getSquareName());
		return view;
	}
}
