/*
 * Drives the app's list screens, person card, test form, equalizer and achievement forms under
 * Robolectric, and checks what they store through a separate database handler. Each test starts
 * from Run.firstRun's main activity and opens a list screen from the menu intent for a title. It
 * builds each next screen from the intent the current one started for a result, then hands that
 * screen's result back with back, because activities built separately are not linked. The dialog
 * helpers act only on the latest dialog, so each call must follow the step that shows that dialog.
 * The db handler is opened before each test and closed after it.
 */
package ru.dravetra.nagrudnomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ListsAndPersonTest {
    /**
     * Main activity from Run.firstRun: list intents are built from it, and the achievement-form
     * test hands its result back to it.
     */
    private MainActivity main;
    /**
     * Opened on the application context, so assertions read the same stored rows the screens
     * write; a new one is made for each test.
     */
    private DBHandler db;

    @Before
    public void start() {
        main = Run.firstRun();
        db = new DBHandler(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        // Paired with start: one handler is open per test and none is left open between tests.
        db.close();
    }


    /**
     * Builds and sets up a new list screen from the intent Run.menu makes for this main-menu
     * title, e.g. "Спортсмены" for persons; calling it again gives a new instance.
     */
    private TestList list(String title) {
        return Robolectric.buildActivity(TestList.class, Run.menu(main, title)).setup().get();
    }

    /**
     * Uses the very intent the caller started for a result, so its action and extras reach the new
     * screen unchanged.
     */
    private static <T extends Activity> T open(Class<T> screen, IntentForResult started) {
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Hands the result the called screen set back to its caller. */
    private static void back(Activity caller, IntentForResult started, Activity called) {
        // Reads the result code and data from the called screen's shadow and delivers them to the
        // caller as the answer to that same intent; idle then lets work the caller posts run
        // before any assertion.
        shadowOf(caller).receiveResult(started.intent, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
        Run.idle();
    }

    /**
     * Clicks the options item, lets posted work run, then takes the next activity started for a
     * result from the shadow's queue.
     */
    private static IntentForResult menuItem(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        Run.idle();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        Run.idle();
    }

    /**
     * Picks entry i of the latest alert dialog's item list; e.g. item(1) picks the second gender.
     */
    private static void item(int i) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        Run.idle();
    }

    /**
     * Assumes the latest alert dialog's custom view is itself an EditText; sets its text, then
     * presses the positive button.
     */
    private static void type(String text) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
        Run.click(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the entry with this text in the latest list dialog. */
    private static void choose(String entry) {
        // Matches on each adapter item's toString, so the entry must equal the shown text exactly;
        // if no entry matches, the test fails with that text as the message.
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (entry.equals(items.getAdapter().getItem(i).toString())) { item(i); return; }
        }
        throw new AssertionError(entry);
    }

    private static ListView rows(Activity list) {
        return list.findViewById(R.id.listViewBy);
    }

    /**
     * Scans rows top to bottom and returns the first whose row_name equals name, so with duplicate
     * names the topmost one wins.
     */
    private static int rowOf(Activity list, String name) {
        for (int i = 0; i < rows(list).getCount(); i++) {
            if (name.equals(cell(list, i, "row_name"))) return i;
        }
        throw new AssertionError(name);
    }

    private static String cell(Activity list, int row, String key) {
        // Each row is a map of column keys to values; String.valueOf turns a missing key into
        // "null" rather than throwing.
        return String.valueOf(((Map<?, ?>) rows(list).getItemAtPosition(row)).get(key));
    }

    private static IntentForResult openRow(Activity list, int row) {
        // Clicking the row starts its editor for a result, and the returned record carries the
        // intent to build that editor from.
        shadowOf(rows(list)).performItemClick(row);
        Run.idle();
        return shadowOf(list).getNextStartedActivityForResult();
    }

    private static void date(int year, int month, int day) {
        // Assumes the latest dialog is the date picker; the month is zero-based as in Calendar, so
        // date(2024, 1, 15) is stored as 2024-02-15.
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Run.idle();
    }


    /**
     * Gives today's date moved back by years and forward by daysLater, as yyyy-MM-dd with the
     * month made one-based; e.g. born(25, 1) is the birthday of someone who turns 25 tomorrow, so
     * they are 24 today.
     */
    private static String born(int years, int daysLater) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, daysLater);
        return String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static String[] array(int id) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
    }

    /**
     * Stores true under bSkipAlert_BirthdayApproach before any screen reads it; commit writes at
     * once, not in the background.
     */
    private static void skipBirthdayWarning() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("bSkipAlert_BirthdayApproach", true).commit();
    }

    /**
     * Finds an achievement by the value at index 3, where the typed check name appears; the tests
     * read the person at index 1 and the date at index 2.
     */
    private String[] achievement(String name) {
        for (String[] a : db.getAllAchivements("up", "by_date", "")) if (name.equals(a[3])) return a;
        throw new AssertionError(name);
    }

    /**
     * Opens the order dialog, clicks each given radio in turn, then confirms; e.g. rbDownOD then
     * rbByBallOD gives a descending order by score.
     */
    private static void order(TestList list, int... radios) {
        shadowOf(list).clickMenuItem(R.id.action_order);
        Run.idle();
        for (int radio : radios) ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(radio).performClick();
        Run.click(DialogInterface.BUTTON_POSITIVE);
    }

    /** Ticks the rows in the list's multi-choice mode and taps the action mode's item. */
    private static void act(TestList list, int action, int... positions) {
        // Checking rows in multi-choice mode starts the list's action mode, which is then read
        // from ListView's private field mChoiceActionMode.
        for (int p : positions) rows(list).setItemChecked(p, true);
        ActionMode mode = ReflectionHelpers.getField(rows(list), "mChoiceActionMode");
        // Runs the action-mode item with this id as if it were tapped, e.g. itemDelete or
        // itemExport.
        mode.getMenu().performIdentifierAction(action, 0);
        Run.idle();
    }

    private static void importFile(TestList list, String name) {
        // Opens the file chooser, picks the file by its shown name, then confirms the dialog that
        // follows.
        shadowOf(list).clickMenuItem(R.id.action_add_from_file);
        Run.idle();
        choose(name);
        Run.click(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void addAPersonWithNameGenderCategoriesAndBirthday() {
        TestList persons = list("Спортсмены");
        IntentForResult card = menuItem(persons, R.id.action_add_from_form);
        ActivityController<PersonView> screen = Robolectric.buildActivity(PersonView.class, card.intent).setup();
        PersonView view = screen.get();
        assertEquals("Имя спортсмена 1", Run.text(view, R.id.tvNameFP));
        // The default birthday does not fit the first age category: the warning shows, the category is kept.
        Run.click(DialogInterface.BUTTON_NEGATIVE);

        // Each tap on the card opens a dialog that type or item answers; the two item(1) calls
        // pick the second gender and the second strength category.
        tap(view, R.id.tvNameFP);
        type("Анна");
        tap(view, R.id.tvGenderFP);
        item(1);
        tap(view, R.id.tvCategForceFP);
        item(1);
        tap(view, R.id.tvBornPV);
        Calendar c = Calendar.getInstance();
        // Exactly 27 years before today, so the stored birthday must equal born(27, 0).
        date(c.get(Calendar.YEAR) - 27, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The new birthday's warning: Ok sets the category for the age, which stays when the screen comes back.
        Run.click(DialogInterface.BUTTON_POSITIVE);
        screen.pause().resume();
        tap(view, R.id.tvSave);
        back(persons, card, view);

        // Gender entry 1 is stored as Ж, and since she is female the age category comes from the
        // women's list, at index 1 for age 27.
        assertEquals("Ж", db.getFieldByPersonName("gender", "Анна"));
        assertEquals(array(R.array.categVSFemaleName)[1], db.getFieldByPersonName("categvs", "Анна"));
        assertEquals(array(R.array.categForceName)[1], db.getFieldByPersonName("categforce", "Анна"));
        assertEquals(born(27, 0), db.getFieldByPersonName("birthday", "Анна"));
        assertEquals("Ж", cell(persons, rowOf(persons, "Анна"), "row_gender"));
    }

    @Test
    public void aManWithAWomansCategoryIsGivenTheFirstMensOne() {
        skipBirthdayWarning();
        // Born 22 years ago, which is below the first men's bound, so saving with no edits must
        // give men's index 0 in place of the women's category.
        db.addPerson(new Person("звание", "Петр", "отч", "фам", "М", born(22, 0), "л/н", array(R.array.categVSFemaleName)[2],
                array(R.array.categForceName)[0], "коммент", "", ""));
        TestList persons = list("Спортсмены");
        IntentForResult card = openRow(persons, rowOf(persons, "Петр"));
        PersonView view = open(PersonView.class, card);
        tap(view, R.id.tvSave);
        back(persons, card, view);
        assertEquals(array(R.array.categVSMaleName)[0], db.getFieldByPersonName("categvs", "Петр"));
    }

    @Test
    public void editAPersonWithAPickedPhoto() throws Exception {
        // Loads the example data the test relies on, which includes a person named Олень with
        // tests.
        Run.dialogFor("load_example");
        skipBirthdayWarning();
        TestList persons = list("Спортсмены");
        IntentForResult card = openRow(persons, rowOf(persons, "Олень"));
        PersonView view = open(PersonView.class, card);

        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/olen.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 7 by 5 PNG, so a width of 7 later identifies this picture after it has been
            // copied.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(view, R.id.ivGetFotoFP);
        item(0);
        IntentForResult gallery = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Answers the gallery pick with a file Uri; the card then records the path of its image
        // under tempfoto_path.
        shadowOf(view).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        String tempfoto = PreferenceManager.getDefaultSharedPreferences(view).getString("tempfoto_path", "");
        assertEquals(7, BitmapFactory.decodeFile(tempfoto).getWidth());

        tap(view, R.id.tvNameFP);
        type("Лось");
        tap(view, R.id.tvSave);
        back(persons, card, view);

        // The rename updates the same person: the old name finds no id, the photo link opens a
        // width-7 image, and the tests recorded for the person are found under the new name.
        assertEquals("", db.getFieldByPersonName("id", "Олень"));
        assertEquals(7, BitmapFactory.decodeFile(db.getFieldByPersonName("foto_link", "Лось")).getWidth());
        assertTrue(db.getAllTests("up", "by_date", "Лось", "").length > 0);
    }

    @Test
    public void addOpenAndEditATestFromTheList() {
        // Sets the sportsman preference that the test then expects to choose in the person dialog.
        Run.setPref("sportsman", "Спортсмен");
        TestList tests = list("Упражнения");
        shadowOf(tests).clickMenuItem(R.id.action_add_from_form);
        Run.idle();
        choose("Спортсмен");
        IntentForResult add = shadowOf(tests).getNextStartedActivityForResult();
        TestForm form = open(TestForm.class, add);
        tap(form, R.id.tvSave);
        back(tests, add, form);
        int row = rowOf(tests, "Спортсмен");
        String id = cell(tests, row, "row_id");
        // Index 14 of a test row is its score; it is compared after the edit, and with the list's
        // row_ball.
        String ball = db.getTestById(id)[14];

        IntentForResult edit = openRow(tests, row);
        form = open(TestForm.class, edit);
        ((Spinner) form.findViewById(R.id.spFT)).setSelection(3);
        Run.idle();
        tap(form, R.id.tvSave);
        back(tests, edit, form);

        assertEquals(1, db.getAllTests("up", "by_date", "Спортсмен", "").length);
        assertNotEquals(ball, db.getTestById(id)[14]);
        assertEquals(db.getTestById(id)[14], cell(tests, rowOf(tests, "Спортсмен"), "row_ball"));
    }

    @Test
    public void addOpenAndEditAnAchievementOnTheEqualizer() {
        Run.dialogFor("load_example");
        TestList achs = list("Проверки");
        // Row count before the save; confirming the save must raise it by exactly one.
        int before = db.checkRowsCount("achivements");
        shadowOf(achs).clickMenuItem(R.id.action_add_from_form);
        Run.idle();
        choose("Олень");
        IntentForResult add = shadowOf(achs).getNextStartedActivityForResult();
        EqualizerForm eq = open(EqualizerForm.class, add);
        Run.click(DialogInterface.BUTTON_POSITIVE); // its first-visit help
        tap(eq, R.id.btEq1Plus);
        shadowOf(eq).clickMenuItem(R.id.action_set_ach_name);
        Run.idle();
        type("Весенняя");
        shadowOf(eq).clickMenuItem(R.id.action_save_rezult);
        Run.idle();
        Run.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(before + 1, db.checkRowsCount("achivements"));

        // A new list screen, so the saved check is among its rows.
        achs = list("Проверки");
        IntentForResult edit = openRow(achs, rowOf(achs, "Олень"));
        // An achievement row opens the equalizer form for editing.
        assertEquals(EqualizerForm.class.getName(), edit.intent.getComponent().getClassName());
        eq = open(EqualizerForm.class, edit);
        shadowOf(eq).clickMenuItem(R.id.action_set_ach_name);
        Run.idle();
        // The name dialog opens filled with the stored name, which shows the form loaded this row.
        assertEquals(cell(achs, rowOf(achs, "Олень"), "row_ach_name"), ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        type("Летняя");
        shadowOf(eq).clickMenuItem(R.id.action_save_rezult);
        Run.idle();
        Run.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Олень", achievement("Летняя")[1]);
    }

    @Test
    public void achievementFormFromTheMainMenuPicksTestsRenamesDatesAndIsStored() {
        Run.dialogFor("load_example");
        Run.setPref("sportsman", "Олень");
        ListView menu = main.findViewById(R.id.lvMainMenu);
        // The main-menu entry is found by its title's position in menuTitles.
        shadowOf(menu).performItemClick(main.menuTitles.indexOf("Новая проверка из упражнений"));
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        AchivementForm form = open(AchivementForm.class, started);
        assertEquals("Олень", Run.text(form, R.id.tvSportsmanFA));

        ListView categs = form.findViewById(R.id.lvFA);
        // Tapping the first category starts a test list for a pick, with action AchivementForm and
        // the category in extra categ.
        shadowOf(categs).performItemClick(0);
        Run.idle();
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals("AchivementForm", pick.intent.getAction());
        TestList tests = open(TestList.class, pick);
        String categ = pick.intent.getStringExtra("categ");
        String testId = cell(tests, 0, "row_id");
        // Index 11 of a test row is its category, which must match the one passed to the list.
        assertEquals(categ, db.getTestById(testId)[11]);
        // Clicking a row in the pick list sets its result; back hands it to the form, whose total
        // score then equals that test's score.
        shadowOf(rows(tests)).performItemClick(0);
        back(form, pick, tests);
        assertEquals(db.getTestById(testId)[14], Run.text(form, R.id.tvBallItogFA));

        tap(form, R.id.tvNameFA);
        type("Зимняя");
        tap(form, R.id.tvDateFA);
        date(2024, 1, 15);
        tap(form, R.id.tvSave);
        // Saving shows a summary dialog whose tvBallPD repeats the picked test's score.
        assertEquals(db.getTestById(testId)[14], ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.tvBallPD)).getText().toString());
        Run.click(DialogInterface.BUTTON_POSITIVE);
        // Counted after the form's confirm but before main gets the result; the later +1 shows the
        // row is stored only when main receives it.
        int before = db.checkRowsCount("achivements");
        back(main, started, form);

        assertEquals(before + 1, db.checkRowsCount("achivements"));
        assertEquals("2024-02-15", achievement("Зимняя")[2]);
    }

    @Test
    public void sortingTheListsByTheOrderDialog() {
        Run.dialogFor("load_example");
        skipBirthdayWarning();
        // Stores a copy of the first test with score "100", which a descending order by score must
        // put first.
        String[] hundred = db.getTestById(db.getAllTests("up", "by_date", "", "")[0][0]);
        hundred[14] = "100";
        db.addTest(hundred);
        TestList tests = list("Упражнения");
        order(tests, R.id.rbDownOD, R.id.rbByBallOD);
        assertEquals("100", cell(tests, 0, "row_ball"));
        // Every adjacent pair must not rise in score.
        for (int i = 1; i < rows(tests).getCount(); i++) {
            assertTrue(Integer.parseInt(cell(tests, i - 1, "row_ball")) >= Integer.parseInt(cell(tests, i, "row_ball")));
        }
        TestList persons = list("Спортсмены");
        order(persons, R.id.rbDownOD, R.id.rbByNameOD);
        // The persons' order dialog hides the by-score radio.
        assertEquals(View.GONE, ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.rbByBallOD).getVisibility());
        int last = rows(persons).getCount() - 1;
        // In descending order by name the first name sorts after the last; a new list shows the
        // same first row, so the chosen order persists.
        assertTrue(cell(persons, 0, "row_name").compareTo(cell(persons, last, "row_name")) > 0);
        assertEquals(cell(persons, 0, "row_name"), cell(list("Спортсмены"), 0, "row_name"));
    }

    @Test
    public void deleteSelectedTests() {
        Run.dialogFor("load_example");
        TestList tests = list("Упражнения");
        int count = rows(tests).getCount();
        String first = cell(tests, 0, "row_id");
        // Ticks the first two rows and deletes them; both the table and the list drop by two, and
        // the first deleted id then gives null from getTests.
        act(tests, R.id.itemDelete, 0, 1);
        Run.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(count - 2, db.checkRowsCount("tests"));
        assertEquals(count - 2, rows(tests).getCount());
        assertEquals(null, db.getTests(new String[]{first})[0]);
    }

    @Test
    public void exportASelectedPersonToAFileAndSendIt() throws Exception {
        TestList persons = list("Спортсмены");
        // Exports the first person; the first positive click confirms the export, and the second
        // sends it.
        act(persons, R.id.itemExport, 0);
        Run.click(DialogInterface.BUTTON_POSITIVE);
        Run.click(DialogInterface.BUTTON_POSITIVE); // and send it
        Intent send = shadowOf(persons).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // As Android 7 and later check an intent of an app of this target on its way out: no file:// Uri.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            ReflectionHelpers.callInstanceMethod(send, "migrateExtraStreamToClipData", ClassParameter.from(Context.class, persons));
            ReflectionHelpers.callInstanceMethod(send, "prepareToLeaveProcess", ClassParameter.from(Context.class, persons));
        } finally {
            // Turned off in finally so this strict-mode setting does not carry over into later
            // tests.
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }
        // The exported content must be exactly this person's line as getPersones returns it, read
        // back as UTF-8.
        String line = db.getPersones(new String[]{cell(persons, 0, "row_id")})[0];
        // Read as the receiving app reads it (left open: closing it needs java.io opened to Robolectric).
        InputStream sent = persons.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(line, new String(sent.readAllBytes(), "UTF-8"));
    }

    @Test
    public void importTestsFromAFileAndRefuseAFileWithTheWrongFieldCount() throws Exception {
        Run.dialogFor("load_example");
        String[][] all = db.getAllTests("up", "by_date", "", "");
        // One stored test as a line whose fields are separated by '#'.
        String line = db.getTests(new String[]{all[0][0]})[0];
        File root = Environment.getExternalStorageDirectory();
        FileWorker.write(new File(root, "good.txt").getPath(), line + "\n" + line);
        // The second line of the bad file loses its last '#'-separated field, so it has one field
        // too few.
        FileWorker.write(new File(root, "bad.txt").getPath(), line + "\n" + line.substring(0, line.lastIndexOf('#')));
        TestList tests = list("Упражнения");

        // The bad file adds nothing, not even its valid first line; the good file then adds both
        // of its lines, to the table and to the list.
        importFile(tests, "bad.txt");
        assertEquals(all.length, db.checkRowsCount("tests"));
        importFile(tests, "good.txt");
        assertEquals(all.length + 2, db.checkRowsCount("tests"));
        assertEquals(all.length + 2, rows(tests).getCount());
    }

    @Test
    public void theAgeCategoryListHandsChangedCategoriesToDialogFor() {
        String[] male = array(R.array.categVSMaleName);
        // Born 31 years ago but given men's index 0, so his category no longer fits his age when
        // the list opens.
        db.addPerson(new Person("звание", "Петр", "отч", "фам", "М", born(31, 0), "л/н", male[0],
                array(R.array.categForceName)[0], "коммент", "", ""));
        TestList persons = list("Спортсмены");
        // Opening the list shows a dialog whose list holds the one changed person; confirming it
        // starts DialogFor, and confirming that stores men's index 2.
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView changed = warning.findViewById(R.id.lvDNAL);
        assertEquals(1, changed.getCount());
        Run.click(DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(persons).getNextStartedActivity();
        assertEquals("ACTION_SET_CATEG_TO_LIST_OF_VS", started.getAction());
        Run.confirm(Robolectric.buildActivity(DialogFor.class, started).setup());
        assertEquals(male[2], db.getFieldByPersonName("categvs", "Петр"));
    }

    @Test
    public void thePersonCardOpensTheirTestsAchievementsNormativeAndChart() {
        Run.dialogFor("load_example");
        skipBirthdayWarning();
        TestList persons = list("Спортсмены");
        PersonView view = open(PersonView.class, openRow(persons, rowOf(persons, "Олень")));

        // Each card item starts a TestList for a result with its own action; the tests list has
        // one row per test of the person, and its last row bears the person's name.
        IntentForResult tests = menuItem(view, R.id.action_person_tests);
        assertEquals("personView.Tests", tests.intent.getAction());
        TestList own = open(TestList.class, tests);
        assertEquals(db.getAllTests("up", "by_date", "Олень", "").length, rows(own).getCount());
        assertEquals("Олень", cell(own, rows(own).getCount() - 1, "row_name"));
        IntentForResult achs = menuItem(view, R.id.action_person_achivements);
        assertEquals("personView.Achivements", achs.intent.getAction());
        TestList ownAchs = open(TestList.class, achs);
        assertEquals(db.getAllAchivements("up", "by_date", "Олень").length, rows(ownAchs).getCount());
        // A check added after one was opened is a new one, not a copy of that one.
        openRow(ownAchs, 0);
        EqualizerForm added = open(EqualizerForm.class, menuItem(ownAchs, R.id.action_add_from_form));
        shadowOf(added).clickMenuItem(R.id.action_set_ach_name);
        Run.idle();
        assertNotEquals(cell(ownAchs, 0, "row_ach_name"), ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());

        // The normative item starts an activity in single mode, and the charts item starts
        // BarPlotExampleActivity.
        shadowOf(view).clickMenuItem(R.id.action_person_normativy);
        Intent normative = shadowOf(view).getNextStartedActivity();
        assertEquals("normative_mode_single", normative.getStringExtra("normative_mode"));
        shadowOf(view).clickMenuItem(R.id.action_person_charts);
        assertEquals(BarPlotExampleActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAgeToCategoryRule() {
        TestList persons = list("Спортсмены");
        // Built with no intent and used only for its category method; both screens must give the
        // same answer for each case.
        PersonView view = Robolectric.buildActivity(PersonView.class).setup().get();
        String[] male = array(R.array.categVSMaleName);
        String[] female = array(R.array.categVSFemaleName);
        // The first category whose upper age bound is above the age; none past the last bound.
        String[][] cases = {{born(25, 1), "М", male[0]}, {born(25, 0), "М", male[1]}, {born(49, 0), "М", male[5]},
                {born(40, 0), "Ж", female[4]}, {born(39, 0), "Ж", female[3]}, {born(100, 0), "М", ""}};
        // A man of 24 gets index 0 and one of exactly 25 gets index 1, so 25 is not above the
        // first bound; a woman of 39 gets index 3 and one of 40 gets index 4; at 100 no bound is
        // above the age, giving an empty string.
        for (String[] k : cases) {
            assertEquals(k[0], k[2], persons.getCategVSByBornAndGender(k[0], k[1]));
            assertEquals(k[0], k[2], view.getCategVSByBornAndGender(k[0], k[1]));
        }
    }
}
