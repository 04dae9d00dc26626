/*
 * Keeps one lazily created, shared instance of mutable public fields describing the current book,
 * file, section and bookmark state, so callers that obtain it through createObject read and write
 * the same values.
 */
package com.radaee.util;

import org.json.JSONObject;

public class GetSubsectionInfo {

    /**
     * Shared instance, null until createObject first runs.
     */
    public static GetSubsectionInfo objGetSubSection;
    public String buttonName = "";
    public String cellId = "";
    public int totalJsonCount = 0;
    public String fileName = "";
    public boolean allowUpload = false;
    public boolean isHome = true;
    public JSONObject subSection = new JSONObject();
    public String rootCid = "";
    public String filePath = "";
    public String itemContentId = "";
    public String bookID = "";
    public String parentContentId = "";
    public String bookMarkPageNo = "";
    public String tocHighlightData = "";
    public String recentFilePath = "";

    public static GetSubsectionInfo createObject() {
        // Creates the instance on the first call only; every later call returns that same object
        // with its fields as last set.
        if (objGetSubSection == null) {
            objGetSubSection = new GetSubsectionInfo();
            return objGetSubSection;
        } else {
            return objGetSubSection;
        }

    }
}
