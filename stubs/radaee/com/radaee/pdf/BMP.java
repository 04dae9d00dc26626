/*
 * Stand-in for the Radaee PDF SDK, which no registry serves. Drawing into page bitmaps is the
 * SDK's renderer's work, which is not rebuilt: DrawRect draws nothing.
 */
package com.radaee.pdf;

public class BMP {
	public void DrawRect(int color, int x, int y, int width, int height, int mode) {
	}
}
