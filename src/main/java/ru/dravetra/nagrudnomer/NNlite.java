/*
 * Lets the user pick a gender, a service category and a force category through list dialogs, then
 * records a person and opens EqualizerForm. The picked values live in both fields and the default
 * SharedPreferences. Each dialog handler writes to the preferences as soon as the choice changes.
 * onCreate loads the option lists, either from resource arrays or from per-index preference keys.
 * onResume reapplies the saved language, checks the saved choices against the lists, shows them on
 * the buttons and writes them back. The Next button builds a 94-slot "ach_" set in the
 * preferences, then adds or updates the person in DBHandler before starting EqualizerForm.
 */
package ru.dravetra.nagrudnomer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Calendar;
import java.util.Locale;

public class NNlite extends AppCompatActivity {

    /**
     * Preference/database key for a temporary photo; only the small variant is passed to
     * DBHandler, in the Next handler.
     */
    private static final String KEY_FOTO = "fototemp";
    private static final String KEY_FOTO_SMALL = "fototemp_small";

    final String LOG_TAG = "nagrudnomer1MyLogs";
    private TextView mTextMessage;

    /**
     * Bound in onResume, not onCreate, so viewRefresh and the dialog handlers that call it only
     * work once onResume has run.
     */
    Button btnCategVS, btnCategForce, btnGender, btnNext;

    private Locale myLocale;

    SharedPreferences settings;

    String sportsman, sportsmen_lite;

    /**
     * Parallel arrays by index: GENDERS[k] is the label for code GENDERS_CODE[k], and the *_CODE,
     * *_DIGITAL and *_VALUE arrays line up with the matching name array. The selection fields hold
     * name strings, not codes.
     */
    String[] GENDERS, CATEGS_FORCE, CATEGS_VS_MALE,
            CATEGS_VS_FEMALE, GENDERS_CODE, CATEGS_VS_MALE_CODE,
            CATEGS_VS_FEMALE_CODE, CATEGS_FORCE_CODE,
            CATEGS_VS_MALE_VALUE, CATEGS_VS_FEMALE_VALUE,
            CATEGS_VS_MALE_DIGITAL, CATEGS_VS_FEMALE_DIGITAL;

    /**
     * Integer copies of the two max-value arrays, filled once in onCreate by fillArrToInt.
     */
    int[] CATEGS_VS_MALE_VALUE_INT, CATEGS_VS_FEMALE_VALUE_INT;

    /**
     * gender holds a code (MALE or FEMALE). categVS and categForce hold display names taken from
     * the CATEGS_* arrays, and the same names are stored in the preferences.
     */
    String gender, categVS, categForce;

    /**
     * Dialog ids for showDialog/onCreateDialog. The two service-category ids pick which gender's
     * list the dialog shows.
     */
    final int DIALOG_GENDER = 1;
    final int DIALOG_CATEG_FORCE = 2;
    final int DIALOG_CATEG_VS_MALE = 3;
    final int DIALOG_CATEG_VS_FEMALE = 4;

    final String S_SPORTSMAN = "sportsman";

    AlertDialog dialog;
    AlertDialog.Builder adb;
    final int REQUEST_CODE_ACH_ADD = 2200;

    DBHandler db;

    /**
     * Gender codes stored under the "gender" preference. viewRefresh matches them against
     * GENDERS_CODE, so the resource codes must use the same letters.
     */
    final String MALE = "М";
    final String FEMALE = "Ж";

    {
        // Default before any preference is read, so gender is never null when the listeners run.
        gender = MALE;
    }

    DatePickerDialog dpd;

    /**
     * Reads the item id but returns false, which tells the bottom navigation view not to mark the
     * tapped item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            item.getItemId();
            return false;
        }

    };

    /**
     * The Up arrow it enables is handled in onOptionsItemSelected, which closes the activity.
     */
    private void setupActionBar() {
        // Show the Up button in the action bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Only the Home/Up item is consumed. Every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the option arrays and the initial selections. The buttons are not touched here,
     * because onResume binds them and fills their text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nnlite);

        // Must be set before fillArr runs, because fillArr reads "configName" from these settings.
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        setupActionBar();

        mTextMessage = (TextView) findViewById(R.id.message);

