/*
 * Handles the result of one asynchronous log upload on an OkHttp thread. fromLocal decides whether
 * the record is cached or removed from the local table.
 */
package com.quadanex.cleanrobot.database;

import android.content.ContentValues;

import com.dorrorix.util.RobotLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class UploadCallback implements Callback {

    final ContentValues values;
    final RobotLogHandler owner;
    /**
     * True when the record was read back from the cache table, false when the handler had just
     * built it.
     */
    final boolean fromLocal;

    UploadCallback(RobotLogHandler handler, ContentValues values, boolean fromLocal) {
        owner = handler;
        this.values = values;
        this.fromLocal = fromLocal;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        RobotLog.error("RobotHandler", "onFailure -> values : " + values + "\n IOException : " + e);
        // Keep fresh records locally so they can be retried later
        if (!fromLocal) {
            owner.insertValues(RobotLogHandler.uri, values);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Reading the body string consumes it. Any status other than 200 counts as failure,
        // including other 2xx codes. A fresh record that succeeds needs no further action.
        int code = response.code();
        RobotLog.info("RobotHandler", "onResponse -> code : " + code + ", " + response.body().string() + ", values : " + values);
        if (code != 200) {
            if (!fromLocal) {
                owner.insertValues(RobotLogHandler.uri, values);
            }
        } else if (fromLocal) {
            // Cached record was uploaded, so it can be removed
            owner.deleteValues(RobotLogHandler.uri, values);
        }
    }
}
