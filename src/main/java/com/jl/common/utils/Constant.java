/*
 * Holds shared constants; MenuType gives each menu kind a fixed number.
 */
package com.jl.common.utils;

/**
 * 常量
 */
public class Constant {

    /**
     * 菜单类型
     */
    public enum MenuType {
        /** 目录 */
        CATALOG(0),
        /** 菜单 */
        MENU(1),
        /** 按钮 */
        BUTTON(2);

        private final int value;

        MenuType(int value) {
            this.value = value;
        }

        /**
         * Returns the stored number: catalog 0, menu 1, button 2.
         */
        public int getValue() {
            return value;
        }
    }
}
