/*
 * Helpers for SOAP data. Dates are parsed and formatted, returning null or "" on ParseException. A
 * named PropertyInfo can be built for a request. Response values are read as string, boolean, int
 * or float, with null, empty or "anyType{}" values giving fixed defaults.
 */
package sa.gov.brivetra.eservices.vaccination.commons.utils;

import com.libs.common.CommonHelper;

import java.text.ParseException;
import java.util.Date;

import org.ksoap2.serialization.PropertyInfo;

public class Type {

    public static Date getDate(String date, String format) {

        Date returnValue = null;
        try {
            returnValue = CommonHelper.getDate(date, format);
        } catch (ParseException e) {
        }
        return returnValue;
    }
    public static String getDateAsString(Date date, String format) {

        String returnValue = "";
        try {
            // Unlike DateUtil.getDateAsString, no locale is passed here.
            returnValue = CommonHelper.getDateAsString(date, format);
        } catch (ParseException e) {
        }
        return returnValue;
    }
    public static PropertyInfo createProperty(String name, Object value) {
        PropertyInfo p = new PropertyInfo();
        p.setName(name);
        p.setValue(value);
        return p;
    }

    // "anyType{}" is how an empty SOAP value is rendered; treat it as an empty string
    public static String getString(Object obj) {
        if (obj != null && !obj.toString().equals("anyType{}")) {
            return obj.toString();
        }
        return "";
    }

    public static boolean getBool(Object obj) {
        // An empty value gives false; otherwise parseBoolean is true only for "true", ignoring
        // case.
        return (CommonHelper.stringIsNullOrEmpty(getString(obj)))?false:Boolean.parseBoolean(getString(obj));
    }

    public static int getInt(Object obj) {
        // An empty value gives -1, which cannot be told apart from a real -1. Non-numeric text
        // throws NumberFormatException.
        return (CommonHelper.stringIsNullOrEmpty(getString(obj)))?-1:Integer.parseInt(getString(obj));
    }
    public static float getFloat(Object obj) {
        // Uses the same -1 default as getInt; malformed text throws NumberFormatException.
        return (CommonHelper.stringIsNullOrEmpty(getString(obj)))?-1:Float.parseFloat(getString(obj));
    }
}
