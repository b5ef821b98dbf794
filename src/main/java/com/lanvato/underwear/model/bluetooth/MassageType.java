/*
 * Declares an enum with no constants; it is a separate type from Status.MassageType.
 */
package com.lanvato.underwear.model.bluetooth;

public enum MassageType {
	;
}
