/*
 * Records each toolbar instruct, together with the current time in milliseconds, in the
 * BlueToothLogic taken from the app's LogicManager, which must already exist when this object is
 * constructed.
 */
package com.lanvato.underwear.logic.blueTooth;

import com.lanvato.underwear.App;
import com.lanvato.underwear.logic.blueTooth.impl.ICustomInstruct;
import com.lanvato.underwear.model.bluetooth.Instruct;

/**
 *
 * <p>类名:自定义指令<br>
 */


public class CustomMassage  implements ICustomInstruct{

	private  BlueToothLogic bluetoothLogic = null;

	public CustomMassage(){
		bluetoothLogic = App.getInstance().getLogicManager().getBluetoothLogic();
	}

	@Override
	//工具栏发指令
	public void onCustomInstruct(Instruct instruct) {
		bluetoothLogic.addPointList(instruct);

		long time = System.currentTimeMillis();
		bluetoothLogic.addTimeList(time);
	}



}
