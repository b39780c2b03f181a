/*
 * Shows a table of performance corrections for each exercise, lets the user switch corrections a)
 * to e) on or off, and works out the total correction for the selected exercise. onCreate loads
 * parallel string arrays through fillArr, either from resources or from user values kept in
 * preferences. onResume binds the views, applies the chosen language and turns the stored "upr"
 * name into an index into those arrays. viewRefresh then reads the default SharedPreferences,
 * redraws the checkboxes, the list and the summary, and writes the total and a packed record back.
 * The checkbox and list listeners write preferences first and then call viewRefresh, so
 * SharedPreferences is the single state they all share.
 */
package ru.dravetra.nagrudnomer;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class PopravkiForm extends AppCompatActivity {

    View view;
    DBHandler db;

    private AdView mAdView;

    /**
     * Parallel arrays indexed by exercise position: entry i of each one describes the same
     * exercise as popravki_upr_nomer[i]. viewRefresh reads every one of them at the indexes of
     * popravki_upr_nomer, so each must be at least that long.
     */
    String[] popravki_upr_name;
    String[] popravki_upr_nomer;
    String[] popravki_edizm;
    /**
     * Each entry is "-" when the exercise has no such correction, otherwise "main" or "main,part"
     * as integers, for example "1,40".
     */
    String[] popravki_1;
    String[] popravki_2;
    String[] popravki_3;
    String[] popravki_4;
    String[] popravki_5;
    /**
     * Per exercise, the base at which summed part values carry into the main value; "-" makes
     * viewRefresh use 100.
     */
    String[] popravki_part2_format;

    CheckBox chbUsePopravkiFPN;
    CheckBox chbUsePopravka1FPN;
    CheckBox chbUsePopravka2FPN;
    CheckBox chbUsePopravka3FPN;
    CheckBox chbUsePopravka4FPN;
    CheckBox chbUsePopravka5FPN;
    TextView tvPopravka1FP, tvPopravka2FP, tvPopravka3FP, tvPopravka4FP, tvPopravka5FP;
    TextView tvPopravkaFP;
    TextView tvPopravkiFP, tvPopravkiEdIzmFP;

    TextView tvPopravki1FP, tvPopravki2FP, tvPopravki3FP, tvPopravki4FP, tvPopravki5FP;
    ImageButton ibHidePopravkiFP;
    LinearLayout llPopravkiInfoFP;
    ListView listView;
    LinearLayout llMainRP, ll1FP, ll2FP, llPopravkiFP;
    LinearLayout llPopravki1FP, llPopravki2FP, llPopravki3FP, llPopravki4FP, llPopravki5FP;

    ExpandableListView elvMain;

    SharedPreferences settings;
    private static final String LOG_TAG = "nagrudnomer1MyLogs";

    /**
     * Rebuilt from scratch on every viewRefresh, one map per exercise row.
     */
    private ArrayList<HashMap<String, Object>> mCatList;


    private static final String R_POPRAVKI_NOMER = "R_POPRAVKI_NOMER";
    private static final String R_POPRAVKI_NAME = "R_POPRAVKI_NAME";
    private static final String R_POPRAVKI_EDIZM = "R_POPRAVKI_EDIZM";
    private static final String R_POPRAVKI_1 = "R_POPRAVKI_1";
    private static final String R_POPRAVKI_2 = "R_POPRAVKI_2";
    private static final String R_POPRAVKI_3 = "R_POPRAVKI_3";
    private static final String R_POPRAVKI_4 = "R_POPRAVKI_4";
    private static final String R_POPRAVKI_5 = "R_POPRAVKI_5";
    /**
     * The value stored under this key is the row index, not a colour; MyViewBinder compares it
     * with popravkiIndex to shade the selected row.
     */
    private static final String R_POPRAVKI_FON = "R_POPRAVKI_FON";

    private Locale myLocale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are read before initTheme and super.onCreate because the theme has to be
        // chosen before the activity creates its views.
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        initTheme();

        super.onCreate(savedInstanceState);
        myLog(LOG_TAG, "onCreate()");
        setContentView(R.layout.form_popravki_new);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Closes any handler still held by this instance; when db is not yet set, the call throws
        // and the empty catch ignores it.
        try {
            db.close();
        } catch (Exception ex) {
        }
        db = new DBHandler(this);

        setupActionBar();

        // The arrays are filled here, once per creation, because onResume and viewRefresh index
        // into them on every resume.
        CATEG_COLORS = fillArr(R.array.categColors);
        MAKES_COLORS = fillArr(R.array.makeColors);
        popravki_upr_name = fillArr(R.array.popravki_upr_name);
        popravki_upr_nomer = fillArr(R.array.popravki_upr_nomer);
        popravki_edizm = fillArr(R.array.popravki_edizm);
        popravki_1 = fillArr(R.array.popravki_1);
        popravki_2 = fillArr(R.array.popravki_2);
        popravki_3 = fillArr(R.array.popravki_3);
        popravki_4 = fillArr(R.array.popravki_4);
        popravki_5 = fillArr(R.array.popravki_5);
        popravki_part2_format = fillArr(R.array.popravki_part2_format);


    }//onCreate


    /**
     * Returns the string array for a resource id. With the "default" configuration it copies the
     * typed array resource. For any other configuration it reads the preference keys "<resource
     * entry name>_index_0" to "_index_99" in order, skipping absent ones.
     */
    public String[] fillArr(int idArr) {
        //если конфигурация по умолчанию, то просто передаем соответствующий массив:
        if (settings.getString("configName", "default").equals("default")) {
            String[] arrForFilling;
            TypedArray ta;
            ta = this.getResources().obtainTypedArray(idArr);
            arrForFilling = new String[ta.length()];
            for (int index = 0; index < ta.length(); index++) {
                arrForFilling[index] = ta.getString(index);
            }
            ta.recycle();
            return arrForFilling;

        } else {
            //иначе собираем пользовательские значения в одну строку через =:=
            //и в конце разделяем ее обратно на массив
            String idArrName = getResources().getResourceEntryName(idArr);

            String myCategs = "";
            int colCategs = 0;
            // Only indexes 0 to 99 are checked; gaps are skipped, so stored keys 0 and 2 give a
            // two-element array in that order.
            for (int i = 0; i < 100; i++) {
                try {
                    if (settings.contains(idArrName + "_index_" + i)) {
                        colCategs++;
                        myCategs += settings.getString(idArrName + "_index_" + i, "") + "=:=";
                    }
                } catch (Exception ex) {
                }
            }
            String[] arrForFilling;
            arrForFilling = new String[colCategs];
            for (int i = 0; i < arrForFilling.length; i++) {
                // Example: values "a" and "b" build "a=:=b=:=", which splits with limit -1 into
                // "a", "b" and a trailing "". Only the first colCategs pieces are copied, so the
                // trailing empty piece is dropped.
                arrForFilling[i] = myCategs.split("=:=", -1)[i];
            }
            return arrForFilling;
        }

    }


    /**
     * Shows the Up arrow; onOptionsItemSelected handles android.R.id.home by finishing this
     * activity.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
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
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        myLog(LOG_TAG, "onResume()");

        // Views and listeners are bound on every resume, before viewRefresh uses them; the
        // listeners and viewRefresh all assume these fields are set.
        chbUsePopravkiFPN = findViewById(R.id.chbUsePopravkiFPN);

        chbUsePopravka1FPN = findViewById(R.id.chbUsePopravka1FPN);
        chbUsePopravka2FPN = findViewById(R.id.chbUsePopravka2FPN);
        chbUsePopravka3FPN = findViewById(R.id.chbUsePopravka3FPN);
        chbUsePopravka4FPN = findViewById(R.id.chbUsePopravka4FPN);
        chbUsePopravka5FPN = findViewById(R.id.chbUsePopravka5FPN);

        tvPopravka1FP = findViewById(R.id.tvPopravka1FP);
        tvPopravka2FP = findViewById(R.id.tvPopravka2FP);
        tvPopravka3FP = findViewById(R.id.tvPopravka3FP);
        tvPopravka4FP = findViewById(R.id.tvPopravka4FP);
        tvPopravka5FP = findViewById(R.id.tvPopravka5FP);

        tvPopravkiEdIzmFP = findViewById(R.id.tvPopravkiEdIzmFP);
        tvPopravkiFP = findViewById(R.id.tvPopravkiFP);

        tvPopravki1FP = findViewById(R.id.tvPopravki1FP);
        tvPopravki2FP = findViewById(R.id.tvPopravki2FP);
        tvPopravki3FP = findViewById(R.id.tvPopravki3FP);
        tvPopravki4FP = findViewById(R.id.tvPopravki4FP);
        tvPopravki5FP = findViewById(R.id.tvPopravki5FP);


        listView = findViewById(R.id.lvFP);
        // Tapping a row changes the selected exercise only when the activity was started with the
        // "miMainMenuAllPopravki" extra.
        listView.setOnItemClickListener(itemClickListener);


        ibHidePopravkiFP = findViewById(R.id.ibHidePopravkiFP);
        llPopravkiInfoFP = findViewById(R.id.llPopravkiInfoFP);

        llMainRP = findViewById(R.id.llMainRP);
        ll1FP = findViewById(R.id.ll1FP);
        ll2FP = findViewById(R.id.ll2FP);
        llPopravkiFP = findViewById(R.id.llPopravkiFP);

        llPopravki1FP = findViewById(R.id.llPopravki1FP);
        llPopravki2FP = findViewById(R.id.llPopravki2FP);
        llPopravki3FP = findViewById(R.id.llPopravki3FP);
        llPopravki4FP = findViewById(R.id.llPopravki4FP);
        llPopravki5FP = findViewById(R.id.llPopravki5FP);

        // Listeners are attached before viewRefresh, so the setChecked calls there also reach
        // myCheckChangeList whenever a box actually changes state.
        chbUsePopravkiFPN.setOnCheckedChangeListener(myCheckChangeList);

        chbUsePopravka1FPN.setOnCheckedChangeListener(myCheckChangeList);
        chbUsePopravka2FPN.setOnCheckedChangeListener(myCheckChangeList);
        chbUsePopravka3FPN.setOnCheckedChangeListener(myCheckChangeList);
        chbUsePopravka4FPN.setOnCheckedChangeListener(myCheckChangeList);
        chbUsePopravka5FPN.setOnCheckedChangeListener(myCheckChangeList);

        ibHidePopravkiFP.setOnClickListener(ocl);

        settings = PreferenceManager.getDefaultSharedPreferences(this);


        // По умолчанию используется язык системы, если в настройках язык не задан:
        String systemLang = getResources().getConfiguration().locale.getLanguage();

        // A stored empty string is treated the same as a missing setting and falls back to the
        // system language.
        String localeName = settings.getString("system_language", systemLang);
        if (localeName.equals("")) {
            localeName = systemLang;
        }

        myLocale = new Locale(localeName);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        // The chosen locale is pushed into the base context resources; onConfigurationChanged
        // reapplies it so that a later configuration change keeps this language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        upr = settings.getString("upr", "Упражнение N 1 сгибание и разгибание рук в упоре лежа");

        // popravkiIndex is reset to 0 and uprCanPopravki to false up front, so an exercise with no
        // matching number ends with index 0 and false.
        SharedPreferences.Editor e = settings.edit();
        e.putBoolean("uprCanPopravki", false);
        e.putInt("popravkiIndex", 0);
        // The third space-separated word is taken as the exercise number. For "Упражнение N 1
        // сгибание …" the words are "Упражнение", "N", "1", …, so "1" is looked up. Names with
        // fewer than three words skip the lookup.
        if (upr.split(" ").length > 2) {
            //если это общее название упражнения, а не что-то хитрое
            String uprNomerCurrent = upr.split(" ")[2];
            //ищем его номер среди упражнений с поправками:
            for (int i = 0; i < popravki_upr_nomer.length; i++) {
                if (uprNomerCurrent.equals(popravki_upr_nomer[i])) {
                    //если нашли - то ставим тру,
                    e.putBoolean("uprCanPopravki", true);
                    //и запоминаем номер нашего упр.
                    e.putInt("popravkiIndex", i);
                    break;
                }
            }//for
        }//if
        // Committed before viewRefresh, which reads popravkiIndex back from settings rather than
        // from a local value.
        e.commit();




        viewRefresh();





    }//onResume

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // myLocale is null until onResume has run once; in that case the new configuration is left
        // as the system supplied it.
        if (myLocale != null) {
            newConfig.locale = myLocale;
            Locale.setDefault(myLocale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());

        }
    }

    /**
     * Toggles the details panel between VISIBLE and GONE and stores the resulting int in
     * "llPopravkiInfoFP"; viewRefresh applies that value when it finishes.
     */
    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myLog(LOG_TAG, "ocl()");

            switch (view.getId()) {
                case R.id.ibHidePopravkiFP:
                    if (llPopravkiInfoFP.getVisibility() == View.VISIBLE) {
                        llPopravkiInfoFP.setVisibility(View.GONE);
                        ibHidePopravkiFP.setImageResource(R.drawable.arrow_down);
                    } else {
                        llPopravkiInfoFP.setVisibility(View.VISIBLE);
                        ibHidePopravkiFP.setImageResource(R.drawable.arrow_up);
                    }
                    SharedPreferences.Editor e = settings.edit();
                    e.putInt("llPopravkiInfoFP", llPopravkiInfoFP.getVisibility());
                    e.commit();
                    break;

                default:
                    break;


            }//switch


        }//onClick
    };//ocl

    /**
     * Writes the changed box to preferences, rebuilds the "sUsePopravki" label and then calls
     * viewRefresh. viewRefresh reapplies every box from preferences, so writing a preference here
     * is enough to change the other boxes on screen.
     */
    CompoundButton.OnCheckedChangeListener myCheckChangeList = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            SharedPreferences.Editor e = settings.edit();
            switch (buttonView.getId()) {
                // The master box only enables or disables the individual boxes and the list; the
                // individual preferences keep their values while it is off.
                case R.id.chbUsePopravkiFPN:
                    chbUsePopravka1FPN.setEnabled(isChecked);
                    chbUsePopravka2FPN.setEnabled(isChecked);
                    chbUsePopravka3FPN.setEnabled(isChecked);
                    chbUsePopravka4FPN.setEnabled(isChecked);
                    chbUsePopravka5FPN.setEnabled(isChecked);
                    ll1FP.setEnabled(isChecked);
                    ll2FP.setEnabled(isChecked);
                    listView.setEnabled(isChecked);
                    e.putBoolean("bUprUsePopravki", isChecked);
                    break;

                case R.id.chbUsePopravka1FPN:
                    e.putBoolean("popravki1", isChecked);
                    // Corrections a), b) and c) are mutually exclusive: checking one clears the
                    // other two keys, while unchecking clears only its own key.
                    if (isChecked) {
                        e.putBoolean("popravki2", !isChecked);
                        e.putBoolean("popravki3", !isChecked);
                    }
                    break;

                case R.id.chbUsePopravka2FPN:
                    e.putBoolean("popravki2", isChecked);
                    if (isChecked) {
                        e.putBoolean("popravki1", !isChecked);
                        e.putBoolean("popravki3", !isChecked);
                    }
                    break;
                case R.id.chbUsePopravka3FPN:
                    e.putBoolean("popravki3", isChecked);
                    if (isChecked) {
                        e.putBoolean("popravki2", !isChecked);
                        e.putBoolean("popravki1", !isChecked);
                    }
                    break;
                // Corrections d) and e) form a second exclusive pair that does not interact with
                // a) to c).
                case R.id.chbUsePopravka4FPN:
                    e.putBoolean("popravki4", isChecked);
                    if (isChecked) {
                        e.putBoolean("popravki5", !isChecked);
                    }
                    break;
                case R.id.chbUsePopravka5FPN:
                    e.putBoolean("popravki5", isChecked);
                    if (isChecked) {
                        e.putBoolean("popravki4", !isChecked);
                    }
                    break;

                default:
                    break;
            }


            // Committed before the label is built, because the label reads the new values back
            // from settings.
            e.commit();


            //Метка с перечнем учтенных поправок:
            SharedPreferences.Editor e2 = settings.edit();
            // Example: with the master on, and popravki1 and popravki4 set, the label is "Учет
            // поправок: а) г) " with a trailing space; with the master on and none set it ends in
            // "нет".
            if (settings.getBoolean("bUprUsePopravki", false) == true) {
                String str = "";
                if (settings.getBoolean("popravki1", false)) {
                    str += "а) ";
                }
                if (settings.getBoolean("popravki2", false)) {
                    str += "б) ";
                }
                if (settings.getBoolean("popravki3", false)) {
                    str += "в) ";
                }
                if (settings.getBoolean("popravki4", false)) {
                    str += "г) ";
                }
                if (settings.getBoolean("popravki5", false)) {
                    str += "д) ";
                }

                e2.putString("sUsePopravki",
                        "Учет поправок: " + (str.equals("") ? "нет" : str));
            } else {
                e2.putString("sUsePopravki", "Не учитывать");
            }
            e2.commit();

            viewRefresh();

        }
    };

    /**
     * Redraws the whole screen from preferences, computes the total correction for popravkiIndex,
     * and stores that total as "sPopravkiItog" together with the packed "popravki" record. It is
     * called from onResume, from every checkbox change and from list clicks.
     */
    void viewRefresh() {
        chbUsePopravkiFPN.setChecked(settings.getBoolean("bUprUsePopravki", false));


        // A setChecked that changes a box re-enters myCheckChangeList, which writes the same value
        // and calls viewRefresh again. The nesting stops once every box already matches its
        // preference.
        chbUsePopravka1FPN.setChecked(settings.getBoolean("popravki1", false));
        chbUsePopravka2FPN.setChecked(settings.getBoolean("popravki2", false));
        chbUsePopravka3FPN.setChecked(settings.getBoolean("popravki3", false));
        chbUsePopravka4FPN.setChecked(settings.getBoolean("popravki4", false));
        chbUsePopravka5FPN.setChecked(settings.getBoolean("popravki5", false));



            // Every caption is first set to the "off" text, and only boxes whose preference is
            // true are then switched to "Учитывать".
            chbUsePopravka1FPN.setText("Не учитывать");
            chbUsePopravka2FPN.setText("Не учитывать");
            chbUsePopravka3FPN.setText("Не учитывать");
            chbUsePopravka4FPN.setText("Не учитывать");
            chbUsePopravka5FPN.setText("Не учитывать");
            if (settings.getBoolean("popravki1", false)) {
                chbUsePopravka1FPN.setText("Учитывать");
            }
            if (settings.getBoolean("popravki2", false)) {
                chbUsePopravka2FPN.setText("Учитывать");
            }
            if (settings.getBoolean("popravki3", false)) {
                chbUsePopravka3FPN.setText("Учитывать");
            }
            if (settings.getBoolean("popravki4", false)) {
                chbUsePopravka4FPN.setText("Учитывать");
            }
            if (settings.getBoolean("popravki5", false)) {
                chbUsePopravka5FPN.setText("Учитывать");
            }

        ll1FP.setEnabled(chbUsePopravkiFPN.isChecked());
        ll2FP.setEnabled(chbUsePopravkiFPN.isChecked());
        chbUsePopravka1FPN.setEnabled(chbUsePopravkiFPN.isChecked());
        chbUsePopravka2FPN.setEnabled(chbUsePopravkiFPN.isChecked());
        chbUsePopravka3FPN.setEnabled(chbUsePopravkiFPN.isChecked());
        chbUsePopravka4FPN.setEnabled(chbUsePopravkiFPN.isChecked());
        chbUsePopravka5FPN.setEnabled(chbUsePopravkiFPN.isChecked());




        mCatList = new ArrayList<HashMap<String, Object>>();
        // One row per exercise, in array order, so a list position equals the array index used by
        // itemClickListener.
        for (int i = 0; i < popravki_upr_nomer.length; i++) {
            HashMap<String, Object> hm;
            hm = new HashMap<String, Object>();
            hm.put(R_POPRAVKI_NAME, "\u2116" + popravki_upr_nomer[i] + " (" + popravki_edizm[i]
                    + ")");
            hm.put(R_POPRAVKI_EDIZM, popravki_edizm[i]);
            hm.put(R_POPRAVKI_1, popravki_1[i]);
            hm.put(R_POPRAVKI_2, popravki_2[i]);
            hm.put(R_POPRAVKI_3, popravki_3[i]);
            hm.put(R_POPRAVKI_4, popravki_4[i]);
            hm.put(R_POPRAVKI_5, popravki_5[i]);
            hm.put(R_POPRAVKI_FON, i);
            mCatList.add(hm);
        }

        // определяем массив типа String
        String[] from = {R_POPRAVKI_NAME,
                R_POPRAVKI_1,
                R_POPRAVKI_2,
                R_POPRAVKI_3,
                R_POPRAVKI_4,
                R_POPRAVKI_5,
                R_POPRAVKI_FON};

        // массив ID View-компонентов, в которые
        // будут вставлять данные

        int[] to = {R.id.tvUprRP,
                R.id.tvPopravka1RP,
                R.id.tvPopravka2RP,
                R.id.tvPopravka3RP,
                R.id.tvPopravka4RP,
                R.id.tvPopravka5RP,
                R.id.llMainRP};

        // The binder overrides the default binding for every mapped view so it can colour rows and
        // texts by the current checkbox state.
        SimpleAdapter adapter = new SimpleAdapter(PopravkiForm.this, mCatList, R.layout.row_popravki, from, to) {
        };

        adapter.setViewBinder(new MyViewBinder());

        listView.setAdapter(adapter);





        SharedPreferences.Editor e = settings.edit();
        tvPopravkiFP.setText("-");
        // popravkiIndex must be a valid index into these arrays; onResume and itemClickListener
        // only store indexes found in popravki_upr_nomer.
        tvPopravkiEdIzmFP.setText(popravki_edizm[settings.getInt("popravkiIndex", 0)]);

        tvPopravki1FP.setText("-");
        tvPopravki2FP.setText("-");
        tvPopravki3FP.setText("-");
        tvPopravki4FP.setText("-");
        tvPopravki5FP.setText("-");


        tvPopravki1FP.setTextColor(Color.GRAY);
        tvPopravki2FP.setTextColor(Color.GRAY);
        tvPopravki3FP.setTextColor(Color.GRAY);
        tvPopravki4FP.setTextColor(Color.GRAY);
        tvPopravki5FP.setTextColor(Color.GRAY);

        int pop1, pop2, pop3, pop4, pop5;
        // All sums start at zero on each refresh, so unchecked corrections or "-" entries add
        // nothing.
        pop1 = pop2 = pop3 = pop4 = pop5 = 0;
        int pop1_s, pop2_s, pop3_s, pop4_s, pop5_s;
        pop1_s = pop2_s = pop3_s = pop4_s = pop5_s = 0;
        // A used entry stays "" when its correction is unchecked, so the stored record shows which
        // corrections were applied.
        String usedPopravki[] = {"", "", "", "", ""};
        String rezultat = "";
        int part2;

        //выясняем, какие записи в нем содержатся для данного выбранного
        //упражнения:

        tvPopravki1FP.setText(popravki_1[settings.getInt("popravkiIndex", 0)]);
        tvPopravki2FP.setText(popravki_2[settings.getInt("popravkiIndex", 0)]);
        tvPopravki3FP.setText(popravki_3[settings.getInt("popravkiIndex", 0)]);
        tvPopravki4FP.setText(popravki_4[settings.getInt("popravkiIndex", 0)]);
        tvPopravki5FP.setText(popravki_5[settings.getInt("popravkiIndex", 0)]);

        //Теперь генерим поправку:
        if (chbUsePopravka1FPN.isChecked()) {
            pop1 = 0;
            rezultat += "Учтена поправка а)\n";
            tvPopravki1FP.setTextColor(Color.BLACK);
            //если для данного упр. поправок нет, то в массиве стоит "-"
            //и поправка остается нулевой



            if (!popravki_1[settings.getInt("popravkiIndex", 0)].equals("-")) {
                // The text before the comma is the main value and the text after it is the part
                // value. "1,40" gives 1 and 40, and "3" gives 3 with part 0. Entries other than
                // "-" must parse as integers, or parseInt throws.
                pop1 = Integer.parseInt(popravki_1[settings.getInt("popravkiIndex", 0)].split(",")[0]);  //поправка основная
                if (popravki_1[settings.getInt("popravkiIndex", 0)].contains(",")) {
                    pop1_s = Integer.parseInt(popravki_1[settings.getInt("popravkiIndex", 0)].split(",")[1]); //поправка в части
                }
            }

            // Only checked corrections fill usedPopravki; unchecked ones stay "" in the stored
            // record.
            usedPopravki[0] = popravki_1[settings.getInt("popravkiIndex", 0)];
        }
        if (chbUsePopravka2FPN.isChecked()) {
            pop2 = 0;
            rezultat += "Учтена поправка б)\n";
            tvPopravki2FP.setTextColor(Color.BLACK);
            if (!popravki_2[settings.getInt("popravkiIndex", 0)].equals("-")) {
                pop2 = Integer.parseInt(popravki_2[settings.getInt("popravkiIndex", 0)].split(",")[0]);
                if (popravki_2[settings.getInt("popravkiIndex", 0)].contains(",")) {
                    pop2_s = Integer.parseInt(popravki_2[settings.getInt("popravkiIndex", 0)].split(",")[1]); //поправка в части
                }
            }
            usedPopravki[1] = popravki_2[settings.getInt("popravkiIndex", 0)];
        }
        if (chbUsePopravka3FPN.isChecked()) {
            pop3 = 0;
            rezultat += "Учтена поправка в)\n";
            tvPopravki3FP.setTextColor(Color.BLACK);
            if (!popravki_3[settings.getInt("popravkiIndex", 0)].equals("-")) {
                pop3 = Integer.parseInt(popravki_3[settings.getInt("popravkiIndex", 0)].split(",")[0]);
                if (popravki_3[settings.getInt("popravkiIndex", 0)].contains(",")) {
                    pop3_s = Integer.parseInt(popravki_3[settings.getInt("popravkiIndex", 0)].split(",")[1]); //поправка в части
                }
            }
            usedPopravki[2] = popravki_3[settings.getInt("popravkiIndex", 0)];
        }
        if (chbUsePopravka4FPN.isChecked()) {
            pop4 = 0;
            rezultat += "Учтена поправка г)\n";
            tvPopravki4FP.setTextColor(Color.BLACK);
            if (!popravki_4[settings.getInt("popravkiIndex", 0)].equals("-")) {
                pop4 = Integer.parseInt(popravki_4[settings.getInt("popravkiIndex", 0)].split(",")[0]);
                if (popravki_4[settings.getInt("popravkiIndex", 0)].contains(",")) {
                    pop4_s = Integer.parseInt(popravki_4[settings.getInt("popravkiIndex", 0)].split(",")[1]); //поправка в части
                }
            }
            usedPopravki[3] = popravki_4[settings.getInt("popravkiIndex", 0)];
        }
        if (chbUsePopravka5FPN.isChecked()) {
            pop5 = 0;
            rezultat += "Учтена поправка д)\n";
            tvPopravki5FP.setTextColor(Color.BLACK);
            if (!popravki_5[settings.getInt("popravkiIndex", 0)].equals("-")) {
                pop5 = Integer.parseInt(popravki_5[settings.getInt("popravkiIndex", 0)].split(",")[0]);
                if (popravki_5[settings.getInt("popravkiIndex", 0)].contains(",")) {
                    pop5_s = Integer.parseInt(popravki_5[settings.getInt("popravkiIndex", 0)].split(",")[1]); //поправка в части
                }
            }
            usedPopravki[4] = popravki_5[settings.getInt("popravkiIndex", 0)];
        }


        // The part base comes from the selected exercise's format entry; with "-" the parts carry
        // at 100.
        if (!popravki_part2_format[settings.getInt("popravkiIndex", 0)].equals("-")) {
            part2 = Integer.parseInt(popravki_part2_format[settings.getInt("popravkiIndex", 0)]); //основание второй части поправки
        } else {
            part2 = 100;
        }


        // Example: a) "1,40" and d) "0,30" with base 60 give parts 70, so main = 1 + 0 + 70 / 60 =
        // 2 and the remainder is 70 % 60 = 10.
        int pop_s_chast = (pop1_s + pop2_s + pop3_s + pop4_s + pop5_s);
        int pop_main = (pop1 + pop2 + pop3 + pop4 + pop5)
                + (pop_s_chast / part2);
        int pop_s_ships = (pop_s_chast % part2);

        // For "мин, с" the remainder is shown in two digits, a zero one as ",00". For other units
        // a zero remainder is dropped.
        if (popravki_edizm[settings.getInt("popravkiIndex", 0)].equals("мин, с")) {
            if (pop_s_ships == 0) {
                tvPopravkiFP.setText("" + Integer.toString(pop_main) + ",00");
            } else {
                // Example: main 2 with remainder 5 shows "2,05" for "мин, с", while other units
                // show "2,5" through the branch below.
                tvPopravkiFP.setText("" + Integer.toString(pop_main) + ","
                        + (pop_s_ships < 10 ? "0" : "") + Integer.toString(pop_s_ships));
            }
        } else {
            if (pop_s_ships == 0) {
                tvPopravkiFP.setText("" + Integer.toString(pop_main));
            } else {
                tvPopravkiFP.setText("" + Integer.toString(pop_main) + "," + Integer.toString(pop_s_ships));
            }
        }

        // Committed before the record is built, because the record reads "sPopravkiItog" back from
        // settings.
        e.putString("sPopravkiItog", tvPopravkiFP.getText().toString());
        e.commit();

        SharedPreferences.Editor e2 = settings.edit();
        // The record is "~<master flag>~<total>~<unit>~" followed by five "letter) table-value
        // used-value" groups joined by "~", with delimiter_Q between the fields. Example start:
        // "~true~2,10~мин, с~а) 1,40 1,40 ~б) - ~…".
        e2.putString("popravki",
                "~" + settings.getBoolean("bUprUsePopravki", false) + "~" +
                        settings.getString("sPopravkiItog", "") + "~" +
                        popravki_edizm[settings.getInt("popravkiIndex", 0)] + "~" +
                        "а)" + delimiter_Q +
                        popravki_1[settings.getInt("popravkiIndex", 0)] + delimiter_Q +
                        usedPopravki[0] + delimiter_Q + "~" +
                        "б)" + delimiter_Q +
                        popravki_2[settings.getInt("popravkiIndex", 0)] + delimiter_Q +
                        usedPopravki[1] + delimiter_Q + "~" +
                        "в)" + delimiter_Q +
                        popravki_3[settings.getInt("popravkiIndex", 0)] + delimiter_Q +
                        usedPopravki[2] + delimiter_Q + "~" +
                        "г)" + delimiter_Q +
                        popravki_4[settings.getInt("popravkiIndex", 0)] + delimiter_Q +
                        usedPopravki[3] + delimiter_Q + "~" +
                        "д)" + delimiter_Q +
                        popravki_5[settings.getInt("popravkiIndex", 0)] + delimiter_Q +
                        usedPopravki[4] + delimiter_Q
        );
        e2.commit();

        try {
            // The stored visibility from ocl is applied here; a value stored under this key with
            // another type makes getInt throw, and the panel then falls back to VISIBLE.
            llPopravkiInfoFP.setVisibility(settings.getInt("llPopravkiInfoFP", View.VISIBLE));
        } catch (Exception ex) {
            llPopravkiInfoFP.setVisibility(View.VISIBLE);

        }

    }//viewRefresh

    @Override
    public void onDestroy() {
        myLog(LOG_TAG, "onDestroy()");
        super.onDestroy();
        // Closes the handler opened in onCreate after the superclass teardown.
        db.close();
    }


    String edIzm = "Количество раз";
    String gender = "М";
    String categ = "СИЛА";
    /**
     * Default exercise name; onResume replaces it with the "upr" preference, using the same
     * default.
     */
    String upr = "Упражнение N 1 сгибание и разгибание рук в упоре лежа";
    String uprimg;
    final int DIALOG_GENDER = 1;
    final int DIALOG_UPR_MALE = 2;
    final int DIALOG_UPR_FEMALE = 3;
    final String S_GENDER = "gender";
    final String S_CATEG_VS = "categVS";
    final String S_CATEG_FORCE = "categForce";
    final String S_EDIZM = "edIzm";
    final String S_UPR = "upr";
    final String MALE = "М";
    final String FEMALE = "Ж";

    SimpleExpandableListAdapter adapter;

    int sportNumber = 0;
    String mode;
    ArrayList<Product> products = new ArrayList<Product>();

    final String S_BALLS_MODE_FULL = "balls_mode_full";
    final String S_BALLS_MODE_SINGE = "balls_mode_single";
    final String S_TITLE = "title";

    String sportsman;


    String[] sports;
    String[] sportImages;


    String[] categImages;


    String[] genderImages;


    String[] categSports;

