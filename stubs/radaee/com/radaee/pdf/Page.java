/*
 * Stand-in for the Radaee PDF SDK, which no registry serves: a page's text and link
 * annotations, read with PDFBox.
 */
package com.radaee.pdf;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.IOException;

public class Page {
	public class Annotation {
		private final PDAnnotation m_annot;

		Annotation(PDAnnotation annot) {
			m_annot = annot;
		}

		/**
		 * The address of a URI link, else null.
		 */
		public String GetURI() {
			if (!(m_annot instanceof PDAnnotationLink))
				return null;
			PDAction action = ((PDAnnotationLink) m_annot).getAction();
			return action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
		}

		public String GetPopupSubject() {
			return m_annot.getCOSObject().getString(COSName.SUBJ);
		}

		public void SetPopupSubject(String subject) {
			m_annot.getCOSObject().setString(COSName.SUBJ, subject);
		}

		public String GetPopupText() {
			return m_annot.getContents();
		}

		public void SetPopupText(String text) {
			m_annot.setContents(text);
		}
	}

	private final PDDocument m_doc;
	private final int m_pageno;

	Page(PDDocument doc, int pageno) {
		m_doc = doc;
		m_pageno = pageno;
	}

	/**
	 * The page's text, or "" when it cannot be read.
	 */
	public String GetText() {
		try {
			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setStartPage(m_pageno + 1);
			stripper.setEndPage(m_pageno + 1);
			return stripper.getText(m_doc);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * The topmost annotation whose rectangle holds the point, in PDF units from the page's
	 * lower left corner; null when there is none.
	 */
	public Annotation GetAnnotFromPoint(float x, float y) {
		Annotation found = null;
		try {
			for (PDAnnotation annot : m_doc.getPage(m_pageno).getAnnotations())
				if (annot.getRectangle() != null && annot.getRectangle().contains(x, y))
					found = new Annotation(annot);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return found;
	}
}
