package com.torberix.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded chapter archive into its chapter folder.
 */
public class FileCopier {
	/**
	 * A .zip file is extracted into dir; entries that would land outside dir are skipped. Any
	 * other file is left as it is.
	 */
	public static void unpack(String dir, String archivePath) throws Exception {
		// The test ignores case, so .ZIP is unpacked too.
		if (!archivePath.toLowerCase().endsWith(".zip"))
			return;
		// The trailing separator stops a sibling folder from passing the prefix test: for dir
		// /a/books, /a/books2/x does not start with /a/books/.
		String base = new File(dir).getCanonicalPath() + File.separator;
		ZipFile zip = new ZipFile(archivePath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buf = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(base, entry.getName());
				// The canonical path resolves .. and links, so an entry named ../x falls outside
				// base and is skipped without error.
				if (!out.getCanonicalPath().startsWith(base))
					continue;
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// A file entry may come before its folder entry, or with none, so its parent
				// folders are created here.
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
				int n;
				while ((n = in.read(buf)) > 0)
					os.write(buf, 0, n);
				os.close();
				in.close();
			}
		} finally {
			zip.close();
		}
	}
}
