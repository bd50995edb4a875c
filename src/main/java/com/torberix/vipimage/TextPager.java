/*
 * Loads a book from either one plain-text file or a JSON manifest of text and image entries,
 * normalizes the text, lays it out into rows of GlyphBatch objects and paints the visible rows
 * onto a Canvas. Loading only fills the runs list. In this class, rows are built only by relayout,
 * which smoothScrollBy calls with the page size and scale. Layout accumulates shared counters
 * (itemCount, layoutY, totalChars, charOffset, lastIndex) that paging, progress and speech then
 * read, while navigation moves currentIndex and scrollOffset. Speech walks sentences from the
 * current row, and image bitmaps are decoded while drawing and recycled once they leave the drawn
 * range.
 */
package com.torberix.vipimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.torberix.util.ChineseConverter;
import com.torberix.util.Logger;
import com.torberix.util.json.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 文本分页渲染器，实现PageRenderer接口。
 * 负责文本加载、排版与绘制。
 */
public class TextPager implements PageRenderer {
    /**
     * Pixel size of the page, assigned by smoothScrollBy; relayout then subtracts the body font
     * descent from pageHeight.
     */
    private int pageWidth = 0;
    private int pageHeight = 0;
    private int itemCount = 0;     // 已排版的总行数
    private int currentIndex = 0;  // 当前页面顶部行索引
    private int selStartLine = -1;  // 高亮区域起始行
    private int selStartChar = -1;  // 高亮区域起始字符
    private int selEndLine = -1;    // 高亮区域结束行
    private int selEndChar = -1;    // 高亮区域结束字符
    private float fontScale = 0.0f; // 当前字体缩放比例
    private String sourcePath;   // 书籍源文件路径
    private String fontFile;     // 字体文件路径
    private String bookDir;      // 书籍子目录
    private String title;        // 书籍标题
    private RuleStore ruleStore;  // 排版规则库
    /**
     * Filled only when an image row is drawn; recycleBitmaps drops entries whose row index falls
     * outside the range drawn in the last pass.
     */
    private HashMap bitmapCache = new HashMap();  // 当前页面图片对象缓存
    private ArrayList items = new ArrayList();    // 渲染元素列表
    private ArrayList runs = new ArrayList();     // TextRun列表
    private TextPaint bodyPaint = null;   // 正文字体画笔
    private TextPaint titlePaint = null;  // 标题字体画笔

    private Paint selectPaint = null;           // 高亮选择画笔
    private Paint dashPaint = null;             // 虚线画笔
    /**
     * Computed by updateLastIndex after each layout; setCurrentLine and setTextSize fall back to
     * it when a target is out of range.
     */
    private int lastIndex = 0;                  // 最后一页的起始行索引
    /**
     * Grows by each text run's full length and by 10 for each image, so it matches the
     * originX/originY numbering of the rows.
     */
    private int totalChars = 0;                 // 文本总字符数
    /**
     * After any paging call this is computeBaseOffset's value, -lineDis or less; scrollByPixels
     * sets it freely while dragging.
     */
    private float scrollOffset = 0;             // 部分滚动显示的偏移量
    private boolean speaking = false;           // 高亮显示模式标志
    /**
     * After relayout this equals the total height of all rows, which getCurrentPage uses as the
     * scroll limit.
     */
    private int layoutY = 0;                    // 当前布局Y坐标
    /**
     * Set only by scrollByPixels and cleared by every paging call; while set, drawItems and
     * getCurrentText also include the row above currentIndex.
     */
    private boolean dragging = false;           // 用户滚动进行中标志
    private float baseTextSize;                 // 默认正文字号
    private float baseTitleSize;                // 默认标题字号
    /**
     * Reused for every dashed underline and reset before each row.
     */
    private Path linePath;
    /**
     * Global character position at which the next run's rows start numbering; relayout sets it to
     * totalChars after each run.
     */
    private int charOffset = 0;
    /**
     * Pixel distance below the row baseline at which the speech underline is drawn.
     */
    private float underlineOffset = 10f;
    private PageText pageText = new PageText();  // 页眉页脚信息
    private int savedStartChars = 0;            // 高亮起始位置之前的累计字符数
    private int savedEndChars = 0;              // 高亮结束位置之前的累计字符数
    /**
     * Row for which percentText was last formatted; 0 also means "nothing cached", so row 0 is
     * reformatted on every call.
     */
    private int lastPercentLine = 0;
    private String percentText = "0.0";
    /**
     * One decimal place, so a progress of 25.34 becomes "25.3".
     */
    private DecimalFormat percentFormat = new DecimalFormat("###0.0");

