/*
 * Robolectric tests of how MainActivity starts: its menu, its work folders, the order of start
 * checks that picks the one DialogFor action it launches, and how it closes on an "exit" extra.
 * Each check test builds a new activity and reads the next started intent, so the preferences each
 * step saves decide which check applies next.
 */
package ru.dravetra.nagrudnomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so every activity is created with a mounted primary volume and
        // granted storage permissions, which it needs to create its folders.
        Run.prepareDevice();
    }

    @Test
    public void startsWithMenuAndWorkFolders() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = activity.findViewById(R.id.lvMainMenu);
        assertEquals(activity.menuTitles.size(), menu.getAdapter().getCount());
        String tempfoto = PreferenceManager.getDefaultSharedPreferences(activity).getString("tempfoto_path", "");
        // The activity saves a photo path into the preferences at start, so an existing parent
        // directory shows that the work folders were made.
        assertTrue(new File(tempfoto).getParentFile().isDirectory());
        assertFalse(activity.isFinishing());
    }

    private String checkStarted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records started activities, so the first recorded intent is the action
        // the start checks chose; null means nothing was started.
        Intent started = Run.next(activity);
        return started == null ? null : started.getAction();
    }

    @Test
    public void startChecksTakeTheFirstThatApplies() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With empty preferences the first-run question comes before every other check.
        assertEquals("ACTION_FIRST_RUN", checkStarted());
        // First run marked done, plus an older backed-up version and an extra config name, makes
        // the backup-before-version-change check apply.
        prefs.edit().putBoolean("ACTION_FIRST_RUN", true).putString("sVersionOnceTRYBackuped", "3.63")
                .putString("configNameRukDocAdition", "old").commit();
        assertEquals("ACTION_BACKUP_BEFOR_CHANGE_VERSION", checkStarted());
        // Raising the backed-up version to "3.64" stops the backup check, so the next one in order
        // applies.
        prefs.edit().putString("sVersionOnceTRYBackuped", "3.64").commit();
        assertEquals("ACTION_NEED_LOAD_NEW_POROG", checkStarted());
        // Once a config name is saved, the check asking for new thresholds gives way to restoring
        // the system table.
        prefs.edit().putString("configName", "mine").commit();
        assertEquals("ACTION_RESTORE_SYSTEM_TABLE", checkStarted());
        // None of these steps loads the tables, so the base never gets marked as ready.
        assertFalse(prefs.getBoolean("base_ok", false));
    }

    @Test
    public void exitExtraFinishesItWhenCreatedAndWhenRunning() {
        Intent exit = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("exit", "exit");
        // The extra closes the activity while it is still being created.
        assertTrue(Robolectric.buildActivity(MainActivity.class, exit).create().get().isFinishing());

        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        // An activity that is already running also finishes when the same extra arrives through
        // onNewIntent.
        running.newIntent(exit);
        assertTrue(running.get().isFinishing());
    }
}
