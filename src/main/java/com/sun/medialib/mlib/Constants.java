package com.sun.medialib.mlib;

/**
 * Base of the codecs' constants interfaces. It holds no members of its own.
 */
public interface Constants {
}
