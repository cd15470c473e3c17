/*
 * Inherits all of its behaviour from DingCallBack and adds no members.
 */
package com.selviro.yxp.ddshare;

import com.umeng.socialize.media.DingCallBack;

public class DDShareActivity extends DingCallBack {
}
