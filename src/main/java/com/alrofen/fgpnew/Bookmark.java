/*
 * An immutable bookmark: a page's name and address with a time, as BookmarkStore writes them.
 */
package com.alrofen.fgpnew;

public class Bookmark {

    public final String name;
    public final String url;
    public final long time;

    public Bookmark(String name, String url, long time) {
        this.name = name;
        this.url = url;
        this.time = time;
    }
}
