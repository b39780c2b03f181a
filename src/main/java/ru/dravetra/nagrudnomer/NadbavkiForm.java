/*
 * Shows six allowance amounts, each a percentage of the salary at one tariff, with a spinner to
 * pick that tariff. onCreate loads the tariff, salary and percent lists once, from resources or
 * from preferences depending on "configName", and parses the salaries and percents to ints.
 * onResume then finds the views, applies the saved language and calls viewRefresh, which fills the
 * amounts and rebuilds the spinner. The spinner's listener stores the pick under
 * "index_tarif_list" and calls viewRefresh again when the pick changed. TableBallsForm reads and
 * writes that same preference.
 */
package ru.dravetra.nagrudnomer;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class NadbavkiForm extends AppCompatActivity {
    final String LOG_TAG = "nagrudnomer1MyLogs";

    DBHandler db;

    SharedPreferences settings;

    /**
     * Parallel arrays: row i of the spinner pairs TARIFS_STRING[i] with OKLAD_STRING[i], and
     * OKLAD_INT and PERCENT_INT are the parsed salary and percent strings in the same order.
     * TARIFS_STRING must be at least as long as OKLAD_STRING, or building the spinner rows throws.
     */
    String[] TARIFS_STRING;
    String[] OKLAD_STRING;
    String[] PERCENT_STRING;
    int[] OKLAD_INT;
    int[] PERCENT_INT;

    TextView tvNadbavka15FN;
    TextView tvNadbavka30FN;
    TextView tvNadbavka70FN;
    TextView tvNadbavka80FN;
    TextView tvNadbavka90FN;
    TextView tvNadbavka100FN;
    Spinner spOkladFN;
    SimpleAdapter adapter_nadbavki;
    private ArrayList<HashMap<String, Object>> mCatListSpiner;
    private ArrayList<HashMap<String, Object>> mCatListSwitches;
    private static final String R_TARIF = "R_TARIF";
    private static final String R_OKLAD = "R_OKLAD";
    private Locale myLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initTheme on the next line reads settings, so settings has to be assigned first.
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // setTheme only affects views inflated after it, so the theme is chosen before
        // super.onCreate and setContentView. The values "1", "2" and "3" pick a style, and any
        // other value keeps the theme the activity was declared with.
        initTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_nadbavki);
        // db is still null in a fresh instance, so this close throws and the empty catch passes
        // over it.
        try {db.close();} catch (Exception e) {};
        db = new DBHandler(this);
        setupActionBar();
        TARIFS_STRING = fillArr(R.array.tarifs);
        OKLAD_STRING = fillArr(R.array.oklads);
        PERCENT_STRING = fillArr(R.array.percents);
        // Integer.parseInt throws NumberFormatException for any entry that is not a plain integer,
        // an empty one included, and nothing here catches it, so such a configuration ends
        // onCreate with that exception.
        OKLAD_INT = fillArrToInt(OKLAD_STRING);
        PERCENT_INT = fillArrToInt(PERCENT_STRING);
    }

    public void onResume() {
        super.onResume();
        myLog(LOG_TAG, "onResume()");


        tvNadbavka15FN = (TextView) findViewById(R.id.tvNadbavka15FN);
        tvNadbavka30FN = (TextView) findViewById(R.id.tvNadbavka30FN);
        tvNadbavka70FN = (TextView) findViewById(R.id.tvNadbavka70FN);
        tvNadbavka80FN = (TextView) findViewById(R.id.tvNadbavka80FN);
        tvNadbavka90FN = (TextView) findViewById(R.id.tvNadbavka90FN);
        tvNadbavka100FN = (TextView) findViewById(R.id.tvNadbavka100FN);
        spOkladFN = (Spinner) findViewById(R.id.spOkladFN);

        //язык системы
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        String sys_lang = getResources().getConfiguration().locale.getLanguage();
        //язык по-умолчанию - системный
        String lang = settings.getString("system_language",sys_lang);
        // An empty stored value falls back to the system language too, not only a missing key.
        if (lang.equals("")) { lang = sys_lang; }
        myLocale = new Locale(lang);
        //меняем язык приложения
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        // The language is changed before viewRefresh so that resources resolved afterwards use the
        // chosen locale.
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        viewRefresh();
    }

    void viewRefresh() {
        myLog(LOG_TAG, "viewRefresh()");
        try {
            fillNadbavkiTextViews();
        } catch (Exception e) {
            // Any exception from the amounts, such as a saved index past the salary array or fewer
            // than six percents, shows a toast unless "bShowConfigTroubleToast" is false. The
            // spinner below is built either way.
            if (settings.getBoolean("bShowConfigTroubleToast", true)) {
                Toast.makeText(getApplicationContext(), "Ошибка в конфигурации", Toast.LENGTH_SHORT).show();
            }
        }

        mCatListSpiner = new ArrayList<HashMap<String, Object>>();
        // One row per salary, so OKLAD_STRING sets the row count. Each row puts R_TARIF into
        // tvTarifRO and R_OKLAD into tvOkladRO of row_oklad.
        for (int i = 0; i < OKLAD_STRING.length; i++) {
            HashMap<String, Object> hmCat = new HashMap<String, Object>();
            hmCat.put(R_OKLAD, OKLAD_STRING[i]);
            hmCat.put(R_TARIF, TARIFS_STRING[i]);
            mCatListSpiner.add(hmCat); }
        adapter_nadbavki = new SimpleAdapter(
                this, mCatListSpiner, R.layout.row_oklad,
                new String[] {R_TARIF, R_OKLAD},
                new int[] {R.id.tvTarifRO, R.id.tvOkladRO});
        spOkladFN.setAdapter(adapter_nadbavki);
        spOkladFN.setOnItemSelectedListener(islPickTarif);

        // Restores the saved position. A position beyond the list, or an exception here, leaves
        // the spinner on its default first item.
        try {
            if (settings.getInt("index_tarif_list",0) < OKLAD_STRING.length) spOkladFN.setSelection(settings.getInt("index_tarif_list",0));
        }
        catch (Exception e) {};
    }

    /**
     * The six views take percent entries 0 to 5 in order, all against the salary at the saved
     * tariff index. The share is a float, so salary 1234 at 15 gives 1234*15/100 = 185.1, shown
     * as "185.1".
     */
    void fillNadbavkiTextViews() {
        myLog(LOG_TAG, "fillNadbavkiTextViews()");
        int index_tarif = settings.getInt("index_tarif_list",0);
        tvNadbavka15FN.setText(Float.toString(OKLAD_INT[index_tarif]*PERCENT_INT[0]/100f));
        tvNadbavka30FN.setText(Float.toString(OKLAD_INT[index_tarif]*PERCENT_INT[1]/100f));
        tvNadbavka70FN.setText(Float.toString(OKLAD_INT[index_tarif]*PERCENT_INT[2]/100f));
        tvNadbavka80FN.setText(Float.toString(OKLAD_INT[index_tarif]*PERCENT_INT[3]/100f));
        tvNadbavka90FN.setText(Float.toString(OKLAD_INT[index_tarif]*PERCENT_INT[4]/100f));
        tvNadbavka100FN.setText(Float.toString(OKLAD_INT[index_tarif]*PERCENT_INT[5]/100f));
    }

    /**
     * Returns the entries of a string-array resource. If "configName" is anything other than
     * "default", it instead collects preference values under keys made of the resource entry name
     * plus "_index_0" to "_index_99", so R.array.oklads reads "oklads_index_0" onward. Present
     * keys are taken in index order and gaps close up: with only oklads_index_0 = "100" and
     * oklads_index_2 = "200" the result is {"100", "200"}. With no such keys the result is empty.
     */
    public String[] fillArr(int ARG_STRING_ARRAY) {
        if (settings.getString("configName","default").equals("default")) {
            TypedArray pickARRAY = getResources().obtainTypedArray(ARG_STRING_ARRAY);
            String[] arr = new String[pickARRAY.length()];
            for ( int i = 0; i < pickARRAY.length(); i++ )
            {
                arr[i] = pickARRAY.getString(i);
            };
            return arr;
        } else {
            String entryName = this.getResources().getResourceEntryName(ARG_STRING_ARRAY);

            int count = 0;
            String joined = "";
            for (int i=0;i<100;i++) {
                try {
                    if (settings.contains(entryName+"_index_"+i)) {
                        count += 1;
                        // Every value gets a trailing "=:=", so a value must not itself contain
                        // "=:=" or it would be cut into two entries.
                        joined += settings.getString(entryName+"_index_"+i,"")+"=:=";
                    }
                } catch (Exception e) {};
            }

            String[] tmp = new String[count];
            for (int i=0;i<count;i++) {
                // Limit -1 keeps empty pieces, so an empty value keeps its place: "100=:==:="
                // splits into "100", "", "" and the first count pieces are copied.
                tmp[i] = joined.split("=:=",-1)[i];
            }
            return tmp;
        }
    }

    /**
     * Parses each string as a decimal int, keeping the order. An empty input gives an empty array.
     */
    public int[] fillArrToInt(String[] tmp) {
        int[] arr = new int[tmp.length];
        for ( int i = 0; i < tmp.length; i++ )
        {
            arr[i] = Integer.parseInt(tmp[i]);
        };
        return arr;
    };

    /** Set up the {@link ActionBar}. */
    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the Up arrow enabled in setupActionBar. Finishing returns the user
        // to the activity beneath this one.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onDestroy(){
        myLog(LOG_TAG, "onDestroy()");
        super.onDestroy();
        // закрываем подключение при выходе
        db.close();
    };

    /**
     * The body is empty, so every myLog call in this class has no effect.
     */
    public void myLog(String log_tag, String msg){
    };

    public void initTheme() {
        if (!settings.getString("MyTheme", "0").equals("0")) {}
        if (settings.getString("MyTheme", "0").equals("1")) {setTheme(R.style.AppCompat);}
        if (settings.getString("MyTheme", "0").equals("2")) {setTheme(R.style.BlackTheme);}
        if (settings.getString("MyTheme", "0").equals("3")) {setTheme(R.style.LightTheme);}
    }

    AdapterView.OnItemSelectedListener islPickTarif = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent,
                                   View itemSelected, int selectedItemPosition, long selectedId) {
            myLog(LOG_TAG, "islPickTarif");
            HashMap<String,Object> mCurrent = (HashMap<String, Object>) parent.getItemAtPosition(selectedItemPosition);
            // viewRefresh sets a new adapter and selects the saved position again, which reports
            // a selection once more: only a changed tariff refreshes, or the two call each other
            // without end.
            boolean changed = selectedItemPosition != settings.getInt("index_tarif_list", 0);

            // commit stores the pick before viewRefresh runs, and fillNadbavkiTextViews reads it
            // back as the salary index.
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("index_tarif_list", selectedItemPosition);
            editor.commit();

            if (changed) viewRefresh();
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
}
