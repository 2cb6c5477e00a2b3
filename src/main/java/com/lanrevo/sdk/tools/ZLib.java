/*
 * Compresses and decompresses byte data as raw deflate streams without a zlib header or checksum.
 * The byte-array overloads wrap the data in a ByteArrayInputStream and delegate to the stream
 * overloads. Those copy the data in 1024-byte chunks through a DeflaterOutputStream or
 * InflaterOutputStream into a ByteArrayOutputStream. Any failure inside the main block yields null
 * rather than an exception.
 */
package com.lanrevo.sdk.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

public class ZLib {

    public static byte[] compress(byte[] data) {
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        byte[] outData = compress(input);
        try {
            input.close();
        } catch (Throwable tr) {
        }
        return outData;
    }

    public static byte[] compress(ByteArrayInputStream input) {
        byte[] output = null;
        ByteArrayOutputStream outputStream = null;
        DeflaterOutputStream dos = null;

        try {
            outputStream = new ByteArrayOutputStream();
            // Raw deflate stream (no zlib header)
            Deflater compress = new Deflater(Deflater.BEST_COMPRESSION, true);
            dos = new DeflaterOutputStream(outputStream, compress);

            byte[] buffer = new byte[1024];
            int read;

            // ByteArrayInputStream.read returns -1 at the end and never returns 0 for a non-empty
            // buffer, so the loop stops exactly at end of input.
            while ((read = input.read(buffer, 0, buffer.length)) > 0) {
                dos.write(buffer, 0, read);
            }

            dos.flush();

            try {
                // Closing finishes the deflate stream and writes its final block, which flush
                // alone does not do. Reading outputStream before this would give truncated data.
                dos.close();
                // Cleared so the cleanup below does not close the stream a second time.
                dos = null;
            } catch (Throwable tr) {
            }

            output = outputStream.toByteArray();
            // Closing the stream does not end a Deflater that was supplied by the caller, so its
            // native memory is released here.
            compress.end();
        } catch (Throwable tr) {
        }

        if (dos != null) {
            try {
                dos.close();
            } catch (Throwable tr) {
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Throwable tr) {
            }
        }

        return output;
    }

    public static byte[] uncompress(byte[] data) {
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        byte[] outData = uncompress(input);
        try {
            input.close();
        } catch (Throwable tr) {
        }
        return outData;
    }

    public static byte[] uncompress(ByteArrayInputStream input) {
        byte[] output = null;
        ByteArrayOutputStream decompBAOS = null;
        InflaterOutputStream ios = null;
        try {
            decompBAOS = new ByteArrayOutputStream();
            // Raw inflate stream (no zlib header)
            Inflater decompress = new Inflater(true);
            ios = new InflaterOutputStream(decompBAOS, decompress);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer, 0, buffer.length)) > 0) {
                ios.write(buffer, 0, read);
            }

            ios.flush();

            try {
                // Closing finishes inflation and writes any remaining output before decompBAOS is
                // read.
                ios.close();
                ios = null;
            } catch (Throwable throwable) {
            }
            output = decompBAOS.toByteArray();
            // Ends the caller-supplied Inflater, which closing the stream leaves open.
            decompress.end();
        } catch (Throwable tr) {
        }

        if (ios != null) {
            try {
                ios.close();
            } catch (Throwable tr) {
            }
        }

        if (decompBAOS != null) {
            try {
                decompBAOS.close();
            } catch (Throwable tr) {
            }
        }

        return output;
    }

}
