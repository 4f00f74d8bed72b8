/*
 * Collects the settings for building a WorkDatabase: context and name, callback and migration
 * lists, executors and flags. The constructor fixes the defaults: journal mode 1, migrations
 * required, and an auto-close timeout of -1. addMigrations records every start and end version in
 * migrationKeys and passes a copy of the steps to migrationContainer.
 */
package app.base;

import android.content.Context;

import androidx.lifecycle.I_2;
import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

import migration.MigrationStep;
import sqlite.OpenHelperFactory;

public final class WorkDatabaseBuilder {
    public boolean allowMainThreadQueries;
    public final ArrayList autoMigrations;
    public final long autoCloseTimeout;
    public final ArrayList callbacks;
    public final Context context;
    public final Class klass;
    public final int journalMode;
    public OpenHelperFactory openHelperFactory;
    public boolean multiInstanceInvalidation;
    public final I_2 migrationContainer;
    public final ArrayList migrationList;
    public final LinkedHashSet migrationPaths;
    public boolean requireMigration;
    public HashSet migrationKeys;
    public final String name;
    public Executor queryExecutor;
    public Executor transactionExecutor;

    public WorkDatabaseBuilder(Context context, String name) {
        this.context = context;
        this.klass = WorkDatabase.class;
        this.name = name;
        this.callbacks = new ArrayList();
        this.autoMigrations = new ArrayList();
        this.migrationList = new ArrayList();
        this.journalMode = 1;
        this.requireMigration = true;
        this.autoCloseTimeout = -1;
        this.migrationContainer = new I_2(1);
        this.migrationPaths = new LinkedHashSet();
    }


    public final void addMigrations(MigrationStep... migrations) {
        // The key set is created on the first call, so it stays null until migrations are added.
        if(this.migrationKeys == null) {
            this.migrationKeys = new HashSet();
        }

        int i = 0;
        while (i < migrations.length) {
            HashSet keys = this.migrationKeys;
            // Versions go into a HashSet, so shared versions collapse: steps from 1 to 2 and from
            // 2 to 3 leave the keys {1, 2, 3}.
            keys.add(migrations[i].from);
            HashSet keys2 = this.migrationKeys;
            keys2.add(migrations[i].to);
            ++i;
        }

        // An empty call still creates the set and passes an empty copy on.
        this.migrationContainer.a(Arrays.copyOf(migrations, migrations.length));
    }
}
