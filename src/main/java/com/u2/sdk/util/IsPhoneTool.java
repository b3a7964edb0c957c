/*
 * Declares an empty public class with no fields or methods.
 */
package com.u2.sdk.util;

public class IsPhoneTool {
}
