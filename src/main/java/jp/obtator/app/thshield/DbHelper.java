/*
 * Opens main.db through the generated DaoMaster helper and recreates its tables when the schema
 * version rises.
 */
package jp.obtator.app.thshield;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.obtator.app.thshield.db.DaoMaster;

public class DbHelper extends DaoMaster.OpenHelper {

    public DbHelper(Context context) {
        super(context, "main.db", null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only an upgrade from version 1 drops every table first, losing its data; after any
        // upgrade, createAllTables runs.
        switch (oldVersion){
            case 1:
                DaoMaster.dropAllTables(db, true);
                break;
        }

        DaoMaster.createAllTables(db, true);
    }
}
