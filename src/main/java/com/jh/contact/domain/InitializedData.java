package com.jh.contact.domain;

import java.io.Serializable;

/**
 * Data a chat screen may be opened with (the "initialized_data" extra).
 */
public class InitializedData implements Serializable {
	private static final long serialVersionUID = 1L;
}