        // название и версия
        try {
            // getPackageInfo can throw if the package is not found. In that case the title stays
            // as set by the layout/manifest.
            setTitle(getResources().getString(R.string.app_name) +
                    " "
                    + getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName);
        } catch (Exception e){

        }

        // БД
        try {
            // Closes any earlier handler before opening a new one. Any exception is swallowed,
            // including when db has not been set yet.
            db.close();
        } catch (Exception e){

        }
        db = new DBHandler(this);

        // заполняем массивы (с проверкой сохраненного набора в настройках)
        GENDERS = fillArr(R.array.genders);
        GENDERS_CODE = fillArr(R.array.gendersCode);
        CATEGS_FORCE = fillArr(R.array.categForceName);
        CATEGS_VS_MALE = fillArr(R.array.categVSMaleName);
        CATEGS_VS_FEMALE = fillArr(R.array.categVSFemaleName);
        CATEGS_FORCE_CODE = fillArr(R.array.categForceCode);
        CATEGS_VS_MALE_CODE = fillArr(R.array.categVSMaleCode);
        CATEGS_VS_FEMALE_CODE = fillArr(R.array.categVSFemaleCode);
        CATEGS_VS_MALE_DIGITAL = fillArr(R.array.categVSMaleDigital);
        CATEGS_VS_FEMALE_DIGITAL = fillArr(R.array.categVSFemaleDigital);
        CATEGS_VS_MALE_VALUE = fillArr(R.array.categVSMaleValueMax);
        CATEGS_VS_FEMALE_VALUE = fillArr(R.array.categVSFemaleValueMax);
        // fillArrToInt needs every entry of the max-value arrays to be numeric, or onCreate fails
        // with NumberFormatException.
        CATEGS_VS_FEMALE_VALUE_INT = fillArrToInt(CATEGS_VS_FEMALE_VALUE);
        CATEGS_VS_MALE_VALUE_INT = fillArrToInt(CATEGS_VS_MALE_VALUE);

        // принимаемые значения
        gender = settings.getString("gender", MALE);

        // Any stored gender other than MALE, including an empty string, falls to the female branch
        // here. onResume turns "" into MALE first.
        if (gender.equals(MALE))
        {
            categVS = settings.getString("categVS", CATEGS_VS_MALE[0]);

            //если с настройками что-то не то, то сбросим эту настройку
            boolean categVSFound = false;
            for (int k = 0; k < CATEGS_VS_MALE.length; k++){
                if (categVS.equals(CATEGS_VS_MALE[k])){
                    categVSFound = true;
                }
            }
            // The stored category must belong to the current gender's list. If it was saved under
            // the other gender or another config set, it falls back to the first entry.
            if (!categVSFound) categVS = CATEGS_VS_MALE[0];

        } else {
            categVS = settings.getString("categVS", CATEGS_VS_FEMALE[0]);

            //если с настройками что-то не то, то сбросим эту настройку
            boolean categVSFound = false;
            for (int k = 0; k < CATEGS_VS_FEMALE.length; k++){
                if (categVS.equals(CATEGS_VS_FEMALE[k])){
                    categVSFound = true;
                }
            }
            if (!categVSFound) categVS = CATEGS_VS_FEMALE[0];
        }


