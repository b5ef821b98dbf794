/*
 * Describes a device by name and UnderwearType. The nested enum maps each type to a text code,
 * parses codes back into types, and builds a labelled description for logs.
 */
package com.lanvato.underwear.model.bluetooth;

import android.text.TextUtils;

import java.io.Serializable;

public class Underwear implements Serializable{

	private static final long serialVersionUID = -895255538099270738L;
	private UnderwearType type;
	private String name;
	public Underwear(){}
	public Underwear(UnderwearType type, String name) {
		this.type = type;
		this.name = name;
	}
	public UnderwearType getType() {
		return type;
	}
	public void setType(UnderwearType type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		// Throws NullPointerException when type was never set, as after the no-argument
		// constructor.
		return String.format("设备信息:(%s),%s", name, type.toString());
	}
	
	public static enum UnderwearType {
		/**
		 * FEMALE_UNDERWEAR's code is the codes of FEMALE_BRA and FEMALE_PANT joined by a comma.
		 */
		MALE_PANT("1"), FEMALE_BRA("2"), FEMALE_PANT("3"), FEMALE_UNDERWEAR("2,3"), NONE("0");

		private String value;

		private UnderwearType(String value) {
			this.value = value;
		}
		
		public String getTypeValues(){
			return value;
		}
		
		/**
		 * Matches whole codes, ignoring case, after rewriting any text ending in "3,2" to "2,3",
		 * so "3,2" and "x3,2" both give FEMALE_UNDERWEAR. Null, empty or unknown text falls
		 * through to NONE, and so does "0", because no comparison is made against NONE's code.
		 */
		public static UnderwearType parseFrom(String parseText){
			if (!TextUtils.isEmpty(parseText) && parseText.endsWith("3,2")) {
				parseText = "2,3";
			}
			return MALE_PANT.value.equalsIgnoreCase(parseText) ? MALE_PANT : FEMALE_BRA.value.equalsIgnoreCase(parseText) ? FEMALE_BRA : FEMALE_PANT.value
					.equalsIgnoreCase(parseText) ? FEMALE_PANT : FEMALE_UNDERWEAR.value.equalsIgnoreCase(parseText) ? FEMALE_UNDERWEAR : NONE;
		}
		
		@Override
		public String toString() {
			String typeDesc = "";
			switch (this) {
			case MALE_PANT:
				typeDesc = String.format("设备类型(%s)-(%s)", value, "男内裤");
				break;
			case FEMALE_BRA:
				typeDesc = String.format("设备类型(%s)-(%s)", value, "女胸罩");
				break;
			case FEMALE_PANT:
				typeDesc = String.format("设备类型(%s)-(%s)", value, "女内裤");
				break;
			case FEMALE_UNDERWEAR:
				typeDesc = String.format("设备类型(%s)-(%s)", value, "女胸罩和内裤");
				break;
			default:
				typeDesc = String.format("设备类型(%s)-(%s)", value, "一无所有");
				break;
			}
			return typeDesc;
		}
	}
	
}
