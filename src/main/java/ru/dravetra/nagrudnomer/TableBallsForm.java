/*
 * Shows the same six percentage amounts of the salary at one tariff as NadbavkiForm, on the
 * form_table_balls layout with the same view ids. onCreate loads and parses the tariff, salary and
 * percent lists, and onResume applies the saved language before calling viewRefresh. viewRefresh
 * fills the amounts and builds the tariff spinner at the saved index. Picking a tariff only stores
 * its position under "index_tarif_list", and the amounts follow that position on the next
 * onResume. No theme is chosen from preferences, so the activity keeps its declared theme.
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

public class TableBallsForm extends AppCompatActivity {
    final String LOG_TAG = "nagrudnomer1MyLogs";

    DBHandler db;

    SharedPreferences settings;

    /**
     * Parallel arrays by position: spinner row i pairs TARIFS_STRING[i] with OKLAD_STRING[i], and
     * the int arrays are parses of the salary and percent strings in the same order.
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

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_table_balls);

        // settings must be assigned before the fillArr calls below, because fillArr reads
        // "configName" through it.
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // In a fresh instance db is still null, so the close throws and the empty catch passes
        // over it.
        try {db.close();} catch (Exception e) {};
        db = new DBHandler(this);

        setupActionBar();

        TARIFS_STRING = fillArr(R.array.tarifs);
        OKLAD_STRING = fillArr(R.array.oklads);
        PERCENT_STRING = fillArr(R.array.percents);
        // A salary or percent that is not a plain integer makes parseInt throw
        // NumberFormatException, which nothing in onCreate catches.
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
        // An empty stored language falls back to the system one, the same as a missing key.
        if (lang.equals("")) { lang = sys_lang; }
        myLocale = new Locale(lang);
        //меняем язык приложения
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        // The configuration is updated before viewRefresh so that resources resolved afterwards
        // use the chosen locale.
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        viewRefresh();
    }

    void viewRefresh() {
        myLog(LOG_TAG, "viewRefresh()");
        // A saved index beyond the salary array, or fewer than six percents, throws: caught as
        // in NadbavkiForm, so the spinner is still built.
        try {
            fillNadbavkiTextViews();
        } catch (Exception e) {
            if (settings.getBoolean("bShowConfigTroubleToast", true)) { Toast.makeText(getApplicationContext(), "Ошибка в конфигурации", Toast.LENGTH_SHORT).show(); }
        }
        //Заполняем список тарифов и окладов
        mCatListSpiner = new ArrayList<HashMap<String, Object>>();
        // The row count comes from OKLAD_STRING, so TARIFS_STRING shorter than it throws here,
        // outside the try above.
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
        // A saved index at or past the list length is not applied, so the spinner stays on its
        // first row.
        if (settings.getInt("index_tarif_list",0) < OKLAD_STRING.length) spOkladFN.setSelection(settings.getInt("index_tarif_list",0));
        spOkladFN.setOnItemSelectedListener(islPickTarif);
    }

    void fillNadbavkiTextViews() {
        myLog(LOG_TAG, "fillNadbavkiTextViews()");
        // The index is shared with NadbavkiForm through the same preference key. Values are
        // floats: 1234*30/100 = 370.2, shown as "370.2".
        int index_tarif = settings.getInt("index_tarif_list",0);
        tvNadbavka15FN.setText(Float.toString(OKLAD_INT[index_tarif]*PERCENT_INT[0]/100f));
        tvNadbavka30FN.setText(Float.toString(OKLAD_INT[index_tarif]*PERCENT_INT[1]/100f));
        tvNadbavka70FN.setText(Float.toString(OKLAD_INT[index_tarif]*PERCENT_INT[2]/100f));
        tvNadbavka80FN.setText(Float.toString(OKLAD_INT[index_tarif]*PERCENT_INT[3]/100f));
        tvNadbavka90FN.setText(Float.toString(OKLAD_INT[index_tarif]*PERCENT_INT[4]/100f));
        tvNadbavka100FN.setText(Float.toString(OKLAD_INT[index_tarif]*PERCENT_INT[5]/100f));
    }

    /**
     * Reads a string-array resource, or with a non-default "configName" the preference values
     * under the entry name plus "_index_0" to "_index_99". Present keys keep their index order and
     * gaps close: only percents_index_1 = "15" and percents_index_5 = "30" gives {"15", "30"}.
     */
    public String[] fillArr(int ARG_STRING_ARRAY) {
        if (settings.getString("configName","default").equals("default")) {
            TypedArray pickARRAY = getResources().obtainTypedArray(ARG_STRING_ARRAY);
            String[] arr = new String[pickARRAY.length()];
            for ( int i = 0; i < pickARRAY.length(); i++ )
            {
                arr[i] = pickARRAY.getString(i);
            };
            // recycle hands the TypedArray back for reuse, and it must not be read afterwards,
            // which is why the strings are copied out first.
            pickARRAY.recycle();
            return arr;
        } else {
            String entryName = this.getResources().getResourceEntryName(ARG_STRING_ARRAY);

            int count = 0;
            String joined = "";
            for (int i=0;i<100;i++) {
                try {
                    if (settings.contains(entryName+"_index_"+i)) {
                        count += 1;
                        // The "=:=" after each value is the split point below, so a value
                        // containing it would turn into two entries.
                        joined += settings.getString(entryName+"_index_"+i,"")+"=:=";
                    }
                } catch (Exception e) {};
            }

            String[] tmp = new String[count];
            for (int i=0;i<count;i++) {
                // With limit -1 empty values are not dropped, so piece i still lines up with the
                // i-th key found.
                tmp[i] = joined.split("=:=",-1)[i];
            }
            return tmp;
        }
    }
    /**
     * Parses each string as a decimal int in the same order. An empty input gives an empty array.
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

        // The Up arrow enabled in setupActionBar closes this activity.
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
     * The body is empty, so the log calls in this class have no effect.
     */
    public void myLog(String log_tag, String msg){
    };

    /**
     * Only stores the chosen position. The six amounts are not recomputed here, so they keep
     * showing the previous tariff until viewRefresh runs again from onResume.
     */
    AdapterView.OnItemSelectedListener islPickTarif = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent,
                                   View itemSelected, int selectedItemPosition, long selectedId) {
            myLog(LOG_TAG, "islPickTarif");
            HashMap<String,Object> mCurrent = (HashMap<String, Object>) parent.getItemAtPosition(selectedItemPosition);

            SharedPreferences.Editor editor = settings.edit();
            // This is the index the next fillNadbavkiTextViews here, and NadbavkiForm, read back
            // as the salary position.
            editor.putInt("index_tarif_list", selectedItemPosition);
            editor.commit();
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

}
