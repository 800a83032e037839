package com.jh.paymentcomponentinterface.model;

import java.io.Serializable;

/**
 * A web page to open in the app: its title and address.
 */
public class CusTomTable implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String hrefUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHrefUrl() {
		return hrefUrl;
	}

	public void setHrefUrl(String hrefUrl) {
		this.hrefUrl = hrefUrl;
	}
}
