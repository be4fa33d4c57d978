/*
 * A named option with a selection flag that starts unselected.
 */
package com.ps.zhiruan.domain;

public class CommonSelBean {
    public String name;
    public boolean isSel = false;

    public CommonSelBean(String name) {
        this.name = name;
    }
}
