/*
 * Wraps an HttpTask with a one-entry fallback cache. execute tries the network first and writes
 * each successful body to m_file; it reads the file back only when the request throws. The file
 * holds an int length and the request URI's bytes, then an int length and the body, written with
 * DataOutputStream. loadCache returns the body only when the stored URI equals the current one, so
 * an entry written for another request is ignored. A null file turns off both reading and writing.
 */
package com.pelnonix.android.task;

import android.net.Uri;

import com.pelnonix.android.util.DataUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CacheHttpTask extends Task<byte[]>
{
    private HttpTask m_task;
    private File m_file;

    public CacheHttpTask(HttpTask task, File file)
    {
        m_task = task;
        m_file = file;
    }

    @Override
    public byte[] execute() throws Exception
    {
        byte[] data;
        Uri uri = m_task.buildUri();

        try {
            data = m_task.execute();
            cacheResult(uri, data);
        }
        catch(Exception e) {
            // On network failure the code falls back to the cached body. The original exception is
            // rethrown only when no matching entry exists.
            data = loadCache(uri);
            if(data == null) // If no cache, throw error
                throw e;
        }

        return data;
    }

    protected void cacheResult(Uri uri, byte[] data)
    {
        try {
            if(m_file == null)
                return; // Disabled
            if(!m_file.exists())
                DataUtil.createFileRecursive(m_file);
            // This check also covers a failed creation or a path that is a directory.
            if(!m_file.isFile() || !m_file.canWrite())
                return;

            FileOutputStream fs = new FileOutputStream(m_file);
            DataOutputStream out = new DataOutputStream(fs);

            try {
                byte[] ubytes = uri.toString().getBytes();
                out.writeInt(ubytes.length);
                out.write(ubytes);
                out.writeInt(data.length);
                out.write(data);
            }
            finally {
                out.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected byte[] loadCache(Uri uri)
    {
        try {
            if(m_file == null)
                return null; // Disabled
            if(!m_file.exists() || !m_file.isFile() || !m_file.canRead())
                return null;

            FileInputStream fs = new FileInputStream(m_file);
            DataInputStream in = new DataInputStream(fs);

            try {
                int len = in.readInt();
                // A zero or negative length is treated as a missing or corrupt entry instead of
                // being used to size an array.
                if(len <= 0) {
                    return null;
                }

                byte[] ubytes = new byte[len];
                in.read(ubytes);
                if(uri.compareTo(Uri.parse(new String(ubytes))) != 0) {
                    return null;
                }

                len = in.readInt();
                if(len <= 0) {
                    return null;
                }

                byte[] data = new byte[len];
                in.read(data);
                return data;
            }
            finally {
                in.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
