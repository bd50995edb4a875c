/*
 * Reads a text file line by line, forwards and backwards, through a read-only memory map of the
 * whole file. The constructor maps the file and picks a charset: first UniversalDetector, then
 * CharsetDetector, then UTF-8. The result is kept as flags. readLine and seekToPrevLineStart use
 * those flags to choose between a path that splits lines on single CR or LF bytes (UTF-8, GBK,
 * BIG5) and a path that reads two-byte units and splits only on CR units. All methods share the
 * current position of the mapped buffer.
 */
package com.torberix.lbook;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.mozilla.universalchardet.UniversalDetector;

import com.torberix.util.Logger;

public class TextFileReader {

    /**
     * Together with the two flags below, this chooses the line-splitting path and the decoder;
     * they are set only by the detection methods.
     */
    public boolean isUtf8 = true;

    public boolean isGbkEncoding = false;

    public boolean isBig5Encoding = false;

    private String charsetName = "UTF-8";

    private MappedByteBuffer mappedBuffer = null;

    private long fileLength = 0;

    private FileChannel fileChannel;

    public TextFileReader(String file, String mode) {
        try {
            // If opening or mapping fails, the exception is printed and the reader keeps its
            // defaults with no buffer. readLine then returns null, and seekToPrevLineStart logs
            // the error.
            fileChannel = new RandomAccessFile(file, mode).getChannel();
            fileLength = fileChannel.size();
            mappedBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0L, fileLength);
            detectCharset(file);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Feeds at most ten 4096-byte blocks, about 40 KB, to UniversalDetector, stopping earlier when
     * it reports done. A null result triggers the fallback detector and then the UTF-8 default.
     */
    private void detectCharset(String filePath) {
        try {
            byte[] sector = new byte[4096];
            FileInputStream fileInputStream = new FileInputStream(filePath);
            UniversalDetector detector = new UniversalDetector(null);
            int count;

            int limit = 0;

            while ((count = fileInputStream.read(sector)) > 0 && !detector.isDone()) {
                detector.handleData(sector, 0, count);
                limit++;
                if (limit >= 10) {
                    break;
                }
            }
            detector.dataEnd();
            String encoding = detector.getDetectedCharset();
            if (encoding != null) {
                charsetName = encoding;
            } else {
                charsetName = null;
            }
            detector.reset();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }


        if (charsetName == null) {
            detectCharsetWithChardet(filePath);
        }

        if (charsetName == null) {
            charsetName = "UTF-8";
        }

        if (charsetName == "ASCII") {
            charsetName = "UTF-8";
        }

        if (charsetName.equals("UTF-8")) {
            isUtf8 = true;
            isBig5Encoding = false;
        } else {
            isUtf8 = false;
        }

        // BIG5 also sets isGbkEncoding, so readLine takes the single-byte newline path, and
        // isBig5Encoding then makes it decode with the detected name instead of "gbk".
        if (charsetName.startsWith("GB")) {
            isGbkEncoding = true;
            isBig5Encoding = false;
        } else if (charsetName.startsWith("BIG5")) {
            isGbkEncoding = true;
            isBig5Encoding = true;
        } else {
            isGbkEncoding = false;
            isBig5Encoding = false;
        }
        Logger.debug("yywview", "txt encoder=" + charsetName);
    }

    /**
     * Fallback detection. Any name starting with "windows" is replaced by "UTF-16LE". A null
     * result leaves charsetName null, which the caller then turns into UTF-8.
     */
    private void detectCharsetWithChardet(String filePath) {
        try {
            CharsetDetector charsetDetector = new CharsetDetector();
            String encoding = charsetDetector.detectCharset(new File(filePath));
            if (encoding == null) {
                return;
            }
            charsetName = encoding;
            if (charsetName.startsWith("windows")) {
                charsetName = "UTF-16LE";
            }
            if (charsetName.equals("UTF-8")) {
                isUtf8 = true;
            } else {
                isUtf8 = false;
            }

            if (charsetName.startsWith("GB")) {
                isGbkEncoding = true;
            } else {
                isGbkEncoding = false;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * 读取以单字节换行符分隔（UTF-8、GBK、BIG5）的某一行的内容
     */
    private String readLineUtf8(String encoding) {
        String paragraph;

        boolean noValidData = true;

        long position0 = getPosition();

        if (position0 == fileLength) {
            paragraph = null;
        } else {

            GrowableByteArray tmpArray = new GrowableByteArray(4096);

            byte[] curReadBytes = new byte[1];

            // The loop counts the bytes left from the starting position, so it ends at the end of
            // the file without reading past it.
            for (int i = 0; i < fileLength - position0; i++) {
                int char1 = 0;
                curReadBytes[0] = mappedBuffer.get();
                char1 = (int) (curReadBytes[0] & 0xff);
                if (char1 == '\n' || char1 == '\r') {
                    if (noValidData) {
                        continue;
                    }
                    break;
                }
                try {
                    tmpArray.append(curReadBytes[0]);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                noValidData = false;
            }
            try {
                paragraph = tmpArray.toCharsetString(encoding);
            } catch (UnsupportedEncodingException ignored) {
                ignored.printStackTrace();
                paragraph = tmpArray.toString();
            } finally {
                tmpArray.clear();
            }
        }
        return paragraph;
    }

    /**
     * 读取 UTF-16 格式的某一行的内容
     */
    private String readLineUtf16(String encoding) {
        String paragraph;

        boolean noValidData = true;

        long position0 = getPosition();

        if (position0 == fileLength) {
            paragraph = null;
        } else {


            GrowableByteArray tmpArray = new GrowableByteArray(4096);

            byte[] curReadBytes = new byte[2];

            // 每次读取2个字节
            for (int i = 0; i < fileLength - position0; i += 2) {
                int val1, val2, value;
                mappedBuffer.get(curReadBytes);

                val1 = curReadBytes[0] & 0xff;
                val2 = curReadBytes[1] & 0xff;

                value = val1 + val2;

                if (value == '\r' && (val1 == '\r' || val2 == '\r')) {
                    if (noValidData) {
                        continue;
                    }
                    break;
                }

                try {
                    tmpArray.append(curReadBytes[0]);
                    tmpArray.append(curReadBytes[1]);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                noValidData = false;
            }
            try {
                paragraph = tmpArray.toCharsetString(encoding);
            } catch (UnsupportedEncodingException ignored) {
                ignored.printStackTrace();
                paragraph = tmpArray.toString();
            } finally {
                tmpArray.clear();
            }
        }
        return paragraph;
    }

    public void close() {
        // clear only resets the buffer's position and limit. After close the fields are null and
        // the reader cannot be used again.
        try {
            mappedBuffer.clear();
            fileChannel.close();
            fileChannel = null;
            mappedBuffer = null;
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
    }

    public void setPosition(long position) {
        // MappedByteBuffer positions are int, so the long position is narrowed here.
        mappedBuffer.position((int) position);
    }

    public long getFileLength() {
        return fileLength;
    }

    public long getPosition() {
        return mappedBuffer.position();
    }

    public int readByte() {
        // The mask turns the signed byte into a value from 0 to 255, so CR and LF compare as 13
        // and 10.
        return mappedBuffer.get() & 0xff;
    }


    /**
     * 按当前编码回退到上一行
     */
    public void seekToPrevLineStart() {
        try {
            if (isUtf8 || isGbkEncoding) {
                seekToPrevLineStartUtf8();
            } else {

                long curPositon = getPosition();

                // UTF-16 units start on even offsets, so an odd position is first moved back one
                // byte.
                if (curPositon % 2 != 0) {
                    setPosition(curPositon - 1);
                }

                seekToPrevLineStartUtf16();
            }
        } catch (Exception ignored) {
            Logger.error(ignored.getMessage());
        }
    }

    /**
     * UTF-16 格式的换行，回退操作
     */
    public void seekToPrevLineStartUtf16() {
        long startPos = getPosition();
        if (startPos == 0) {
            return;
        }
        int LINE_MARKER = '\r';

        boolean isPreviousLine = false;

        byte[] curReadBytes = new byte[2];

        // 一次回退2个字节
        for (long curPos = startPos - 2; curPos >= 0; curPos -= 2) {
            if (curPos <= 0) {
                setPosition(0);
                break;
            }

            setPosition(curPos);

            int val1, val2, value;
            mappedBuffer.get(curReadBytes);

            val1 = curReadBytes[0] & 0xff;
            val2 = curReadBytes[1] & 0xff;

            value = val1 + val2;

            if (value != LINE_MARKER || (val1 != LINE_MARKER && val2 != LINE_MARKER)) {
                isPreviousLine = true;
            } else if (isPreviousLine) {
                break;
            }
        }

    }

    /**
     * UTF-8 格式换行时，回退操作
     */
    public void seekToPrevLineStartUtf8() {
        long startPos = getPosition();
        if (startPos == 0L) {
            return;
        }
        final int LINE_MARKER = '\n';

        boolean isPreviousLine = false;

        for (long curPos = startPos - 1; curPos >= 0; --curPos) {
            setPosition(curPos);
            // At offset 0 there is nothing before it, so the position stays 0 without a byte being
            // read.
            if (curPos == 0L) {
                break;
            }

            int val = readByte();

            if (val != '\r' && val != LINE_MARKER) {
                isPreviousLine = true;
            } else if (isPreviousLine) {
                break;
            }

        }
    }


    /**
     * Picks the decoder from the flags: "utf-8" for UTF-8, "gbk" for any GB name, the detected
     * name for BIG5, and otherwise the two-byte reader with the detected name after aligning the
     * position to an even offset. It returns null at the end of the file or when any exception is
     * thrown.
     */
    public String readLine() {
        try {
            if (isUtf8) {
                return readLineUtf8("utf-8");
            } else if (isGbkEncoding) {
                if (isBig5Encoding) {
                    return readLineUtf8(charsetName);
                } else {
                    return readLineUtf8("gbk");
                }
            } else {
                long curPositon = getPosition();

                if (curPositon % 2 != 0) {
                    setPosition(curPositon - 1);
                }
                return readLineUtf16(charsetName);
            }
        } catch (Exception ignored) {
            return null;
        }
    }

}
