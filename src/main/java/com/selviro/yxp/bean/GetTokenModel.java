/*
 * MainActivity gets this from tokenpassenger.register and saves token and aeskey; userid is not
 * saved there.
 */
package com.selviro.yxp.bean;

public class GetTokenModel {

    private String token;
    private String aeskey;
    private String userid;

    public String getToken() {
        return token;
    }

    public String getAeskey() {
        return aeskey;
    }

    public String getUserid() {
        return userid;
    }
}
