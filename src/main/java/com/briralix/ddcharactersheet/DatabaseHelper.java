package com.briralix.ddcharactersheet;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static String DB_DIR = "/data/data/com.briralix.ddcharactersheet/databases/";
    private static String DB_NAME = "pregenerated_entries.db";
    private static String DB_PATH = DB_DIR + DB_NAME;
    private static String OLD_DB_PATH = DB_DIR+"old_"+DB_NAME;

    private final Context myContext;
    private boolean createDatabase = false;
    private boolean upgradeDatabase = false;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, context.getResources().getInteger(R.integer.database_version));
        this.myContext = context;
        DB_PATH = myContext.getDatabasePath(DB_NAME).getAbsolutePath();
    }

    public void initializeDataBase() {
        //Needed or onCreate and onUpgrade will not be called when expected
        getWritableDatabase();

        //Ensure DB is copied only when needed
        if(createDatabase) {
            try {
                copyDataBase();
            } catch(IOException e) {
                throw new Error("Error copying database");
            }
        } else if(upgradeDatabase) {
            try {
                //Back up old DB and copy new one to its location
                FileHelper.copyFile(DB_PATH, OLD_DB_PATH);
                copyDataBase();

                SQLiteDatabase.openDatabase(OLD_DB_PATH, null, SQLiteDatabase.OPEN_READWRITE).close();
                SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE).close();
            } catch(IOException e) {
                throw new Error("Error copying database");
            }
        }
    }


    //Copy bundled DB from assets to its internal location
    private void copyDataBase() throws IOException {
        close();

        //Open local DB as InputStream
        InputStream inputStream = myContext.getAssets().open(DB_NAME);

        //Path to empty DB
        OutputStream outputStream = new FileOutputStream(DB_PATH);
        FileHelper.copyFile(inputStream, outputStream);

        //Reopen DB once after copying
        getWritableDatabase().close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDatabase = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeDatabase = true;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
