/*
 * Edits one achievement record: a sportsman, a date, a name and five sport categories, each able
 * to hold one chosen test result. The record lives in a flat String array ach whose slots are
 * mirrored to shared preferences under keys ach_0 onward. onCreate unpacks it into header fields
 * and five parallel per-category arrays, and fillAch packs them back, rescoring total, level and
 * mark from the database normative and saving whenever a slot changed. Menu toggles, row clicks,
 * dialogs and results from TestForm and TestList update those arrays, then call fillBallItog and
 * viewRefresh, which redraws and calls fillAch. Confirming the protocol dialog returns ach to the
 * caller.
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
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * State is shared through fields by the lifecycle methods, listeners and dialogs. The five-element
 * arrays are indexed by category position 0 to 4, in the same order as categSports, categEnabled,
 * CATEG_COLORS and the five menu items.
 */
public class AchivementForm extends AppCompatActivity {

    TextView tvNameFA, tvDateFA, tvSportsmanFA, tvBallItogFA, tvLevelFA,
            tvMakeFA, tvUpr, tvEdIzm,
            tvDateRTfA, tvUprRTfA, tvBallRTfA, tvResultRTfA, tvEdIzmRTfA, tvMakeRTfA,
            tvBall1AF, tvBall2AF, tvBall3AF, tvBall4AF, tvBall5AF,
            tvMake1AF, tvMake2AF, tvMake3AF, tvMake4AF, tvMake5AF,
            tvEdIzm1AF, tvEdIzm2AF, tvEdIzm3AF, tvEdIzm4AF, tvEdIzm5AF,
            tvResult1AF, tvResult2AF, tvResult3AF, tvResult4AF, tvResult5AF,
            tvUpr1AF, tvUpr2AF, tvUpr3AF, tvUpr4AF, tvUpr5AF,
            tvDate1AF, tvDate2AF, tvDate3AF, tvDate4AF, tvDate5AF, tvSave,
            tvMakeNameFA, tvLevelNameFA, tvTo100BallsFA, tvUprCountFA;
    LinearLayout llTo100BallsFA;
    ListView listView;
    ListView lvUprs;
    ImageButton ibCancel;
    ImageButton ibSave;
    ActionMode actionMode;
    private AdView mAdView;
    Menu m;
    MenuItem itemSila, itemVinos, itemBystrota, itemLovkost, itemVPN;
    private ArrayList<HashMap<String, Object>> mCatList;
    SimpleAdapter adapter;
    DBHandler db;
    String[] edIzmesOfPerson;
    String[] upresOfPerson;
    String[] rezultesOfPerson;
    String[] ballesOfPerson;
    String[] datesOfPerson;
    String[] makesOfPerson;
    String[] popravkiOfPerson;
    private static final String KEY_CATEGVS = "categvs";
    private static final String KEY_CATEGFORCE = "categforce";
    final String S_GENDER = "gender";
    final String S_CATEG_VS = "categVS";
    final String S_CATEG_FORCE = "categForce";
    final String S_SPORTSMAN = "sportsman";
    final String S_NAMES = "names";
    final String S_ACHIVEMENT = "achivement";
    final String S_SYSTEM_LANGUAGE = "system_language";
    final String S_TITLE = "title";
    ArrayList<Product> products = new ArrayList<Product>();
    /**
     * categ holds the category name of the last clicked row. DIALOG_UPRS and the
     * REQUEST_CODE_TEST_ADD result read it to decide which category slot to fill.
     */
    String gender = "М", categ = "СИЛА",
            upr = "Упражнение N 1 сгибание и разгибание рук в упоре лежа";
    private static final String TITLE = "catname";
    private static final String ICON = "icon";
    private static final String DESCRIPTION = "description";

