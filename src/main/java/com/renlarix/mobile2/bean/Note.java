/*
 * Declares an empty class with no fields, methods or constructors beyond the default.
 */
package com.renlarix.mobile2.bean;

public class Note {
}
