/*
 * Reads table-of-contents rows and saves user bookmarks in a SQLite database that open() gets from
 * BookMarkManagerHelper and keeps in the public db field. Every other method uses db directly, so
 * open() must run first. saveBookMarks, deleteBookmark, getBookMarkDetail and isBookMarkAvail
 * close db when they finish, so a caller must call open() again before the next query. Lookups
 * return a name, a hand-built JSON array string, or fields joined with "@" (null when no row
 * matches).
 */
package com.melteza.databasehelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Date;

public class BookMarkManager {
	/** empty default value for a content name */
	private static final String EMPTY_STRING = "";
	/** BookMarkManagerHelper provides the database used by this class */
	private BookMarkManagerHelper databaseHelper = null;
	/** instance of an android database, which references the SQLiteDatabase class */
	public SQLiteDatabase db;

	/**
	 * Opens the database through BookMarkManagerHelper unless it is already open.
	 */
	public BookMarkManager open() {
		// The helper is built once and reused; its no-argument constructor already opens the
		// shared database through DatabaseHelper.
		if(databaseHelper == null)
			databaseHelper = new BookMarkManagerHelper();
		// An open handle is kept as is, while a handle closed by an earlier method (or a null db)
		// falls through and is fetched again from the helper.
		if(db != null && db.isOpen())
			return this;
		db = databaseHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Get the name of the content like THE CASE OR PART.
	 * @param cid - This id is for getting detail for particular bookmark
	 * @return it returns the name which is saved for bookmark.
	 */
	public String getContentName(String cid){
		String name = EMPTY_STRING, query = "SELECT name FROM TOCContents where item_content_id=?";
			Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(cid)});
			// When several rows share the content id, the loop leaves the last row's name; with no
			// match the result stays the empty string.
			if(cursor.moveToFirst())
				do{
					name = cursor.getString(cursor.getColumnIndex("name"));
				}while(cursor.moveToNext());
			cursor.close();
		return name;
	}
	/**
	 * Finds the TOC name for a file and a page, returning the empty string when nothing matches.
	 */
	public String getContentNameFromPath(String filePath, String pageNO){
		String name = EMPTY_STRING, query = "SELECT name FROM TOCContents where file_path=? and min_page_number =?";
			// The ".kp" path is looked up under its ".pdf" name, and the page is shifted by one,
			// so pageNO "4" matches min_page_number 5. A non-numeric pageNO makes parseInt throw
			// NumberFormatException.
			Cursor cursor = db.rawQuery(query,new String[]{filePath.replace(".kp", ".pdf"), String.valueOf(Integer.parseInt(pageNO)+1)});
			if(cursor.moveToFirst())
				do{
					name = cursor.getString(cursor.getColumnIndex("name"));
				}while(cursor.moveToNext());
			cursor.close();
		return name;
	}

	/**
	 * save user book marks in database for bookMarkTable
	 * @param bookMarkPageNo bookmark page no.
	 * @return void
	 */

	public void saveBookMarks(String cId,String fId, String bookMarkPageNo)  {
		ContentValues cv = new ContentValues();
		String name;
		// An empty content id switches the name lookup from TOCContents by id to TOCContents by
		// file path and page.
		if(cId.length() >0)
			name = getContentName(cId);
		else
			name = getContentNameFromPath(fId, bookMarkPageNo);
		// The stored time is text: abbreviated month, two-digit day, year and 24-hour time, so it
		// sorts as text, not by date.
		String time = DateFormat.format("MMM dd, yyyy HH:mm:ss", new Date()).toString();
		cv.put("item_content_id", cId);
		cv.put("file_id", fId);
		cv.put("name", name);
		cv.put("page_no",bookMarkPageNo);
		cv.put("time",time);
		try {
			// insertOrThrow raises SQLiteConstraintException on a key clash instead of returning
			// -1, which is what sends control to the update path below.
			db.insertOrThrow("BookMarks", null,cv);
		}  catch(SQLiteConstraintException e) {
			// The exception text is searched for SQLite's constraint code 19 or its primary-key
			// code 1555. On a match, the row with this content id gets the new file, name, page
			// and time instead.
			if(e.toString().contains("19")||e.toString().contains("1555")) {
				try {
					String updateQuery="UPDATE BookMarks SET page_no=?,time=?,file_id=?,name=? where item_content_id=?";
					// The update matches on item_content_id alone, so it rewrites whichever
					// bookmark holds that content id regardless of file or page.
					db.execSQL(updateQuery, new Object[]{String.valueOf(bookMarkPageNo), time, fId, name, String.valueOf(cId)});
				}catch(SQLiteConstraintException e1) {
					System.out.println ("SQLite Constraint Exception"+ e1.toString());
				}catch(SQLiteException e1) {
					System.out.println("SQlite Exception"+e1.toString());
				}
			}
			else {
				System.out.println("SQlite Exception"+ e.toString());
			}
			
		}
		// An exception from the insert that is not a constraint error leaves the method before
		// this close.
		db.close();
	}

	/**
   * Deletes bookmarks from BookMarks table with content id and pageno.
   * returns void
   */
	public void deleteBookmark(String cId,String fId, String pageNO) {
		// A row is removed only when content id, file id and page all match; page_no is compared
		// as the text passed in.
		String query="DELETE FROM  BookMarks where item_content_id=? and file_id=? and page_no=?";
        Log.d("query", query);
		try {
			// Any failure is printed and swallowed, and db is still closed afterwards.
			db.execSQL(query, new Object[]{String.valueOf(cId), String.valueOf(fId), String.valueOf(pageNO)});
		} catch(Exception e) {
			System.out.println(e);
		}
		db.close();
	}

	/**
   * Gets Bookmark details. 
   *@return 	returns String value of book mark detail. 
   */
	public String getBookMarkDetail(String cId) {
		// Same lookup as getContentName, but the default is null rather than the empty string, and
		// db is closed before returning.
		String bookmarkDetail = null,query = "SELECT name FROM TOCContents where item_content_id=?";
		Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(cId)});
		if(cursor.moveToFirst())
			do{
				bookmarkDetail = cursor.getString(cursor.getColumnIndex("name"));
			}while(cursor.moveToNext());
		cursor.close();
		db.close();
		return bookmarkDetail;
	}

	public int isBookMarkAvail(String fileId,String bookMarkPageno) {
		String query = "SELECT * FROM BookMarks where file_id=? and page_no=?";
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(fileId), String.valueOf(bookMarkPageno)});
		// getCount runs the query, so the count is read before db is closed; 0 means the file and
		// page have no bookmark.
		int aCount = c.getCount();
		db.close();
		c.close();
		return aCount;
	}

	/**
	 * Builds JSON array text of the file's TOC rows, ordered by item_representation_key. When no
	 * row matches, the result is "[]".
	 */
	public String getLogDetail(String filePath) {
		String logDetail = "[";
		String query = "select item_content_id,item_representation_key,min_page_number,parent_content_id from TOCContents where file_path=? order by item_representation_key";
		
		Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(filePath)});
		if(cursor.moveToFirst()) {
			do{
				// Each row is appended as an object followed by a comma, with the column values
				// placed between quotes as they are; a null column becomes the text null, as in
				// "PCID":"null".
				logDetail = logDetail + "{\"CID\":\""+cursor.getString(cursor.getColumnIndex("item_content_id"))+"\",\"RPK\":\""+cursor.getString(cursor.getColumnIndex("item_representation_key")) +"\",\"MIN\":\""+cursor.getString(cursor.getColumnIndex("min_page_number"))+"\",\"PCID\":\""+cursor.getString(cursor.getColumnIndex("parent_content_id"))+"\"},";
			}while(cursor.moveToNext());
			// Because the string starts with "[", this test always passes; the substring drops the
			// comma left by the last row, so one row gives "[{...}" and then "]" closes it.
			if (logDetail.length() > 0)
				logDetail = logDetail.substring(0, logDetail.length() - 1);
		}
		logDetail = logDetail +"]";
		cursor.close();
		return logDetail;	
	}
	
	/**
     *
     *To fetch limited row No from table.
     */
	public String getLogDetailByLimit(String filePath, String content_id) {
		String logDetail = "[";
		// Returns the file's rows for the given content and every larger item_representation_key, at
		// most 50, ordered by that key. The union also drops duplicate rows.
		String query = "select  item_content_id,item_representation_key,min_page_number,parent_content_id from TOCContents where file_path=? and item_representation_key > (select item_representation_key from TOCContents where item_content_id=?) union select item_content_id,item_representation_key,min_page_number,parent_content_id from TOCContents where file_path=? and item_content_id=? order by item_representation_key limit 50";
		// filePath and content_id are each bound twice, matching the four placeholders in order.
		// An unknown content_id makes the subquery NULL, both parts match nothing and the result
		// is "[]".
		Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(filePath), String.valueOf(content_id), String.valueOf(filePath), String.valueOf(content_id)});
		if(cursor.moveToFirst()) {
			do{
				logDetail = logDetail + "{\"CID\":\""+cursor.getString(cursor.getColumnIndex("item_content_id"))+"\",\"RPK\":\""+cursor.getString(cursor.getColumnIndex("item_representation_key")) +"\",\"MIN\":\""+cursor.getString(cursor.getColumnIndex("min_page_number"))+"\",\"PCID\":\""+cursor.getString(cursor.getColumnIndex("parent_content_id"))+"\"},";
			}while(cursor.moveToNext());
			if (logDetail.length() > 0)
				logDetail = logDetail.substring(0, logDetail.length() - 1);
		}
		logDetail = logDetail +"]";
		cursor.close();
		return logDetail;	
	}

	/**
   * Gets NextSection CID filepath min page number 
   *@param params 	contectid,bookid, filepath @return String.
   */
	public String getNextSectionDetail(String cId, String bookId, String filePath, String min) {
		String nxtLink = null;
		String query;
			// Picks the smallest toc_order above the current item's in the same book whose
			// file_path is neither empty nor the current file, then among the book's rows at that
			// toc_order takes the one with the lowest numeric min_page_number.
			query = "select item_content_id, file_path, min_page_number, parent_content_id from TOCContents where toc_order = (select toc_order from TOCContents where book_id=? AND toc_order > (select toc_order from TOCContents where item_content_id=?) and file_path != '' and (file_path != ?) order by toc_order Asc limit 1) and book_id=? order by cast(min_page_number as Integer) ASC limit 1";
		Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(bookId), String.valueOf(cId), String.valueOf(filePath), String.valueOf(bookId)});
		try{
			if(cursor.moveToFirst())
				do{
					// The result is "cid@path@minpage@parentcid"; with no later section in the
					// book it stays null.
					nxtLink = cursor.getString(cursor.getColumnIndex("item_content_id")) + "@" + cursor.getString(cursor.getColumnIndex("file_path")) + "@" +cursor.getString(cursor.getColumnIndex("min_page_number"))+ "@"+cursor.getString(cursor.getColumnIndex("parent_content_id"));
				}while(cursor.moveToNext());
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return nxtLink;
	}
	
	public String getPreviousSectionDetail(String cId, String bookId, String filePath, String max) {
		String prvsLink = null;
		String query;
			// Mirror of the next-section query: the largest lower toc_order in another non-empty
			// file, then the row with the highest numeric max_page_number.
			query = "select item_content_id, file_path, max_page_number, parent_content_id from TOCContents where toc_order = (select toc_order from TOCContents where book_id=? AND toc_order < (select toc_order from TOCContents where item_content_id=?) AND file_path !=? and file_path != '' order by toc_order Desc limit 1) and book_id=? order by cast(max_page_number as Integer) DESC limit 1";
		Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(bookId), String.valueOf(cId), String.valueOf(filePath), String.valueOf(bookId)});
		try{
			if(cursor.moveToFirst())
				do{
					prvsLink = cursor.getString(cursor.getColumnIndex("item_content_id")) + "@" + cursor.getString(cursor.getColumnIndex("file_path")) + "@" +cursor.getString(cursor.getColumnIndex("max_page_number"))+ "@"+cursor.getString(cursor.getColumnIndex("parent_content_id"));
				}while(cursor.moveToNext());
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return prvsLink;
	}
	/**
   * Gets content id on page change. 
   *@param params filepath which is placed in database @return String.
   */
	public String getContentIdOnPageChange(String filePath,int pageNumber) {
		String cIdLink = null;
		// The cast makes the comparison numeric, so "10" ranks above "9". With entries starting at
		// pages 1, 5 and 9, page 7 yields the entry at 5, the section the page falls in.
		String query = "select item_content_id, file_path, min_page_number from TOCContents where file_path= ? and (cast(min_page_number as Integer) <= ?) order by cast(min_page_number as Integer) DESC limit 1";
		Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(filePath), String.valueOf(pageNumber)});
		try{
			if(cursor.moveToFirst())
				do{
					cIdLink = cursor.getString(cursor.getColumnIndex("item_content_id")) + "@" + cursor.getString(cursor.getColumnIndex("file_path")) + "@" +cursor.getString(cursor.getColumnIndex("min_page_number"));
				}while(cursor.moveToNext());
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return cIdLink;
	}
	/**
   * Gets Nearest content id. 
   *@param params file path which is placed in database @return String.
   */

	public String getNearestContentId(String filePath,int pageNumber) {
		String cIdLink = null;
		// Same entries as above, but page 7 yields the entry at 9, the first section starting at
		// or after the page; past the last entry the result is null.
		String query = "select item_content_id, file_path, min_page_number from TOCContents where file_path= ? and cast(min_page_number as Integer) >= ? order by cast(min_page_number as Integer) ASC limit 1";
		Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(filePath), String.valueOf(pageNumber)});
		try{
			if(cursor.moveToFirst())
				do{
					cIdLink = cursor.getString(cursor.getColumnIndex("item_content_id")) + "@" + cursor.getString(cursor.getColumnIndex("file_path")) + "@" +cursor.getString(cursor.getColumnIndex("min_page_number"));
				}while(cursor.moveToNext());
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return cIdLink;
	}

	/**
   * Gets Minimum CId order in database
   *@param params book id.
   */
	public String getMinCID(String bookId) {
		// Takes the book's first TOC row that has a file, by toc_order; rows with an empty
		// file_path are skipped.
		String query = "select item_content_id, file_path, min_page_number  from TOCContents where book_id= ? and file_path != '' order by  toc_order ASC Limit 1";
		Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(bookId)});
		String minCIdLink = null;
		try{
			if(cursor.moveToFirst())
				do{
					minCIdLink = cursor.getString(cursor.getColumnIndex("item_content_id")) + "@"+ cursor.getString(cursor.getColumnIndex("file_path")) + "@" + cursor.getString(cursor.getColumnIndex("min_page_number"));
				}while(cursor.moveToNext());
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return minCIdLink;
	}
	
	/**
   * Gets Maximum CId order in database
   *@param book id.
   */
	
	public String getMaxCID(String bookId) {
		String maxCIdLink = null;
		// Same as getMinCID but descending, so it returns the book's last TOC row with a file.
		String query = "select item_content_id, file_path, min_page_number from TOCContents where book_id=? and file_path != '' order by  toc_order DESC Limit 1";
		Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(bookId)});
		try{
			if(cursor.moveToFirst())
				do{
					maxCIdLink = cursor.getString(cursor.getColumnIndex("item_content_id")) + "@" + cursor.getString(cursor.getColumnIndex("file_path")) + "@" +cursor.getString(cursor.getColumnIndex("min_page_number"));
				}while(cursor.moveToNext());
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return maxCIdLink;
	}
	
	/**
    To get parent content id for highlighting toc part
	 */
	
	public String tocHighlight(String bookId, String cId) {
		String tocHighlight = "[";
		String query = "";
		// Joins the item's own row with every row in the book marked is_parent='true' at or before
		// its toc_order, newest first. The union removes the duplicate when the item is itself a
		// parent. toc_order is selected only for the ordering and is not written to the JSON.
		query = "select item_content_id, parent_content_id, file_path, is_parent, toc_order from TOCContents where item_content_id=? union  select item_content_id, parent_content_id, file_path, is_parent, toc_order from (select item_content_id, parent_content_id, file_path, is_parent, toc_order from TOCContents where toc_order <= (select toc_order from TOCContents where item_content_id=?) and is_parent='true' and book_id=?) order by  toc_order DESC";
		Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(cId), String.valueOf(cId), String.valueOf(bookId)});
		if(cursor.moveToFirst()) {
			do{
				// Builds the same comma-trailing objects as getLogDetail, with keys CID, PCID, FP
				// and PARENT.
				tocHighlight = tocHighlight + "{\"CID\":\"" + cursor.getString(cursor.getColumnIndex("item_content_id")) +"\",\"PCID\":\""+cursor.getString(cursor.getColumnIndex("parent_content_id")) +"\",\"FP\":\"" + cursor.getString(cursor.getColumnIndex("file_path")) +"\",\"PARENT\":\""+cursor.getString(cursor.getColumnIndex("is_parent"))+"\"},";
			}while(cursor.moveToNext());
			if (tocHighlight.length() > 0)
				tocHighlight = tocHighlight.substring(0, tocHighlight.length() - 1);
		}
		tocHighlight = tocHighlight +"]";
		cursor.close();
		return tocHighlight;
	}
	
	/**
    To close the database
	 */
	
	public BookMarkManager close()
	{
		try {
			// When db is already null this call throws NullPointerException, which the empty catch
			// swallows, so close() can be called twice; it returns this for chaining.
			db.close();
			if(db!=null) {
				db=null;
			}
		}catch(Exception e) {
			
		}
		return this;
	}
}
