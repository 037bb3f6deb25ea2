/*
 * Writes a directory tree into a zip file: createZip opens the output stream and starts at the top
 * directory, then addDirectory and addEntry call each other, one listing a directory and the other
 * either recursing into a subdirectory or copying a file's bytes into a new entry. Each level
 * passes down a name prefix built from the directory names above it. Any exception stops the walk
 * and reaches createZip's caller.
 */
package shop.func;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * The walk starts with an empty prefix, and the stream is flushed and closed only after the
     * whole tree has been written.
     */
    public static void createZip(String directoryPath, String zipFilePath) throws Exception {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
        addDirectory("", directoryPath, zos);
        zos.flush();
        zos.close();
    }

    private static void addEntry(String dirPath, String filePath, ZipOutputStream zos) throws Exception {
        File file = new File(filePath);
        // Subdirectories go back to addDirectory, which is how the recursion descends.
        if (file.isDirectory()) {
            addDirectory(dirPath, filePath, zos);
            return;
        }
        byte[] buf = new byte[1024];
        int len;
        FileInputStream in = new FileInputStream(filePath);
        // The entry must be opened before the copy loop so the bytes land in it; its name is the
        // prefix followed directly by the file name.
        zos.putNextEntry(new ZipEntry(dirPath + "" + file.getName()));
        // read returns -1 at end of file, so this copies chunks of up to 1024 bytes until the file
        // is exhausted.
        while ((len = in.read(buf)) > 0) {
            zos.write(buf, 0, len);
        }
        in.close();
    }

    private static final String nullListMessage;

    private static void addDirectory(String dirPath, String directoryPath, ZipOutputStream zos) throws Exception {
        File dir = new File(directoryPath);
        // File.list returns null when the path is not a listable directory; requireNonNull then
        // throws a NullPointerException carrying nullListMessage.
        String[] fileList = dir.list();
        String dirName;
        try {
            for (String fileName : Objects.requireNonNull(fileList, nullListMessage)) {
                // At the top level the prefix is just this directory's name; deeper levels append
                // it to the incoming prefix.
                if (dirPath.isEmpty()) {
                    dirName = dir.getName();
                } else {
                    dirName = dirPath + "" + dir.getName();
                }
                addEntry(dirName, directoryPath + "" + fileName, zos);
            }
        } catch (IOException e) {
            // an I/O error stops the archive and is passed to createZip's caller
            throw e;
        }
    }

    // decodes the message used when a directory cannot be listed
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 70;
                    break;
                case 4:
                    mask = 81;
                    break;
                case 5:
                    mask = 40;
                    break;
                default:
                    mask = 46;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (85 ^ mask));
            index++;
        } while (index < chars.length);
        nullListMessage = new String(chars).intern();
    }
}
