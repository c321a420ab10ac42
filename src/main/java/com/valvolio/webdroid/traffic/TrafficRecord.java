package com.valvolio.webdroid.traffic;

/**
 * This session's action counters, one field per column of the stats table.
 */
public class TrafficRecord {
    /**
     * Plain public counters with no locking; every field of a new record starts at zero.
     */
    public int upload;
    public int download;
    public int playMusic;
    public int playVideo;
    public int getGallery;
    public int copy;
    public int cut;
    public int rename;
    public int createDir;
    public int deleteFile;
    public int installs;
    public int read;
    public int openUrl;
    public int putClip;
}
