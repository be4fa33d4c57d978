/*
 * A named setting with a current value and its min and max bounds, all set by the constructor.
 */
package com.ps.zhiruan.domain;

public class MeiYanBean {
    public String name;
    public int current;
    public int min = 0;
    public int max = 0;

    public MeiYanBean(String name, int current, int min, int max) {
        this.name = name;
        this.current = current;
        this.min = min;
        this.max = max;
    }
}