    private static final String R_ID = "row_id";
    private static final String R_NAME = "row_name";
    private static final String R_DATE = "row_date";
    private static final String R_UPR_PLUS = "row_upr_plu";
    private static final String R_RESULT_PLUS = "row_result_plus";
    private static final String S_ORDER_PERSON = "order_person";
    private static final String S_ORDER_PERSON_BY = "order_person_by";
    private static final String S_ORDER_TEST = "order_test";
    private static final String S_ORDER_TEST_BY = "order_test_by";
    private static final String S_ORDER_ACH = "order_ach";
    private static final String S_ORDER_ACH_BY = "order_ach_by";
    private static final String O_UP = "up";
    private static final String O_DOWN = "down";
    private static final String O_BY_NAME = "by_name";
    private static final String O_BY_DATE = "by_date";
    private static final String O_BY_BALL = "by_ball";
    private static final String LOG_TAG = "nagrudnomer1MyLogs";
    final int DIALOG = 1;
    boolean changed = false;
    String categForce, categVS;
    int sportNumber = 0;
    final int REQUEST_CODE_GENDER = 1000;
    final int REQUEST_CODE_CATEG = 1001;
    final int REQUEST_CODE_UPR = 1002;
    final int REQUEST_CODE_TEST_ADD = 10000;
    final int REQUEST_CODE_TESTFORM_EDIT = 10001;
    final int REQUEST_CODE_ACH_ADD = 2200;
    final int REQUEST_CODE_ACH_EDIT = 2201;
    SharedPreferences settings;
    final int DIALOG_NAME = 1;
    final int DIALOG_COUNT = 2;
    final int DIALOG_SPORTSMEN = 3;
    final int DIALOG_UPRS = 4;
    final int DIALOG_PROTOCOL = 5;
    String sNameFA, sDateFA, sLevelFA, sBallItogFA, sMakeFA, sSportsmanFA;
    EditText et;
    String[] sportsmens;    String achValid;
    AlertDialog.Builder adb;
    View view;
    AlertDialog dialog;
    /**
     * testID is the database id of the test matched for the last clicked row. onActivityResult
     * writes an edited test back under it, or replaces it with the id that TestList returns.
     */
    String testID;
    String ID;
    String orderPerson,
            orderPersonBy,
            orderTest,
            orderTestBy,
            orderAch,
            orderAchBy,
            orderPerson_new,
            orderPersonBy_new,
            orderTest_new,
            orderTestBy_new,
            orderAch_new,
            orderAchBy_new;
    String sUprCountFA;
    int requestCode;
    int ball_index;
    /**
     * ach_old is the snapshot of ach taken at the end of onCreate. fillAch compares against it,
     * and nothing refreshes it afterwards.
     */
    String[] normativ,categSports, tests, balls,    ach_old;
    private Locale myLocale;
    String[] sports;
    String[] sportImages;
    String[] categImages;
    String[] genderImages;
    /**
     * These arrays hold one value per category position. An empty string in balles marks a
     * category with no chosen test, and the list, the totals and the protocol texts all treat such
     * a category as missing.
     */
    String[] makes,results,rezultes,balles,edIzmes,popravki,nns,dates,upres;
    /**
     * categEnabled entries are compared with the literal "true" almost everywhere;
     * getListUpresLeave compares them with "false" instead.
     */
    String uprimg,categEnabled[] ;
    /**
     * shift offsets every named slot in ach. With shift 2 the array has 94 slots, and slot 0 holds
     * the record id.
     */
    int shift;
    ImageView ivUpr,ivGender,ivCateg;
    /**
     * Layout of ach with shift 2: slot 1 and slot 14 sportsman, 2 date, 3 name, 4 exercise count,
     * 5 total, 6 level, 7 mark, 8 to 12 categEnabled, 20 categVS, 21 categForce, 93 achValid.
     * Category k puts popravki at 13+16k, nn at 19+16k, date at 22+16k, and exercise, result,
     * ball, unit and make at 24+16k through 28+16k.
     */
    String[] ach;

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {

            // settings must be assigned before initTheme and fillArr read it. The theme only takes
            // effect if it is set before the layout is inflated.
            settings = PreferenceManager.getDefaultSharedPreferences(this);
            initTheme();
        // Clears the stored configuration-trouble flag. getConfigTroubleFound treats a missing key
        // as true, so writing false here is what enables the menu items and the save button.
        setConfigTroubleFound(false);

        super.onCreate(savedInstanceState);
        myLog(LOG_TAG, "onCreate()");
        setContentView(R.layout.form_achivement);
        // db is still null on a fresh instance, so this close throws and the empty catch swallows
        // the exception before the handler is created.
        try {
            db.close();
        } catch (Exception e) {
        }
        db = new DBHandler(this);

        // This sort order is used when DIALOG_SPORTSMEN lists persons.
        orderPerson = settings.getString(S_ORDER_PERSON, O_UP);
        orderPersonBy = settings.getString(S_ORDER_PERSON_BY, O_BY_NAME);//по фио
        nns = new String[5];
        dates = new String[5];
        upres = new String[5];
        rezultes = new String[5];
        balles = new String[5];
        edIzmes = new String[5];
        popravki = new String[5];
        makes = new String[5];
        categEnabled = new String[5];

        categSports = new String[5];
        shift = 2;

        // fillArr can return fewer than five names when the config is not the default one.
        // categSports is therefore padded with empty names, so that indexes 0 to 4 stay valid
        // everywhere.
        CATEG_COLORS = fillArr(R.array.categColors);
        String s[] = fillArr(R.array.categSport);
        categSports = s;
        if (categSports.length<5) {
            categSports = new String[5];
            for (int i = 0; i < 5; i++) {
                if (i<s.length)
                categSports[i] = s[i];
                else
                    categSports[i]="";
            }
        }


        // Loads all 94 slots. A key that was never written reads as an empty string.
        ach = new String[shift+92];
        for (int j = 0; j < ach.length; j++) {
            ach[j] = settings.getString("ach_"+Integer.toString(j), "");
            myLog(LOG_TAG,"ach["+j+"] = "+ach[j]);
        }
        ID = ach[0];
        sSportsmanFA = ach[shift-1];
        sDateFA = ach[shift+0];
        sNameFA = ach[shift+1];
        sUprCountFA = ach[shift+2];
        sBallItogFA = ach[shift+3];
        sLevelFA = ach[shift+4];
        sMakeFA = ach[shift+5];

        categEnabled[0] = ach[shift+6];
        categEnabled[1] = ach[shift+7];
        categEnabled[2] = ach[shift+8];
        categEnabled[3] = ach[shift+9];
        categEnabled[4] = ach[shift+10];

        // ach[14] replaces the sportsman read from ach[1]; fillAch writes the same value to both
        // slots.
        sSportsmanFA = ach[shift+12];
        categVS = ach[shift+18];
        categForce = ach[shift+19];
        achValid = ach[shift+91];

        int cnt = 0;
        // The loop runs for i = 24, 40, 56, 72 and 88, once per category. The next step, 104,
        // exceeds the length of 94.
        for (int i = shift+22;
                 i <= ach.length;
                 i += 16) {
            nns[cnt] = ach[i-5];
            dates[cnt] = ach[i-2];
            upres[cnt] = ach[i];
            rezultes[cnt] = ach[i+1];
            balles[cnt] = ach[i+2];
            edIzmes[cnt] = ach[i+3];
            popravki[cnt] = ach[i-11];
            makes[cnt] = ach[i+4];

            cnt++;
        }
// Only launches without extras look at first_run. The flag is cleared at the end of this block in
// either case, so later launches without extras reuse the stored slots.
if (getIntent().getExtras()==null){

        if (settings.getBoolean("first_run", true)) {
            ID = ach[0];
            sSportsmanFA = settings.getString("sportsman", getResources().getString(R.string.field_new_sportsman));
            sDateFA = getCurrentDate();
            sNameFA = getResources().getString(R.string.field_new_achivement);

            sBallItogFA = getResources().getString(R.string.field_net);
            sLevelFA = getResources().getString(R.string.field_no_level);
            sMakeFA = getResources().getString(R.string.field_neud);
            // The sportsman's two categories are looked up by name, and together they select the
            // normative row used below.
            categVS = db.getFieldByPersonName(KEY_CATEGVS, sSportsmanFA);
            categForce = db.getFieldByPersonName(KEY_CATEGFORCE, sSportsmanFA);

            achValid = getResources().getString(R.string.field_false);

            // Categories 0 and 1 start enabled and 2 to 4 start disabled. The normative flags at
            // 29 to 33 then override this: "+" enables, "0" disables, and "?" at 31 also enables
            // category 2.
            categEnabled[0] = getResources().getString(R.string.field_true);
            categEnabled[1] = getResources().getString(R.string.field_true);
            categEnabled[2] = getResources().getString(R.string.field_false);
            categEnabled[3] = getResources().getString(R.string.field_false);
            categEnabled[4] = getResources().getString(R.string.field_false);


            normativ = db.getNormativ(categForce, categVS);
            // normativ[28] is the required exercise count, which getLevel later compares with the
            // count the user selected.
            sUprCountFA = normativ[28];
            if (normativ[29].equals("+"))
                categEnabled[0] = getResources().getString(R.string.field_true);
            if (normativ[30].equals("+"))
                categEnabled[1] = getResources().getString(R.string.field_true);
            if (normativ[31].equals("+"))
                categEnabled[2] = getResources().getString(R.string.field_true);
            if (normativ[32].equals("+"))
                categEnabled[3] = getResources().getString(R.string.field_true);
            if (normativ[33].equals("+"))
                categEnabled[4] = getResources().getString(R.string.field_true);

            if (normativ[31].equals("?"))
                categEnabled[2] = getResources().getString(R.string.field_true);
            if (normativ[29].equals("0"))
                categEnabled[0] = getResources().getString(R.string.field_false);
            if (normativ[30].equals("0"))
                categEnabled[1] = getResources().getString(R.string.field_false);
            if (normativ[31].equals("0"))
                categEnabled[2] = getResources().getString(R.string.field_false);
            if (normativ[32].equals("0"))
                categEnabled[3] = getResources().getString(R.string.field_false);
            if (normativ[33].equals("0"))
                categEnabled[4] = getResources().getString(R.string.field_false);

            // Blanks all five category slots, so a new record starts with no chosen tests.
            cnt = 0;
            for (int i = shift + 22;
                     i <= ach.length;
                     i += 16) {
                nns[cnt] = "";
                dates[cnt] = "";
                upres[cnt] = "";
                rezultes[cnt] = "";
                balles[cnt] = "";
                edIzmes[cnt] = "";
                popravki[cnt] = "";
                makes[cnt] = "";

                cnt++;
            }
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("first_run", false);
        editor.commit();
}

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.ok_cancel_menu, null);
        actionBar.setCustomView(v);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Copies element references, so ach_old holds the very String objects that ach holds at
        // this point.
        ach_old = new String[ach.length];
        for (int j = 0; j < ach.length; j++) {
            ach_old[j] = ach[j];
        }


        // Writes the slots back as read, so every ach_ key exists (a missing one as ""). The
        // defaults above are held in the fields and reach ach only through fillAch.
        SharedPreferences.Editor editor = settings.edit();
        for (int j = 0; j < ach.length; j++) {
            editor.putString("ach_" + Integer.toString(j), ach[j]);
        }
        editor.commit();


    }

