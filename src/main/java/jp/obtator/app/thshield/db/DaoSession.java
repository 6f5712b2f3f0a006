/*
 * Builds the database session for one database and identity-scope type, exposing a single
 * data-access object for excluded-app rows. The constructor copies that object's config from the
 * shared map, applies the scope to the copy, creates the object and registers it so session-level
 * calls on the entity type reach it.
 */
package jp.obtator.app.thshield.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig excludeAppsDaoConfig;

    private final ExcludeAppsDao excludeAppsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning lets this session set its own identity scope without changing the config held in
        // the shared map that other sessions copy from.
        excludeAppsDaoConfig = daoConfigMap.get(ExcludeAppsDao.class).clone();
        excludeAppsDaoConfig.initIdentityScope(type);

        excludeAppsDao = new ExcludeAppsDao(excludeAppsDaoConfig, this);

        registerDao(ExcludeApps.class, excludeAppsDao);
    }

    public ExcludeAppsDao getExcludeAppsDao() {
        return excludeAppsDao;
    }

}
