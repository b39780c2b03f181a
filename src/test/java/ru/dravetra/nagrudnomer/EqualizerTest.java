/*
 * Robolectric tests of the equalizer screen, reached the way a new user gets there: from the main
 * menu through NNlite's gender and category choosers. The helpers tap a row to choose an exercise
 * from its category list, and move a row's seek bar until the row shows a given ball. Assertions
 * read the row texts, the total, the level and the grade. A fresh DBHandler supplies the expected
 * exercises, units and saved rows. The last tests open the screen from stored data instead: an
 * empty start, a TestForm result and a saved check.
 */
package ru.dravetra.nagrudnomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    /**
     * View ids of the five equalizer rows, indexed by row 0 to 4. All four arrays use the same
     * index.
     */
    private static final int[] CATEG = {R.id.tvCategEQ1, R.id.tvCategEQ2, R.id.tvCategEQ3, R.id.tvCategEQ4, R.id.tvCategEQ5};
    private static final int[] NUPR = {R.id.tvNUprEQ1, R.id.tvNUprEQ2, R.id.tvNUprEQ3, R.id.tvNUprEQ4, R.id.tvNUprEQ5};
    private static final int[] BALL = {R.id.tvBallEQ1, R.id.tvBallEQ2, R.id.tvBallEQ3, R.id.tvBallEQ4, R.id.tvBallEQ5};
    private static final int[] SB = {R.id.sb1, R.id.sb2, R.id.sb3, R.id.sb4, R.id.sb5};

    /** A new user from the main menu through NNlite: gender, force and age category chosen, then Next; the help closed. */
    private static EqualizerForm equalizer(int gender, int force, int vs) {
        // Run.firstRun prepares the base, and Run.menu gives the main menu intent whose title is
        // the one shown here.
        NNlite lite = Robolectric.buildActivity(NNlite.class, Run.menu(Run.firstRun(), "Проверка на эквалайзере")).setup().get();
        choose(lite, R.id.btnGender, gender);
        choose(lite, R.id.btnCategForce, force);
        choose(lite, R.id.btnCategVS, vs);
        lite.findViewById(R.id.btnNext).performClick();
        EqualizerForm eq = Robolectric.buildActivity(EqualizerForm.class, Run.next(lite)).setup().get();
        // The positive button closes the help dialog that the equalizer shows when it opens.
        Run.click(DialogInterface.BUTTON_POSITIVE);
        return eq;
    }

    /** Male, category N 3 (three exercises: strength, endurance, speed), second age group. */
    private static EqualizerForm equalizer() {
        return equalizer(0, 2, 1);
    }

    private static void choose(Activity a, int button, int item) {
        a.findViewById(button).performClick();
        // Each chooser button opens an item list dialog, and the item at this index is clicked in
        // the latest one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Taps the row and, in the exercise list of its category, the item at this position (0 is the category). */
    private static void pick(EqualizerForm eq, int row, int item) {
        eq.findViewById(CATEG[row]).performClick();
        ExpandableListView list = Run.latestAlert().findViewById(R.id.elvUpr);
        // Letting the main looper run lays out the expandable list before its item is clicked.
        Run.idle();
        shadowOf(list).performItemClick(item);
    }

    /** Drags the row's seek bar down from the best result until the row shows this ball. */
    private static void ball(EqualizerForm eq, int row, String ball) {
        SeekBar bar = eq.findViewById(SB[row]);
        // The bar goes down one step at a time from its maximum and stops at the first progress
        // whose ball text matches. If no progress gives that ball, the loop ends below zero and
        // the assertion after it fails.
        for (int p = bar.getMax(); p >= 0 && !Run.text(eq, BALL[row]).equals(ball); p--) bar.setProgress(p);
        assertEquals(ball, Run.text(eq, BALL[row]));
    }

    private static void pickThree(EqualizerForm eq) {
        // Item 1 is the first exercise of each of the first three rows' categories, so each row
        // starts at its best result.
        for (int row = 0; row < 3; row++) pick(eq, row, 1);
    }


    /**
     * level and grade are string resource ids, compared through getString against the labels
     * shown.
     */
    private static void assertCheck(EqualizerForm eq, String total, int level, int grade) {
        assertEquals(total, Run.text(eq, R.id.tvBallItogEQ));
        assertEquals(eq.getString(level), Run.text(eq, R.id.tvLevelEQ));
        assertEquals(eq.getString(grade), Run.text(eq, R.id.tvMakeEQ));
    }

    @Test
    public void nnliteTakesTheNewPersonsGenderAndCategoriesToTheEqualizer() {
        // Item 1 of the gender chooser is female, with force index 1 and age index 2. The stored
        // person should then hold "Ж" and the names at those indices.
        EqualizerForm eq = equalizer(1, 1, 2);
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        String name = eq.getString(R.string.field_new_sportsman);
        String vs = eq.getResources().getStringArray(R.array.categVSFemaleName)[2];
        String force = eq.getResources().getStringArray(R.array.categForceName)[1];
        assertEquals("Ж", db.getFieldByPersonName("gender", name));
        assertEquals(vs, db.getFieldByPersonName("categvs", name));
        assertEquals(force, db.getFieldByPersonName("categforce", name));
        // Field 28 of the normative row for the person's categories is the exercise count placed
        // in the title.
        assertEquals("Нормативы для " + db.getNormativ(force, vs)[28] + " упражнений:", Run.text(eq, R.id.tvTitleEQ));

        // The exercise list of a row holds the women's exercises of its category.
        eq.findViewById(R.id.tvCategEQ1).performClick();
        ExpandableListView list = Run.latestAlert().findViewById(R.id.elvUpr);
        Run.idle();
        String[] sports = db.getSports("Ж", "СИЛА");
        assertEquals(sports.length, list.getExpandableListAdapter().getChildrenCount(0));
        // Child position 1 is the first exercise, because position 0 is the category header.
        assertEquals(sports[0], ((TextView) list.getChildAt(1)).getText().toString());
        db.close();
    }

    @Test
    public void nnliteGivesAManWithAWomansStoredCategoryTheFirstMensOne() {
        MainActivity main = Run.firstRun();
        Run.setPref("gender", "М");
        Run.setPref("categVS", main.getResources().getStringArray(R.array.categVSFemaleName)[2]);
        NNlite lite = Robolectric.buildActivity(NNlite.class, Run.menu(main, "Проверка на эквалайзере")).setup().get();
        assertEquals(main.getResources().getStringArray(R.array.categVSMaleName)[0], Run.text(lite, R.id.btnCategVS));
    }

    @Test
    public void newUserSavesANamedDatedCheckOfThreeExercisesMadeThroughNNlite() {
        EqualizerForm eq = equalizer();
        pickThree(eq);
        // Three rows at their best result give 100 each, 300 in total, with the top level and
        // grade.
        assertCheck(eq, "300", R.string.level0, R.string.make5);

        // A name with '#', the field separator, is refused.
        for (String name : new String[]{"Зачёт#1", "Зачёт"}) {
            shadowOf(eq).clickMenuItem(R.id.action_set_ach_name);
            ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
            Run.click(DialogInterface.BUTTON_POSITIVE);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("#"));
        shadowOf(eq).clickMenuItem(R.id.action_set_ach_date);
        ((DatePickerDialog) Run.latestAlert()).updateDate(2024, 4, 9);
        Run.click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(eq).clickMenuItem(R.id.action_save_rezult);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Зачёт\nДата проверки:\n2024-05-09"));
        Run.click(DialogInterface.BUTTON_POSITIVE);

        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        String person = eq.getString(R.string.field_new_sportsman);
        HashSet<String> uprs = new HashSet<>();
        for (String test : db.getTests(db.getPersonIdsFromTable("tests", person))) {
            // Each test row is split on '#'. Per these assertions, field 10 is the date, field 12
            // the exercise and field 14 the ball.
            String[] t = test.split("#");
            assertEquals("2024-05-09", t[10]);
            assertEquals("100", t[14]);
            uprs.add(t[12]);
        }
        assertEquals(new HashSet<>(Arrays.asList(db.getSports("М", "СИЛА")[0], db.getSports("М", "ВЫНОСЛИВОСТЬ")[0],
                db.getSports("М", "БЫСТРОТА")[0])), uprs);
        String[][] achs = db.getAllAchivements("", "", person);
        assertEquals(1, achs.length);
        // Fields 1 to 12 of the achievement row: person, date, name, exercise count, total, level
        // and grade, then five flags, here three true and two false.
        assertEquals(Arrays.asList(person, "2024-05-09", "Зачёт", "3", "300", eq.getString(R.string.level0), eq.getString(R.string.make5),
                "true", "true", "true", "false", "false"), Arrays.asList(achs[0]).subList(1, 13));
        db.close();
    }

    @Test
    public void tappingARowChoosesAnExerciseOfItsCategoryAndAnUnlistedOneAfterAWarning() {
        EqualizerForm eq = equalizer();
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        pick(eq, 1, 2);
        String upr = db.getSports("М", "ВЫНОСЛИВОСТЬ")[1];
        // The row shows the third space-separated word of the exercise name. For "Упражнение N 1
        // …" that word is "1".
        assertEquals(upr.split(" ")[2], Run.text(eq, R.id.tvNUprEQ2));
        assertEquals(db.getEdIzmByUpr(upr), Run.text(eq, R.id.tvEdIzmEQ2));
        assertEquals("100", Run.text(eq, R.id.tvBallEQ2));
        // Choosing an exercise stores its category under the preference key "categ".
        assertEquals("ВЫНОСЛИВОСТЬ", PreferenceManager.getDefaultSharedPreferences(eq).getString("categ", ""));

        // Agility is not among force category N 3's exercises: a warning, whose "don't ask again" lets the next such pick through.
        pick(eq, 3, 1);
        CheckBox dontAsk = Run.latestAlert().findViewById(R.id.chbSkipAlert);
        dontAsk.setChecked(true);
        Run.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("10", Run.text(eq, R.id.tvNUprEQ4));
        pick(eq, 4, 1);
        assertEquals("13", Run.text(eq, R.id.tvNUprEQ5));
        db.close();
    }

    @Test
    public void withNoSavedCheckTheEqualizerOpensForTheCurrentPerson() {
        // As a person-filtered achievement list starts it: no ach_ values saved yet.
        Run.firstRun();
        // No extras are given, so the screen has no saved check to load.
        EqualizerForm eq = Robolectric.buildActivity(EqualizerForm.class).setup().get();
        assertTrue(!eq.isFinishing());
        assertEquals("Нормативы для 5 упражнений:", Run.text(eq, R.id.tvTitleEQ));
    }

    @Test
    public void seekBarAndPlusMinusSetARowsResult() {
        EqualizerForm eq = equalizer();
        pick(eq, 0, 1);
        // The first exercise starts at 90, its 100-ball result. One minus step gives 89 and 99
        // balls, and two plus steps bring the ball back to 100.
        assertEquals("90", Run.text(eq, R.id.tvResultEQ1));
        eq.findViewById(R.id.btEq1Minus).performClick();
        assertEquals("89", Run.text(eq, R.id.tvResultEQ1));
        assertEquals("99", Run.text(eq, R.id.tvBallEQ1));
        eq.findViewById(R.id.btEq1Plus).performClick();
        eq.findViewById(R.id.btEq1Plus).performClick();
        assertEquals("100", Run.text(eq, R.id.tvBallEQ1));
        ((SeekBar) eq.findViewById(R.id.sb1)).setProgress(1);
        // Progress 1 gives a result of 23 and 6 balls. With only this row set, the total is 6.
        assertEquals("23", Run.text(eq, R.id.tvResultEQ1));
        assertEquals("6", Run.text(eq, R.id.tvBallItogEQ));
    }

    @Test
    public void aRowSwitchedOffAtZeroLeavesTheTotalAndTheCheck() {
        EqualizerForm eq = equalizer();
        pickThree(eq);
        ((SeekBar) eq.findViewById(R.id.sb2)).setProgress(0);
        // Progress 0 switches the row off with a toast naming its category. The total falls from
        // 300 to 200, and the check fails.
        assertEquals("ВЫНОСЛИВОСТЬ\n  - не сдано", ShadowToast.getTextOfLatestToast());
        assertCheck(eq, "200", R.string.field_net, R.string.field_neud);
        eq.findViewById(R.id.btEq2Plus).performClick();
        // One plus step after zero brings the row back at 5 balls, so the total becomes 205.
        assertEquals("205", Run.text(eq, R.id.tvBallItogEQ));
    }

    @Test
    public void totalLevelAndGradeOfBallSetsAgainstThePorogsRow() {
        // The row of category N 3 and the second age group: grades from 144/174/204, levels from 204/225/246/264.
        EqualizerForm eq = equalizer();
        pickThree(eq);
        // Each set gives the three row balls, then the expected total, level and grade. For
        // example, 173 stays under the 174 threshold for the second grade, while 174 reaches it.
        Object[][] sets = {
                {"60", "61", "52", "173", R.string.field_net, R.string.make3},
                {"60", "62", "52", "174", R.string.field_net, R.string.make4},
                {"68", "68", "68", "204", R.string.level3, R.string.make5},
                {"75", "74", "76", "225", R.string.level2, R.string.make5},
                {"82", "84", "80", "246", R.string.level1, R.string.make5},
                {"88", "88", "88", "264", R.string.level0, R.string.make5}};
        for (Object[] set : sets) {
            for (int row = 0; row < 3; row++) ball(eq, row, (String) set[row]);
            assertCheck(eq, (String) set[3], (int) set[4], (int) set[5]);
        }
    }

    @Test
    public void anExerciseUnderTheThresholdFailsTheCheck() {
        // The threshold of this row is 28 balls an exercise.
        EqualizerForm eq = equalizer();
        pickThree(eq);
        // 100 + 100 + 24 = 224 would be above 204, but 24 is under the 28-ball threshold for one
        // exercise, so the check fails and the ball turns red. One plus step makes 28, and 228
        // falls in the 225–245 level.
        ball(eq, 2, "24");
        assertCheck(eq, "224", R.string.field_net, R.string.field_neud);
        assertEquals(Color.RED, ((TextView) eq.findViewById(R.id.tvBallEQ3)).getCurrentTextColor());
        eq.findViewById(R.id.btEq3Plus).performClick();
        assertCheck(eq, "228", R.string.level2, R.string.make5);
        assertEquals(Color.WHITE, ((TextView) eq.findViewById(R.id.tvBallEQ3)).getCurrentTextColor());
    }

    @Test
    public void longTapHandsARowToTestFormAndTakesItsResultBack() {
        EqualizerForm eq = equalizer();
        pick(eq, 0, 1);
        eq.findViewById(R.id.tvCategEQ1).performLongClick();
        // A long tap starts TestForm for a result, carrying the row's exercise.
        ShadowActivity.IntentForResult started = shadowOf(eq).getNextStartedActivityForResult();
        assertEquals(TestForm.class.getName(), started.intent.getComponent().getClassName());
        TestForm form = Robolectric.buildActivity(TestForm.class, started.intent).setup().get();
        assertEquals(Run.text(eq, R.id.tvNUprEQ1), Run.text(form, R.id.tvUprFT).split(" ")[2]);
        ((Spinner) form.findViewById(R.id.spFT)).setSelection(5);
        Run.idle();
        form.findViewById(R.id.tvSave).performClick();
        Intent back = shadowOf(form).getResultIntent();
        shadowOf(eq).receiveResult(started.intent, Activity.RESULT_OK, back);
        assertEquals("95", Run.text(eq, R.id.tvBallEQ1));
        assertEquals("85", Run.text(eq, R.id.tvResultEQ1));
        assertEquals("95", Run.text(eq, R.id.tvBallItogEQ));

        // A result of another category is not taken.
        shadowOf(eq).receiveResult(started.intent, Activity.RESULT_OK, new Intent(back).putExtra("categ", "БЫСТРОТА").putExtra("ball", "50"));
        assertEquals("95", Run.text(eq, R.id.tvBallEQ1));
    }

    @Test
    public void aSavedCheckOpensFromTheAchievementList() {
        MainActivity main = Run.firstRun();
        Run.dialogFor("load_example");
        TestList list = Robolectric.buildActivity(TestList.class, Run.menu(main, main.getString(R.string.miMainMenuAllAchs))).setup().get();
        shadowOf((ListView) list.findViewById(R.id.listViewBy)).performItemClick(0);
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        String[] ach = started.getStringArrayExtra("achivement");
        EqualizerForm eq = Robolectric.buildActivity(EqualizerForm.class, started).setup().get();
        for (int row = 0; row < 5; row++) {
            // In the achievement array, row r's exercise is at 24 + 16·r and its ball at 26 +
            // 16·r. Row 2, for example, uses fields 56 and 58.
            assertEquals(ach[24 + 16 * row].split(" ")[2], Run.text(eq, NUPR[row]));
            assertEquals(ach[26 + 16 * row], Run.text(eq, BALL[row]));
        }
        assertEquals("Нормативы для 5 упражнений:", Run.text(eq, R.id.tvTitleEQ));
        // Fields 5, 6 and 7 of the saved check are the total, level and grade the screen shows
        // again.
        assertEquals(Arrays.asList(ach[5], ach[6], ach[7]),
                Arrays.asList(Run.text(eq, R.id.tvBallItogEQ), Run.text(eq, R.id.tvLevelEQ), Run.text(eq, R.id.tvMakeEQ)));
    }
}
