/*
 * Stand-in for the Radaee PDF SDK, which no registry serves: only the members this project calls,
 * with opening, page count, page text and links handed on to PDFBox.
 */
package com.radaee.pdf;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;

public class Document {
	public interface PDFFontDelegate {
		String GetExtFont(String collection, String font_name, int flags, int[] cb_size);
	}

	private PDDocument m_doc;

	/**
	 * Returns 0 when open, -1 for a missing or wrong password, -3 for a missing or unreadable file.
	 */
	public int Open(String path, String password) {
		Close();
		File file = new File(path);
		if (!file.isFile() || !file.canRead())
			return -3;
		try {
			m_doc = Loader.loadPDF(file, password == null ? "" : password);
			return 0;
		} catch (InvalidPasswordException e) {
			return -1;
		} catch (IOException e) {
			return -3;
		}
	}

	public int GetPageCount() {
		return m_doc == null ? 0 : m_doc.getNumberOfPages();
	}

	public Page GetPage(int pageno) {
		return new Page(m_doc, pageno);
	}

	public float GetPageWidth(int pageno) {
		return box(pageno).getWidth();
	}

	public float GetPageHeight(int pageno) {
		return box(pageno).getHeight();
	}

	private PDRectangle box(int pageno) {
		return m_doc.getPage(pageno).getMediaBox();
	}

	public void Close() {
		if (m_doc == null)
			return;
		try {
			m_doc.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_doc = null;
	}
}
