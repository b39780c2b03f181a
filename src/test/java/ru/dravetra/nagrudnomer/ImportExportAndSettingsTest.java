/*
 * Robolectric tests of the import/export screen and the settings entries. The helpers find views
 * by id name, tap them and let the main looper run. They answer confirmation dialogs and poll
 * until the background worker's result shows. Each table is compared by dumping it through the
 * same export the screen uses, so a round trip checks the exact text. The settings tests tap
 * preference rows by title, follow the intent each one starts, and check its effect on
 * preferences, tables or the next screen.
 */
package ru.dravetra.nagrudnomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImportExportAndSettingsTest {
    /**
     * Table names in the order of the screen's slots 1 to 5, so slot i works on TABLES[i - 1].
     */
    private static final String[] TABLES = {"persones", "tests", "achivements", "sports", "porogs"};
    private static final int YES = DialogInterface.BUTTON_POSITIVE;

    private static View view(Activity a, String id) {
        // The slot views have ids with a number in the name, so ids are looked up by their string
        // name.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private static void tap(Activity a, String id) {
        View v = view(a, id);
        // A disabled view fails the test with its id as the message, instead of the click doing
        // nothing.
        assertTrue(id, v.isEnabled());
        v.performClick();
        Run.idle();
    }

    /** Answers the latest dialog and waits until the worker's result dialog shows. */
    private static void answer(int button) {
        AlertDialog question = Run.latestAlert();
        Run.click(button);
        // Waits until the latest dialog is neither the question just answered nor a progress
        // dialog, which means the worker's result dialog has come up.
        Run.waitUntil(() -> ShadowDialog.getLatestDialog() != question && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
    }

    private static String read(String path) {
        // A missing or unreadable file reads as "", so waitUntil keeps polling until the file
        // appears.
        try { return FileWorker.read(path); } catch (Exception e) { return ""; }
    }

    private static String dump(String table) {
        // Exports the table to a cache file and reads it back. The same text format is used for
        // both the file and the database comparisons.
        String path = RuntimeEnvironment.getApplication().getCacheDir() + "/dump.txt";
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.exportAllFromTableUniversal(path, table);
        db.close();
        return read(path);
    }

    private static String asset(String name) throws Exception {
        return new String(RuntimeEnvironment.getApplication().getAssets().open(name).readAllBytes(), StandardCharsets.UTF_8);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static ImportExport importExport(MainActivity main) {
        return Robolectric.buildActivity(ImportExport.class, Run.menu(main, "Импорт и экспорт")).setup().get();
    }

    /** Types a path into the slot's file name dialog. */
    private static void type(ImportExport ie, int slot, String path) {
        tap(ie, "tvFile" + slot + "FIE");
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(path);
        Run.click(YES);
    }

    /** Taps the chooser's entries by name, then its OK button. */
    private static void choose(String... names) {
        for (String name : names) {
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            ListView list = chooser.getListView();
            int i = 0;
            while (!name.equals(list.getAdapter().getItem(i))) i++;
            shadowOf(chooser).clickOnItem(i);
        }
        Run.click(YES);
    }

    /** Taps the settings entry with this title and gives the intent it starts, checked to target the class. */
    private static Intent setting(SettingsActivity settings, String title, Class<?> target) {
        ListView list = settings.getListView();
        int i = 0;
        while (!title.contentEquals(((Preference) list.getAdapter().getItem(i)).getTitle())) i++;
        list.performItemClick(null, i, 0);
        Run.idle();
        Intent intent = Run.next(settings);
        // Entries that start no activity are passed a null target, which skips the class check.
        if (target != null) assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the DialogFor job that the settings entry starts. */
    private static void runFromSettings(SettingsActivity settings, String title) {
        Run.confirm(Robolectric.buildActivity(DialogFor.class, setting(settings, title, DialogFor.class)).setup());
    }

    /** Picks the item of a list setting. */
    private static void choose(MainActivity main, String title, int item) {
        setting(settings(main), title, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Run.idle();
    }

    private static SettingsActivity settings(MainActivity main) {
        return Robolectric.buildActivity(SettingsActivity.class, Run.menu(main, "Настройки")).setup().get();
    }

    @Test
    public void eachTableExportedToATypedPathEmptiedAndImportedBackUnchanged() {
        MainActivity main = Run.firstRun();
        Run.dialogFor("load_example");
        ImportExport ie = importExport(main);
        for (int i = 1; i <= 5; i++) {
            String table = TABLES[i - 1], before = dump(table);
            String path = Environment.getExternalStorageDirectory() + "/typed/" + table + ".txt";
            type(ie, i, path);
            tap(ie, "btExportFile" + i + "FIE");
            answer(YES);
            // The exported file must hold exactly the dump taken before the table was changed.
            Run.waitUntil(() -> before.equals(read(path)));
            tap(ie, "btDelete" + i + "FIE");
            Run.click(YES);
            // After delete and confirmation, the slot's row count reads "0" before the import
            // starts.
            assertEquals("0", ((TextView) view(ie, "tvRowCount" + i + "FIE")).getText().toString());
            tap(ie, "btImportFile" + i + "FIE");
            answer(YES);
            // The import succeeds only when the table dumps to the same text as before the export.
            Run.waitUntil(() -> before.equals(dump(table)));
        }
    }

    @Test
    public void fileChosenInTheBrowserIsImported() throws Exception {
        MainActivity main = Run.firstRun();
        FileWorker.write(Environment.getExternalStorageDirectory() + "/persons.txt", asset("etalon/nagrudnomer_persons_export.txt"));
        ImportExport ie = importExport(main);
        tap(ie, "btChooseFile1FIE");
        choose("persons.txt");
        assertEquals(Environment.getExternalStorageDirectory() + "/persons.txt", ((TextView) view(ie, "tvFile1FIE")).getText().toString());
        tap(ie, "btImportFile1FIE");
        answer(YES);
        Run.waitUntil(() -> dump("persones").contains("#Олень#"));
    }

    @Test
    public void pastedTextIsImported() throws Exception {
        ImportExport ie = importExport(Run.firstRun());
        tap(ie, "btImpBuffer1");
        ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.tieBuffer))
                .setText(asset("etalon/nagrudnomer_persons_export.txt"));
        answer(YES);
        Run.waitUntil(() -> dump("persones").contains("#Олень#"));
    }

    @Test
    public void importRefusesAFileWithTheWrongFieldCount() throws Exception {
        String path = Environment.getExternalStorageDirectory() + "/persons.txt";
        MainActivity main = Run.firstRun();
        FileWorker.write(path, asset("etalon/nagrudnomer_persons_export.txt"));
        ImportExport ie = importExport(main);
        // A persons file put into slot 2, the tests table, has 13 fields where tests needs 19. The
        // toast gives both counts, and the table stays empty.
        type(ie, 2, path);
        tap(ie, "btImportFile2FIE");
        answer(YES);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("количество полей 13 вместо 19"));
        assertEquals("", dump("tests"));
    }

    @Test
    public void bulkExportAndImportOfAllTables() {
        MainActivity main = Run.firstRun();
        Run.dialogFor("load_example");
        Map<String, String> before = new HashMap<>();
        for (String t : TABLES) before.put(t, dump(t));
        ImportExport ie = importExport(main);
        // The bulk buttons show no question to answer. tap's idle lets them finish before the
        // tables are checked.
        tap(ie, "btExportFile12345FIE");
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.delAllPersons(); db.delAllTests(); db.delAllAchivements(); db.delAllSports(); db.delAllPorogs();
        db.close();
        tap(ie, "btImportFile12345FIE");
        for (String t : TABLES) assertEquals(t, before.get(t), dump(t));
    }

    @Test
    public void configurationSavedToAFolderAndLoadedBackUnchanged() {
        MainActivity main = Run.firstRun();
        Run.setPref("MyTheme", "2");
        // A copy of every preference, taken with MyTheme at "2", to compare against after the
        // configuration is loaded back.
        Map<String, ?> saved = new HashMap<>(prefs().getAll());
        String sports = dump("sports"), porogs = dump("porogs");
        new File(Environment.getExternalStorageDirectory(), "conf").mkdirs();
        ImportExport ie = importExport(main);
        tap(ie, "btMoveConfToTxt");
        choose("conf");
        answer(YES);
        String folder = Environment.getExternalStorageDirectory() + "/conf";
        Run.waitUntil(() -> porogs.equals(read(folder + "/_porogs.txt")));

        Run.setPref("MyTheme", "3");
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.delAllPorogs();
        db.close();
        // The saved configuration file is given an extra leading empty line. Loading must still
        // restore the porogs table and the preferences.
        FileWorker.write(folder + "/nnconfig", "\n" + read(folder + "/nnconfig"));
        tap(ie, "btMoveConfFromTxt");
        choose("nnconfig");
        answer(YES);
        Run.waitUntil(() -> porogs.equals(dump("porogs")));
        assertEquals(sports, dump("sports"));
        // Every saved preference must return with its old value, including MyTheme back to "2"
        // after it was changed to "3".
        for (Map.Entry<String, ?> e : saved.entrySet()) assertEquals(e.getKey(), e.getValue(), prefs().getAll().get(e.getKey()));
    }

    @Test
    public void builtInConfigurationLoadedFromSettings() {
        MainActivity main = Run.firstRun();
        Run.setPref("MyTheme", "2");
        String porogs = dump("porogs");
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.delAllPorogs();
        db.close();
        Intent intent = setting(settings(main), "Конфигурации", ImportExport.class);
        assertEquals("preferences", intent.getAction());
        Robolectric.buildActivity(ImportExport.class, intent).setup();
        ListView configs = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listViewBy);
        // Item 0 is the first built-in configuration in the list dialog.
        shadowOf(configs).performItemClick(0);
        // No result dialog to wait for: the worker dismisses the progress dialog that the result waits on.
        Run.click(YES);
        Run.waitUntil(() -> porogs.equals(dump("porogs")));
        assertEquals("default", prefs().getString("configName", ""));
        // Loading the built-in configuration sets configName to "default" and removes the theme
        // preference set earlier.
        assertFalse(prefs().contains("MyTheme"));
    }

    @Test
    public void builtInConfigurationWithoutItsTablesKeepsTheTablesAndSaysSo() {
        MainActivity main = Run.firstRun();
        String porogs = dump("porogs");
        // A configuration loaded from a folder that offers a bundled configuration this build does not hold.
        Run.setPref("configName", "Моя");
        // Each of the four array preferences gets an entry at index 0 pointing to the same folder
        // name.
        for (String array : new String[]{"preConfsFolder", "preConfsName", "preConfsInfo", "preConfsLogoFileName"}) Run.setPref(array + "_index_0", "normativy");
        Throwable[] crash = new Throwable[1];
        // The handler records any exception from the worker thread. The test then checks none was
        // thrown.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        Robolectric.buildActivity(ImportExport.class, setting(settings(main), "Конфигурации", ImportExport.class)).setup();
        shadowOf((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listViewBy)).performItemClick(0);
        answer(YES);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(null, crash[0]);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Не найден файл системных таблиц"));
        // When the system tables file is not found, the result message says so and porogs keeps
        // its earlier rows.
        assertEquals(porogs, dump("porogs"));
    }

    @Test
    public void offeredExercisesChosenFromSettings() {
        MainActivity main = Run.firstRun();
        Run.dialogFor("load_example");
        Run.setPref("sportsman", "Олень");
        Intent intent = setting(settings(main), "Отбор упражнений", ImportExport.class);
        assertEquals("preferences_uprSelected", intent.getAction());
        ImportExport ie = Robolectric.buildActivity(ImportExport.class, intent).setup().get();
        View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Clearing every choice and then tapping item 0 leaves exactly one exercise selected.
        dialog.findViewById(R.id.btDeselectAllDUS).performClick();
        ListView list = dialog.findViewById(R.id.lvDUS);
        Run.idle();
        shadowOf(list).performItemClick(0);
        Run.click(YES);
        assertTrue(ie.isFinishing());

        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        String[] genders = db.getAllSports()[1];
        // Per this assertion, only entry 2 of the sports gender column keeps "М" or "Ж", and every
        // later entry has neither.
        assertTrue(genders[2], genders[2].equals("М") || genders[2].equals("Ж"));
        for (int i = 3; i < genders.length; i++) assertFalse(genders[i], genders[i].equals("М") || genders[i].equals("Ж"));
        // ach_20 and ach_21 take the chosen person's age and force categories.
        assertEquals(db.getFieldByPersonName("categvs", "Олень"), prefs().getString("ach_20", null));
        assertEquals(db.getFieldByPersonName("categforce", "Олень"), prefs().getString("ach_21", null));
        db.close();
    }

    @Test
    public void singleUserModeChosenInSettingsFiltersTheLists() {
        MainActivity main = Run.firstRun();
        Run.dialogFor("load_example");
        ListView tests = Robolectric.buildActivity(TestList.class, Run.menu(main, "Упражнения")).setup().get().findViewById(R.id.listViewBy);
        assertTrue(tests.getAdapter().getCount() > 0);

        SettingsActivity settings = settings(main);
        setting(settings, "Один спортсмен", null);
        // Tapping the single-user entry sets bUserSingle to true.
        assertTrue(Run.pref("bUserSingle"));
        Intent intent = setting(settings, "Выбрать спортсмена", TestList.class);
        assertEquals("preferences", intent.getAction());
        TestList persons = Robolectric.buildActivity(TestList.class, intent).setup().get();
        ListView list = persons.findViewById(R.id.listViewBy);
        int i = 0;
        while (!"Спортсмен".equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("row_name"))) i++;
        shadowOf(list).performItemClick(i);
        assertTrue(persons.isFinishing());
        assertEquals("Спортсмен", prefs().getString("sUserSingle", ""));

        for (String title : new String[]{"Упражнения", "Проверки"}) {
            ListView filtered = Robolectric.buildActivity(TestList.class, Run.menu(main, title)).setup().get().findViewById(R.id.listViewBy);
            // With single-user mode on, the two lists show only the chosen person's rows, and
            // there are none.
            assertEquals(title, 0, filtered.getAdapter().getCount());
        }
    }

    @Test
    public void correctionsSwitchedInSettingsShowInTestForm() {
        MainActivity main = Run.firstRun();
        Run.dialogFor("load_example");
        Run.setPref("sportsman", "Олень");
        SettingsActivity settings = settings(main);
        // The first tap turns corrections on, so the panel is VISIBLE. The second turns them off,
        // so it is GONE.
        for (int visibility : new int[]{View.VISIBLE, View.GONE}) {
            setting(settings, "Учитывать поправки", null);
            TestForm form = Robolectric.buildActivity(TestForm.class).setup().get();
            assertEquals(visibility, form.findViewById(R.id.llPopravkiFT).getVisibility());
        }
    }

    @Test
    public void themeChosenInSettingsTakesEffectOnTheNextScreen() {
        MainActivity main = Run.firstRun();
        choose(main, "Тема", 2);
        assertEquals("2", prefs().getString("MyTheme", ""));
        TypedValue background = new TypedValue();
        importExport(main).getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // Theme "2" resolves the window background to this dark colour on the next screen built.
        assertEquals(0xFF101010, background.data);
        ListView persons = Robolectric.buildActivity(TestList.class, Run.menu(main, "Спортсмены")).setup().get().findViewById(R.id.listViewBy);
        Run.idle();
        TextView name = persons.getChildAt(0).findViewById(R.id.tvNameRP);
        // A luminance above 0.5 means the person's name is drawn in a light colour on that
        // background.
        assertTrue(android.graphics.Color.luminance(name.getCurrentTextColor()) > 0.5f);
    }

    @Test
    public void languageChosenInSettingsTakesEffectOnTheNextScreen() {
        MainActivity main = Run.firstRun();
        choose(main, "Язык", 1);
        // Item 1 of the language list stores the language that onResume applies, so the next
        // screen's resources are in Russian.
        assertEquals("ru", importExport(main).getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void exampleBackupDefaultBaseAndRestoreFromSettings() {
        MainActivity main = Run.firstRun();
        SettingsActivity settings = settings(main);
        runFromSettings(settings, "Загрузить пример");
        String persons = dump("persones");
        assertTrue(persons.contains("#Олень#"));
        runFromSettings(settings, "Сделать бекап");
        runFromSettings(settings, "Вернуть базу в первоначальное состояние");
        // The default base empties the persons table but keeps the sports table filled.
        assertEquals("", dump("persones"));
        assertFalse(dump("sports").isEmpty());
        runFromSettings(settings, "Восстановить из бекапа");
        assertEquals(persons, dump("persones"));
    }
}
