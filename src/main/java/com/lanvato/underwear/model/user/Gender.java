package com.lanvato.underwear.model.user;

/**
 * Sex of a user. Its wire and storage text is the value ("m", "f", "" for unknown), given by both
 * getValue and toString and read back by parseFrom.
 */
public enum Gender {
	MALE("m"), FEMALE("f"), UNKNOW("");

	private final String value;

	Gender(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public boolean isMale() {
		return this == MALE;
	}

	/**
	 * "m" gives MALE, "f" FEMALE; anything else (null included) UNKNOW.
	 */
	public static Gender parseFrom(String value) {
		if (MALE.value.equalsIgnoreCase(String.valueOf(value))) {
			return MALE;
		}
		if (FEMALE.value.equalsIgnoreCase(String.valueOf(value))) {
			return FEMALE;
		}
		return UNKNOW;
	}

	@Override
	public String toString() {
		return value;
	}
}
