/*
 * Callbacks that report a load's title, state, mode and percentage progress.
 */
package com.torberix.cache;

/**
 *监控图片加载状态
 * 
 *
 */
public interface ImageLoadListener
{

    public void setTitle(String str);
    public void setState(int state);
    public void setMode(int mode);
    public void setProgress(int percent);
   
}
