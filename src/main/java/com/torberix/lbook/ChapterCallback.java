/*
 * Callback reporting whether a chapter parse ended with any chapters.
 */
package com.torberix.lbook;

public interface ChapterCallback {
    /** 章节解析结果回调 */
    void onResult(boolean success);
}
