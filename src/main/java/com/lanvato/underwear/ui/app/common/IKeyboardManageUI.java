/*
 * Contract for a screen that reports the soft keyboard height and tells registered listeners when
 * the keyboard is shown or hidden.
 */
package com.lanvato.underwear.ui.app.common;

public interface IKeyboardManageUI {
    public interface IKeyboardUI {
        /**
         * The state codes are negative byte constants, and they are passed to
         * onKeyboardStateChanged widened to int.
         */
        public static final byte KEYBOARD_STATE_INIT = -1;
        public static final byte KEYBOARD_STATE_HIDE = -2;
        public static final byte KEYBOARD_STATE_SHOW = -3;


        /**
         * 获取通知，软键盘显示或隐藏了
         */
        void onKeyboardStateChanged(int state);
    }

    public void registerKeyboardUI(IKeyboardUI keyboardUI);

    public void unregisterKeyboardUI(IKeyboardUI keyboardUI);

    public int getKeyboardHeight();
}