    /**
     * Builds a managed dialog by id. DIALOG_PROTOCOL and DIALOG_UPRS are removed before each
     * showDialog, so they are rebuilt from the current fields every time. The name dialog is built
     * once and then reused, so its EditText keeps whatever was last typed.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        myLog(LOG_TAG, "onCreateDialog()");

        adb= new AlertDialog.Builder(this);
        if (id==DIALOG_PROTOCOL) {
            view = (LinearLayout) getLayoutInflater().inflate(R.layout.protocol_dialog, null);
            // The normative is reloaded because getListUpresForTest reads its flags at 28, 32 and
            // 33. getListUpresLeave and the threshold lists also read the normativ field.
            normativ = db.getNormativ(categForce, categVS);

            TextView tvNamePD = (TextView) view.findViewById(R.id.tvNamePD);
            TextView tvSportsmanPD = (TextView) view.findViewById(R.id.tvSportsmanPD);

            TextView tvBallPD = (TextView) view.findViewById(R.id.tvBallPD);
            TextView tvMakePD = (TextView) view.findViewById(R.id.tvMakePD);
            TextView tvLevelPD = (TextView) view.findViewById(R.id.tvLevelPD);

            TextView tvPorogDonePD = (TextView) view.findViewById(R.id.tvPorogDonePD);
            TextView tvPorogLeavePD = (TextView) view.findViewById(R.id.tvPorogLeavePD);
            TextView tvUpresPD = (TextView) view.findViewById(R.id.tvUpresPD);
            TextView tvUpresDonePD = (TextView) view.findViewById(R.id.tvUpresDonePD);
            TextView tvUpresLeavePD = (TextView) view.findViewById(R.id.tvUpresLeavePD);

            tvNamePD.setText(sNameFA);
            tvSportsmanPD.setText(sSportsmanFA);
            tvBallPD.setText(sBallItogFA);

            tvMakePD.setText(sMakeFA);
            tvLevelPD.setText(sLevelFA);

            tvPorogDonePD.setText(getListUpresDonePorog());
            tvPorogLeavePD.setText(getListUpresLeavePorog());
            tvUpresPD.setText(getListUpresForTest(normativ));
            tvUpresDonePD.setText(getListUpresDone());
            tvUpresLeavePD.setText(getListUpresLeave());

            adb.setTitle(getResources().getString(R.string.title_save_result));
            adb.setView(view).setPositiveButton(getResources().getString(R.string.btn_save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog(DIALOG_PROTOCOL);
                            Intent intent = new Intent();
myLog("nagrudnomer1MyLogs","ach.length = "+ach.length);
                            // Returns the whole ach array under S_ACHIVEMENT. It holds the slots
                            // as of the last fillAch call, which the latest viewRefresh made.
                            intent.putExtra(S_ACHIVEMENT, ach);
                            setResult(RESULT_OK, intent);
                            finish();

                        }
                    }
            ).setNegativeButton(getResources().getString(R.string.btn_otmena), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog(DIALOG_PROTOCOL);
                }
            });
        }
        // Lists the sportsman's stored tests for the clicked category. Each row's id leads back to
        // the full test record on click.
        if (id == DIALOG_UPRS) {
            view = (RelativeLayout) getLayoutInflater().inflate(R.layout.listviewby, null);
            mCatList = new ArrayList<HashMap<String, Object>>();
            String[] tests = db.getTestByPersonNameByCateg(sSportsmanFA,categ);
            datesOfPerson = new String[tests.length];
            upresOfPerson = new String[tests.length];
            rezultesOfPerson = new String[tests.length];
            ballesOfPerson = new String[tests.length];
            edIzmesOfPerson = new String[tests.length];
            popravkiOfPerson = new String[tests.length];
            makesOfPerson = new String[tests.length];
            int i=0;
            for (String stest : tests) {
                HashMap<String, Object> hm = new HashMap<String, Object>();
                // Each record is a '#'-separated string; field 0 is the id, 4 popravki, 10 date,
                // 12 exercise, 13 result, 14 ball and 15 unit.
                String s[] = stest.split("#");
                datesOfPerson[i]=s[10];
                upresOfPerson[i]=s[12];
                rezultesOfPerson[i]=s[13];
                ballesOfPerson[i]=s[14];
                edIzmesOfPerson[i]=s[15];
                popravkiOfPerson[i]=s[4];
                makesOfPerson[i]="Нет";

                hm.put(R_ID, s[0]);
                hm.put(R_NAME, sSportsmanFA);
                hm.put(R_DATE, s[10]);
                hm.put(R_UPR_PLUS, s[12]);
                hm.put(R_RESULT_PLUS, s[13]);

                mCatList.add(hm);
                i++;
            }

            SimpleAdapter adapter = new SimpleAdapter(this, mCatList, R.layout.row_test_newest,
                    new String[] {R_ID, R_NAME, R_DATE, R_RESULT_PLUS, R_UPR_PLUS},
                    new int[] {R.id.tvNUprRT, R.id.tvNameRT, R.id.tvDateRT, R.id.tvResultRT,R.id.tvNUprRT});

            lvUprs = (ListView) view.findViewById(R.id.listViewBy);
            lvUprs.setAdapter(adapter);

            lvUprs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int index;
                    myLog(LOG_TAG, "itemClickListener");
                    Map item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                    // Loads the full test by id. Fields 4, 7, 10 and 12 to 15 fill the category
                    // slot, and the mark is reset to field_net.
                    ID = item.get(R_ID).toString();
                    String[] test = db.getTestById(ID);

                    // index is the position in categSports whose name equals categ. The checks run
                    // in order, so a later equal name wins.
                    if (categ.equals(categSports[0])) index = 0; else index = 9;
                    if (categ.equals(categSports[1])) index = 1;
                    if (categ.equals(categSports[2])) index = 2;
                    if (categ.equals(categSports[3])) index = 3;
                    if (categ.equals(categSports[4])) index = 4;
                    nns[index]=test[7];
                    dates[index]=test[10];
                    upres[index]=test[12];
                    rezultes[index]=test[13];
                    balles[index]=test[14];
                    edIzmes[index]=test[15];
                    popravki[index]=test[4];
                    makes[index]=getResources().getString(R.string.field_net);

                    // The total is recomputed before viewRefresh, so that fillAch, which
                    // viewRefresh calls, scores the new value.
                    dismissDialog(DIALOG_UPRS);
                    fillBallItog();
                    viewRefresh();

                }
            });
            adb.setView(view);

            adb.setTitle(getResources().getString(R.string.title_vibor_upr)+" ("+categ+"), ("+sSportsmanFA+")");
        }
        // oclNames only assigns sSportsmanFA; the shown name changes at the next viewRefresh.
        if (id==DIALOG_SPORTSMEN) {
            db.getAllPersones(orderPerson, orderPersonBy);
            sportsmens = db.getNames();
            adb.setTitle(getResources().getString(R.string.title_vibor_sportsman_for_ach));
            adb.setItems(sportsmens, oclNames);
        }

        if (id == DIALOG_NAME) {

            // The cursor is placed after the current name, so typing appends to it.
            et = new EditText(this);
            et.setText(sNameFA);
            int pos = et.length();
            Editable etext = et.getText();
            Selection.setSelection(etext, pos);

            adb.setTitle(getResources().getString(R.string.title_vvod_ach_name));
            adb.setView(et)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.btn_save),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // '#' separates fields in the '#'-split records, so a name
                                    // containing it is refused and sNameFA stays as it was. An empty
                                    // name is stored as a fixed placeholder.
                                    if (et.getText().toString().contains("#")) {
                                        Toast.makeText(getApplicationContext(),
                                                "Использование спецсимвола решетки (#) недопустимо.\n ",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (et.getText().toString().equals(""))
                                            sNameFA = "Пусто";
                                        else sNameFA = et.getText().toString();
                                        // The name is also stored under S_NAMES, apart from the
                                        // ach slot that fillAch writes.
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putString(S_NAMES, sNameFA);
                                        editor.commit();
                                        tvNameFA.setText(sNameFA);
                                        dismissDialog(DIALOG_NAME);
                                        fillAch();
                                    }
                                }
                            }
                    )
                    .setNegativeButton(getResources().getString(R.string.btn_otmena),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dismissDialog(DIALOG_NAME);
                                }
                            }
                    );
        }
        dialog = adb.create();
        if (id == DIALOG_NAME) {
            // Устанавливаем Listener на EditText
            final AlertDialog nameDialog = dialog;
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Показываем клавиатуру
                        nameDialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
        }
        return dialog;
    }



    /**
     * Menu items map to category positions: itemSila 0, itemVinos 1, itemBystrota 2, itemLovkost 3
     * and itemVPN 4. Under a non-default config, each title comes from categSport_index_N, and an
     * item is hidden when getString returns the sentinel default, meaning the key is absent. Check
     * marks mirror categEnabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.categ_sport_menu, menu);
        m = menu;
        itemSila = m.findItem(R.id.itemSila);
        itemVinos = m.findItem(R.id.itemVinos);
        itemBystrota = m.findItem(R.id.itemBystrota);
        itemLovkost = m.findItem(R.id.itemLovkost);
        itemVPN = m.findItem(R.id.itemVPN);
        if (!settings.getString("configName", "default").equals("default")) {
            itemSila.setTitle(settings.getString("categSport_index_0", itemSila.getTitle().toString()));
            itemVinos.setTitle(settings.getString("categSport_index_1", itemVinos.getTitle().toString()));
            itemBystrota.setTitle(settings.getString("categSport_index_2", itemBystrota.getTitle().toString()));
            itemLovkost.setTitle(settings.getString("categSport_index_3", itemLovkost.getTitle().toString()));
            itemVPN.setTitle(settings.getString("categSport_index_4", itemVPN.getTitle().toString()));

            if (settings.getString("categSport_index_0", "ни хрена нет").equals("ни хрена нет"))
                itemSila.setVisible(false);
            else
                itemSila.setVisible(true);
            if (settings.getString("categSport_index_1", "ни хрена нет").equals("ни хрена нет"))
                itemVinos.setVisible(false);
            else
                itemVinos.setVisible(true);
            if (settings.getString("categSport_index_2", "ни хрена нет").equals("ни хрена нет"))
                itemBystrota.setVisible(false);
            else
                itemBystrota.setVisible(true);
            if (settings.getString("categSport_index_3", "ни хрена нет").equals("ни хрена нет"))
                itemLovkost.setVisible(false);
            else
                itemLovkost.setVisible(true);
            if (settings.getString("categSport_index_4", "ни хрена нет").equals("ни хрена нет"))
                itemVPN.setVisible(false);
            else
                itemVPN.setVisible(true);
        } else {

            itemSila.setVisible(true);
            itemVinos.setVisible(true);
            itemBystrota.setVisible(true);
            itemLovkost.setVisible(true);
            itemVPN.setVisible(true);

        }
        if (categEnabled[0].equals("true")) itemSila.setChecked(true); else itemSila.setChecked(false);
        if (categEnabled[1].equals("true")) itemVinos.setChecked(true); else itemVinos.setChecked(false);
        if (categEnabled[2].equals("true")) itemBystrota.setChecked(true); else itemBystrota.setChecked(false);
        if (categEnabled[3].equals("true")) itemLovkost.setChecked(true); else itemLovkost.setChecked(false);
        if (categEnabled[4].equals("true")) itemVPN.setChecked(true); else itemVPN.setChecked(false);
        // Every getConfigTroubleFound call can show its own toast, so this block can raise five
        // toasts at once.
        itemSila.setEnabled(!getConfigTroubleFound());
        itemVinos.setEnabled(!getConfigTroubleFound());
        itemBystrota.setEnabled(!getConfigTroubleFound());
        itemLovkost.setEnabled(!getConfigTroubleFound());
        itemVPN.setEnabled(!getConfigTroubleFound());

        return true;
    }
    /**
     * Holds one color string per category position, which Color.parseColor reads in MyViewBinder;
     * it is loaded through fillArr in onCreate.
     */
    String[] CATEG_COLORS;

