package com.lanvato.underwear.model.bluetooth;

import java.io.Serializable;

/**
 * A stored custom massage pattern: its id and its hex frame text.
 */
public class DBCustomInstruct implements Serializable {
	private static final long serialVersionUID = 1894370265134829157L;
	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
