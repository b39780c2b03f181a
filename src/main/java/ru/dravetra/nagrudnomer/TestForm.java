/*
 * Lets the user record one exercise attempt for the sportsman named in the "sportsman" preference:
 * the exercise, date, number, score, optional corrections and a video link. On save these go back
 * to the caller as Intent extras. Almost all state sits in fields that are mirrored into the
 * default SharedPreferences. onCreate loads the configuration arrays and settles on an exercise
 * valid for the gender, then onResume binds the views and calls viewRefresh, which rebuilds the
 * score spinner, the corrections list and the androidplot chart from DBHandler data. Dialogs from
 * onCreateDialog and the click listeners change fields and preferences, then usually call
 * checkIfUprCanPopravki, zasosPopravok and viewRefresh in that order. Corrections travel as one
 * "~"-separated string under "popravki": zasosPopravok writes it and parsingStrokiPopravok reads
 * it back.
 */
package ru.dravetra.nagrudnomer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.androidplot.util.Mapping;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * A single activity that owns the whole form; the nested listener fields and MyViewBinder read and
 * write its fields directly rather than passing values around.
 */
public class TestForm extends AppCompatActivity {
    private static final String LOG_TAG = "nagrudnomer1MyLogs";
    /**
     * Ids of the managed dialogs that onCreateDialog builds, passed to showDialog, removeDialog
     * and dismissDialog; each must stay distinct, because one id selects one cached dialog.
     */
    final int DIALOG_GENDER = 1;
    final int DIALOG_UPR_MALE = 2;
    final int DIALOG_UPR_FEMALE = 3;
    final int DIALOG_DATE = 4;
    final int DIALOG_GET_VIDEO = 5;
    final int DIALOG_UPR_NO_YOUR = 6;
    final int DIALOG_NN = 7;
    final int DIALOG_UPR_CANT_HAS_POPRAVKI = 8;
    final int DIALOG_UPR_GENDER_NOT_FOUND = 9;
    /**
     * Gender codes are single Cyrillic letters compared by equals() against values from DBHandler
     * and preferences; the literal "М" and "Ж" in the listeners must stay identical to these.
     */
    final String MALE = "М";
    final String FEMALE = "Ж";
    /**
     * Starting values only: onCreate overwrites gender, upr, upr_male, upr_female and edIzm from
     * preferences and the database before anything is displayed.
     */
    String edIzm = "Количество раз";
    String gender = "М";
    String categ = "СИЛА";
    String categVS = "";
    String categForce = "";
    String dateUpr;
    String upr = "Упражнения не передано";
    String upr_male = "Упражнение N 1 сгибание и разгибание рук в упоре лежа";
    String upr_female = "Упражнение N 1 сгибание и разгибание рук в упоре лежа (до 30 лет)";
    String nn;
    String videopath;
    String sportsman;
    String subject;
    // для диапазона дат
    String date_begin;
    String date_end;
    String popravki;
    String s_UprsVKuche;
    String ball;
    String result;
    /**
     * Position of the chosen row in the score spinner; the matching entry in balls and results is
     * at ball_index + 9, because viewRefresh skips the first nine entries.
     */
    int ball_index;
    int ball_index_0;
    Integer porog_index;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult: 10 comes back from
     * the video camera and 20 from PopravkiForm.
     */
    final int CAMERA_GET_VIDEO = 10;
    final int POPRAVKI_ACTIVITY_RETURN = 20;
    /**
     * Set by myCheckChangeList just before it calls viewRefresh, so that call skips setChecked on
     * chbPopravkiFT and cannot re-enter the same listener; viewRefresh clears it again afterwards.
     */
    boolean refresh_from_listener_toggle = false;
    EditText et;
    /**
     * Default SharedPreferences, the shared store behind almost every field; many methods re-read
     * their inputs from here rather than from fields, so commits must happen before the next call
     * that reads them.
     */
    SharedPreferences settings;
    boolean b_highlight;
    int defaultColorOfPlot;
    /**
     * Rows of the score spinner built by viewRefresh (keys R_BALL, R_REZ_POP, R_REZULT,
     * R_POPRAVKA, ICON) and rows of the corrections list, whose three keys all hold only the row
     * index.
     */
    private ArrayList<HashMap<String, Object>> mCatListSpiner;
    private ArrayList<HashMap<String, Object>> mCatListSwitches;
    private static final String S_EDIZM = "edIzm";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_CATEGFORCE = "categforce";
    private static final String KEY_CATEGVS = "categvs";
    private static final String S_UPR = "upr";
    private static final String ICON = "icon";
    private static final String R_BALL = "R_BALL";
    private static final String R_REZ_POP = "R_REZ_POP";
    private static final String R_REZULT = "R_REZULT";
    private static final String R_POPRAVKA = "R_POPRAVKA";
    private static final String R_CATEG_SPORTS = "R_CATEG_SPORTS";
    private static final String R_POPRAVKA_VALUE = "R_POPRAVKA_VALUE";
    private static final String R_POPRAVKA_NOMER = "R_POPRAVKA_NOMER";
    private static final String R_POPRAVKA_IZ_PRILOG = "R_POPRAVKA_IZ_PRILOG";
    private static final String R_POPRAVKA_ON = "R_POPRAVKA_ON";
    private static final String R_UPR = "R_UPR";
    private static final String R_ID = "row_id";
    /**
     * Parallel configuration arrays from fillArr, all read with the same index "popravkiIndex"
     * (the position of the exercise number in popravki_upr_nomer), so they must have equal
     * lengths.
     */
    String popravki_upr_name[];
    String popravki_upr_nomer[];
    String popravki_edizm[];
    String popravki_kind[];
    String popravki_delimiter[];
    String popravki_use_part1[];
    String popravki_use_part2[];
    String popravki_part2_format[];
    boolean uprCanPopravki;
    /**
     * One entry per exercise index for each of the five corrections а) to д); an entry is "-" for
     * none, or "whole" or "whole,part", and calcItogPopravki adds these parts up.
     */
    String popravki_1[];
    String popravki_2[];
    String popravki_3[];
    String popravki_4[];
    String popravki_5[];
    /**
     * Per-correction display arrays, filled by zasosPopravok or parsingStrokiPopravok and read by
     * MyViewBinder through the row index; an empty popravkiValues entry means the correction is
     * off.
     */
    String popravkiValues[];
    String popravkiIzPrilog[];
    String popravkiNums[];
    /**
     * Indexed by spinner position (array index minus 9): enabledItem is false where the result is
     * "-", and porogOutItem is true for the rows after the norm threshold row.
     */
    boolean enabledItem[], porogOutItem[];
    DBHandler db;
    /**
     * Group and child position plus the AdapterHelper (ah_temp) that a picker stores before it
     * shows DIALOG_UPR_NO_YOUR, so the confirm button can apply the same exercise later.
     */
    int groupPositionAlert, childPositionAlert;
    AlertDialog dialog;
    AutoCompleteTextView actvUprDPU;
    Button btClearDPU;
    Button btCheckDPU;
    Button btCancelDPU;
    CheckBox chbSkipAlertDUCHP;
    CheckBox dontShowAgain;
    ExpandableListView elvMain;
    SimpleExpandableListAdapter adapter;
    SimpleAdapter adapter_for_AutoComplete;
    View view;
    /**
     * Helpers that the two exercise pickers rebuild each time their dialog is created, with the
     * sportsman's age, gender and categories; ah_temp points at whichever one raised the
     * confirmation alert.
     */
    AdapterHelper ah_male, ah_female;
    AdapterHelper ah_temp;

    String categEnabled[];
    String[] categImages;
    String[] categSports;

    String sUprPopravki;
    String[] genderImages;
    String[] sportImages;
    String[] results;
    String[] sports;
    String[] balls;
    String[] normativ;
    /**
     * Chart data from db.getTestForChartAllTime: row 1 holds the score strings and row 2 the
     * matching "yyyy-MM-dd" dates at the same index; getKraya, fillPlot, populateSeries and the
     * label paint map all read it.
     */
    String[][] sTestForChart;

    /**
     * CATEG_COLORS and CATEG_SPORTS are parallel: the colour at index i belongs to the category
     * name at index i, both in the picker rows and in fillPlot.
     */
    String[] CATEG_COLORS;
    String[] CATEG_SPORTS;
    String[] MAKES_COLORS;
    private XYPlot plot;
    /**
     * A single results series, recreated and re-added by fillPlot on every refresh.
     */
    SimpleXYSeries[] chartSeries;
    LineAndPointFormatter[] seriesFormat;
    double domainBoundLeft;
    double domainBoundRight;
    Spinner spinner;
    SimpleAdapter adapter_with_popravki, adapter_without_popravki;
    /**
     * Extra one-point series drawn with seriesFormat[6] to mark the chosen date and score;
     * highLightedPoint swaps it out each time it is called.
     */
    SimpleXYSeries highLightedPoint;
    /**
     * Coordinates of the marked point: x is dateUpr in epoch milliseconds, y is the chosen score;
     * the date picker updates x and islPickBall updates y, each keeping the other.
     */
    Number x_highlight, y_highlight;
    TextView tvPopravkiItogFT, tvNNFT, tvGender, tvUpr, tvCategFT, tvDateFT, tvEdIzmFT, tvEdIzmOldFT, tvPopRBN, tvRezPopRBN, tvSave, tvTitlePopravkiFT, tvEdIzmPopravkiFT, tvPopravkiFT;
    ImageButton ibCancel;
    LinearLayout llPopravkiFT, llNNFT, ll_1_FT, ll_2_FT, ll_3_FT, ll_4_FT, ll_5_FT, ll_6_FT, ll_7_FT, llPodpisSpinnerPopFTN, llPodpisSpinnerOldFTN, llMainFT;
    ImageView ivGender, ivGetVideoFT, ivPlayVideoFT, ivCateg, ivUpr;
    ToggleButton tbChartFT;
    Spinner spFT;
    CheckBox chbPopravkiFT;
    Switch swPopravkiFT;
    ListView lvPopravkiFT;
    SimpleDateFormat sdf;
    /**
     * True only until the first viewRefresh of this instance; on that first pass, a stored
     * "popravki" string without correction segments also forces bUprUsePopravki off.
     */
    boolean first_run = true;
    /**
     * Separates number, reference value and active value inside each "~" segment of the
     * corrections string; parsingStrokiPopravok splits with the same value, so the two must agree.
     */
    String delimiter_Q = " ";

    private AdView mAdView;
    /**
     * Locale forced in onResume from the "system_language" preference; onConfigurationChanged
     * reapplies it while it is not null.
     */
    private Locale myLocale;

