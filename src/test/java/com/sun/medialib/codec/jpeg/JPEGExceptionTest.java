/*
 * Checks that JPEGException takes its text from the message bundle: from a known state code, from
 * a key name passed directly, and from unknown code 99, which gets the same generic text as key
 * JPEGException0.
 */
package com.sun.medialib.codec.jpeg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JPEGExceptionTest implements Constants {

    @Test
    public void messagesComeFromTheBundle() {
        String name = JPEGException.class.getName() + ": ";
        assertEquals(name + "Bad Huffman table", new JPEGException(BADHUFFMANTABLE).toString());
        assertEquals("JPEG codec error", new JPEGException("JPEGException0").getMessage());
        assertEquals(name + "JPEG codec error", new JPEGException(99).toString());
    }
}
