/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.selviro.yxp.bean;

public class EmptyModel {
}
