/*
 * Writes the listed files into one zip archive at m_zipFile, each as an entry named by its last
 * path element. The archive is created or overwritten. An IOException is printed and stops the
 * run, so later files are not added.
 */
package com.telnero.DashCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips files into one archive, each stored under its own file name. A file named twice goes in
 * once.
 */
public class Compress
{
	private static final int BUFFER_SIZE = 8192;
	private String[] m_files;
	private String m_zipFile;

	public Compress(String[] files, String zipFile)
	{
		m_files = files;
		m_zipFile = zipFile;
	}

	public void zip()
	{
		try
		{
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(m_zipFile));
			HashSet<String> names = new HashSet<String>();
			byte[] buffer = new byte[BUFFER_SIZE];
			for (String path : m_files)
			{
				String name = new File(path).getName();
				// HashSet.add returns false for a name already seen, so a/x.txt followed by
				// b/x.txt gives one entry, from a/x.txt.
				if (!names.add(name))
					continue;

				FileInputStream in = new FileInputStream(path);
				out.putNextEntry(new ZipEntry(name));
				int count;
				// Copies the file in chunks of up to BUFFER_SIZE bytes until read reports the end
				// of the file.
				while ((count = in.read(buffer)) > 0)
					out.write(buffer, 0, count);
				out.closeEntry();
				in.close();
			}
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
