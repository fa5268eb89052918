/*
 * Loads the codec's message bundle once, when the class initialises, and returns the text for a
 * key; an unknown key throws MissingResourceException.
 */
package com.sun.medialib.codec.jpeg;

import java.util.ResourceBundle;

/**
 * Looks up the JPEG codec's messages in the bundle <code>messages.properties</code> beside this
 * class.
 */
class JPEGI18N {
    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.sun.medialib.codec.jpeg.messages");

    static String getString(String key) {
        return bundle.getString(key);
    }
}
