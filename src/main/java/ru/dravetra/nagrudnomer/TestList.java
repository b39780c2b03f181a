/*
 * An Android activity that shows one of three record lists: test results, sportsmen, or
 * achievement checks. The table is chosen from the launching intent's action in onCreate.
 * viewRefresh reads the rows from DBHandler into HashMap rows, which SimpleAdapter renders through
 * MyViewBinder. The sort dialog, the multi-select delete and export actions, and the add, edit and
 * import paths all write to the database and then call viewRefresh again. Values pass to and from
 * child forms mostly through the default SharedPreferences and partly through intent extras.
 * onCreate must set tableName and db before onResume calls viewRefresh; onResume also looks up
 * ivMainTL, which viewRefresh sets an image on.
 */
package ru.dravetra.nagrudnomer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.LruCache;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TestList extends AppCompatActivity {
    // имена атрибутов для Map
    private static final String R_INDEX = "R_INDEX";

    /**
     * Key for the database id of each row. The multi-choice listener reads the id with the literal
     * "row_id" rather than this constant, so the two must stay equal.
     */
    private static final String R_ID = "row_id";
    private static final String R_NAME = "row_name";
    private static final String R_DATE = "row_date";
    private static final String R_GENDER = "row_gender";
    private static final String R_CATEG = "row_categ";
    private static final String R_CATEG_VS = "row_categ_vs";
    /**
     * Short code of the category computed from the birth date, looked up from
     * R_CATEG_VS_BY_AGE_INFO. A person goes into the birthday list when this code differs from
     * R_CATEG_VS.
     */
    private static final String R_CATEG_VS_BY_AGE = "R_CATEG_VS_BY_AGE";
    /**
     * Full category name returned by getCategVSByBornAndGender, or an empty string when no age
     * bound is above the person's age.
     */
    private static final String R_CATEG_VS_BY_AGE_INFO = "R_CATEG_VS_BY_AGE_INFO";
    private static final String R_AGE = "R_AGE";
    /**
     * Holds the person's name when it equals the single-user name in preferences, otherwise an
     * empty string. MyViewBinder greys a row when the value is not empty.
     */
    private static final String R_IS_SINGLE = "isSingle";
    private static final String R_CATEG_FORCE = "row_categ_force";
    private static final String R_UPR1 = "row_upr1";
    private static final String R_UPR2 = "row_upr2";
    private static final String R_UPR3 = "row_upr3";
    private static final String R_UPR4 = "row_upr4";
    private static final String R_UPR5 = "row_upr5";
    private static final String R_NUPR = "row_nupr";
    private static final String R_BALL1 = "row_ball1";
    private static final String R_BALL2 = "row_ball2";
    private static final String R_BALL3 = "row_ball3";
    private static final String R_BALL4 = "row_ball4";
    private static final String R_BALL5 = "row_ball5";
    private static final String R_RESULT = "row_result";
    private static final String R_EDIZM = "row_edizm";
    private static final String R_BALL = "row_ball";
    private static final String R_BALL_ITOG = "row_ball_itog";
    /**
     * Holds the test's category name, not a colour. MyViewBinder turns it into a background colour
     * by matching it against CATEG_SPORTS.
     */
    private static final String R_UPR_COLOR = "row_upr_color";
    /**
     * Holds a make or level string taken from the achievement row. MyViewBinder maps it to one of
     * the MAKE_COLORS entries.
     */
    private static final String R_MAKE_COLOR = "row_make_color";
    private static final String R_VIDEO = "row_video";
    private static final String R_ACH_NAME = "row_ach_name";
    private static final String R_ICON_USER = "row_icon_user";
    private static final String R_ICON_UPR = "row_icon_upr";
    private static final String R_RESULT_PLUS = "row_result_plus";
    /**
     * Holds either "с поправкой" or an empty string, decided from the "~"-separated popravki field
     * of a test.
     */
    private static final String R_POPRAVKA = "R_POPRAVKA";
    private static final String R_UPR_PLUS = "row_upr_plu";

    private static final String TITLE = "catname";
    private static final String DESCRIPTION = "description";

    private static final String KEY_ID = "id";
    private static final String KEY_FIRSTNAME = "firstname";
    private static final String KEY_GENDER = "gender";
    /**
     * Column name passed to db.getFieldByPersonName in saveForAchAndEQ to read a sportsman's
     * stored category.
     */
    private static final String KEY_CATEGVS = "categvs";
    private static final String KEY_CATEGFORCE = "categforce";
    private static final String KEY_FOTOFACE = "fotoface";
    private static final String KEY_FOTOPROFILE = "fotoprofile";
    private static final String KEY_FOTO = "fototemp";
    private static final String KEY_FOTO_LINK = "foto_link";
    private static final String KEY_FOTO_SMALL_LINK = "foto_link_small";
    private static final String KEY_FOTO_SMALL = "fototemp_small";

    /**
     * Key for the person's photo as a Drawable. It is filled only when the bNoImagesPersons
     * preference is true, and it is shared by the main list and the birthday list.
     */
    private static final String ICON = "icon";
    private static final String ICON_GENDER = "icon1";
    private static final String ICON_CATEG_VS = "icon2";
    private static final String ICON_CATEG_FORCE = "icon3";
    private static final String ICON_CATEG = "icon4";
    private static final String ICON_UPR = "icon5";

    private static final String LOG_TAG = "nagrudnomer1MyLogs";

    /**
     * Rows backing the main adapter. viewRefresh replaces the list on every call, so old row maps
     * are never reused.
     */
    private ArrayList<HashMap<String, Object>> mCatList;
    /**
     * Subset of person rows whose stored category code differs from the age-based one. It backs
     * adapter_new_age, which the birthday dialog shows.
     */
    private ArrayList<HashMap<String, Object>> mNewAge;

    // списки
    String[] names;
    /**
     * Filled from db.getBalls when a test row is clicked. It is scanned from index 9 to find
     * ball_index.
     */
    String[] balls;
    String[] edIzmes;
    /**
     * Indexed by list position: a checked row holds its row id and an unchecked row holds null.
     * The array is sized from the stored list length, and removeNull compacts it before delete or
     * export.
     */
    String[] item_ids_for_del_and_share;
    String[] item_names_for_del_and_share;
    String[] categsForce;
    String[] categsVS;

    String[] dates;
    String[] sports;
    String[] ach;
    String[] results;
    String[] makes;
    String[] rezultes;
    String[] balles;
    String[] upres;
    /**
     * For tests and achievements, the raw rows from the database, indexed by column. For persons
     * it is only an empty array of the right length, used to size the selection arrays.
     */
    String[][] arrayOfItems;

    /**
     * Category tables are parallel arrays. CATEGS_VS_MALE[i] is a name, CATEGS_VS_MALE_CODE[i] its
     * code, and CATEGS_VS_MALE_VALUE_INT[i] its upper age bound. All of them come from fillArr, so
     * their lengths must agree within each gender.
     */
    String[] CATEGS_FORCE;
    String[] CATEGS_FORCE_CODE;
    String[] CATEGS_VS_MALE;
    String[] CATEGS_VS_FEMALE;
    String[] CATEGS_VS_MALE_CODE;
    String[] CATEGS_VS_FEMALE_CODE;
    String[] CATEGS_VS_MALE_VALUE;
    String[] CATEGS_VS_FEMALE_VALUE;
    /**
     * Integer copies of the age bounds. getCategVSByBornAndGender scans them in order, so they are
     * expected to rise.
     */
    int[] CATEGS_VS_MALE_VALUE_INT;
    int[] CATEGS_VS_FEMALE_VALUE_INT;
    /**
     * Colour strings parallel to CATEG_SPORTS. Entries 0 to 4 also colour the five exercise slots
     * in achievement rows.
     */
    String[] CATEG_COLORS;
    String[] CATEG_SPORTS;
    /**
     * Colour strings indexed 0 to 6 by the make and level binder. A shorter array makes that
     * binder throw.
     */
    String[] MAKE_COLORS;
    String[] exportedOrDeletedItems;
    String[] genderImages;
    String[] sportImages;
    String[] categImages;

    // элементы списков
    String sportsman;
    String born;

    /**
     * Default exercise name. Its third space-separated word is the exercise number, the same rule
     * R_NUPR uses.
     */
    String upr = "Упражнение N 1 сгибание и разгибание рук в упоре лежа";
    String gender = "М";
    String popravki;
    String dateUpr;
    String invalid_upr;
    String invalid_gender;
    String previorse_upr;
    String previorse_person;
    /**
     * Overwritten from the intent's "categ" extra when the activity is opened in AchivementForm
     * mode.
     */
    String categ = "СИЛА";
    String categVS;
    String categForce;
    String ID_person;
    String result;
    String ball;
    String edIzm;
    String ID;
    String nn;
    String videopath;
    CheckBox chbSkipAlertDNAL;

    /**
     * "#"-joined lists of category names and person ids for the birthday dialog. New entries are
     * put in front, so the order is the reverse of the list order. The dialog's OK button stores
     * them in preferences.
     */
    String categ_list;
    String id_list;
    /**
     * Number of persons in the birthday list. It is unboxed when stored, so it must be set by a
     * persons refresh before that dialog's OK button runs.
     */
    Integer countOfBorn;

    String foto_link;

    // переключатели
    boolean chosedYesButton;
    /**
     * Filters tests or achievements to the sportsman stored under the "sportsman" preference.
     */
    boolean isPersonFilter = false;
    /**
     * Filters tests to the intent's "categ" extra; it is set only in AchivementForm mode.
     */
    boolean isCategFilter = false;
    /**
     * When set, clicking a test returns its id to the caller instead of opening the edit form.
     */
    boolean isGetForAchivement = false;
    boolean has_foto = false;
    /**
     * When set, clicking a person stores that person as the single user and closes the activity.
     */
    boolean isPreferences = false;
    boolean once_show = false;
    /**
     * Set by a persons refresh when at least one row's age-based category differs from its stored
     * one.
     */
    boolean newAgeFound = false;

    // нумераторы и прочие цифры
    int rowCountOfArray;
    int colCountOfArray;
    /**
     * Offset of the test's ball within the balls list counted from index 9, stored for TestForm.
     */
    int ball_index;
    int sportNumber = 0;

    // код для диалогов
    final int DIALOG_ADD_TEST = 1;
    final int DIALOG_DELETE_TESTS = 2;
    final int DIALOG_SHARE_TESTS = 3;
    final int DIALOG_SEND_TESTS = 4;
    final int DIALOG_ADD_TEST_FROM_FILE = 5;
    final int DIALOG_ORDER = 6;
    final int DIALOG_LIST_EMPTY = 7;
    final int DIALOG_SET_CATEGVS_BY_BORN_LIST = 8;
    final int DIALOG_UPR_GENDER_NOT_FOUND = 9;
    final int DIALOG_WORK_WITHOUT_PERMISSIONS = 10;
    final int DIALOG_UPR_FOR_GENDER_NOT_FOUND = 11;
    /**
     * Request code for the runtime permission request, matched in onRequestPermissionsResult.
     */
    final int MULTIPLE_PERMISSIONS = 123;

    /**
     * Full path of the last export file. The export dialog sets it and the send dialog reads it.
     */
    String exportFileName;
    String export_filename;

    SharedPreferences settings;

    /**
     * Preference keys for the committed sort direction and sort field of each table.
     */
    private static final String S_ORDER_TEST = "order_test";// для сортировки
    private static final String S_ORDER_TEST_BY = "order_test_by";
    private static final String S_ORDER_ACH = "order_ach";
    private static final String S_ORDER_ACH_BY = "order_ach_by";
    private static final String S_ORDER_PERSON = "order_person";
    private static final String S_ORDER_PERSON_BY = "order_person_by";

    final String S_USER_MODE_SINGE = "user_mode_single";
    final String S_USER_SINGE = "user_single";
    /**
     * Flag and name of the single-user mode. When the flag is set, tests and achievements are
     * filtered to that name and new records go to it directly.
     */
    private static final String S_BUSER_SINGLE = "bUserSingle";
    private static final String S_SUSER_SINGLE = "sUserSingle";

    /**
     * Sort direction values passed to DBHandler and stored in preferences.
     */
    private static final String O_UP = "up";
    private static final String O_DOWN = "down";

    /**
     * Sort field values. Persons can only use name and date, because the dialog hides the other
     * two for them.
     */
    private static final String O_BY_NAME = "by_name";
    private static final String O_BY_DATE = "by_date";
    private static final String O_BY_BALL = "by_ball";
    private static final String O_BY_TEST = "by_test";

    /**
     * Gender letters compared with stored gender values. Any value other than MALE takes the
     * female tables.
     */
    final String MALE = "М";
    final String FEMALE = "Ж";

    /**
     * Opened in onCreate and closed in onDestroy.
     */
    DBHandler db;
    MyLib ml;

    private Locale myLocale;
    private LruCache<String, Bitmap> mMemoryCache;
    Context ctx;

    Bitmap foto;

    ArrayList<Product> products = new ArrayList<Product>();

    SimpleAdapter adapter;
    SimpleAdapter adapter_new_age;
    MyViewBinder tempBinder;

    private AdView mAdView;

    // всё что нужно для разрешений
    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // всё что нужно для списков
    ListView listView;
    /**
     * Size of the selection arrays, read from the preference that viewRefresh writes.
     */
    int arrayOfItems_length;
    ListView lvDNAL;

    /**
     * Filters passed to the database queries. An empty string is passed when no filter applies.
     */
    String filterUserName;
    String filterCateg;

    /**
     * Holds the layout last inflated for the sort dialog.
     */
    View view;

    /**
     * Empty until onCreate sets it from the intent action. After that it is "tests", "persons",
     * "achivements" or the raw action.
     */
    String tableName = "";

    /**
     * Committed sort settings, used by queries and by the sort dialog's initial checks.
     */
    String orderAch;
    String orderAchBy;
    String orderPerson;
    String orderPersonBy;
    String orderTest;
    String orderTestBy;

    /**
     * Pending sort settings changed by the radio buttons. The dialog's save button copies all six
     * into the committed fields.
     */
    String orderAch_new;
    String orderAchBy_new;
    String orderPerson_new;
    String orderPersonBy_new;
    String orderTest_new;
    String orderTestBy_new;

    ActionMode actionMode;
    /**
     * The action mode that was active when a context item was clicked. Delete and share finish it
     * to leave selection mode.
     */
    ActionMode modeContextMenu;
    String m_chosenDir;
    /**
     * External storage root from MyLib, used to build export paths.
     */
    String storageDir;

    RelativeLayout rlMainTL;
    ImageView ivMainTL;
    ImageView ivCateg;
    ImageView ivGender;
    ImageView ivUpr;
    TextView tvEdIzm;
    TextView tvUpr;

    final String S_TITLE = "title";

    Integer listViewItemHeight = 50;

    /**
     * Changes only the pending direction of the table shown now. Nothing is stored until the sort
     * dialog is saved.
     */
    View.OnClickListener oclOrder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rbUpOD:
                    if (tableName.equals("tests")) orderTest_new = O_UP;
                    if (tableName.equals("persons")) orderPerson_new = O_UP;
                    if (tableName.equals("achivements")) orderAch_new = O_UP;
                    break;
                case R.id.rbDownOD:
                    if (tableName.equals("tests")) orderTest_new = O_DOWN;
                    if (tableName.equals("persons")) orderPerson_new = O_DOWN;
                    if (tableName.equals("achivements")) orderAch_new = O_DOWN;
                    break;
            }
        }
    };

    /**
     * Changes only the pending sort field of the current table. rbByTestOD is the last case, so it
     * needs no break.
     */
    View.OnClickListener oclOrderBy = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rbByNameOD:
                    if (tableName.equals("tests")) orderTestBy_new = O_BY_NAME;
                    if (tableName.equals("persons")) orderPersonBy_new = O_BY_NAME;
                    if (tableName.equals("achivements")) orderAchBy_new = O_BY_NAME;
                    break;
                case R.id.rbByDateOD:
                    if (tableName.equals("tests")) orderTestBy_new = O_BY_DATE;
                    if (tableName.equals("persons")) orderPersonBy_new = O_BY_DATE;
                    if (tableName.equals("achivements")) orderAchBy_new = O_BY_DATE;
                    break;
                case R.id.rbByBallOD:
                    if (tableName.equals("tests")) orderTestBy_new = O_BY_BALL;
                    if (tableName.equals("persons")) orderPersonBy_new = O_BY_BALL;
                    if (tableName.equals("achivements")) orderAchBy_new = O_BY_BALL;
                    break;
                case R.id.rbByTestOD:
                    if (tableName.equals("tests")) orderTestBy_new = O_BY_TEST;
                    if (tableName.equals("persons")) orderPersonBy_new = O_BY_TEST;
                    if (tableName.equals("achivements")) orderAchBy_new = O_BY_TEST;
            }
        }
    };
    // создаем обработчик нажатия
    DialogInterface.OnClickListener oclNames = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (tableName.equals("tests")) {
                myLog(LOG_TAG, "oclNames");
                Intent intentTestForm = new Intent(getApplicationContext(), TestForm.class);
                sportsman = names[which];

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("sportsman", sportsman);
                // Clears the corrections so the new test form does not start with values left over
                // from the last test.
                editor.putString("popravki", "");
                editor.commit();

                // The gender comes from the person record by name. The result is compared by exact
                // text with "Упражнение не найдено" to detect that no exercise exists for that
                // gender.
                String firstUprName = db.getFirstUprNameByGender(db.getFieldByPersonName("gender", sportsman));

                if (firstUprName.equals("Упражнение не найдено")) {
                    invalid_gender = db.getFieldByPersonName("gender", sportsman);

                    try {
                        // Managed dialogs are cached after the first show. Removing the dialog
                        // first makes onCreateDialog rebuild it with the current invalid_gender.
                        removeDialog(DIALOG_UPR_FOR_GENDER_NOT_FOUND);
                    } catch (Exception e) {
                        // что-то пошло не так
                    }
                    showDialog(DIALOG_UPR_FOR_GENDER_NOT_FOUND);
                } else {
                    startActivityForResult(intentTestForm, REQUEST_CODE_TESTFORM_ADD);
                }
            }
            if (tableName.equals("achivements")) {
                myLog(LOG_TAG, "oclNames");
                Intent intentEqualizerForm = new Intent(getApplicationContext(), EqualizerForm.class);
                sportsman = names[which];

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("sportsman", sportsman);
                // first_run tells EqualizerForm to start from the ach_ values just written by
                // saveForAchAndEQ.
                editor.putBoolean("first_run", true);
                editor.commit();
                saveForAchAndEQ();
                startActivityForResult(intentEqualizerForm, REQUEST_CODE_ACH_ADD);
            }
        }
    };

    /**
     * Shared by the main list and the birthday dialog list. A click stores the selection, then
     * opens the matching edit form, or returns or stores the choice in the picker modes.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            myLog(LOG_TAG, "itemClickListener");
            HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
            // The id comes from the clicked row's map, not from the position, so it stays correct
            // after sorting.
            ID = map.get(R_ID).toString();

            SharedPreferences.Editor editor = settings.edit();
            // The stored position drives which row MyViewBinder expands. The first visible
            // position is used to scroll back after the next refresh.
            editor.putInt(tableName + "position", position);
            editor.putInt(tableName + "listView.getFirstVisiblePosition()", listView.getFirstVisiblePosition());
            editor.putString(tableName + "row_id", ID);
            editor.putBoolean("callFromBornList", false);
            // Rows of the birthday list use a layout whose root id is llRowMainForHeightPB, so
            // this flag tells the person form that the click came from that dialog.
            if (view.getId() == R.id.llRowMainForHeightPB) editor.putBoolean("callFromBornList", true);
            editor.commit();
            if (tableName.equals("tests")) {
                // Test columns used below: 2 name, 4 corrections, 5 gender, 7 nn, 10 date, 11
                // category, 12 exercise, 13 result, 14 ball, 15 unit, 16 video path.
                String[] test = db.getTestById(ID);
                // An edit cannot go on unless the exercise exists for the test's gender. Otherwise
                // the warning dialog names both and its OK button closes the activity.
                if (!db.checkUpr(test[5], test[12])) {
                    try {
                        removeDialog(DIALOG_UPR_GENDER_NOT_FOUND);
                    } catch (Exception e) {
                        // что-то пошло не так
                    }

                    invalid_upr = test[12];
                    invalid_gender = test[5];
                    showDialog(DIALOG_UPR_GENDER_NOT_FOUND);
                } else {
                    results = db.getResults(test[5], test[12]);

                    balls = db.getBalls();

                    // The scan starts at index 9 and stores the offset from there. A match at
                    // balls[12] gives ball_index 3. With no match, the field keeps the value of an
                    // earlier click.
                    for (int i = 9; i < balls.length; i++) {
                        if (balls[i].equals(test[14])) {
                            ball_index = i - 9;
                            myLog(LOG_TAG, "ball_index1 = [" + ball_index + "]");
                            break;
                        }
                    }
                    SharedPreferences.Editor editor_test = settings.edit();
                    editor_test.putString("sportsman", test[2]);
                    editor_test.putString("popravki", test[4]);
                    editor_test.putString("gender", test[5]);
                    editor_test.putString("nn", test[7]);
                    editor_test.putString("dateUpr", test[10]);
                    editor_test.putString("categ", test[11]);
                    editor_test.putString("upr", test[12]);
                    editor_test.putString("result", test[13]);
                    editor_test.putString("ball", test[14]);
                    editor_test.putString("edIzm", test[15]);
                    editor_test.putString("videopath", test[16]);
                    editor_test.putInt("ball_index", ball_index);
                    editor_test.commit();

                    // Picker mode for AchivementForm: only the chosen test's id goes back as
                    // "testID" and the activity finishes.
                    if (isGetForAchivement == true) {// возвращаем выбранный результат вызвавшей форме
                        Intent intent = new Intent();
                        intent.putExtra("testID", ID);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent_TestForm = new Intent(getApplicationContext(), TestForm.class);
                        startActivityForResult(intent_TestForm, REQUEST_CODE_TESTFORM_EDIT);
                    }
                }
            }

            if (tableName.equals("persons")) {
                String ids[] = new String[1];
                ids[0] = ID;
                // getPersones returns one "#"-joined string per id. Only the first is split.
                // Fields used: 0 id, 2 name, 5 gender, 6 born, 8 category, 9 force category, 11
                // photo path.
                String person_raw[] = db.getPersones(ids);
                for (int i = 0; i < person_raw.length; i++) {
                    myLog(LOG_TAG, "person[" + i + "] = [" + person_raw[i] + "]");
                }
                String person[] = person_raw[0].split("#");

                SharedPreferences.Editor editor_person = settings.edit();
                ID_person = person[0];
                editor_person.putString("ID_person", person[0]);
                editor_person.putString("sportsman", person[2]);
                editor_person.putString("gender", person[5]);
                editor_person.putString("born", person[6]);
                editor_person.putString("categVS", person[8]);
                editor_person.putString("categForce", person[9]);
                editor_person.putString("foto_link", person[11]);
                // In preferences mode the clicked name becomes the single user and nothing else
                // opens.
                if (isPreferences == true) {
                    editor_person.putString("sUserSingle", person[2]);
                    editor_person.commit();
                    finish();
                } else {// person_list
                    editor_person.commit();
                    // With storage permission, the person's photo is copied to the shared temp
                    // path for PersonView. If the copy fails, the default image is written there
                    // instead, so the form does not show an earlier person's photo.
                    if (settings.getBoolean("enabled_by_permission", false) == true) {
                        String tempfoto_path = settings.getString("tempfoto_path", "");
                        try {
                            ml.myCopy(person[11], tempfoto_path);
                        } catch (IOException e) {
                            Toast.makeText(getApplicationContext(), "Ошибка при копировании файла: " + "ID = " + person[11], Toast.LENGTH_SHORT).show();
                            foto = BitmapFactory.decodeResource(getResources(), R.drawable.new_user);
                            boolean result = ml.persistImage(foto, tempfoto_path).equals("Ok");
                            if (!result)// если запись в Storage не удалась
                                Toast.makeText(getApplicationContext(), "Ошибка при сохранении Bitmap: " + "ID = " + tempfoto_path, Toast.LENGTH_SHORT).show();
                        }
                    }

                    Intent intent = new Intent(getApplicationContext(), PersonView.class);
                    startActivityForResult(intent, REQUEST_CODE_PERSON_EDIT);
                }
            }
            if (tableName.equals("achivements")) {
                String ids[] = new String[1];
                ids[0] = ID;
                // The achievement row is split on "#". Each field is stored as ach_0, ach_1 and so
                // on, and the same array also goes as the "achivement" extra.
                String achs_raw[] = db.getAchivements(ids);
                String achs[] = achs_raw[0].split("#");

                Intent intent_EF_Ach = new Intent(getApplicationContext(), EqualizerForm.class);
                intent_EF_Ach.putExtra("achivement", achs);

                SharedPreferences.Editor editor_ach = settings.edit();
                for (int i = 0; i < achs.length; i++)
                    editor_ach.putString(("ach_" + Integer.toString(i)), achs[i]);
                editor_ach.putBoolean("first_run", true);
                editor_ach.commit();

                startActivityForResult(intent_EF_Ach, REQUEST_CODE_ACH_EDIT);
            }
        }
    };

    /**
     * Request codes for child forms, checked in onActivityResult. ADD and EDIT differ, so results
     * go to insert or update.
     */
    final int REQUEST_CODE_GENDER = 1000;
    final int REQUEST_CODE_CATEG = 1001;
    final int REQUEST_CODE_UPR = 1002;

    final int REQUEST_CODE_TESTFORM_ADD = 2000;
    final int REQUEST_CODE_TESTFORM_EDIT = 2001;
    final int REQUEST_CODE_PERSON_ADD = 2100;
    final int REQUEST_CODE_PERSON_EDIT = 2101;
    final int REQUEST_CODE_ACH_ADD = 2200;
    final int REQUEST_CODE_ACH_EDIT = 2201;

    /**
     * Largest heap size in kilobytes. cacheSize is one eighth of it.
     */
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

    // Используем 1/8 доступной памяти для кэша.
    final int cacheSize = maxMemory / 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are read before super.onCreate because initTheme needs them, and a theme
        // must be set before the activity's views are created.
        settings = PreferenceManager.getDefaultSharedPreferences(TestList.this);
        initTheme();
        ctx = TestList.this.getApplicationContext();
        ml = new MyLib();
        storageDir = ml.myGetExternalStorageDir(ctx);

        super.onCreate(savedInstanceState);

        myLog(LOG_TAG, "onCreate()");
        myLog(LOG_TAG, "tableName = " + tableName);

        // fillArr reads the configName preference, so settings must already be set here.
        CATEG_COLORS = fillArr(R.array.categColors);
        CATEG_SPORTS = fillArr(R.array.categSport);
        MAKE_COLORS = fillArr(R.array.makeColors);

        setupActionBar();
        // прячем аппаратную кнопку меню, чтобы меню показывалось в панели действий
        try {
            // Clears the framework's cached permanent-menu-key flag by reflection so the overflow
            // menu appears in the action bar. If the field is missing, the exception is ignored.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

        // The action names the mode. "preferences" becomes a person picker, the two personView
        // actions become person-filtered lists, and AchivementForm becomes a filtered test picker.
        // Any other action is used directly as the table name.
        tableName = getIntent().getAction();
        if (tableName.equals("preferences")) {
            tableName = "persons";
            isPreferences = true;
            setTitle(getResources().getString(R.string.miMainMenuAllPersons));
        }
        if (tableName.equals("personView.Tests")) {
            tableName = "tests";
            isPersonFilter = true;
            setTitle(getIntent().getExtras().getString("title"));
        }
        if (tableName.equals("personView.Achivements")) {
            tableName = "achivements";
            isPersonFilter = true;
            setTitle(getIntent().getExtras().getString("title"));
        }

        if (tableName.equals("AchivementForm")) {
            tableName = "tests";
            isPersonFilter = true;
            isCategFilter = true;
            isGetForAchivement = true;
            categ = getIntent().getExtras().getString("categ");
            setTitle(getIntent().getExtras().getString("title"));
        }
        // The "title" extra wins when present. With no extras, getExtras returns null, and the
        // exception from the call is swallowed.
        try {
            setTitle(getIntent().getExtras().getString("title"));
        } catch (Exception e) {
            ;
        }

        // The file name suffix used in exports depends on the table.
        if (tableName.equals("tests")) {
            export_filename = getResources().getString(R.string.export_tests_filename);
        }
        if (tableName.equals("persons")) {
            export_filename = getResources().getString(R.string.export_persons_filename);
        }
        if (tableName.equals("achivements")) {
            export_filename = getResources().getString(R.string.export_achivements_filename);
        }
        setContentView(R.layout.listviewby);
        // Sets enabled_by_permission, which import from a file, export and photos wait for.
        myCheckPermission();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Loads a banner ad into the layout's AdView with a default request.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // On a first create db is still null, so close throws and the exception is ignored. On a
        // re-create the old handler is closed before a new one opens.
        try {
            db.close();
        } catch (Exception e) {}
        db = new DBHandler(this);

        listView = (ListView) findViewById(R.id.listViewBy);
        listView.setOnItemClickListener(itemClickListener);

        // Long-press multi-selection. Checking rows starts the contextual action mode whose
        // callbacks follow.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        if (Build.VERSION.SDK_INT > 10)
            listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // инфлейтим меню, которое сделали
                    MenuInflater mi = mode.getMenuInflater();
                    mi.inflate(R.menu.person_list_context, menu);
                    // Export needs storage access, so the item shows only when the permission flag
                    // is set.
                    menu.findItem(R.id.itemExport).setVisible(settings.getBoolean("enabled_by_permission", false));
                    int itemCount;
                    if (arrayOfItems != null) itemCount = arrayOfItems.length;
                    else itemCount = 0;

                    // The selection arrays get one slot per list row. The stored length from
                    // viewRefresh wins, and the current array's length is only the default.
                    arrayOfItems_length = settings.getInt("arrayOfItems_length", itemCount);
                    item_ids_for_del_and_share = new String[arrayOfItems_length];
                    item_names_for_del_and_share = new String[arrayOfItems_length];

                    // фиксируем ориентацию, пока открыто контекстное меню
                    int orient = getResources().getConfiguration().orientation;
                    if (orient == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    int itemCount;
                    if (arrayOfItems == null) itemCount = 0;
                    else itemCount = arrayOfItems.length;

                    arrayOfItems_length = settings.getInt("arrayOfItems_length", itemCount);
                    item_ids_for_del_and_share = new String[arrayOfItems_length];
                    item_names_for_del_and_share = new String[arrayOfItems_length];
                    // Each prepare call reallocates both arrays, which drops any ids collected so
                    // far. It returns false because the menu itself is unchanged.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Delete and export show counts computed when they are built, so both are
                    // removed and rebuilt for each action.
                    removeDialog(DIALOG_DELETE_TESTS);
                    removeDialog(DIALOG_SHARE_TESTS);
                    modeContextMenu = mode;
                    SharedPreferences.Editor editor_test = settings.edit();
                    // The count of checked ids is stored because the delete dialog reads its
                    // message count from preferences.
                    editor_test.putInt("removeNullLength", removeNull(item_ids_for_del_and_share).length);
                    editor_test.commit();
                    switch (item.getItemId()) {
                        case R.id.itemDelete:
                            showDialog(DIALOG_DELETE_TESTS);
                            return true;
                        case R.id.itemExport:
                            showDialog(DIALOG_SHARE_TESTS);
                            return true;
                        default:
                            return false;
                    }
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Releases the orientation lock that was set while the action mode was open.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode,
                                                      int position, long id, boolean checked) {
                    myLog(LOG_TAG, "position = " + position + ", checked = " + checked);
                    String rowId;
                    // The id is read from the adapter's row map at this position and stored at the
                    // same index in the selection array.
                    rowId = ((HashMap) (adapter.getItem(position))).get("row_id").toString();
                    if (checked) {
                        item_ids_for_del_and_share[position] = rowId;
                        item_names_for_del_and_share[position] = "";
                    } else {
                        item_ids_for_del_and_share[position] = null;
                        item_names_for_del_and_share[position] = null;
                    }
                }
            });

        // Defaults: tests and achievements sort up by date, persons sort up by name.
        orderTest = settings.getString(S_ORDER_TEST, O_UP);
        orderTestBy = settings.getString(S_ORDER_TEST_BY, O_BY_DATE);
        orderAch = settings.getString(S_ORDER_ACH, O_UP);
        orderAchBy = settings.getString(S_ORDER_ACH_BY, O_BY_DATE);
        orderPerson = settings.getString(S_ORDER_PERSON, O_UP);
        orderPersonBy = settings.getString(S_ORDER_PERSON_BY, O_BY_NAME);

        // The pending values start equal to the committed ones, so saving the dialog unchanged
        // keeps the order.
        orderTest_new = orderTest;
        orderTestBy_new = orderTestBy;
        orderAch_new = orderAch;
        orderAchBy_new = orderAchBy;
        orderPerson_new = orderPerson;
        orderPersonBy_new = orderPersonBy;

        CATEGS_FORCE = fillArr(R.array.categForceName);
        CATEGS_VS_MALE = fillArr(R.array.categVSMaleName);
        CATEGS_VS_FEMALE = fillArr(R.array.categVSFemaleName);

        CATEGS_FORCE_CODE = fillArr(R.array.categForceCode);
        CATEGS_VS_MALE_CODE = fillArr(R.array.categVSMaleCode);
        CATEGS_VS_FEMALE_CODE = fillArr(R.array.categVSFemaleCode);

        CATEGS_VS_FEMALE_VALUE = fillArr(R.array.categVSFemaleValueMax);
        CATEGS_VS_MALE_VALUE = fillArr(R.array.categVSMaleValueMax);
        // Parsing fails with NumberFormatException if a configured age bound is not an integer.
        CATEGS_VS_FEMALE_VALUE_INT = fillArrToInt(CATEGS_VS_FEMALE_VALUE);
        CATEGS_VS_MALE_VALUE_INT = fillArrToInt(CATEGS_VS_MALE_VALUE);

        SharedPreferences.Editor editor_test = settings.edit();
        // Resets specificSportCateg to "none" each time the list is created.
        editor_test.putString("specificSportCateg", "none");
        editor_test.commit();

    }// onCreate()

    /**
     * Keeps the order and length of the input. A null or non-numeric entry makes Integer.parseInt
     * throw.
     */
    public int[] fillArrToInt(String[] src) {
        int[] ret_ar = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            ret_ar[i] = Integer.parseInt(src[i]);
        }
        return ret_ar;
    }

    /**
     * With the "default" config, values come from the resource array. Otherwise the method
     * collects preferences named "<resource name>_index_<i>" for i from 0 to 99 in index order,
     * skipping gaps. With only _index_0 and _index_2 present, it returns two strings in that
     * order.
     */
    public String[] fillArr(int resources) {// из массива ресурсов в массив строк
        boolean boolConfig = false;
        String configName = settings.getString("configName", "default");
        if (configName.equals("default")) boolConfig = true;
        String[] ret_ar;
        if (boolConfig) {
            TypedArray ta = getResources().obtainTypedArray(resources);
            ret_ar = new String[ta.length()];
            for (int i = 0; i < ta.length(); i++) {
                ret_ar[i] = ta.getString(i);
            }
            ta.recycle();
        } else {
            // значения берутся из настроек загруженной конфигурации
            String ret_s = "";
            String resName = getResources().getResourceEntryName(resources);
            String config_key;
            int count = 0;
            for (int i = 0; i < 100; i++) {
                config_key = resName + "_index_" + i;
                try {
                    if (settings.contains(config_key)) {
                        count++;
                        // Values are joined with the "=:=" marker and split again, so a stored
                        // value must not contain that marker.
                        ret_s += settings.getString(resName + "_index_" + i, "") + "=:=";
                    }
                } catch (Exception e) {
                    // что-то пошло не так
                }
            }
            ret_ar = new String[count];
            for (int i = 0; i < ret_ar.length; i++) {
                // A limit of -1 keeps empty values at the end instead of dropping them during the
                // split.
                ret_ar[i] = ret_s.split("=:=", -1)[i];
            }
        }
        return ret_ar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.person_list, menu);
        MenuItem menuItemAFF = menu.findItem(R.id.action_add_from_file);
        // The menu is built once, so the add-from-file item reflects the permission flag at that
        // moment.
        menuItemAFF.setEnabled(settings.getBoolean("enabled_by_permission", false));
        return true;
    }

    /**
     * Returns the storage permission state and stores it as enabled_by_permission, which export,
     * file import and photo copying check. Below Android 6.0 permissions are granted at install,
     * so the flag is set to true.
     */
    boolean myCheckPermission() {
        if (Build.VERSION.SDK_INT >= 23) {// если android 6.0 и выше запрашиваем опасные разрешения динамически
            if (checkPermissions()) {
                SharedPreferences.Editor editor_test = settings.edit();
                editor_test.putBoolean("enabled_by_permission", true);
                editor_test.putBoolean("pressNeverAskDeny", false);
                editor_test.commit();
                return true;
            }
            else {
                SharedPreferences.Editor editor_test = settings.edit();
                editor_test.putBoolean("enabled_by_permission", false);
                editor_test.commit();
                return false;
            }
        } else {// иначе все необходимое у нас уже есть
            SharedPreferences.Editor editor_test = settings.edit();
            editor_test.putBoolean("enabled_by_permission", true);
            editor_test.putBoolean("pressNeverAskDeny", false);
            editor_test.commit();
            return true;
        }
    }

    private boolean checkPermissions() {

        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Requests only the missing permissions and reports false for now. The answer arrives
            // later in onRequestPermissionsResult, which updates the flag.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                // Success is decided from grantResults[0] alone.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SharedPreferences.Editor editor_test = settings.edit();
                    editor_test.putBoolean("enabled_by_permission", true);
                    editor_test.commit();
                } else {
                    // The explanation dialog is skipped once an earlier denial was recorded as
                    // "never ask again".
                    if (!settings.getBoolean("pressNeverAskDeny", false) == true)
                        showDialog(DIALOG_WORK_WITHOUT_PERMISSIONS);
                    SharedPreferences.Editor editor_test = settings.edit();
                    boolean pressNeverAskDeny = true;
                    // shouldShowRequestPermissionRationale returns false after a permanent denial.
                    // pressNeverAskDeny stays true only if that holds for every requested
                    // permission.
                    for (String perm : permissions) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
                        if (showRationale == true) pressNeverAskDeny = false;
                    }
                    editor_test.putBoolean("pressNeverAskDeny", pressNeverAskDeny);
                    editor_test.putBoolean("pressDeny", true);
                    editor_test.putBoolean("enabled_by_permission", false);
                    editor_test.commit();
                }
                return;
            }
        }
    }

    /**
     * All branches configure one builder, which is returned through create. The birthday dialog
     * branch returns null when the user has turned that alert off.
     */
    protected Dialog onCreateDialog(int id) {
        myLog(LOG_TAG, "onCreateDialog()");

        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        if (id == DIALOG_UPR_FOR_GENDER_NOT_FOUND) {
            TextView tv1 = new TextView(TestList.this);
            tv1.setPadding(20, 20, 20, 20);
            // invalid_gender must be set before the dialog is shown. The caller removes the dialog
            // first so this text is rebuilt.
            tv1.setText("Для пола " + invalid_gender + "\n\n" +
                    " не найдено упражнений в системной таблице.\n\n" +
                    " Продолжение не возможно.");
            adb.setTitle("Предупреждение");
            adb.setView(tv1);
            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismissDialog(DIALOG_UPR_FOR_GENDER_NOT_FOUND);
                    finish();
                }
            });
        }
        if (id == DIALOG_UPR_GENDER_NOT_FOUND) {
            TextView tv1 = new TextView(TestList.this);
            tv1.setPadding(20, 20, 20, 20);
            tv1.setText("Упражнение с названием: \n\n" +
                    invalid_upr + "\n\n" +
                    " для пола " + invalid_gender + "\n\n" +
                    " не найдено в системной таблице.\n\n" +
                    " Продолжение не возможно.");
            adb.setTitle("Предупреждение");
            adb.setView(tv1);
            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismissDialog(DIALOG_UPR_GENDER_NOT_FOUND);
                    finish();
                }
            });
        }
        // Shows adapter_new_age from the last persons refresh. Clicks in this list go through the
        // shared item click listener, which opens the person form.
        if (id == DIALOG_SET_CATEGVS_BY_BORN_LIST) {
            LayoutInflater layoutInflater = LayoutInflater.from(TestList.this);
            View promtsView = layoutInflater.inflate(R.layout.dialog_new_age_list, null);

            lvDNAL = (ListView) promtsView.findViewById(R.id.lvDNAL);
            lvDNAL.setAdapter(adapter_new_age);
            lvDNAL.setOnItemClickListener(itemClickListener);

            chbSkipAlertDNAL = (CheckBox) promtsView.findViewById(R.id.chbSkipAlertDNAL);

            adb.setTitle("Предупреждение");
            adb.setView(promtsView);
            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    SharedPreferences.Editor editor = settings.edit();
                    // The checkbox state is saved on both OK and Cancel, so either button can turn
                    // off future birthday alerts.
                    editor.putBoolean("bSkipAlert_BirthdayApproach", chbSkipAlertDNAL.isChecked());
                    editor.putString("categ_list", categ_list);
                    editor.putString("id_list", id_list);
                    // The "#"-joined lists and their count are handed to DialogFor through
                    // preferences, and DialogFor opens with ACTION_SET_CATEG_TO_LIST_OF_VS.
                    editor.putInt("countOfBorn", countOfBorn);
                    editor.commit();

                    dismissDialog(DIALOG_SET_CATEGVS_BY_BORN_LIST);

                    Intent intent_SET_CATEG_LIST = new Intent(TestList.this, DialogFor.class);
                    intent_SET_CATEG_LIST.setAction("ACTION_SET_CATEG_TO_LIST_OF_VS");
                    startActivity(intent_SET_CATEG_LIST);
                }
            });
            adb.setNegativeButton(getResources().getString(R.string.btn_otmena), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("bSkipAlert_BirthdayApproach", chbSkipAlertDNAL.isChecked());
                    editor.commit();
                    dismissDialog(DIALOG_SET_CATEGVS_BY_BORN_LIST);
                }
            });
            // The whole dialog is built before this check. Returning null makes showDialog show
            // nothing.
            if (settings.getBoolean("bSkipAlert_BirthdayApproach", false) == true) return null;// предупреждение отключено пользователем
        }

        if (id == DIALOG_LIST_EMPTY) {
            adb.setTitle("Внимание");
            if (tableName.equals("persons")) adb.setMessage("Спортсменов в базе не найдено");
            if (tableName.equals("tests")) adb.setMessage("Для выбранного спортсмена(спортсменов) упражнений не найдено");
            if (tableName.equals("achivements")) adb.setMessage("Для выбранного спортсмена(спортсменов) проверок не найдено");
            // The message depends on the table. The view set here is whatever the sort dialog
            // inflated last, or null.
            adb.setView(view).setCancelable(true).setPositiveButton("Закрыть",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        }
        if (id == DIALOG_ADD_TEST) {

            // The person query runs first, and names and both category lists are then read from
            // the handler.
            db.getAllPersones(orderPerson, orderPersonBy);
            names = db.getNames();
            categsVS = db.getCategsVS();
            categsForce = db.getCategsForce();

            if (tableName.equals("tests")) adb.setTitle("Выбор спортсмена, которому принадлежит результат");
            if (tableName.equals("achivements")) adb.setTitle("Выбор спортсмена, которому принадлежит проверка");
            // With no persons the picker shows only a message, so oclNames can never get an index
            // from an empty names array.
            if (names.length > 0)
                adb.setItems(names, oclNames);
            else {
                adb.setMessage("Спортсменов в базе не найдено. Для продолжения добавьте хотя бы одного спортсмена.");
            }
            adb.setCancelable(true).setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

        }
        //=========================================================================================================
        if (id == DIALOG_ORDER) {
            adb.setTitle("Выбор вида сортировки");
            LinearLayout ll;

            LayoutInflater inflater = getLayoutInflater();
            ll = (LinearLayout) inflater.inflate(R.layout.order_dialog, null);
            // The inflated layout is also kept in the shared view field.
            view = ll;

            // находим элементы и вытаскиваем для каждого соответствующий идентификатор ресурса
            RadioGroup rgOrder = (RadioGroup) ll.findViewById(R.id.rgOrderOD);
            RadioGroup rgOrderBy = (RadioGroup) ll.findViewById(R.id.rgOrderByOD);

            RadioButton rbByName = (RadioButton) ll.findViewById(R.id.rbByNameOD);
            RadioButton rbByDate = (RadioButton) ll.findViewById(R.id.rbByDateOD);
            RadioButton rbByBall = (RadioButton) ll.findViewById(R.id.rbByBallOD);
            RadioButton rbByTest = (RadioButton) ll.findViewById(R.id.rbByTestOD);

            RadioButton rbUp = (RadioButton) ll.findViewById(R.id.rbUpOD);
            RadioButton rbDown = (RadioButton) ll.findViewById(R.id.rbDownOD);

            // The radio buttons start from the committed order of the current table, not from
            // pending values that were left unsaved.
            if (tableName.equals("tests")) {
                rbUp.setChecked(orderTest.equals(O_UP));
                rbDown.setChecked(orderTest.equals(O_DOWN));

                rbByName.setChecked(orderTestBy.equals(O_BY_NAME));
                rbByDate.setChecked(orderTestBy.equals(O_BY_DATE));
                rbByBall.setChecked(orderTestBy.equals(O_BY_BALL));
                rbByTest.setChecked(orderTestBy.equals(O_BY_TEST));
            }
            if (tableName.equals("achivements")) {
                rbUp.setChecked(orderAch.equals(O_UP));
                rbDown.setChecked(orderAch.equals(O_DOWN));

                rbByName.setChecked(orderAchBy.equals(O_BY_NAME));
                rbByDate.setChecked(orderAchBy.equals(O_BY_DATE));
                rbByBall.setChecked(orderAchBy.equals(O_BY_BALL));
                rbByTest.setChecked(orderAchBy.equals(O_BY_TEST));
            }
            // Persons can only be sorted by name or date, so the other two options are hidden.
            if (tableName.equals("persons")) {
                rbByBall.setVisibility(View.GONE);
                rbByTest.setVisibility(View.GONE);

                rbUp.setChecked(orderPerson.equals(O_UP));
                rbDown.setChecked(orderPerson.equals(O_DOWN));

                rbByName.setChecked(orderPersonBy.equals(O_BY_NAME));
                rbByDate.setChecked(orderPersonBy.equals(O_BY_DATE));
                rbByBall.setChecked(orderPersonBy.equals(O_BY_BALL));
                rbByTest.setChecked(orderPersonBy.equals(O_BY_TEST));

            } else {
                rbByBall.setVisibility(View.VISIBLE);
                rbByTest.setVisibility(View.VISIBLE);
            }
            rbUp.setOnClickListener(oclOrder);
            rbDown.setOnClickListener(oclOrder);

            rbByName.setOnClickListener(oclOrderBy);
            rbByDate.setOnClickListener(oclOrderBy);
            rbByBall.setOnClickListener(oclOrderBy);
            rbByTest.setOnClickListener(oclOrderBy);

            adb.setView(ll).setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
                // при нажатии на кнопку "Сохранить"
                public void onClick(DialogInterface dialog, int id) {

                    // All three tables are committed together. Pending values of other tables
                    // still equal their committed ones unless changed, so they stay the same.
                    orderTest = orderTest_new;
                    orderAch = orderAch_new;
                    orderPerson = orderPerson_new;

                    orderTestBy = orderTestBy_new;
                    orderAchBy = orderAchBy_new;
                    orderPersonBy = orderPersonBy_new;

                    SharedPreferences.Editor editor_test = settings.edit();

                    editor_test.putString(S_ORDER_TEST, orderTest);
                    editor_test.putString(S_ORDER_ACH, orderAch);
                    editor_test.putString(S_ORDER_PERSON, orderPerson);

                    editor_test.putString(S_ORDER_TEST_BY, orderTestBy);
                    editor_test.putString(S_ORDER_ACH_BY, orderAchBy);
                    editor_test.putString(S_ORDER_PERSON_BY, orderPersonBy);

                    editor_test.commit();
                    // The list is rebuilt at once with the new order.
                    viewRefresh();
                    dismissDialog(DIALOG_ORDER);
                }
            })
                    // если нажали кнопку "Отмена"
                    .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dismissDialog(DIALOG_ORDER);
                        }
                    });
        }
        //=========================================================================================================
        if (id == DIALOG_SHARE_TESTS)
        {
            // The selected ids, with nulls removed, are turned into the records of the current
            // table. The count in the message is the number of records returned.
            if (tableName.equals("tests"))
                exportedOrDeletedItems = db.getTests(removeNull(item_ids_for_del_and_share));
            if (tableName.equals("persons"))
                exportedOrDeletedItems = db.getPersones(removeNull(item_ids_for_del_and_share));
            if (tableName.equals("achivements"))
                exportedOrDeletedItems = db.getAchivements(removeNull(item_ids_for_del_and_share));
            adb.setMessage("Экспортировать записи (всего " + exportedOrDeletedItems.length + ")?")
                    .setCancelable(false)
                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            chosedYesButton = true;

                            SimpleDateFormat sdf = new SimpleDateFormat(getApplication().getResources().getString(R.string.s_simple_date_format));
                            String currentDateAndTime = sdf.format(Calendar.getInstance().getTime());

                            // Path layout: storage root, work directory, export directory, then
                            // the formatted current time, a dash and the table's export file name.
                            exportFileName = storageDir + "/" + getResources().getString(R.string.work_dirname) + "/" + getResources().getString(R.string.export_dirname) + "/" + currentDateAndTime + "-" + export_filename;
                            // The file is first written with an empty string, then each record is
                            // passed to FileWorker.update. The first FileNotFoundException stops
                            // the loop and closes the dialog without offering to send.
                            FileWorker.write(exportFileName, "");
                            for (String item : exportedOrDeletedItems) {
                                try {
                                    FileWorker.update(exportFileName, item);
                                } catch (FileNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), "Не возможно записать в файл " + exportFileName + " проверьте доступ к диску.", Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                    return;
                                }
                            }
                            Toast.makeText(getApplicationContext(), "Экспорт в файл " + exportFileName + " завешен.", Toast.LENGTH_SHORT).show();
                            dialog.cancel();
                            // After a full export the send dialog follows. It reuses
                            // exportFileName and exportedOrDeletedItems.
                            showDialog(DIALOG_SEND_TESTS);

                        }
                    }).setNeutralButton("Нет", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.s_canceled_Toast),
                            Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                }
            });

        }
        //=========================================================================================================
        if (id == DIALOG_SEND_TESTS)
        {

            adb.setMessage("Экспорт выполнен. Желаете отправить файл " + exportFileName + "?").setCancelable(false)
                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The share text repeats the exported records one per line, and the
                            // file is attached as a content Uri of the app's FileProvider.
                            String s = "";
                            for (String item : exportedOrDeletedItems) {
                                s += item + "\n";
                            }

                            myLog(LOG_TAG, "s = " + s);
                            // The authority string must match the FileProvider declared for the
                            // app, or getUriForFile throws.
                            Uri uri = FileProvider.getUriForFile(TestList.this, "ru.dravetra.nagrudnomer.fileprovider", new File(exportFileName));
                            myLog(LOG_TAG, "uri = " + uri);

                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            // A new task is requested because the activity is started from inside
                            // a dialog callback.
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            String sSubject = "";
                            if (tableName.equals("tests"))
                                sSubject = "Упражнения";
                            if (tableName.equals("persons"))
                                sSubject = "Спортсмены";
                            if (tableName.equals("achivements"))
                                sSubject = "Проверки";

                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, s);
                            shareIntent.setType("text/plain");
                            startActivity(shareIntent);
                            // Ends the selection action mode after the share sheet is launched.
                            modeContextMenu.finish();
                            dialog.cancel();
                        }
                    }).setNeutralButton("Нет", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.s_canceled_Toast),
                            Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                }
            });

        }
        //=========================================================================================================
        if (id == DIALOG_DELETE_TESTS) {
            // The count in the message comes from the value the action handler stored just before
            // showing this dialog.
            adb.setMessage("Вы уверены, что хотите удалить записи (всего " + settings.getInt("removeNullLength", 0) + ")?").setCancelable(false)
                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            chosedYesButton = true;

                            // Only ids of checked rows reach the delete call. Nulls from unchecked
                            // positions are dropped first.
                            if (tableName.equals("tests"))
                                db.delTests(removeNull(item_ids_for_del_and_share));
                            if (tableName.equals("persons"))
                                db.delPersons(removeNull(item_ids_for_del_and_share));
                            if (tableName.equals("achivements"))
                                db.delAchivements(removeNull(item_ids_for_del_and_share));

                            try {
                                // finish is wrapped in a try, and any exception from ending the
                                // selection mode is ignored.
                                modeContextMenu.finish();
                            } catch (Exception e) {
                                // что-то пошло не так
                            }
                            viewRefresh();
                            dialog.cancel();

                        }
                    }).setNeutralButton("Нет", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.s_canceled_Toast),
                            Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                }
            });

        }
        //=========================================================================================================
        // Создаем AlertDialog
        return adb.create();

    }// onCreateDialog()
    //===========================================================================

    void saveForAchAndEQ()
    {
        // Builds a blank 94-slot achievement record. Slot 1 holds the sportsman, slots 20 and 21
        // the categories from the persons table, and slot 4 the normative value. The slots are
        // written to ach_0 through ach_93 for EqualizerForm.
        String [] ach = new String [94];
        for (int i = 0; i < ach.length; i++)
        {
            ach[i] = "";
            myLog(LOG_TAG, "ach[" + i + "] = " + ach[i]);
        }
        categVS = db.getFieldByPersonName(KEY_CATEGVS, sportsman);
        categForce = db.getFieldByPersonName(KEY_CATEGFORCE, sportsman);
        ach[1] = sportsman;
        ach[20] = categVS;
        ach[21] = categForce;
        // Slot 4 takes element 28 of the array returned for the sportsman's categForce and
        // categVS, read from the persons table just above.
        ach[4] = db.getNormativ(categForce, categVS)[28];

        SharedPreferences.Editor editor = settings.edit();
        for (int i = 0; i < ach.length; i++)
            editor.putString(("ach_" + Integer.toString(i)), ach[i]);
        editor.commit();
    }

    /**
     * Rebuilds the row maps and adapter for the current table. It restores the selected row and
     * scroll position from preferences and shows the empty-list dialog when no rows result.
     */
    void viewRefresh() {
        myLog(LOG_TAG, "viewRefresh()");
        myLog(LOG_TAG, "tableName = " + tableName);
        myLog(LOG_TAG, "orderTest = " + orderTest);
        myLog(LOG_TAG, "orderTestBy = " + orderTestBy);

        myLog(LOG_TAG, "orderAch = " + orderAch);
        myLog(LOG_TAG, "orderAchBy = " + orderAchBy);

        myLog(LOG_TAG, "orderPerson = " + orderPerson);
        myLog(LOG_TAG, "orderPersonBy = " + orderPersonBy);

        mCatList = new ArrayList<HashMap<String, Object>>();
        mNewAge = new ArrayList<HashMap<String, Object>>();

        if (tableName.equals("tests")) {
            // The single-user name filters first. The person filter then overrides it with the
            // "sportsman" preference.
            filterUserName = "";
            if (settings.getBoolean(S_BUSER_SINGLE, false) == true)
                filterUserName = settings.getString(S_SUSER_SINGLE, "");

            if (isPersonFilter == true)
                filterUserName = settings.getString("sportsman", "");

            filterCateg = "";
            // Only the AchivementForm picker sets the category filter, and it reads the same
            // "categ" extra each time.
            if (isCategFilter == true)
                filterCateg = getIntent().getExtras().getString("categ");

            arrayOfItems = db.getAllTests(orderTest, orderTestBy, filterUserName, filterCateg);

            SharedPreferences.Editor editor_test = settings.edit();
            // Stores the length so the action mode can size its selection arrays.
            editor_test.putInt("arrayOfItems_length", arrayOfItems.length);
            editor_test.commit();

            // The loop bound comes from db.getRowCountOfTests, not from arrayOfItems, so that
            // count must not exceed the rows just fetched.
            rowCountOfArray = db.getRowCountOfTests();
            colCountOfArray = db.getColCountOfTests();

            // Placeholder names that match no real row, so the first row always loads its own
            // images.
            previorse_upr = "--забивка";
            previorse_person = "--забивка";
            Bitmap bmpUpr = BitmapFactory.decodeResource(getResources(), R.drawable.normativy);
            Bitmap bmpPerson = BitmapFactory.decodeResource(getResources(), R.drawable.new_user);

            BitmapDrawable bdUpr = new BitmapDrawable(getResources(), bmpUpr);
            BitmapDrawable bdPerson = new BitmapDrawable(getResources(), bmpPerson);
            for (int i = 0; i < rowCountOfArray; i++) {
                HashMap<String, Object> hm = new HashMap<String, Object>();

                hm.put(R_ID, arrayOfItems[i][0]);
                // The stored selected id, set by a click or an insert, is turned back into a
                // position here. The selection follows its record after sorting or adding.
                if (arrayOfItems[i][0].equals(settings.getString(tableName + "row_id", ""))) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt(tableName + "position", i);
                    editor.commit();
                }
                hm.put(R_NAME, arrayOfItems[i][2]);
                hm.put(R_DATE, arrayOfItems[i][10]);

                hm.put(R_RESULT_PLUS, "Результат: " + arrayOfItems[i][13] + " (балл: " + arrayOfItems[i][14] + ")");
                hm.put(R_UPR_PLUS, arrayOfItems[i][12] + "(" + arrayOfItems[i][15] + ", " + arrayOfItems[i][11] + ")");
                // The exercise number is the third space-separated word of the name. "Упражнение N
                // 1 сгибание…" gives "1". A name with fewer than three words throws.
                hm.put(R_NUPR, arrayOfItems[i][12].split(" ")[2]);

                hm.put(R_CATEG, arrayOfItems[i][11]);
                hm.put(R_UPR_COLOR, arrayOfItems[i][11]);
                hm.put(R_INDEX, i);// нужно для отключения/включения строк
                hm.put(R_RESULT, arrayOfItems[i][13]);
                hm.put(R_EDIZM, arrayOfItems[i][15]);

                hm.put(R_BALL, arrayOfItems[i][14]);
                hm.put(R_VIDEO, arrayOfItems[i][16]);

                // Corrections are "~"-separated. Only a value with at least five fields whose
                // field 1 is "true" shows the label. "a~true~b~c~d" does; "a~true" does not.
                String popravkiFields[] = arrayOfItems[i][4].split("~");
                if (popravkiFields.length > 4) {
                    if (popravkiFields[1].equals("true"))
                        hm.put(R_POPRAVKA, "с поправкой");
                    else
                        hm.put(R_POPRAVKA, "");
                } else hm.put(R_POPRAVKA, "");

                // Icons load only while this preference is true, which is the default.
                if (settings.getBoolean("bNoImagesTests", true)) {
                    // картинки пересоздаются только при смене упражнения или спортсмена
                    if (previorse_upr.equals(arrayOfItems[i][12])) {
                        hm.put(R_ICON_UPR, bdUpr);
                    } else {
                        String img_name = db.getImageByUpr(arrayOfItems[i][12]);
                        int resId;
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.normativy);
                        try {
                            // The image name from the database is turned into a drawable id in
                            // this package. If decoding throws, the generic exercise image is
                            // used.
                            resId = getResources().getIdentifier(img_name, "drawable", getPackageName());
                            bmp = BitmapFactory.decodeResource(getResources(), resId);
                        } catch (Exception e) {
                            // что-то пошло не так
                            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.normativy);
                        }

                        bdUpr = new BitmapDrawable(getResources(), bmp);
                        hm.put(R_ICON_UPR, bdUpr);
                        previorse_upr = arrayOfItems[i][12];
                    }
                    if (previorse_person.equals(arrayOfItems[i][2])) {
                        hm.put(R_ICON_USER, bdPerson);
                    } else {
                        Bitmap bmpFoto = getFotoFromDBByName(arrayOfItems[i][2]);
                        bdPerson = new BitmapDrawable(getResources(), bmpFoto);
                        hm.put(R_ICON_USER, bdPerson);
                        previorse_person = arrayOfItems[i][2];
                    }
                }

                mCatList.add(hm);
            }// for (int i = 0; i < rowCountOfArray; i++)
            // Keys map by position to view ids. R_INDEX is listed twice so both expandable areas
            // receive the row index.
            adapter = new SimpleAdapter(TestList.this,
                    mCatList, R.layout.row_test_newest, new String[]{R_NAME, R_DATE, R_NUPR,
                    R_CATEG, R_UPR_COLOR, R_INDEX, R_INDEX,
                    R_RESULT, R_EDIZM,
                    R_BALL, R_ICON_UPR, R_ICON_USER, R_VIDEO, R_POPRAVKA},
                    new int[]{R.id.tvNameRT, R.id.tvDateRT, R.id.tvNUprRT,
                            R.id.tvCategRT, R.id.llMainRT, R.id.llRowMainForHeight1, R.id.llRowMainForHeight2,
                            R.id.tvResultRT, R.id.tvEdIzmRT,
                            R.id.tvBallRT, R.id.ivUprRT, R.id.ivUserRT, R.id.tvVideoRT, R.id.tvPopravkaRTN});
            adapter.setViewBinder(new MyViewBinder());
            try {
                // ivMainTL is looked up in onResume. The try covers a call made before that
                // lookup.
                ivMainTL.setImageResource(R.drawable.gantel);
            } catch (Exception e) {
                // что-то пошло не так
            }

        }//if (tableName.equals("tests"))
        if (tableName.equals("persons")) {

            newAgeFound = false;

            List<Person> persons = db.getAllPersones(orderPerson, orderPersonBy);

            // Persons come as objects, so this array is only allocated to record how many rows
            // exist for the selection arrays.
            arrayOfItems = new String[persons.size()][99];

            SharedPreferences.Editor editor_test = settings.edit();
            editor_test.putInt("arrayOfItems_length", arrayOfItems.length);
            editor_test.commit();

            String categVSByAge;
            // The birthday-list accumulators are reset on each refresh, so the lists reflect only
            // the current data.
            countOfBorn = 0;
            id_list = "";
            categ_list = "";
            int j = 0;
            for (Person p : persons) {

                String[] person = p.getPersonS();

                // создаем представление данных для ListView
                HashMap<String, Object> m;

                m = new HashMap<String, Object>();

                m.put(R_ID, person[0]);

                // The person's row index j replaces the stored position when its id matches the
                // remembered row id.
                if (person[0].equals(settings.getString(tableName + "row_id", ""))) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt(tableName + "position", j);
                    editor.commit();
                }

                m.put(R_INDEX, j);// нужно для отключения/включения строк

                m.put(R_NAME, person[2]);

                m.put(R_DATE, person[6]);
                if (settings.getString(S_SUSER_SINGLE, "").equals(person[2]))
                    m.put(R_IS_SINGLE, person[2]);
                else
                    m.put(R_IS_SINGLE, "");

                m.put(R_GENDER, person[5]);

                gender = person[5];

                // The born field is "YYYY-MM-DD". The month is reduced by one because Calendar
                // months start at 0, so a month of "03" becomes 2.
                m.put(R_AGE, Integer.toString(getAge(Integer.parseInt(person[6].split("-")[0]),
                        Integer.parseInt(person[6].split("-")[1]) - 1,
                        Integer.parseInt(person[6].split("-")[2]))));
                categVSByAge = getCategVSByBornAndGender(person[6], person[5]);
                m.put(R_CATEG_VS_BY_AGE_INFO, categVSByAge);

                m.put(TITLE, person[2]);

                m.put(DESCRIPTION, person[10]);

                if (settings.getBoolean("bNoImagesPersons", true)) {
                    Bitmap icon = getFotoFromDBByName(person[2]);
                    Drawable drawable = new BitmapDrawable(getResources(), icon);
                    m.put(ICON, drawable);
                }

                // The stored name is turned into a short code by matching the name table. Without
                // a match the key is left out of the map.
                for (int i = 0; i < CATEGS_FORCE.length; i++)
                    if (CATEGS_FORCE[i].equals(person[9])) m.put(R_CATEG_FORCE, CATEGS_FORCE_CODE[i]);

                // Names and codes come from the table for the person's gender. Both the stored
                // category and the age-based one are coded the same way.
                if(gender.equals(MALE))
                {
                    for (int i = 0; i < CATEGS_VS_MALE.length; i++)
                        if (CATEGS_VS_MALE[i].equals(person[8])) m.put(R_CATEG_VS, CATEGS_VS_MALE_CODE[i]);
                    for (int i = 0; i < CATEGS_VS_MALE.length; i++)
                        if (CATEGS_VS_MALE[i].equals(m.get(R_CATEG_VS_BY_AGE_INFO)))
                            m.put(R_CATEG_VS_BY_AGE, CATEGS_VS_MALE_CODE[i]);
                }
                else
                {
                    for (int i = 0; i < CATEGS_VS_FEMALE.length; i++)
                        if (CATEGS_VS_FEMALE[i].equals(person[8])) m.put(R_CATEG_VS, CATEGS_VS_FEMALE_CODE[i]);
                    for (int i = 0; i < CATEGS_VS_FEMALE.length; i++)
                        if (CATEGS_VS_FEMALE[i].equals(m.get(R_CATEG_VS_BY_AGE_INFO)))
                            m.put(R_CATEG_VS_BY_AGE, CATEGS_VS_FEMALE_CODE[i]);
                }
                mCatList.add(m);
                try {
                    // категория ВС по возрасту не совпадает с записанной
                    if (!(m.get(R_CATEG_VS_BY_AGE).equals(m.get(R_CATEG_VS)))) {
                        mNewAge.add(m);
                        newAgeFound = true;
                        // Ids and category names are put in front. Persons 3 and then 7 give
                        // id_list "7#3#", which keeps the two lists aligned entry for entry.
                        id_list = person[0] + "#" + id_list;
                        categ_list = categVSByAge + "#" + categ_list;
                        countOfBorn += 1;
                    }
                } catch (Exception e) {
                    // что-то пошло не так
                    if (settings.getBoolean("bShowConfigTroubleToast", true)) {
                        Toast.makeText(getApplicationContext(), "Ошибка в конфигурации", Toast.LENGTH_SHORT).show();
                    }
                }

                j++;
            }// for (Person p : persons)

            adapter = new SimpleAdapter(TestList.this, mCatList, R.layout.row_person_newest, new String[]{R_NAME, R_GENDER, R_DATE,
                    R_CATEG_FORCE, R_CATEG_VS, ICON, R_IS_SINGLE, R_INDEX, R_INDEX},
                    new int[]{R.id.tvNameRP, R.id.tvGenderRP, R.id.tvDateRP,
                            R.id.tvCategForceRP, R.id.tvCategVSRP, R.id.ivUserRP, R.id.llMainRP,
                            R.id.llRowMainForHeight1, R.id.llRowMainForHeight2});
            // The birthday list shows the stored and age-based categories side by side, with age
            // and date, for each person in mNewAge.
            adapter_new_age = new SimpleAdapter(TestList.this, mNewAge, R.layout.row_person_birthday, new String[]{R_NAME, R_GENDER, ICON,
                    R_AGE, R_CATEG_VS, R_CATEG_VS_BY_AGE_INFO, R_CATEG_VS_BY_AGE, R_DATE},
                    new int[]{R.id.tvNameRPB, R.id.tvGenderRPB, R.id.ivUserRPB,
                            R.id.tvAgeRPB, R.id.tvCategVSRPB, R.id.tvCategVSByAgeInfoRPB, R.id.tvCategVSByAgeRPB, R.id.tvDateRPB});
            adapter.setViewBinder(new MyViewBinder());
            adapter_new_age.setViewBinder(new MyViewBinder());

            try {
                ivMainTL.setImageResource(R.drawable.new_user);
            } catch (Exception e) {
                // что-то пошло не так
            }
            // The birthday alert appears on a refresh that finds mismatches, unless the user
            // turned it off. It is removed first so it is rebuilt with the new adapter.
            if (settings.getBoolean("bSkipAlert_BirthdayApproach", false) == false && once_show == false) {
                if(newAgeFound)
                {
                    removeDialog(DIALOG_SET_CATEGVS_BY_BORN_LIST);
                    showDialog(DIALOG_SET_CATEGVS_BY_BORN_LIST);
                }
            }
        }
        if (tableName.equals("achivements"))
        {
            filterUserName = "";
            if (settings.getBoolean(S_BUSER_SINGLE, false) == true)
                filterUserName = settings.getString(S_SUSER_SINGLE, "");

            if (isPersonFilter == true)
                filterUserName = settings.getString("sportsman", "");

            // Achievements have no category filter; only the name filter applies.
            filterCateg = "";

            arrayOfItems = db.getAllAchivements(orderAch, orderAchBy, filterUserName);

            SharedPreferences.Editor editor_test = settings.edit();
            editor_test.putInt("arrayOfItems_length", arrayOfItems.length);
            editor_test.commit();

            // As with tests, the loop bound comes from a separate database count and must fit the
            // fetched rows.
            rowCountOfArray = db.getRowCountOfAchivements();
            colCountOfArray = db.getColCountOfAchivements();
            int j = 0;
            for (int i = 0; i < rowCountOfArray; i++) {
                HashMap<String, Object> hm = new HashMap<String, Object>();

                hm.put(R_ID, arrayOfItems[i][0]);
                if (arrayOfItems[i][0].equals(settings.getString(tableName + "row_id", ""))) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt(tableName + "position", j);
                    editor.commit();
                }
                hm.put(R_INDEX, j);// нужно для отключения/включения строк
                hm.put(R_NAME, arrayOfItems[i][1]);
                hm.put(R_DATE, arrayOfItems[i][2]);

                hm.put(R_ACH_NAME, arrayOfItems[i][3]);
                // Five exercise slots: the flags are in columns 8 to 12, the names at 24, 40, 56,
                // 72 and 88, and the balls two columns after each name. Slot 3 uses flag 10, name
                // 56 and ball 58. An unflagged slot leaves its keys out.
                if (arrayOfItems[i][8].equals("true")) {
                    // A name of only spaces gives an empty label. Otherwise the third word is
                    // shown after "№".
                    if (arrayOfItems[i][24].replace(" ", "").equals(""))
                        hm.put(R_UPR1, "");
                    else
                        hm.put(R_UPR1, "№" + arrayOfItems[i][24].split(" ")[2]);
                    hm.put(R_BALL1, arrayOfItems[i][26]);
                }
                if (arrayOfItems[i][9].equals("true")) {

                    if (arrayOfItems[i][40].replace(" ", "").equals(""))
                        hm.put(R_UPR2, "");
                    else
                        hm.put(R_UPR2, "№" + arrayOfItems[i][40].split(" ")[2]);

                    hm.put(R_BALL2, arrayOfItems[i][42]);
                }
                if (arrayOfItems[i][10].equals("true")) {

                    if (arrayOfItems[i][56].replace(" ", "").equals(""))
                        hm.put(R_UPR3, "");
                    else
                        hm.put(R_UPR3, "№" + arrayOfItems[i][56].split(" ")[2]);

                    hm.put(R_BALL3, arrayOfItems[i][58]);
                }
                if (arrayOfItems[i][11].equals("true")) {

                    if (arrayOfItems[i][72].replace(" ", "").equals(""))
                        hm.put(R_UPR4, "");
                    else
                        hm.put(R_UPR4, "№" + arrayOfItems[i][72].split(" ")[2]);

                    hm.put(R_BALL4, arrayOfItems[i][74]);
                }
                if (arrayOfItems[i][12].equals("true")) {
                    if (arrayOfItems[i][88].replace(" ", "").equals(""))
                        hm.put(R_UPR5, "");
                    else
                        hm.put(R_UPR5, "№" + arrayOfItems[i][88].split(" ")[2]);

                    hm.put(R_BALL5, arrayOfItems[i][90]);
                }
                // Column 5 holds the total ball shown in the summary cell.
                hm.put(R_BALL_ITOG, arrayOfItems[i][5]);

                if (settings.getBoolean("bNoImagesAchs", true)) {
                    Bitmap icon = getFotoFromDBByName(arrayOfItems[i][1]);
                    Drawable drawable = new BitmapDrawable(getResources(), icon);
                    hm.put(R_ICON_USER, drawable);
                }

                // The colour key is column 7, except when column 7 equals the make5 text; then
                // column 6 is used.
                if(arrayOfItems[i][7].equals(getResources().getString(R.string.make5)))
                    hm.put(R_MAKE_COLOR, arrayOfItems[i][6]);
                else hm.put(R_MAKE_COLOR, arrayOfItems[i][7]);

                mCatList.add(hm);
                j++;
            }
            adapter = new SimpleAdapter(TestList.this, mCatList, R.layout.row_ach_newest,
                    new String[]{R_NAME, R_DATE, R_ACH_NAME,
                            R_UPR1, R_UPR2, R_UPR3, R_UPR4, R_UPR5,
                            R_BALL1, R_BALL2, R_BALL3, R_BALL4, R_BALL5, R_BALL_ITOG,
                            R_ICON_USER, R_MAKE_COLOR, R_INDEX, R_INDEX
                    },
                    new int[]{R.id.tvNameRA, R.id.tvDateRA, R.id.tvAchNameRA,
                            R.id.tvUpr1RA, R.id.tvUpr2RA, R.id.tvUpr3RA, R.id.tvUpr4RA, R.id.tvUpr5RA,
                            R.id.tvBall1RA, R.id.tvBall2RA, R.id.tvBall3RA, R.id.tvBall4RA, R.id.tvBall5RA, R.id.tvBallItogRA,
                            R.id.ivUserRA, R.id.llBallItog, R.id.llRowMainForHeight1, R.id.llRowMainForHeight2});

            adapter.setViewBinder(new MyViewBinder());

            try {
                ivMainTL.setImageResource(R.drawable.zolotaja_medal);
            } catch (Exception e) {
                // что-то пошло не так
            }

        }//if (tableName.equals("achivements"))

        listView.setAdapter(adapter);

        try {
            // Jumps to the stored selected row. Any exception from restoring the position is
            // ignored.
            listView.setSelection(settings.getInt(tableName + "position", 0));
        } catch (Exception e) {
            // что-то пошло не так
        }
        try {
            // Then smoothly scrolls so the first visible row from the last click is back at the
            // top.
            if (Build.VERSION.SDK_INT > 10)
                listView.smoothScrollToPositionFromTop(settings.getInt(tableName + "listView.getFirstVisiblePosition()", 0), 0);
        } catch (Exception e) {
            // что-то пошло не так
        }

        // An empty result shows a dialog. If showing it fails, a short toast appears instead.
        if (mCatList.size() == 0) {
            try {
                showDialog(DIALOG_LIST_EMPTY);
            } catch (Exception e) {
                // что-то пошло не так
                Toast.makeText(getApplicationContext(), "Список пустой", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The month is zero-based. The age is the difference of years, reduced by one if this year's
     * birthday has not yet come. For a birthday later this year, ten years back gives 9. A future
     * birth date returns 0.
     */
    int getAge(int year, int month, int day) {
        GregorianCalendar cal = new GregorianCalendar();

        int y, m, d, a;

        y = cal.get(Calendar.YEAR);
        m = cal.get(Calendar.MONTH);
        d = cal.get(Calendar.DAY_OF_MONTH);

        cal.set(year, month, day);
        a = y - cal.get(Calendar.YEAR);
        if ((m < cal.get(Calendar.MONTH))
                || ((m == cal.get(Calendar.MONTH)) && (d < cal
                .get(Calendar.DAY_OF_MONTH)))) {
            --a;
        }

        if (a < 0)
            return 0;

        return a;
    }

    /**
     * Looks up the person's id by name and then the photo path by id, and decodes the file's
     * bytes. Any failure or a null decode falls back to the default user image.
     */
    public Bitmap getFotoFromDBByName(String name) {
        Bitmap bmp;
        String foto_path = "";

        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.new_user);
        try {
            String id_for_db[] = new String[1];
            id_for_db[0] = db.getFieldByPersonName("id", name);

            if (!(id_for_db[0].equals(""))) {
                foto_path = db.getFotoLinkFromDBById(id_for_db);
                if (!(foto_path.equals(""))) {
                    byte[] chunk = ml.getByteFromFile(foto_path);
                    bmp = BitmapFactory.decodeByteArray(chunk, 0, chunk.length);
                }
            }
        } catch (Exception e) {
        }
        if (bmp == null) bmp = BitmapFactory.decodeResource(getResources(), R.drawable.new_user);
        return bmp;
    }

    // true, если категория ВС по возрасту отличается от categVS
    boolean compareBornAndCategVS(String bornFromDB, String genderFromDB) {
        // The category it compares against is the categVS field, not a parameter. When no age
        // bound exceeds the age, the method returns true.
        int persAgeI = getAge(Integer.parseInt(bornFromDB.split("-")[0]), Integer.parseInt(bornFromDB.split("-")[1]) - 1, Integer.parseInt(bornFromDB.split("-")[2]));
        if (genderFromDB.equals(MALE)) {
            for (int i = 0; i < CATEGS_VS_MALE_VALUE_INT.length; i++) {
                if (CATEGS_VS_MALE_VALUE_INT[i] > persAgeI) {
                    return !CATEGS_VS_MALE[i].equals(categVS);
                }
            }
        }
        else {
            for (int i = 0; i < CATEGS_VS_FEMALE_VALUE_INT.length; i++) {
                if (CATEGS_VS_FEMALE_VALUE_INT[i] > persAgeI) {
                    return !CATEGS_VS_FEMALE[i].equals(categVS);
                }
            }
        }

        return true;
    }

    // первая категория ВС, верхняя граница возраста которой больше возраста спортсмена
    String getCategVSByBornAndGender(String bornFromDB, String genderFromDB) {
        // With bounds 10, 14 and 18, age 14 skips 10 and 14 (not greater) and returns the third
        // name. An age at or above every bound returns an empty string.
        int persAgeI = getAge(Integer.parseInt(bornFromDB.split("-")[0]), Integer.parseInt(bornFromDB.split("-")[1]) - 1, Integer.parseInt(bornFromDB.split("-")[2]));
        String categ = "";
        if (genderFromDB.equals(MALE)) {
            for (int i = 0; i < CATEGS_VS_MALE_VALUE_INT.length; i++) {
                if (CATEGS_VS_MALE_VALUE_INT[i] > persAgeI) {
                    return CATEGS_VS_MALE[i];
                }
            }
        }
        else {
            for (int i = 0; i < CATEGS_VS_FEMALE_VALUE_INT.length; i++) {
                if (CATEGS_VS_FEMALE_VALUE_INT[i] > persAgeI) {
                    categ = CATEGS_VS_FEMALE[i];
                    break;
                }
            }
        }

        return categ;
    }

    @Override
    public void onResume() {
        super.onResume();
        myLog(LOG_TAG, "onResume()");
        rlMainTL = (RelativeLayout) findViewById(R.id.rlMainTL);
        ivMainTL = (ImageView) findViewById(R.id.ivMainTL);
        settings = PreferenceManager.getDefaultSharedPreferences(TestList.this);
        String system_language = getResources().getConfiguration().locale.getLanguage();
        String system_language_db = settings.getString("system_language", system_language);
        if (system_language_db.equals("")) system_language_db = system_language;
        Locale.setDefault(myLocale = new Locale(system_language_db));
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        viewRefresh();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        myLog(LOG_TAG, "onActivityResult()");
        myLog(LOG_TAG, "resultCode = " + resultCode);
        myLog(LOG_TAG, "requestCode = " + requestCode);
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_TESTFORM_ADD) {
                sportsman = intent.getExtras().getString("sportsman");
                popravki = intent.getExtras().getString("popravki");
                gender = intent.getExtras().getString("gender");
                upr = intent.getExtras().getString("upr");
                categ = intent.getExtras().getString("categ");
                dateUpr = intent.getExtras().getString("dateUpr");
                ball = intent.getExtras().getString("ball");
                result = intent.getExtras().getString("result");
                edIzm = intent.getExtras().getString("edIzm");
                videopath = intent.getExtras().getString("videopath");

                nn = intent.getExtras().getString("nn");

                // Test records have 17 slots in the same column order that the click handler
                // reads. Slots 0, 1, 3 and 6 get fixed placeholder texts, and slots 8 and 9 take
                // whatever the categVS and categForce fields hold now.
                String[] test = new String[17];

                test[0] = "id";
                test[1] = "звание";
                test[2] = sportsman;
                test[3] = "отч";
                test[4] = popravki;
                test[5] = gender;
                test[6] = "дата рожд";
                test[7] = nn;
                test[8] = categVS;
                test[9] = categForce;
                test[10] = dateUpr;
                test[11] = categ;
                test[12] = upr;
                test[13] = result;
                test[14] = ball;
                test[15] = edIzm;
                test[16] = videopath;

                int inserted = db.addTest(test);

                SharedPreferences.Editor editor_test = settings.edit();
                // The new id becomes the remembered row, so the next refresh selects and expands
                // the inserted record.
                editor_test.putString((tableName + "row_id"), Integer.toString(inserted));
                editor_test.commit();

            }
            if (requestCode == REQUEST_CODE_TESTFORM_EDIT) {
                sportsman = intent.getExtras().getString("sportsman");
                popravki = intent.getExtras().getString("popravki");
                gender = intent.getExtras().getString("gender");
                upr = intent.getExtras().getString("upr");
                categ = intent.getExtras().getString("categ");
                dateUpr = intent.getExtras().getString("dateUpr");
                ball = intent.getExtras().getString("ball");
                result = intent.getExtras().getString("result");
                edIzm = intent.getExtras().getString("edIzm");
                videopath = intent.getExtras().getString("videopath");
                nn = intent.getExtras().getString("nn");

                String[] test = new String[17];
                test[0] = "id";
                test[1] = "звание";
                test[2] = sportsman;
                test[3] = "отч";
                test[4] = popravki;
                test[5] = gender;
                test[6] = "дата рожд";
                test[7] = nn;
                test[8] = categVS;
                test[9] = categForce;
                test[10] = dateUpr;
                test[11] = categ;
                test[12] = upr;
                test[13] = result;
                test[14] = ball;
                test[15] = edIzm;
                test[16] = videopath;

                // ID is the row id stored by the click that opened the edit form.
                db.setTest(ID, test);

            }
            //===================все персоны ==================================
            if (requestCode == REQUEST_CODE_PERSON_ADD)
            {
                ID_person = intent.getExtras().getString("ID_person");
                sportsman = intent.getExtras().getString("sportsman");
                gender = intent.getExtras().getString("gender");
                categVS = intent.getExtras().getString("categVS");
                categForce = intent.getExtras().getString("categForce");
                born = intent.getExtras().getString("born");
                foto_link = intent.getExtras().getString("foto_link");

                // Fields the form does not edit are filled with fixed placeholder texts.
                Person newPerson = new Person("звание", sportsman, "отч",
                        "фам", gender, born, "л/н", categVS,
                        categForce, "коммент", foto_link, "");

                int inserted = db.addPerson(newPerson);
                SharedPreferences.Editor editor_test = settings.edit();
                editor_test.putString((tableName + "row_id"), Integer.toString(inserted));
                editor_test.commit();

            }

            if (requestCode == REQUEST_CODE_PERSON_EDIT) {
                // The person id comes from preferences, set by the click, with "1" as the default.
                ID_person = settings.getString("ID_person", "1");

                sportsman = intent.getExtras().getString("sportsman");
                String sportsman_as_in_db = intent.getExtras().getString("sportsman_as_in_db");
                gender = intent.getExtras().getString("gender");
                categVS = intent.getExtras().getString("categVS");
                categForce = intent.getExtras().getString("categForce");
                born = intent.getExtras().getString("born");
                foto_link = intent.getExtras().getString("foto_link");
                // This 12-slot array starts at the rank slot and has no id, so its indexes are one
                // lower than the fields read from getPersones.
                String[] person = new String[12];

                person[0] = "звание";
                person[1] = sportsman;
                person[2] = "отч";
                person[3] = "фам";
                person[4] = gender;
                person[5] = born;
                person[6] = "л/н";
                person[7] = categVS;
                person[8] = categForce;
                person[9] = "коммент";
                person[10] = foto_link;
                person[11] = "";
                db.setPerson(ID_person, person, null, null);

                // A changed name is passed to renamePersonNameInTables with the old and new names.
                // The single-user preference is moved to the new name if it pointed at the old
                // one.
                if (!sportsman.equals(sportsman_as_in_db)) {// переименовали спортсмена
                    // переименовываем везде
                    db.renamePersonNameInTables(sportsman_as_in_db, sportsman);

                    if (settings.getString(S_SUSER_SINGLE, "").equals(sportsman_as_in_db)) {
                        SharedPreferences.Editor editor_test = settings.edit();

                        editor_test.putString(S_SUSER_SINGLE, sportsman);
                        editor_test.commit();
                    }
                }

            }// if (requestCode	== REQUEST_CODE_PERSON_EDIT)

            if (requestCode == REQUEST_CODE_ACH_ADD) {
                // EqualizerForm returns the whole record as a string array. For edits, element 0
                // is the record id.
                ach = intent.getExtras().getStringArray("achivement");
                int inserted = db.addAchivement(ach);

                SharedPreferences.Editor editor_test = settings.edit();
                editor_test.putString((tableName + "row_id"), Integer.toString(inserted));
                editor_test.commit();
            }

            if (requestCode == REQUEST_CODE_ACH_EDIT) {
                ach = intent.getExtras().getStringArray("achivement");
                db.setAchivement(ach[0], ach);
            }

            viewRefresh();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.s_saved_Toast), Toast.LENGTH_SHORT).show();
        }// if (resultCode	== RESULT_OK)
        // A cancel only shows a toast. The list is not rebuilt here; onResume still refreshes it.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.s_canceled_Toast), Toast.LENGTH_SHORT).show();
        }
    }

    private void setupActionBar() {
        // Shows the Up arrow on API 11 and later when an action bar exists. Home then finishes the
        // activity.
        if (Build.VERSION.SDK_INT > 10) {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_order) {

            myLog(LOG_TAG, "[action_order]");

            try {
                removeDialog(DIALOG_ORDER);
            } catch (Exception e) {
                // что-то пошло не так
            }
            // The sort dialog is removed before each show, so its radio buttons reflect the
            // current committed order.
            showDialog(DIALOG_ORDER);
            return true;
        }
        if (id == R.id.action_add_from_form) {
            myLog(LOG_TAG, "[action_add_from_form]");
            // A test is added for the single user first, then for the filtered sportsman, and
            // otherwise through the sportsman picker. Before that, the stored sportsman's gender
            // must have at least one exercise.
            if (tableName.equals("tests")) {
                String currentGender = db.getFieldByPersonName("gender", settings.getString("sportsman", ""));
                String firstUprName = db.getFirstUprNameByGender(currentGender);

                if (firstUprName.equals("Упражнение не найдено")) {
                    invalid_gender = db.getFieldByPersonName("gender", settings.getString("sportsman", ""));

                    try {
                        removeDialog(DIALOG_UPR_FOR_GENDER_NOT_FOUND);
                    } catch (Exception e) {
                        // что-то пошло не так
                    }
                    showDialog(DIALOG_UPR_FOR_GENDER_NOT_FOUND);
                    // The person filter would go on with this sportsman; the picker checks the one picked.
                    if (isPersonFilter == true) return true;
                }

                if (settings.getBoolean(S_BUSER_SINGLE, false) == true) {
                    Intent add_Intent = new Intent(getApplicationContext(), TestForm.class);
                    sportsman = settings.getString(S_SUSER_SINGLE, "");
                    SharedPreferences.Editor editor_test = settings.edit();
                    editor_test.putString("sportsman", sportsman);
                    editor_test.putString("popravki", "");
                    editor_test.commit();
                    startActivityForResult(add_Intent, REQUEST_CODE_TESTFORM_ADD);
                    return true;
                }

                if (isPersonFilter == true) {
                    Intent add_Intent = new Intent(getApplicationContext(), TestForm.class);
                    sportsman = settings.getString("sportsman", "");
                    SharedPreferences.Editor editor_test = settings.edit();
                    editor_test.putString("sportsman", sportsman);
                    editor_test.putString("popravki", "");
                    editor_test.commit();
                    startActivityForResult(add_Intent, REQUEST_CODE_TESTFORM_ADD);
                    return true;
                }
                //=========================================================
                showDialog(DIALOG_ADD_TEST);
            }// if (tableName.equals("tests"))
            if (tableName.equals("persons")) {
                SharedPreferences.Editor editor_test = settings.edit();
                // A placeholder name is stored before the new person form opens, replacing
                // whatever sportsman was stored last.
                editor_test.putString("sportsman", "Ну вообще не понятно кто");
                editor_test.commit();

                if (settings.getBoolean("enabled_by_permission", false) == true) {
                    String tempfoto_path = settings.getString("tempfoto_path", "");

                    // The default photo is written to the shared temp path so PersonView does not
                    // start with an earlier person's picture.
                    foto = BitmapFactory.decodeResource(getResources(), R.drawable.new_user);
                    boolean result = ml.persistImage(foto, tempfoto_path).equals("Ok");
                    if (!result)// если запись в Storage не удалась
                        Toast.makeText(getApplicationContext(), "Ошибка при сохранении Bitmap: " + "ID = " + tempfoto_path, Toast.LENGTH_SHORT).show();
                }
                Intent add_Intent = new Intent(this, PersonView.class);
                this.startActivityForResult(add_Intent, REQUEST_CODE_PERSON_ADD);
            }
            if (tableName.equals("achivements")) {

                // For achievements, a single user wins over the person filter. Both prepare the
                // ach_ slots and open EqualizerForm in add mode; otherwise the picker opens.
                if (settings.getBoolean(S_BUSER_SINGLE, false) == true) {
                    Intent add_Intent = new Intent(getApplicationContext(), EqualizerForm.class);
                    sportsman = settings.getString(S_SUSER_SINGLE, "");
                    SharedPreferences.Editor editor_test = settings.edit();
                    editor_test.putString("sportsman", sportsman);
                    editor_test.putBoolean("first_run", true);
                    editor_test.commit();
                    saveForAchAndEQ();
                    startActivityForResult(add_Intent, REQUEST_CODE_ACH_ADD);
                    return true;
                }

                if (isPersonFilter == true) {
                    Intent intent_EF_Ach = new Intent(getApplicationContext(), EqualizerForm.class);
                    sportsman = settings.getString("sportsman", "");
                    SharedPreferences.Editor editor_test = settings.edit();
                    editor_test.putString("sportsman", sportsman);
                    editor_test.putBoolean("first_run", true);
                    editor_test.commit();
                    saveForAchAndEQ();
                    startActivityForResult(intent_EF_Ach, REQUEST_CODE_ACH_ADD);
                    return true;
                }
                //=========================================================
                showDialog(DIALOG_ADD_TEST);
            }

            return true;
        }
        if (id == R.id.action_add_from_file) {
            myLog(LOG_TAG, "[action_add_from_file]");
            // The chosen directory path is passed to db.importToDB with the current table name,
            // and the list is then rebuilt.
            DirectoryChooserDialog directoryChooserDialog =
                    new DirectoryChooserDialog(this,
                            new DirectoryChooserDialog.ChosenDirectoryListener() {
                                @Override
                                public void onChosenDir(String chosenDir) {
                                    myLog(LOG_TAG, "chosenDir = " + chosenDir);
                                    m_chosenDir = chosenDir;

                                    db.importToDB(m_chosenDir, tableName);
                                    viewRefresh();
                                }
                            });
            directoryChooserDialog.setNewFolderEnabled(false);
            // Browsing starts at the root of external storage, and creating folders is turned off.
            directoryChooserDialog.chooseDirectory(Environment.getExternalStorageDirectory().toString());

            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (myLocale != null) {
            newConfig.locale = myLocale;
            Locale.setDefault(myLocale);
            getBaseContext().getResources().updateConfiguration(newConfig,
                    getBaseContext().getResources().getDisplayMetrics());
        }

    }

    /**
     * Two passes: the first counts non-null entries and the second copies them in order. [null,
     * "5", null, "9"] gives ["5", "9"], and an all-null input gives an empty array.
     */
    public String[] removeNull(String[] s) {
        String[] sWithoutNull;
        int c = 0;
        for (int i = 0; i < s.length; i++) {
            if (s[i] != null) c++;
        }
        sWithoutNull = new String[c];
        c = 0;
        for (int i = 0; i < s.length; i++) {
            if (s[i] != null) {
                sWithoutNull[c] = s[i];
                myLog(LOG_TAG, "sWithoutNull[" + c + "] = [" + sWithoutNull[c] + "]");
                c++;
            }
        }
        return sWithoutNull;
    }

    /**
     * Handles the views that need colour, visibility or image logic and returns true for them.
     * Returning false lets SimpleAdapter bind the view its default way.
     */
    class MyViewBinder implements SimpleAdapter.ViewBinder {

        @Override
        public boolean setViewValue(View view, Object data,
                                    String textRepresentation) {
            switch (view.getId()) {
                case R.id.llMainRT:
                    // цвет строки по категории упражнения
                    String categName = (String) data;

                    ((LinearLayout) view).setBackgroundColor(Color.LTGRAY);
                    // Every category is checked, with no break, so the last match sets the colour.
                    // A row with no match stays light grey.
                    for (int i = 0; i < CATEG_SPORTS.length; i++) {
                        try {
                            if (categName.equals(CATEG_SPORTS[i])) {
                                ((LinearLayout) view).setBackgroundColor(Color.parseColor(CATEG_COLORS[i]));
                            }
                        } catch (Exception e)
                        {
                            // что-то пошло не так
                            if (settings.getBoolean("bShowConfigTroubleToast", true)) {
                                Toast.makeText(getApplicationContext(), "Ошибка в конфигурации", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    return true;

                case R.id.llBallItog:
                    // Colouring only runs when bColoredMakes is set. The first seven entries of
                    // MAKE_COLORS are matched against level and make strings.
                    if(settings.getBoolean("bColoredMakes", false)) {

                        String make = (String) data;
                        // An empty make clears the background. The make3 and level3 strings share
                        // colour index 3, and a string matching nothing leaves the background as
                        // it was.
                        if (make.equals("")) ((LinearLayout) view).setBackgroundColor(Color.TRANSPARENT);
                        if (make.equals(getResources().getString(R.string.level0))) ((LinearLayout) view).setBackgroundColor(Color.parseColor(MAKE_COLORS[0]));
                        if (make.equals(getResources().getString(R.string.level1))) ((LinearLayout) view).setBackgroundColor(Color.parseColor(MAKE_COLORS[1]));
                        if (make.equals(getResources().getString(R.string.level2))) ((LinearLayout) view).setBackgroundColor(Color.parseColor(MAKE_COLORS[2]));
                        if (make.equals(getResources().getString(R.string.level3))) ((LinearLayout) view).setBackgroundColor(Color.parseColor(MAKE_COLORS[3]));
                        if (make.equals(getResources().getString(R.string.make3))) ((LinearLayout) view).setBackgroundColor(Color.parseColor(MAKE_COLORS[3]));
                        if (make.equals(getResources().getString(R.string.make4))) ((LinearLayout) view).setBackgroundColor(Color.parseColor(MAKE_COLORS[4]));
                        if (make.equals(getResources().getString(R.string.make5))) ((LinearLayout) view).setBackgroundColor(Color.parseColor(MAKE_COLORS[5]));
                        if (make.equals(getResources().getString(R.string.field_neud))) ((LinearLayout) view).setBackgroundColor(Color.parseColor(MAKE_COLORS[6]));
                    }
                    return true;

                case R.id.ivUserRT:
                    ((ImageView) view).setImageDrawable((Drawable) data);
                    return true;

                case R.id.ivUprRT:
                    ((ImageView) view).setImageDrawable((Drawable) data);
                    return true;

                case R.id.tvVideoRT:
                    String path = (String) data;
                    // An empty path, a null path or the text "null" means no video. Otherwise the
                    // label depends on whether FileWorker.exists throws FileNotFoundException.
                    if (path == null || path.equals("") || path.equals("null")) {
                        ((TextView) view).setText("");
                    } else {
                        try {
                            FileWorker.exists(path);
                            ((TextView) view).setText("видео");
                            ((TextView) view).setTextColor(Color.WHITE);
                        }
                        catch (FileNotFoundException e) {
                            ((TextView) view).setText("видео не доступно");
                            ((TextView) view).setTextColor(Color.BLACK);
                        }

                    }
                    return true;

                case R.id.llMainRP:
                    // выделяем спортсмена, выбранного единственным пользователем
                    if(!((String) data).equals(""))
                        ((LinearLayout) view).setBackgroundColor(Color.parseColor("#9B9B9B9B"));
                    else ((LinearLayout) view).setBackgroundColor(Color.TRANSPARENT);
                    return true;

                case R.id.ivUserRP:
                    ((ImageView) view).setImageDrawable((Drawable) data);
                    return true;

                case R.id.ivUserRPB:
                    ((ImageView) view).setImageDrawable((Drawable) data);
                    return true;

                case R.id.ivUserRA:
                    ((ImageView) view).setImageDrawable((Drawable) data);
                    return true;

                // Exercise and ball labels of slots 1 to 5 take CATEG_COLORS entries 0 to 4. A
                // missing or invalid colour falls back to light grey.
                case R.id.tvUpr1RA:
                    TextView tv = ((TextView) view);
                    tv.setText((String) data);
                    try {
                        ((TextView) view).setTextColor(Color.parseColor(CATEG_COLORS[0]));
                    } catch (Exception e) {
                        tv.setTextColor(Color.LTGRAY);
                    }

                    return true;

                case R.id.tvUpr2RA:
                    tv = ((TextView) view);
                    tv.setText((String) data);
                    try {
                        ((TextView) view).setTextColor(Color.parseColor(CATEG_COLORS[1]));

                    } catch (Exception e) {
                        tv.setTextColor(Color.LTGRAY);
                    }

                    return true;

                case R.id.tvUpr3RA:
                    tv = ((TextView) view);
                    tv.setText((String) data);
                    try {
                        ((TextView) view).setTextColor(Color.parseColor(CATEG_COLORS[2]));

                    } catch (Exception e) {
                        tv.setTextColor(Color.LTGRAY);
                    }

                    return true;

                case R.id.tvUpr4RA:
                    tv = ((TextView) view);
                    tv.setText((String) data);
                    try {
                        ((TextView) view).setTextColor(Color.parseColor(CATEG_COLORS[3]));

                    } catch (Exception e) {
                        tv.setTextColor(Color.LTGRAY);
                    }

                    return true;

                case R.id.tvUpr5RA:
                    tv = ((TextView) view);
                    tv.setText((String) data);
                    try {
                        ((TextView) view).setTextColor(Color.parseColor(CATEG_COLORS[4]));

                    } catch (Exception e) {
                        tv.setTextColor(Color.LTGRAY);
                    }

                    return true;

                case R.id.tvBall1RA:
                    tv = ((TextView) view);
                    tv.setText((String) data);
                    try {
                        ((TextView) view).setTextColor(Color.parseColor(CATEG_COLORS[0]));

                    } catch (Exception e) {
                        tv.setTextColor(Color.LTGRAY);
                    }

                    return true;

                case R.id.tvBall2RA:
                    tv = ((TextView) view);
                    tv.setText((String) data);
                    try {
                        ((TextView) view).setTextColor(Color.parseColor(CATEG_COLORS[1]));

                    } catch (Exception e) {
                        tv.setTextColor(Color.LTGRAY);
                    }

                    return true;

                case R.id.tvBall3RA:
                    tv = ((TextView) view);
                    tv.setText((String) data);
                    try {
                        ((TextView) view).setTextColor(Color.parseColor(CATEG_COLORS[2]));

                    } catch (Exception e) {
                        tv.setTextColor(Color.LTGRAY);
                    }

                    return true;

                case R.id.tvBall4RA:
                    tv = ((TextView) view);
                    tv.setText((String) data);
                    try {
                        ((TextView) view).setTextColor(Color.parseColor(CATEG_COLORS[3]));

                    } catch (Exception e) {
                        tv.setTextColor(Color.LTGRAY);
                    }

                    return true;

                case R.id.tvBall5RA:
                    tv = ((TextView) view);
                    tv.setText((String) data);
                    try {
                        ((TextView) view).setTextColor(Color.parseColor(CATEG_COLORS[4]));

                    } catch (Exception e) {
                        tv.setTextColor(Color.LTGRAY);
                    }

                    return true;

                case R.id.llRowMainForHeight1:
                    // показываем дополнительную строку только у выбранного элемента
                    if ((Integer) data == settings.getInt(tableName + "position", 0)) {

                        ((LinearLayout) view).setVisibility(View.VISIBLE);
                    } else {
                        ((LinearLayout) view).setVisibility(View.GONE);
                    }

                    return true;

                case R.id.llRowMainForHeight2:
                    // Same rule as the first expandable area, so both parts of a row appear and
                    // hide together.
                    if ((Integer) data == settings.getInt(tableName + "position", 0))
                        ((LinearLayout) view).setVisibility(View.VISIBLE);
                    else
                        ((LinearLayout) view).setVisibility(View.GONE);
                    return true;
            }
            return false;
        }
    }

    @Override
    public void onDestroy() {
        myLog(LOG_TAG, "onDestroy()");
        // The database handler is closed after the activity is torn down.
        super.onDestroy();
        // закрываем подключение при выходе
        db.close();
    }

    /**
     * Theme "1", "2" or "3" picks a style. Any other value keeps the theme the activity already
     * has.
     */
    public void initTheme() {
        if (settings.getString("MyTheme", "0").equals("1"))
        {
            setTheme(R.style.AppCompat);
        }
        if (settings.getString("MyTheme", "0").equals("2"))
        {
            setTheme(R.style.BlackTheme);
        }
        if (settings.getString("MyTheme", "0").equals("3"))
        {
            setTheme(R.style.LightTheme);
        }

    }

    /**
     * The body is empty, so every call made through it writes nothing.
     */
    public void myLog(String sLogName, String s_log) {
    }
}
