package com.jh.contact.util;

import com.jh.contact.domain.NewlyContactsDto;

import java.util.Comparator;

/**
 * Orders sessions as NewlyContactsDto does: pinned ones first, latest pinned first, then the
 * newest.
 */
public class SessionsComparator implements Comparator<NewlyContactsDto> {
	@Override
	public int compare(NewlyContactsDto a, NewlyContactsDto b) {
		return a.compareTo(b);
	}
}
