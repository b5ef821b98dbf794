/*
 * Sends an interactive instruct to another user. Each call wraps the instruct and the chosen
 * underwear type in a NetInstruct, starts or stops this phone's vibration to match, and hands the
 * NetInstruct to BlueToothLogic addressed to the user's JID.
 */
package com.lanvato.underwear.logic.blueTooth;

import com.lanvato.underwear.logic.blueTooth.impl.IBluetoothInstruct;
import com.lanvato.underwear.model.bluetooth.Instruct;
import com.lanvato.underwear.model.bluetooth.NetInstruct;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.utils.VibratorUtils;

/**
 * <p>类名:互动指令<br>
 */

public class InteractionMassage implements IBluetoothInstruct{

    private  BlueToothLogic bluetoothLogic = null;

    private User user;

    private Underwear.UnderwearType underType;

    public InteractionMassage(User toUser, Underwear.UnderwearType underType,BlueToothLogic bluetoothLogic){

        this.user = toUser;

        this.bluetoothLogic = bluetoothLogic;

        this.underType = underType;
    }
    //互动消息
    public void sendInstruct(Instruct instruct) {
        sendInstruct(instruct, 1, 1);
    }

    //互动消息
    public void sendInstruct(Instruct instruct,int moden, int aldomasao) {

        NetInstruct netInstruct = new NetInstruct();
        netInstruct.setInstruct(instruct);
        netInstruct.setUnderwearType(underType);
        netInstruct.setModel(1);
        netInstruct.setMusic(1);

        int point = instruct.getPointIndex();//00 关闭，其余开启

        // A point index of 0 stops the local vibrator, and any other index calls
        // startVibrator2Massage.
        if (point == 0){
            VibratorUtils.getInstance().stopVibrator();
        }else {
            VibratorUtils.getInstance().startVibrator2Massage();
        }

        // The target user must be non-null, because its JID is read here.
        bluetoothLogic.sendMassageInstruct(user.getJid(), netInstruct);
    }
}
