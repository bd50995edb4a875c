/*
 * Runs a chapter parse on its own thread. It marks the parser running and not ready, then picks a
 * scan by the encoding flags: UTF-8 first, then Big5 or GB when isGb is set, else UTF-16. It then
 * records the chapter count, marks the parser ready and reports through one of its callbacks.
 */
package com.torberix.lbook;

import com.torberix.util.Logger;

class ChapterParseThread extends Thread {
    final TxtChapterParser parser;

    ChapterParseThread(TxtChapterParser txtChapterParser) {
        this.parser = txtChapterParser;
    }

    @Override
    public void run() {
        try {
            parser.isrunning = true;
            parser.isready = false;
            try {
                Logger.log("yywview", "begin  " + parser.filename);
                parser.reginit();
                if (parser.isUtf8) {
                    parser.utf8regexec(parser.filename);
                } else if (parser.isGb) {
                    // Big5 is only tried when isGb is also set.
                    if (parser.isBig5) {
                        parser.big5regexec(parser.filename);
                    } else {
                        parser.gbregexec(parser.filename);
                    }
                } else {
                    parser.utf16regexec(parser.filename);
                }
                // If isrunning was cleared during the scan, the thread returns here: isready stays
                // false, regfree is skipped and no callback runs.
                if (!parser.isrunning) {
                    Logger.log("yywview", "return");
                    return;
                }
                parser.regfree();
                parser.size = parser.chapters.size();
                Logger.log("yywview", "end");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("yywview", e.getMessage());
            }
            parser.isready = true;
            // callback runs only when callbackEdit is null, and it gets true only if at least one
            // chapter was found.
            if (parser.callback != null && parser.callbackEdit == null) {
                Logger.log("yywview", "runcallback");
                if (parser.chapters.size() > 0) {
                    parser.callback.onResult(true);
                } else {
                    parser.callback.onResult(false);
                }
            }
            if (parser.callbackEdit != null) {
                // callbackEdit always gets true, whatever the chapter count.
                parser.callbackEdit.onResult(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