    /**
     * 创建文本分页器实例。
     */
    public TextPager() {
        bodyPaint = new TextPaint();
        bodyPaint.setFilterBitmap(true);
        bodyPaint.setSubpixelText(true);
        bodyPaint.setLinearText(true);
        titlePaint = new TextPaint();
        titlePaint.setFilterBitmap(true);
        titlePaint.setSubpixelText(true);
        titlePaint.setLinearText(true);
        // The base sizes are the default TextPaint sizes captured before any scaling, so every
        // later size is a multiple of them.
        baseTextSize = bodyPaint.getTextSize();
        baseTitleSize = titlePaint.getTextSize();
        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(5f);
        // Dashes alternate drawLineWidth on and off with a phase of 1; applyPaintSettings resets
        // and rebuilds this paint straight after.
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(AppSettings.drawLineHeight);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{AppSettings.drawLineWidth, AppSettings.drawLineWidth}, 1));
        linePath = new Path();
        // fontFile is still null here, so only AppSettings.fontPath can supply a typeface at
        // construction time.
        applyPaintSettings();
    }

    /**
     * 根据当前索引对应的GlyphBatch计算滚动偏移基准值。
     * @return 偏移基准值
     */
    private int computeBaseOffset() {
        // Example: lineDis 8 and stageDis 12 give -8 for a plain row and -20 for a row whose
        // selected flag is set.
        int base = 0 - AppSettings.lineDis;
        try {
            // When items is empty or currentIndex is out of range the lookup throws, the exception
            // is swallowed and the base stays -lineDis.
            if (((GlyphBatch) items.get(currentIndex)).selected) {
                base -= AppSettings.stageDis;
            }
        } catch (Exception e) {
        }
        return base;
    }

    /**
     * 计算自动-dbc模式下的文字间距。
     * @param baseChar 字符基础宽度
     * @param wordDis 配置的字距偏移
     * @return 计算后的间距值
     */
    private float computeJustifySpacing(float baseChar, float wordDis) {
        // Counts how many characters of width baseChar with gap wordDis fit in the usable width,
        // not counting a gap after the last one.
        int usableWidth = (pageWidth - AppSettings.padLeft) - AppSettings.padRight, charCount = 0;
        float width = 0;
        // The clamp in layoutTextRun keeps baseChar + wordDis at least 1, so width grows on every
        // pass and the loop ends. Example: usable 300, baseChar 28, wordDis 2; after 10 chars
        // width is 300 and 298 fits, and the 11th gives 328 and stops.
        while (true) {
            float charWidth = baseChar + wordDis;
            width += charWidth;
            if (width - wordDis > usableWidth) {
                break;
            }
            charCount++;
        }
        // A single fitting character has no gap to widen, and returning early avoids dividing by
        // zero.
        if (charCount == 1) {
            return 0.0f;
        }
        // Spreads the leftover width evenly over the gaps; continuing the example, (300 - 280) / 9
        // gives about 2.22 pixels per gap.
        return (usableWidth - (charCount * baseChar)) / (charCount - 1);
    }

    /**
     * 绘制语音朗读时的高亮下划线。
     * @param canvas 画布
     * @param itemY 当前行Y坐标
     * @param lineIdx 行索引
     * @param charWidths 每个字符的坐标数组（[i*2]=x, [i*2+1]=y）
     */
    private void drawSelection(Canvas canvas, float itemY, int lineIdx, float[] charWidths) {
        // Draws nothing unless speech is active and the row lies inside the selected row range.
        if (!speaking || lineIdx < selStartLine || lineIdx > selEndLine) {
            return;
        }
        try {
            float startX, endY, startY, endX;
            Paint activePaint;
            // Single-row selection runs from the start char's x to the end char's x; the first row
            // runs to the right padding edge, the last row starts at the left padding, and middle
            // rows span the full text width. The x values are read from the even slots of the
            // interleaved array.
            if (selStartLine == selEndLine) {
                startX = charWidths[selStartChar * 2];
                startY = (itemY + underlineOffset);
                endX = charWidths[selEndChar * 2];
                endY = (itemY + underlineOffset);
                activePaint = selectPaint;
            } else if (lineIdx == selStartLine) {
                startX = charWidths[selStartChar * 2];
                startY = (itemY + underlineOffset);
                endX = pageWidth - AppSettings.padRight;
                endY = (itemY + underlineOffset);
                activePaint = selectPaint;
            } else if (lineIdx == selEndLine) {
                startX = AppSettings.padLeft;
                startY = (itemY + underlineOffset);
                endX = charWidths[selEndChar * 2];
                endY = (itemY + underlineOffset);
                activePaint = selectPaint;
            } else {
                startX = AppSettings.padLeft;
                startY = (itemY + underlineOffset);
                endX = pageWidth - AppSettings.padRight;
                endY = (itemY + underlineOffset);
                activePaint = selectPaint;
            }
            canvas.drawLine(startX, startY, endX, endY, activePaint);
        } catch (Exception e) {
            // An out-of-range char index into the coordinate array is printed and the underline
            // for this row is skipped.
            e.printStackTrace();
        }
    }

    /**
     * 在已绘制的文本下方绘制虚线下划线。
     * @param canvas 画布
     * @param item 对应的GlyphBatch行
     * @param y 文本基线Y坐标
     * @param lineIdx 行索引
     */
    private void drawUnderline(Canvas canvas, GlyphBatch item, float y, int lineIdx) {
        if (!AppSettings.drawLine) {
            return;
        }
        linePath.reset();
        // The dashed line sits drawLineDis pixels below the baseline passed in.
        float lineY = y + AppSettings.drawLineDis;

        // 标题行需减去标题底部留白
        if (item.sourceType == 2) {
            // Title rows are drawn raised by marginLeft in drawTextLine and drawCharLine, so the
            // underline is raised by the same amount.
            lineY -= item.marginLeft;
        }
        // The batch's lineHeight and letterSpacing fields give the start and end x of the dashed
        // line.
        linePath.moveTo(item.lineHeight, lineY);
        linePath.lineTo(item.letterSpacing, lineY);
        canvas.drawPath(linePath, dashPaint);
    }

    /**
     * 将图片文本运行添加到渲染列表中。
     * 按图片宽高与页面尺寸计算缩放比例。
     * @param run 仅包含图片路径的TextRun
     */
    private void addImageRun(TextRun run) {
        // run.startOffset and run.endOffset hold the image width and height as set by
        // addImageEntry.
        ArrayList items = this.items;
        GlyphBatch item = new GlyphBatch();
        item.sourceType = 1;
        // The image takes global positions charOffset to charOffset+10, matching the 10 added to
        // totalChars below.
        item.setOriginX(charOffset);
        item.setOriginY(charOffset + 10);
        // lineEnd records the layout Y before this image; charStart gets the Y after it.
        item.lineEnd = this.layoutY;
        int maxWidth = pageWidth - AppSettings.padLeft - AppSettings.padRight;
        int realWidth = Math.min(maxWidth, run.startOffset);
        double h = pageHeight;
        Double leftHeight = h / 1.5;
        int realHeight = Math.min(leftHeight.intValue(), run.endOffset);
        float scale;
        // 按宽度和高度取较小缩放比例
        if (run.startOffset >= run.endOffset) {
            scale = (run.startOffset <= realWidth) ? 1 : (float) realWidth / run.startOffset;
        } else {
            scale = (run.endOffset <= realHeight) ? 1 : (float) realHeight / run.endOffset;
        }

        // Continuing the example, round(1 / 0.567) = 2, so the bitmap is decoded at half size; a
        // scale of 1 gives factor 1.
        item.indent = Math.round(1 / scale); // 用于绘图时的采样因子
        if (item.indent < 1) {
            item.indent = 1;
        }
        // Scaled height and width: 800*0.567 gives 453 and 1200*0.567 gives 680.
        item.lineStart = (int) (run.endOffset * scale);
        item.charEnd = (int) (run.startOffset * scale);
        int freeSpace = pageWidth - item.charEnd;
        // Centers horizontally on the full page width: (720 - 680) / 2 = 20.
        item.lineHeight = freeSpace / 2;
        // The row advances layoutY by the image height plus lineDis plus 10, but lineStart keeps
        // only the image height.
        this.layoutY += (item.lineStart + AppSettings.lineDis + 10);
        item.charStart = this.layoutY;
        item.setText(run.label);
        items.add(item);
        this.totalChars += 10;
        itemCount++;
    }

    /**
     * 将TextRun中的文本进行排版布局。
     * 步骤：计算字符尺寸→智能断行→创建GlyphBatch行→标题行额外处理。
     * @param run 待排版的TextRun
     * @param charWidth 字体基础字符宽度
     */
    private void layoutTextRun(TextRun run, final float charWidth) {
        // A null run or label returns without touching any counter.
        if (run == null) {
            return;
        }
        String line = run.label;
        if (line == null) {
            return;
        }
        final int length = line.length();
        float[] widths = new float[length];
        // Every character of the run is counted before breaking, so totalChars ends as the sum of
        // all run lengths.
        totalChars += length;
        float wordSpacing = AppSettings.wordDis;
        // 保证字宽加字距至少为1
        if ((charWidth + wordSpacing) <= 1) {
            wordSpacing = 1 - charWidth;
        }
        // Every character gets the fixed sample width passed in by relayout, and the spacing is
        // widened to justify the lines.
        if (AppSettings.autoDbc) {
            wordSpacing = computeJustifySpacing(charWidth, wordSpacing);
            float[] letterWidths = new float[1];

            int letterCount = 0;
            for (int i = 0; i < length; ++i) {
                widths[i] = charWidth;

                // Half-width letters that shouldJoinChars keeps as-is are measured with the real
                // paint, because they are narrower than the fixed width; letterCount tracks the
                // run length as joinCount does in appendParagraph.
                if (AppSettings.noCovertLetters) {
                    char c = line.charAt(i);
                    // This default next character is rejected by isWordChar, isWordSeparator and
                    // isBreakPunct, so the last character is judged as if followed by a
                    // non-letter.
                    char nextChar = '\u3002';

                    if (i + 1 < length) {
                        nextChar = line.charAt(i + 1);
                    }
                    if (shouldJoinChars(c, letterCount, nextChar)) {
                        run.paint.getTextWidths(line, i, i + 1, letterWidths);
                        widths[i] = letterWidths[0];

                        letterCount++;
                    } else {
                        letterCount = 0;
                    }
                }
            }
        } else {
            // Without auto-dbc, each character keeps its true measured width.
            run.paint.getTextWidths(line, 0, length, widths);
        }

        Paint.FontMetrics metrics = run.paint.getFontMetrics();
        // Row height is the font's ascent-to-descent span rounded up plus lineDis; for example
        // ascent -22.3 and descent 5.9 give ceil(28.2) = 29, plus 8 gives 37. The breaker appends
        // rows to items and reports the new layout Y and line count.
        TextLineBreaker formatter = new TextLineBreaker(items, run, widths, wordSpacing, charOffset, itemCount, layoutY, ((int) Math.ceil(metrics.descent - metrics.ascent)) + AppSettings.lineDis, pageWidth);

        formatter.layoutText();
        layoutY = formatter.getHeightOffset();
        itemCount = formatter.getLineCount();
        int lastPos = 0;

        try {
            // For a title run, the last row it produced gets padBottomTitle as marginLeft, and its
            // height, the layout Y and its charStart are pushed down by that amount. With no rows,
            // get(-1) throws and the exception is swallowed.
            if (run.offset == 2) {
                lastPos = items.size() - 1;
                GlyphBatch lastBatch = (GlyphBatch) items.get(lastPos);
                lastBatch.marginLeft = AppSettings.padBottomTitle;
                lastBatch.lineStart = lastBatch.lineStart + lastBatch.marginLeft;
                layoutY += lastBatch.marginLeft;
                lastBatch.charStart = layoutY;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 从单个纯文本文件加载书籍内容。
     * 读取文件并转换为单一TextRun。
     * @param filePath 文件绝对路径
     */
    private void loadSingleFile(String filePath) {
        // An unreadable file becomes a run of five spaces, so the book still has content to lay
        // out.
        StringBuilder content = readTextFile(filePath);
        if (content == null) {
            content = new StringBuilder();
            content.append("     ");
        }
        setConvertedText(content);
    }

    /**
     * 从JSON书籍配置文件加载书籍。
     * 解析JSON并逐段加载文本或图片内容。
     * @param bookDir 书籍子目录
     * @param json JSON配置对象
     */
    private void loadFromJson(String bookDir, JsonObject json) {
        // Entries are read from the keys "c0" through "c" plus count-1; missing keys are skipped,
        // and count 0 gives an empty run list.
        runs.clear();
        int count = json.optInt("count", 0);
        for (int i = 0; i < count; ++i) {
            JsonObject entry = json.optJsonObject("c" + i);
            if (entry == null) {
                continue;
            }
            int type = entry.optInt("type", 0);
            String path = entry.optString("path");
            // Types 0 and 2 are loaded as text; every other type value is treated as an image
            // entry.
            if (type != 0 && type != 2) {
                addImageEntry(bookDir, path, entry);
                continue;
            }
            loadTextEntry(bookDir, path);
        }
        // Only counters and the selection are reset here; rows are built later by relayout.
        resetLayout();
    }

    /**
     * 从JSON配置文件读取书籍。
     * JSON文件为封装配置，包含多个文件条目。
     * @param bookDir 书籍子目录
     * @param jsonPath JSON文件绝对路径
     */
    private void loadJsonFile(String bookDir, String jsonPath) {
        FileInputStream fis = null;
        try {
            // If reading or parsing throws, loadFromJson never runs, so the runs list keeps
            // whatever it held before and the error is printed.
            fis = new FileInputStream(new File(jsonPath));
            BufferedInputStream bufferedStream = new BufferedInputStream(fis);
            JsonObject json = new JsonObject(bufferedStream);
            loadFromJson(bookDir, json);
            bufferedStream.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将图片元素添加到排版列表中。
     * @param bookDir 书籍子目录
     * @param imagePath 图片相对路径
     * @param entry 图片配置对象
     */
    private void addImageEntry(String bookDir, String imagePath, JsonObject entry) {
        try {
            // A path that does not start with "/" is resolved under AppSettings.appPath and the
            // book directory.
            String path = imagePath.trim();
            if (!path.startsWith("/")) {
                path = AppSettings.appPath + File.separator + bookDir + File.separator + path;
            }
            TextRun run = new TextRun();
            run.offset = 1;
            run.label = path;
            // getInt throws when "width" or "height" is absent, and the entry is then dropped with
            // a printed stack trace.
            run.startOffset = entry.getInt("width");
            run.endOffset = entry.getInt("height");
            runs.add(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将StringBuilder内容设置为单一TextRun并触发重新排版。
     * @param content TextRun提供数据的内容
     */
    private void setSingleText(StringBuilder content) {
        // Replaces all runs with one body run; unlike setConvertedText, no rules are applied.
        runs.clear();
        TextRun run = new TextRun();
        run.label = content.toString();
        // Empties and shrinks the caller's builder so its storage can be released once its text
        // has been copied.
        content.setLength(0);
        content.trimToSize();
        runs.add(run);
        resetLayout();
    }

    /**
     * 将单段文本标准化并追加到缓冲区。
     * 处理：空格标准化→繁简转换→自动-dbc→智能断行检测。
     * @param buffer 累加输出缓冲区
     * @param text 单段原始文本
     */
    private void appendParagraph(StringBuilder buffer, String text) {
        String trimmed;
        int itemArr = text.length();

        int space = 0;
        int pos = 0;

        // 找到段首的第一个非空格字符位置
        while (true) {
            if (pos >= itemArr) {
                pos = space;
                break;
            }
            char ch = text.charAt(pos);
            if (ch != ' ' && ch != '\u3000' && ch != '\u00A0') {
                break;
            }
            space = pos;
            pos++;
        }
        // shouldIndent may delete the newline that ended the previous paragraph, which joins this
        // line onto it.
        boolean indent = shouldIndent(buffer, pos);
        // String.trim removes only characters up to U+0020, so the second loop skips the
        // full-width and no-break spaces that trim leaves at the front.
        trimmed = text.trim();
        int length2 = trimmed.length();

        int idx = 0;
        while (true) {
            if (idx >= length2) {
                idx = pos;
                break;
            }
            char ch = trimmed.charAt(idx);
            if (ch != ' ' && ch != '\u3000' && ch != '\u00A0') {
                break;
            }
            pos = idx;
            idx++;
        }
        // A new paragraph is indented with two full-width spaces.
        if (indent) {
            buffer.append('\u3000');
            buffer.append('\u3000');
        }
        // Number of half-width characters kept as-is in the current run, passed to shouldJoinChars
        // to tell a run's start from its middle.
        int joinCount = 0;
        while (idx < length2) {
            char c = trimmed.charAt(idx);
            char nextChar = '\u3002';
            idx++;

            if (idx < length2) {
                nextChar = trimmed.charAt(idx);
            }
            switch (c) {
                // Without auto-dbc a space falls through the break and is appended unchanged.
                case ' ':
                    if (AppSettings.autoDbc) {
                        if (AppSettings.noCovertLetters && shouldJoinChars(c, joinCount, nextChar)) {
                            buffer.append(c);
                            joinCount++;
                        } else {
                            // The full-width form of a space is the ideographic space U+3000;
                            // adding 65248 (0xFEE0) as for '!'..'~' would give unassigned U+FF00.
                            buffer.append('\u3000');
                            joinCount = 0;
                        }
                        continue;
                    }
                    break;
                default:
                    // For example 'A' (0x41) becomes 0xFF21 when auto-dbc is on and the letter is
                    // not kept for joining.
                    if (c >= '!' && c <= '~') {
                        if (AppSettings.autoDbc) {
                            if (AppSettings.noCovertLetters && shouldJoinChars(c, joinCount, nextChar)) {
                                buffer.append(c);
                                joinCount++;
                            } else {
                                buffer.append((char) (c + 65248));
                                joinCount = 0;
                            }
                            continue;
                        }
                    } else {
                        // Only characters outside the printable ASCII range reach the conversion;
                        // hzMode 1 and 2 select the two converter directions and other values
                        // leave the character alone.
                        switch (AppSettings.hzMode) {
                            case 1:
                                c = ChineseConverter.toSimplified(c);
                                break;
                            case 2:
                                c = ChineseConverter.toTraditional(c);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
            buffer.append(c);
        }
        // Every paragraph ends with a newline; shouldIndent relies on it being the buffer's last
        // character.
        buffer.append('\n');
    }

    private static String noStartChars = "!).;>?]}\u00a2\u00a8\u00b0\u00b7\u02c7\u02c9\u2015\u2016\u2019\u201d\u2026\u2030\u2033\u203a\u2103\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u301e\ufe36\ufe3a\ufe3e\ufe40\ufe44\ufe5a\ufe5c\ufe5e\uff01\uff02\uff05\uff09\uff0e\uff1b\uff1f\uff3d\uff5d\uff5e\uffe0";

    /**
     * 检查字符是否为不应出现在行首的标点。
     * @param c 待检测字符
     * @return 是禁止行首字符返回true
     */
    private boolean isNoStartChar(char c) {
        // Plain membership test by linear search over the fixed set above.
        return noStartChars.indexOf(String.valueOf(c)) >= 0;
    }

    /**
     * 判断半角字符是否保持原样，与相邻字母连写。
     * @param c 当前字符
     * @param start 已连写的字符数
     * @param nextChar 下一个字符
     * @return 需要连写返回true
     */
    private boolean shouldJoinChars(char c, int start, char nextChar) {
        // A word character that starts a run is kept half-width if the next character is a word
        // character or a separator. If nothing qualifying follows, it is kept half-width only when
        // covertSignal is off.
        if (isWordChar(c)) {
            if (start == 0) {
                if (isWordChar(nextChar)) {
                    return true;
                } else if (isWordSeparator(nextChar)) {
                    return true;
                } else {
                    return !AppSettings.covertSignal;
                }
            } else {
                return true;
            }
        } else if (start > 0 && isBreakPunct(c)) {
            return isWordChar(nextChar) || isBreakPunct(nextChar);
        } else {
            return false;
        }
    }

    /**
     * 判断段首是否需要添加缩进。
     * @param buffer 当前输出缓冲区
     * @param leadingSpacesCount 段首空格数量
     * @return 需要缩进返回true
     */
    private boolean shouldIndent(StringBuilder buffer, int leadingSpacesCount) {
        // With autoStage off, every source line starts its own indented paragraph.
        if (!AppSettings.autoStage) {
            return true;
        }
        int len = buffer.length();
        if (len < 1) {
            return true;
        }
        // More than one leading space in the source line marks a deliberate new paragraph.
        if (leadingSpacesCount > 1) {
            return true;
        }
        // If the previous paragraph did not end in a no-line-start character, its trailing newline
        // is removed and this line is joined to it without indent. For example, "...he said"
        // followed by "went on" becomes one paragraph.
        if (!isNoStartChar(buffer.charAt(len - 2))) {
            buffer.deleteCharAt(len - 1);
            return false;
        }
        return true;
    }

    /**
     * 回收视区外的图片位图以释放内存。
     * @param visibleStart 可见区域起始行
     * @param visibleEnd 可见区域结束行
     */
    private void recycleBitmaps(int visibleStart, int visibleEnd) {
        try {
            if (bitmapCache.size() <= 0) {
                return;
            }
            // The raw map is read through a typed iterator; keys are row indices boxed as Integer
            // by drawItems.
            Iterator<Map.Entry<Integer, GlyphBatch>> itr = bitmapCache.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<Integer, GlyphBatch> entry = itr.next();
                int pos = entry.getKey();
                // Rows outside the half-open range [visibleStart, visibleEnd) lose their bitmap;
                // removing through the iterator avoids a concurrent-modification failure.
                if (pos >= visibleEnd || pos < visibleStart) {
                    GlyphBatch item = entry.getValue();
                    if (item.sourceType == 1 && item.bitmap != null && !item.bitmap.isRecycled()) {
                        item.bitmap.recycle();
                        item.bitmap = null;
                    }
                    itr.remove();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 绘制页面上所有可见的行和图片。
     * 自适应行距→逐行绘制文本或图片→回收不可见图片。
     * @param canvas 画布
     * @param paint 图片绘制画笔
     * @param plainMode 为true时逐字绘制
     */
    private void drawItems(Canvas canvas, Paint paint, boolean plainMode) {
        int offset = this.currentIndex;
        float yLimit = this.pageHeight;
        float itemY = this.scrollOffset;

        // While dragging, the row above the current one is drawn too: the limit grows by its
        // height and the start Y moves up by it, so a partly scrolled row appears at the top.
        if (this.dragging && offset > 0) {
            offset--;
            float itemHeight = ((GlyphBatch) items.get(offset)).lineStart;

            // 拖动时额外绘制上一行
            yLimit += itemHeight;
            itemY -= itemHeight;
        }
        float rowHeight = 0;
        // In fixed-spacing mode, first counts how many rows fit whole from the start Y, then
        // spreads the leftover height over the gaps so the last row reaches the bottom.
        if (!this.dragging && AppSettings.fixDis) {
            int line = 0;
            int i = offset;
            float usedHeight = itemY;
            for (int endLine = this.itemCount; i < endLine; ) {
                try {
                    GlyphBatch item = (GlyphBatch) items.get(i);
                    if (item.lineStart + usedHeight > yLimit) {
                        break;
                    }
                    usedHeight += item.lineStart;
                    line++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }

            // Spreading needs at least two rows and rows left below, so the last page is not
            // stretched. Example: yLimit 1000, start -8, rows of 37: 27 rows reach 991, leaving 9
            // and a step of 9/26, so row k is drawn k*0.35 pixels lower.
            if (line > 1 && i < this.itemCount) {
                float space = yLimit - usedHeight;

                if (AppSettings.drawLine) {
                    space -= AppSettings.drawLineDis;
                }

                rowHeight = space / (line - 1);
            }
        }
        int currentLine = 0;
        int i = offset;
        for (int total = this.itemCount; i < total; ) {
            try {
                GlyphBatch item = (GlyphBatch) items.get(i);
                boolean skipLine = false;

                // While dragging, a row stops the loop only if it overflows the extended limit and
                // also lies more than a page below the current row's lineEnd.
                if (this.dragging) {
                    if (item.lineStart + itemY > yLimit && item.lineEnd - ((GlyphBatch) items.get(this.currentIndex)).lineEnd > yLimit) {
                        skipLine = true;
                    }
                } else if (item.lineStart + itemY > yLimit) {
                    skipLine = true;
                }

                if (skipLine) {
                    break;
                }
                // itemY is advanced before drawing, so rows are drawn at the bottom of their
                // height.
                itemY += item.lineStart;
                float itemY2 = (currentLine * rowHeight) + itemY;

                // Types other than 0 and 2 take the image path, and only type 1 is drawn.
                if (item.sourceType != 0 && item.sourceType != 2) {
                    if (item.sourceType == 1) {
                        Bitmap bitmap = item.bitmap;
                        // 图片尚未加载或已被回收
                        if (bitmap == null || bitmap.isRecycled()) {
                            bitmap = loadBitmap(item.getText(), item.indent);
                            item.bitmap = bitmap;
                            if (bitmap != null) {
                                item.bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            }
                        }
                        if (bitmap != null) {
                            int itemY3 = (int) itemY2;
                            // The destination starts at the batch's lineHeight x and ends at the
                            // row Y, with height lineStart - lineDis - 10; for a 453 row with
                            // lineDis 8 that is 435 pixels.
                            Rect destRect = new Rect((int) item.lineHeight, (itemY3 - item.lineStart) + AppSettings.lineDis + 10, (int) item.lineHeight + item.charEnd, itemY3);
                            canvas.drawBitmap(bitmap, item.bounds, destRect, paint);
                            // Registering the row lets recycleBitmaps free the bitmap once it
                            // leaves the drawn range.
                            if (!bitmapCache.containsKey(i)) {
                                bitmapCache.put(Integer.valueOf(i), item);
                            }
                        }
                    }
                } else if (plainMode || AppSettings.centerAlign) {
                    drawCharLine(canvas, item, itemY2, i);
                } else {
                    drawTextLine(canvas, item, itemY2, i);
                }
                currentLine++;
            } catch (Exception e) {
                e.printStackTrace();
            }
            i++;
        }
        // i is now the first row not drawn, so images on rows before offset or from i onward are
        // recycled.
        recycleBitmaps(offset, i);
    }

    /**
     * 整行一次性绘制整行字符（正常模式）。
     * 调整Y坐标并调用canvas.drawPosText一次性渲染。
     * @param canvas 画布
     * @param item 当前行GlyphBatch
     * @param drawFontHeight 当前行Y坐标
     * @param lineIdx 行索引
     */
    private void drawTextLine(Canvas canvas, GlyphBatch item, float drawFontHeight, int lineIdx) {
        // The coordinate array holds interleaved x,y pairs; x comes from layout, and only the y
        // slots are written here.
        int codeLength = item.getLength();
        float[] widths = item.getCharWidths();

        // 设置每个字符的Y坐标
        for (int i = 0; i < codeLength; ++i) {
            // Subtracting marginLeft raises a title row above the padding that layoutTextRun added
            // below it; other rows have it at 0.
            widths[i * 2 + 1] = drawFontHeight - item.marginLeft;
        }
        canvas.drawPosText(item.getText(), widths, item.paint);
        // The underline and the speech underline reuse the same coordinate array with the y values
        // just written.
        drawUnderline(canvas, item, drawFontHeight, lineIdx);
        drawSelection(canvas, drawFontHeight, lineIdx, widths);
    }

    /**
     * 在TextRun列表头部插入书籍标题。
     * @param title 标题字符串
     */
    private void addTitle(String title) {
        // A null or blank title adds nothing.
        if (title == null || title.trim().length() == 0) {
            return;
        }
        TextRun run = new TextRun();
        run.label = title;
        run.offset = 2;  // 标记为标题类型
        // Inserting at the front makes the title the first run laid out, using titlePaint.
        runs.add(0, run);
    }

    /**
     * 加载单个文本文件作为TextRun并添加到列表。
     * 内部调用：读取→规则修正→添加。
     * @param bookDir 书籍子目录
     * @param textPath 文本文件相对或绝对路径
     */
    private void loadTextEntry(String bookDir, String textPath) {
        try {
            // A path that does not start with "/" is resolved under AppSettings.appPath and the
            // book directory, as in addImageEntry.
            String path = textPath.trim();
            if (!path.startsWith("/")) {
                path = AppSettings.appPath + File.separator + bookDir + File.separator + path;
            }
            TextRun run = new TextRun();
            StringBuilder content = readTextFile(path);
            // An unreadable file becomes a single space, so the entry still yields a run.
            if (content == null) {
                content = new StringBuilder();
                content.append(" ");
            }
            // Rules are applied only when a rule store is set; the builder is then emptied to
            // release its storage.
            run.label = (ruleStore != null) ? ruleStore.applyRules(content.toString()) : content.toString();
            content.setLength(0);
            content.trimToSize();
            // run.offset is not assigned here, so relayout handles this run by the offset value
            // TextRun starts with.
            runs.add(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将StringBuilder内容设置为单一TextRun，应用规则修正后触发排版。
     * @param content TextRun提供数据的内容
     */
    private void setConvertedText(StringBuilder content) {
        // Same as setSingleText except that the rule store, when present, rewrites the text first.
        runs.clear();
        TextRun run = new TextRun();
        run.label = (ruleStore != null) ? ruleStore.applyRules(content.toString()) : content.toString();
        content.setLength(0);
        content.trimToSize();
        runs.add(run);
        resetLayout();
    }

    /**
     * 检查字符是否为单词分隔符。
     * @param c 字符
     * @return 是空格、引号、连字符或冒号返回true
     */
    private boolean isWordSeparator(char c) {
        // Used only for the first character of a run in shouldJoinChars.
        if (c == '\u3000' || c == ' ' || c == '\'' || c == '-' || c == ':') {
            return true;
        }
        return false;
    }

    /**
     * 从指定行索引向前回溯查找页面起始行。
     * @param fromIndex 起始搜索索引
     * @return 起始行索引
     */
    private int findStartIndex(int fromIndex) {
        // Walks backward from fromIndex, summing row heights from -lineDis, until the total
        // exceeds the page; the row after the overflowing one becomes the page top.
        dragging = false;
        int totalHeight = -AppSettings.lineDis;
        int startIdx;
        for (startIdx = fromIndex; startIdx >= 0; startIdx--) {
            GlyphBatch item = (GlyphBatch) items.get(startIdx);
            totalHeight += item.lineStart;
            if (totalHeight > pageHeight) {
                // A row with the selected flag gets stageDis forgiven once, and the walk goes on
                // if it then fits. Example: pageHeight 1000 and rows of 37 overflow on the 28th
                // row back, so the 27 rows ending at fromIndex form the page.
                if (!item.selected) {
                    return startIdx + 1;
                }
                totalHeight -= AppSettings.stageDis;
                if (totalHeight > pageHeight) {
                    return startIdx + 1;
                }
            }
        }
        // If the start of the book is reached, the loop leaves startIdx at -1; setFullScreen turns
        // that into 0.
        return startIdx;
    }

    /**
     * 从指定绝对路径读取文本文件并标准化为StringBuilder。
     * @param filePath 文件绝对路径
     * @return 标准化后的StringBuilder，失败返回null
     */
    private StringBuilder readTextFile(String filePath) {
        File file = new File(filePath);
        try {
            FileInputStream in = new FileInputStream(file);
            StringBuilder buffer = new StringBuilder();
            // InputStreamReader is built without a charset, so the platform default is used; lines
            // are read through a 16384-char buffer.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in), 16384);
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines that trim to nothing are skipped; a line of only full-width spaces still
                // survives trim and is processed.
                if (line.trim().length() > 0) {
                    appendParagraph(buffer, line);
                }
            }
            reader.close();
            in.close();
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 逐字绘制一行（逐字模式或居中对齐）。
     * canvas.drawText逐个字符绘制。
     * @param canvas 画布
     * @param item 当前行GlyphBatch
     * @param itemY 当前行Y坐标
     * @param lineIdx 行索引
     */
    private void drawCharLine(Canvas canvas, GlyphBatch item, float itemY, int lineIdx) {
        float[] widths = item.getCharWidths();
        char[] text = item.getChars();
        int length = text.length;
        // Each character is drawn at its own x and y, which with a centered paint centers each
        // glyph on its x.
        for (int i = 0; i < length; ++i) {
            widths[i * 2 + 1] = itemY - item.marginLeft;
            canvas.drawText(text, i, 1, widths[i * 2], widths[i * 2 + 1], item.paint);
        }
        drawUnderline(canvas, item, itemY, lineIdx);
        drawSelection(canvas, itemY, lineIdx, widths);
    }

    /**
     * 判断字符是否为可夹在字母间连写的标点。
     * @param c 字符
     * @return 是标点或空白符返回true
     */
    private boolean isBreakPunct(char c) {
        // Punctuation that may sit inside a half-width run, such as the dot in "e.g" or the slash
        // in "a/b".
        if (c == '\u3000' || c == ' ' || c == ',' || c == '\'' || c == '.' || c == '?' || c == '!' || c == '-' || c == ':' || c == '/') {
            return true;
        }
        return false;
    }

    /**
     * 根据Y坐标定位到对应的GlyphBatch行索引。
     * 向前或向后搜索以找到包含yPos的行。
     * @param yPos 目标Y坐标
     * @return 对应行索引，无内容返回-1
     */
    private int findItemAt(float yPos) {
        // yPos is in layout coordinates; scrollByPixels passes the absolute value of its scroll
        // position.
        ArrayList items = this.items;
        if (items == null || items.size() == 0) {
            return -1;
        }
        int size = items.size();
        GlyphBatch current = (GlyphBatch) items.get(currentIndex);
        // When yPos is at or below the current row's lineEnd, returns the first row from
        // currentIndex whose charStart reaches yPos, or size when none does.
        if (current.lineEnd <= yPos) {
            // 向下搜索找到Y坐标落在该行区域内的行
            for (int i = currentIndex; i < size; i++) {
                GlyphBatch item = (GlyphBatch) items.get(i);
                if (item.charStart >= yPos) {
                    return i;
                }
            }
            return size;
        }
        // Otherwise searches upward for a row with lineEnd below yPos and charStart at or above
        // it, and falls back to 0.
        int i = currentIndex - 1;
        if (i >= 0) {
            do {
                GlyphBatch item = (GlyphBatch) items.get(i);
                if (item.lineEnd < yPos && item.charStart >= yPos) {
                    return i;
                }
                i--;
            } while (i >= 0);
        }
        return 0;
    }

    /**
     * 字符是否为单词字符（字母/数字/拼音）。
     * @param c 字符
     * @return 是拼音字母、英文字母或数字返回true
     */
    private boolean isWordChar(char c) {
        // The extra-character table is rebuilt on every call and is checked only after the range
        // tests fail.
        char[] letters = {'\u0101', '\u00e1', '\u01ce', '\u00e0', '\u0113', '\u00e9', '\u011b', '\u00e8', '\u012b', '\u00ed',
                '\u01d0', '\u00ec', '\u014d', '\u00f3', '\u01d2', '\u00f2', '\u016b', '\u00fa', '\u01d4', '\u00f9',
                '\u01d6', '\u01d8', '\u01da', '\u01dc', '\u00fc', '\u00ea', '\u0251', '\ue7c7', '\u0144', '\u0148',
                '\ue7c8', '\u0261'};
        boolean isLetter = false;
        if (c >= '0' && c <= '9') {
            isLetter = true;
        } else if (c >= 'A' && c <= 'Z') {
            isLetter = true;
        } else if (c >= 'a' && c <= 'z') {
            isLetter = true;
        } else if (c >= 192 && c <= 253) {
            isLetter = true;
        } else {
            for (int i = 0; i < letters.length; i++) {
                if (c == letters[i]) {
                    isLetter = true;
                    break;
                }
            }
        }
        return isLetter;
    }

    /**
     * 判断字符是否为句子结束标点。
     * @param c 字符
     * @return 是句末标点、换行或全角空格返回true
     */
    private boolean isSentenceEnd(char c) {
        // A full-width space, such as those appendParagraph inserts as an indent, also ends a
        // sentence, so a speech chunk can be just that character.
        return c == '\u3002' || c == '\uff01' || c == '\uff1f' || c == '\uff1b' || c == '.' || c == '!' || c == '?' || c == ';' || c == '\r' || c == '\n' || c == '\u3000';
    }

    /**
     * 应用AppSettings参数到画笔对象（字号/字体/颜色/居中对齐）。
     */
    private void applyPaintSettings() {
        // The scale is taken from AppSettings here; relayout instead reuses whatever fontScale
        // holds.
        fontScale = AppSettings.fontScale;
        loadTypeface();
        bodyPaint.setSubpixelText(true);
        bodyPaint.setLinearText(true);
        bodyPaint.setFakeBoldText(AppSettings.bold);
        bodyPaint.setTextSize(baseTextSize * fontScale);
        bodyPaint.setColor(AppSettings.textColor);
        bodyPaint.setAntiAlias(AppSettings.isAntiAlias);


        if (AppSettings.centerAlign) {
            bodyPaint.setTextAlign(Paint.Align.CENTER);
        } else {
            bodyPaint.setTextAlign(Paint.Align.LEFT);
        }

        titlePaint.setSubpixelText(true);
        titlePaint.setLinearText(true);
        titlePaint.setFakeBoldText(AppSettings.blodTitle);
        // The title size is the base body size times the scale times fontScaleTitle; baseTitleSize
        // is not used.
        titlePaint.setTextSize((this.baseTextSize * fontScale) * AppSettings.fontScaleTitle);
        titlePaint.setColor(AppSettings.textColor);
        titlePaint.setAntiAlias(AppSettings.isAntiAlias);

        if (AppSettings.centerAlign) {
            titlePaint.setTextAlign(Paint.Align.CENTER);
        } else {
            titlePaint.setTextAlign(Paint.Align.LEFT);
        }
        selectPaint.setColor(AppSettings.textColor);
        // reset clears every earlier setting, including the path effect, so the style, width and
        // dash are all set again below.
        dashPaint.reset();
        dashPaint.setColor(AppSettings.textColor);
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(AppSettings.drawLineHeight);

        if (AppSettings.centerAlign) {
            dashPaint.setTextAlign(Paint.Align.CENTER);
        }
        DashPathEffect effect = new DashPathEffect(new float[]{AppSettings.drawLineWidth, AppSettings.drawLineWidth}, 1);
        dashPaint.setPathEffect(effect);
    }

    /**
     * 重置所有布局状态变量。
     */
    private void resetLayout() {
        // Rows, layoutY and the run list are left alone; after a load, smoothScrollBy must run to
        // rebuild rows.
        currentIndex = 0;
        // getZoom returns 0 until smoothScrollBy assigns a new scale.
        fontScale = 0.0f;
        itemCount = 0;
        totalChars = 0;
        lastIndex = 0;
        selStartLine = -1;
        selStartChar = -1;
        selEndLine = -1;
        selEndChar = -1;
        charOffset = 0;
    }

    /**
     * 加载并应用自定义字体。
     * 如果字体文件存在，通过反射创建并设置到画笔上。
     */
    private void loadTypeface() {
        // The book's own font wins; Typeface.createFromFile is called through reflection as a
        // static method, so the invoke target is ignored.
        if (fontFile != null && fontFile.trim().length() > 0) {
            try {
                Class typefaceClass = Class.forName("android.graphics.Typeface");
                Typeface typeface = (Typeface) typefaceClass.getDeclaredMethod("createFromFile", String.class).invoke(typefaceClass, new Object[]{fontFile});
                bodyPaint.setTypeface(typeface);
                titlePaint.setTypeface(typeface);
                return;
            } catch (Exception e) {
                // If the book font fails, both paints fall back to the default typeface before the
                // app-wide font is tried.
                bodyPaint.setTypeface(null);
                titlePaint.setTypeface(null);
                e.printStackTrace();
            }
        }
        if (AppSettings.fontPath != null && AppSettings.fontPath.trim().length() != 0) {
            // The app-wide font is used only when useSdcardFont is set; otherwise both paints go
            // back to the default typeface. With no book font and no app font path, the current
            // typeface is kept.
            if (AppSettings.useSdcardFont) {
                try {
                    Class typefaceClass = Class.forName("android.graphics.Typeface");
                    Typeface typeface = (Typeface) typefaceClass.getDeclaredMethod("createFromFile", String.class).invoke(typefaceClass, new Object[]{AppSettings.fontPath});
                    bodyPaint.setTypeface(typeface);
                    titlePaint.setTypeface(typeface);
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            }
            bodyPaint.setTypeface(null);
            titlePaint.setTypeface(null);
        }
    }

    /**
     * 计算并更新最后一页的起始行索引。
     */
    private void updateLastIndex() {
        int allLines = this.itemCount;
        int lastAvailable = allLines - 1;
        int dis = 0;
        int index = 0;

        // Sums row heights from the last row upward until they exceed the page height minus 20;
        // the row after the one that overflowed is the last page's top.
        for (int i = lastAvailable; i >= 0; ) {
            dis += ((GlyphBatch) items.get(i)).lineStart;

            // 保留20像素底部边距
            if (dis > pageHeight - 20) {
                index = i + 1;
                break;
            }
            i--;
        }
        // Example: 100 rows of 37 and pageHeight 1000 give a threshold of 980; 27 rows reach 999
        // at row 73, so lastIndex becomes 74. A book that fits on one page leaves index 0, and an
        // empty one gives -1, which is clamped to 0.
        if (index < allLines) {
            lastAvailable = index;
        }

        if (lastAvailable < 0) {
            lastAvailable = 0;
        }
        lastIndex = lastAvailable;
    }

    /**
     * 从当前位置向下查找第一个超出页面底部的行。
     * @return 该行索引
     */
    private int findLastVisibleItem() {
        // Sums heights from -lineDis starting at the current row and returns the first row that
        // overflows the page, which is where the next page starts.
        dragging = false;
        int totalHeight = -AppSettings.lineDis;
        int idx = currentIndex >= 0 ? currentIndex : 0;
        int total = itemCount;
        for (int i = idx; i < total; i++) {
            GlyphBatch item = (GlyphBatch) items.get(i);
            totalHeight += item.lineStart;
            // Only the first row gets the stageDis allowance. Example: rows of 37 with lineDis 8
            // and pageHeight 1000 overflow on the 28th row, so currentIndex + 27 is returned.
            if (i == idx && item.selected) {
                totalHeight -= AppSettings.stageDis;
            }
            if (totalHeight > pageHeight) {
                return i;
            }
        }
        // 剩余行未超出页面高度时返回-1
        return -1;
    }

    /**
     * 按当前参数重建画笔并重新排版所有内容。
     */
    private void relayout() {
        // Rows own their bitmaps, so bitmaps are recycled before the rows are dropped.
        Iterator itr = items.iterator();
        while (itr.hasNext()) {
            GlyphBatch batch = (GlyphBatch) itr.next();
            if (batch.sourceType == 1 && batch.bitmap != null) {
                if (!batch.bitmap.isRecycled()) {
                    batch.bitmap.recycle();
                }
                batch.bitmap = null;
                batch.bounds = null;
            }
        }
        items.clear();

        loadTypeface();
        bodyPaint.setSubpixelText(true);
        bodyPaint.setLinearText(true);
        bodyPaint.setFakeBoldText(AppSettings.bold);
        bodyPaint.setTextSize(baseTextSize * fontScale);
        bodyPaint.setColor(AppSettings.textColor);
        bodyPaint.setAntiAlias(AppSettings.isAntiAlias);

        if (AppSettings.centerAlign) {
            bodyPaint.setTextAlign(Paint.Align.CENTER);
        } else {
            bodyPaint.setTextAlign(Paint.Align.LEFT);
        }

        titlePaint.setSubpixelText(true);
        titlePaint.setLinearText(true);
        titlePaint.setFakeBoldText(AppSettings.blodTitle);
        titlePaint.setTextSize((this.baseTextSize * fontScale) * AppSettings.fontScaleTitle);
        titlePaint.setColor(AppSettings.textColor);
        titlePaint.setAntiAlias(AppSettings.isAntiAlias);

        if (AppSettings.centerAlign) {
            titlePaint.setTextAlign(Paint.Align.CENTER);
        } else {
            titlePaint.setTextAlign(Paint.Align.LEFT);
        }
        selectPaint.setColor(AppSettings.textColor);
        dashPaint.reset();
        dashPaint.setColor(AppSettings.textColor);
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(AppSettings.drawLineHeight);
        if (AppSettings.centerAlign) {
            dashPaint.setTextAlign(Paint.Align.CENTER);
        }
        DashPathEffect effect = new DashPathEffect(new float[]{AppSettings.drawLineWidth, AppSettings.drawLineWidth}, 1);
        dashPaint.setPathEffect(effect);
        // The page is shortened by the rounded-up descent so the bottom row's descenders stay
        // inside; smoothScrollBy assigns pageHeight afresh first, so this is subtracted only once
        // per layout.
        int descent = (int) Math.ceil(bodyPaint.getFontMetrics().descent);
        pageHeight -= descent;

        float[] bodyCharWidths = new float[1];
        // The width of one sample glyph serves as the fixed character width in auto-dbc mode,
        // measured separately for body and title paints.
        bodyPaint.getTextWidths("\u4e2d", bodyCharWidths);
        float[] titleCharWidths = new float[1];
        titlePaint.getTextWidths("\u4e2d", titleCharWidths);

        // Runs are dispatched by offset: 0 is body text, 2 is a title and 1 is an image; any other
        // value produces no rows.
        for (TextRun run : (ArrayList<TextRun>) runs) {
            if (run.offset == 0) {
                run.paint = bodyPaint;
                layoutTextRun(run, bodyCharWidths[0]);
            } else if (run.offset == 2) {
                run.paint = titlePaint;
                layoutTextRun(run, titleCharWidths[0]);
            } else if (run.offset == 1) {
                addImageRun(run);
            }
            // After each run, the next one's global positions start after every character counted
            // so far.
            charOffset = totalChars;
        }
    }

    /**
     * 同步高亮朗读的起始行位置到当前页面。
     */
    private void syncSpeakPosition() {
        // maxLine is one less than the first row that does not fit, or one less than itemCount
        // when the rest fits. Example: current row 40 and first non-fitting row 67 give maxLine
        // 66, so a selection ending on row 66 moves the page to the selection start.
        int lastVisible = findLastVisibleItem();
        int maxLine = (lastVisible == -1) ? itemCount : lastVisible;
        maxLine--;
        if (selStartLine < currentIndex || selEndLine >= maxLine) {
            setCurrentLine(selStartLine);
        }
    }

    /**
     * 清除高亮区域（恢复为-1）。
     */
    private void clearSpeakRange() {
        selStartLine = -1;
        selStartChar = -1;
        selEndLine = -1;
        selEndChar = -1;
    }

    /**
     * 获取当前字体缩放比例。
     * @return 缩放比例值
     */
    @Override
    public float getZoom() {
        return fontScale;
    }

    /**
     * 按当前行在全书中的位置换算高度。
     * @param maxHeight 未使用
     * @param pageHeight 换算所用的总高度
     * @return 换算后的Y值
     */
    @Override
    public float measureHeight(int maxHeight, int pageHeight) {
        if (items == null || items.size() == 0) {
            return 0.0f;
        }
        // Example: currentIndex 37 and lastIndex 74 give 0.5, so half of pageHeight is returned.
        // With lastIndex 0 and currentIndex above 0, the float division gives infinity, which the
        // clamp turns into 1.
        float progress = (float) currentIndex / lastIndex;
        if (progress > 1.0f) {
            progress = 1.0f;
        }
        return pageHeight * progress;
    }

    /**
     * 从文件路径加载图片并按采样因子解码。
     * @param filePath 图片文件绝对路径
     * @param sampleFactor BitmapFactory采样因子
     * @return 解码后的Bitmap，失败返回null
     */
    protected Bitmap loadBitmap(String filePath, int sampleFactor) {
        File file = new File(filePath);
        // A missing file or a directory yields no bitmap, and drawItems then skips the image.
        if (!file.exists() || file.isDirectory()) {
            return null;
        }
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        // The decoder shrinks each side by this factor; the factor comes from addImageRun via the
        // batch's indent field.
        options.inSampleSize = sampleFactor;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e2) {
            System.gc();
            System.runFinalization();
            return null;
        } catch (Exception e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * 按进度比例跳转到对应行。
     * @param progress 0到1的进度比例
     */
    @Override
    public void setSpeed(double progress) {
        // Example: progress 0.5 with lastIndex 74 gives row 37; the fraction is truncated.
        int targetIndex = (int) (lastIndex * progress);
        setCurrentLine(targetIndex);
    }

    /**
     * 按新的缩放比例与页面尺寸重新排版。
     * @param scaleFactor 缩放比例
     * @param width 页面宽度
     * @param height 页面高度
     * @param resetPosition 是否重置到开头
     */
    @Override
    public void smoothScrollBy(float scaleFactor, int width, int height, boolean resetPosition) {
        // Row indices change when width or scale change, so the character position of the current
        // row is saved before layout and mapped back afterward.
        int currentPosition = 0;
        if (!resetPosition) {
            currentPosition = getLineCount();
        }
        pageWidth = width;
        pageHeight = height;
        if (fontScale != scaleFactor) {
            fontScale = scaleFactor;
        }
        dragging = false;
        if (resetPosition) {
            currentIndex = 0;
            selStartLine = -1;
            selStartChar = -1;
            selEndLine = -1;
            selEndChar = -1;
            scrollOffset = 0.0f;
        }
        // Counters are zeroed before relayout because layoutTextRun and addImageRun add onto them.
        itemCount = 0;
        layoutY = 0;
        totalChars = 0;
        charOffset = 0;
        relayout();
        // lastIndex must be computed before setTextSize, which falls back to it when no row
        // matches.
        updateLastIndex();
        if (!resetPosition) {
            setTextSize(currentPosition);
        }
        // The speech selection is cleared in both modes; prepareNextPage and releaseResources can
        // carry it across.
        clearSpeakRange();
        scrollOffset = computeBaseOffset();
    }

    /**
     * 根据字符位置设置当前行索引。
     * @param charPos 字符在整本书中的全局位置
     */
    @Override
    public void setTextSize(int charPos) {
        Logger.debug("setCurrentPosition=" + charPos);
        int newIndex = 0;
        dragging = false;
        scrollOffset = computeBaseOffset();
        // 查找charPos落在哪个item的字符范围内，找不到时定位到最后一页
        if (charPos > 0) {
            newIndex = lastIndex;
            for (int i = 0; i < itemCount; i++) {
                GlyphBatch item = (GlyphBatch) items.get(i);
                if (charPos >= item.getOriginX() && charPos < item.getOriginY()) {
                    newIndex = i;
                    break;
                }
            }
        } else {
            newIndex = 0;
        }
        currentIndex = newIndex;
        // Recomputed because the first call above used the previous currentIndex.
        scrollOffset = computeBaseOffset();
    }

    /**
     * 绘制当前页面到画布。
     * 简洁委托：调用drawItems进行实际绘制。
     * @param canvas 画布
     * @param highlightPaint 图片绘制画笔
     * @param plainMode 逐字绘制标志
     */
    @Override
    public void drawPage(Canvas canvas, Paint highlightPaint, boolean plainMode) {
        drawItems(canvas, highlightPaint, plainMode);
    }

    /**
     * 设置排版规则库。
     * @param ruleStore 规则库引用
     */
    public void setRuleStore(RuleStore ruleStore) {
        // Rules are applied only while text is read, so a new store takes effect on the next load.
        this.ruleStore = ruleStore;
    }

    /**
     * 设置页眉页脚内容。
     * 委托PageText进行实际设置。
     */
    @Override
    public void setTitles(String tag0, String tag1, String customText, Paint paint) {
        // The progress percent is truncated to an int, so 37.9 becomes 37.
        pageText.setContent(tag0, tag1, customText, (int) getProgress(), paint);
    }

    /**
     * 设置书籍源路径并开始加载。
     * 根据JSON扩展名分支到单文件或配置模式。
     * 加载完成后叠加书籍标题（如果启用）。
     * @param bookDir 书籍子目录
     * @param bookPath 书籍绝对路径
     * @param title 书籍显示标题
     * @param fontPath 字体文件路径
     */
    public void setBookSource(String bookDir, String bookPath, String title, String fontPath) {
        this.sourcePath = bookPath;
        this.fontFile = fontPath;
        this.bookDir = bookDir;
        this.title = title;
        // The ".json" test ignores case; anything else is read as one plain-text file.
        if (bookPath.toLowerCase().endsWith(".json")) {
            loadJsonFile(bookDir, bookPath);
        } else {
            loadSingleFile(bookPath);
        }
        // The title is added after loading so it ends up as the first run; rows appear only after
        // the next smoothScrollBy.
        if (AppSettings.showTitle) {
            addTitle(title);
        }
    }

    /**
     * 将文本添加段首空格后设置为单一段落。
     * @param content 内容
     * @param indentWidth 未使用
     * @param indentHeight 未使用
     */
    public void setIndentedText(StringBuilder content, int indentWidth, int indentHeight) {
        // Two full-width spaces indent the text, which becomes a single run with no rules applied.
        content.insert(0, '\u3000');
        content.insert(0, '\u3000');
        setSingleText(content);
    }

    /**
     * 移动相对像素量。
     * @param dy 移动的像素数
     * @return 移动是否成功
     */
    @Override
    public boolean moveByPixels(float dy) {
        // Turns a relative move into an absolute position: at position -500 with dy 30, the target
        // is -530.
        return scrollByPixels(getPageCount() - dy);
    }

    /**
     * 向前翻一页。
     * @param isFull 为true且启用保留行时，以当前行作为上一页的末行
     * @return 是否翻页成功
     */
    @Override
    public boolean setFullScreen(boolean isFull) {
        int targetIndex;
        int resultIndex;
        dragging = false;
        scrollOffset = computeBaseOffset();
        if (items == null || items.size() == 0) {
            return false;
        }
        // At the first row there is no earlier page, so the call fails.
        if (currentIndex <= 0) {
            currentIndex = 0;
            return false;
        }
        GlyphBatch batch = (GlyphBatch) items.get(currentIndex);
        boolean isImage = batch != null && batch.sourceType == 1;

        // 保留行模式且当前行不是图片时，从当前行开始回溯
        if ((isFull & AppSettings.keepLine) & (!isImage)) {
            targetIndex = currentIndex;
        } else {
            targetIndex = currentIndex - 1;
        }
        // The target is kept within [0, itemCount-1] before the backward walk.
        if (targetIndex >= itemCount) {
            targetIndex = itemCount - 1;
        }
        if (targetIndex < 0) {
            targetIndex = 0;
        }
        // findStartIndex returns -1 when the walk reaches the book start, and that becomes row 0.
        resultIndex = findStartIndex(targetIndex);
        currentIndex = resultIndex >= 0 ? resultIndex : 0;
        scrollOffset = computeBaseOffset();
        return true;
    }

    /**
     * 获取页眉页脚文本对象。
     * @return PageText实例
     */
    @Override
    public PageText getPageText() {
        return pageText;
    }

    /**
     * 设置当前行索引（带范围校验）。
     * @param index 目标行索引
     */
    @Override
    public void setCurrentLine(int index) {
        Logger.debug("setCurrentLine=" + index);
        currentIndex = index;
        // 超出范围时回退到最后一页
        if (currentIndex >= itemCount) {
            currentIndex = lastIndex;
        }
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        dragging = false;
        scrollOffset = computeBaseOffset();
    }

    /**
     * 重新加载书籍并应用新的规则库。
     * @param ruleStore 规则库
     */
    public void reload(RuleStore ruleStore) {
        // Does nothing until setBookSource has stored a source. Otherwise the rows are cleared and
        // the runs reloaded with the new rules; layout waits for smoothScrollBy.
        if (sourcePath != null && bookDir != null) {
            clearPage();
            setRuleStore(ruleStore);
            setBookSource(bookDir, sourcePath, title, fontFile);
        }
    }

    /**
     * 设置滚动偏移量。
     * @param yPos Y坐标偏移
     * @return 是否成功
     */
    @Override
    public boolean scrollByPixels(float yPos) {
        // yPos uses the same scale as getPageCount. Bounds are exclusive: a position at or below
        // getCurrentPage or at or above getTotalHeight is refused.
        dragging = true;
        int visibleHeight = getCurrentPage();
        int totalHeight = getTotalHeight();
        if (yPos <= visibleHeight || yPos >= totalHeight) {
            return false;
        }
        // A non-negative position lies above the book start, so row 0 is shown pushed down by
        // yPos.
        if (yPos >= 0.0f) {
            scrollOffset = yPos;
            currentIndex = 0;
        } else {
            // A negative position is mapped to a row, and the offset is set so that getPageCount
            // returns yPos again. Example: yPos -500 and lineEnd 481 give an offset of -19, and
            // -(481 + 19) = -500.
            int itemIndex = findItemAt(Math.abs(yPos));
            if (itemIndex == -1) {
                return false;
            }
            currentIndex = itemIndex;
            scrollOffset = ((GlyphBatch) items.get(itemIndex)).lineEnd - Math.abs(yPos);
        }
        return true;
    }

    /**
     * 向后翻一页。
     * @param isNightMode 为true且启用保留行时，保留上一页的末行
     * @return 是否翻页成功
     */
    @Override
    public boolean setNightMode(boolean isNightMode) {
        dragging = false;
        scrollOffset = computeBaseOffset();
        // Fails on an empty book or when the current row lies past the last page's start.
        if (items == null || items.size() == 0 || currentIndex < 0 || currentIndex > lastIndex) {
            return false;
        }
        int targetIndex = findLastVisibleItem();
        // -1 means everything below fits on this page, so there is nothing to page to.
        if (targetIndex < 0) {
            return false;
        }
        // With keep-line, the next page starts one row earlier so the last visible row is repeated
        // at its top.
        if (isNightMode && AppSettings.keepLine) {
            targetIndex--;
            if (targetIndex > 0) {
                GlyphBatch checkItem = (GlyphBatch) items.get(targetIndex);
                // 图片行不保留，仍从下一行开始
                if (checkItem != null && checkItem.sourceType == 1) {
                    targetIndex++;
                }
            }
        }
        if (targetIndex < 0) {
            targetIndex = 0;
        }
        currentIndex = targetIndex;
        scrollOffset = computeBaseOffset();
        return true;
    }

    /**
     * 查找页面内指定Y偏移处的行。
     * @param scrollValue 相对页面顶部的Y偏移
     * @return 对应的GlyphBatch，找不到返回null
     */
    @Override
    public GlyphBatch createScroller(float scrollValue) {
        try {
            ArrayList items = this.items;
            if (items != null) {
                if (items.size() == 0) {
                    return null;
                }
                int startIndex = currentIndex;
                float scrollOffset = this.scrollOffset;

                // 根据累计偏移和scrollValue找到对应的行
                GlyphBatch current = (GlyphBatch) items.get(startIndex);
                // Converts a Y measured from the page top into layout coordinates: lineEnd 370,
                // offset -8 and scrollValue 100 give 478.
                float targetY = (current.lineEnd - scrollOffset) + scrollValue;
                int total = items.size();
                for (int i = startIndex; i < total; i++) {
                    GlyphBatch item = (GlyphBatch) items.get(i);
                    // Returns the row whose lineEnd-to-charStart span holds the target. Once a
                    // row's lineEnd lies past the target, the point falls in a gap and null is
                    // returned.
                    if (item.charStart >= targetY && item.lineEnd <= targetY) {
                        return item;
                    }
                    if (targetY < item.lineEnd) {
                        return null;
                    }
                }
                return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 清空当前页面内容。
     */
    @Override
    public void clearPage() {
        try {
            if (items != null) {
                // Bitmaps are recycled before the rows are dropped; counters such as itemCount are
                // left for smoothScrollBy to reset.
                for (GlyphBatch item : (ArrayList<GlyphBatch>) items) {
                    if (item.sourceType == 1 && item.bitmap != null) {
                        if (!item.bitmap.isRecycled()) {
                            item.bitmap.recycle();
                        }
                        item.bitmap = null;
                        item.bounds = null;
                    }
                }
                items.clear();
                items.trimToSize();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 释放所有资源。
     */
    @Override
    public void invalidateView() {
        try {
            if (items != null) {
                int size = items.size();
                // Each row recycles itself; afterwards items and bitmapCache are null and
                // bodyPaint is released, with any exception swallowed.
                for (int i = 0; i < size; i++) {
                    ((GlyphBatch) items.get(i)).recycle();
                }
                items.clear();
                items.trimToSize();
                items = null;
            }
            if (bitmapCache != null) {
                bitmapCache.clear();
                bitmapCache = null;
            }
            bodyPaint = null;
        } catch (Exception e) {
        }
    }

    /**
     * 跳转到最后一页。
     */
    @Override
    public void onLayoutDone() {
        // Moves to lastIndex, the first row of the last page.
        setCurrentLine(lastIndex);
    }

    /**
     * 获取当前滚动位置（当前行顶部相对全文顶部的偏移）。
     * @return 滚动位置
     */
    @Override
    public int getPageCount() {
        int count = 0;
        try {
            if (items != null && items.size() != 0 && currentIndex >= 0 && currentIndex <= items.size()) {
                int endY = ((GlyphBatch) items.get(currentIndex)).lineEnd;
                // Position is the offset minus the current row's lineEnd: row 0 with lineEnd 0 and
                // offset -8 gives -8, and values fall further below zero further down the book.
                count = (int) -(endY - scrollOffset);
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * 获取允许的最小滚动位置。
     * @return 最小滚动位置
     */
    @Override
    public int getCurrentPage() {
        int startY = layoutY;
        // Lowest allowed position: the end of the content may rise to 5/6 of the page. Example:
        // layoutY 5000 and pageHeight 1200 give -4000; the current position is returned instead
        // when it is already lower.
        int offset = pageHeight * 5 / 6;
        int limit = -(startY - offset);
        int current = getPageCount();
        return Math.min(limit, current);
    }

    /**
     * 获取允许的最大滚动位置。
     * @return 最大滚动位置
     */
    @Override
    public int getTotalHeight() {
        // Highest allowed position: content may be pulled down by at most a sixth of the page, for
        // example 200 for a 1200-pixel page.
        return pageHeight / 6;
    }

    /**
     * 获取当前阅读进度百分比。
     * @return 0.0-100.0的进度值
     */
    @Override
    public double getProgress() {
        if (itemCount <= 0 || items == null || items.size() == 0 || currentIndex < 0) {
            return 0.0d;
        }
        try {
            // Progress is the current row's first global character over all characters; 12000 of
            // 48000 gives 25.0. Image rows count as 10 characters in both numbers.
            int charOffset = ((GlyphBatch) items.get(currentIndex)).getOriginX();
            double percent = ((charOffset * 100.0d) / (double) totalChars);
            if (percent > 100.0d) {
                percent = 100.0d;
            }
            return percent;
        } catch (Exception e) {
            return 0.0d;
        }
    }

    /**
     * 获取当前进度的百分比字符串（缓存式减少计算量）。
     * 仅在当前行变化时重新计算。
     * @return 进度百分比字符串，如"25.3"
     */
    @Override
    public String getBookName() {
        // Reformatting happens only when the current row changes; row 0 is never cached because 0
        // also means "nothing cached".
        if (lastPercentLine != 0 && lastPercentLine == currentIndex) {
            return percentText;
        }
        percentText = percentFormat.format(getProgress() * 1.0d);
        lastPercentLine = currentIndex;
        if (percentText == null || percentText.trim().length() == 0) {
            percentText = "0.0";
        }
        return percentText;
    }

    /**
     * 获取当前行在全书中的起始字符位置。
     * @return 起始字符位置
     */
    @Override
    public int getLineCount() {
        int count = 0;
        if (itemCount > 0 && currentIndex >= 0) {
            // Used by smoothScrollBy to remember the reading position across a relayout.
            count = ((GlyphBatch) items.get(currentIndex)).getOriginX();
        }
        return count;
    }

    /**
     * 获取当前行索引。
     * @return 当前行索引
     */
    @Override
    public int getPageWidth() {
        // Returns the current row index.
        return currentIndex;
    }

    /**
     * 始终返回0。
     * @return 0
     */
    @Override
    public int getPageHeight() {
        return 0;
    }

    /**
     * 停止朗读并清除高亮。
     */
    @Override
    public void saveState() {
        Logger.info("yywview", "makepage stopspeak");
        // Only while speaking, the page moves to the start of the sentence being read so reading
        // resumes there.
        if (speaking) {
            speaking = false;
            setCurrentLine(selStartLine);
        }
        clearSpeakRange();
    }

    /**
     * 查找并返回下一句待朗读的文本，同时更新高亮区域。
     * @return 下一个句子文本，没有剩余文本时返回null
     */
    @Override
    public String getChapterTitle() {
        StringBuilder buffer = new StringBuilder();
        // 无选择状态 → 从当前行开始新句选择
        if (selStartLine == -1) {
            selStartLine = currentIndex;
            selStartChar = 0;
            setCurrentLine(selStartLine);
        } else {
            // 已有选择 → 从上一选择末尾后开始
            selStartLine = selEndLine;
            selStartChar = selEndChar + 1;
            selEndChar = -1;
            selEndLine = -1;
        }
        speaking = true;
        int line = selStartLine;
        int ch = selStartChar;
        String result = null;
        boolean foundSentence = false;
        for (int i = line; i < itemCount; i++) {
            try {
                GlyphBatch item = (GlyphBatch) items.get(i);
                // Image rows are skipped and add nothing to the sentence.
                if (item.sourceType != 1) {
                    char[] chars = item.getText().toCharArray();
                    int start = 0;
                    if (ch > 0) {
                        start = ch;
                    }
                    // Characters are gathered, and the end of the selection advanced, until a
                    // sentence-end char, which is included. For a row "Hi. Go", the first call
                    // returns "Hi." with the end at char 2.
                    for (int j = start; j < chars.length; j++) {
                        char ch2 = chars[j];
                        buffer.append(ch2);

                        selEndLine = i;
                        selEndChar = j;
                        if (isSentenceEnd(ch2)) {
                            result = buffer.toString();
                            buffer.setLength(0);
                            foundSentence = true;
                            break;
                        }
                    }
                    if (foundSentence) {
                        break;
                    }
                    ch = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no sentence-end char before the book ends, the rest is returned as one chunk; with
        // nothing left, null is returned.
        if (!foundSentence && buffer.length() > 0) {
            result = buffer.toString();
            buffer.setLength(0);
        }

        // 同步朗读位置
        syncSpeakPosition();
        return result;
    }

    /**
     * 获取当前页面可见的所有文本。
     * 拼接所有可见项的文本内容。
     * @return 拼接后的文本字符串
     */
    @Override
    public String getCurrentText() {
        StringBuilder result = new StringBuilder();
        int offset = currentIndex;
        float yLimit = pageHeight;
        float itemY = scrollOffset;
        // Uses the same visibility rules as drawItems, without the fixed-spacing spread, so it
        // collects the text of the rows drawItems would draw.
        if (dragging && offset > 0) {
            offset--;
            float itemHeight = ((GlyphBatch) items.get(offset)).lineStart;
            yLimit += itemHeight;
            itemY -= itemHeight;
        }

        GlyphBatch item = null;
        for (int i = offset; i < itemCount; i++) {
            try {
                item = (GlyphBatch) items.get(i);
                if (i == offset) {
                    item.getOriginX();
                }

                boolean breakLoop = false;
                if (dragging) {
                    breakLoop = item.lineStart + itemY > yLimit && (item.lineEnd - ((GlyphBatch) items.get(currentIndex)).lineEnd) > yLimit;
                } else if ((item.lineStart + itemY) > yLimit) {
                    breakLoop = true;
                }
                if (breakLoop) {
                    break;
                }
                itemY += item.lineStart;
                // A newline is added before each row whose selected flag is set.
                if (item.selected) {
                    result.append("\n");
                }
                // Only body and title rows add text; image rows add nothing.
                if (item.sourceType == 0 || item.sourceType == 2) {
                    result.append(item.getText());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        item.getOriginY();
        return result.toString();
    }

    /**
     * 将朗读高亮位置记录为累计字符偏移，以便重新排版后恢复。
     */
    @Override
    public void prepareNextPage() {
        // 未在朗读模式则无需处理
        if (!speaking) {
            return;
        }
        if (selEndLine < 0 && selEndLine >= itemCount) {
            return;
        }

        // 统计结束行之前的字符数
        savedEndChars = 0;
        for (int i = 0; i < selEndLine; i++) {
            try {
                GlyphBatch item = (GlyphBatch) items.get(i);
                if (item.sourceType != 1) {
                    savedEndChars += item.getLength();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        savedEndChars += selEndChar;

        // 统计起始行之前的字符数
        savedStartChars = 0;
        for (int i = 0; i < selStartLine; i++) {
            try {
                GlyphBatch item = (GlyphBatch) items.get(i);
                if (item.sourceType != 1) {
                    savedStartChars += item.getLength();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        savedStartChars += selStartChar;
    }

    /**
     * 根据保存的字符偏移恢复朗读高亮位置。
     * 恢复selStartLine/selEndLine等值。
     */
    @Override
    public void releaseResources() {
        // 未在朗读模式则无需处理
        if (!speaking) {
            return;
        }

        // 根据保存的字符数找到新排版中对应的行位置
        int totalChars = 0;
        for (int i = 0; i < itemCount; i++) {
            try {
                GlyphBatch item = (GlyphBatch) items.get(i);
                if (item.sourceType != 1) {
                    totalChars += item.getLength();
                    // The first row whose running total reaches the saved count holds the
                    // position, and the char index is the count minus the chars before that row.
                    // Example: new rows of 30 put 25 at row 0, char 25.
                    if (totalChars >= savedStartChars) {
                        selStartLine = i;
                        selStartChar = savedStartChars - (totalChars - item.getLength());
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 查找结束行位置
        totalChars = 0;
        for (int i = 0; i < itemCount; i++) {
            try {
                GlyphBatch item = (GlyphBatch) items.get(i);
                if (item.sourceType != 1) {
                    totalChars += item.getLength();
                    // The same mapping for the end: 43 over rows of 30 lands on row 1, char 13.
                    if (totalChars >= savedEndChars) {
                        selEndLine = i;
                        selEndChar = savedEndChars - (totalChars - item.getLength());
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
