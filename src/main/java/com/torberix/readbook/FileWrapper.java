/*
 * Wraps a File so that lists of them sort by file name, using case-sensitive String order reduced
 * to -1, 0 or 1.
 */
package com.torberix.readbook;

import java.io.File;

public class FileWrapper implements Comparable {
	private File file;
	private String name;

	public FileWrapper(File file) {
		this.file = file;
		this.name = file.getName();
	}

	public File getFile() {
		return file;
	}

	@Override
	public int compareTo(Object o) {
		assert (o instanceof FileWrapper);

		String other = ((FileWrapper) o).getFile().getName();
		// E.g. "a" against "c" gives -2, which is returned as -1.
		int result = name.compareTo(other);
		if (result > 0)
			return 1;
		else if (result < 0)
			return -1;
		else
			return 0;
	}
}
