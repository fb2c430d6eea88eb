// Stand-in for the Parse Android SDK class com.parse.ParseException (not the real library).
package com.parse;

public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;
}
