package com.pelnonix.android.util;

import com.pelnonix.android.data.DataBlobStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Byte and file helpers for the tasks and the data classes, and the Date form DataBlobStream has
 * no type for.
 */
public class DataUtil
{
	/**
	 * Reads to the end of the stream; the caller closes it.
	 */
	public static byte[] readInputStream(InputStream input) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = input.read(buffer)) != -1)
			out.write(buffer, 0, len);
		return out.toByteArray();
	}

	public static byte[] readFile(File file) throws IOException
	{
		FileInputStream in = new FileInputStream(file);
		try {
			return readInputStream(in);
		}
		finally {
			in.close();
		}
	}

	/**
	 * Replaces the file's contents with data.
	 */
	public static void writeFile(File file, byte[] data) throws IOException
	{
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		}
		finally {
			out.close();
		}
	}

	/**
	 * Creates the missing parent folders, then the empty file if it does not exist yet.
	 */
	public static void createFileRecursive(File file) throws IOException
	{
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		file.createNewFile();
	}

	/**
	 * A date is stored as its milliseconds since 1970; a null date is not written at all.
	 */
	public static void writeDate(DataBlobStream stream, String name, Date date)
	{
		if (date != null)
			stream.write(name, date.getTime());
	}

	/**
	 * null when nothing was written under name.
	 */
	public static Date readDate(DataBlobStream stream, String name)
	{
		return stream.has(name) ? new Date(stream.readLong(name)) : null;
	}
}
