package com.lanvato.underwear.logic.blueTooth.impl;

import com.lanvato.underwear.model.bluetooth.Instruct;

/**
 * 自定义指令 监听
 */
public interface ICustomInstruct
{
	/**
	 * 发送自定义指令时相应方法
	 * 
	 * @param instruct 指令
	 */
	public abstract void onCustomInstruct(Instruct instruct);
}
