/*
 * Keeps one process-wide SQLite database and a single-thread executor. init queues the open and
 * the first-time schema creation, and handlers submitted afterwards queue behind it in submission
 * order. submitAsyncHandler runs doBackgroud on the worker thread and delivers onResult on the
 * main looper, while submitHandler runs both on the worker thread. A handler finds a null
 * database, and reports RESULT_DATABASE_CLODED, when init was never called or dispose ran before
 * it. dispose acts directly on the calling thread, not through the executor.
 */
package com.sysavex.doctor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide holder of one shared database and a single thread that runs the open and every
 * handler in the order they were submitted.
 */
public class DatabaseManager {

    /**
     * There is one worker thread, so queued tasks never overlap and run in the order they were
     * submitted.
     */
    private ExecutorService executorService;

    private static final String DB_NAME = "dk_doctor.db";

    /**
     * Static, so every caller shares one connection. It is null until the queued open runs, and
     * null again after dispose.
     */
    private static SQLiteDatabase sqLiteDatabase;

    private static DatabaseManager instance;

    private DatabaseManager() {
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Creates the manager on the first call; later calls return that same instance and its
     * executor.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }


    /**
     * init and create database
     * @param context
     */
    public void init(final Context context) {
        // Opening runs on the pool, so init returns before the database exists. Handlers submitted
        // after init run after the open on the same thread, so they find it open.
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {// an earlier queued init opened it
                        return;
                    }
                    // Builds an absolute path in the app's private data directory; for a package
                    // named com.example the file is /data/data/com.example/databases/dk_doctor.db.
                    final String db_path = "/data/data/" + context.getPackageName() + "/databases/";
                    sqLiteDatabase = context.openOrCreateDatabase(db_path + DB_NAME, Context.MODE_PRIVATE, null);
                    // A newly created file reports version 0, so only a new database gets the
                    // schema. Setting the version afterwards makes later opens skip this block.
                    if (sqLiteDatabase.getVersion() < 1) {
                        sqLiteDatabase.beginTransaction();
                        // Passing the current version (0 here) lets TableStruct return just the
                        // statements needed from that version.
                        final List<String> sqls = TableStruct.sql(sqLiteDatabase.getVersion());
                        for (String sql : sqls) {
                            sqLiteDatabase.execSQL(sql);
                        }
                        sqLiteDatabase.setVersion(TableStruct.DATABASE_VER);
                        // Marking success before endTransaction makes the created table and the
                        // new version commit together.
                        sqLiteDatabase.setTransactionSuccessful();
                        sqLiteDatabase.endTransaction();
                    }
                }
            });
        }
    }

    /**
     * Closes and clears the shared database. Handlers that run afterwards get
     * RESULT_DATABASE_CLODED until init opens it again.
     */
    public void dispose() {
        if (sqLiteDatabase != null) {
            if (sqLiteDatabase.isOpen()) {
                sqLiteDatabase.close();
            }
            sqLiteDatabase = null;
        }
    }


    /**
     * doBackgroud runs on the worker thread. Its result is captured and then posted, so onResult
     * runs on the main thread and may update UI.
     */
    public <T> void submitAsyncHandler(final DatabaseHandler<T> databaseHandler) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (sqLiteDatabase == null) {
                    // The failure callback is also posted to the main thread, with a null result.
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            databaseHandler.onResult(DatabaseHandler.RESULT_DATABASE_CLODED, null);
                        }
                    });
                } else {
                    final T result = databaseHandler.doBackgroud(sqLiteDatabase);
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            databaseHandler.onResult(DatabaseHandler.RESULT_OK, result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Here onResult runs on the worker thread as well, so it must not touch UI, and later queued
     * handlers wait until it returns.
     */
    public <T> void submitHandler(final DatabaseHandler<T> databaseHandler) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (sqLiteDatabase == null) {
                    databaseHandler.onResult(DatabaseHandler.RESULT_DATABASE_CLODED, null);
                } else {
                    databaseHandler.onResult(DatabaseHandler.RESULT_OK, databaseHandler.doBackgroud(sqLiteDatabase));
                }
            }
        });
    }


}
