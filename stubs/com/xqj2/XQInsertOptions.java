/*
 * Stand-in for the outside type com.xqj2.XQInsertOptions, which no registry here serves: an empty
 * options base class that BaseXXQInsertOptions extends.
 */
package com.xqj2;

public class XQInsertOptions {
}
