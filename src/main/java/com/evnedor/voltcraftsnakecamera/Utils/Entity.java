/*
 * Holds two public static String values; neither is final, so any class can reassign them.
 */
package com.evnedor.voltcraftsnakecamera.Utils;

public class Entity {
    public  static  String VIDEO_MODLE = "videomodle";
    public static  String NPPHOTO_MODLE = "NPPHOTO_MODLE";

}
