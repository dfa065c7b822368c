/*
 * Callback pair for the database worker: doBackgroud gets the open database, onResult gets a
 * status code and the result.
 */
package com.sysavex.doctor.database;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseHandler<T> {

    int RESULT_OK = 1;

    int RESULT_DATABASE_CLODED = 2;

    T doBackgroud(SQLiteDatabase database);

    void onResult(int resultCode, T result);
}
