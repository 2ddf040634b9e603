package com.welderix.tv.popular.Entities;

/**
 * A drawer group: its name and icon. An icon of -1 marks the themes group.
 */
public class Menu {
    private String name;
    private int res;

    public Menu(String name, int res) {
        this.name = name;
        this.res = res;
    }

    public String getName() {
        return name;
    }

    public int getRes() {
        return res;
    }
}
