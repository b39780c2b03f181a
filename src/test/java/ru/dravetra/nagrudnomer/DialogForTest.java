/*
 * Robolectric tests of the start-up path and the DialogFor jobs. Each test prepares state through
 * Run's helpers, which drive MainActivity and DialogFor. It then opens a new DBHandler on the
 * application context to check table contents and closes it at the end. The checks cover the
 * first-run load, declining the first run, backup with restore, and loading the example.
 */
package ru.dravetra.nagrudnomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialogForTest {

    @Test
    public void firstRunFromTheStartLoadsBothSystemTables() {
        Run.firstRun();

        assertTrue(Run.pref("ACTION_FIRST_RUN"));
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        // The first run must load at least 105 exercise rows, along with a non-empty porogs table.
        assertTrue(db.checkRowsCount("sports") >= 105);
        assertTrue(db.checkRowsCount("porogs") > 0);
        // One normative read back: the first male exercise, its best result at 100 balls.
        String upr = "Упражнение N 1 сгибание и разгибание рук в упоре лежа";
        String[] results = db.getResults("М", upr);
        String[] balls = db.getBalls();
        // The balls column and the results for this exercise are aligned by row. The row holding
        // "100" therefore gives the result needed for 100 balls, which must be an actual value,
        // not "-".
        int row = Arrays.asList(balls).indexOf("100");
        assertTrue(row >= 9);
        assertNotEquals("-", results[row]);
        db.close();

        // The next start finds the tables filled: no check to run, and the menu may use them.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With ACTION_FIRST_RUN set and the tables filled, runStartChecks finds no action, so
        // nothing is started. onResume then sets base_ok.
        assertEquals(null, Run.next(again));
        assertTrue(Run.pref("base_ok"));
    }

    @Test
    public void decliningTheFirstRunEndsTheProgram() {
        Run.prepareDevice();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = Run.next(main.get());
        DialogFor dialog = Robolectric.buildActivity(DialogFor.class, started).setup().get();
        // Declining makes DialogFor send the exit extra. Passing it to MainActivity as a new
        // intent reaches onNewIntent, which finishes the activity.
        Run.click(DialogInterface.BUTTON_NEGATIVE);
        Intent exit = Run.next(dialog);
        assertEquals("exit", exit.getStringExtra("exit"));
        main.newIntent(exit);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void backupComesBackWithRestore() {
        Run.firstRun();
        Run.dialogFor("load_example");
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        int persons = db.checkRowsCount("persones");
        int tests = db.checkRowsCount("tests");
        assertTrue(persons > 1 && tests > 0);
        Run.dialogFor("make_backup");
        // Both tables are emptied between backup and restore, so the counts match only if the
        // restore rebuilt them.
        db.delAllPersons();
        db.delAllTests();
        Run.dialogFor("restore_backup");
        assertEquals(persons, db.checkRowsCount("persones"));
        assertEquals(tests, db.checkRowsCount("tests"));
        db.close();
    }

    @Test
    public void loadExampleAddsTheExamplePersons() {
        Run.firstRun();
        Run.dialogFor("load_example");
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        assertTrue(db.getPersonIdsFromTable("persones", "Олень").length > 0);
        assertTrue(db.checkRowsCount("achivements") > 0);
        db.close();
    }
}
