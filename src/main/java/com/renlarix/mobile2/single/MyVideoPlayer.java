/*
 * Declares an empty class with no fields or methods.
 */
package com.renlarix.mobile2.single;

public class MyVideoPlayer {
}
