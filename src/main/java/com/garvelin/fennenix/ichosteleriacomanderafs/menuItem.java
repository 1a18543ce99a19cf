/*
 * Pairs an int icon with a title; the empty constructor leaves them 0 and null.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

class menuItem {
    public int icon;
    public String title;

    public menuItem(){}

    public menuItem(int icon, String title){
        this.icon=icon;
        this.title=title;
    }
}
