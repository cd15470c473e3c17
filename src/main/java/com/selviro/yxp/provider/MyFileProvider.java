/*
 * Adds nothing to FileProvider; FileOpenUtils calls getUriForFile on it with the authority
 * packageName + ".myprovider".
 */
package com.selviro.yxp.provider;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
