/*
 * Stand-in for the image entry of the multi-image selector (me.nereo.multi_image_selector, obfuscated
 * names kept), which no registry serves: one image file shown in the selector's grid.
 */
package me.nereo.multi_image_selector.b;

public class b_2 {

    /** Absolute path of the image file. */
    public String a;

    public b_2(String path) {
        a = path;
    }
}
