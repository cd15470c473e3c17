/*
 * Compares a given four-part version string with the installed app's version name, which
 * getVersionName reads from the PackageManager. isLastestVersion walks the parts from left to
 * right, and the first part that differs decides the answer.
 */
package com.selviro.yxp.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.xutils.x;

public class AppUtil {
    public static boolean isLastestVersion(String versionnew){
        String versionnow = getVersionName();
        String[] nowsplit = versionnow.split("\\.");
        String[] newsplig = versionnew.split("\\.");
        if(Integer.parseInt(newsplig[0])<=Integer.parseInt(nowsplit[0])){
            if(Integer.parseInt(newsplig[0])==Integer.parseInt(nowsplit[0])){
                if(Integer.parseInt(newsplig[1])<=Integer.parseInt(nowsplit[1])){
                    if(Integer.parseInt(newsplig[1])==Integer.parseInt(nowsplit[1])){
                        if(Integer.parseInt(newsplig[2])<=Integer.parseInt(nowsplit[2])){
                            if(Integer.parseInt(newsplig[2])==Integer.parseInt(nowsplit[2])){
                                if(Integer.parseInt(newsplig[3])<=Integer.parseInt(nowsplit[3])){
                                    return true;
                                }else{
                                    return false;
                                }
                            }else{
                                return true;
                            }
                        }else{
                            return false;
                        }
                    }else{
                        return true;
                    }
                }else{
                    return false;
                }
            }else {
                return true;
            }
        }else{
            return false;
        }
    }
    public static String getVersionName() {
        PackageManager packageManager = x.app().getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(x.app().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The empty name returned here makes parseInt throw if it is passed on to
            // isLastestVersion.
            return "";
        }
        return versionName;
    }
}
