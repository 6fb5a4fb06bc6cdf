/*
 * Static helpers for copying files or streams and for splitting an SQL script into statements.
 * Every copy overload closes both of its endpoints when it finishes, even after a failure. The
 * path and File overloads funnel into the FileChannel copy. The parseSqlFile overloads wrap their
 * input in a BufferedReader and pass it to one parser, which drops comment lines, blank lines and
 * brace blocks, joins the rest, and splits on semicolons.
 */
package com.briralix.ddcharactersheet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.channels.FileChannel;

public class FileHelper {

    /**
     * Copies in 1024-byte chunks until read returns 0 or less. The nested finally blocks flush and
     * close the output, then close the input, even if an earlier step throws.
     */
    public static void copyFile(InputStream fromFile, OutputStream toFile) throws IOException {
        byte[] buffer = new byte[1024];
        int length;

        try {
            while ((length = fromFile.read(buffer)) > 0) {
                toFile.write(buffer, 0, length);
            }
        } finally {
            try {
                if (toFile != null) {
                    try {
                        toFile.flush();
                    } finally {
                        toFile.close();
                    }
                }
            } finally {
                if (fromFile != null) {
                    fromFile.close();
                }
            }
        }
    }

    public static void copyFile(String source, String dest) throws IOException {
        copyFile(new File(source), new File(dest));
    }

    /**
     * If opening the destination throws, the already opened source is closed before the exception
     * is rethrown.
     */
    public static void copyFile(File source, File dest) throws IOException {
        FileInputStream fis = new FileInputStream(source);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(dest);
        } catch (IOException e) {
            fis.close();
            throw e;
        }
        // With the static types FileInputStream and FileOutputStream, this call resolves to the
        // channel-based overload, not the generic stream loop.
        copyFile(fis, fos);
    }

    /**
     * Transfers from the source channel starting at byte 0 for the source's full size, then closes
     * both channels in nested finally blocks.
     */
    public static void copyFile(FileInputStream fis, FileOutputStream fos) throws IOException {
        FileChannel src = fis.getChannel();
        FileChannel dest = fos.getChannel();

        try {
            src.transferTo(0, src.size(), dest);
        } finally {
            try {
                if(src != null) {
                    src.close();
                }
            } finally {
                if(dest != null) {
                    dest.close();
                }
            }
        }
    }

    /**
     * Opens the named file with FileReader and parses it. The path is read from the file system.
     */
    public static String[] parseSqlFile(String asset) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(asset));
        return parseSqlFile(reader);
    }

    public static String[] parseSqlFile(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        return parseSqlFile(reader);
    }

    public static String[] parseSqlFile(Reader r) throws IOException {
        BufferedReader reader = new BufferedReader(r);
        return parseSqlFile(reader);
    }

    public static String[] parseSqlFile(BufferedReader reader) throws IOException {

        StringBuilder buffer = new StringBuilder();

        String line;
        // Holds the opener of the multi-line block being skipped, or null when outside one.
        String currentMultiLineMarkup = null;
        while ((line = reader.readLine()) != null) {

            line = line.trim();

            // handle multi-line
            if (currentMultiLineMarkup != null) {

                if (currentMultiLineMarkup.equals("/*") && line.endsWith("*/")) {

                    currentMultiLineMarkup = null;
                }
                else if (currentMultiLineMarkup.equals("{") && line.endsWith("}")) {

                    currentMultiLineMarkup = null;
                }
                continue;

            }
            else {

                if (line.startsWith("/*")) {

                    if (!(line.endsWith("*/"))) {

                        currentMultiLineMarkup = "/*";
                    }
                    continue;
                }
                else if (line.startsWith("{")) {

                    if (!(line.endsWith("}"))) {

                        currentMultiLineMarkup = "{";
                    }
                    continue;
                }
                else if (line.startsWith("--") || line.equals("")) {

                    continue;
                }


                // A space keeps the last word of one line apart from the first of the next.
                buffer.append(' ').append(line);
            }
        }

        // Closes the reader, which also closes the wrapped source. Splitting on ";" leaves a
        // leading space on each piece and discards trailing empty pieces. For example, "a;" and
        // "b;" give " a" and " b". An input with no kept lines gives one empty string.
        reader.close();
        return buffer.toString().split(";");
    }
}
