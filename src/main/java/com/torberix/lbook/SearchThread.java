/*
 * Background keyword search: clears parser.chapters, runs the scan chosen by the encoding flags
 * (UTF-8 first, then Big5 or GB when isGb is set, else UTF-16), and reports the hit count to the
 * callback.
 */
package com.torberix.lbook;

class SearchThread extends Thread {

    final SearchParser parser;
    private String keyword;

    public SearchThread(SearchParser parser, String s) {
        super();
        this.parser = parser;
        this.keyword = s;
    }

    public void run() {
        // isready stays false during the scan and turns true at the end even if the scan throws,
        // in which case size and the callback are skipped.
        parser.isready = false;
        parser.pos = -1;
        try {
            parser.chapters.clear();
            if (parser.isUtf8) {
                parser.utf8search(parser.filename, this.keyword);
            } else if (parser.isGb) {
                if (parser.isBig5)
                    parser.big5search(parser.filename, this.keyword);
                else
                    parser.gbsearch(parser.filename, this.keyword);
            } else {
                parser.utf16search(parser.filename, this.keyword);
            }
            parser.size = parser.chapters.size();
            if (parser.mcallback != null)
                parser.mcallback.onChaptersFound(parser.size);
        } catch (Exception ex) {
        }
        parser.isready = true;
    }
}
