/*
 * Turns instruct values into the hex strings and byte arrays sent to the Bluetooth device, and
 * caches a default BluetoothAdapter for switching Bluetooth on and off. A single instruct joins
 * the hex of its point index and its qiangdu value. A custom instruct adds a two-digit time, a
 * list of custom instructs is framed between fixed markers, and the result can be cut into
 * 40-digit chunks. openBluetooth and closeBluetooth use the adapter that getBluetoothAdapter
 * caches in a static field, so that method has to be called first.
 */
package com.lanvato.underwear.logic.blueTooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.lanvato.underwear.model.bluetooth.CustomInstruct;
import com.lanvato.underwear.model.bluetooth.Instruct;
import com.lanvato.underwear.utils.StringUtil;
import com.renritor.platform.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙工具类
 */
@SuppressLint("NewApi")
public class BlueToothUtils {

    private static final String TAG = BlueToothUtils.class.getSimpleName();

    private static BlueToothUtils instance;

    //扫描到的设备集合
    private Map<String, BluetoothDevice> devices = new HashMap<String, BluetoothDevice>();

    private BluetoothManager bluetoothManager;

    public static BlueToothUtils getInstance() {
        if (instance == null) {
            instance = new BlueToothUtils();
        }
        return instance;
    }

    private static BluetoothAdapter bluetoothAdapter;

    /**
     * Fetches the default adapter once and caches it in the static field that all callers share;
     * later calls return the cached object.
     */
    public BluetoothAdapter getBluetoothAdapter(Context context) {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter;
    }

    //删除设备集合中的设备
    public void deleteAllDevice() {
        devices.clear();
    }

    //打开蓝牙
    public void openBluetooth() {
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    //关闭蓝牙
    public void closeBluetooth() {
        bluetoothAdapter.disable();
    }

    public static byte[] formatValues(Instruct instruct){
        // The hex digits are not padded, so the string length varies: point 3 with qiangdu 10
        // gives "3a", while point 16 with qiangdu 5 gives "105".
        String wd = Integer.toHexString(instruct.getPointIndex());

        String cd = Integer.toHexString(instruct.getQiangdu());

        String s = wd+""+cd;

       return formatValuesString(s);
    }

    public static byte[] formatValuesString(String s){
        Logger.i(TAG, String.format("格式化指令(%s)",s));
        byte[] dd = StringUtil.HexString2Bytes(s);

        return dd;
    }

    public static byte[] formatCustomValuesString(String s){
        Logger.i(TAG, String.format("格式化指令(%s)",s));
        byte[] dd = StringUtil.HexString2Bytes4(s);
        return dd;
    }
    //格式化指令
    public static String formatInstruct(Instruct instruct) {
        String wd = Integer.toHexString(instruct.getPointIndex());

        String cd = Integer.toHexString(instruct.getQiangdu());

        String s = wd+cd;

        Logger.i(TAG, String.format("格式化藍牙指令(%s)",s));
        // toStringHex turns each pair of hex digits into one byte and decodes the bytes as UTF-8,
        // so "3a" becomes a one-byte string; with an odd length such as "105", the last digit is
        // dropped.
        return BlueToothUtils.toStringHex(s);
    }

    //格式化自定义指令
    public static String formatCustonInstruct(CustomInstruct custom) {
        Instruct inst = custom.getInstruct();
        String wd = Integer.toHexString(inst.getPointIndex());

        String cd = Integer.toHexString(inst.getQiangdu());

        String time = Integer.toHexString(custom.getTime());
        // Only the time is padded to two digits: point 2, qiangdu 5 and time 3 give "2" + "5" +
        // "03" = "2503".
        if (time.length()<2){
            time = "0"+time;
        }

        String s = wd+cd+time;
        return s;
    }

    //格式化自定义多个指令
    public static String formatListInstruct(List<CustomInstruct> list) {
        String f0000 = "f000";
        String ff00 = "ff00";
        String values = "";

        // Each custom instruct is appended in list order between the two fixed markers, so an
        // empty list yields just "f000ff00".
        for (int i = 0; i < list.size(); i++) {
            values = values + formatCustonInstruct(list.get(i));
        }
        String s = f0000+values+ff00;

        Logger.i(TAG, String.format("组装后自定义字符串：%s", s));

        return s;
    }


    /**
     * Splits the string into 40-character pieces and pads the last piece with trailing zeros, so
     * every returned string is exactly 40 characters long. For 90 characters, the count is 2 and
     * the remainder 10, giving two full pieces plus the last 10 characters padded with 30 zeros.
     * Exactly 80 characters gives two pieces with no padding. Anything under 40, including an
     * empty string, becomes one padded piece, and a null argument throws on length().
     */
    public static List<String> formatCustomInstruct(String values){
        List<String> resultList = new ArrayList<String>();
        int length = values.length();

        if (length > 40){

            int count = length /40;
            int over = length%40;

            int i;
            //整数的次数
            for (i= 0;i < count;i++){

                String dd = values.substring(i*40,(i+1)*40);
                resultList.add(dd);
            }
            //余数的次数
            if (over != 0){

                String endvalues = values.substring(length-over,length);
                int ss = 40 - endvalues.length();
                for (i = 0;i<ss;i++){
                    endvalues = endvalues+"0";
                }
                resultList.add(endvalues);
            }else {
                return resultList;
            }
        }else if (length == 40) {
            resultList.add(values);
            return resultList;
        }else {
            int d = 40-length;
            for (int j = 0 ;j<d;j++){
                values = values+"0";
            }
            resultList.add(values);
            return resultList;
        }

        return resultList;
    }

    /**
     * 格式化字节：不够两位前面加零
     *
     * @param bytes
     * @return
     */
    private static String formatInt2Hex(int bytes) {
        // Pads one-digit results to two, so 5 gives "05"; values of 256 or more give three or more
        // digits, and a negative int gives eight digits from its two's complement.
        String str = Integer.toHexString(bytes);
        if (str.length() < 2) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * 格式化字节：不够两位前面加零
     *
     * @param bytes
     * @return
     */
    private static String formatLong2Hex(long bytes) {
        String str = Long.toHexString(bytes);
        if (str.length() < 2) {
            str = "0" + str;
        }
        return str;
    }

    //byte[]的16进制转String
    public static String toStringHex(String s) {
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            int startIndex = i * 2;
            int endIndex = i * 2 + 2;
            try {
                // A pair that fails to parse is caught and logged, which leaves that byte at 0.
                baKeyword[i] = (byte) (Integer.parseInt(s.substring(startIndex, endIndex), 16) & 0xff);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // If decoding throws, the original hex string is returned unchanged.
            s = new String(baKeyword, "utf-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }
    //byte[]的16进制转String  自定义指令专用
    public static String toStringHexCustom(String s) {
        // Reads four hex digits per byte and keeps only the low eight bits, so "01ff" becomes the
        // single byte 0xff; digits left over beyond a multiple of four are ignored.
        byte[] baKeyword = new byte[s.length() / 4];
        for (int i = 0; i < baKeyword.length; i++) {
            int startIndex = i * 4;
            int endIndex = i * 4 + 4;
            try {
                baKeyword[i] = (byte) (Integer.parseInt(s.substring(startIndex, endIndex), 16) & 0xff);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            s = new String(baKeyword, "utf-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }

}
