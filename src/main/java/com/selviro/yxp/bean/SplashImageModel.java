/*
 * Reply data with one image path, read-only once Gson fills it.
 */
package com.selviro.yxp.bean;

public class SplashImageModel {

    private String imgPath;

    public String getImgPath() {
        return imgPath;
    }
}
