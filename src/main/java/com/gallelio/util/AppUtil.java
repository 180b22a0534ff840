package com.gallelio.util;

/**
 * Holds the folder the reader unpacks books into (set by the splash, one sub-folder a book).
 */
public class AppUtil {
    private static String galleLioFolderRoot;

    public static void setGalleLioFolderRoot(String root) {
        galleLioFolderRoot = root;
    }

    /**
     * The folder set by the splash, or null when it has not run in this process.
     */
    public static String getGalleLioFolderRoot() {
        return galleLioFolderRoot;
    }
}
