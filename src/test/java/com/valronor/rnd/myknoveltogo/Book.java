package com.valronor.rnd.myknoveltogo;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.melteza.databasehelper.DatabaseHelper;
import com.radaee.reader.PDFReaderAct;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Book B1 as the app keeps it: PDF files stored as .kp in the book's folder, and its
 * TOCContents rows. ch1 has three pages ("energy" on pages 2 and 3, a link over all of page 2),
 * ch2 and ch3 two each; sections c1 to c3 start on ch1's pages, c4 and c5 on ch2 and ch3.
 */
public final class Book {
	public static final String LINK = "https://app.reader.example/note?id=42";
	public final File folder;

	public Book(App app) throws Exception {
		folder = new File(app.activity.getFilesDir(), "files/com.valronor.rnd.myknoveltogo/B1");
		folder.mkdirs();
		write("ch1.kp", "Chapter one", "Free energy of a gas", "Energy balance");
		write("ch2.kp", "Chapter two", "Heat");
		write("ch3.kp", "Chapter three", "Work");
		toc();
	}

	/** Inserts the book's TOCContents rows. */
	public static void toc() {
		SQLiteDatabase db = DatabaseHelper.getInstance(null).openDatabase();
		String[][] rows = { { "c1", "Part 1", "B1/ch1.pdf", "1", "1", "1", "r1", "true" },
				{ "c2", "Section 1.2", "B1/ch1.pdf", "2", "2", "2", "c1", "false" },
				{ "c3", "Section 1.3", "B1/ch1.pdf", "3", "3", "3", "c1", "false" },
				{ "c4", "Part 2", "B1/ch2.pdf", "1", "2", "4", "r1", "true" },
				{ "c5", "Part 3", "B1/ch3.pdf", "1", "2", "5", "r1", "true" } };
		for (String[] row : rows) {
			ContentValues values = new ContentValues();
			values.put("item_content_id", row[0]);
			values.put("name", row[1]);
			values.put("file_path", row[2]);
			values.put("min_page_number", row[3]);
			values.put("max_page_number", row[4]);
			values.put("item_representation_key", Integer.parseInt(row[5]));
			values.put("toc_order", Integer.parseInt(row[5]));
			values.put("parent_content_id", row[6]);
			values.put("is_parent", row[7]);
			values.put("book_id", "B1");
			db.insert("TOCContents", null, values);
		}
	}

	private void write(String name, String... pages) throws Exception {
		try (PDDocument doc = new PDDocument()) {
			for (String text : pages) {
				PDPage page = new PDPage();
				doc.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
					content.beginText();
					content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
					content.newLineAtOffset(72, 700);
					content.showText(text);
					content.endText();
				}
				if (text.startsWith("Free")) {
					PDActionURI action = new PDActionURI();
					action.setURI(LINK);
					PDAnnotationLink link = new PDAnnotationLink();
					link.setRectangle(page.getMediaBox());
					link.setAction(action);
					page.getAnnotations().add(link);
				}
			}
			doc.save(new File(folder, name));
		}
	}

	/** The file's URL with the page fragment, as the page hands it to FileOpener. */
	public String url(String name, String fragment) {
		return "file://" + new File(folder, name).getPath() + "#" + fragment;
	}

	/** Opens the URL through the FileOpener plugin, takes its answer as the page does, and starts the reader with its intent. */
	public ActivityController<PDFReaderAct> open(App app, String url, String contentId) throws Exception {
		app.exec("FileOpener", "open", "FileOpener1", url, "cell7", "dev1", "r1", "u1", "o1", "s1", "lk1",
				"0", "f1", contentId, "5", "2", "B1", false);
		Intent intent = app.startedReader();
		App.await(app::messages);
		return Robolectric.buildActivity(PDFReaderAct.class, intent).setup();
	}
}
