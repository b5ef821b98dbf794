package com.lanvato.underwear.logic.blueTooth.impl;

import com.lanvato.underwear.model.bluetooth.Instruct;

/**
 * 指令发送策略接口 屏蔽不同模式的指令发送
 */
public interface IBluetoothInstruct
{
	/**
	 * 发送指令包,只发单个包的时候使用
	 * 
	 * @param instruct 指令包
	 */
	public void sendInstruct(Instruct instruct);
	/**
	 * 发送一串指令包
	 * 
	 * @param instruct 指令包
	 */
	public void sendInstruct(Instruct instruct, int countRepeat, int numerator);
}
