/*
 * Stand-in for the Radaee PDF SDK, which no registry serves: Document opens files by path, so
 * the stream holds nothing.
 */
package com.radaee.util;

public class PDFFileStream {
}