    /**
     * Sets up the database, configuration arrays, a valid exercise for the gender and the chart
     * formatters; view lookups wait for onResume, which runs after this.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are read before initTheme because setTheme has to take effect before
        // super.onCreate and setContentView.
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        initTheme();
        super.onCreate(savedInstanceState);
        myLog(LOG_TAG,"onCreate()");
        // Single date format used for dateUpr, the dates in sTestForChart, the axis labels and
        // every parse in this class; all stored date strings must match "yyyy-MM-dd".
        sdf = new SimpleDateFormat("yyyy-MM-dd");

        setContentView(R.layout.form_test_new);

        // Попытка инициализации рекламы
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The banner view from form_test_new receives a plain request; the completion callbacks of
        // MobileAds.initialize take no action.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Добываем рекламу
        mAdView.loadAd(adRequest);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Any failure while closing an earlier handler is ignored, then a fresh DBHandler is
        // opened; onDestroy closes it.
        try {
            db.close();
        } catch (Exception e) {

        }
        db = new DBHandler(this);


        // Every array comes through fillArr, so it follows "configName": either the bundled
        // resources or rows copied into preferences.
        CATEG_COLORS = fillArr(R.array.categColors);
        CATEG_SPORTS = fillArr(R.array.categSport);
        MAKES_COLORS = fillArr(R.array.makeColors);
        popravki_upr_name = fillArr(R.array.popravki_upr_name);
        popravki_upr_nomer = fillArr(R.array.popravki_upr_nomer);
        popravki_edizm = fillArr(R.array.popravki_edizm);
        popravki_kind = fillArr(R.array.popravki_kind);
        popravki_delimiter = fillArr(R.array.popravki_delimiter);
        popravki_use_part1 = fillArr(R.array.popravki_use_part1);
        popravki_use_part2 = fillArr(R.array.popravki_use_part2);
        popravki_part2_format = fillArr(R.array.popravki_part2_format);
        popravki_1 = fillArr(R.array.popravki_1);
        popravki_2 = fillArr(R.array.popravki_2);
        popravki_3 = fillArr(R.array.popravki_3);
        popravki_4 = fillArr(R.array.popravki_4);
        popravki_5 = fillArr(R.array.popravki_5);



        // Reads "videopath" and writes the same value straight back, which leaves the key present
        // with "" as its value when it was missing.
        videopath = settings.getString("videopath", "");
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("videopath", videopath);
        prefsEditor.commit();

        // Gender and both category fields come from the database row of this person name, with
        // "Новый спортсмен" as the name when none is stored.
        sportsman = settings.getString("sportsman", "Новый спортсмен");

        gender = db.getFieldByPersonName(KEY_GENDER, sportsman);
        categForce = db.getFieldByPersonName(KEY_CATEGFORCE, sportsman);
        categVS = db.getFieldByPersonName(KEY_CATEGVS, sportsman);
        upr = settings.getString(S_UPR, db.getFirstUprNameByGender(gender));

        upr_male = settings.getString("upr_male", db.getFirstUprNameByGender(MALE));
        upr_female = settings.getString("upr_female", db.getFirstUprNameByGender(FEMALE));
        nn = settings.getString("nn", "1");
        // Если старое упражнение не подходит по полу
        if (db.checkUpr(gender, upr) == false) {
            if (gender.equals(MALE))
                upr = upr_male;
            if (gender.equals(FEMALE))
                upr = upr_female;
        }
        // Если и сохранённое для пола не подходит, берём первое упражнение пола
        if (db.checkUpr(gender, upr) == false) {
            if (gender.equals(MALE))
                upr = db.getFirstUprNameByGender(MALE);
            if (gender.equals(FEMALE))
                upr = db.getFirstUprNameByGender(FEMALE);
        }

        // Если и первое по полу не найдено, предупреждаем и закрываем форму
        if (!db.checkUpr(gender, upr)) {
            showDialog(DIALOG_UPR_GENDER_NOT_FOUND);
            finish();
            return;
        }
        categ = db.getCategByUpr(upr);
        edIzm = db.getEdIzmByUpr(upr);

        // Проверяем, может ли упражнение использовать поправки, и запоминаем номер и единицу измерения поправки
        checkIfUprCanPopravki();

        popravki = settings.getString("popravki", "");

        // Writes the resolved values back because onResume re-reads gender, upr and edIzm from
        // preferences rather than from these fields.
        prefsEditor = settings.edit();
        prefsEditor.putString("nn", nn);
        prefsEditor.putString(S_UPR, upr);
        prefsEditor.putString(KEY_GENDER, gender);
        prefsEditor.putString("categ", categ);
        prefsEditor.putString(S_EDIZM, edIzm);
        prefsEditor.commit();

        ball_index = settings.getInt("ball_index", 0);
        myLog(LOG_TAG,"ball_index2 = ["+ball_index+"]");


        // The custom action bar view supplies tvSave and ibCancel, which onResume finds with
        // findViewById and wires to oclOkCancel.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setCustomView(getLayoutInflater().inflate(R.layout.ok_cancel_menu, null));
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        categEnabled = new String[5];
        categEnabled[0] = "false";

        // данные для графиков
        chartSeries = new SimpleXYSeries[1];
        chartSeries[0] = new SimpleXYSeries(CATEG_SPORTS[0]);

        // Slots 0 to 6 are configured from XML: fillPlot uses 0 for a known category or 5 when
        // "categ" is empty, and every highlight uses 6.
        seriesFormat = new LineAndPointFormatter[8];
        seriesFormat[0] = new LineAndPointFormatter();
        seriesFormat[1] = new LineAndPointFormatter();
        seriesFormat[2] = new LineAndPointFormatter();
        seriesFormat[3] = new LineAndPointFormatter();
        seriesFormat[4] = new LineAndPointFormatter();
        seriesFormat[5] = new LineAndPointFormatter();
        seriesFormat[6] = new LineAndPointFormatter();
        seriesFormat[0].configure(getApplicationContext(), R.xml.point_formatter_0);
        seriesFormat[1].configure(getApplicationContext(), R.xml.point_formatter_1);
        seriesFormat[2].configure(getApplicationContext(), R.xml.point_formatter_2);
        seriesFormat[3].configure(getApplicationContext(), R.xml.point_formatter_3);
        seriesFormat[4].configure(getApplicationContext(), R.xml.point_formatter_4);
        seriesFormat[5].configure(getApplicationContext(), R.xml.point_formatter_5);
        seriesFormat[6].configure(getApplicationContext(), R.xml.point_formatter_highlight);

        // Drops any cached exercise picker so the next showDialog rebuilds it with the current
        // gender, age and categories.
        try { removeDialog(DIALOG_UPR_FEMALE); } catch (Exception e) { }
        try { removeDialog(DIALOG_UPR_MALE); } catch (Exception e) {   }

    } // OnCreate



    /**
     * Builds the correction state from preferences for the exercise at "popravkiIndex" and stores
     * it as one string. The result looks like "~true~total~unit~а) P V ~б) P  ~…", with P the
     * reference value and V repeated only when that correction is on. With popravki_1 entry "3"
     * and "popravki1" on, the first segment is "а) 3 3 "; with it off, "а) 3  ". Splitting on "~"
     * then gives an empty first field, the flag, total and unit at 1 to 3, and the five segments
     * from index 4.
     */
    void zasosPopravok() {
        popravkiNums = new String[5];
        popravkiValues = new String[5];
        popravkiIzPrilog = new String[5];

        popravkiNums[0] = "а)";
        popravkiNums[1] = "б)";
        popravkiNums[2] = "в)";
        popravkiNums[3] = "г)";
        popravkiNums[4] = "д)";

        popravkiValues[0] = "";
        popravkiValues[1] = "";
        popravkiValues[2] = "";
        popravkiValues[3] = "";
        popravkiValues[4] = "";

        // All five reference texts use the same exercise index that checkIfUprCanPopravki stored,
        // so that method must run first when the exercise changes.
        popravkiIzPrilog[0] = popravki_1[settings.getInt("popravkiIndex", 0)];
        popravkiIzPrilog[1] = popravki_2[settings.getInt("popravkiIndex", 0)];
        popravkiIzPrilog[2] = popravki_3[settings.getInt("popravkiIndex", 0)];
        popravkiIzPrilog[3] = popravki_4[settings.getInt("popravkiIndex", 0)];
        popravkiIzPrilog[4] = popravki_5[settings.getInt("popravkiIndex", 0)];

        // Recomputes "sPopravkiItog" before it is copied into the string below, so the stored
        // total matches the enabled corrections.
        calcItogPopravki();

        popravki = "";
        // The flag field is taken from "bUprUsePopravki"; myCheckChangeList later flips it by
        // replacing the text "true" or "false".
        popravki = settings.getBoolean("bUprUsePopravki", false) == true ? "~true" : "~false";
        popravki += ("~" + settings.getString("sPopravkiItog", "не найдено"));
        popravki += ("~" + settings.getString("sEdIzmPopravki", "(не найдено)"));
        popravki += "~а)";
        popravki += delimiter_Q + popravkiIzPrilog[0];
        if (settings.getBoolean("popravki1", false) == true) {
            popravki += delimiter_Q + popravki_1[settings.getInt("popravkiIndex", 0)];
            popravkiValues[0] = popravki_1[settings.getInt("popravkiIndex", 0)];
            // A trailing delimiter closes the active value; the off branch adds two delimiters
            // instead, so splitting on " " drops the empty tail and the segment reads back with no
            // third field.
            popravki += delimiter_Q;
        } else {
            popravki += (delimiter_Q + delimiter_Q);
        }

        popravki += "~б)";
        popravki += delimiter_Q + popravkiIzPrilog[1];
        if (settings.getBoolean("popravki2", false) == true) {
            popravki += delimiter_Q + popravki_2[settings.getInt("popravkiIndex", 0)];
            popravkiValues[1] = popravki_2[settings.getInt("popravkiIndex", 0)];
            popravki += delimiter_Q;
        } else {
            popravki += (delimiter_Q + delimiter_Q);
        }

        popravki += "~в)";
        popravki += delimiter_Q + popravkiIzPrilog[2];
        if (settings.getBoolean("popravki3", false) == true) {
            popravki += delimiter_Q + popravki_3[settings.getInt("popravkiIndex", 0)];
            popravkiValues[2] = popravki_3[settings.getInt("popravkiIndex", 0)];
            popravki += delimiter_Q;
        } else {
            popravki += (delimiter_Q + delimiter_Q);
        }

        popravki += "~г)";
        popravki += delimiter_Q + popravkiIzPrilog[3];
        if (settings.getBoolean("popravki4", false) == true) {
            popravki += delimiter_Q + popravki_4[settings.getInt("popravkiIndex", 0)];
            popravkiValues[3] = popravki_4[settings.getInt("popravkiIndex", 0)];
            popravki += delimiter_Q;
        } else {
            popravki += (delimiter_Q + delimiter_Q);
        }

        popravki += "~д)";
        popravki += delimiter_Q + popravkiIzPrilog[4];
        if (settings.getBoolean("popravki5", false) == true) {
            popravki += delimiter_Q + popravki_5[settings.getInt("popravkiIndex", 0)];
            popravkiValues[4] = popravki_5[settings.getInt("popravkiIndex", 0)];
            popravki += delimiter_Q;
        } else {
            popravki += (delimiter_Q + delimiter_Q);
        }

        // Stored so that viewRefresh, parsingStrokiPopravok and the Save intent all see the same
        // string.
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("popravki", popravki);
        prefsEditor.commit();
    }

    /**
     * Inverse of zasosPopravok: splits the stored "popravki" string and rebuilds the three display
     * arrays plus the "popravkiN", "sPopravkiItog", "sEdIzmPopravki" and "bUprUsePopravki"
     * preferences from it.
     */
    void parsingStrokiPopravok() {
        settings.edit();
        popravki = settings.getString("popravki", "");
        // Needs at least four "~" fields. With fewer, the length here is negative and creating the
        // array throws. viewRefresh calls this only when split gives more than four parts.
        popravkiNums = new String[popravki.split("~").length - 4];
        popravkiValues = new String[popravki.split("~").length - 4];
        popravkiIzPrilog = new String[popravki.split("~").length - 4];
        SharedPreferences.Editor prefsEditor = settings.edit();

        // Segment j+4 belongs to correction j and to preference key "popravki" + (j+1). For "а) 3
        // 3 " the parts are "а)", "3", "3", so the value is "3" and "popravki1" becomes true; "а)
        // 3  " yields only two parts, leaving the value "" and the flag false.
        for (int j = 0; j < popravki.split("~").length - 4; j++) {
            popravkiNums[j] = popravki.split("~")[j + 4].split(delimiter_Q)[0];
            popravkiValues[j] = "";

            popravkiIzPrilog[j] = "";
            if (popravki.split("~")[j + 4].split(delimiter_Q).length > 1)
                popravkiIzPrilog[j] = popravki.split("~")[j + 4].split(delimiter_Q)[1];
            if (popravki.split("~")[j + 4].split(delimiter_Q).length > 2)
                popravkiValues[j] = popravki.split("~")[j + 4].split(delimiter_Q)[2];
            if (popravkiValues[j].equals("") == true) {
                prefsEditor.putBoolean("popravki" + Integer.toString(j + 1), false);
            } else {
                prefsEditor.putBoolean("popravki" + Integer.toString(j + 1), true);
            }
        }

        // Fields 2 and 3 hold the total and unit exactly as zasosPopravok wrote them.
        prefsEditor.putString("sPopravkiItog", popravki.split("~")[2]);
        prefsEditor.putString("sEdIzmPopravki", popravki.split("~")[3]);

        // Only the exact text "true" in field 1 turns the flag on; any other text turns it off.
        if (popravki.split("~")[1].equals("true")) {
            prefsEditor.putBoolean("bUprUsePopravki", true);
        } else {
            prefsEditor.putBoolean("bUprUsePopravki", false);
        }
        prefsEditor.commit();
    }

    /**
     * Returns a string array from one of two sources. With "configName" equal to "default" it
     * copies the resource array and recycles the TypedArray. Otherwise it collects preference keys
     * "<resource entry name>_index_<i>" for i from 0 to 99, joined with "=:=" and split back.
     * Missing keys are skipped, so the result is compacted: keys _index_0 and _index_2 give a
     * two-element array. The split limit of -1 keeps empty values.
     */
    public String[] fillArr(int arrayId) {
        String pref_config = settings.getString("configName", "default");
        if (pref_config.equals("default") == true) {
            TypedArray tempTypedValues = getResources().obtainTypedArray(arrayId);
            String[] tempValues = new String[tempTypedValues.length()];
            for (int i = 0; i < tempTypedValues.length(); i++) {
                tempValues[i] = tempTypedValues.getString(i);
            }
            tempTypedValues.recycle();
            return tempValues;
        } else {
            String sFieldName = getResources().getResourceEntryName(arrayId);
            String sJoinedValues = "";
            int countOfRows = 0;
            for (int i = 0; i < 100; i++) {
                try {
                    if (settings.contains(sFieldName + "_index_" + i) == true) {
                        countOfRows++;
                        sJoinedValues += settings.getString(sFieldName + "_index_" + i, "") + "=:=";
                    }
                } catch (Exception e) {
                }
            }
            String[] tempValues = new String[countOfRows];
            for (int i = 0; i < countOfRows; i++) {
                tempValues[i] = sJoinedValues.split("=:=", -1)[i];
            }
            return tempValues;
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        myLog(LOG_TAG,"onCreateDialog()");
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        // The message reads "upr" and "gender" from preferences, which onCreate has not yet
        // rewritten on the path that shows this dialog.
        if (id == DIALOG_UPR_GENDER_NOT_FOUND) {
            TextView tv = new TextView(this);
            tv.setText(
                    "Упражнение " + '\n' + settings.getString("upr", "пусто")
                     + '\n' + " для пола " + settings.getString("gender", "пусто")
                    + '\n'
                    + " не найдено в системной таблице."
            );
            adb.setTitle("Предупреждение");
            adb.setView(tv).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });

        }



