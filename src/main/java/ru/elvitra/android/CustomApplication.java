/*
 * On each process start this sets up the local database and background updates. When
 * SimpleDatabaseUtil reports a first start for DATABASE_VERSION, it creates tables for the listed
 * model classes and resets the stored last-update time and saved user. Every start it then records
 * the launch count and time, starts GuidesUpdateService, and starts DatabaseUpdateService only if
 * SharedUtils reports an update is needed.
 */
package ru.elvitra.android;

import android.app.Application;
import android.content.Intent;

import garin.artemiy.sqlitesimple.library.SQLiteSimple;
import garin.artemiy.sqlitesimple.library.util.SimpleDatabaseUtil;

import ru.elvitra.android.models.Agglomeration;
import ru.elvitra.android.models.database.Amenity;
import ru.elvitra.android.models.database.Category;
import ru.elvitra.android.models.database.Guide;
import ru.elvitra.android.models.database.GuideAgglomeration;
import ru.elvitra.android.models.database.GuideAuthor;
import ru.elvitra.android.models.database.GuideSection;
import ru.elvitra.android.models.database.Kitchen;
import ru.elvitra.android.models.database.Metro;
import ru.elvitra.android.services.DatabaseUpdateService;
import ru.elvitra.android.services.GuidesUpdateService;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.SharedUtils;

public class CustomApplication extends Application {
    /**
     * Number passed to SimpleDatabaseUtil's first-start check below; it decides when the table
     * creation block runs.
     */
    private static final int DATABASE_VERSION = 8;

    public static boolean isLocationDialogShowed;

    @Override
    public void onCreate() {
        super.onCreate();

        if (SimpleDatabaseUtil.isFirstStartOnAppVersion(this, DATABASE_VERSION)) {
            SQLiteSimple base = new SQLiteSimple(this, Constants.DATABASE);
            base.create(Category.class,
                    Kitchen.class,
                    Amenity.class,
                    Agglomeration.class,
                    Metro.class,
                    Guide.class,
                    GuideSection.class,
                    GuideAgglomeration.class,
                    GuideAuthor.class);

            // Reset together with table creation so stored update timing starts from zero for the
            // newly created tables.
            SharedUtils.setLastTimeDatabaseUpdate(this, 0);

            // The saved user is cleared with null in the same first-start pass.
            SharedUtils.saveUser(this, null);

        }

        SharedUtils.incrementAppStartedCount(this);
        SharedUtils.setAppStartedTime(this);

        // The guides service starts on every launch, unlike the database service below.
        startService(new Intent(this, GuidesUpdateService.class));

        if (SharedUtils.isNeedUpdateDatabase(this)) {
            startService(new Intent(this, DatabaseUpdateService.class));
        }
    }
}
