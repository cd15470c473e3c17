package com.selviro.yxp.utils;

public class FileUriUtil {

    /**
     * The last path segment of a URL, without query or fragment: ".../a/b.pdf?x=1" gives "b.pdf".
     */
    public static String getName(String url) {
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
