package com.ps.zhiruan.domain;

/** A template category: its kind id and name. */
public class LeftBean {
    private final String id;
    private final String name;

    public LeftBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