    /**
     * Views and listeners are looked up again on every resume. viewRefresh then fills them, and
     * any exception it throws sets the configuration-trouble flag instead of ending the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        myLog(LOG_TAG, "onResume()");



        tvDateFA = (TextView) findViewById(R.id.tvDateFA);
        tvLevelNameFA = (TextView) findViewById(R.id.tvLevelNameFA);
        tvMakeNameFA = (TextView) findViewById(R.id.tvMakeNameFA);
        tvTo100BallsFA = (TextView) findViewById(R.id.tvTo100BallsFA);
        llTo100BallsFA = (LinearLayout) findViewById(R.id.llTo100BallsFA);
        tvSportsmanFA = (TextView) findViewById(R.id.tvSportsmanFA);
        tvNameFA = (TextView) findViewById(R.id.tvNameFA);

        tvBallItogFA = (TextView) findViewById(R.id.tvBallItogFA);
        tvLevelFA = (TextView) findViewById(R.id.tvLevelFA);
        tvMakeFA = (TextView) findViewById(R.id.tvMakeFA);
        tvUprRTfA = (TextView) findViewById(R.id.tvUprRTfA);
        tvDateRTfA = (TextView) findViewById(R.id.tvDateRTfA);
        tvBallRTfA = (TextView) findViewById(R.id.tvBallRTfA);
        tvResultRTfA = (TextView) findViewById(R.id.tvResultRTfA);
        tvEdIzmRTfA = (TextView) findViewById(R.id.tvEdIzmRTfA);
        ibCancel = (ImageButton) findViewById(R.id.ibCancel);
        tvSave = (TextView) findViewById(R.id.tvSave);

        tvSave.setOnClickListener(oclOkCancel);
        ibCancel.setOnClickListener(oclOkCancel);

        tvNameFA.setOnClickListener(oclListUniversal);
        tvDateFA.setOnClickListener(oclListUniversal);

        tvBallItogFA = (TextView) findViewById(R.id.tvBallItogFA);
        tvLevelFA = (TextView) findViewById(R.id.tvLevelFA);
        tvMakeFA = (TextView) findViewById(R.id.tvMakeFA);
        listView = (ListView) findViewById(R.id.lvFA);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        // The language comes from S_SYSTEM_LANGUAGE, falling back to the current locale when that
        // key is absent or empty. It is applied to the default locale and to the base resources
        // before viewRefresh reads any strings.
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        String lang = getResources().getConfiguration().locale.getLanguage();
        lang = settings.getString(S_SYSTEM_LANGUAGE,lang);
        if (lang.equals("")) lang = getResources().getConfiguration().locale.getLanguage();

        myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getBaseContext().getResources()
                .updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
        try {
            viewRefresh();
        }
        catch (Exception e){
            setConfigTroubleFound(true);
        }




    }
    /**
     * Persists the flag first. commit writes synchronously, so the read below sees the new value,
     * and the toast appears only when the flag is now true and bShowConfigTroubleToast is not
     * turned off.
     */
    void setConfigTroubleFound(boolean bConfigTroubleFound){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("configTroubleFound", bConfigTroubleFound);
        editor.commit();
        if (settings.getBoolean("bShowConfigTroubleToast", true) &&
                settings.getBoolean("configTroubleFound", true))
            Toast.makeText(getApplicationContext(),
                    "Ошибка в конфигурации", Toast.LENGTH_SHORT).show();;
    }
    /**
     * Returns the stored flag, defaulting to true if it was never written. Each call that finds
     * the flag set may also show the error toast.
     */
    boolean getConfigTroubleFound(){
        if (settings.getBoolean("bShowConfigTroubleToast", true) &&
                settings.getBoolean("configTroubleFound", true))
            Toast.makeText(getApplicationContext(),
                "Ошибка в конфигурации", Toast.LENGTH_SHORT).show();
        return settings.getBoolean("configTroubleFound", true);
    }

    /**
     * Shared click handler for the header fields, dispatched on view id. onResume attaches it only
     * to tvNameFA and tvDateFA.
     */
    View.OnClickListener oclListUniversal = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myLog(LOG_TAG, "oclListUniversal()");
            if (view.getId()==R.id.tvNameFA) {
                showDialog(DIALOG_NAME);//ввод вручную
            }
            if (view.getId()==R.id.tvSportsmanFA) showDialog(DIALOG_SPORTSMEN);
            if (view.getId()==R.id.tvDateFA){

                // Получаем текущую дату
                Calendar calendar = Calendar.getInstance();

                // Создаем DatePickerDialog и возвращаем полученную пользователем дату
                DatePickerDialog datePickerDialog = new DatePickerDialog(AchivementForm.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year,
                                                  int month, int day) {
                                // month is zero-based, so adding 101 and dropping the first digit
                                // gives a two-digit month: month 2 gives 103, then "03". The day
                                // works the same way, so 5 gives 105, then "05".
                                String mo = Integer.toString(month+100+1).substring(1);
                                String d = Integer.toString(day+100).substring(1);
                                sDateFA = year+"-"+mo+"-"+d;
                                tvDateFA.setText(sDateFA);
                                fillAch();
                            }

                        }
                        // Устанавливаем текущие значения для года, месяца и дня
                        , calendar.get(Calendar.YEAR)
                        , calendar.get(Calendar.MONTH)
                        , calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.setTitle(getResources().getString(R.string.title_data_proverki));


