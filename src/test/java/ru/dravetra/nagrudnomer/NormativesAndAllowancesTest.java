/*
 * Robolectric tests of the normatives screen, the DBHandler normative lookup and its fallbacks, a
 * person's results chart, and the two allowance screens. Each test first calls Run.firstRun so the
 * system tables are loaded. Some then load the example data and set the "sportsman" preference to
 * "Олень" before building a screen, because these screens read that preference on setup. Expected
 * values come from DBHandler and the resource arrays, not from fixed numbers, so the tests follow
 * whatever the assets hold.
 */
package ru.dravetra.nagrudnomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.androidplot.xy.XYPlot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NormativesAndAllowancesTest {


    @Test
    public void normativesOfTwoCategoryPairsFromTheMainMenu() {
        MainActivity main = Run.firstRun();
        // Run.menu taps the menu entry and returns the intent MainActivity recorded; the test then
        // builds the screen from it itself.
        Intent intent = Run.menu(main, "Нормативы");
        NormativView view = Robolectric.buildActivity(NormativView.class, intent).setup().get();
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        String[] force = view.getResources().getStringArray(R.array.categForceName);
        String[] male = view.getResources().getStringArray(R.array.categVSMaleName);
        // getNormativ returns one row as a field array, and the screen shows field 3 in the
        // threshold view and field 28 in the exercise-count view.
        String[] first = db.getNormativ(force[0], male[0]);
        assertEquals(first[3], Run.text(view, R.id.tvPorogFN));
        assertEquals(first[28], Run.text(view, R.id.tvCountUprFN));

        // Another age category through its dialog.
        view.findViewById(R.id.llCategVSNF).performClick();
        // Item 5 of the age-category dialog matches male[5] only while the dialog lists the
        // categVSMaleName array in order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        String[] second = db.getNormativ(force[0], male[5]);
        assertEquals(second[3], Run.text(view, R.id.tvPorogFN));
        // The two rows must differ, or the check above could not show that the screen actually
        // refreshed.
        assertNotEquals(first[3], second[3]);
        db.close();
    }

    @Test
    public void normativeOfOnePersonAsPersonViewStartsIt() {
        Run.firstRun();
        Run.dialogFor("load_example");
        Run.setPref("sportsman", "Олень");
        // Same extras a person view sends: single-normative mode and the person's name as the
        // title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormativView.class)
                .putExtra("normative_mode", "normative_mode_single").putExtra("title", "Олень");
        NormativView view = Robolectric.buildActivity(NormativView.class, intent).setup().get();
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        // The expected row is looked up from the force and age categories stored for that person.
        String[] normativ = db.getNormativ(db.getFieldByPersonName("categforce", "Олень"), db.getFieldByPersonName("categvs", "Олень"));
        assertEquals(normativ[3], Run.text(view, R.id.tvPorogFN));
        db.close();
    }

    @Test
    public void normativeFallsBackToTheAgeCategoryAlone() {
        Run.firstRun();
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        String[] male = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.categVSMaleName);
        String[] force = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.categForceName);
        String[] exact = db.getNormativ(force[1], male[2]);
        // An exact match carries the force category in field 2.
        assertEquals(force[1], exact[2]);
        // An unknown force category still gives a row for the age category alone, found by field
        // 1.
        String[] fallback = db.getNormativ("нет такой категории", male[2]);
        assertEquals(male[2], fallback[1]);
        // An unknown age category gives no fallback, so field 28 is null.
        assertEquals(null, db.getNormativ(force[1], "нет такой категории")[28]);
        db.close();
    }

    @Test
    public void chartOfAPersonsResultsByCategoryAndByExercise() {
        Run.firstRun();
        Run.dialogFor("load_example");
        Run.setPref("sportsman", "Олень");
        // The chart is built from the person named in the "sportsman" preference.
        BarPlotExampleActivity chart = Robolectric.buildActivity(BarPlotExampleActivity.class).setup().get();
        XYPlot plot = chart.findViewById(R.id.plot);
        assertFalse(plot.getSeriesSet().isEmpty());

        ((Spinner) chart.findViewById(R.id.spAchOrTest)).setSelection(1);
        Run.idle();
        assertFalse(plot.getSeriesSet().isEmpty());
        // The choice is saved per person under "<name>_spAchOrTest" in the default preferences
        // file, which is named after the package plus "_preferences".
        assertTrue(chart.getSharedPreferences(chart.getPackageName() + "_preferences", 0).contains("Олень_spAchOrTest"));
    }

    @Test
    public void allowanceForTwoTariffGrades() {
        MainActivity main = Run.firstRun();
        String[] oklads = main.getResources().getStringArray(R.array.oklads);
        String[] percents = main.getResources().getStringArray(R.array.percents);
        NadbavkiForm form = Robolectric.buildActivity(NadbavkiForm.class, Run.menu(main, "Надбавки")).setup().get();
        for (int grade : new int[]{1, 3}) {
            ((Spinner) form.findViewById(R.id.spOkladFN)).setSelection(grade);
            Run.idle();
            // The 100% allowance is oklad times percents[5] over 100 in integer arithmetic, which
            // truncates, then printed as a float; for example 15000 and 30 give 4500, shown as
            // "4500.0".
            int expected = Integer.parseInt(oklads[grade]) * Integer.parseInt(percents[5]) / 100;
            assertEquals(Float.toString(expected), Run.text(form, R.id.tvNadbavka100FN));
        }
        TableBallsForm table = Robolectric.buildActivity(TableBallsForm.class, Run.menu(main, "Таблица надбавок")).setup().get();
        int expected15 = Integer.parseInt(oklads[3]) * Integer.parseInt(percents[0]) / 100;
        // The table's 15 column uses percents[0] on grade 3, the grade last chosen in
        // NadbavkiForm.
        assertEquals(Float.toString(expected15), Run.text(table, R.id.tvNadbavka15FN));
        Spinner tariffs = table.findViewById(R.id.spOkladFN);
        assertEquals(oklads.length, tariffs.getCount());
        // Grade 3 is still selected because both screens share the saved tariff index.
        assertEquals(3, tariffs.getSelectedItemPosition());
        tariffs.setSelection(1);
        Run.idle();
        // Changing the tariff in the table writes its position to "index_tarif_list".
        assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(table).getInt("index_tarif_list", 0));

        // A tariff saved under a configuration with more grades: both screens still open.
        android.preference.PreferenceManager.getDefaultSharedPreferences(table).edit().putInt("index_tarif_list", oklads.length).commit();
        // With that index the table still opens and lists every grade.
        table = Robolectric.buildActivity(TableBallsForm.class, Run.menu(main, "Таблица надбавок")).setup().get();
        assertEquals(oklads.length, ((Spinner) table.findViewById(R.id.spOkladFN)).getCount());
        form = Robolectric.buildActivity(NadbavkiForm.class, Run.menu(main, "Надбавки")).setup().get();
        // NadbavkiForm falls back to the first grade when the saved index is out of range.
        assertEquals(0, ((Spinner) form.findViewById(R.id.spOkladFN)).getSelectedItemPosition());
    }
}
