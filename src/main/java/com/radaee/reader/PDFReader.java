package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one page of a Document at a time, fitted to the view, as a blank sheet with its number
 * (rendering is the PDF SDK's work). A horizontal swipe turns the page; a tap reaches the click
 * listener, then the listener's OnAnnotClicked for a link under it or OnNothingClicked. Search
 * steps through the hits of a term in the document's text.
 */
public class PDFReader extends View {

	public interface PDFReaderListener {
		void OnPageChanged(int pageno) throws IOException;
		void OnNothingClicked();
		void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);
		void OnOpenURI(String uri);
		void OnOpenJS(String js);
		void OnOpen3D(String path);
		void OnOpenAttachment(String path);
		void OnOpenSound(int[] paras, String path);
		void OnOpenMovie(String path);
		void OnSelectEnd(String sel_text);
		void OnPageModified(int pageno);
		void OnZoomStart();
		void OnZoomEnd();
		void OnSearchResultFound(String message);
	}

	/** true when the next PDFFind goes to the first hit of the term */
	public boolean firstSearch = false;
	/** 1-based number of the hit shown, 0 before the first */
	public int searchCount = 0;

	private Document m_doc;
	private PDFReaderListener m_listener;
	private int m_pageno;
	private List<Integer> m_hits;
	private Page.Annotation m_annot;
	private float m_down_x, m_down_y;
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PDFReader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the document's first page.
	 */
	public void PDFOpen(Document doc, boolean rtol, PDFReaderListener listener) {
		m_doc = doc;
		m_listener = listener;
		m_pageno = 0;
		m_annot = null;
		resetSearch();
		invalidate();
	}

	public Document PDFGetDoc() {
		return m_doc;
	}

	public void PDFClose() {
		m_doc = null;
		m_listener = null;
		m_annot = null;
		resetSearch();
	}

	/**
	 * Shows the 0-based page and reports it through OnPageChanged; the page already shown and
	 * pages outside the document are ignored.
	 */
	public void PDFGotoPage(int pageno) {
		if (m_doc == null || pageno == m_pageno || pageno < 0 || pageno >= m_doc.GetPageCount())
			return;
		m_pageno = pageno;
		invalidate();
		try {
			m_listener.OnPageChanged(pageno);
		} catch (IOException e) {
			Log.e("PDFReader", "page change", e);
		}
	}

	/**
	 * Collects the pages of every hit of the text, in document order.
	 */
	public void PDFFindStart(String text, boolean match_case, boolean whole_word, PDFReader reader) {
		m_hits = new ArrayList<Integer>();
		String word = whole_word ? "\\b" : "";
		Pattern pattern = Pattern.compile(word + Pattern.quote(text) + word,
				match_case ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		for (int pageno = 0; m_doc != null && pageno < m_doc.GetPageCount(); pageno++) {
			Matcher matcher = pattern.matcher(m_doc.GetPage(pageno).GetText());
			while (matcher.find())
				m_hits.add(pageno);
		}
	}

	/**
	 * Shows the page of the next (1) or previous (-1) hit; the first hit when firstSearch is set.
	 * Past the first or last hit nothing moves; with no hit at all the listener is told.
	 */
	public void PDFFind(int dir, PDFReader reader) {
		if (m_hits == null || m_hits.isEmpty()) {
			if (m_listener != null)
				m_listener.OnSearchResultFound("No Result Found");
			return;
		}
		int next = firstSearch ? 1 : searchCount + dir;
		if (next < 1 || next > m_hits.size())
			return;
		searchCount = next;
		PDFGotoPage(m_hits.get(next - 1));
	}

	public void resetSearch() {
		m_hits = null;
	}

	/**
	 * Performs the annotation last clicked: a URI link goes to OnOpenURI.
	 */
	public void PDFPerformAnnot() {
		String uri = m_annot == null ? null : m_annot.GetURI();
		m_annot = null;
		if (uri != null && m_listener != null)
			m_listener.OnOpenURI(uri);
	}

	public void PDFSetSelect() {
	}

	public void PDFSetInk(int code) {
	}

	public void PDFSetRect(int code) {
	}

	public void PDFSetEllipse(int code) {
	}

	public void PDFSetNote() {
	}

	public void PDFSetLine(int code) {
	}

	public void PDFSetStamp(int code) {
	}

	public void PDFCancel() {
	}

	public void PDFEndAnnot() {
	}

	public void PDFRemoveAnnot() {
	}

	public boolean PDFCanSave() {
		return false;
	}

	public boolean PDFSetSelMarkup(int type) {
		return false;
	}

	/**
	 * Where the page shown sits in the view: fitted whole and centred.
	 */
	private RectF pageRect() {
		float width = m_doc.GetPageWidth(m_pageno), height = m_doc.GetPageHeight(m_pageno);
		float scale = Math.min(getWidth() / width, getHeight() / height);
		float left = (getWidth() - width * scale) / 2, top = (getHeight() - height * scale) / 2;
		return new RectF(left, top, left + width * scale, top + height * scale);
	}

	private boolean hasPage() {
		return m_doc != null && m_pageno < m_doc.GetPageCount();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			m_down_x = event.getX();
			m_down_y = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - m_down_x, dy = event.getY() - m_down_y;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(dx) > getWidth() / 5f && Math.abs(dx) > Math.abs(dy))
				PDFGotoPage(dx < 0 ? m_pageno + 1 : m_pageno - 1);
			else if (Math.abs(dx) <= slop && Math.abs(dy) <= slop)
				onTap(event.getX(), event.getY());
		}
		return true;
	}

	private void onTap(float x, float y) {
		performClick();
		if (m_listener == null)
			return;
		Page page = null;
		Page.Annotation annot = null;
		if (hasPage()) {
			RectF rect = pageRect();
			float scale = rect.width() / m_doc.GetPageWidth(m_pageno);
			page = m_doc.GetPage(m_pageno);
			annot = page.GetAnnotFromPoint((x - rect.left) / scale, (rect.bottom - y) / scale);
		}
		if (annot != null) {
			m_annot = annot;
			m_listener.OnAnnotClicked(new PDFVPage(page), annot);
		} else {
			m_listener.OnNothingClicked();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.GRAY);
		if (!hasPage() || getWidth() == 0)
			return;
		RectF rect = pageRect();
		m_paint.setColor(Color.WHITE);
		canvas.drawRect(rect, m_paint);
		m_paint.setColor(Color.BLACK);
		m_paint.setTextAlign(Paint.Align.CENTER);
		m_paint.setTextSize(rect.width() / 8);
		canvas.drawText(String.valueOf(m_pageno + 1), rect.centerX(), rect.centerY(), m_paint);
	}
}
