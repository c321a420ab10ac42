/*
 * Writes a single file, a folder tree or a list of both as a deflated zip archive to a caller's
 * output stream. zip and zipMoreFile wrap the stream, then either pass each folder to the
 * recursive zipDir or copy a plain file into one entry named after it. zipMoreFile also reports
 * each item to StatisticsHelper once it is written. Both finish by closing the zip stream, which
 * writes the archive's closing records and closes the given stream too, so the caller cannot write
 * to it afterwards.
 */
package com.valvolio.webdroid.util;

import com.valvolio.webdroid.statistics.StatisticsHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	
	/** 
     * Buffer size. 
     */  
	private static final int BUFFER = 16384;
	
    /**
     * Used for folder entries and to join nested entry names, so entry paths follow the host's
     * separator character.
     */
    private static final char separator = File.separatorChar;	
    
    
    /** 
     * Compress file and output it to stream. 
     *  
     * @param target_name the name of the file or a folder path will be compress. 
     * @param dest the output stream 
     * @throws Exception 
     */  
    public static void zip(String target_name, OutputStream dest) throws Exception {  
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));  
        out.setMethod(ZipOutputStream.DEFLATED);  
        File f = new File(target_name);  
        if (f.isDirectory()) {  
            // An empty prefix makes the folder itself the top-level entry, e.g. a folder docs
            // yields docs/ and docs/a.txt when the separator is '/'.
            zipDir(new File(f.getPath()), "", out);  
        } else {  
            FileInputStream fi = null;  
            BufferedInputStream origin = null;  
            byte data[] = new byte[16384];  
            try {  
                fi = new FileInputStream(new File(f.getPath()));  
                origin = new BufferedInputStream(fi, BUFFER);  
                // The zip stream writes the name in UTF-8, as it does for entries inside folders.
                ZipEntry entry = new ZipEntry(f.getName());  
                out.putNextEntry(entry);  
                int count;  
                // Copies in chunks of at most BUFFER bytes until read reports end of file with -1.
                while ((count = origin.read(data, 0, BUFFER)) != -1) {  
                    out.write(data, 0, count);  
                }  
            } finally {  
                // Errors while closing the input are swallowed so they cannot replace an exception
                // thrown during the copy.
                try {  
                    if (fi != null) {  
                        fi.close();  
                    }  
                    if (origin != null) {  
                        origin.close();  
                    }  
                } catch (Exception e) {  
                }  
            }  
        }  
        out.close();  
    }  
    
    
    /** 
     * Compress directory and its sub directory/file to stream. 
     *  
     * @param dir the folder to compress 
     * @param parent the parent directory of "dir" 
     * @param zos the output stream 
     */  
    private static boolean zipDir(File dir, String parent, ZipOutputStream zos) throws IOException {  
        // recursive  
        String dirEntryThis = parent + dir.getName() + separator ;  
        // A name ending in the separator with no data marks the folder, so empty folders still
        // appear in the archive.
        zos.putNextEntry(  
                new ZipEntry(dirEntryThis));  
        zos.closeEntry();  

        ZipEntry entry;   
        // listFiles returns null when the directory cannot be read; it is then left empty.
        File[] files = dir.listFiles();
        // The result is not read by zip or zipMoreFile, so an unreadable folder only shows up as
        // an empty folder entry.
        if (files == null) return false;
        for (File f: files) {   
            String entryName = dirEntryThis + f.getName();  
            if (f.isDirectory()) {  
                // Passing this folder's full entry path as the prefix makes names build up with
                // depth, e.g. a/b/c.txt.
                zipDir(f, dirEntryThis, zos);   
            } else {  
                FileInputStream in = null;  
                byte[] buffer = new byte[BUFFER];  
                try {  
                    in  = new FileInputStream(f);  
                    entry = new ZipEntry(entryName);  
                    zos.putNextEntry(entry);  
                    for (int read = 0; (-1 != (read = in.read(buffer))); )  
                        zos.write(buffer, 0, read);  
                } finally {  
                    // Closing the entry in finally ends it even when a read fails, before the
                    // exception reaches the caller.
                    if (in != null) in.close();  
                    zos.closeEntry();  
                }  
            }  
        }  
        return true;  
    }
    
    public static void zipMoreFile(List<File> strFiles ,OutputStream dest) throws Exception {

    	ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));  
    	out.setMethod(ZipOutputStream.DEFLATED);  
		// Each list item becomes a top-level entry, so two items with the same name give a
		// duplicate entry, which ZipOutputStream rejects with a ZipException.
		for(int i=0;i<strFiles.size();i++){
			File f = strFiles.get(i);
			if (f.isDirectory()) {  
				zipDir(new File(f.getPath()), "", out);  
				// Runs only after the whole folder has been written, so a failure inside zipDir
				// skips the statistics for it.
				StatisticsHelper.addDownloadDir(f);
			} else {  
				FileInputStream fi = null;  
				BufferedInputStream origin = null;  
				byte data[] = new byte[BUFFER];  
				try {  
					fi = new FileInputStream(new File(f.getPath()));  
					origin = new BufferedInputStream(fi, BUFFER);  
					ZipEntry entry = new ZipEntry(f.getName());  
					out.putNextEntry(entry);  
					int count;  
					while ((count = origin.read(data, 0, BUFFER)) != -1) {  
						out.write(data, 0, count);  
					}  
				} finally {  
					try {  
						if (fi != null) {  
							fi.close();  
						}  
						if (origin != null) {  
							origin.close();  
						}  
					} catch (Exception e) {  
					}  
				}
				// Records the file's content type and its size in bytes after its data is copied.
				StatisticsHelper.addDownloadData(Util.getContentType(f), f.length());
			}  
		}
		out.close(); 
	}
}
