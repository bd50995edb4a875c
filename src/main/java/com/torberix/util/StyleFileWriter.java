/*
 * Extracts a zip stream into a target directory, decoding entry names with a given charset. On SDK
 * below 14 it reads entries through ZipEntryReader, otherwise through ZipInputStream. Entries with
 * a ".." path segment are skipped, and directory entries become folders. A file entry whose path
 * has no dot gets ".txt" appended, and its parent folders are created before it is written. The
 * result is true when the whole archive was read and false on any exception; files already written
 * stay in place.
 */
package com.torberix.util;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.torberix.lbook.CharsetDetector;

public class StyleFileWriter
{
    /**
     * Splits the path on '/' or '\' and rejects it if any segment is exactly "..". For example,
     * "a/../b" is rejected while "a/..b" is kept.
     */
    private static boolean isWithinTarget(String file)
    {
        for (String part : file.split("/|\\\\"))
        {
            if (part.equals(".."))
            {
                return false;
            }
        }
        return true;
    }

    private static void createPathIfMissing(File targetDir, String file)
    {
        File tmp = new File(targetDir, file);

        if (!tmp.exists())
        {
            makeDirs(targetDir, file);
        }
    }

    /**
     * Entry names are decoded as UTF-8.
     */
    public static boolean extract(String targetDir, InputStream zipStream)
    {
        return StyleFileWriter.extractAuto(targetDir, zipStream,
                Charset.forName("UTF-8"));
    }

    /**
     * Runs the same loop as extractZip, but reads entries through ZipEntryReader.
     */
    public static boolean extractLegacy(String targetDir, InputStream zipStream,
            Charset c)
    {
        try
        {
            File tdir = new File(targetDir);
            if (!tdir.exists()) tdir.mkdirs();

            ZipEntryReader zis = new ZipEntryReader(new BufferedInputStream(
                    zipStream), c);
            ZipEntry entry;

            byte[] buf = new byte[1024];

            while ((entry = zis.getNextEntry()) != null)
            {
                String file = entry.getName();
                if (!isWithinTarget(file))
                {
                    // closeEntry skips the rest of the rejected entry's data so that the next
                    // entry can be read.
                    zis.closeEntry();
                    continue;
                }
                if (entry.isDirectory())
                {
                    createPathIfMissing(tdir, file);
                    continue;
                }
                File outFile = resolveFile(tdir, file);

                FileOutputStream fout = new FileOutputStream(outFile);
                int size = 0;

                while ((size = zis.read(buf)) != -1)
                {
                    fout.write(buf, 0, size);
                }
                fout.close();
                zis.closeEntry();
            }
            zis.close();
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The name charset is whatever CharsetDetector reports for the file at zipFilePath.
     */
    public static boolean extractFile(String targetDir, String zipFilePath)
    {
        try
        {
            // If the detected charset name is unsupported, Charset.forName throws, and the method
            // returns false.
            return StyleFileWriter.extractAuto(targetDir, new FileInputStream(
                    zipFilePath), Charset.forName(new CharsetDetector().detectCharset(new File(zipFilePath))));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates each path prefix one level at a time with mkdir. For example, "a/b/" splits into "a"
     * and "b", creating targetDir/a and then targetDir/a/b; an existing folder is simply left as
     * it is.
     */
    private static void makeDirs(File targetDir, String zipFilePath)
    {
        String[] arr = zipFilePath.split("/|\\\\");
        if (arr == null)
        {
            return;
        }
        String temp = "";

        for (String t : arr)
        {
            temp = temp + File.separator + t;
            File f = new File(targetDir, temp);
            f.mkdir();
        }
    }

    /**
     * The choice depends only on the running SDK level; both branches get the same charset.
     */
    public static boolean extractAuto(String targetDir, InputStream zipStream,
            Charset c)
    {
        int SDK_INT_current = Build.VERSION.SDK_INT;
        // older platforms read the entries through ZipEntryReader
        if (SDK_INT_current < 14)
        {

            return StyleFileWriter.extractLegacy(targetDir, zipStream, c);
        } else
        {
            return StyleFileWriter.extractZip(targetDir, zipStream, c);
        }
    }

    /**
     * The dot test covers the whole path. "notes" becomes "notes.txt", but "v1.2/notes" is kept as
     * it is. If the file does not exist, createFile builds its folders and creates it. If that
     * throws IOException, the File built here is returned.
     */
    private static File resolveFile(File targetDir, String file)
    {
        if (!file.contains("."))
        {
            file = file + ".txt";
        }
        File outFile = new File(targetDir, file);

        if (!outFile.exists())
        {
            try
            {
                outFile = createFile(targetDir, file);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return outFile;
    }

    /**
     * Same loop as extractLegacy, using the platform ZipInputStream with the given charset for
     * entry names.
     */
    public static boolean extractZip(String targetDir, InputStream zipStream,
            Charset c)
    {
        try
        {
            File tdir = new File(targetDir);
            if (!tdir.exists()) tdir.mkdirs();

            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
                    zipStream), c);
            ZipEntry entry;

            byte[] buf = new byte[1024];

            while ((entry = zis.getNextEntry()) != null)
            {
                String file = entry.getName();
                if (!isWithinTarget(file))
                {
                    zis.closeEntry();
                    continue;
                }
                if (entry.isDirectory())
                {
                    // There is no closeEntry call here, because ZipInputStream.getNextEntry closes
                    // the current entry itself.
                    createPathIfMissing(tdir, file);
                    continue;
                }
                File outFile = resolveFile(tdir, file);

                FileOutputStream fout = new FileOutputStream(outFile);
                int size = 0;

                while ((size = zis.read(buf)) != -1)
                {
                    fout.write(buf, 0, size);
                }
                fout.close();
                zis.closeEntry();
            }
            zis.close();
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A single-segment name is returned as a plain File without being created. A longer path has
     * each parent folder made in order before the file is created. For example, "css/main.css"
     * makes targetDir/css and then creates targetDir/css/main.css.
     */
    private static File createFile(File targetDir, String zipFilePath)
            throws IOException
    {
        String[] arr = zipFilePath.split("/|\\\\");
        if (arr == null)
        {
            return null;
        }
        String temp = "";

        if (arr.length == 1)
        {
            return new File(targetDir, zipFilePath);
        } else if (arr.length > 1)
        {
            for (int index = 0; index < arr.length - 1; index++)
            {
                temp = temp + File.separator + arr[index];
                File f = new File(targetDir, temp);
                f.mkdir();
            }
            temp = temp + File.separator + arr[arr.length - 1];
            File f = new File(targetDir, temp);
            f.createNewFile();
            return f;
        }

        return null;
    }
}