        // The Ok button stores the "don't show again" checkbox in "bSkipAlertUprCantPopravki" and
        // refreshes the screen; myCheckChangeList shows this warning when corrections are switched
        // on for an exercise missing from the corrections table.
        if (id == DIALOG_UPR_CANT_HAS_POPRAVKI) {
            LayoutInflater tempInflater = LayoutInflater.from(this);
            final View textEntryView = tempInflater.inflate(R.layout.dialog_upr_cant_has_popravki, null);
            chbSkipAlertDUCHP = (CheckBox) textEntryView.findViewById(R.id.chbSkipAlertDUCHP);
            TextView tvUprDUCHP = (TextView) textEntryView.findViewById(R.id.tvUprDUCHP);
            tvUprDUCHP.setText(upr);

            adb.setTitle("Предупреждение");
            adb.setView(textEntryView).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    settings.edit();
                    SharedPreferences.Editor prefsEditor = settings.edit();
                    prefsEditor.putBoolean("bSkipAlertUprCantPopravki", chbSkipAlertDUCHP.isChecked());
                    prefsEditor.commit();
                    dismissDialog(DIALOG_UPR_CANT_HAS_POPRAVKI);
                    viewRefresh();
                }
            });
            if (settings.getBoolean("bSkipAlertUprCantPopravki", false) == true) {
                return null;
            }
        }

        // Confirmation for an exercise shown in gray, meaning it is outside the sportsman's
        // categories. The "Да" button applies it through the same steps as a direct pick, taking
        // the exercise from ah_temp at the stored positions.
        if (id == DIALOG_UPR_NO_YOUR) {
            LayoutInflater tempInflater = LayoutInflater.from(this);
            final View textEntryView = tempInflater.inflate(R.layout.dialog_upr_no_your, null);
            dontShowAgain = (CheckBox) textEntryView.findViewById(R.id.chbSkipAlert);
            TextView tvUprDD = (TextView) textEntryView.findViewById(R.id.tvUprDD);
            TextView tvCategVSDD = (TextView) textEntryView.findViewById(R.id.tvCategVSDD);
            TextView tvCategForceDD = (TextView) textEntryView.findViewById(R.id.tvCategForceDD);
            adb.setTitle("Предупреждение");
            tvUprDD.setText(ah_temp.getChildText(groupPositionAlert, childPositionAlert));
            tvCategVSDD.setText(categVS);
            tvCategForceDD.setText(categForce);
            adb.
                    setView(textEntryView)
                    .
                            setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                                       public void onClick(DialogInterface dialog, int id) {

                                                           // The gender set by the picker just before
                                                           // showDialog decides whether the male or female
                                                           // table and the matching upr_* field are used.
                                                           upr = ah_temp.getChildText(groupPositionAlert, childPositionAlert);
                                                           if (gender.equals("М") == true) {
                                                               upr_male = upr;
                                                           } else {
                                                               upr_female = upr;
                                                           }
                                                           categ = ah_temp.getGroupText(groupPositionAlert);
                                                           if (gender.equals("М") == true) {
                                                               results = db.getResults("М", upr);
                                                           } else {
                                                               results = db.getResults("Ж", upr);
                                                           }
                                                           // Every place that changes upr calls db.getResults
                                                           // directly before db.getEdIzm, and this handler
                                                           // keeps that order.
                                                           edIzm = db.getEdIzm();
                                                           // A new exercise has a new results list, so the
                                                           // spinner position restarts at 0; viewRefresh moves
                                                           // on to the first row that has a result.
                                                           ball_index = 0;
                                                           SharedPreferences.Editor prefsEditor = settings.edit();
                                                           prefsEditor.putString(S_EDIZM, edIzm);
                                                           prefsEditor.putString(S_UPR, upr);

                                                           if (gender.equals("М") == true) {
                                                               prefsEditor.putString("upr_male", upr_male);
                                                           } else {
                                                               prefsEditor.putString("upr_female", upr_female);
                                                           }
                                                           prefsEditor.putString("categ", categ);
                                                           prefsEditor.commit();


                                                           myLog(LOG_TAG,"upr = {" + upr + "}");
                                                           myLog(LOG_TAG,"edIzm = {" + edIzm + "}");

                                                           // The date axis is widened by two days on each side:
                                                           // 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which
                                                           // still fits in an int.
                                                           plot.setDomainBoundaries(
                                                                   Float.valueOf(getKraya("left") - 2 * 24 * 60 * 60 * 1000),
                                                                   Float.valueOf(getKraya("right") + 2 * 24 * 60 * 60 * 1000),
                                                                   BoundaryMode.FIXED);
                                                           // The skip flag is saved before the refresh chain.
                                                           // checkIfUprCanPopravki reads the committed "upr"
                                                           // preference and sets "popravkiIndex", which
                                                           // zasosPopravok then uses, so the three calls must
                                                           // stay in this order.
                                                           prefsEditor = settings.edit();
                                                           prefsEditor.putBoolean("bSkipAlert_UprNoYour", dontShowAgain.isChecked());
                                                           prefsEditor.commit();
                                                           dismissDialog(DIALOG_UPR_NO_YOUR);
                                                           checkIfUprCanPopravki();
                                                           zasosPopravok();
                                                           viewRefresh();
                                                       }

                                                   }
                            )
                    .
                            setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dismissDialog(DIALOG_UPR_NO_YOUR);
                                }
                            });
            if (settings.getBoolean("bSkipAlert_UprNoYour", false) == true) {
                return null;
            }
        }

        // The third option appears only when a video path is stored and is not the text "null";
        // videoClickListener acts on which = 0, 1 or 2 in the same order as this array.
        if (id == DIALOG_GET_VIDEO) {
            final String[] myVideoValues;
            if (settings.getString("videopath", "").equals("") || settings.getString("videopath", "").equals("null")) {
                myVideoValues = new String[]{"Снять видео", "Выбрать видео из альбома"};
            } else {
                myVideoValues = new String[]{"Снять видео", "Выбрать видео из альбома", "Удалить ссылку на видео"};
            }
            adb.setTitle("Выбор ссылки на видео");
            adb.setItems(myVideoValues, videoClickListener);
            adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismissDialog(DIALOG_GET_VIDEO);
                    removeDialog(DIALOG_GET_VIDEO);
                }
            });
        }
        // Offers the same two labels and genderClickListener as DIALOG_GENDER; tvDateFT opens a
        // DatePickerDialog directly instead of this id.
        if (id == DIALOG_DATE) {
            final String[] datePickDialog = new String[]{
                    "Мужской",
                    "Женский"};

            // заголовок
            adb.setTitle("Выбор даты выпонения упражнения");
            // ссылку на массив с пунктами
            adb.setItems(datePickDialog, genderClickListener);
        }

        // Item 0 is male and item 1 female, matching the which values checked in
        // genderClickListener.
        if (id == DIALOG_GENDER) {
            final String[] genderDialog = new String[]{
                    "Мужской",
                    "Женский"};

            // заголовок
            adb.setTitle("Выбор пола");
            // ссылку на массив с пунктами
            adb.setItems(genderDialog, genderClickListener);
        }


        // Picker for male exercises: an autocomplete field and an expandable list, both backed by
        // an AdapterHelper set up for the sportsman. Both selection paths carry allowed-ness only
        // through text colour: rows coloured Color.GRAY need confirmation unless
        // "bSkipAlert_UprNoYour" is set.
        if (id == DIALOG_UPR_MALE) {
            // заголовок
            adb.setTitle("Выбор упражнения");

            // Формируем фрейм из которого будем делать дилог.
            view = (LinearLayout) getLayoutInflater().inflate(R.layout.dial_pick_upr, null);

            // Находим в этом фрейме все элементы, пригодится.
            actvUprDPU = (AutoCompleteTextView) view.findViewById(R.id.actvUprDPU);
            btClearDPU = (Button) view.findViewById(R.id.btClearDPU);
            btCheckDPU = (Button) view.findViewById(R.id.btCheckDPU);
            btCancelDPU = (Button) view.findViewById(R.id.btCancelDPU);
            actvUprDPU.setText("");
            btClearDPU.setEnabled(false);


            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case (R.id.btClearDPU):
                            actvUprDPU.setText("");
                            btClearDPU.setEnabled(false);
                            break;
                        case (R.id.btCancelDPU):
                            dismissDialog(DIALOG_UPR_MALE);
                            break;
                    }
                }
            }; // OnClickListener ocl
            btClearDPU.setOnClickListener(ocl);
            btCheckDPU.setOnClickListener(ocl);
            btCancelDPU.setOnClickListener(ocl);


            // "specificSportCateg" defaults to "0" and goes unchanged to the helper before age,
            // gender and categories are set.
            ah_male = new AdapterHelper(this);
            String specificSport = settings.getString("specificSportCateg", "0");
            ah_male.setSpecificSportCateg(specificSport);

            int age = 0;
            // The stored birthday is split on "-" into year, month and day; the month is reduced
            // by 1 because Calendar months start at 0, so "05" becomes 4.
            String birthday = db.getFieldByPersonName(KEY_BIRTHDAY, sportsman);

            age = getAge(Integer.parseInt(birthday.split("-")[0]),
                    Integer.parseInt(birthday.split("-")[1]) - 1,
                    Integer.parseInt(birthday.split("-")[2]));

            ah_male.setAge(age);
            ah_male.setGender(MALE);
            ah_male.setCategForce(categForce);
            ah_male.setCategVS(categVS);
            adapter = ah_male.getAdapter();

            // Holds the exercise numbers the sportsman may do; getView checks each row's number
            // against it to choose black or gray.
            s_UprsVKuche = ah_male.getUprsVKuche();

            String tempUprs[] = ah_male.getUprsByGender();
            String tempCategs[] = ah_male.getCategsByGender();
            // tempUprs and tempCategs are parallel, so row f pairs an exercise with its category.
            ArrayList<HashMap<String, String>> tempListAutoComplete = new ArrayList<HashMap<String, String>>();
            for (int f = 0; f < tempUprs.length; f++) {
                HashMap<String, String> rowData = new HashMap<String, String>();
                rowData.put(R_UPR, tempUprs[f]);
                rowData.put(R_CATEG_SPORTS, tempCategs[f]);
                tempListAutoComplete.add(rowData);
            }

            adapter_for_AutoComplete = new SimpleAdapter(this,
                    tempListAutoComplete,
                    R.layout.row_upr_autocomplete,
                    new String[]{R_UPR, R_CATEG_SPORTS},
                    new int[]{R.id.tvUprRUA, R.id.tvCategSportRUA}) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    if (view instanceof LinearLayout) {
                        LinearLayout completeLayout = (LinearLayout) view;
                        for (int j = 0; j < completeLayout.getChildCount(); j++) {
                            View elem = completeLayout.getChildAt(j);
                            if (elem instanceof TextView) {
                                TextView elemAsTV = (TextView) elem;
                                String uprNum = elemAsTV.getText().toString();
                                // Exercise rows have at least three words and the third is the
                                // number. For "Упражнение N 12 …" the check looks for "№12-" in
                                // s_UprsVKuche with spaces removed: found gives black text, not
                                // found gives gray.
                                if (uprNum.split(" ").length > 2) {
                                    uprNum = uprNum.split(" ")[2];
                                    if (s_UprsVKuche.replace(" ", "").split("№" + uprNum + "-").length > 1) {
                                        elemAsTV.setTextColor(Color.BLACK);
                                    } else {
                                        elemAsTV.setTextColor(Color.GRAY);
                                    }
                                }
                                // Short texts are compared whole against the category names, so a
                                // category row takes the matching CATEG_COLORS entry.
                                for (int i = 0; i < CATEG_SPORTS.length; i++) {
                                    if (uprNum.equals(CATEG_SPORTS[i])) {
                                        elemAsTV.setTextColor(Color.parseColor(CATEG_COLORS[i]));
                                    }
                                }
                            }
                            if( elem instanceof CheckBox){
                                CheckBox elemAsChB = (CheckBox) elem;

                            }
                        }
                    }

                    return view;
                }
            };

            // MyViewBinder returns false for ids outside its five, so the exercise and category
            // text here get SimpleAdapter's default binding.
            adapter_for_AutoComplete.setViewBinder(new MyViewBinder());


            // Suggestions start after two typed characters.
            actvUprDPU.setThreshold(2);
            actvUprDPU.setAdapter(adapter_for_AutoComplete);

            actvUprDPU.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                        long itemId) {
                    // The row data comes from the adapter, while allowed-ness is read from the
                    // colour getView already gave the clicked row's text.
                    HashMap<String, String> selectedRow = (HashMap<String, String>) adapter_for_AutoComplete.getItem(position);
                    actvUprDPU.setText("");
                    if (itemView instanceof LinearLayout) {
                        LinearLayout completeLayout = (LinearLayout) itemView;
                        for (int j = 0; j < completeLayout.getChildCount(); j++) {
                            View elem = completeLayout.getChildAt(j);
                            if (elem instanceof TextView) {
                                TextView elemAsTV = (TextView) elem;
                                String uprNum = elemAsTV.getText().toString();
                                if (uprNum.split(" ").length > 2) {
                                    // Если категория спорта разрешает данное упражнение, его цвет отличный от серого
                                    actvUprDPU.setTextColor(elemAsTV.getCurrentTextColor());

                                    // Упражнение не из допустимых для спортсмена — спрашиваем подтверждение
                                    if (((elemAsTV.getCurrentTextColor() == Color.GRAY) && (settings.getBoolean("bSkipAlert_UprNoYour", false) == false))) {
                                        // Находим группу (категорию спорта) упражнения
                                        groupPositionAlert = ah_male.getIndexGroup(selectedRow.get(R_CATEG_SPORTS).toString());
                                        // Также узнаю конкретное упражнение
                                        childPositionAlert = ah_male.getIndexChild(selectedRow.get(R_CATEG_SPORTS).toString(), selectedRow.get(R_UPR).toString());
                                        if (groupPositionAlert >= 0) { // есть такая группа в нашем списке
                                            if (childPositionAlert >= 0) { // упражнение найдено в группе
                                                // Запоминаем адаптер для диалога
                                                ah_temp = ah_male;
                                                // Gender is fixed here because the confirm handler
                                                // of DIALOG_UPR_NO_YOUR picks the results table and
                                                // upr field by gender.
                                                gender = "М";
                                                // Вызываю алерт с запросом на смену упражнения
                                                removeDialog(DIALOG_UPR_NO_YOUR);
                                                showDialog(DIALOG_UPR_NO_YOUR);
                                            } else {
                                                Toast.makeText(getApplicationContext(),
                                                        "Ошибка в адаптере упражнений", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(),
                                                    "Ошибка в адаптере категорий спорта", Toast.LENGTH_SHORT).show();
                                        }
                                        // The picker closes whether the confirmation opened or one
                                        // of the lookup toasts was shown.
                                        dismissDialog(DIALOG_UPR_MALE);
                                    } else { // Если разрешенное упражнение
                                        // Allowed exercise: applies it the same way as the confirm
                                        // handler, but without writing the skip flag.
                                        upr = selectedRow.get(R_UPR).toString();
                                        categ = selectedRow.get(R_CATEG_SPORTS).toString();
                                        upr_male = upr;
                                        results = db.getResults("М", upr);
                                        edIzm = db.getEdIzm();
                                        ball_index = 0;
                                        SharedPreferences.Editor prefsEditor = settings.edit();
                                        prefsEditor.putString(S_EDIZM, edIzm);
                                        prefsEditor.putString(S_UPR, upr);
                                        prefsEditor.putString("upr_male", upr_male);
                                        prefsEditor.putString("categ", categ);
                                        prefsEditor.commit();


                                        myLog(LOG_TAG,"upr = {" + upr + "}");
                                        myLog(LOG_TAG,"edIzm = {" + edIzm + "}");

                                        plot.setDomainBoundaries(
                                                Float.valueOf(getKraya("left") - 2 * 24 * 60 * 60 * 1000),
                                                Float.valueOf(getKraya("right") + 2 * 24 * 60 * 60 * 1000),
                                                BoundaryMode.FIXED);
                                        checkIfUprCanPopravki();

                                        zasosPopravok();
                                        viewRefresh();
                                        dismissDialog(DIALOG_UPR_MALE);
                                    }
                                }
                            }
                        }
                    }
                } // public void onItemClick(
            }); // actvUprDPU.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            // A list with a single category group opens that group already expanded.
            elvMain = (ExpandableListView) view.findViewById(R.id.elvUpr);
            elvMain.setAdapter(adapter);
            if (adapter.getGroupCount() == 1) elvMain.expandGroup(0);


            elvMain.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    myLog(LOG_TAG,"onChildClick groupPosition = " + groupPosition + " childPosition = " + childPosition + " id = " + id);
                        actvUprDPU.setText("");
                    // Clicking the exercise already selected only closes the picker.
                    if (upr.equals(ah_male.getChildText(groupPosition, childPosition)) == false) {

                        // The child view is assumed to be a TextView; its gray colour set by the
                        // AdapterHelper adapter means the exercise needs confirmation.
                        if (((TextView) v).getCurrentTextColor() == Color.GRAY
                                && settings.getBoolean("bSkipAlert_UprNoYour", false) == false) {
                            // Надо сохранить позиции для использования
                            groupPositionAlert = groupPosition;
                            childPositionAlert = childPosition;
                            ah_temp = ah_male;
                            gender = "М";
                            // Вызываю алерт с запросом на смену упражнения
                            removeDialog(DIALOG_UPR_NO_YOUR);
                            showDialog(DIALOG_UPR_NO_YOUR);
                        } else {
                            // Можно
                            upr = ah_male.getChildText(groupPosition, childPosition);
                            upr_male = upr;
                            categ = ah_male.getGroupText(groupPosition);
                            results = db.getResults("М", upr);
                            edIzm = db.getEdIzm();
                            ball_index = 0;
                            SharedPreferences.Editor prefsEditor = settings.edit();
                            prefsEditor.putString(S_EDIZM, edIzm);
                            prefsEditor.putString(S_UPR, upr);
                            prefsEditor.putString("upr_male", upr_male);
                            prefsEditor.putString("categ", categ);
                            prefsEditor.commit();

                            myLog(LOG_TAG,"upr = {" + upr + "}");
                            myLog(LOG_TAG,"edIzm = {" + edIzm + "}");

                            plot.setDomainBoundaries(
                                    Float.valueOf(getKraya("left") - 2 * 24 * 60 * 60 * 1000),
                                    Float.valueOf(getKraya("right") + 2 * 24 * 60 * 60 * 1000),
                                    BoundaryMode.FIXED);
                        }
                        // These run whichever branch was taken; on the confirmation branch upr
                        // still holds the earlier exercise at this point.
                        checkIfUprCanPopravki();

                        zasosPopravok();
                        viewRefresh();
                    }// if(upr.equals())
                    dismissDialog(DIALOG_UPR_MALE);
                    // Returning false leaves the click unconsumed for ExpandableListView's own
                    // handling.
                    return false;
                }// onChildClick
            });// elvMain.setOnChildClickListener(

            adb.setView(view);
        } // if (id == DIALOG_UPR_MALE) {

        // Female version of the picker: same layout and flow as DIALOG_UPR_MALE, with ah_female,
        // FEMALE, "Ж" and upr_female.
        if (id == DIALOG_UPR_FEMALE) {
            // заголовок
            adb.setTitle("Выбор упражнения");

            // Формируем фрейм из которого будем делать дилог.
            view = (LinearLayout) getLayoutInflater().inflate(R.layout.dial_pick_upr, null);

            // Находим в этом фрейме все элементы, пригодится.
            actvUprDPU = (AutoCompleteTextView) view.findViewById(R.id.actvUprDPU);
            btClearDPU = (Button) view.findViewById(R.id.btClearDPU);
            btCheckDPU = (Button) view.findViewById(R.id.btCheckDPU);
            btCancelDPU = (Button) view.findViewById(R.id.btCancelDPU);
            actvUprDPU.setText("");
            btClearDPU.setEnabled(false);


            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case (R.id.btClearDPU):
                            actvUprDPU.setText("");
                            btClearDPU.setEnabled(false);
                            break;
                        case (R.id.btCancelDPU):
                            dismissDialog(DIALOG_UPR_FEMALE);
                            break;
                    }
                }
            }; // OnClickListener ocl
            btClearDPU.setOnClickListener(ocl);
            btCheckDPU.setOnClickListener(ocl);
            btCancelDPU.setOnClickListener(ocl);


            // Rebuilt on every dialog creation, so changes to age or categories show up after
            // removeDialog.
            ah_female = new AdapterHelper(this);
            String specificSport = settings.getString("specificSportCateg", "0");
            ah_female.setSpecificSportCateg(specificSport);

            int age = 0;
            String birthday = db.getFieldByPersonName(KEY_BIRTHDAY, sportsman);

            age = getAge(Integer.parseInt(birthday.split("-")[0]),
                    Integer.parseInt(birthday.split("-")[1]) - 1,
                    Integer.parseInt(birthday.split("-")[2]));

            ah_female.setAge(age);
            ah_female.setGender(FEMALE);
            ah_female.setCategForce(categForce);
            ah_female.setCategVS(categVS);
            adapter = ah_female.getAdapter();

            s_UprsVKuche = ah_female.getUprsVKuche();

            String tempUprs[] = ah_female.getUprsByGender();
            String tempCategs[] = ah_female.getCategsByGender();
            ArrayList<HashMap<String, String>> tempListAutoComplete = new ArrayList<HashMap<String, String>>();
            for (int f = 0; f < tempUprs.length; f++) {
                HashMap<String, String> rowData = new HashMap<String, String>();
                rowData.put(R_UPR, tempUprs[f]);
                rowData.put(R_CATEG_SPORTS, tempCategs[f]);
                tempListAutoComplete.add(rowData);
            }



            adapter_for_AutoComplete = new SimpleAdapter(this,
                    tempListAutoComplete,
                    R.layout.row_upr_autocomplete,
                    new String[]{R_UPR, R_CATEG_SPORTS},
                    new int[]{R.id.tvUprRUA, R.id.tvCategSportRUA}) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    if (view instanceof LinearLayout) {
                        LinearLayout completeLayout = (LinearLayout) view;
                        for (int j = 0; j < completeLayout.getChildCount(); j++) {
                            View elem = completeLayout.getChildAt(j);
                            if (elem instanceof TextView) {
                                TextView elemAsTV = (TextView) elem;
                                String uprNum = elemAsTV.getText().toString();
                                if (uprNum.split(" ").length > 2) {
                                    uprNum = uprNum.split(" ")[2];
                                    // Same rule as the male picker: the third word of the row is
                                    // the exercise number, and it is black only if "№<number>-"
                                    // occurs in s_UprsVKuche with spaces removed.
                                    if (s_UprsVKuche.replace(" ", "").split("№" + uprNum + "-").length > 1) {
                                        elemAsTV.setTextColor(Color.BLACK);
                                    } else {
                                        elemAsTV.setTextColor(Color.GRAY);
                                    }
                                }
                                for (int i = 0; i < CATEG_SPORTS.length; i++) {
                                    if (uprNum.equals(CATEG_SPORTS[i])) {
                                        elemAsTV.setTextColor(Color.parseColor(CATEG_COLORS[i]));
                                    }
                                }
                            }
                            if( elem instanceof CheckBox){
                                CheckBox elemAsChB = (CheckBox) elem;

                            }
                        }
                    }

                    return view;
                }
            };

            adapter_for_AutoComplete.setViewBinder(new MyViewBinder());


            actvUprDPU.setThreshold(2);
            actvUprDPU.setAdapter(adapter_for_AutoComplete);

            actvUprDPU.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                        long itemId) {
                    // Gray text on the clicked row sends the choice to the confirmation dialog;
                    // any other colour applies it at once.
                    HashMap<String, String> selectedRow = (HashMap<String, String>) adapter_for_AutoComplete.getItem(position);
                    actvUprDPU.setText("");
                    if (itemView instanceof LinearLayout) {
                        LinearLayout completeLayout = (LinearLayout) itemView;
                        for (int j = 0; j < completeLayout.getChildCount(); j++) {
                            View elem = completeLayout.getChildAt(j);
                            if (elem instanceof TextView) {
                                TextView elemAsTV = (TextView) elem;
                                String uprNum = elemAsTV.getText().toString();
                                if (uprNum.split(" ").length > 2) {
                                    // Если категория спорта разрешает данное упражнение, его цвет отличный от серого
                                    actvUprDPU.setTextColor(elemAsTV.getCurrentTextColor());

                                    // Упражнение не из допустимых для спортсмена — спрашиваем подтверждение
                                    if (((elemAsTV.getCurrentTextColor() == Color.GRAY) && (settings.getBoolean("bSkipAlert_UprNoYour", false) == false))) {
                                        // Находим группу (категорию спорта) упражнения
                                        groupPositionAlert = ah_female.getIndexGroup(selectedRow.get(R_CATEG_SPORTS).toString());
                                        // Также узнаю конкретное упражнение
                                        childPositionAlert = ah_female.getIndexChild(selectedRow.get(R_CATEG_SPORTS).toString(), selectedRow.get(R_UPR).toString());
                                        if (groupPositionAlert >= 0) { // есть такая группа в нашем списке
                                            if (childPositionAlert >= 0) { // упражнение найдено в группе
                                                // Запоминаем адаптер для диалога
                                                ah_temp = ah_female;
                                                gender = "Ж";
                                                // Вызываю алерт с запросом на смену упражнения
                                                removeDialog(DIALOG_UPR_NO_YOUR);
                                                showDialog(DIALOG_UPR_NO_YOUR);
                                            } else {
                                                Toast.makeText(getApplicationContext(),
                                                        "Ошибка в адаптере упражнений", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(),
                                                    "Ошибка в адаптере категорий спорта", Toast.LENGTH_SHORT).show();
                                        }
                                        dismissDialog(DIALOG_UPR_FEMALE);
                                    } else { // Если разрешенное упражнение
                                        upr = selectedRow.get(R_UPR).toString();
                                        categ = selectedRow.get(R_CATEG_SPORTS).toString();
                                        upr_female = upr;
                                        results = db.getResults("Ж", upr);
                                        edIzm = db.getEdIzm();
                                        ball_index = 0;
                                        SharedPreferences.Editor prefsEditor = settings.edit();
                                        prefsEditor.putString(S_EDIZM, edIzm);
                                        prefsEditor.putString(S_UPR, upr);
                                        prefsEditor.putString("upr_female", upr_female);
                                        prefsEditor.putString("categ", categ);
                                        prefsEditor.commit();


                                        myLog(LOG_TAG,"upr = {" + upr + "}");
                                        myLog(LOG_TAG,"edIzm = {" + edIzm + "}");

                                        plot.setDomainBoundaries(
                                                Float.valueOf(getKraya("left") - 2 * 24 * 60 * 60 * 1000),
                                                Float.valueOf(getKraya("right") + 2 * 24 * 60 * 60 * 1000),
                                                BoundaryMode.FIXED);
                                        checkIfUprCanPopravki();

                                        zasosPopravok();
                                        viewRefresh();
                                        dismissDialog(DIALOG_UPR_FEMALE);
                                    }
                                }
                            }
                        }
                    }
                } // public void onItemClick(
            }); // actvUprDPU.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            elvMain = (ExpandableListView) view.findViewById(R.id.elvUpr);
            elvMain.setAdapter(adapter);
            if (adapter.getGroupCount() == 1) elvMain.expandGroup(0);


            elvMain.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    myLog(LOG_TAG,"onChildClick groupPosition = " + groupPosition + " childPosition = " + childPosition + " id = " + id);
                        actvUprDPU.setText("");
                    // Re-selecting the current exercise skips straight to closing the picker.
                    if (upr.equals(ah_female.getChildText(groupPosition, childPosition)) == false) {

                        if (((TextView) v).getCurrentTextColor() == Color.GRAY
                                && settings.getBoolean("bSkipAlert_UprNoYour", false) == false) {
                            // Надо сохранить позиции для использования
                            groupPositionAlert = groupPosition;
                            childPositionAlert = childPosition;
                            ah_temp = ah_female;
                            gender = "Ж";
                            // Вызываю алерт с запросом на смену упражнения
                            removeDialog(DIALOG_UPR_NO_YOUR);
                            showDialog(DIALOG_UPR_NO_YOUR);

                        } else {
                            // Можно
                            upr = ah_female.getChildText(groupPosition, childPosition);
                            upr_female = upr;
                            categ = ah_female.getGroupText(groupPosition);
                            results = db.getResults("Ж", upr);
                            edIzm = db.getEdIzm();
                            ball_index = 0;
                            SharedPreferences.Editor prefsEditor = settings.edit();
                            prefsEditor.putString(S_EDIZM, edIzm);
                            prefsEditor.putString(S_UPR, upr);
                            prefsEditor.putString("upr_female", upr_female);
                            prefsEditor.putString("categ", categ);
                            prefsEditor.commit();

                            myLog(LOG_TAG,"upr = {" + upr + "}");
                            myLog(LOG_TAG,"edIzm = {" + edIzm + "}");
                        }
                        checkIfUprCanPopravki();

                        zasosPopravok();
                        viewRefresh();
                    }// if(upr.equals())
                    dismissDialog(DIALOG_UPR_FEMALE);
                    return false;
                }// onChildClick
            });// elvMain.setOnChildClickListener(

            adb.setView(view);
        } // if (id == DIALOG_UPR_FEMALE) {


        // Edits nn in a plain EditText with the cursor placed after the current text.
        if (id == DIALOG_NN) {

            // поле ввода для диалога
            et = new EditText(this);

            et.setText(nn);
            int pos = et.length();
            Editable etext = et.getText();
            Selection.setSelection(etext, pos);
            // заголовок
            adb.setTitle("Введите нагрудный номер спортсмена");
            // кнопки положительного ответа и отрицательного ответа


            adb.setView(et).setPositiveButton("Применить", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Text containing "#" only shows a toast and leaves nn unchanged.
                    if (et.getText().toString().contains("#")) {
                        Toast.makeText(getApplicationContext(),
                                "Использование спецсимвола решетки (#) недопустимо.\n ",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // A changed value is committed and written straight into tvNNFT without a
                        // full viewRefresh; an unchanged value leads to no write.
                        if (et.getText().toString().equals(nn) == false) {
                            nn = et.getText().toString();
                            SharedPreferences.Editor prefsEditor = settings.edit();
                            prefsEditor.putString("nn", nn);
                            prefsEditor.commit();
                            tvNNFT.setText(nn);
                            dismissDialog(DIALOG_NN);
                        }
                    }

                }
            }) // positiveButton
                    .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dismissDialog(DIALOG_NN);
                        }
                    }); // negativeButton
        }  // dialogid==DIALOG_NN


        // The one builder becomes the dialog for whichever id was requested; the field keeps only
        // the most recent one.
        dialog = adb.create();
        // The focus listener needs the created dialog's window, so it is attached after create; it
        // keeps the soft keyboard visible while the number field has focus.
        if (id == DIALOG_NN) {
            final AlertDialog nnDialog = dialog;
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        nnDialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
        }

        return dialog;
    }// dialog onCreate


    // возвращает текущий возраст
    int getAge(int _year, int _month, int _day) {

        GregorianCalendar cal = new GregorianCalendar();
        int y, m, d, a;

        y = cal.get(Calendar.YEAR);
        m = cal.get(Calendar.MONTH);
        d = cal.get(Calendar.DAY_OF_MONTH);
        cal.set(_year, _month, _day);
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
     * Finds all views, attaches listeners, applies the forced language and rereads date, gender,
     * exercise, unit and score position from preferences, then calls viewRefresh. viewRefresh uses
     * views found only here, so it cannot run before the first onResume.
     */
    @Override
    public void onResume() {
        super.onResume();

        myLog(LOG_TAG,"onResume()");

        chbPopravkiFT = (CheckBox) findViewById(R.id.chbPopravkiFT);
        tvPopravkiItogFT = (TextView) findViewById(R.id.tvPopravkiItogFT);

        tvNNFT = (TextView) findViewById(R.id.tvNNFT);
        llNNFT = (LinearLayout) findViewById(R.id.llNNFT);
        spFT = (Spinner) findViewById(R.id.spFT);
        ll_1_FT = (LinearLayout) findViewById(R.id.ll_1_FT);
        ll_2_FT = (LinearLayout) findViewById(R.id.ll_2_FT);
        ll_5_FT = (LinearLayout) findViewById(R.id.ll_5_FT);
        ll_6_FT = (LinearLayout) findViewById(R.id.ll_6_FT);
        ll_7_FT = (LinearLayout) findViewById(R.id.ll_7_FT);
        spinner = (Spinner) findViewById(R.id.spFT);
        llMainFT = (LinearLayout) findViewById(R.id.llMainFT);
        tbChartFT = (ToggleButton) findViewById(R.id.tbChartFT);
        tvCategFT = (TextView) findViewById(R.id.tvCategFT);
        tvDateFT = (TextView) findViewById(R.id.tvDateFT);
        tvUpr = (TextView) findViewById(R.id.tvUprFT);
        tvEdIzmFT = (TextView) findViewById(R.id.tvEdIzmFT);
        tvEdIzmOldFT = (TextView) findViewById(R.id.tvEdIzmOldFT);
        tvRezPopRBN = (TextView) findViewById(R.id.tvRezPopRBN);
        tvPopRBN = (TextView) findViewById(R.id.tvPopRBN);
        tvEdIzmPopravkiFT = (TextView) findViewById(R.id.tvEdIzmPopravkiFT);
        tvTitlePopravkiFT = (TextView) findViewById(R.id.tvTitlePopravkiFT);
        lvPopravkiFT = (ListView) findViewById(R.id.lvPopravkiFT);
        llPopravkiFT = (LinearLayout) findViewById(R.id.llPopravkiFT);
        llPodpisSpinnerPopFTN = (LinearLayout) findViewById(R.id.llPodpisSpinnerPopFTN);
        llPodpisSpinnerOldFTN = (LinearLayout) findViewById(R.id.llPodpisSpinnerOldFTN);
        tvGender = (TextView) findViewById(R.id.tvGenderFT);
        tvSave = (TextView) findViewById(R.id.tvSave);
        ibCancel = (ImageButton) findViewById(R.id.ibCancel);
        ivPlayVideoFT = (ImageView) findViewById(R.id.ivPlayVideoFT);
        ivGetVideoFT = (ImageView) findViewById(R.id.ivGetVideoFT);

        tvSave.setOnClickListener(oclOkCancel);
        ibCancel.setOnClickListener(oclOkCancel);
        tbChartFT.setOnCheckedChangeListener(ccl);

        ivGetVideoFT.setOnClickListener(oclListUniversal);
        ivPlayVideoFT.setOnClickListener(oclListUniversal);
        tvTitlePopravkiFT.setOnClickListener(oclListUniversal);
        tvEdIzmPopravkiFT.setOnClickListener(oclListUniversal);
        tvPopravkiItogFT.setOnClickListener(oclListUniversal);
        chbPopravkiFT.setOnCheckedChangeListener(myCheckChangeList);
        tvDateFT.setOnClickListener(oclListUniversal);
        tvUpr.setOnClickListener(oclListUniversal);
        tvNNFT.setOnClickListener(oclListUniversal);
        llNNFT.setOnClickListener(oclListUniversal);


        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The "system_language" preference overrides the system language unless it is stored as
        // "".
        String lang = getResources().getConfiguration().locale.getLanguage();
        String sSettingsLang = settings.getString("system_language", lang);
        if (!sSettingsLang.equals("")) {
            lang = sSettingsLang;
        }
        // Changes the process default locale and the base context's resources;
        // onConfigurationChanged applies myLocale again after later configuration changes.
        Locale.setDefault(myLocale = new Locale(lang));
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());


        Calendar mCal = Calendar.getInstance();
        int year = mCal.get(Calendar.YEAR);
        int month = mCal.get(Calendar.MONTH);
        int day = mCal.get(Calendar.DAY_OF_MONTH);
        String sYear = Integer.toString(year);
        // Zero padding: month 2 (March) plus 1 plus 100 is 103, and dropping the first character
        // leaves "03"; day 7 becomes 107 and then "07".
        String sMonth = Integer.toString(month + 100 + 1).substring(1);
        String sDay = Integer.toString(day + 100).substring(1);
        String sNow = sYear + "-" + sMonth + "-" + sDay;
        // A stored date wins over today; an empty stored value counts as missing.
        dateUpr = settings.getString("dateUpr", sNow);
        if (dateUpr.equals("")) dateUpr = sNow;

        gender = settings.getString(KEY_GENDER, "М");
        upr = settings.getString(S_UPR, db.getFirstUprNameByGender(gender));
        edIzm = settings.getString(S_EDIZM, db.getFirstEdIzmByUprName(upr));
        ball_index = settings.getInt("ball_index", 0);

        myLog(LOG_TAG,"ball_index3 = ["+ball_index+"]");


        plot = (XYPlot) findViewById(R.id.plot);
        // The plot's own background colour is saved before fillPlot recolours it, so it can be
        // restored when no category is set.
        defaultColorOfPlot = plot.getBackgroundPaint().getColor();


        viewRefresh();

    } // onResume


    /**
     * Looks up the stored exercise's number in popravki_upr_nomer and records whether corrections
     * apply, their unit and the index. Flags are reset first, so an unknown number ends with
     * false, "" and index 0; the first match wins. Index 0 thus stands both for "not found" and
     * for the first table row, and itogPopravkiToResult applies no correction at index 0.
     */
    void checkIfUprCanPopravki() {
        String uprNum = settings.getString(S_UPR, upr).split(" ")[2]; // номер упражнения — третье слово названия
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("bUprCanPopravki", false);
        prefsEditor.putString("sEdIzmPopravki", "");
        prefsEditor.putInt("popravkiIndex", 0);
        for (int i = 0; i < popravki_upr_nomer.length; i++) {
            if (uprNum.equals(popravki_upr_nomer[i])) {
                prefsEditor.putBoolean("bUprCanPopravki", true);
                prefsEditor.putString("sEdIzmPopravki", popravki_edizm[i]);
                prefsEditor.putInt("popravkiIndex", (i));
                break;
            }
        }
        prefsEditor.commit();
        // A configuration value that fails to parse in calcItogPopravki shows a toast unless
        // "bShowConfigTroubleToast" is false; the total then keeps its previous stored value.
        try{
            calcItogPopravki();
        }catch (Exception e){
            if(settings.getBoolean("bShowConfigTroubleToast",true)) {
                Toast.makeText(getApplicationContext(),
                        "Ошибка в конфигурации", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds up the enabled corrections for the current exercise index. Each value is "whole" or
     * "whole,part": whole parts go to nums[0..4] and second parts to nums[5..9]. Second parts
     * carry into the whole sum by part2_format (100 when the table holds "-"). With format 60 and
     * values "1,50" and "0,30", parts sum to 80, giving carry 1 and rest 20, so the total is
     * "2,20". A zero rest gives "2,00" for unit "мин, с" and "2" otherwise.
     */
    void calcItogPopravki() {
        int nums[] = new int[10];
        nums[0] = 0;
        nums[1] = 0;
        nums[2] = 0;
        nums[3] = 0;
        nums[4] = 0;

        nums[5] = 0;
        nums[6] = 0;
        nums[7] = 0;
        nums[8] = 0;
        nums[9] = 0;


        // A correction counts only if its "popravkiN" preference is on and its table value is not
        // "-".
        if (settings.getBoolean("popravki1", false) == true && popravki_1[settings.getInt("popravkiIndex", 0)].equals("-") == false) {
            nums[0] = Integer.parseInt(popravki_1[settings.getInt("popravkiIndex", 0)].split(",")[0]);
            if (popravki_1[settings.getInt("popravkiIndex", 0)].contains(",")) {
                nums[5] = Integer.parseInt(popravki_1[settings.getInt("popravkiIndex", 0)].split(",")[1]);
            }
        }
        if (settings.getBoolean("popravki2", false) == true && popravki_2[settings.getInt("popravkiIndex", 0)].equals("-") == false) {
            nums[1] = Integer.parseInt(popravki_2[settings.getInt("popravkiIndex", 0)].split(",")[0]);
            if (popravki_2[settings.getInt("popravkiIndex", 0)].contains(",")) {
                nums[6] = Integer.parseInt(popravki_2[settings.getInt("popravkiIndex", 0)].split(",")[1]);
            }
        }
        if (settings.getBoolean("popravki3", false) == true && popravki_3[settings.getInt("popravkiIndex", 0)].equals("-") == false) {
            nums[2] = Integer.parseInt(popravki_3[settings.getInt("popravkiIndex", 0)].split(",")[0]);
            if (popravki_3[settings.getInt("popravkiIndex", 0)].contains(",")) {
                nums[7] = Integer.parseInt(popravki_3[settings.getInt("popravkiIndex", 0)].split(",")[1]);
            }
        }
        if (settings.getBoolean("popravki4", false) == true && popravki_4[settings.getInt("popravkiIndex", 0)].equals("-") == false) {
            nums[3] = Integer.parseInt(popravki_4[settings.getInt("popravkiIndex", 0)].split(",")[0]);
            if (popravki_4[settings.getInt("popravkiIndex", 0)].contains(",")) {
                nums[8] = Integer.parseInt(popravki_4[settings.getInt("popravkiIndex", 0)].split(",")[1]);
            }
        }
        if (settings.getBoolean("popravki5", false) == true && popravki_5[settings.getInt("popravkiIndex", 0)].equals("-") == false) {
            nums[4] = Integer.parseInt(popravki_5[settings.getInt("popravkiIndex", 0)].split(",")[0]);
            if (popravki_5[settings.getInt("popravkiIndex", 0)].contains(",")) {
                nums[9] = Integer.parseInt(popravki_5[settings.getInt("popravkiIndex", 0)].split(",")[1]);
            }
        }

        int part2_format = 100;
        if (popravki_part2_format[settings.getInt("popravkiIndex", 0)].equals("-") == false)
            part2_format = Integer.parseInt(popravki_part2_format[settings.getInt("popravkiIndex", 0)]);
        int carryFromSecond = (nums[5] + nums[6] + nums[7] + nums[8] + nums[9]) / part2_format;
        int ostatokSecond = (nums[5] + nums[6] + nums[7] + nums[8] + nums[9]) % part2_format;
        int sumFirst = nums[0] + nums[1] + nums[2] + nums[3] + nums[4] + carryFromSecond;
        String fullSumm = "";
        if (popravki_edizm[settings.getInt("popravkiIndex", 0)].equals("мин, с") == true) {
            if (ostatokSecond == 0) {
                fullSumm = Integer.toString(sumFirst) + ",00";
            } else {
                // The rest is not zero-padded, so a rest of 5 is written as "2,5".
                fullSumm = Integer.toString(sumFirst) + "," + Integer.toString(ostatokSecond);
            }
        } else {
            if (ostatokSecond == 0) {
                fullSumm = Integer.toString(sumFirst);
            } else {
                fullSumm = Integer.toString(sumFirst) + "," + Integer.toString(ostatokSecond);
            }
        }
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("sPopravkiItog", fullSumm);
        prefsEditor.commit();
    }

    /**
     * Only RESULT_OK is handled. A camera result stores a file path resolved from the returned
     * content Uri; a result from PopravkiForm just refreshes the screen from the current
     * preferences.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_GET_VIDEO) {
                videopath = getRealPathFromURI(data.getData());
                Toast.makeText(getApplicationContext(),
                        "Путь к видео: " + videopath, Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor prefsEditor = settings.edit();
                prefsEditor.putString("videopath", videopath);
                prefsEditor.commit();
            } // if(requestCode==CAMERA_GET_VIDEO)

            if (requestCode == POPRAVKI_ACTIVITY_RETURN) {
                // Обновляем экран после формы поправок
                viewRefresh();
            }


        }// resultCode == RESULT_OK

    } // onActivityResult

    // Метод который возвращает работающий путь к видео из пути (URI) возвращаемого камерой
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Video.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    // Показываем кнопку воспроизведения, только если файл видео существует
    void checkAndColor() {
        try {
            FileWorker.exists(videopath);
            ivPlayVideoFT.setVisibility(View.VISIBLE);
        } catch (FileNotFoundException e) {
            ivPlayVideoFT.setVisibility(View.GONE);
        }

    } // checkAndColor


    // Настройка осей и подписей графика
    void initPlot() {
        plot.setPlotMargins(0, 0, 0, 0);
        plot.setBorderPaint(null);
        plot.getLegendWidget().setVisible(false);
        plot.getGraphWidget().setMarginBottom(65);

// параметры оси Y
        plot.setTicksPerRangeLabel(10);
        plot.setRangeLabel("Баллы");
        plot.setRangeBoundaries(0, 110, BoundaryMode.FIXED);
        plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 10);
        plot.setRangeValueFormat(new DecimalFormat("0"));

// параметры оси Х
        plot.setDomainBoundaries(Float.valueOf(getKraya("left") - 2 * 24 * 60 * 60 * 1000),
                Float.valueOf(getKraya("right") + 2 * 24 * 60 * 60 * 1000),
                BoundaryMode.FIXED);


        plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 24 * 60 * 60 * 1000);
// разворот шрифта с меток Х под углом градусов
        plot.getGraphWidget().getDomainOriginLabelPaint().setColor(plot.getGraphWidget().getDomainLabelPaint().getColor());
        plot.getGraphWidget().setDomainLabelOrientation(-90);


        plot.getGraphWidget().getDomainLabelPaint().setTextAlign(Paint.Align.LEFT);
        plot.getGraphWidget().setDomainLabelVerticalOffset(55);

        // Turns a tick's millisecond value into a "yyyy-MM-dd" label; parseObject only returns
        // null.
        plot.setDomainValueFormat(new Format() {

            @Override
            public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
                long timestamp = ((Number) object).longValue();
                Date date = new Date(timestamp);
                return sdf.format(date, buffer, field);
            }

            @Override
            public Object parseObject(String string, ParsePosition position) {
                return null;
            }
        });
// цвет подписи даты: выбранная дата, дата с результатом, остальные скрыты
        plot.getGraphWidget().setDomainLabelPaintMap(
                new Mapping<Paint, Number>() {
                    private Paint customPaintWhite = new Paint();
                    {
                        customPaintWhite.setColor(Color.WHITE);
                    }

                    private Paint customPaintGray = new Paint();
                    {
                        customPaintGray.setColor(Color.LTGRAY);
                    }

                    private Paint customPaintTransparent = new Paint();
                    {
                        customPaintTransparent.setColor(Color.TRANSPARENT);
                    }

                    // A tick label is white when its date equals dateUpr, light gray when a stored
                    // result has that date, and transparent otherwise, so only those days show a
                    // label. It reads sTestForChart, which getKraya and fillPlot load before every
                    // redraw.
                    @Override
                    public Paint get(Number key) {
                        long timestamp = key.longValue();
                        Date date = new Date(timestamp);
                        String strDate = sdf.format(date);
                        if (dateUpr.equals(strDate)) {
                            return customPaintWhite;
                        } else {
                            // проход по всему массиву дат одного вида для поиска совпадения
                            for (int i = 0; i < sTestForChart[2].length; i++) {
                                if (sTestForChart[2][i].equals(strDate)) {
                                    return customPaintGray;
                                }
                            }
                        }
                        return customPaintTransparent;

                    }
                });

    }

    /**
     * Reapplies the language forced in onResume so a configuration change does not bring back the
     * system language; before the first onResume myLocale is null and nothing is changed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        if (myLocale != null) {
            newConfiguration.locale = myLocale;
            Locale.setDefault(myLocale);
            getBaseContext().getResources().updateConfiguration(newConfiguration, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    // подсвечивает точку (x, y) на графике
    public void highLightedPoint(Number x, Number y, LineAndPointFormatter formatter) {
        if (highLightedPoint != null) {
            plot.removeSeries(highLightedPoint);
            highLightedPoint = null;
        }
        highLightedPoint = new SimpleXYSeries("HighLightedPoint");
        highLightedPoint.addFirst(x, y);
        plot.addSeries(highLightedPoint, formatter);
    }

//------------------------------------------------------------------
// обновляет все элементы экрана по текущим данным

    void viewRefresh() {

        myLog(LOG_TAG,"viewRefresh()");

        setOldFaceStyle();
        // getResults runs before getBalls and getNormativ; results and balls are then read at the
        // same indices from 9 onward.
        results = db.getResults(gender, upr);
        balls = db.getBalls();
        normativ = db.getNormativ(categForce, categVS);
        tvNNFT.setText(nn);
        tvGender.setText(gender);
        tvUpr.setText(upr);
        tvEdIzmFT.setText(edIzm);
        tvEdIzmOldFT.setText(edIzm);


        tvDateFT.setText(dateUpr);
        tvCategFT.setText(settings.getString("categ", ""));
//---------------------------------------------------------
        enabledItem = new boolean[balls.length];
        porogOutItem = new boolean[balls.length];

        mCatListSpiner = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map;

        // Refreshes "popravkiIndex" and "sPopravkiItog" before the rows are built, because
        // itogPopravkiToResult reads both for each row.
        popravki = settings.getString("popravki", "");
        checkIfUprCanPopravki();

        String sSumPopravok = settings.getString("sPopravkiItog", "");
        boolean boolEfterNormativ = false;
        // Spinner position p shows balls[p + 9]. Rows with result "-" are disabled. porogOutItem
        // is set before the flag is updated, so the row whose ball equals normativ[3] stays
        // unmarked and only the rows after it are coloured as past the norm.
        for (int i = 9; i < balls.length; i++) {
            map = new HashMap<String, Object>();
            map.put(R_BALL, balls[i]);
            map.put(R_REZ_POP, itogPopravkiToResult(i));
            map.put(R_REZULT, results[i]);
            map.put(R_POPRAVKA, sSumPopravok);
            map.put(ICON, R.drawable.rezults);
            if (results[i].equals("-")) {
                enabledItem[i - 9] = false;
            } else {
                enabledItem[i - 9] = true;
            }
            porogOutItem[i - 9] = boolEfterNormativ;
// Добавляем отдельный элемент
            mCatListSpiner.add(map);
            if (balls[i].equals(normativ[3]))
                boolEfterNormativ = true;
        }

        checkIfUprCanPopravki();

        // When corrections are off globally ("bUsePopravki"), the per-exercise flag is forced off
        // before the adapter is chosen.
        if (!settings.getBoolean("bUsePopravki", false)) {
            SharedPreferences.Editor prefsEditor = settings.edit();
            prefsEditor.putBoolean("bUprUsePopravki", false);
            prefsEditor.commit();
        }

        // More than four "~" fields means the stored string has correction segments to read back;
        // otherwise the state is rebuilt with zasosPopravok, after forcing the flag off on this
        // instance's first pass.
        if (popravki.split("~").length > 4) {
            parsingStrokiPopravok();
        } else {
            if (first_run == true) {
                SharedPreferences.Editor prefsEditor = settings.edit();
                prefsEditor.putBoolean("bUprUsePopravki", false);
                prefsEditor.commit();
            }

            zasosPopravok();
        }// if(popravki.split("~").length > 4)
        first_run = false;

        // Repeated after parsing, because parsingStrokiPopravok can turn "bUprUsePopravki" back on
        // from the string's flag field.
        if (!settings.getBoolean("bUsePopravki", false)) {
            SharedPreferences.Editor prefsEditor = settings.edit();
            prefsEditor.putBoolean("bUprUsePopravki", false);
            prefsEditor.commit();
        }

        spinner = null;
        spinner = (Spinner) findViewById(R.id.spFT);
        // fillSwitchPopravki builds only the adapter for the current mode; the other adapter field
        // keeps whatever it held before.
        if (settings.getBoolean("bUprUsePopravki", false)) {
            fillSwitchPopravki(true);
            spinner.setAdapter(adapter_with_popravki);

        } else {
            tvPopravkiItogFT.setText("");
            fillSwitchPopravki(false);
            spinner.setAdapter(adapter_without_popravki);
        }
        mCatListSwitches = new ArrayList<HashMap<String, Object>>();
        // Each corrections row stores only its index i, and MyViewBinder uses that index to read
        // popravkiNums, popravkiIzPrilog and popravkiValues.
        for (int i = 0; i < popravkiNums.length; i++) {
            HashMap<String, Object> mapPopravki = new HashMap<String, Object>();
            mapPopravki.put(R_POPRAVKA_NOMER, i);
            mapPopravki.put(R_POPRAVKA_IZ_PRILOG, i);
            mapPopravki.put(R_POPRAVKA_ON, i);
            mCatListSwitches.add(mapPopravki);
        }
        tvPopravkiItogFT.setText(settings.getString("sPopravkiItog", ""));
        SimpleAdapter adapterPopravki = new SimpleAdapter(this, mCatListSwitches,
                R.layout.row_popravki_upr_new, new String[]{R_POPRAVKA_NOMER,
                R_POPRAVKA_ON, R_POPRAVKA_IZ_PRILOG},
                new int[]{R.id.tvPopravkaNumPRT, R.id.chbPopravkaUsedRPT, R.id.tvPopravkaIzPrilogPRT});
        lvPopravkiFT.setAdapter(adapterPopravki);
        adapterPopravki.setViewBinder(new MyViewBinder());

        // выбираем отображение в спиннере
        myLog(LOG_TAG,"ball_index4 = ["+ball_index+"]");
        // An out-of-range ball_index is ignored here; the step below then moves to the first row
        // whose result is not "-", if there is one.
        try {
            ball = balls[ball_index + 9];
            spinner.setSelection(ball_index);
        } catch (Exception e) {

        }
        // если у выбранного балла нет результата, выбираем первый доступный
        if (results[ball_index + 9].equals("-")) {
            for (int i = 0; i < results.length - 9; i++) {
                if (!results[i + 9].equals("-")) {
                    ball_index = i;
                    try {
                        ball = balls[i + 9];
                        spinner.setSelection(i);
                        break;
                    } catch (Exception e) {

                    }
                }
            }
        }


        // islPickBall keeps ball, result, the highlight y value and "ball_index" in step with the
        // spinner from here on.
        spinner.setOnItemSelectedListener(islPickBall);
        // initPlot calls getKraya, which loads sTestForChart for the label paint map; fillPlot
        // needs ball set above to place the highlight.
        initPlot();
        fillPlot();
        plot.redraw();
        checkAndColor();

        tbChartFT.setChecked(settings.getBoolean("plotVisibility", false));
        tbChartFT.performClick();
        tbChartFT.performClick();

        // The plot's visibility follows "plotVisibility", which ccl writes whenever the chart
        // toggle changes.
        if (settings.getBoolean("plotVisibility", true)) {
            plot.setVisibility(View.VISIBLE);
        } else {
            plot.setVisibility(View.GONE);
        }

        if (refresh_from_listener_toggle == false) {
// Исключим зацикливание
            chbPopravkiFT.setChecked(settings.getBoolean("bUprUsePopravki", false));
        }
        // Cleared so that refreshes from other callers sync the checkbox with the preference
        // again.
        refresh_from_listener_toggle = false;

        tvEdIzmPopravkiFT.setText(settings.getString("sEdIzmPopravki", ""));
        tvPopravkiItogFT.setText(settings.getString("sPopravkiItog", "0"));
        setOldFaceStyle();

        // Animations run only while "bAnimationEnabled" is true, which is the default.
        Animation normativ_buttons_blink = AnimationUtils.loadAnimation(this, R.anim.normativ_buttons_blink);
        Animation person_button_name_blink = AnimationUtils.loadAnimation(this, R.anim.person_button_name_blink);
        if(settings.getBoolean("bAnimationEnabled",true)) {
            spFT.startAnimation(person_button_name_blink);
            ll_5_FT.startAnimation(person_button_name_blink);
            ll_7_FT.startAnimation(person_button_name_blink);

            ll_1_FT.startAnimation(normativ_buttons_blink);
            ll_2_FT.startAnimation(normativ_buttons_blink);
            llNNFT.startAnimation(person_button_name_blink);
            ll_6_FT.startAnimation(normativ_buttons_blink);
        }
    } // viewRefresh()



    // результат норматива с учётом итоговой поправки
    String itogPopravkiToResult(int position) {
        int popravki_nomer = settings.getInt("popravkiIndex", 0);
        if (settings.getBoolean("bUprUsePopravki", false) == false) {
            return results[position];
        } else if (popravki_nomer == 0) {
            return results[position];
        } else if (results[position].equals("-")) {
            return "-";
        } else if (results[position].equals("")) {
            return "";
        } else {
            String sPopravkiItog = settings.getString("sPopravkiItog", "0");
            int fullPart1 = Integer.parseInt(sPopravkiItog.split(",")[0]);
            String strPart1 = sPopravkiItog.split(",")[0];
            int fullPart2 = 0;
            String strPart2 = "";
            if (sPopravkiItog.split(",").length > 1) {
                fullPart2 = Integer.parseInt(sPopravkiItog.split(",")[1]);
                strPart2 = sPopravkiItog.split(",")[1];
            }
            int rezPart1 = 0;
            int rezPart2 = 0;
            try {
                rezPart1 = Integer.parseInt(results[position].split(popravki_delimiter[popravki_nomer])[0]);
            } catch (Exception e) {
                String tempPopDelim = popravki_delimiter[popravki_nomer].equals(",") ? "\\." : ",";
                rezPart1 = Integer.parseInt(results[position].split(tempPopDelim)[0]);
            }

            if (results[position].split(popravki_delimiter[popravki_nomer]).length > 1) {
                try {
                    rezPart2 = Integer.parseInt(results[position].split(popravki_delimiter[popravki_nomer])[1]);
                } catch (Exception e) {
                    String tempPopDelim = popravki_delimiter[popravki_nomer].equals(",") ? "\\." : ",";
                    rezPart2 = Integer.parseInt(results[position].split(tempPopDelim)[1]);
                }
            } else {
                // пробуем другой разделитель
                String tempPopDelim = popravki_delimiter[popravki_nomer].equals(",") ? "\\." : ",";
                if (results[position].split(tempPopDelim).length > 1) {
                    try {
                        rezPart2 = Integer.parseInt(results[position].split(tempPopDelim)[1]);
                    } catch (Exception e) {
                        rezPart2 = 0;
                    }
                }
            }

            // Whole-number mode: the total's first part is subtracted from the result's first
            // part, and the total's second part text is appended only when the result had a
            // non-zero second part.
            if (popravki_use_part2[popravki_nomer].equals("-")) {
                int fullNumb = rezPart1 - fullPart1;
                if (rezPart2 == 0)
                    return Integer.toString(fullNumb);
                else
                    return Integer.toString(fullNumb) + popravki_delimiter[popravki_nomer].replace("\\", "") + strPart2;

            } else {
                int part2_format = Integer.parseInt(popravki_part2_format[popravki_nomer]);
                int shiftPart1 = 0;
                // без первой части вся поправка добавляется ко второй части
                if (popravki_use_part1[popravki_nomer].equals("-") == false) {
                    shiftPart1 = fullPart1;
                    fullPart1 = fullPart2;
                }
                // Everything is counted in second-part units. resPart2 adds resPart1 *
                // part2_format, which is a multiple of part2_format, so the remainder matches the
                // plain sum's remainder.
                int shiftInPart2 = shiftPart1 * part2_format;
                int resPart1 = (rezPart1 * part2_format + rezPart2 + shiftInPart2 + fullPart1) / part2_format;
                int resPart2 = (resPart1 * part2_format + rezPart2 + shiftInPart2 + fullPart1) % part2_format;
                String strRes1 = Integer.toString(resPart1);
                String strRes2 = Integer.toString(resPart2);
                // Only the 60-based format pads the second part to two digits, so 5 becomes "05";
                // other formats print it as it is.
                if (part2_format == 60) {
                    if (resPart2 < 10) {
                        strRes2 = "0" + Integer.toString(resPart2);
                    }
                    if (resPart2 == 0) {
                        strRes2 = "00";
                    }
                }
                // replace("\\", "") removes the regex escape, so a stored "\\." delimiter prints
                // as ".".
                return strRes1 + popravki_delimiter[popravki_nomer].replace("\\", "") + strRes2;

            }// if(popravki_use_part2[popravki_nomer].equals("-"))
        }
    } // itogPopravkiToResult(int position)


    /**
     * Custom binding for five view ids: the three corrections-list views, which receive the row
     * index as data, and the two extra spinner texts. It returns true when it has handled the view
     * and false to let SimpleAdapter bind it the usual way.
     */
    class MyViewBinder implements SimpleAdapter.ViewBinder {

        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            // The checkbox only reports state: it is checked when the correction has a value and
            // is always disabled, since changes are made in PopravkiForm.
            if (view.getId() == R.id.chbPopravkaUsedRPT) {
                CheckBox checkBox = (CheckBox) view;
                int popravkaIndex = (int) data;
                if (popravkiValues[popravkaIndex].equals("")) {
                    checkBox.setChecked(false);
                    checkBox.setText("Не учитывать");
                    checkBox.setTextColor(Color.DKGRAY);
                } else {
                    checkBox.setChecked(true);
                    checkBox.setText("Учитывать");
                    checkBox.setTextColor(Color.LTGRAY);
                }
                checkBox.setEnabled(false);
                return true;
            } else if (view.getId() == R.id.tvPopravkaIzPrilogPRT) {
                TextView textView = (TextView) view;
                int popravkaIndex = (int) data;
                if (popravkiValues[popravkaIndex].equals(""))
                    textView.setTextColor(Color.DKGRAY);
                else
                    textView.setTextColor(Color.LTGRAY);
                textView.setText(popravkiIzPrilog[popravkaIndex]);
                return true;
            } else if (view.getId() == R.id.tvPopravkaNumPRT) {
                TextView textView = (TextView) view;
                int popravkaIndex = (int) data;
                if (popravkiValues[popravkaIndex].equals(""))
                    textView.setTextColor(Color.DKGRAY);
                else
                    textView.setTextColor(Color.LTGRAY);
                textView.setText(popravkiNums[popravkaIndex]);
                return true;
            } else if (view.getId() == R.id.tvPopRBN) {
                TextView textView = (TextView) view;
                if (settings.getBoolean("bUsePopravki", false) == true) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
                return true;
            } else if (view.getId() == R.id.tvRezPopRBN) {
                TextView textView = (TextView) view;
                if (settings.getBoolean("bUsePopravki", false) == true) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
                return true;
            }


            return false;

        }

    } // class MyViewBinder
    // создаёт адаптер спиннера баллов с поправками или без
    void fillSwitchPopravki(boolean chbIsChecked) {
        if (chbIsChecked == true) {
            adapter_with_popravki = new SimpleAdapter(this, mCatListSpiner,
                    R.layout.row_balls_new, new String[]{R_BALL, R_REZ_POP, R_POPRAVKA, R_REZULT},
                    new int[]{R.id.tvBallRBN, R.id.tvRezRBN, R.id.tvPopRBN, R.id.tvRezPopRBN}) {
                @Override
                public boolean isEnabled(int position) {
                    if (!enabledItem[position]) {
                        return false;
                    } else {
                        return true;
                    }
                }// isEnabled

                @Override
                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    LinearLayout listSwitchPopravki = (LinearLayout) v;
                    for (int j = 0; j < listSwitchPopravki.getChildCount(); j++) {
                        View elem = listSwitchPopravki.getChildAt(j);
                        if (elem instanceof TextView) {
                            TextView elemAsTV = (TextView) elem;
                            if (enabledItem[position]) {
                                elemAsTV.setTextColor(Color.BLACK);
                            } else {
                                elemAsTV.setTextColor(Color.GRAY);
                            }
                            if (porogOutItem[position]) {
                                elemAsTV.setTextColor(Color.parseColor(MAKES_COLORS[6]));
                            }
                        }
                    }
                    return v;
                }
            };
        } else {
            adapter_without_popravki = new SimpleAdapter(this, mCatListSpiner,
                    R.layout.row_balls_new, new String[]{R_BALL, R_REZULT, null, null},
                    new int[]{R.id.tvBallRBN, R.id.tvRezRBN, R.id.tvPopRBN, R.id.tvRezPopRBN}) {
                @Override
                public boolean isEnabled(int position) {
                    if (!enabledItem[position]) {
                        return false;
                    } else {
                        return true;
                    }
                }// isEnabled

                @Override
                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    LinearLayout listSwitchPopravki = (LinearLayout) v;
                    for (int j = 0; j < listSwitchPopravki.getChildCount(); j++) {
                        View elem = listSwitchPopravki.getChildAt(j);
                        if (elem instanceof TextView) {
                            TextView elemAsTV = (TextView) elem;
                            if (enabledItem[position]) {
                                elemAsTV.setTextColor(Color.BLACK);
                            } else {
                                elemAsTV.setTextColor(Color.GRAY);
                            }
                            if (porogOutItem[position]) {
                                elemAsTV.setTextColor(Color.parseColor(MAKES_COLORS[6]));
                            }
                        }
                    }
                    return v;
                }
            };
            adapter_without_popravki.setViewBinder(new MyViewBinder());
        } // if

    } // fillSwitchPopravki()



    /**
     * Replaces the results series and colours the main layout by category. seriesFormat[5] and the
     * saved default colour are used when "categ" is empty, and seriesFormat[0] with
     * CATEG_COLORS[f] for a known category; any other category keeps a fresh default formatter.
     * The plot backgrounds end up transparent, so the layout colour shows through. Last, it marks
     * (dateUpr, ball) with seriesFormat[6].
     */
    void fillPlot() {
        try {
            // Removal fails harmlessly on the first call, before the series has been added.
            plot.removeSeries(chartSeries[0]);
        } catch (Exception e) {

        }
        chartSeries[0] = new SimpleXYSeries(CATEG_SPORTS[0]);
        LineAndPointFormatter currentFormatter;
        currentFormatter = new LineAndPointFormatter();
        String strCateg = "";
        strCateg = settings.getString("categ", "");
        if (strCateg.equals("")) {
            currentFormatter = seriesFormat[5];
            plot.getBackgroundPaint().setColor(defaultColorOfPlot);
            plot.getGraphWidget().getBackgroundPaint().setColor(defaultColorOfPlot);
            plot.getBackgroundPaint().setColor(defaultColorOfPlot);
            llMainFT.setBackgroundColor(Color.parseColor(CATEG_COLORS[0]));
        }
        for (int f = 0; f < CATEG_SPORTS.length; f++) {
            if (strCateg.equals(CATEG_SPORTS[f])) {
                currentFormatter = seriesFormat[0];
                plot.getBackgroundPaint().setColor(Color.parseColor(CATEG_COLORS[f]));
                plot.getGraphWidget().getBackgroundPaint().setColor(Color.parseColor(CATEG_COLORS[f]));
                llMainFT.setBackgroundColor(Color.parseColor(CATEG_COLORS[f]));
            }
        }
        plot.getBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getBackgroundPaint().setColor(Color.TRANSPARENT);

        plot.addSeries(chartSeries[0], currentFormatter);

        // Loads the chart rows for this exercise and person; points are added only when at least
        // one score exists.
        sTestForChart = db.getTestForChartAllTime(upr, sportsman);
        if (sTestForChart[1].length > 0) { // есть результаты для графика
            b_highlight = false;
            populateSeries(chartSeries[0], 110);
        }

        // ball must be a numeric string, which viewRefresh and islPickBall take from balls; an
        // unparsable dateUpr leaves x at 0.
        y_highlight = Integer.parseInt(ball);
        long timeMillisec = 0;
        try {
            timeMillisec = sdf.parse(dateUpr).getTime();
        } catch (ParseException e) {

        }
        x_highlight = timeMillisec;


        highLightedPoint(x_highlight, y_highlight, seriesFormat[6]);

    } //fillPlot()


    // граница оси дат ("left" или "right") с учётом даты упражнения
    public float getKraya(String parameter) {
        long timeMillisec = 0;
        try {
            timeMillisec = sdf.parse(dateUpr).getTime();
        } catch (ParseException e) {

        }
        sTestForChart = db.getTestForChartAllTime(upr, sportsman);
        if (sTestForChart[1].length > 0) { // проверка на то что больше нуля
            long timeMillisecLast = timeMillisec;
            int iRight = 0;
            int iLeft = 0;
            for (int i = 0; i < sTestForChart[2].length; i++) {
                try {
                    timeMillisecLast = sdf.parse(sTestForChart[2][i]).getTime();
                } catch (ParseException e) {

                }
                if (timeMillisecLast > 0) {
                    iRight = i;
                }
                if (timeMillisecLast < 874919424L) {
                    iLeft = i;
                }
            }
            if (parameter == "left") {
                try {
                    timeMillisecLast = sdf.parse(sTestForChart[2][iLeft]).getTime();
                    if (timeMillisec < timeMillisecLast) timeMillisecLast = timeMillisec;
                } catch (ParseException e) {

                }
            }
            if (parameter == "right") {
                try {
                    long timeRight = sdf.parse(sTestForChart[2][iRight]).getTime();
                    if (timeMillisec <= timeRight) timeMillisec = timeRight;
                } catch (ParseException e) {
                    timeMillisec = timeMillisecLast;
                }
            } else {
                timeMillisec = timeMillisecLast;
            }
        }
        return Float.valueOf(Long.toString(timeMillisec));
    }

    /**
     * Adds one point per stored result in database order: x is the date in milliseconds (0 if it
     * fails to parse), y is the score parsed as an integer.
     */
    private void populateSeries(SimpleXYSeries series, int interval) {

        myLog(LOG_TAG,"sTestForChart.length = "+sTestForChart.length);
        for (int i = 0; i < sTestForChart[1].length; i++) {
            String dateForChart = sTestForChart[2][i];
            long timeMillisec = 0;

            try {
                timeMillisec = sdf.parse(dateForChart).getTime();
            } catch (ParseException e) {

            }
            int score = Integer.valueOf(sTestForChart[1][i]);
            series.addLast(timeMillisec, score);
            myLog(LOG_TAG,"timeMillisec = "+timeMillisec);
            myLog(LOG_TAG,"Integer.valueOf(sTestForChart[1][i]) = "+Integer.valueOf(sTestForChart[1][i]));
        }
    }

    /**
     * Two layouts chosen by "bUsePopravki". With it on, the corrections captions appear, the
     * corrections panel is shown while the chart is hidden, and the toggle reads
     * "График"/"Поправки". With it off, the corrections parts are hidden and both toggle labels
     * read "График".
     */
    void setOldFaceStyle() {
        if (settings.getBoolean("bUsePopravki",false) == true) {

            llPodpisSpinnerOldFTN.setVisibility(View.GONE);
            tvEdIzmFT.setVisibility(View.VISIBLE);
            if (settings.getBoolean("plotVisibility",false) == false) {
                llPopravkiFT.setVisibility(View.VISIBLE);
                lvPopravkiFT.setVisibility(View.VISIBLE);
            }
            llPodpisSpinnerPopFTN.setVisibility(View.VISIBLE);
            tbChartFT.setTextOff("График");
            tbChartFT.setTextOn("Поправки");

        } else {
            llPodpisSpinnerOldFTN.setVisibility(View.VISIBLE);
            tvEdIzmFT.setVisibility(View.INVISIBLE);
            llPopravkiFT.setVisibility(View.GONE);
            lvPopravkiFT.setVisibility(View.GONE);
            llPodpisSpinnerPopFTN.setVisibility(View.GONE);
            tbChartFT.setTextOff("График");
            tbChartFT.setTextOn("График");
        }
    }


    /**
     * The chart toggle swaps the plot with the corrections panel and its checkbox, saves the
     * choice as "plotVisibility" and rebuilds the screen.
     */
    CompoundButton.OnCheckedChangeListener ccl = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                plot.setVisibility(View.VISIBLE);
                plot.getGraphWidget().setVisible(true);
                llPopravkiFT.setVisibility(View.GONE);
                lvPopravkiFT.setVisibility(View.GONE);
                chbPopravkiFT.setVisibility(View.GONE);
                SharedPreferences.Editor prefsEditor = settings.edit();
                prefsEditor.putBoolean("plotVisibility", true);
                prefsEditor.commit();
            } else {
                plot.setVisibility(View.GONE);
                plot.getGraphWidget().setVisible(false);
                llPopravkiFT.setVisibility(View.VISIBLE);
                lvPopravkiFT.setVisibility(View.VISIBLE);
                chbPopravkiFT.setVisibility(View.VISIBLE);
                SharedPreferences.Editor prefsEditor = settings.edit();
                prefsEditor.putBoolean("plotVisibility", false);
                prefsEditor.commit();
            }
            viewRefresh();
        }
    }; // ccl

    /**
     * Save returns the current selection as extras with RESULT_OK and closes; ball and result hold
     * the last spinner pick, and "popravki" is the stored corrections string. Cancel finishes
     * without setResult, which leaves the caller RESULT_CANCELED.
     */
    View.OnClickListener oclOkCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            myLog(LOG_TAG,"oclOkCancel()");
            switch (v.getId()) {
                case R.id.tvSave:


                    Intent i = new Intent();

                    i.putExtra(S_UPR, upr);
                    i.putExtra("popravki", settings.getString("popravki",""));
                    i.putExtra("categ", categ);
                    i.putExtra("dateUpr", dateUpr);
                    i.putExtra(KEY_GENDER, gender);
                    i.putExtra(S_EDIZM, edIzm);
                    i.putExtra("ball", ball);
                    i.putExtra("result", result);
                    i.putExtra("sportsman", sportsman);
                    i.putExtra("videopath", videopath);

                    i.putExtra("nn", nn);
                    setResult(RESULT_OK, i);
                    finish();

                    break;
                case R.id.ibCancel:
                    finish();
                    break;
            }
        } // public void onClick(View
    }; // oclOkCancel

    /**
     * Dispatches clicks from the form's tappable views: number, date, exercise, gender,
     * corrections captions and the two video icons.
     */
    View.OnClickListener oclListUniversal = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            myLog(LOG_TAG,"oclListUniversal()");
            myLog(LOG_TAG,"gender = "+gender);
            switch (v.getId()) {
                case R.id.llNNFT:
                case R.id.tvNNFT:
                    showDialog(DIALOG_NN);
                    break;
                case R.id.tvDateFT:

                    Calendar mCal = Calendar.getInstance();
                    int year = mCal.get(Calendar.YEAR);
                    int month = mCal.get(Calendar.MONTH);
                    int day = mCal.get(Calendar.DAY_OF_MONTH);

                    // The picker opens on today and is then moved to the date shown in tvDateFT,
                    // split as "yyyy-MM-dd" with the month reduced by 1.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(TestForm.this,
                            new DatePickerDialog.OnDateSetListener() {
                                // Stores the chosen date, widens the axis around it, moves the
                                // highlight's x and redraws; the spinner and series stay as they
                                // are, with no viewRefresh.
                                public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {

                                    String sYear = Integer.toString(year);
                                    String sMonth = Integer.toString(monthOfYear + 100 + 1).substring(1);
                                    String sDay = Integer.toString(dayOfMonth + 100).substring(1);

                                    String sNow = sYear + "-" + sMonth + "-" + sDay;

                                    dateUpr = sNow;
                                    SharedPreferences.Editor prefsEditor = settings.edit();
                                    prefsEditor.putString("dateUpr", dateUpr);
                                    prefsEditor.commit();

                                    tvDateFT.setText(sNow);
                                    plot.setDomainBoundaries(
                                            Float.valueOf(getKraya("left") - 2 * 24 * 60 * 60 * 1000),
                                            Float.valueOf(getKraya("right") + 2 * 24 * 60 * 60 * 1000),
                                            BoundaryMode.FIXED);
                                    long timeMillisec = 0;
                                    try {
                                        timeMillisec = sdf.parse(dateUpr).getTime();
                                    } catch (ParseException e) {

                                    }
                                    x_highlight = timeMillisec;
                                    highLightedPoint(x_highlight, y_highlight, seriesFormat[6]);

                                    plot.redraw();


                                }
                            }, year, month, day);
                    datePickerDialog.setTitle("Дата выполнения упражнения");
                    // The dialog is its own button listener, so "Применить" delivers onDateSet and
                    // "Отмена" just closes.
                    datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Применить", datePickerDialog);
                    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Отмена", datePickerDialog);
                    datePickerDialog.updateDate(Integer.parseInt(tvDateFT.getText().toString().split("-")[0]),
                            Integer.parseInt(tvDateFT.getText().toString().split("-")[1]) - 1,
                            Integer.parseInt(tvDateFT.getText().toString().split("-")[2])
                    );
                    datePickerDialog.show();

                    break;
                case R.id.tvUprFT:
                    // Only the two known gender codes open a picker.
                    if (gender.equals(MALE)) {
                        showDialog(DIALOG_UPR_MALE);
                    }
                    if (gender.equals(FEMALE)) {
                        showDialog(DIALOG_UPR_FEMALE);
                    }
                    break;
                case R.id.tvGenderFT:
                    showDialog(DIALOG_GENDER);
                    break;
                // The three correction captions open PopravkiForm for a result, so the form
                // refreshes when it returns.
                case R.id.tvTitlePopravkiFT:
                case R.id.tvPopravkiItogFT:
                case R.id.tvEdIzmPopravkiFT:
                    Intent intent_popravki = new Intent(getApplicationContext(), PopravkiForm.class);
                    startActivityForResult(intent_popravki, POPRAVKI_ACTIVITY_RETURN);
                    break;
                case R.id.lvPopravkiFT:
                    Intent intent = new Intent(getApplicationContext(), PopravkiForm.class);
                    startActivity(intent);
                    break;
                case R.id.ivPlayVideoFT:
                    try {
                        // Opens the stored path as "video/mp4"; a toast is shown when no installed
                        // app handles the intent.
                        Intent intentVideoPlay = new Intent(Intent.ACTION_VIEW, Uri.parse(videopath));
                        intentVideoPlay.setDataAndType(Uri.parse(videopath), "video/mp4");
                        startActivity(intentVideoPlay);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(TestForm.this, "Ошибка при воспроизведении видео",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ivGetVideoFT:
                    // Removed first so the option list is rebuilt and reflects whether a path is
                    // stored.
                    removeDialog(DIALOG_GET_VIDEO);
                    showDialog(DIALOG_GET_VIDEO);
                    break;
            } // switch (id)
        } // public void onClick(View
    }; // oclListUniversal

    /**
     * Maps item 0 to male and 1 to female. A real change picks the first exercise that
     * db.getSports returns for the new gender and the current category, resets the spinner
     * position, saves and refreshes; choosing the same gender does nothing.
     */
    DialogInterface.OnClickListener genderClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            myLog(LOG_TAG,"which = " + which);
            String prevGender = gender;
            if (which == 0) gender = MALE;
            if (which == 1) gender = FEMALE;
            if (prevGender.equals(gender) == false) {
                myLog(LOG_TAG,"gender=[" + gender + "]");
                myLog(LOG_TAG,"categ=[" + categ + "]");

                sports = db.getSports(gender, categ);
                upr = sports[0];

                if (gender.equals(MALE)) upr_male = upr;
                if (gender.equals(FEMALE)) upr_female = upr;


                results = db.getResults(gender, upr);
                edIzm = db.getEdIzm();
                ball_index = 0;
                SharedPreferences.Editor prefsEditor = settings.edit();
                prefsEditor.putString(KEY_GENDER, gender);
                prefsEditor.putString(S_EDIZM, edIzm);
                prefsEditor.putString(S_UPR, upr);
                prefsEditor.putString("upr_male", upr_male);
                prefsEditor.putString("upr_female", upr_female);
                prefsEditor.commit();

                myLog(LOG_TAG,"upr = {" + upr + "}");
                myLog(LOG_TAG,"gender = {" + gender + "}");
                myLog(LOG_TAG,"edIzm = {" + edIzm + "}");

                viewRefresh();
            }
        }
    }; // genderClickListener

    /**
     * Acts on the video options: 0 starts the camera, whose path arrives in onActivityResult; 1
     * lets the user pick a path with DirectoryChooserDialog; 2 clears the stored path. After any
     * option the play icon and the screen are refreshed, for option 0 before the camera returns.
     */
    DialogInterface.OnClickListener videoClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, final int which) {
            myLog(LOG_TAG,"which = " + which);
            if (which == 0) {
                try {
                    Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    startActivityForResult(intentVideo, CAMERA_GET_VIDEO);
                } catch (ActivityNotFoundException ex) {
                    String strError = getApplication().getResources().getString(R.string.toast_notsupportedvideo);
                    Toast.makeText(getApplicationContext(), strError,
                            Toast.LENGTH_SHORT).show();
                }
            } // if(which==0)
            if (which == 1) {
                DirectoryChooserDialog directoryChooserDialog =
                        new DirectoryChooserDialog(TestForm.this,
                                new DirectoryChooserDialog.ChosenDirectoryListener() {
                                    @Override
                                    public void onChosenDir(String chosenDir) {
                                        myLog(LOG_TAG,"chosenDir = " + chosenDir);
                                        videopath = chosenDir;
                                        SharedPreferences.Editor prefsEditor = settings.edit();
                                        prefsEditor.putString("videopath", videopath);
                                        prefsEditor.commit();

                                        checkAndColor();
                                        viewRefresh();

                                    }
                                });
                directoryChooserDialog.setNewFolderEnabled(false);
                // The chooser starts at the stored path and falls back to the external storage
                // root if that call throws.
                try {
                    directoryChooserDialog.chooseDirectory(videopath);
                } catch (Exception e) {
                    directoryChooserDialog.chooseDirectory(Environment.getExternalStorageDirectory().toString());
                }
            } // if(which==1)
            if (which == 2) {
                if (videopath.equals("")) {
                    Toast.makeText(getApplicationContext(),
                            "У упражнения не было ссылки на видео", Toast.LENGTH_SHORT).show();
                } else {
                    videopath = "";
                    SharedPreferences.Editor prefsEditor = settings.edit();
                    prefsEditor.putString("videopath", videopath);
                    prefsEditor.commit();
                    Toast.makeText(getApplicationContext(),
                            "Ссылка на видео удалена", Toast.LENGTH_SHORT).show();
                }
            }

            checkAndColor();
            viewRefresh();
        }
    }; // videoClickListener

    /**
     * Switching the corrections checkbox updates "bUprUsePopravki" and the flag text in the stored
     * string. replace changes every occurrence, so "~false~3~с~…" becomes "~true~3~с~…". Turning
     * it on for an exercise outside the corrections table shows a warning unless it was dismissed
     * for good. The toggle flag stops viewRefresh from setting the checkbox back.
     */
    CompoundButton.OnCheckedChangeListener myCheckChangeList = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int viewId = buttonView.getId();
            String sPopravki = settings.getString("popravki","");
            SharedPreferences.Editor prefsEditor = settings.edit();
            if (viewId == R.id.chbPopravkiFT) {
                prefsEditor.putBoolean("bUprUsePopravki", isChecked);
                if (isChecked == true) {
                    sPopravki = sPopravki.replace("false", "true");
                } else {
                    sPopravki = sPopravki.replace("true", "false");
                }
                popravki = sPopravki;
                prefsEditor.putString("popravki", sPopravki);
                if (!(settings.getBoolean("bSkipAlertUprCantPopravki", false) == true || settings.getBoolean("bUprCanPopravki", false) == true) && isChecked == true) {
                    removeDialog(DIALOG_UPR_CANT_HAS_POPRAVKI);
                    showDialog(DIALOG_UPR_CANT_HAS_POPRAVKI);
                }
            } // if(viewId==R.id.chbPopravkiFT)
            prefsEditor.commit();
            refresh_from_listener_toggle = true;
            viewRefresh();
        }
    };// myCheckChangeList


    /**
     * On a spinner pick, reads ball and result from the row map, moves the highlight to the new
     * score, recolours the selected view's texts (white, with children 1 and 2 light gray) and
     * saves the position, ball and result. Any problem while recolouring is ignored.
     */
    AdapterView.OnItemSelectedListener islPickBall = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View itemSelected,
                                   int selectedItemPosition, long selectedId)
        {
        myLog(LOG_TAG,"islPickBall");
        HashMap<String, Object> row = (HashMap<String, Object>) parent.getItemAtPosition(selectedItemPosition);

        ball_index = selectedItemPosition;
        ball = row.get(R_BALL).toString();
        result = row.get(R_REZULT).toString();

        y_highlight = Integer.parseInt(ball);
        highLightedPoint(x_highlight, y_highlight, seriesFormat[6]);

        // раскрашиваем подписи выбранного элемента спиннера
        try{
        LinearLayout itemSpinnerAsLL = (LinearLayout) parent.getChildAt(0);

        int count = itemSpinnerAsLL.getChildCount();

        for (int i = 0; i < count; i++) {
            View elem = itemSpinnerAsLL.getChildAt(i);
            if (elem instanceof TextView)
            {((TextView)elem).setTextColor(Color.WHITE);
                if (i == 1 || i == 2) {
                    ((TextView)elem).setTextColor(Color.LTGRAY);
                }
            }
        }
        } catch(Exception e){

        }



        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putInt("ball_index", ball_index);
        prefsEditor.putString("ball", ball);
        prefsEditor.putString("result", result);
        prefsEditor.commit();
        plot.redraw();

        }

        @Override
        public void onNothingSelected (AdapterView < ? > arg0){
        }
        };//islPickBall

    @Override
    public void onDestroy(){
        myLog(LOG_TAG,"onDestroy()");
        super.onDestroy();
        db.close();
    }

    /**
     * "MyTheme" values "1", "2" and "3" pick a theme; "0" or any other value keeps the manifest
     * theme. It has to run before super.onCreate.
     */
    public void initTheme(){
        if (settings.getString("MyTheme", "0").equals("0")) {
        }
        if (settings.getString("MyTheme", "0").equals("1")) {
            setTheme(R.style.AppCompat);
        }
        if (settings.getString("MyTheme", "0").equals("2")) {
            setTheme(R.style.BlackTheme);
        }

        if (settings.getString("MyTheme", "0").equals("3")) {
            setTheme(R.style.LightTheme);
        }

    }

    /**
     * All logging goes through here, so the body alone decides whether the myLog calls produce
     * output.
     */
    public void myLog(String strTag,String strText){
// Ничего не делаем чтобы не тратить ресурсы
        }


        String syntezPopravki(){
                return "";
                }
        }//class TestForm.java
