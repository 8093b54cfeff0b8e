/*
 * Plain holder for three string fields: text, lang and exId.
 */
package com.selvora.xianjian.entity;

public class QiQuTranslate {
    public String text;
    public String lang;
    public String exId;
}
