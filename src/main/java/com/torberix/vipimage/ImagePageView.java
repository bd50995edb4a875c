/*
 * Turns one image into scrollable reading lines: load reads it through TypegifOpenHelper and
 * parseBands splits its rows into bands separated by rows for which parserRowHeadBlank returns 0,
 * then layoutPages cuts those bands at runs of blank columns and packs the pieces into BandLine
 * rows no wider than a column budget. drawPage copies each piece's pixels, a chunk of rows at a
 * time, onto the Canvas. Calls must come in order: load (run by the constructor), then
 * smoothScrollBy to lay out lines, then a position setter, then drawPage. The view position is
 * currentLine plus scrollOffset, and progress is counted in columns, each line covering the span
 * from its padding to its marker out of totalRows.
 */
package com.torberix.vipimage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class ImagePageView implements PageRenderer {
    private TypegifOpenHelper imageHelper;
    private int bitmapWidth, bitmapHeight;
    /**
     * Shares the array in AppSettings.pixelBuffer; load grows it to at least one image row and
     * drawBitmapRows fills it chunk by chunk.
     */
    private int[] rowBuffer;
    private int scaledWidth;
    /**
     * Holds the currentLine argument given to load; smoothScrollBy turns it into headerOffset.
     */
    private int minEdge = 0;

    /**
     * Vertical canvas shift for every segment, set to round(minEdge / scale) + 8; minEdge 40 at
     * scale 2 gives 28.
     */
    private int headerOffset = 0;

    // Pixel histogram
    private Hashtable pixelCounts = new Hashtable();

    /**
     * Bands of non-blank rows in top-to-bottom order, filled by parseBands and cut into lines by
     * layoutPages.
     */
    private ArrayList bands = new ArrayList();

    /**
     * Row budget of one screen in image rows, floor(pageWidth / scale) from layoutPages.
     */
    private int visibleHeight = 0;
    /**
     * Column budget of one output line, from layoutPages' height argument.
     */
    private int pageHeight = 0;
    private int totalHeight = 0;

    private float scale = 1.0F;

    /**
     * Running layout position; after layoutPages it is the end of the last line, the full laid-out
     * height.
     */
    private int layoutY = 0;
    /**
     * Canvas position of the next segment during drawPage; drawX returns to 0 for each line.
     */
    private int drawX = 0;
    private int drawY = 0;

    /**
     * Lines in layout order; each covers the columns from its padding up to, but not including,
     * its marker in the concatenated band stream.
     */
    private ArrayList lines = new ArrayList();
    /**
     * First line of the last screen, set by computeRowIndex and used as the end stop for jumps.
     */
    private int lastIndex = 0;
    /**
     * Sum of all trimmed band widths and the denominator of getProgress; load resets it before
     * parseBands adds to it.
     */
    private int totalRows = 0;
    private PageText highlighter = new PageText();
    /**
     * Set once any sampled color has been seen more than 20 times, which stops further sampling.
     */
    private boolean pixelOverflow = false;
    private int currentLine = 0;
    /**
     * Set by scrollByPixels so drawPage also draws the line above; every jump method clears it.
     */
    private boolean dragging = false;
    /**
     * Vertical shift of the first drawn line; negative values move it up.
     */
    private float scrollOffset = 0.0F;
    /**
     * Cache for getBookName: the line whose progress text percentText holds.
     */
    private int lastPercentLine = 0;
    private String percentText = "0.0";

    private DecimalFormat percentFormat = new DecimalFormat("###0.0");

    private int dominantColor = 0;
    /**
     * Smallest head blank over all bands; layout enters every band at this column.
     */
    private int widthLimit = 0;
    /**
     * In drawSegment dstRect holds the image region to read and srcRect the canvas position;
     * drawBitmapRows takes them in that order as src and dest.
     */
    final Rect srcRect = new Rect();
    final Rect dstRect = new Rect();

    private boolean isBelowBitmap(int y) {
        return y >= this.bitmapHeight;
    }

    private void updateMinEdge(int x) {
        if (x < widthLimit) {
            widthLimit = x;
        }
    }

    /**
     * Counts one occurrence of a color; the 21st occurrence of any color sets pixelOverflow.
     */
    private void countPixel(int pixel) {
        Integer key = Integer.valueOf(pixel);
        Integer count = (Integer) this.pixelCounts.get(key);
        if (count != null) {
            Integer newCount = Integer.valueOf(count.intValue() + 1);
            this.pixelCounts.put(key, newCount);
            if (newCount.intValue() > 20)
                this.pixelOverflow = true;
        } else {
            this.pixelCounts.put(key, 1);
        }
    }

    private void countSamplePixel(int y) {
        // Samples the pixel two columns from the right edge of row y in the row-major pixel array.
        int pixel = imageHelper.getPixels(y * this.bitmapWidth + (this.bitmapWidth - 2));
        countPixel(pixel);
    }

    public ImagePageView(String path, int count, final int currentLine) {
        load(path, count, currentLine);
    }

    /**
     * One pass over all rows: a row with a nonzero head blank opens a band, and the next zero row,
     * or the last row, closes it with height equal to that row minus startRow, keeping the
     * smallest head blank of its rows. The last row never opens a band. Bands of height 1 or less
     * are dropped, yet their head blank still lowers widthLimit. Afterwards the dominant sampled
     * color is picked and every band is trimmed.
     */
    private void parseBands() {
        this.pixelOverflow = false;
        this.widthLimit = imageHelper.getWidth();
        int lastEdge = 0;
        ImageBand currentBand = null;
        int avgBandHeight = 0;
        int totalHeight = 0;
        int bandCount = 0;

        for (int y = 0; y < this.bitmapHeight; y++) {
            int offset = (currentBand == null) ? 0 : (y - currentBand.startRow);

            // newLine is true outside a band, while no band is kept yet, and once a band passes
            // the running average height; kept heights 20 and 30 give 25, so rows 26 or more into
            // the next band pass true.
            boolean newLine = offset > avgBandHeight || offset == 0;
            if (bandCount == 0) {
                newLine = true;
            }

            int rowHeadBlank = imageHelper.parserRowHeadBlank(y, newLine);
            // Samples come only from rows outside a band whose head blank is 0, never the last
            // row, and stop once pixelOverflow is set.
            if (!this.pixelOverflow && rowHeadBlank == 0
                    && currentBand == null && !isBelowBitmap(y + 1)) {
                countSamplePixel(y);
            }
            if (currentBand == null) {
                // not in a band: a non-blank row starts one
                if (rowHeadBlank == 0 || isBelowBitmap(y + 1)) {
                    continue;
                }
                currentBand = new ImageBand();
                currentBand.width = this.bitmapWidth;
                currentBand.startRow = y;
                lastEdge = rowHeadBlank;
                continue;
            }
            if (rowHeadBlank == 0 || isBelowBitmap(y + 1)) {
                // band ended
                int h = y - currentBand.startRow;
                currentBand.endRow = y - 1;
                currentBand.height = h;
                currentBand.headBlank = lastEdge;
                updateMinEdge(lastEdge);
                // Only bands taller than one row are kept and counted in the average.
                if (h > 1) {
                    this.bands.add(currentBand);
                    bandCount++;
                    totalHeight += currentBand.height;
                    avgBandHeight = totalHeight / bandCount;
                }
                currentBand = null;
                continue;
            }

            // still in band: keep the smallest head blank
            if (rowHeadBlank < lastEdge) {
                lastEdge = rowHeadBlank;
            }
        }
        pickDominantColor();

        // Trimming runs after the scan, so totalRows sums the reduced widths.
        for (int i = 0; i < bands.size(); i++) {
            ImageBand band = (ImageBand) this.bands.get(i);
            trimBlankTail(band);
            this.totalRows += band.width;
        }
    }

    /**
     * Counts blank columns from the right edge inward. Only the run beyond AppSettings.columnCount
     * is cut, for example 30 blank columns with columnCount 8 cuts 22.
     */
    private void trimBlankTail(ImageBand band) {
        int width = band.width;
        int columnCount = 0;
        for (int x = width - 1; x >= 0; x--) {
            int blankCol = imageHelper.getBlankCol(x, band.startRow, band.height);
            if (blankCol != 0) {
                break;
            }

            columnCount++;
        }

        if (columnCount > AppSettings.columnCount) {
            // A fully blank band of width 100 with columnCount 8 keeps width 8.
            band.width = band.width - columnCount + AppSettings.columnCount;
        }
    }

    /**
     * Offset applied after every jump: shifts the first line up by AppSettings.lineDis.
     */
    private int topOffset() {
        return -AppSettings.lineDis;
    }

    /**
     * Highest count wins; on ties the entry met first in Hashtable order stays, and with no
     * samples the color is 0.
     */
    private void pickDominantColor() {
        int maxCount = 0;
        int maxColor = 0;
        Iterator iter = pixelCounts.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Integer count = (Integer) entry.getValue();
            Integer color = (Integer) entry.getKey();
            if (count > maxCount) {
                maxCount = count;
                maxColor = color;
            }
        }

        dominantColor = maxColor;
    }

    // Walks back from the given line until a screen of lines is filled
    private int previousPageStart(int line) {
        dragging = false;
        int total = -AppSettings.lineDis;
        for (; line >= 0; line--) {
            total += ((BandLine) lines.get(line)).height;
            if (total > visibleHeight) {
                return line + 1;
            }
        }
        return line;
    }

    /**
     * Returns the first line whose endRow is at least y, lines.size() when y lies past every line,
     * and -1 when there are no lines.
     */
    private int findLineAt(float y) {
        ArrayList lines = this.lines;
        if (lines != null && lines.size() != 0) {
            int size = lines.size();
            for (int i = 0; i < size; i++) {
                if (((BandLine) lines.get(i)).endRow >= y) {
                    return i;
                }
            }
            return size;
        }
        return -1;
    }

    /**
     * Starting at currentLine with -lineDis, adds heights until the total passes visibleHeight and
     * returns that line, the first not fully on screen, or -1 when the rest fits.
     */
    private int newCurrentPage() {
        dragging = false;
        int startLine = -1;
        int total = -AppSettings.lineDis;
        int from = currentLine > 0 ? currentLine : 0;
        int size = lines.size();
        for (int i = from; i < size; i++) {
            BandLine line = (BandLine) lines.get(i);
            total += line.height;
            if (total > visibleHeight) {
                startLine = i;
                break;
            }
        }
        return startLine;
    }

    /**
     * Rebuilds lines from bands. Each band is entered at column widthLimit and cut by
     * findSplitPoint so a line holds at most pageHeight columns; pieces of several bands can share
     * a line, whose height is its tallest band plus AppSettings.lineDis. A line closes when its
     * budget runs out, when a band is cut inside, or when the next band's headBlank exceeds
     * widthLimit + 36, and a final line is always appended.
     */
    private void layoutPages(float scale, int height, int pageWidth) {
        // Writes the shared AppSettings.colorDepth threshold used below; widthLimit 10 gives 46.
        AppSettings.colorDepth = this.widthLimit + 36;
        this.scale = scale;
        // pageWidth 1080 at scale 1.5 gives a row budget of 720.
        this.visibleHeight = (int) Math.floor(pageWidth / this.scale);
        // scaledWidth shifts every drawn piece right by padLeft expressed in image pixels.
        this.scaledWidth = (int) (AppSettings.padLeft / this.scale);
        this.layoutY = 0;
        this.pageHeight = height;
        int visible = this.pageHeight;
        this.totalHeight = 0;
        int lastEdge = this.widthLimit;
        int usedWidth = 0;
        if (lines != null)
            this.lines.clear();
        BandLine line = new BandLine();
        line.padding = 0;

        int bandCount = bands.size();
        // Total columns placed so far; it becomes each line's marker and the next line's padding.
        int shapeOffset = 0;
        int lineRest = visible;
        int compositeHeights = 0;
        for (int i = 0; i < bandCount; i++) {
            ImageBand band = (ImageBand) bands.get(i);
            boolean padding = false;
            while (padding == false) {
                BandSegment seg = new BandSegment();
                // lineRest is the budget left on the current line; -1 means the rest of the band
                // fits in it.
                int shapeLen = findSplitPoint(band, lastEdge, lineRest);
                boolean bandDone = true;
                if (shapeLen == -1) {
                    seg.band = band;
                    seg.srcX = lastEdge;
                    seg.length = band.width - lastEdge;
                    shapeOffset += seg.length;
                    line.addSegment(seg);

                    usedWidth = usedWidth + band.width - lastEdge;
                    lineRest = visible - usedWidth;
                    lastEdge = this.widthLimit;
                } else {
                    seg.band = band;
                    seg.srcX = lastEdge;
                    seg.length = shapeLen;
                    shapeOffset += seg.length;
                    line.addSegment(seg);

                    lastEdge += shapeLen;
                    // A cut that reaches the band end counts like a full fit and leaves room on
                    // the line.
                    if (lastEdge >= band.width) {
                        lastEdge = this.widthLimit;
                        usedWidth = usedWidth + shapeLen;
                        lineRest = visible - usedWidth;
                    } else {
                        // The band continues past the cut, so this line is full; bandDone false
                        // repeats the loop for the remainder.
                        usedWidth = 0;
                        lineRest = visible;
                        bandDone = false;
                    }
                }
                // A budget filled exactly or overfilled also closes the line.
                if (lineRest <= 0) {
                    usedWidth = 0;
                    lineRest = visible;
                }
                if (compositeHeights < band.height) {
                    compositeHeights = band.height;
                }

                // usedWidth 0 closes the line: it takes the next layoutY span, and its marker and
                // the new line's padding record shapeOffset.
                if (usedWidth == 0) {
                    line.startRow = this.layoutY;
                    this.layoutY += compositeHeights + AppSettings.lineDis;
                    this.totalHeight += (int) (this.scale * compositeHeights)
                            + AppSettings.lineDis;
                    line.endRow = this.layoutY;
                    line.height = compositeHeights + AppSettings.lineDis;
                    line.marker = shapeOffset;
                    lines.add(line);

                    line = new BandLine();
                    line.padding = shapeOffset;
                    compositeHeights = 0;
                }
                padding = bandDone;
            }

            // A partly filled line also closes when the next band starts far right: with
            // widthLimit 10 the threshold is 46, so a headBlank of 60 opens a fresh line.
            if (usedWidth > 0 && i + 1 < bandCount) {
                ImageBand nextBand = (ImageBand) bands.get(i + 1);
                if (nextBand.headBlank > AppSettings.colorDepth) {
                    line.startRow = this.layoutY;
                    this.layoutY += compositeHeights + AppSettings.lineDis;
                    this.totalHeight += (int) (this.scale * compositeHeights)
                            + AppSettings.lineDis;
                    line.endRow = this.layoutY;
                    line.height = compositeHeights + AppSettings.lineDis;
                    line.marker = shapeOffset;
                    lines.add(line);
                    line = new BandLine();
                    line.padding = shapeOffset;
                    lastEdge = this.widthLimit;
                    lineRest = visible;
                    compositeHeights = 0;
                    usedWidth = 0;
                }
            }
        }

        // Appended unconditionally; if the loop has just closed a line, this one has no segments
        // and height lineDis.
        line.startRow = this.layoutY;
        this.layoutY += compositeHeights + AppSettings.lineDis;
        this.totalHeight += (int) (this.scale * compositeHeights) + AppSettings.lineDis;
        line.endRow = this.layoutY;
        line.height = compositeHeights + AppSettings.lineDis;
        line.marker = shapeOffset;
        lines.add(line);

        computeRowIndex();
    }

    /**
     * Returns how many columns from start go on the current line, or -1 when start + maxLen passes
     * the band width so the rest fits. Otherwise it scans leftward from the budget end for the
     * rightmost run of AppSettings.columnCount columns where getBlankCol returns 0 and cuts just
     * right of that run's leftmost column; start 0, maxLen 10, columnCount 3 and blank columns 5
     * to 7 complete the run at 5 and give 6. Without such a run it cuts at maxLen.
     */
    private int findSplitPoint(ImageBand band, int start, int maxLen) {
        int end = start + maxLen;
        if (end > band.width) {
            return -1;
        }

        int consecutiveBlankCols = 0;
        for (int x = end - 1; x >= start; x--) {
            if (imageHelper.getBlankCol(x, band.startRow, band.height) == 0) {
                consecutiveBlankCols++;
            } else {
                consecutiveBlankCols = 0;
            }

            if (consecutiveBlankCols == AppSettings.columnCount) {
                int splitWidth = x + 1 - start;
                if (splitWidth != 0) {
                    return splitWidth;
                } else {
                    return maxLen;
                }
            }
        }
        return maxLen;
    }

    /**
     * Places one segment at drawX and drawY + topOffset on the canvas, copying its band's rows and
     * the columns from srcX of the image.
     */
    private void drawSegment(Canvas canvas, Paint paint, BandSegment segment,
            int topOffset) {
        int segmentWidth = segment.length;
        int blockHeight = segment.band.height;

        dstRect.left = segment.srcX;
        dstRect.top = segment.band.startRow;
        dstRect.right = segment.srcX + segmentWidth;
        dstRect.bottom = segment.band.startRow + blockHeight;

        srcRect.left = this.drawX;
        srcRect.top = this.drawY + topOffset;
        srcRect.right = this.drawX + segmentWidth;
        srcRect.bottom = this.drawY + blockHeight + topOffset;
        // Any exception skips only this segment; drawPage goes on with the rest.
        try {
            drawBitmapRows(canvas, dstRect, srcRect, segmentWidth, blockHeight, paint);
        } catch (Exception e) {
        }
    }

    /**
     * Streams the block through rowBuffer, chunkRows rows at a time; a buffer of 4000 and width
     * 300 give 13, so a 40-row block is drawn as 13, 13, 13 and 1 rows. Nothing is drawn when one
     * row is wider than the buffer, and a zero width throws ArithmeticException, which drawSegment
     * swallows.
     */
    private void drawBitmapRows(Canvas canvas, Rect src, Rect dest, int blockWidth,
            int blockHeight, Paint paint) {
        int startRow = 0;
        int destLeft = dest.left + this.scaledWidth;
        int chunkRows = this.rowBuffer.length / blockWidth;
        if (chunkRows == 0)
            return;
        do {
            if (startRow + chunkRows > blockHeight) {
                chunkRows = blockHeight - startRow;
            }
            imageHelper.getRect(rowBuffer, src.left, src.top + startRow, blockWidth,
                    chunkRows);
            canvas.drawBitmap(rowBuffer, 0, blockWidth, destLeft, dest.top + startRow,
                    blockWidth, chunkRows, true, paint);
            startRow += chunkRows;
        } while (startRow < blockHeight);
    }

    /**
     * Finds the first line of the last screen by summing heights from the end until they pass
     * visibleHeight - 20, then clamps to a valid index, 0 when all lines fit. visibleHeight 120
     * and heights 44 give 44, 88, 132, passing 100 at the third line from the end, so lastIndex is
     * the second from the end.
     */
    private void computeRowIndex() {
        int count = lines.size();
        int lin = 0;
        int startLine = 0;

        for (int i = count - 1; i >= 0; i--) {
            BandLine line = (BandLine) lines.get(i);
            lin += line.height;
            if (lin > visibleHeight - 20) {
                startLine = i + 1;
                break;
            }
        }
        startLine = (startLine < count) ? startLine : count - 1;
        this.lastIndex = (startLine >= 0) ? startLine : 0;
    }

    @Override
    public float getZoom() {
        return scale;
    }

    @Override
    public float measureHeight(int count, int size) {
        if (lines == null || lines.size() == 0) {
            return 0;
        }
        float _rate = (float) currentLine / (float) lastIndex;
        _rate = _rate > 1 ? 1 : _rate;
        return size * _rate;
    }

    @Override
    public void setSpeed(double size) {
        int row = (int) (lastIndex * size);
        setCurrentLine(row);
    }

    /**
     * Lays out again at scale scaleV. When speed is false, the current line's column position is
     * read before layout and restored afterwards through setTextSize, so the same content stays
     * first on screen.
     */
    @Override
    public void smoothScrollBy(float scaleV, int size, int height, boolean speed) {
        int cline = 0;
        headerOffset = Math.round(minEdge / scaleV) + 8;
        if (!speed)
            cline = getLineCount();
        layoutPages(scaleV, size, height);
        if (!speed)
            setTextSize(cline);
    }

    /**
     * count is a column position; the current line becomes the one whose range from padding up to
     * marker holds it, so 700 selects a line spanning 500 to 980.
     */
    @Override
    public void setTextSize(int count) {
        int count1 = 0;
        dragging = false;
        scrollOffset = -AppSettings.lineDis;
        scrollOffset = 0;
        if (lines == null || lines.size() == 0 || currentLine < 0) {
            currentLine = 0;
            return;
        }
        if (count <= 0) {
            currentLine = 0;
            return;
        }

        int count2 = lines.size();
        while (count1 < count2) {
            BandLine line = (BandLine) lines.get(count1);
            if (count >= line.padding && count < line.marker) {
                currentLine = count1;
                return;
            }
            count1++;
        }
        // No line holds count: fall back to the last screen with the -lineDis shift.
        currentLine = lastIndex;
        scrollOffset = topOffset();
    }

    /**
     * Draws lines from currentLine downward, each line's segments side by side, stopping before a
     * line's bottom would pass visibleHeight.
     */
    @Override
    public void drawPage(Canvas canvas, Paint paint, boolean image) {
        if (lines == null) {
            return;
        }

        int startLine = currentLine;
        if (startLine < 0 || startLine >= lines.size()) {
            return;
        }

        float limit = this.visibleHeight;
        drawX = 0;
        drawY = 0;
        drawY += (int) this.scrollOffset;
        // While dragging, drawing starts one line earlier, placed above the view by its height,
        // and limit grows by the same amount.
        if (dragging && startLine > 0) {
            BandLine previous = (BandLine) this.lines.get(startLine - 1);
            limit += previous.height;
            drawY -= previous.height;
            startLine--;
        }

        int lineCount = lines.size();
        int countSegment = 0;
        for (int l = startLine; l < lineCount; l++) {
            BandLine line = (BandLine) lines.get(l);
            int lineHeight = line.height;
            // While dragging, a line past limit is still drawn unless its layout start is also
            // more than limit below the current line's.
            if (dragging) {
                BandLine start = (BandLine) lines.get(currentLine);
                if (drawY + lineHeight > limit
                        && (line.startRow - start.startRow) > limit)
                    return;
            } else {
                if (drawY + lineHeight > limit)
                    return;
            }

            countSegment = line.getSegmentCount();
            for (int s = 0; s < countSegment; s++) {
                BandSegment segment = line.getSegment(s);
                drawSegment(canvas, paint, segment, headerOffset);
                drawX += segment.length;
            }
            drawX = 0;
            drawY += lineHeight;
        }
    }

    /**
     * Upper bound for scrollByPixels offsets: a third of visibleHeight.
     */
    @Override
    public int getTotalHeight() {
        return this.visibleHeight / 3;
    }

    /**
     * Percent of columns before the current line: padding 1500 of totalRows 6000 gives 25.0,
     * capped at 100, and any exception gives 0.
     */
    @Override
    public double getProgress() {
        if (lines == null || lines.size() == 0 || currentLine < 0) {
            return 0;
        }
        try {
            BandLine line = (BandLine) lines.get(currentLine);
            double _val = ((double) line.padding) * 100.0 / (double) totalRows;
            _val = _val > 100 ? 100 : _val;
            return _val;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Past the end maps to lastIndex and negative values to 0; the view then starts with the
     * -lineDis shift.
     */
    @Override
    public void setCurrentLine(int line) {
        dragging = false;
        currentLine = line;
        int size = lines.size();
        if (currentLine >= size)
            currentLine = lastIndex;
        if (currentLine < 0)
            currentLine = 0;
        scrollOffset = topOffset();
    }

    @Override
    public boolean scrollByPixels(float offset) {
        dragging = true;
        int min = getCurrentPage();
        int max = getTotalHeight();
        if (!(offset <= min) && !(offset >= max)) {
            if (offset >= 0.0F) {
                scrollOffset = offset;
                currentLine = 0;
            } else {
                int index = findLineAt(Math.abs(offset));
                if (index == -1) {
                    return false;
                }
                currentLine = index;
                scrollOffset = -(Math.abs(offset) - ((BandLine) lines.get(index)).startRow);
            }
            return true;
        }
        return false;
    }

    @Override
    public GlyphBatch createScroller(float speed) {
        return null;
    }

    /**
     * Empties the collections but keeps them for load to refill, and calls dopause on the helper
     * before dropping it.
     */
    @Override
    public synchronized void clearPage() {
        if (lines != null) {
            lines.clear();
        }

        if (bands != null) {
            bands.clear();
        }

        if (pixelCounts != null) {
            pixelCounts.clear();
        }

        if (imageHelper != null) {
            imageHelper.dopause();
            imageHelper = null;
        }
    }

    /**
     * Also clears every line's segments, then sets lines, bands and pixelCounts to null; methods
     * that test lines for null then return early.
     */
    @Override
    public synchronized void invalidateView() {
        if (lines != null) {
            for (BandLine line : (ArrayList<BandLine>) lines) {
                line.clearSegments();
            }
            lines.clear();
            lines = null;
        }

        if (bands != null) {
            bands.clear();
            bands = null;
        }

        if (pixelCounts != null) {
            pixelCounts.clear();
            pixelCounts = null;
        }

        if (imageHelper != null) {
            imageHelper.dopause();
            imageHelper = null;
        }

    }

    /**
     * Jumps to lastIndex, the first line of the final screen.
     */
    @Override
    public void onLayoutDone() {
        setCurrentLine(lastIndex);
    }

    @Override
    public void saveState() {
    }

    @Override
    public int getPageWidth() {
        return currentLine;
    }

    @Override
    public boolean setFullScreen(boolean t) {
        int current = 0;
        dragging = false;
        scrollOffset = -AppSettings.lineDis;
        if (lines == null || lines.size() == 0)
            return false;

        if (currentLine <= 0) {
            currentLine = 0;
            return false;
        }

        current = t & AppSettings.keepLine ? currentLine : currentLine - 1;
        current = current < lines.size() ? current : lines.size() - 1;
        current = previousPageStart(current < 0 ? 0 : current);
        currentLine = current >= 0 ? current : 0;
        scrollOffset = topOffset();
        return true;
    }

    /**
     * Moves forward to the first line that did not fit; with night and keepLine it steps back one
     * so the last visible line shows again. Returns false when the rest already fits or
     * currentLine is past lastIndex.
     */
    @Override
    public boolean setNightMode(boolean night) {
        int nCurrent = 0;
        dragging = false;
        scrollOffset = -AppSettings.lineDis;
        if (lines == null || lines.size() == 0 || currentLine < 0
                || currentLine > lastIndex) {
            return false;
        }

        nCurrent = newCurrentPage();
        if (nCurrent == -1)
            return false;
        if (night && AppSettings.keepLine)
            nCurrent--;

        currentLine = nCurrent >= 0 ? nCurrent : 0;
        scrollOffset = topOffset();
        return true;
    }

    @Override
    public PageText getPageText() {
        return highlighter;
    }

    /**
     * Returns dominantColor from the edge sampling in parseBands.
     */
    @Override
    public int getPageHeight() {
        return dominantColor;
    }

    /**
     * Lower bound for scrollByPixels: visibleHeight / 3 - layoutY, or the current position if
     * smaller; visibleHeight 720 and layoutY 5000 give -4760.
     */
    @Override
    public int getCurrentPage() {
        return Math.min(-(layoutY - visibleHeight / 3), getPageCount());
    }

    /**
     * Current document position: scrollOffset minus the current line's startRow, so start 220 with
     * scrollOffset -30 gives -250, the form scrollByPixels takes.
     */
    @Override
    public int getPageCount() {
        try {
            if (lines == null || lines.size() == 0 || currentLine < 0
                    || currentLine > lines.size()) {
                return 0;
            }
            BandLine line = (BandLine) lines.get(currentLine);
            return (int) -(line.startRow - scrollOffset);
        } catch (Exception e) {
            return 0;
        }

    }

    @Override
    public String getChapterTitle() {
        return null;
    }

    /**
     * Column position of the current line, which smoothScrollBy keeps across a new layout.
     */
    @Override
    public int getLineCount() {
        if (lines != null && lines.size() != 0 && currentLine >= 0) {
            BandLine line = (BandLine) lines.get(currentLine);
            return line.padding;
        }
        return 0;
    }

    @Override
    public String getCurrentText() {
        return "";
    }

    @Override
    public void setTitles(String title, String target, String count, Paint tit) {
        highlighter.setContent(title, target, count, (int) getProgress(), tit);
    }

    @Override
    public void prepareNextPage() {
    }

    /**
     * Progress text with one decimal, recomputed only when currentLine differs from the cached
     * line or the cached line is 0; a result without '.' gets '.0' appended and is not cached.
     */
    @Override
    public String getBookName() {
        if (lastPercentLine == 0 || lastPercentLine != currentLine) {
            percentText = percentFormat.format(getProgress() * 1.0);
            if (percentText.indexOf(".") == -1) {
                return percentText + ".0";
            }
            lastPercentLine = currentLine;
        }
        return percentText;
    }

    @Override
    public void releaseResources() {
    }

    /**
     * Relative scroll: distance is subtracted from the position given by getPageCount.
     */
    @Override
    public boolean moveByPixels(float distance) {
        return scrollByPixels(getPageCount() - distance);
    }

    /**
     * Opens the image, resets totalRows and the collections, then runs parseBands; lines stay
     * empty until smoothScrollBy lays them out. The currentLine argument is stored as minEdge, and
     * any exception is printed and swallowed, leaving the state reached so far.
     */
    public synchronized void load(String path, int count, final int currentLine) {
        try {
            totalRows = 0;
            minEdge = currentLine;
            imageHelper = new TypegifOpenHelper(path);
            bitmapWidth = imageHelper.getWidth();
            bitmapHeight = imageHelper.getHight();
            // When one image row would not fit, the shared buffer is replaced by a larger array
            // that both places then hold.
            this.rowBuffer = AppSettings.pixelBuffer;
            if (this.rowBuffer.length < bitmapWidth) {
                AppSettings.pixelBuffer = new int[bitmapWidth];
                rowBuffer = AppSettings.pixelBuffer;
            }
            if (this.pixelCounts != null)
                pixelCounts.clear();
            if (bands != null)
                bands.clear();
            if (lines != null) {
                for (BandLine line : (ArrayList<BandLine>) lines) {
                    line.clearSegments();
                }
                lines.clear();
            }
            parseBands();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
