/*
 * Groups three nested enums of named states, each starting with NONE; no transitions between them
 * are defined here.
 */
package com.lanvato.underwear.model.bluetooth;

public class Status {

	public static enum BLEStatus{
		NONE, SEARCHING, CONNING, CONNED;
	}
	
	public static enum MassageType{
		NONE, SINGLE, INTERACTION, CUSTOM;
	}
	
	public static enum InteractionStatus{
		NONE, INVITEED, CONNECTED;
	}
}
