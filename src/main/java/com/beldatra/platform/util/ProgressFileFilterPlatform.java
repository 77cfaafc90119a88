package com.beldatra.platform.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for file choose dialog in Beldatra system.
 * <P>
 * File Name                 ProgressFileFilterPlatform.java
 * </P><P>
 * Class Name                com.beldatra.platform.util.ProgressFileFilterPlatform
 * </P>
 */
public class ProgressFileFilterPlatform extends FileFilter {
    /** The filter file suffix. */
    private String suffix;
    /** The filter description. */
    private String desc;
    
    /**
     * Constructs a file filter with specific file suffix and description.
     * @param suffix File suffix
     * @param desc Description
     */
    public ProgressFileFilterPlatform(String suffix, String desc) {
        // The suffix is given without the dot, for example "ini". The description is the text
        // shown in the filter list.
        this.suffix = suffix;
        this.desc = desc;
    }

    /**
     * @return the suffix
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     * The suffix that a chooser's filter gives a typed name.
     * @param filter the chooser's file filter
     * @return the suffix with its dot, or "" for a filter of another type, such as accept-all
     */
    public static String dottedSuffix(FileFilter filter) {
        return filter instanceof ProgressFileFilterPlatform
            ? "." + ((ProgressFileFilterPlatform) filter).getSuffix() : "";
    }
    
    /* (non-Javadoc)
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    @Override
    public boolean accept(File file) {
        // folder can pass
        // or the file path sufix equals filter sufix
        if (!file.isDirectory()
                && !file.getPath().toLowerCase().endsWith("." + suffix)) {
            return false;
        }
        return true;
    }
    
    /* (non-Javadoc)
     * @see javax.swing.filechooser.FileFilter#getDescription()
     */
    @Override
    public String getDescription() {
        return desc;
    }

}