        // Unlike categVS, the force category is not checked against CATEGS_FORCE. An unknown
        // stored name simply leaves the button text unchanged in viewRefresh.
        categForce = settings.getString("categForce", CATEGS_FORCE[0]);
    }

    // массив из ресурсов или, для другого набора, из строк в настройках
    public String[] fillArr(int id) {

        // если набор "default", просто берем массив
        if (settings.getString("configName", "default").equals("default")) {
            // With the "default" config, the array is copied straight from resources, in resource
            // order.
            TypedArray ta = getResources().obtainTypedArray(id);
            String[] arr = new String[ta.length()];

            for (int k = 0; k < ta.length(); k++) {
                arr[k] = ta.getString(k);
            }
            ta.recycle();

            return arr;

        } else
        // если набор не "default", собираем строку в настройках
        {
            // For any other config, values come from preferences keyed "<resource entry
            // name>_index_<k>", e.g. "genders_index_0". For the resource "genders", keys
            // genders_index_0 and genders_index_3 yield a 2-element array in k order.
            String key = "", strgs = "";
            int kol = 0;

            key = getResources().getResourceEntryName(id);

            // Only k from 0 to 99 is checked, so an entry at index 100 or above is never read.
            // Gaps are skipped and the found values are packed together.
            for (int k = 0; k < 100; k++) {
                try {
                    if (settings.contains(key + "_index_" + k)) {
                        kol++;
                        strgs += settings.getString(key + "_index_" + k, "") + "=:=";

                    }
                } catch (Exception e) {
                    ;
                }
            }

            // The values are joined with "=:=" and split back. A limit of -1 keeps empty values,
            // so a stored "" still takes its own slot.
            String arr[] = new String[kol];

            for (int k = 0; k < kol; k++) {
                arr[k] = strgs.split("=:=", -1)[k];
            }

            return arr;
        }
    }

    /**
     * Converts each string with Integer.parseInt. The result has the same length, and a
     * non-numeric entry throws NumberFormatException.
     */
    public int[] fillArrToInt(String[] arr) {
        int[] arrInt = new int[arr.length];
        for (int k = 0; k < arr.length; k++) {
            arrInt[k] = Integer.parseInt(arr[k]);
        }
        return arrInt;
    }

    /**
     * Runs on every return to the activity, so language and selections are reapplied after
     * settings may have changed elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        myLog(LOG_TAG, "onResume()");

        //Определяем кнопки и установка слушателя
        btnGender = (Button) findViewById(R.id.btnGender);
        // All four buttons share oclListUniversal, which tells them apart by view id.
        btnCategVS = (Button) findViewById(R.id.btnCategVS);
        btnCategForce = (Button) findViewById(R.id.btnCategForce);
        btnNext = (Button) findViewById(R.id.btnNext);

        btnGender.setOnClickListener(oclListUniversal);
        btnCategVS.setOnClickListener(oclListUniversal);
        btnCategForce.setOnClickListener(oclListUniversal);
        btnNext.setOnClickListener(oclListUniversal);

        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // язык
        String deflang = getResources().getConfiguration().locale.getLanguage();
        // An empty "system_language" means "use the device language", the same as a missing key.
        String lang = settings.getString("system_language", deflang);
        if (lang.equals("")) lang = deflang;
        // Sets both the JVM default locale and the base context resources, so strings loaded after
        // this use the chosen language.
        myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext()
                .getResources().getDisplayMetrics());

        // принимаемые значения
       gender = settings.getString("gender", MALE);
       // Unlike onCreate, an empty stored gender is normalised to MALE here.
       if (gender.equals("")) gender = MALE;

        // Same check as in onCreate: a category name not found in the current gender's list is
        // replaced by that list's first entry.
        if (gender.equals(MALE)) {
            categVS = settings.getString("categVS", CATEGS_VS_MALE[0]);

            //если с настройками что-то не то, то сбросим эту настройку
            boolean categVSFound = false;
            for (int k = 0; k < CATEGS_VS_MALE.length; k++) {
                if (categVS.equals(CATEGS_VS_MALE[k])) {
                    categVSFound = true;
                }
            }
            if (!categVSFound) categVS = CATEGS_VS_MALE[0];

        } else {
            categVS = settings.getString("categVS", CATEGS_VS_FEMALE[0]);

            //если с настройками что-то не то, то сбросим эту настройку
            boolean categVSFound = false;
            for (int k = 0; k < CATEGS_VS_FEMALE.length; k++) {
                if (categVS.equals(CATEGS_VS_FEMALE[k])) {
                    categVSFound = true;
                }
            }
            if (!categVSFound) categVS = CATEGS_VS_FEMALE[0];
        }


        categForce = settings.getString("categForce", CATEGS_FORCE[0]);

        // Needs the buttons bound above. The arrays and selections must already be valid, so
        // onCreate must have run.
        viewRefresh();

        // Writes back the normalised values, so the Next handler and getAgeFromToday read a valid
        // gender and category from the preferences.
        SharedPreferences.Editor ed = settings.edit();

        ed.putString("gender", gender);
        ed.putString("categVS", categVS);
        ed.putString("categForce", categForce);
        ed.commit();

    }

    /**
     * Looks up each current value in its array and copies the matching label onto its button. If
     * nothing matches, the button keeps its previous text.
     */
    void viewRefresh() {
        myLog(LOG_TAG, "viewRefresh()");

        // Gender is matched by code, but the label shown is the GENDERS entry at the same index.
        for (int k = 0; k < GENDERS.length; k++) {
            if (GENDERS_CODE[k].equals(gender)) btnGender.setText(GENDERS[k]);
        }

        for (int k = 0; k < CATEGS_FORCE.length; k++) {
            if (CATEGS_FORCE[k].equals(categForce)) btnCategForce.setText(CATEGS_FORCE[k]);
        }

        if (gender.equals(MALE)) {
            for (int k = 0; k < CATEGS_VS_MALE.length; k++) {
                if (CATEGS_VS_MALE[k].equals(categVS)) btnCategVS.setText(CATEGS_VS_MALE[k]);
            }
        } else {
            for (int k = 0; k < CATEGS_VS_FEMALE.length; k++) {
                if (CATEGS_VS_FEMALE[k].equals(categVS)) btnCategVS.setText(CATEGS_VS_FEMALE[k]);
            }
        }

    }

    // обработчик нажатий на кнопки вариантов из ListDialog
    DialogInterface.OnClickListener genderClickListener = new DialogInterface.OnClickListener() {
        // The item index follows the fixed order in onCreateDialog: 0 is "Мужской" (MALE) and 1 is
        // "Женский" (FEMALE).
        public void onClick(DialogInterface dialog, int which) {
            myLog(LOG_TAG, "which = " + which);

            String genderPred = gender;

            if (which == 0) {gender = MALE;}
            if (which == 1) {gender = FEMALE;}

            // Only a real change is saved. Switching gender resets categVS to the first entry of
            // the new gender's list, because the old name may not exist there.
            if (!genderPred.equals(gender)) {

                if (gender.equals(MALE)) categVS = CATEGS_VS_MALE[0];
                if (gender.equals(FEMALE)) categVS = CATEGS_VS_FEMALE[0];


                SharedPreferences.Editor ed = settings.edit();
                ed.putString("gender", gender);
                ed.putString("categVS", categVS);
                ed.commit();
                myLog(LOG_TAG, "gender = {" + gender + "}");
                myLog(LOG_TAG, "categVS = {" + categVS + "}");

                viewRefresh();
            }

        }
    };

    DialogInterface.OnClickListener categForceClickListener = new DialogInterface.OnClickListener() {
        // which indexes CATEGS_FORCE directly, because the dialog was built from that same array.
        public void onClick(DialogInterface dialog, int which) {
            myLog(LOG_TAG, "which = " + which);

            String categForcePred = categForce;

            // Saved and redisplayed only when the name differs from the previous one.
            categForce = CATEGS_FORCE[which];

            if (!categForcePred.equals(categForce)) {

                SharedPreferences.Editor ed = settings.edit();
                ed.putString("categForce", categForce);
                ed.commit();

                myLog(LOG_TAG, "categForce = {" + categForce + "}");
                viewRefresh();
            }
        }
    };

    DialogInterface.OnClickListener categVSClickListener = new DialogInterface.OnClickListener() {
        // The category list is chosen by the current gender, matching the dialog that was shown
        // for that gender.
        public void onClick(DialogInterface dialog, int which) {
            myLog(LOG_TAG, "which = " + which);

            String categVSPred = categVS;

            // which comes from the list shown in the dialog, so the dialog for one gender must
            // pair with the same gender's array.
            if (gender.equals(MALE)) {
                categVS = CATEGS_VS_MALE[which];
            }
            if (gender.equals(FEMALE)) {
                categVS = CATEGS_VS_FEMALE[which];
            }

            if (!categVSPred.equals(categVS)) {

                SharedPreferences.Editor ed = settings.edit();
                ed.putString("categVS", categVS);
                ed.commit();

                myLog(LOG_TAG, "categVS = {" + categVS + "}");
                viewRefresh();
            }
        }
    };

    //Обработчик нажатий
    View.OnClickListener oclListUniversal = new View.OnClickListener() {
        // Dispatches by view id: three buttons open choice dialogs, and Next saves the data and
        // moves on to EqualizerForm.
        public void onClick(View v) {
            myLog(LOG_TAG, "oclListUniversal()");
            myLog(LOG_TAG, "gender = " + gender);
            switch (v.getId()) {
                case R.id.btnGender:
                    myLog(LOG_TAG, "gender.equals(MALE) = " + gender.equals(MALE));
                    myLog(LOG_TAG, "gender.equals(FEMALE) = " + gender.equals(FEMALE));
                    // showDialog builds each id's dialog once through onCreateDialog and reuses it
                    // later, so the item lists are those present at first display.
                    showDialog(DIALOG_GENDER);
                break;

                case R.id.btnCategVS:
                    myLog(LOG_TAG, "gender.equals(MALE) = " + gender.equals(MALE));
                    myLog(LOG_TAG, "gender.equals(FEMALE) = " + gender.equals(FEMALE));

                    // Exactly one of these matches when gender is MALE or FEMALE. For any other
                    // code, no dialog opens.
                    if (gender.equals(MALE)) showDialog(DIALOG_CATEG_VS_MALE);
                    if (gender.equals(FEMALE)) showDialog(DIALOG_CATEG_VS_FEMALE);
                    break;

                case R.id.btnCategForce:
                    showDialog(DIALOG_CATEG_FORCE);
                    break;

                case R.id.btnNext:
                    // Runs first, so the "ach_" preferences are ready before EqualizerForm starts.
                    saveForAchAndEQ();

                    // The age string is derived from the saved category. The person counts as new
                    // when the lookup of its "gender" field by name returns "".
                    String age = getAgeFromToday(settings.getString("categVS", ""));
                    //Проверяем наличие такого спортсмена в бд, если нет, то добавляем
                    if (db.getFieldByPersonName("gender", settings.getString("sportsman",
                                                  getResources().getString(R.string.field_new_sportsman))).equals("") ){
                        db.getTempFoto(KEY_FOTO_SMALL);
                        Person person = new Person("звание", settings.getString("sportsman",
                                              getResources().getString(R.string.field_new_sportsman)),
                                              "отч", "фам", settings.getString("gender", ""), age,
                                              "л/н", settings.getString("categVS", ""),
                                              settings.getString("categForce", ""), "коммент",
                                              settings.getString("foto_link", ""), "");

                        // A new person gets fixed placeholder texts in the other fields, plus the
                        // saved name, gender, birth date, both categories and photo link.
                        db.addPerson(person);
                    } else {
                        //если есть, то только изменяем параметры
                        String[] field = new String[]{"звание",
                                settings.getString("sportsman", getResources().getString(R.string.field_new_sportsman)),
                                "отч", "фам",
                                settings.getString("gender", ""), age,
                                "л/н",
                                settings.getString("categVS", ""), settings.getString("categForce", ""),
                                "коммент", "", "" };

                        // The update targets the record whose id is in "ID_person", using "1" when
                        // that key is missing.
                        db.setPerson(settings.getString("ID_person", "1"), field, null, null);
                    }

                    // Launched with startActivity, so no result comes back here. The request code
                    // only travels as the "requestCode" extra.
                    Intent intent = new Intent(getApplicationContext(), EqualizerForm.class);
                    intent.putExtra("requestCode", REQUEST_CODE_ACH_ADD);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Builds a "YYYY-MM-DD" date from today's month and day and a year derived from the category's
     * position in the current gender's list.
     */
    public String getAgeFromToday(String categ) {
        //текущая дата
        final Calendar c = Calendar.getInstance();
        int today_year = c.get(Calendar.YEAR);
        int today_month = c.get(Calendar.MONTH);
        int today_day = c.get(Calendar.DAY_OF_MONTH);

        // If categ is not found, the index stays 0. If it appears more than once, the last match
        // wins.
        int period = 0;
        if (gender.equals(MALE)) {
            for (int k = 0; k < CATEGS_VS_MALE.length; k++) {
                if (CATEGS_VS_MALE[k].equals(categ)) period = k;
            }
        } else {
            for (int k = 0; k < CATEGS_VS_FEMALE.length; k++) {
                if (CATEGS_VS_FEMALE[k].equals(categ)) period = k;
            }
        }

        int year = 0;
        // Index 0 keeps the current year. Index k > 0 goes back 5k+20 years: k = 1 gives the
        // current year minus 25, and k = 2 gives the current year minus 30.
        if (period == 0) {
            year = today_year - 0;
        } else {
            period *= 5;
            period += 20;
            year = today_year - period;
        }
        // месяц считается от нуля; +100 и substring(1) дают две цифры
        String month = Integer.toString(today_month + 1 + 100).substring(1);
        String day = Integer.toString(today_day + 100).substring(1);

        // For day 7 of the ninth month at index 1, the result is "<current year − 25>-09-07".
        return Integer.toString(year) + "-" + month + "-" + day;
    }
    /**
     * The dismiss is wrapped in try so that a null or already-closed picker does not stop
     * teardown. The database is closed last.
     */
    @Override
    public void onDestroy() {
        myLog(LOG_TAG, "onDestroy()");

        try {
            dpd.dismiss();
        } catch (Exception e) {

        }
        super.onDestroy();
        db.close();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        myLog(LOG_TAG, "onCreateDialog()");
        // A fresh builder per id. Every branch sets a title, an item list with its click handler,
        // and a "Отмена" button that dismisses that id.
        adb = new AlertDialog.Builder(this);
        if (id == DIALOG_GENDER) {
            // This order must stay in step with genderClickListener, which maps index 0 to MALE
            // and 1 to FEMALE.
            String[] genderNames = new String[2];
            genderNames[0] = "Мужской";
            genderNames[1] = "Женский";
            adb.setTitle("Выбор пола");
            adb.setItems(genderNames, genderClickListener);
            adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog(DIALOG_GENDER);
                }
            });
        }
        if (id == DIALOG_CATEG_FORCE) {
            adb.setTitle("Выбор категории войск");
            adb.setItems(CATEGS_FORCE, categForceClickListener);
            adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog(DIALOG_CATEG_FORCE);
                }
            });
        }
        if (id == DIALOG_CATEG_VS_MALE) {
            adb.setTitle("Выбор категории военнослужащего");
            adb.setItems(CATEGS_VS_MALE, categVSClickListener);
            adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog(DIALOG_CATEG_VS_MALE);
                }
            });
        }
        if (id == DIALOG_CATEG_VS_FEMALE) {
            adb.setTitle("Выбор категории военнослужащего женского пола");
            adb.setItems(CATEGS_VS_FEMALE, categVSClickListener);
            adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog(DIALOG_CATEG_VS_FEMALE);
                }
            });
        }

        // An id not listed above still yields an empty dialog from the bare builder.
        dialog = adb.create();
        // размер разделителя пунктов списка, если есть
        try {
            dialog.getListView().setDividerHeight(4);
            dialog.getListView().setDivider(getResources().getDrawable(R.drawable.blackline));
        } catch (Exception e) {
        }
        return dialog;
    }


    /**
     * Resets all 94 "ach_" preferences to "", then fills slot 1 with the name, 20 with the service
     * category, 21 with the force category and 4 with a value from the standards.
     */
    void saveForAchAndEQ() {
        String[] ach = new String[94];
        for (int i = 0; i < 94; i++) {
                ach[i] = "";
            myLog(LOG_TAG, "ach[" + i + "] = " + ach[i]);
        }

        ach[1] = settings.getString("sportsman", getResources().getString(R.string.field_new_sportsman));
        ach[20] = settings.getString("categVS", "");
        ach[21] = settings.getString("categForce", "");

        // Lookup by force category, then service category. getNormativ must return at least 29
        // entries, or reading index 28 throws.
        String[] normativ = db.getNormativ(ach[21], ach[20]);
        ach[4] = normativ[28];

        SharedPreferences.Editor edit = settings.edit();

        // Every slot is written, so values left from an earlier run are cleared to "".
        for (int k = 0; k < 94; k++) {
            edit.putString("ach_" + Integer.toString(k), ach[k]);
        }

        edit.commit();
    }

    /**
     * Has an empty body, so none of the myLog calls in this class produce any output.
     */
    public void myLog(String tag, String message) {
    }
}
