package com.fenvezo.union.util;

import org.json.JSONObject;

/** One entry of the "DOWNLIST" preference: a DownloadManager id and the file it downloads to. */
public class DownloadRecord {
    private final JSONObject record;

    public DownloadRecord(JSONObject record) {
        this.record = record;
    }

    public long getDownloadId() {
        return record.optLong("id", -1L);
    }

    public String getFilePath() {
        return record.optString("path");
    }
}
