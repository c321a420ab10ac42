/*
 * File filter that accepts only directories, for listing subfolders with File.listFiles.
 */
package com.valvolio.webdroid.servlet;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter {
	
	final explorer owner;

	DirectoryFilter(explorer owner) {
		this.owner = owner;
	}

	@Override
	public boolean accept(File file) {
		return file.isDirectory();
	}
}
