package com.valvolio.webdroid.servlet;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {
	
	final explorer owner;

	protected FileComparator(explorer owner) {
		this.owner = owner;
	}

	public int compareFiles(File first, File second) {
		int i = 0;
		if (first.isDirectory())
			i = 1;
		int j = 0;

		if (second.isDirectory()) {
			j = 1;
		}

		if (j == i)
			return first.getName().compareTo(second.getName());

		return j - i;
	}

	@Override
	public int compare(File o1, File o2) {
		return compareFiles(o1, o2);
	}
}
