/*
 * Writes DEFLATE-compressed ZIP archives to a stream the caller supplies. zipPath archives one
 * file or one directory tree, and zipPaths archives a list of both kinds and reports each item to
 * StatsReporter. Directories go through addToZip, which writes a folder entry and then recurses,
 * prefixing each entry name with the names of the folders above it. Closing the ZipOutputStream at
 * the end finishes the archive and also closes the caller's stream.
 */
package com.valvolio.webdroid.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.valvolio.GFile.FileFactory;
import com.valvolio.webdroid.stats.StatsReporter;

public class ZipUtils {

    public static void zipPath(String path, OutputStream os) throws IOException {
        FileInputStream fileInputStream = null;
        ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(os));
        zipStream.setMethod(ZipOutputStream.DEFLATED);
        File file = FileFactory.getFile(path);
        if (file.isDirectory()) {
            // The empty prefix puts the folder itself at the root: zipping "/sdcard/Photos" gives
            // the entries "Photos/" and "Photos/a.jpg".
            addToZip(FileFactory.getFile(file.getPath()), "", zipStream);
        } else {
            byte data[] = new byte[BUFFER];
            BufferedInputStream bufferedInputStream = null;
            try {
                fileInputStream = new FileInputStream(FileFactory.getFile(file.getPath()));
                bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER);
                // A single file becomes one entry named by its file name alone, without its
                // folders.
                ZipEntry entry = new ZipEntry(file.getName());
                zipStream.putNextEntry(entry);
                int count;
                while ((count = bufferedInputStream.read(data, 0, BUFFER)) != -1) {
                    zipStream.write(data, 0, count);
                }
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                } catch (Exception ex) {
                }
            }
        }
        zipStream.close();
    }

    public static void zipPaths(List<File> files, OutputStream os) throws IOException {
        FileInputStream fileInputStream = null;
        ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(os));
        zipStream.setMethod(ZipOutputStream.DEFLATED);
        // Each item sits at the archive root under its own name. Two files with the same name from
        // different folders therefore make putNextEntry throw a ZipException for the duplicate
        // entry.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (!file.isDirectory()) {
                // zip file
                byte data[] = new byte[BUFFER];
                BufferedInputStream bufferedInputStream = null;
                try {
                    fileInputStream = new FileInputStream(FileFactory.getFile(file.getPath()));
                    bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER);
                    ZipEntry entry = new ZipEntry(file.getName());
                    zipStream.putNextEntry(entry);
                    int count;
                    while ((count = bufferedInputStream.read(data, 0, BUFFER)) != -1) {
                        zipStream.write(data, 0, count);
                    }
                } finally {
                    try {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                        if (bufferedInputStream != null) {
                            bufferedInputStream.close();
                        }
                    } catch (Exception ex) {}
                }
                // A file's statistics are recorded after its bytes are written, as its MIME type
                // and length; a directory is reported as a whole.
                StatsReporter.addDownloadData(DeviceHelper.getFileMimeType(file), file.length());
            } else {
                addToZip(FileFactory.getFile(file.getPath()), "", zipStream);
                StatsReporter.addDownloadDir(file);
            }
        }
        zipStream.close();
    }

    private final static int BUFFER = 16384;
    /**
     * On Android this is '/', the separator that ZIP entry names use.
     */
    private final static char separator = File.separatorChar;

    /**
     * A name ending in the separator marks a directory entry, which is written empty before its
     * contents. path is the prefix from the enclosing folders, so with path "Photos/" and dir
     * "Trips" the entries start with "Photos/Trips/".
     */
    private static boolean addToZip(File dir, String path, ZipOutputStream zos) throws IOException {
        String currentPath = path + dir.getName() + separator;
        ZipEntry entry = new ZipEntry(currentPath);
        zos.putNextEntry(entry);
        zos.closeEntry();
        File[] files = dir.listFiles();
        // listFiles gives null when dir cannot be listed; the folder entry then stays in the
        // archive and false is returned.
        if (files == null) {
            return false;
        }
        for (File file : files) {
            String filePath = currentPath + file.getName();
            if (file.isDirectory()) {
                addToZip(file, currentPath, zos);
            } else {
                int readedBytes;
                byte buf[] = new byte[BUFFER];
                FileInputStream in = null;
                try {
                    in = new FileInputStream(file);
                    ZipEntry anEntry = new ZipEntry(filePath);
                    zos.putNextEntry(anEntry);
                    while ((readedBytes = in.read(buf)) != -1) {
                        zos.write(buf, 0, readedBytes);
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    // closeEntry runs even when a read fails, so the entry is finished before the
                    // exception leaves.
                    zos.closeEntry();
                }
            }
        }
        return true;
    }
}
