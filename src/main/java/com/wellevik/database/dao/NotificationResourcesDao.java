/*
 * Maps string aliases to icon or sound resource ids, with a ConcurrentHashMap cache in front of
 * one table. Reads go through getByAlias, which fills the cache from the table the first time an
 * alias is found. The put and remove calls go through setByAliasAndType, which edits or creates
 * the cached entity; a remove only sets the id to 0 and keeps the entry. The cache exists only
 * between onAttach and onDetach, so every public method needs the DAO to be attached.
 */
package com.wellevik.database.dao;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.NotificationResource;
import com.wellevik.models.database.NotificationResourceType;

import gr.valnedor.fluentdb.DatabaseManager;
import gr.valnedor.fluentdb.sql.DeleteBuilder;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches resources by alias. The put and remove methods change only the cache, and nothing reaches
 * the database until upsert() is called; the removeAll methods also delete their type's rows at once.
 */
public final class NotificationResourcesDao
        extends BaseDao<NotificationResource>
{

    private static final Tag TAG = Tag.GENERAL;
    /**
     * Null before onAttach and after onDetach. It holds only entities found as a single row or set
     * through setByAliasAndType. ConcurrentHashMap rejects null values, so a present key always
     * has an entity.
     */
    private ConcurrentHashMap<String, NotificationResource> mCache;

    public NotificationResourcesDao()
    {
        super(NotificationResource.class);
    }

    @Override
    public void onAttach(DatabaseManager manager)
    {
        super.onAttach(manager);
        mCache = new ConcurrentHashMap<String, NotificationResource>(20);
    }

    @Override
    public void onDetach(DatabaseManager manager)
    {
        super.onDetach(manager);
        // Unsaved puts and removes are dropped here, not written back.
        mCache.clear();
        mCache = null;
    }

    private NotificationResource getByAlias(String resourceAlias)
    {
        NotificationResource result;
        // A missing or duplicated alias is never cached, so every lookup of such an alias queries
        // the table again.
        if (!mCache.containsKey(resourceAlias))
        {
            QueryBuilder qb = new QueryBuilder()
                    .from(getTableName())
                    .where(Criterion.equals(
                            "ResourceAlias",
                            resourceAlias));
            List<NotificationResource> results = query(qb);

            // An alias matching more than one row is treated as absent. It is logged and not
            // cached.
            if (results.size() > 1)
            {
                Logger.e(TAG, "getByAlias() returned multiple records ["+ results.size() +"].");
                result = null;
            }
            else if (results.size() == 1)
            {
                mCache.put(resourceAlias, results.get(0));
                result = results.get(0);
            }
            else
            {
                result = null;
            }
        }
        else
        {
            result = mCache.get(resourceAlias);
        }
        return result;
    }

    private void setByAliasAndType(long typeId, String alias, int resourceId)
    {
        // If the alias is not stored yet, a new entity of the given type is built. An existing
        // entity must keep its type.
        NotificationResource entity = getByAlias(alias);
        if (entity == null)
        {
            entity = getModel();
            entity.setResourceTypeId(typeId);
            entity.setResourceAlias(alias);
        }
        else
        {
            // For example, if "x" is stored as an icon, putSoundResource("x", 5) logs this error
            // and leaves the icon unchanged.
            if (entity.getResourceTypeId() != typeId)
            {
                String msg = "Updating resource [TypeId="
                        + entity.getResourceTypeId()
                        + ", Alias=" + alias + "] with new Type [TypeId="
                        + typeId + "] is prohibited. Update is aborted.";
                Logger.e(TAG, msg);
                return;
            }
        }
        entity.setResourceId(resourceId);

        mCache.put(alias, entity);
    }

    public int getIconResource(String iconAlias)
    {
        NotificationResource nr = getByAlias(iconAlias);
        boolean ok = (nr != null && nr.getResourceTypeId() == NotificationResourceType.TYPE_ICON);
        // 0 means the alias is unknown, or it exists under the sound type.
        return ok ? nr.getResourceId() : 0;
    }

    public void putIconResource(String iconAlias, int drawableResId)
    {
        setByAliasAndType(NotificationResourceType.TYPE_ICON, iconAlias, drawableResId);
    }

    public void removeIconResource(String iconAlias)
    {
        // The existence check keeps an unknown alias from creating a new entry with id 0. An alias
        // stored as a sound still reaches setByAliasAndType, which then aborts on the type
        // mismatch.
        boolean ok = (getByAlias(iconAlias) != null);
        if (ok)
        {
            setByAliasAndType(NotificationResourceType.TYPE_ICON, iconAlias, 0);
        }
    }

    public void removeAllIconResources()
    {
        // This clears every cached entry, sound ones included, so pending sound changes are lost
        // too. Later reads reload from the table.
        mCache.clear();

        DeleteBuilder builder = new DeleteBuilder(getTableName())
                .where(Criterion.equals(
                        "ResourceTypeId",
                        NotificationResourceType.TYPE_ICON));
        getWelleVikDatabaseManager().delete(builder);
    }

    public int getSoundResource(String soundAlias)
    {
        NotificationResource nr = getByAlias(soundAlias);
        boolean ok = (nr != null && nr.getResourceTypeId() == NotificationResourceType.TYPE_SOUND);
        return ok ? nr.getResourceId() : 0;
    }

    public void putSoundResource(String soundAlias, int soundResId)
    {
        setByAliasAndType(NotificationResourceType.TYPE_SOUND, soundAlias, soundResId);
    }

    public void removeSoundResource(String soundAlias)
    {
        boolean ok = (getByAlias(soundAlias) != null);
        if (ok)
        {
            setByAliasAndType(NotificationResourceType.TYPE_SOUND, soundAlias, 0);
        }
    }

    public void removeAllSoundResources()
    {
        mCache.clear();

        DeleteBuilder builder = new DeleteBuilder(getTableName())
                .where(Criterion.equals(
                        "ResourceTypeId",
                        NotificationResourceType.TYPE_SOUND));
        getWelleVikDatabaseManager().delete(builder);
    }


    public boolean upsert()
    {
        // Takes a snapshot of the cached values, including removed entries whose id is 0, and
        // passes them to the inherited batch upsert.
        List<NotificationResource> rows = new ArrayList<NotificationResource>(mCache.values());
        return upsert(rows);
    }

}
