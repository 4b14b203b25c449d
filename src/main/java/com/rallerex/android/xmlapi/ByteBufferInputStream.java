package com.rallerex.android.xmlapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A cached response held in a byte buffer, read through streams of its own.
 */
public class ByteBufferInputStream {
    private final ByteBuffer _buffer;

    public ByteBufferInputStream(ByteBuffer buffer) {
        _buffer = buffer;
    }

    /**
     * Maps the file read-only. Returns null for a null file or one that can't be read, which the
     * callers take as a cache miss.
     */
    public static ByteBufferInputStream open(File file) {
        if (file == null) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file); FileChannel channel = in.getChannel()) {
            return new ByteBufferInputStream(channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size()));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Each stream reads the whole buffer from its start, independently of the others.
     */
    public InputStream getInputStream() {
        final ByteBuffer buffer = _buffer.duplicate();
        return new InputStream() {
            @Override
            public int read() {
                return buffer.hasRemaining() ? (buffer.get() & 0xFF) : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                if (len == 0) {
                    return 0;
                }
                if (!buffer.hasRemaining()) {
                    return -1;
                }
                len = Math.min(len, buffer.remaining());
                buffer.get(b, off, len);
                return len;
            }

            @Override
            public int available() {
                return buffer.remaining();
            }
        };
    }
}
