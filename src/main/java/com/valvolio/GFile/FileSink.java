package com.valvolio.GFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * An output stream writing to a file, from its start or appended.
 */
public class FileSink extends FileOutputStream {
    public FileSink(File file) throws FileNotFoundException {
        super(file);
    }

    /**
     * Append false truncates the file on open, like the one-argument constructor; true writes
     * after its existing bytes.
     */
    public FileSink(File file, boolean append) throws FileNotFoundException {
        super(file, append);
    }
}
