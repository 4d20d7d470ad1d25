/*
 * Upgrades an older on-disk Realm schema when Realm opens a file with a lower version. migrate
 * starts from oldVersion and runs each step in turn, raising a local counter so that one call
 * walks through every later step. classOf creates a missing class and addField adds only missing
 * fields, so a step can run on a schema that already has part of it.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.db;

import android.content.Context;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Brings the schema of Record and FavoriteItem up to version 4, one version at a time:
 * 0 Record(title, songPath, pic, isNoHeadSet), 1 + isUploadedToYouTube, youtubeId,
 * 2 + thumbnail, 3 + FavoriteItem(id, pic, title), 4 + Record.uploadTime, FavoriteItem.time.
 * Fields already present are skipped.
 */
public class CustomMigration implements RealmMigration {
    /**
     * Created lazily under the class lock, so concurrent first calls share one object.
     */
    private static CustomMigration instance;

    private CustomMigration() {
    }

    /**
     * One shared instance; the context is not needed.
     */
    public static synchronized CustomMigration getInstance(Context context) {
        if (instance == null) {
            instance = new CustomMigration();
        }
        return instance;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // Example: oldVersion 1 skips the first block, then runs 1→2, 2→3 and the last block,
        // ending at version 4.
        long version = oldVersion;
        if (version == 0) {
            addField(classOf(schema, "Record"), "isUploadedToYouTube", boolean.class);
            addField(classOf(schema, "Record"), "youtubeId", String.class);
            version++;
        }
        if (version == 1) {
            addField(classOf(schema, "Record"), "thumbnail", String.class);
            version++;
        }
        if (version == 2) {
            RealmObjectSchema favorite = classOf(schema, "FavoriteItem");
            addField(favorite, "id", String.class);
            addField(favorite, "pic", String.class);
            addField(favorite, "title", String.class);
            version++;
        }
        if (version == 3) {
            // Boxed Long makes these fields nullable, so rows migrated from older versions hold
            // null rather than 0.
            addField(classOf(schema, "Record"), "uploadTime", Long.class);
            addField(classOf(schema, "FavoriteItem"), "time", Long.class);
        }
    }

    private static RealmObjectSchema classOf(RealmSchema schema, String className) {
        RealmObjectSchema objectSchema = schema.get(className);
        // Returns the existing class, or creates an empty one so its fields can be added.
        return objectSchema != null ? objectSchema : schema.create(className);
    }

    private static void addField(RealmObjectSchema objectSchema, String name, Class<?> type) {
        if (!objectSchema.hasField(name)) {
            objectSchema.addField(name, type);
        }
    }
}
