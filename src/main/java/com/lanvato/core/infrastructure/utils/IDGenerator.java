/*
 * Builds IDs from random characters followed by a dash and a counter kept by each generator. Two
 * IDs from the same generator therefore differ in the suffix even if their random parts match. All
 * generators share one Random.
 */
package com.lanvato.core.infrastructure.utils;

import java.util.Random;

public class IDGenerator
{
	private static final int DEFAULT_ID_LENGTH = 7;

	/**
	 * 61 symbols; uppercase O is not among them.
	 */
	private static final char ID_CHAR_LIST[] = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNPQRSTUVWXYZ".toCharArray();

	private static final Random RANDOM = new Random();
	/**
	 * Starts at 0, so with length 7 the first ID looks like "aB3x9Qz-1" and the next ends in "-2".
	 */
	private int id = 0;

	private int length = DEFAULT_ID_LENGTH;

	private IDGenerator(int length)
	{
		this.length = length;
	}

	public static IDGenerator createGenerator()
	{
		return new IDGenerator(DEFAULT_ID_LENGTH);
	}

	public static IDGenerator createGenerator(int length)
	{
		return new IDGenerator(length);
	}

	public String nextID()
	{
		return generateID(length);
	}

	protected String generateID(int stringSize)
	{
		final StringBuffer stringBuffer = new StringBuffer();

		for (int i = 0; i < stringSize; i++)
			stringBuffer.append(ID_CHAR_LIST[RANDOM.nextInt(ID_CHAR_LIST.length)]);

		// Append a increment number in case to generate unique ID in a batch
		// operation.
		stringBuffer.append("-").append(increment());

		return stringBuffer.toString();
	}

	protected int increment()
	{
		return ++id;
	}
}
