/*
 * Plain holder of a path, with a position and a length as longs.
 */
package com.torberix.lbook;

/** 阅读位置数据 */
public class ReadPosition {
    public String path;
    public long position;
    public long length;
}
