/*
 * Loads the emoji table once into a tag-to-drawable map and an ordered tag list, then turns
 * bracketed tags in a text into ImageSpans 20dp square. getExpressionString loads the table on
 * demand, so callers need not call getFileText first. preLoadEmoji precomputes those spans for
 * chat messages and sessions whose text holds both brackets, and skips every other item type.
 */
package com.jh.contact.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.NewlyContactsDto;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji: the table in assets/emoji.txt (a drawable name and its text tag, such as "[微笑]", per
 * line), and the conversion of tags in a text into emoji pictures.
 */
public class FaceConversionUtil {
	private static FaceConversionUtil instance = new FaceConversionUtil();
	/**
	 * Matches a bracket pair with no bracket inside it. For example, in "[[a]" only "[a]" matches.
	 */
	private static final Pattern TAG = Pattern.compile("\\[[^\\[\\]]+\\]");
	/** The emoji tags, in the table's order. */
	public List<String> emojiLists = new ArrayList<String>();
	private final Map<String, Integer> pictures = new HashMap<String, Integer>();

	public static FaceConversionUtil getInstace() {
		return instance;
	}

	public synchronized void getFileText(Context context) {
		// A non-empty list marks the table as loaded. If the table yields no usable line, it is
		// read again on each call.
		if (!emojiLists.isEmpty()) {
			return;
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji.txt"), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				// A line that splits into any number of parts other than two is skipped, for
				// example a tag that contains a comma.
				String[] parts = line.trim().split(",");
				if (parts.length == 2) {
					int id = context.getResources().getIdentifier(parts[0], "drawable", context.getPackageName());
					// getIdentifier returns 0 when no drawable has that name, so such lines are
					// left out of both the map and the list.
					if (id != 0) {
						pictures.put(parts[1], id);
						emojiLists.add(parts[1]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The picture of an emoji tag, or 0. */
	public int getResId(String tag) {
		Integer id = pictures.get(tag);
		return id == null ? 0 : id;
	}

	public SpannableString getExpressionString(Context context, String text) {
		getFileText(context);
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Matcher matcher = TAG.matcher(spannable);
		// 20dp in pixels: density 1.5 gives 30, and density 2.75 gives 55 after truncation.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		while (matcher.find()) {
			int id = getResId(matcher.group());
			// Bracketed text that is not in the table stays as plain text.
			if (id != 0) {
				Drawable drawable = context.getResources().getDrawable(id);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/** Gives each chat message or session whose text has tags its text with emoji pictures. */
	public static void preLoadEmoji(Context context, List<?> items) {
		for (Object item : items) {
			if (item instanceof ChatMsgEntity) {
				ChatMsgEntity entity = (ChatMsgEntity) item;
				if (hasTag(entity.getMessage())) {
					entity.setSpannableString(instance.getExpressionString(context, entity.getMessage()));
				}
			} else if (item instanceof NewlyContactsDto) {
				NewlyContactsDto session = (NewlyContactsDto) item;
				if (hasTag(session.getMsgContent())) {
					session.setSpannableString(instance.getExpressionString(context, session.getMsgContent()));
				}
			}
		}
	}

	private static boolean hasTag(String text) {
		// A quick test that runs before the regex. Text such as "]x[" passes it yet holds no tag,
		// and then gets a spannable with no spans.
		return !TextUtils.isEmpty(text) && text.contains("[") && text.contains("]");
	}
}