                // Установим кнопку для применения выбранной даты
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.btn_primenit),
                        datePickerDialog);
                // Кнопку отмены
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btn_otmena),
                        datePickerDialog);
                // Opens the picker on the shown date. tvDateFA must hold year, one-based month and
                // day separated by '-', or parseInt throws.
                datePickerDialog.updateDate(Integer.parseInt(tvDateFA.getText().toString().split("-")[0]),
                        Integer.parseInt(tvDateFA.getText().toString().split("-")[1])-1,
                        Integer.parseInt(tvDateFA.getText().toString().split("-")[2]));
                datePickerDialog.show();
            }
        }
    };

    DialogInterface.OnClickListener oclNames = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            sSportsmanFA = sportsmens[which];

        }
    };

    /**
     * Cancel finishes without setting a result, so the caller receives RESULT_CANCELED. Save is
     * blocked while the configuration-trouble flag is set; otherwise it rebuilds and shows the
     * protocol dialog.
     */
    View.OnClickListener oclOkCancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ibCancel) {
                finish();
            } else if (id == R.id.tvSave && !getConfigTroubleFound()) {
                removeDialog(DIALOG_PROTOCOL);
                showDialog(DIALOG_PROTOCOL);
            }
        }
    };

    /**
     * Rebuilds the list from the per-category arrays and then calls fillAch. The total, level and
     * mark views are set only after that, so they show whatever fillAch may have just recomputed.
     */
    void viewRefresh(){

        tvDateFA.setText(sDateFA);
        tvSportsmanFA.setText(sSportsmanFA);
        tvNameFA.setText(sNameFA);

        mCatList = new ArrayList<HashMap<String, Object>>();
        String upr;
        for (int i = 0; i < categSports.length; i++) {
            // The short label is the third space-separated word of upres: "Упражнение N 1
            // сгибание..." gives "Упр.№1". Text with fewer than three words throws, and the catch
            // turns that into an empty label.
            try {
                if (upres[i].equals(""))
                    upr = "";
                else
                    upr = "Упр.№" + upres[i].split(" ")[2];
            } catch (Exception e)
            {
                upr = "";
            }
            HashMap<String, Object> hm = new HashMap<String, Object>();
            hm.put("r_categsports", categSports[i]);
            hm.put("r_balles", balles[i]);
            hm.put("r_upres", upres[i]);
            hm.put("r_nupres", upr);
            hm.put("r_nn", nns[i]);
            hm.put("r_dates", dates[i]);
            hm.put("r_rezultes", rezultes[i]);
            hm.put("r_edizmes", edIzmes[i]);
            hm.put("r_popravki", popravki[i]);
            hm.put("r_makes", makes[i]);
            hm.put("r_back_colors", CATEG_COLORS[i]);
            // Disabled categories get no row, so list positions need not equal category positions.
            // The listeners therefore read the category name from the row map, not from the
            // position.
            if (categEnabled[i].equals("true")) mCatList.add(hm);
        }
        // r_popravki and r_makes are stored in the row map but are not bound to any view.
        adapter = new SimpleAdapter(this, mCatList, R.layout.row_test_for_achivement,
                new String[]{"r_categsports", "r_balles","r_upres", "r_nupres", "r_nn", "r_dates", "r_rezultes", "r_edizmes", "r_back_colors"},
                new int[] {R.id.tvCategSportsRTfA, R.id.tvBallRTfA, R.id.tvUprRTfA, R.id.tvNUprRTfA, R.id.tvNNRTfA, R.id.tvDateRTfA, R.id.tvResultRTfA, R.id.tvEdIzmRTfA, R.id.llRowTestForAch});
        adapter.setViewBinder( new MyViewBinder());

        listView.setAdapter(adapter);
// The toast fires when no enabled category has a ball, which includes the case where every
// category is disabled.
boolean bNoTestsFound = true;
for (int i = 0; i < categEnabled.length; i++) {
    if (categEnabled[i].equals("true"))
        if (!balles[i].equals("")) bNoTestsFound = false;
}
if (bNoTestsFound) {
    Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.s_no_upres_selected_Toast), Toast.LENGTH_SHORT).show();
}
        fillAch();
        tvLevelFA.setText(sLevelFA);
        tvMakeFA.setText(sMakeFA);
        tvBallItogFA.setText(sBallItogFA);
        // to100ballov parses tvBallItogFA, so the total must already be set in that view, as the
        // line above does, before it runs.
        if (settings.getBoolean("show100Balls", false)) {
            llTo100BallsFA.setVisibility(View.VISIBLE);
            tvTo100BallsFA.setVisibility(View.VISIBLE);
            tvTo100BallsFA.setText(to100ballov());
        } else {
            llTo100BallsFA.setVisibility(View.GONE);
            tvTo100BallsFA.setVisibility(View.GONE);
        }
        // Under one specific configName, the level label and value are hidden with INVISIBLE, so
        // they still keep their space in the layout.
        if (settings.getString("configName","default").equals("В/С по контракту в ОФСБ")) {
            tvLevelNameFA.setVisibility(View.INVISIBLE);
            tvLevelFA.setVisibility(View.INVISIBLE);
        } else {
            tvLevelNameFA.setVisibility(View.VISIBLE);
            tvLevelFA.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the shown total to a 100-point figure, using a piecewise formula chosen by how many
     * enabled categories have a ball; integer division truncates. With three categories: below 120
     * it is ball*25/120, from 120 it is ball-95, and from 170 it is (ball-170)*25/130+75, so 150
     * gives 55 and 200 gives 80. With four: below 170 ball*25/170, from 170 ball-145, from 230
     * (ball-230)*15/170+85, so 300 gives 91.
     */
    String to100ballov() {
        int ball;
            try {
                ball = Integer.parseInt(tvBallItogFA.getText().toString());
            } catch (Exception e) {
                ball = 0;
            }
            String ret; int categCount = 0;
            for (int i = 0; i < categEnabled.length;i++) {
                if (categEnabled[i].equals("true"))
                    if (!balles[i].equals("")) categCount++;
            }


            if (categCount == 3) {

                ret =  Integer.toString(ball * 25 / 120);
                if (ball >= 120) ret =  Integer.toString(ball-95);
                if (ball >= 170) ret =  Integer.toString((ball - 170) * 25 / 130 + 75);
            } else if (categCount == 4) {
                ret =  Integer.toString(ball * 25 / 170);
                if (ball >= 170) ret =  Integer.toString(ball-145);
                if (ball >= 230) ret =  Integer.toString((ball - 230) * 15 / 170 + 85);

            } else ret = "0";


        // One specific configName replaces the result. With three categories, totals from 247 give
        // ball/3 and lower totals give (ball-82)/2, so 300 gives 100 and 200 gives 59. Any other
        // count gives "0".
        if (settings.getString("configName", "default").equals("В/С по контракту в ОФСБ")) {

            if (categCount == 3) {
                if (ball >= 247)
                    ret = Integer.toString( ball / 3);
                else
                    ret = Integer.toString((ball - 82) / 2);

            } else ret = "0";

        }
        return ret;
    }
    /**
     * A long press opens the row's test for editing in TestForm. The test is found by the row's
     * sportsman, category, ball, exercise, date, result and nn. The first match's id stays in
     * testID for onActivityResult, and the test's fields are handed over through shared
     * preferences.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            myLog(LOG_TAG, "itemClickListener");

            Map item = (HashMap<String, Object>) parent.getItemAtPosition(position);
            String[] tests = db.getTestsForAch(sSportsmanFA,
                    item.get("r_categsports").toString(),
                    item.get("r_balles").toString(),
                    item.get("r_upres").toString(),
                    item.get("r_dates").toString(),
                    item.get("r_rezultes").toString(),
                    item.get("r_nn").toString()
            );
            if (tests.length>0) {
                testID = tests[0];
                String test[] = db.getTestById(testID);
                results = db.getResults(test[5], test[12]);
                balls = db.getBalls();
                // индекс балла отсчитывается от 9-го элемента массива баллов
                for (int i = 9; i < balls.length; i++) {
                    if (balls[i].equals(test[14])) {
                        ball_index = i - 9;
                        myLog(LOG_TAG, "ball_index1 = [" + ball_index + "]");
                        break;
                    }
                }
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("sportsman", test[2]);
                editor.putString("popravki", test[4]);
                editor.putString("gender", test[5]);
                editor.putString("nn", test[7]);
                editor.putString("dateUpr", test[10]);
                editor.putString("categ", test[11]);
                editor.putString("upr", test[12]);
                editor.putString("result", test[13]);
                editor.putString("ball", test[14]);
                editor.putString("edIzm", test[15]);
                editor.putString("videopath", test[16]);
                editor.putInt("ball_index", ball_index);
                editor.commit();

                Intent intent = new Intent(getApplicationContext(), TestForm.class);
                startActivityForResult(intent, REQUEST_CODE_TESTFORM_EDIT);
            }else
            {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.toast_tests_not_found), Toast.LENGTH_SHORT).show();
            }
            return true;

        }
    };
    /**
     * A click records the row's category in categ. It then either shows DIALOG_UPRS or opens
     * TestList, whose pick returns as REQUEST_CODE_TEST_ADD and fills the category named by categ.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            myLog(LOG_TAG, "itemClickListener");

            Map item = (HashMap<String, Object>) parent.getItemAtPosition(position);
            categ = item.get("r_categsports").toString();

            if (settings.getBoolean("bUseDialogs", false)) {
                 removeDialog(DIALOG_UPRS);
                showDialog(DIALOG_UPRS);//список упражнения по одному имени и категории спорт
            }else{
                String tests[] = db.getTestsForAch(sSportsmanFA,
                        item.get("r_categsports").toString(),
                        item.get("r_balles").toString(),
                        item.get("r_upres").toString(),
                        item.get("r_dates").toString(),
                        item.get("r_rezultes").toString(),
                        item.get("r_nn").toString()
                );
                if (tests.length>0) {
                    testID = tests[0];
                }else{
                    // When no test matches, testsrow_id is stored as a fixed text instead of an
                    // id.
                    testID = "не найдено";
                }
                Intent intent = new Intent(getApplicationContext(), TestList.class);
                intent.setAction("AchivementForm");

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("sportsman", sSportsmanFA);
                editor.putString("categ", categ);
                editor.putString("testsrow_id", testID);
                editor.commit();

                intent.putExtra("categ", categ);
                intent.putExtra(S_TITLE, getResources().getString(R.string.title_activity_test_form_for_achivement));
                startActivityForResult(intent, REQUEST_CODE_TEST_ADD);


            }
        }
    };
    /**
     * Uses the same zero-padding as the date picker, adding 100 and dropping the first digit, so
     * day 7 becomes "07". The result is in the year-month-day form that the picker code parses.
     */
    String getCurrentDate(){
        Calendar c = Calendar.getInstance();
        String d = Integer.toString(c.get(Calendar.DAY_OF_MONTH)+100).substring(1);
        String m = Integer.toString(c.get(Calendar.MONTH)+100+1).substring(1);
       return (c.get(Calendar.YEAR))+"-"+m+"-"+d;
    }

 /**
  * Each category item flips its check mark and its categEnabled entry between "true" and "false".
  * It then recomputes the total and redraws, and the change is saved through fillAch.
  */
 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
     switch (item.getItemId()) {
         case R.id.itemBystrota:
             item = m.findItem(R.id.itemBystrota);
            item.setChecked(!item.isChecked());
             if (categEnabled[2].equals("true"))
                categEnabled[2] = "false";
             else
                categEnabled[2] = "true";
            fillBallItog();
             viewRefresh();
             return true;
         case R.id.itemLovkost:
            item = m.findItem(R.id.itemLovkost);
            item.setChecked(!item.isChecked());
             if (categEnabled[3].equals("true"))
                 categEnabled[3] = "false";
             else
                 categEnabled[3] = "true";
             fillBallItog();
             viewRefresh();
             return true;
         case R.id.itemSila:
            item = m.findItem(R.id.itemSila);
            item.setChecked(!item.isChecked());
             if (categEnabled[0].equals("true"))
                 categEnabled[0] = "false";
             else
                 categEnabled[0] = "true";
             fillBallItog();
             viewRefresh();
             return true;
         case R.id.itemVPN:
            item = m.findItem(R.id.itemVPN);
            item.setChecked(!item.isChecked());
             if (categEnabled[4].equals("true"))
                 categEnabled[4] = "false";
             else
                 categEnabled[4] = "true";
             fillBallItog();
             viewRefresh();
             return true;
         case R.id.itemVinos:
             item = m.findItem(R.id.itemVinos);
             item.setChecked(!item.isChecked());
             if (categEnabled[1].equals("true"))
                 categEnabled[1] = "false";
             else
                 categEnabled[1] = "true";
             fillBallItog();
             viewRefresh();
             return true;
     }
     return super.onOptionsItemSelected(item);
 }
    /**
     * Under the default config this returns the typed array's strings. Otherwise it rebuilds the
     * array from preferences named after the resource entry, for example categSport_index_0 for
     * R.array.categSport, probing indexes 0 to 99. Absent keys are skipped, so the present entries
     * are packed together in index order.
     */
    public String[] fillArr(int id){

        if (settings.getString("configName", "default").equals("default")) {
            String[] arr;
            TypedArray ta = getResources().obtainTypedArray(id);
            arr = new String[ta.length()];
            for (int i = 0; i < ta.length(); i++) {
                arr[i] = ta.getString(i);
            }
            ta.recycle();
            return arr;
        }else {
            String[] arr;
            String name = getResources().getResourceEntryName(id);
            String string = "";
            int n = 0;
            for (int i = 0; i < 100; i++) {
                try {
                    if (settings.contains(name + "_index_" + i)) {
                        n++;
                        string += settings.getString(name + "_index_" + i, "") + "=:=";
                    }
                } catch (Exception e) {
                }
            }
            arr = new String[n];
            for (int i = 0; i < n; i++) {
                // Values are joined with "=:=" and split back, so stored values must not contain
                // that text. The -1 limit keeps empty values in their positions.
                arr[i] = string.split("=:=", -1)[i];
            }

            return arr;
        }
    }
    /**
     * Returns the level text for a total and, as a side effect, sets sMakeFA to the matching mark.
     * Entries of "-" in norm are rewritten to 9999 in place. This changes the caller's array,
     * which fillAch passes as the normativ field, so a dash threshold becomes 9999.
     */
    String getLevel(String ball, String[] norm, String upres){
        for (int i = 0; i < norm.length; i++) {
            if (norm[i].equals("-")) norm[i]="9999";
        }
        int upres_count = Integer.parseInt(upres);
        sMakeFA = getResources().getString(R.string.field_neud);
        String level = getResources().getString(R.string.field_net);
        // With skipCheckingCategSportForPrikaz on, the count becomes the number of enabled
        // categories and must be at least 3. Otherwise the count passed in must reach norm[28].
        // Failing either check returns field_net, with the mark left at field_neud.
        if (settings.getBoolean("skipCheckingCategSportForPrikaz", false)) {
            String reqFields = "";
            upres_count = 0;
            for (int i = 0; i < categEnabled.length; i++) {
                if (categEnabled[i].equals("true")) {
                    upres_count++;
                    reqFields += categSports[i]+" ";
                }
            }
            if (upres_count < 3) return level;
        } else if (upres_count < Integer.parseInt(norm[28])) return level;
        int level0 = 9999;
        int level1 = 9999;
        int level2 = 9999;
        int level3 = 9999;
        int make3 = 9999;
        int make4 = 9999;
        int make5 = 9999;
        try {
                // For 3 exercises, level0 to level3 come from 16, 19, 22 and 25, and make5 to
                // make3 from 7, 8 and 9. Each extra exercise shifts the level indexes by one and
                // the mark indexes by three. Other counts, or a parse failure part-way through,
                // leave the remaining thresholds at 9999.
                if (upres_count == 3) {
                    level0 = Integer.parseInt(norm[16]);
                    level1 = Integer.parseInt(norm[19]);
                    level2 = Integer.parseInt(norm[22]);
                    level3 = Integer.parseInt(norm[25]);

                    make5 = Integer.parseInt(norm[7]);
                    make4 = Integer.parseInt(norm[8]);
                    make3 = Integer.parseInt(norm[9]);
                }
                if (upres_count == 4) {
                    level0 = Integer.parseInt(norm[17]);
                    level1 = Integer.parseInt(norm[20]);
                    level2 = Integer.parseInt(norm[23]);
                    level3 = Integer.parseInt(norm[26]);

                    make5 = Integer.parseInt(norm[10]);
                    make4 = Integer.parseInt(norm[11]);
                    make3 = Integer.parseInt(norm[12]);
                }
                if (upres_count == 5) {
                    level0 = Integer.parseInt(norm[18]);
                    level1 = Integer.parseInt(norm[21]);
                    level2 = Integer.parseInt(norm[24]);
                    level3 = Integer.parseInt(norm[27]);

                    make5 = Integer.parseInt(norm[13]);
                    make4 = Integer.parseInt(norm[14]);
                    make3 = Integer.parseInt(norm[15]);
                }
        }catch (Exception e) {
        }
        // Checks run from level3 up to level0 and from make3 up to make5, so the last threshold
        // reached wins. With make3 120, make4 150 and make5 180, a total of 160 gives make4. ball
        // must be integer text unless it equals field_net.
        if (!ball.equals(getResources().getString(R.string.field_net))) {
            int b = Integer.parseInt(ball);
            if (b >= level3) level = getResources().getString(R.string.level3);
            if (b >= level2) level = getResources().getString(R.string.level2);
            if (b >= level1) level = getResources().getString(R.string.level1);
            if (b >= level0) level = getResources().getString(R.string.level0);

                sMakeFA = getResources().getString(R.string.field_neud);

            if (b >= make3) sMakeFA = getResources().getString(R.string.make3);
            if (b >= make4) sMakeFA = getResources().getString(R.string.make4);
            if (b >= make5) sMakeFA = getResources().getString(R.string.make5);
        }
        int n;

        // norm[3] is the minimum ball for each exercise. Any enabled category below it resets
        // level and mark, and an empty ball counts as 0. Inside the same loop, any result from
        // getListUpresLeave other than "0 упр." also resets them.
        int b = Integer.parseInt(norm[3]);
        for (int i = 0; i < balles.length; i++) {
            if (categEnabled[i].equals("true")) {
                try {
                    n = Integer.parseInt(balles[i]);
                } catch (Exception e) {
                    n = 0;
                }
                if(n<b) {
                    level = getResources().getString(R.string.field_net);//Если хотя бы одно упражнение ниже порога
                    sMakeFA = getResources().getString(R.string.field_neud);//Если хотя бы одно упражнение ниже порога
                }
            }
            if (!getListUpresLeave().equals("0 упр.")){
            level = getResources().getString(R.string.field_net);//Если хотя бы одно упражнение отсутствует то обнулить все
            sMakeFA = getResources().getString(R.string.field_neud);//Если хотя бы одно упражнение отсутствует то обнулить все
            }
        }
        return level;


    }
    /**
     * Sums the balls of enabled categories and counts every enabled category, with or without a
     * ball. For example, enabled balls "40", "" and "55" give a total of 95 and a count of 3.
     * fillAch copies both values into slots 4 and 5.
     */
    void fillBallItog(){
        int n = 0;
        int sum = 0;
        int count = 0;
        for (int i = 0; i < balles.length; i++) {
            if (categEnabled[i].equals("true")){
                try {
                n = Integer.parseInt(balles[i]);
               } catch (NumberFormatException e) {
                n = 0;
               }
                sum += n;
                count++;
            }
       }


        sBallItogFA = Integer.toString(sum);
        sUprCountFA = Integer.toString(count);
    }
    /**
     * Copies the fields into ach. When any slot differs from the ach_old snapshot, it reloads the
     * sportsman's categories and normative, scores level and mark, refreshes count and total, and
     * saves every slot. getLevel runs on sBallItogFA and sUprCountFA before fillBallItog below, so
     * callers call fillBallItog first.
     */
    void fillAch(){
        ach[shift-1] = sSportsmanFA;
        ach[shift+0] = sDateFA;
        ach[shift+1] = sNameFA;

        ach[shift+6] = categEnabled[0];
        ach[shift+7] = categEnabled[1];
        ach[shift+8] = categEnabled[2];
        ach[shift+9] = categEnabled[3];
        ach[shift+10] = categEnabled[4];
        ach[shift+12] = sSportsmanFA;
        ach[shift+18] = categVS;
        ach[shift+19] = categForce;

        int cnt = 0;
        for (int i = shift+22;
             i <= ach.length;
             i += 16) {
            ach[i-5] = nns[cnt];
            ach[i-2] = dates[cnt];
            ach[i] = upres[cnt];
            ach[i+1] = rezultes[cnt];
            ach[i+2] = balles[cnt];
            ach[i+3] = edIzmes[cnt];
            ach[i-11] = popravki[cnt];
            ach[i+4] = makes[cnt];

            cnt++;
        }
        changed = false;
        // != compares object identity, not text, so a slot holding a different String object with
        // equal text still counts as changed.
        for (int i = 0; i < ach.length; i++) {
            if (ach_old[i]!=ach[i])
                changed = true;
        }
if (changed) {
    // Обновляем значения категорий спортсмена
    categForce = db.getFieldByPersonName(KEY_CATEGFORCE, sSportsmanFA);
    categVS = db.getFieldByPersonName(KEY_CATEGVS, sSportsmanFA);
    normativ = db.getNormativ(categForce, categVS);
    // A null entry means the normative row is incomplete or missing. The level is then left empty
    // and the trouble flag is set, which disables saving and the category menu.
    boolean normativPresent = true;

    for (String s : normativ) {
        if (s==null) {

            normativPresent = false; break;
        }
    }
    if (normativPresent)
        sLevelFA = getLevel(sBallItogFA, normativ, sUprCountFA);
    else{
        setConfigTroubleFound(true);
        Toast.makeText(this,
                "Не найден норматив",
                Toast.LENGTH_SHORT).show();
        sLevelFA = "";
    }

// Пересчитываем количество упражнений и баллов
    fillBallItog();

    // Slots 4 to 7 are written only here, after scoring. When no change is detected, they keep
    // their earlier values and nothing is saved.
    ach[shift + 2] = sUprCountFA;
    ach[shift + 3] = sBallItogFA;
    ach[shift + 4] = sLevelFA;
    ach[shift + 5] = sMakeFA;

    SharedPreferences.Editor editor = settings.edit();
    for (int j = 0; j < ach.length; j++) {
        editor.putString("ach_" + Integer.toString(j), ach[j]);
    }
    editor.commit();
}
    }
    /**
     * The row layout gets its category color as background; Color.parseColor throws on malformed
     * text. An empty exercise shows as four spaces. Returning false leaves all other views to
     * SimpleAdapter's default text binding.
     */
    class MyViewBinder implements SimpleAdapter.ViewBinder {
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            switch (view.getId()){
                case R.id.llRowTestForAch:
                    LinearLayout llRowTest = (LinearLayout) view;
                    llRowTest.setBackgroundColor(Color.parseColor((String)data));

                    return true;

                case R.id.tvUprRTfA:
                    String s = (String)data;
                    if (s.equals("")) ((TextView) view).setText("    ");
                    else((TextView) view).setText(s);
                    return true;
                default:
                    // нет привязки
                    return false;
            }
        }
    }
    /**
     * Describes the required exercises from the normative flags. Categories 0 to 2 are always
     * listed. If polja[32] is "?", category 3 becomes an "или" alternative to 2, and category 4
     * joins that alternative when polja[33] is "?" or follows separately when it is "+". Otherwise
     * 3 and 4 are listed unless their flag is "0", so polja[28] "3" with both flags "0" gives "3
     * упр. (A, B, C)".
     */
    String getListUpresForTest(String[] polja){
        String s0 = categSports[0];
        String s1 = ", " + categSports[1];
        String s2 = ", " + categSports[2];
        String s3, s4;
        if (polja[32].equals("?")) {
            s2 += " или " + categSports[3];
            if (polja[33].equals("?")) s2 += " или " + categSports[4];
            if (polja[33].equals("+")) s3 = ", " + categSports[4]; else s3 = "";
            s4 = "";
        } else {
            s3 = ", " + categSports[3];
            s4 = ", " + categSports[4];
            if (polja[32].equals("0")) s3 = "";
            if (polja[33].equals("0")) s4 = "";
        }
        String calculated = polja[28] + " упр. (" + s0 + s1 + s2 + s3 + s4 + ")";
        // With the skip preference on and at least three categories enabled, the text instead
        // counts the enabled categories and lists their names separated by spaces.
        if (settings.getBoolean("skipCheckingCategSportForPrikaz", false)) {
            String reqFields = "";
            int upres_count = 0;
            for (int i = 0; i < categEnabled.length; i++) {
                if (categEnabled[i].equals("true")) {
                    upres_count++;
                    reqFields += categSports[i] + " ";
                }
            }
            if (upres_count >= 3)
                calculated = Integer.toString(upres_count) + " упр. (" + reqFields + ")";
        }
        return calculated;
    }
    /**
     * Reapplies the locale chosen in onResume, so the configuration change does not replace it in
     * the base resources.
     */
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
     * Each name carries a leading ", " and substring(2) drops the first one. Enabled categories 0
     * and 2 with balls give "2 упр. (A, C)", and none gives "0 упр.".
     */
    String getListUpresDone(){
        String str = "";
        String[] categItems = new String[5];
        categItems[0] = ", "+categSports[0];
        categItems[1] = ", "+categSports[1];
        categItems[2] = ", "+categSports[2];
        categItems[3] = ", "+categSports[3];
        categItems[4] = ", "+categSports[4];
        int n = 0;
        for (int i = 0; i < balles.length; i++) {

            if (categEnabled[i].equals("true"))
                if (!balles[i].equals("")){
                    str += categItems[i];
                    n++;
                }
        }
        if (n==0) return "0 упр."; else {
            return Integer.toString(n)+" упр. ("+str.substring(2)+")";
        }
    }
    /**
     * Lists required categories that are disabled or have no ball. Categories 0 and 1 are always
     * required, and 2, 3 and 4 are required when normativ[31], [32] or [33] is "+". When
     * normativ[31] is "?" and category 2 is disabled, a missing 3 is reported as "2 или 3", or as
     * "2 или 3 или 4" when normativ[33] is "?" and 4 is also missing. getLevel relies on the exact
     * "0 упр." result.
     */
    String getListUpresLeave(){
        String str = "";
        String[] categItems = new String[5];
        categItems[0] = categSports[0];
        categItems[1] = categSports[1];
        categItems[2] = categSports[2];
        categItems[3] = categSports[3];
        categItems[4] = categSports[4];
        int n = 0;
        if (categEnabled[0].equals("false")||balles[0].equals("")) {n++; str += categItems[0]+", ";}
        if (categEnabled[1].equals("false")||balles[1].equals("")) {n++; str += categItems[1]+", ";}
        if (normativ[31].equals("+")&&(categEnabled[2].equals("false")||balles[2].equals(""))) {n++;str += categItems[2]+", ";}
        if (normativ[32].equals("+")&&(categEnabled[3].equals("false")||balles[3].equals(""))) {n++;str += categItems[3]+", ";}
        if (normativ[31].equals("?")&&categEnabled[2].equals("false")){
            if (categEnabled[3].equals("false")||balles[3].equals("")) {
                if (!normativ[33].equals("?")) {n++; str += categItems[2]+" или "+categItems[3]+", ";}
                if ((categEnabled[4].equals("false")||balles[4].equals(""))&&normativ[33].equals("?")) {n++; str += categItems[2]+" или "+categItems[3]+" или "+categItems[4]+", ";}
            }
        }
        if (normativ[33].equals("+")&&(categEnabled[4].equals("false")||balles[4].equals(""))) {n++;str += categItems[4]+", ";}
        if (n==0) return "0 упр."; else {
            // When something is missing and the skip preference is on with at least three
            // categories enabled, only enabled categories without a ball are counted. If there are
            // none, the result is "0 упр.".
            if (settings.getBoolean("skipCheckingCategSportForPrikaz",false)) {
                String s = "";
                int n2=0;
                int n3 = 0;
                for (int i = 0; i < categEnabled.length; i++) {

                    if (categEnabled[i].equals("true")) {
                        n2++;
                        if (balles[i].equals("")) {
                            n3++;
                            s += categSports[i]+", ";
                        }
                    }
                }
                if (n2>=3) {
                    if (n3 == 0) return "0 упр.";
                    return Integer.toString(n3) + " упр. (" + s.substring(0,s.length()-2) + ")";
                }
            }
            // Each name was appended with ", ", so cutting the last two characters removes the
            // trailing separator.
            return Integer.toString(n)+" упр. ("+str.substring(0,str.length()-2)+")";
        }
    }
    /**
     * Lists enabled categories whose ball is at or above the minimum normativ[3]. Balls must be
     * integer text here, because parseInt runs without a catch.
     */
    String getListUpresDonePorog(){
        String str = "";
        String[] categItems = new String[5];
        categItems[0] = ", "+categSports[0];
        categItems[1] = ", "+categSports[1];
        categItems[2] = ", "+categSports[2];
        categItems[3] = ", "+categSports[3];
        categItems[4] = ", "+categSports[4];
        int n = 0;
        for (int i = 0; i < balles.length; i++) {

            if (categEnabled[i].equals("true"))
                if (!balles[i].equals(""))
                    if (Integer.parseInt(balles[i])>=Integer.parseInt(normativ[3])){
                        str += categItems[i];
                        n++;
                    }
        }
        if (n==0) return "0 упр."; else {
            return Integer.toString(n)+" упр. ("+str.substring(2)+")";
        }
    }
    /**
     * Lists enabled categories whose ball is below normativ[3]. Empty balls are skipped, and any
     * other non-integer ball throws.
     */
    String getListUpresLeavePorog(){//упр. ниже порога
        String str2 = "";
        int n = 0;
        for (int i = 0; i < balles.length; i++) {
            if (categEnabled[i].equals("true"))
                if (!balles[i].equals(""))
                    if (Integer.parseInt(balles[i])<Integer.parseInt(normativ[3])){
                        n++;
                        str2 += categSports[i]+", ";
                    }
        }

        if (n==0) return "0 упр."; else {
            return Integer.toString(n)+" упр. ("+str2.substring(0,str2.length()-2)+")";
        }
    }
    /**
     * Fills one category slot from a test returned by TestForm after an edit or by TestList after
     * a pick, then rescores and redraws. Both cases redraw once more and show the picked toast,
     * and a cancelled child shows the cancel toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        myLog(LOG_TAG,"onActivityResult()");
        int index;

        // если пришло ОК
        myLog(LOG_TAG,"resultCode = "+resultCode);
        myLog(LOG_TAG,"requestCode = "+requestCode);
        if (resultCode == RESULT_OK) {
            String nn;
            switch (requestCode) {
                case REQUEST_CODE_TESTFORM_EDIT: {
                    nn = intent.getExtras().getString("nn");
                    String sportsman = intent.getExtras().getString("sportsman");
                    String categ = intent.getExtras().getString("categ");
                    String ball = intent.getExtras().getString("ball");
                    String dateUpr = intent.getExtras().getString("dateUpr");
                    String upr = intent.getExtras().getString("upr");
                    String result = intent.getExtras().getString("result");
                    String edIzm = intent.getExtras().getString("edIzm");
                    String sump = intent.getExtras().getString("popravki");
                    String gender = intent.getExtras().getString("gender");
                    String video = intent.getExtras().getString("videopath");
                    // Rebuilds the 17-field test record: 2 sportsman, 4 popravki, 5 gender, 7 nn,
                    // 8 categVS, 9 categForce, 10 date, 11 category, 12 exercise, 13 result, 14
                    // ball, 15 unit and 16 video path. Positions 0, 1, 3 and 6 carry fixed text.
                    String test[] = new String[]{"id", "звание", sportsman, "отч", sump, gender, "дата рожд", nn,
                            categVS, categForce, dateUpr, categ, upr, result, ball, edIzm, video};

                    // Saved under the testID set by the long press, then reread so that the slot
                    // receives the stored values.
                    db.setTest(testID, test);
                    test = db.getTestById(testID);
                    // The category comes from the returned extras; this local categ hides the
                    // field of the same name.
                    if (categ.equals(categSports[0])) index = 0; else index = 9;
                    if (categ.equals(categSports[1])) index = 1;
                    if (categ.equals(categSports[2])) index = 2;
                    if (categ.equals(categSports[3])) index = 3;
                    if (categ.equals(categSports[4])) index = 4;
                    nns[index]=test[7];
                    dates[index]=test[10];
                    upres[index]=test[12];
                    rezultes[index]=test[13];
                    balles[index]=test[14];
                    edIzmes[index]=test[15];
                    popravki[index]=test[4];
                    makes[index]=getResources().getString(R.string.field_net);
                    fillBallItog();
                    viewRefresh();

                    break;
                }
                case REQUEST_CODE_TEST_ADD:
                    // TestList returns the id of the picked test. The slot to fill comes from the
                    // field categ, set by the row click.
                    testID = intent.getExtras().getString("testID");
                    String[] test = db.getTestById(testID);

                    if (categ.equals(categSports[0])) index = 0; else index = 9;
                    if (categ.equals(categSports[1])) index = 1;
                    if (categ.equals(categSports[2])) index = 2;
                    if (categ.equals(categSports[3])) index = 3;
                    if (categ.equals(categSports[4])) index = 4;
                    nns[index]=test[7];
                    dates[index]=test[10];
                    upres[index]=test[12];
                    rezultes[index]=test[13];
                    balles[index]=test[14];
                    edIzmes[index]=test[15];
                    popravki[index]=test[4];
                    makes[index]="Нет";
                    fillBallItog();
                    viewRefresh();


                    break;
            }
            viewRefresh();
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.s_picked_Toast), Toast.LENGTH_SHORT).show();
        }
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.s_canceled_Toast), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Clears the trouble flag so the next launch starts without it. The database handler is closed
     * after super.onDestroy.
     */
    @Override
    public void onDestroy() { myLog(LOG_TAG, "onDestroy()");
        setConfigTroubleFound(false);
        // закрываем подключение при выходе
        super.onDestroy();
        db.close();
    }

    /**
     * MyTheme values "1", "2" and "3" select a style, and any other value leaves the theme
     * unchanged. onCreate calls this before super.onCreate.
     */
    public void initTheme(){

        if (settings.getString("MyTheme","0").equals("1"))
            setTheme(R.style.AppCompat);

        if (settings.getString("MyTheme","0").equals("2"))
             setTheme(R.style.BlackTheme);
        if (settings.getString("MyTheme","0").equals("3"))
             setTheme(R.style.LightTheme);
    }
    public void myLog(String LOG_TAG, String str) {
    }
}
