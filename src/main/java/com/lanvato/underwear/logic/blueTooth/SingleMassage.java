/*
 * Sends one instruction per call by passing it straight to BlueToothLogic.writeCharacteristic. It
 * is the single-area implementation of the IBluetoothInstruct strategy.
 */
package com.lanvato.underwear.logic.blueTooth;

import com.lanvato.underwear.logic.blueTooth.impl.IBluetoothInstruct;
import com.lanvato.underwear.model.bluetooth.Instruct;

/**
 * 局部操作实现
 */
public class SingleMassage implements IBluetoothInstruct
{
	/** 蓝牙传输逻辑 */
	private BlueToothLogic bluetoothLogic;
	/**
	 * 构造函数
	 * 
	 * @param bluetoothLogic 蓝牙传输逻辑
	 */
	public SingleMassage(BlueToothLogic bluetoothLogic)
	{
		this.bluetoothLogic = bluetoothLogic;
	}
	@Override
	public void sendInstruct(Instruct instruct)
	{
		// 单格/单区域模式传递一个指令，结束
		// 如果传递下一个指令，再次调用
		// 请求蓝牙发送
		bluetoothLogic.writeCharacteristic(instruct);
	}
	@Override
	public void sendInstruct(Instruct instruct, int countRepeat, int numerator)
	{
	}
}
