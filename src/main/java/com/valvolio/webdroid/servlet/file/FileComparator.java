/*
 * Orders files so that directories come before plain files. Files of the same kind are ordered by
 * name using String.compareTo, which is case-sensitive.
 */
package com.valvolio.webdroid.servlet.file;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File>
{
    final com.valvolio.webdroid.servlet.explorer owner;
    
    protected FileComparator(com.valvolio.webdroid.servlet.explorer owner)
    {
        super();
        this.owner = owner;
    }
    
    public int compareFiles(File file1, File file2)
    {
        int lhs = file1.isDirectory() ? 1 : 0;
        int rhs = file2.isDirectory() ? 1 : 0;
        if(rhs == lhs)
        {
            return file1.getName().compareTo(file2.getName());
        }
        else
        {
            // If file1 is a directory and file2 is not, lhs is 1 and rhs is 0, so -1 puts file1
            // first.
            return rhs - lhs;
        }
    }

    @Override
    public int compare(File lhs, File rhs)
    {
        return compareFiles(lhs, rhs);
    }

}
