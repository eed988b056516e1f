/*
 * Asset paths for the UI's background images and icons, resolved relative to the asset root.
 */
package de.dordavio.obvoto.ui;

/**
 * Common UI textures for access
 *
 * Class that contains constants for different assets like textures
 */
public class Constants {

    public static final String MENU_BACKGROUND = "images/g3067-high.png";
    public static final String UNDER_CONSTRUCTION_JPG = "images/underConstruction.jpg";
    public static final String WAITING_ROOM_PNG = "images/waiting_room_green.png";
    public static final String WHITE_BACKGROUND = "icons/white.png";
    public static final String WHITE_TRANSPARENT_BACKGROUND = "icons/white_transparent.png";
    /**
     * Eight spinner frames, numbered 1 to 8 in array order, so an index taken modulo the array
     * length steps through them.
     */
    public static final String[] SPINNER_ICONS = new String[]{
            "icons/Spinner-White-Frame-1-96.png",
            "icons/Spinner-White-Frame-2-96.png",
            "icons/Spinner-White-Frame-3-96.png",
            "icons/Spinner-White-Frame-4-96.png",
            "icons/Spinner-White-Frame-5-96.png",
            "icons/Spinner-White-Frame-6-96.png",
            "icons/Spinner-White-Frame-7-96.png",
            "icons/Spinner-White-Frame-8-96.png",
    };
}
