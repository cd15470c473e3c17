/*
 * Serializable base class with a no-arg constructor for model classes.
 */
package com.selviro.yxp.base;

import java.io.Serializable;

public class BaseModel implements Serializable {

    public BaseModel(){}

}
