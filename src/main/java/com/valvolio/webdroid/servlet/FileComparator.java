/*
 * Orders files so that directories come before plain files, and sorts by case-sensitive name
 * within each group.
 */
package com.valvolio.webdroid.servlet;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {
	
	final explorer owner;

	protected FileComparator(explorer owner) {
		this.owner = owner;
	}

	public int compareFiles(File first, File second) {
		int lhs = 0;
		if (first.isDirectory())
			lhs = 1;
		int rhs = 0;

		if (second.isDirectory()) {
			rhs = 1;
		}

		if (rhs == lhs)
			return first.getName().compareTo(second.getName());

		// Example: a directory against a file gives 0 - 1 = -1, so the directory sorts first.
		return rhs - lhs;
	}

	@Override
	public int compare(File o1, File o2) {
		return compareFiles(o1, o2);
	}
}