int ball_index;

   /**
    * Field separator inside each correction group of the "popravki" record built by viewRefresh.
    */
   String delimiter_Q = " ";


    String[] normativ;
    String[] balls;
    String[] results;
    String[] CATEG_COLORS;
    String[] MAKES_COLORS;

    Integer porog_index;

    final int REQUEST_CODE_GENDER = 1000;
    final int REQUEST_CODE_CATEG = 1001;
    final int REQUEST_CODE_UPR = 1002;

    private static final String KEY_GENDER = "gender";
    private static final String KEY_CATEGVS = "categvs";
    private static final String KEY_CATEGFORCE = "categforce";

    AdapterHelper ah_female;
    AdapterHelper ah_male;

    String categVS = "";
    String categForce = "";
    TextView tvUpr, tvEdIzm, tvGender, tvCategFB, tvGenderLabelFB;
    ImageView ivUpr, ivGender, ivCateg;
    LinearLayout llMainFB, llGenderFB;

    ListView lvFP;


    /**
     * The body is empty, so every myLog call in this class has no effect.
     */
    public void myLog(String tag, String message) {
    }


    ActionMode actionMode;

    final String S_SPORTSMAN = "sportsman";
    final String S_NAMES = "names";
    final String S_ACHIVEMENT = "achivement";

