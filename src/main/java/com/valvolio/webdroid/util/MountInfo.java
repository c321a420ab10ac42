/*
 * Holds one mount-table line and turns text in that format into a list of them. Each line gives
 * the device, mount point, file system type, options, dump flag and pass number, in that order.
 */
package com.valvolio.webdroid.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class MountInfo {
    public String device;
    public String mountPoint;
    public String fileSystem;
    public String options;
    public int dump;
    public int pass;

    static List<MountInfo> parseMounts(String content) {
        try {
            BufferedReader reader = new BufferedReader(new StringReader(content));
            List<MountInfo> list = new ArrayList<>();
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Fields are split on single spaces, and lines with fewer than six pieces are
                    // skipped. A non-numeric fifth or sixth piece throws NumberFormatException and
                    // ends the whole parse.
                    String[] pieces = line.split(" ");
                    if (pieces.length >= 6) {
                        MountInfo mountInfo = new MountInfo();
                        mountInfo.device = pieces[0];
                        mountInfo.mountPoint = pieces[1];
                        mountInfo.fileSystem = pieces[2];
                        mountInfo.options = pieces[3];
                        mountInfo.dump = Integer.parseInt(pieces[4]);
                        mountInfo.pass = Integer.parseInt(pieces[5]);
                        list.add(mountInfo);
                    }
                }
                return list;
            } finally {
                try {
                    // A close failure is only printed, so the parsed list is still returned.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Unable to open /proc/mounts to get mountpoint info");
        }
    }
}
