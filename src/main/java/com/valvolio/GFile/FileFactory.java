/*
 * Builds java.io.File objects without touching the disk. Each one-argument method wraps a path,
 * and each two-argument method resolves a name against a parent directory given as a String or a
 * File, so callers can use any of these equivalent entry points.
 */
package com.valvolio.GFile;

import java.io.File;

/**
 * Makes the java.io.File objects the app works on.
 */
public class FileFactory {
    public static File create(String path) {
        return new File(path);
    }

    public static File create(String dir, String name) {
        return new File(dir, name);
    }

    public static File createChild(File dir, String name) {
        return new File(dir, name);
    }

    public static File getFile(String path) {
        return new File(path);
    }

    public static File getFile(String dir, String name) {
        return new File(dir, name);
    }

    public static File getChild(String dir, String name) {
        return new File(dir, name);
    }

    public static File fromPath(String path) {
        return new File(path);
    }
}