/**
 * Binds one value at a time into a row_popravki row. It returns true when it has set the view
 * itself, so SimpleAdapter skips its own binding for that view.
 */
class MyViewBinder implements SimpleAdapter.ViewBinder {
        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            if (view.getId() == R.id.llMainRP) {
                LinearLayout lLayout = (LinearLayout) view;
                // For the row layout, data is the row index stored under R_POPRAVKI_FON. The
                // selected exercise is shaded gray, and the 1000 default matches no row when
                // popravkiIndex is absent.
                if ((int) data == settings.getInt("popravkiIndex", 1000)) {
                    lLayout.setBackgroundColor(Color.GRAY);
                } else {
                    lLayout.setBackgroundColor(Color.WHITE);
                }
                // With corrections switched off, no row is highlighted, even the selected one.
                if (settings.getBoolean("bUprUsePopravki", false) == false) {
                    lLayout.setBackgroundColor(Color.WHITE);
                }
                return true;
            } else {
                TextView tView = (TextView) view;
                try {
                    switch (view.getId()) {
                        case R.id.tvPopravka1RP:
                            if (chbUsePopravka1FPN.isChecked()) {
                                tView.setTextColor(Color.BLACK);
                             } else {
                                tView.setTextColor(Color.LTGRAY);
                            }
                            break;
                        case R.id.tvPopravka2RP:
                            if (chbUsePopravka2FPN.isChecked()) {
                                tView.setTextColor(Color.BLACK);
                                 } else {
                                tView.setTextColor(Color.LTGRAY);
                            }
                            break;
                        case R.id.tvPopravka3RP:
                            if (chbUsePopravka3FPN.isChecked()) {
                                tView.setTextColor(Color.BLACK);
                                 } else {
                                tView.setTextColor(Color.LTGRAY);
                            }
                            break;
                        case R.id.tvPopravka4RP:
                            if (chbUsePopravka4FPN.isChecked()) {
                                tView.setTextColor(Color.BLACK);
                                 } else {
                                tView.setTextColor(Color.LTGRAY);
                            }
                            break;
                        case R.id.tvPopravka5RP:
                            if (chbUsePopravka5FPN.isChecked()) {
                                tView.setTextColor(Color.BLACK);
                                 } else {
                                tView.setTextColor(Color.LTGRAY);
                            }
                            break;

                        default:

                            break;
                    }
                    // Checked last so that a switched-off master greys every text, including the
                    // exercise title, whatever its own box says.
                    if (chbUsePopravkiFPN.isChecked() == false) {
                        tView.setTextColor(Color.LTGRAY);
                    }
                    tView.setText((String) data);
                } catch (Exception ex) {
                    // Returning false hands binding back to SimpleAdapter, for example when data
                    // is not a String.
                    return false;
                }
                return true;
            }//else
        }//publicBoolean
    }//classMyViewBinder

