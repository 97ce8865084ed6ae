/*
 * Lets a Swing file chooser list every directory, plus the files whose name ends in a dot followed
 * by the given extension, ignoring case.
 */
package ru.evvalix.lls.monitor.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files with one extension.
 */
public class SimpleFilter extends FileFilter {

    private String extension;
    private String description;

    public SimpleFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    @Override
    public boolean accept(File file) {
        // Both sides are lowercased, so an extension of "xml" also accepts "TRUCK.XML".
        return file.isDirectory() || file.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }

    @Override
    public String getDescription() {
        return description;
    }
}
