package com.drabeto.stylist.keyboard.font.pro;

/** The attribute sets of the keyboard layouts (res/values/attrs.xml) that XmlKeyboard reads. */
class KeyboardStyleables {
    static final int[] Keyboard = R.styleable.Keyboard;
    static final int[] Keyboard_Key = R.styleable.Keyboard_Key;
    static final int[] Keyboard_Row = R.styleable.Keyboard_Row;
}
