/*
 * Stand-in for the Radaee PDF SDK, which no registry serves: the SDK's search state, which the
 * app declares but never uses.
 */
package com.radaee.view;

public class PDFVFinder {
}