/**
 * Always shows the exercise number and name for the tapped position. With the
 * "miMainMenuAllPopravki" intent extra it also selects that exercise, storing its index and the
 * first exercise name the database returns for that number, and then redraws.
 */
AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        myLog(LOG_TAG, "itemClickListener");
        Toast.makeText(getApplicationContext(),
                "Упр.№" + popravki_upr_nomer[position] + " " + popravki_upr_name[position],
                Toast.LENGTH_SHORT).show();
        if (getIntent().hasExtra("miMainMenuAllPopravki")) {
            SharedPreferences.Editor e = settings.edit();
            e.putInt("popravkiIndex", position);
            e.putString("upr", db.getFirstUprNameByUprNumber(
                    popravki_upr_nomer[position]));
            e.commit();

            viewRefresh();
        }

    }//onItemClick
};//itemClickListener


    /**
     * Must run before super.onCreate so the theme applies to the views. "1", "2" and "3" pick one
     * of three styles; any other value keeps the activity's declared theme.
     */
    public void initTheme() {
        settings.getString("MyTheme", "0").equals("0");
        if (settings.getString(
                "MyTheme", "0").equals("1")) {
            setTheme(R.style.AppCompat);
        }
        if (settings.getString(
                "MyTheme", "0").equals("2")) {
            setTheme(R.style.BlackTheme);
        }
        if (settings.getString(
                "MyTheme", "0").equals("3")) {
            setTheme(R.style.LightTheme);
        }
    }
}
