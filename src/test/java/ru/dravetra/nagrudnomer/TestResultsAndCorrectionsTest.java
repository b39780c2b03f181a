/*
 * Robolectric tests of recording and editing a test in TestForm, of corrections (popravki) set in
 * PopravkiForm and applied in BallsForm and TestForm, of score rows, and of the results chart. The
 * helpers set the same default preferences another screen leaves before it starts TestForm, then
 * pick exercises through the picker dialog's expandable list or its typed suggestions, and read
 * rows through the adapters. Every test starts with Run.firstRun, and activities are built by hand
 * from the intents the tests capture.
 */
package ru.dravetra.nagrudnomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class TestResultsAndCorrectionsTest {

    /**
     * Titles must match the picker's text exactly, because pickExercise and the result-intent
     * checks compare whole strings.
     */
    static final String PUSH_UPS = "Упражнение N 1 сгибание и разгибание рук в упоре лежа";
    static final String PULL_UPS = "Упражнение N 2 подтягивание на перекладине";
    static final String RUN_1KM = "Упражнение N 4 бег на 1 км";
    static final String AGILITY = "Упражнение N 10 комплексное упражнение на ловкость";

    private static void setBool(String key, boolean value) {
        // commit writes at once, so the next activity built reads the new setting during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }



    /** The text of one cell of row p as the list or spinner draws it. */
    private static String cell(AdapterView<?> list, int p, int id) {
        // Asks the adapter for a new row view, so the row can be read even when it is off screen
        // or the spinner is closed.
        return ((TextView) list.getAdapter().getView(p, null, list).findViewById(id)).getText().toString();
    }

    /** Opens the exercise picker with a tap on the view and taps the exercise in its list. */
    private static void pickExercise(Activity a, int viewId, String upr) {
        a.findViewById(viewId).performClick();
        // Searches every group's children; the group has to be expanded before the click, because
        // flat positions only count children of expanded groups.
        ExpandableListView list = Run.latestAlert().findViewById(R.id.elvUpr);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                TextView child = (TextView) adapter.getChildView(g, c, false, null, list);
                if (!child.getText().toString().equals(upr)) continue;
                list.expandGroup(g);
                // The packed group/child position is turned into the flat list position that
                // performItemClick expects.
                list.performItemClick(child, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                Run.idle();
                return;
            }
        // Reached only when no group holds the exercise.
        throw new AssertionError(upr);
    }

    /** The example person and TestForm started as TestList starts it to add a test. */
    private static ActivityController<TestForm> addTestAsTestList() {
        examplePersonChosen();
        // An empty "popravki" preference stands for a new test with no saved corrections.
        Run.setPref("popravki", "");
        return startTestForm();
    }

    /** The example loaded and its person chosen in the lists, as TestList leaves the preferences. */
    private static void examplePersonChosen() {
        Run.dialogFor("load_example");
        Run.setPref("specificSportCateg", "none");
        Run.setPref("sportsman", "Олень");
    }

    private static ActivityController<TestForm> startTestForm() {
        return Robolectric.buildActivity(TestForm.class, new Intent(RuntimeEnvironment.getApplication(), TestForm.class)).setup();
    }

    /** TestForm started as TestList starts it on a tap on a saved test. */
    private static ActivityController<TestForm> editTestAsTestList(String id) {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        // The row fields used here: 5 gender and 12 exercise. getResults loads that exercise's
        // table, and getBalls then returns its balls.
        String[] test = db.getTestById(id);
        db.getResults(test[5], test[12]);
        String[] balls = db.getBalls();
        db.close();
        String[] keys = {"sportsman", "popravki", "gender", "nn", "dateUpr", "categ", "upr", "result", "ball", "edIzm", "videopath"};
        // Each key takes the row field at the same position, for example "popravki" from field 4
        // and "ball" from field 14.
        int[] fields = {2, 4, 5, 7, 10, 11, 12, 13, 14, 15, 16};
        for (int k = 0; k < keys.length; k++) Run.setPref(keys[k], test[fields[k]]);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("ball_index", Arrays.asList(balls).subList(9, balls.length).indexOf(test[14])).commit();
        return startTestForm();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        Run.idle();
    }

    private static Intent save(TestForm form) {
        form.findViewById(R.id.tvSave).performClick();
        // Saving must set RESULT_OK; the returned intent is what the caller would read.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        return shadowOf(form).getResultIntent();
    }

    @Test
    public void recordsATestWithCorrectionsAsTestListStartsIt() {
        Run.firstRun();
        setBool("bUsePopravki", true);
        ActivityController<TestForm> controller = addTestAsTestList();
        TestForm form = controller.get();
        pickExercise(form, R.id.tvUprFT, RUN_1KM);

        form.findViewById(R.id.tvNNFT).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("А-7");
        Run.click(DialogInterface.BUTTON_POSITIVE);
        form.findViewById(R.id.tvDateFT).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 10 is November, which is why 2026-11-05 is
        // expected below.
        date.updateDate(2026, 10, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Corrections chosen in PopravkiForm, started from the form's corrections block.
        form.findViewById(R.id.tvTitlePopravkiFT).performClick();
        Intent popravki = shadowOf(form).getNextStartedActivityForResult().intent;
        // The form is stopped while PopravkiForm is on top; its choices go into the preferences,
        // and the form reads them again on restart.
        controller.pause().stop();
        ActivityController<PopravkiForm> pf = Robolectric.buildActivity(PopravkiForm.class, popravki).setup();
        pf.get().findViewById(R.id.chbUsePopravkiFPN).performClick();
        // Turns corrections on and picks в), worth 0,30.
        pf.get().findViewById(R.id.chbUsePopravka3FPN).performClick();
        pf.pause().stop().destroy();
        controller.restart().resume();

        Spinner spinner = form.findViewById(R.id.spFT);
        select(spinner, 2);
        // The spinner shows corrected results: row 2's plain 3.02 plus 0:30 gives 3.32.
        assertEquals("3.32", cell(spinner, 2, R.id.tvRezRBN));
        Intent back = save(form);
        assertEquals(RUN_1KM, back.getStringExtra("upr"));
        assertEquals("ВЫНОСЛИВОСТЬ", back.getStringExtra("categ"));
        assertEquals("мин, с", back.getStringExtra("edIzm"));
        assertEquals("М", back.getStringExtra("gender"));
        assertEquals("Олень", back.getStringExtra("sportsman"));
        assertEquals("98", back.getStringExtra("ball"));
        // The saved result is the plain one, without the correction.
        assertEquals("3.02", back.getStringExtra("result"));
        assertEquals("А-7", back.getStringExtra("nn"));
        assertEquals("2026-11-05", back.getStringExtra("dateUpr"));
        // The popravki string holds the on flag, the total, the units, then the а)–д) items; a
        // chosen item repeats its value.
        assertTrue(back.getStringExtra("popravki"), back.getStringExtra("popravki").startsWith("~true~0,30~мин, с~а) 0,10  ~б) 0,20  ~в) 0,30 0,30 ~"));
    }

    @Test
    public void editsASavedTestRestoringItsCorrections() {
        Run.firstRun();
        Run.dialogFor("load_example");
        setBool("bUsePopravki", true);
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        // Items в) 0,30 and г) 0,15 carry their values, which gives the 0,45 total.
        String saved = "~true~0,45~мин, с~а) 0,10  ~б) 0,20  ~в) 0,30 0,30 ~г) 0,15 0,15 ~д) 1,00  ";
        // Field order matches the indices editTestAsTestList reads: name 2, popravki 4, gender 5,
        // number 7, date 10, category 11, exercise 12, result 13, ball 14, units 15, video 16.
        String id = Integer.toString(db.addTest(new String[]{"id", "звание", "Олень", "отч", saved, "М", "дата рожд", "12",
                db.getFieldByPersonName("categvs", "Олень"), db.getFieldByPersonName("categforce", "Олень"),
                "2026-11-05", "ВЫНОСЛИВОСТЬ", RUN_1KM, "3.30", "70", "мин, с", "/sdcard/run.mp4"}));
        db.close();
        TestForm form = editTestAsTestList(id).get();

        assertTrue(((CheckBox) form.findViewById(R.id.chbPopravkiFT)).isChecked());
        assertEquals("0,45", Run.text(form, R.id.tvPopravkiItogFT));
        assertEquals("мин, с", Run.text(form, R.id.tvEdIzmPopravkiFT));
        ListView items = form.findViewById(R.id.lvPopravkiFT);
        for (int i = 0; i < 5; i++)
            assertEquals(i == 2 || i == 3, ((CheckBox) items.getAdapter().getView(i, null, items).findViewById(R.id.chbPopravkaUsedRPT)).isChecked());
        Spinner spinner = form.findViewById(R.id.spFT);
        // Ball 70 is row 30, and its plain 3.30 plus the 0:45 correction shows as 4.15.
        assertEquals(30, spinner.getSelectedItemPosition());
        assertEquals("4.15", cell(spinner, 30, R.id.tvRezRBN));
        assertEquals("12", Run.text(form, R.id.tvNNFT));
        assertEquals("2026-11-05", Run.text(form, R.id.tvDateFT));

        // Row 32 is saved below as ball 68 with plain result 3.32.
        select(spinner, 32);
        // The video link removed: the next video dialog no longer offers to remove it.
        form.findViewById(R.id.ivGetVideoFT).performClick();
        // Item 2 of the video dialog removes the saved link, so the next dialog lists only 2
        // items.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        form.findViewById(R.id.ivGetVideoFT).performClick();
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        Intent back = save(form);
        // The corrections are saved back unchanged.
        assertEquals(saved, back.getStringExtra("popravki"));
        assertEquals("68", back.getStringExtra("ball"));
        assertEquals("3.32", back.getStringExtra("result"));
        assertEquals("12", back.getStringExtra("nn"));
    }

    @Test
    public void anExerciseOutsideThePersonsCategoryTakenAfterTheWarningBringsItsCorrections() {
        Run.firstRun();
        setBool("bUsePopravki", true);
        // Agility is not among force category N 3's exercises.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.addPerson(new Person("звание", "Петр", "отч", "фам", "М", "2000-01-01", "л/н",
                res.getStringArray(R.array.categVSMaleName)[0], res.getStringArray(R.array.categForceName)[2], "коммент", "", ""));
        db.close();
        Run.setPref("specificSportCateg", "none");
        Run.setPref("sportsman", "Петр");
        TestForm form = startTestForm().get();
        // Before any pick, the corrections use the units of the default exercise.
        assertEquals("раз", Run.text(form, R.id.tvEdIzmPopravkiFT));
        pickExercise(form, R.id.tvUprFT, AGILITY);
        // The positive button of the out-of-category warning takes the exercise anyway, and the
        // units switch to seconds.
        Run.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(AGILITY, Run.text(form, R.id.tvUprFT));
        assertEquals("с", Run.text(form, R.id.tvEdIzmPopravkiFT));
    }

    @Test
    public void chartOfThePersonsEarlierResults() {
        Run.firstRun();
        TestForm form = addTestAsTestList().get();
        // A new test for this person starts on push-ups.
        assertEquals(PUSH_UPS, Run.text(form, R.id.tvUprFT));
        XYPlot plot = form.findViewById(R.id.plot);
        assertEquals(View.GONE, plot.getVisibility());
        form.findViewById(R.id.tbChartFT).performClick();
        // The chart stays hidden until the toggle shows it.
        assertEquals(View.VISIBLE, plot.getVisibility());
        select(form.findViewById(R.id.spFT), 30);
        // Two earlier example results, plus the current test at the form's date with row 30's
        // ball, 70, marked as highlighted.
        assertEquals(points("2026-09-15=62", "2026-10-20=70", Run.text(form, R.id.tvDateFT) + "=70 highlighted"), points(plot));

        // Another exercise, typed and taken from the suggestions.
        typeExercise(form, R.id.tvUprFT, "бег", RUN_1KM);
        assertEquals(RUN_1KM, Run.text(form, R.id.tvUprFT));
        // After the switch the chart shows the run's earlier results and the form's current ball
        // for it.
        assertEquals(points("2026-09-15=58", "2026-10-20=64", Run.text(form, R.id.tvDateFT) + "=100 highlighted"), points(plot));
    }

    /** Types the text in the exercise picker and takes this exercise from the suggestions. */
    private static void typeExercise(Activity a, int viewId, String text, String upr) {
        a.findViewById(viewId).performClick();
        AutoCompleteTextView typed = Run.latestAlert().findViewById(R.id.actvUprDPU);
        typed.setText(text);
        ListAdapter suggestions = typed.getAdapter();
        // Suggestions are filtered off the main thread, so this waits until the list shrinks below
        // 15 rows; Run.waitUntil fails after its tries run out.
        Run.waitUntil(() -> suggestions.getCount() < 15);
        int row = 0;
        while (!((Map<?, ?>) suggestions.getItem(row)).containsValue(upr)) row++;
        // The popup is never shown, so the listener is called directly with a null parent.
        typed.getOnItemClickListener().onItemClick(null, suggestions.getView(row, null, null), row, row);
        Run.idle();
    }

    private static Set<String> points(String... points) {
        // A sorted set makes the comparison ignore the order of the points.
        return new TreeSet<>(Arrays.asList(points));
    }

    /** The plot's points as "date=ball", the highlighted point marked. */
    private static Set<String> points(XYPlot plot) {
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        Set<String> points = new TreeSet<>();
        for (XYSeries s : plot.getSeriesSet())
            for (int i = 0; i < s.size(); i++)
                points.add(day.format(new java.util.Date(s.getX(i).longValue())) + "=" + s.getY(i)
                        + (s.getTitle().equals("HighLightedPoint") ? " highlighted" : ""));
        return points;
    }

    @Test
    public void ballTableOfTwoExercisesForEachGenderFromTheMainMenu() {
        MainActivity main = Run.firstRun();
        examplePersonChosen();
        ActivityController<BallsForm> controller = Robolectric.buildActivity(BallsForm.class, Run.menu(main, "Таблица баллов")).setup();
        BallsForm form = controller.get();
        assertEquals("Таблица баллов", form.getTitle().toString());
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        ListView list = form.findViewById(R.id.lvFB);
        String[][] exercises = {{"М", PULL_UPS, RUN_1KM}, {"Ж", PUSH_UPS, RUN_1KM}};
        String[] results = null;
        for (int g = 0; g < 2; g++) {
            form.findViewById(R.id.tvGenderFB).performClick();
            // Dialog item 0 is men and item 1 is women.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(g);
            Run.idle();
            assertEquals(exercises[g][0], Run.text(form, R.id.tvGenderFB));
            for (int e = 1; e < 3; e++) {
                pickExercise(form, R.id.tvUprFB, exercises[g][e]);
                assertEquals(exercises[g][e], Run.text(form, R.id.tvUprFB));
                results = db.getResults(exercises[g][0], exercises[g][e]);
                String[] balls = db.getBalls();
                // The table has one row per ball after the first 9 entries, and row p shows
                // balls[p + 9] and results[p + 9].
                assertEquals(balls.length - 9, list.getAdapter().getCount());
                for (int p : new int[]{0, 1, 50}) {
                    assertEquals(balls[p + 9], cell(list, p, R.id.tvBallRBN));
                    assertEquals(results[p + 9], cell(list, p, R.id.tvRezRBN));
                }
            }
        }
        // Back to men: the men's picker, built before the women's, takes a typed exercise from its own suggestions.
        form.findViewById(R.id.tvGenderFB).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Run.idle();
        // Skips the not-your-exercise warning, so typeExercise finishes with the pick itself.
        setBool("bSkipAlert_UprNoYour", true);
        typeExercise(form, R.id.tvUprFB, "бег", RUN_1KM);
        assertEquals(RUN_1KM, Run.text(form, R.id.tvUprFB));
        form.findViewById(R.id.tvGenderFB).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Run.idle();
        db.close();
        // Corrections switched on in the settings, д) chosen earlier in PopravkiForm, and on for this table.
        setBool("bUsePopravki", true);
        setBool("popravki5", true);
        // The footer only appears after the restart, when the form reads the settings again on
        // resume.
        controller.pause().stop().restart().resume();
        assertEquals(View.VISIBLE, form.findViewById(R.id.llFooterFB).getVisibility());
        form.findViewById(R.id.chbPopravkiFB).performClick();
        assertEquals("1,00", cell(list, 0, R.id.tvPopRBN));
        // The corrected table keeps the plain result, from the last exercise loaded (women's 1
        // km), in its own column, next to the 1,00 correction.
        assertEquals(results[9], cell(list, 0, R.id.tvRezPopRBN));
        assertEquals("4.50", cell(list, 0, R.id.tvRezRBN));
    }

    @Test
    public void aNewUserWhoOpenedNoPersonGetsTheFirstRunsPlaceholderPerson() {
        MainActivity main = Run.firstRun();
        BallsForm balls = Robolectric.buildActivity(BallsForm.class, Run.menu(main, "Таблица баллов")).setup().get();
        pickExercise(balls, R.id.tvUprFB, RUN_1KM);
        assertEquals(RUN_1KM, Run.text(balls, R.id.tvUprFB));
        assertTrue(((ListView) balls.findViewById(R.id.lvFB)).getAdapter().getCount() > 0);

        shadowOf((ListView) main.findViewById(R.id.lvMainMenu)).performItemClick(main.menuTitles.indexOf("Новая проверка из упражнений"));
        // With no person opened, AchivementForm shows the first run's placeholder person.
        AchivementForm form = Robolectric.buildActivity(AchivementForm.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Спортсмен", Run.text(form, R.id.tvSportsmanFA));
    }

    @Test
    public void popravkiFromTheMainMenuChooseTheExerciseAndApplyInTheBallTable() {
        MainActivity main = Run.firstRun();
        setBool("bUsePopravki", true);
        PopravkiForm form = Robolectric.buildActivity(PopravkiForm.class, Run.menu(main, "Поправки")).setup().get();
        // Row 2 of the exercise list is the 1 km run, and choosing it saves it as "upr".
        shadowOf((ListView) form.findViewById(R.id.lvFP)).performItemClick(2);
        assertEquals(RUN_1KM, PreferenceManager.getDefaultSharedPreferences(form).getString("upr", ""));
        assertEquals("мин, с", Run.text(form, R.id.tvPopravkiEdIzmFP));
        form.findViewById(R.id.chbUsePopravkiFPN).performClick();
        form.findViewById(R.id.chbUsePopravka3FPN).performClick();
        form.findViewById(R.id.chbUsePopravka4FPN).performClick();
        // в) 0,30 plus г) 0,15 gives 0,45.
        assertEquals("0,45", Run.text(form, R.id.tvPopravkiFP));
        // а) б) в) exclude each other.
        form.findViewById(R.id.chbUsePopravka1FPN).performClick();
        assertFalse(((CheckBox) form.findViewById(R.id.chbUsePopravka3FPN)).isChecked());
        // а) 0,10 replaces в), so the total is 0,10 plus 0,15, which is 0,25.
        assertEquals("0,25", Run.text(form, R.id.tvPopravkiFP));

        BallsForm balls = Robolectric.buildActivity(BallsForm.class, Run.menu(main, "Таблица баллов")).setup().get();
        assertEquals(RUN_1KM, Run.text(balls, R.id.tvUprFB));
        assertTrue(((CheckBox) balls.findViewById(R.id.chbPopravkiFB)).isChecked());
        assertEquals("0,25", Run.text(balls, R.id.tvPopravkiItogFB));
        // BallsForm takes the exercise and corrections from the preferences, and row 0's plain
        // 3.00 plus 0:25 gives 3.25.
        assertEquals("3.25", cell(balls.findViewById(R.id.lvFB), 0, R.id.tvRezRBN));

        // Corrections switched off in the settings: the table shows the plain results.
        setBool("bUsePopravki", false);
        BallsForm plain = Robolectric.buildActivity(BallsForm.class, Run.menu(main, "Таблица баллов")).setup().get();
        assertFalse(((CheckBox) plain.findViewById(R.id.chbPopravkiFB)).isChecked());
        assertEquals("3.00", cell(plain.findViewById(R.id.lvFB), 0, R.id.tvRezRBN));
    }

    @Test
    public void scoreRowsFollowTheTableAndMarkThoseBelowTheThreshold() {
        Run.firstRun();
        // Left by an earlier test of another exercise: the pull-ups row 1 has no result.
        Run.setPref("upr", PULL_UPS);
        // Row 1 of pull-ups is disabled, so the form falls back to position 0.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("ball_index", 1).commit();
        TestForm form = addTestAsTestList().get();
        Spinner spinner = form.findViewById(R.id.spFT);
        SimpleAdapter rows = (SimpleAdapter) spinner.getAdapter();
        assertEquals(0, spinner.getSelectedItemPosition());
        assertFalse(rows.isEnabled(1));

        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.getResults("М", PULL_UPS);
        String[] balls = db.getBalls();
        String porog = db.getNormativ(db.getFieldByPersonName("categforce", "Олень"), db.getFieldByPersonName("categvs", "Олень"))[3];
        db.close();
        // The threshold is a ball value, and its row index is its place in balls minus 9.
        int p = Arrays.asList(balls).indexOf(porog) - 9;
        int marked = Color.parseColor(form.getResources().getStringArray(R.array.makeColors)[6]);
        assertNotEquals(marked, colour(spinner, p));
        assertEquals(marked, colour(spinner, p + 1));
        // Rows past the threshold row, up to the last, use colour 6 of makeColors; the threshold
        // row does not.
        assertEquals(marked, colour(spinner, rows.getCount() - 1));

        Intent back = save(form);
        assertEquals("100", back.getStringExtra("ball"));
        // Position 0 of pull-ups is ball 100 with result 30.
        assertEquals("30", back.getStringExtra("result"));
    }

    private static int colour(Spinner spinner, int p) {
        View row = spinner.getAdapter().getDropDownView(p, null, spinner);
        return ((TextView) row.findViewById(R.id.tvBallRBN)).getCurrentTextColor();
    }

    @Test
    public void correctionShiftsResultsAsThePopravkiRowsSay() {
        MainActivity main = Run.firstRun();
        // Turns corrections on and picks б) and г).
        for (String key : new String[]{"bUsePopravki", "bUprUsePopravki", "popravki2", "popravki4"}) setBool(key, true);
        examplePersonChosen();
        Run.setPref("upr", PUSH_UPS);
        BallsForm balls = Robolectric.buildActivity(BallsForm.class, Run.menu(main, "Таблица баллов")).setup().get();
        ListView list = balls.findViewById(R.id.lvFB);
        // Whole numbers: б) 2 and г) 1 take 3 off the count.
        assertEquals("3", Run.text(balls, R.id.tvPopravkiItogFB));
        assertEquals("87", cell(list, 0, R.id.tvRezRBN));
        // "мин, с": б) 0,20 and г) 0,15 add 35 s, carried into minutes.
        pickExercise(balls, R.id.tvUprFB, RUN_1KM);
        assertEquals("0,35", Run.text(balls, R.id.tvPopravkiItogFB));
        assertEquals("3.35", cell(list, 0, R.id.tvRezRBN));
        // Row 30's plain 3.30 plus 0:35 is 3:65, which carries to 4.05.
        assertEquals("4.05", cell(list, 30, R.id.tvRezRBN));

        Run.setPref("popravki", "");
        // The new TestForm opens on the run the table left in "upr".
        TestForm form = startTestForm().get();
        // Ticking corrections applies the same б) and г) as the table, so row 30 and push-ups row
        // 0 match it.
        form.findViewById(R.id.chbPopravkiFT).performClick();
        Spinner spinner = form.findViewById(R.id.spFT);
        assertEquals("4.05", cell(spinner, 30, R.id.tvRezRBN));
        pickExercise(form, R.id.tvUprFT, PUSH_UPS);
        assertEquals("87", cell(spinner, 0, R.id.tvRezRBN));
    }
}
