package com.torberix.vipimage;

import android.text.TextPaint;

/**
 * Represents a styled run of text.
 */
public class TextRun {
    public int startOffset;
    public int endOffset;
    public TextPaint paint;
    public String label;
    public int offset;
    
    public TextRun() {
        this.offset = 0;
    }
}
