/*
 * Maps ExcludeApps rows to and from the EXCLUDE_APPS table for greenDAO: column 0 is the
 * auto-incremented _id key, and column 1 is the PKG text. createTable and dropTable are static, so
 * DaoMaster can build or drop the table without an instance. The other overrides bind an entity
 * into a statement, read one back from a cursor at a column offset, and copy the new row id into
 * the entity after an insert.
 */
package jp.obtator.app.thshield.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

// In the form that greenDAO 2.1.0's generator writes; no generator project is kept.
/**
 * DAO for table "EXCLUDE_APPS".
*/
public class ExcludeAppsDao extends AbstractDao<ExcludeApps, Long> {

    public static final String TABLENAME = "EXCLUDE_APPS";

    /**
     * Properties of entity ExcludeApps.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Index 0 and the primary key; bindValues and readEntity use the same order, with bind
         * positions one higher.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Not unique in the schema, so the same package can be stored more than once.
         */
        public final static Property Pkg = new Property(1, String.class, "pkg", false, "PKG");
    };


    public ExcludeAppsDao(DaoConfig config) {
        super(config);
    }
    
    public ExcludeAppsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, an existing table is left alone instead of the statement failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EXCLUDE_APPS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PKG\" TEXT);"); // 1: pkg
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXCLUDE_APPS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ExcludeApps entity) {
        // Clearing first makes a null field bind as NULL, rather than as a value left from the
        // previous entity bound to this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns the next AUTOINCREMENT value on insert.
        if (id != null) {
            // SQLite parameters start at 1, one past the column index in Properties.
            stmt.bindLong(1, id);
        }
 
        String pkg = entity.getPkg();
        if (pkg != null) {
            stmt.bindString(2, pkg);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor (0 for a plain query), and _id
        // comes first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ExcludeApps readEntity(Cursor cursor, int offset) {
        // Columns are read in Properties order, with offset + 0 as _id and offset + 1 as PKG; a
        // NULL column gives a null field.
        ExcludeApps entity = new ExcludeApps( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // pkg
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ExcludeApps entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPkg(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ExcludeApps entity, long rowId) {
        // The new rowid is copied into the entity so that a later update or delete finds the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ExcludeApps entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
