package ru.dravetra.nagrudnomer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.textfield.TextInputEditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Single activity for all import, export and configuration actions; its package-private fields are
 * the shared state between click listeners, dialog builders, worker threads and polling handlers,
 * so a value set by a listener is what a later dialog, thread or handler reads.
 */
public class ImportExport extends AppCompatActivity {

    /**
     * Banner view from the layout; one ad request is loaded into it in onCreate.
     */
    private AdView mAdView;

    /**
     * Locale built in onResume from the 'system_language' preference, or from the current
     * configuration's language when that preference is empty or unset, and made the process
     * default.
     */
    private Locale myLocale;
    /**
     * Adapter of the exercise selection list, kept as a field so the bulk select, deselect and
     * reset buttons can call notifyDataSetChanged after rewriting uprSelected and uprGenders.
     */
    SimpleAdapter select_adapter;
    /**
     * Working strings shared across listeners, dialogs and threads: tempTableName and tempFileName
     * name the table and path of the current job, tempTableNameRus is the label shown in prompts,
     * configDir and configTempName pick a bundled configuration, assetLoadResult collects the
     * configuration load summary, and the export* names are the default row paths built at the end
     * of onCreate.
     */
    String tempTableName,tempFileName, tempTableNameRus,multy_message,configDir,configTempName,tempConfigName
            ,storageDir,exportDirName,exportPersonsFileName,exportTestsFileName,activityActionName,assetLoadResult
            ,exportSportsFileName,exportAchivementsFileName,exportPorogsFileName;
    /**
     * Counters written by worker threads or by the synchronous multi-table listeners and read when
     * the result dialogs are built; each job resets the ones it uses. tempID holds the id of the
     * view that started the current flow, so a later callback can tell which of the five rows or
     * which action is meant.
     */
    int countOfRow=0,countOfExportedRow=0,countOfImportedRow=0,countOfImportedFoto=0,tempID,m_temp;
    /**
     * Database helper created in onCreate and closed in onDestroy; every table operation and the
     * progress counters read by the handlers go through it.
     */
    DBHandler db;
    MyLib ml;
    AlertDialog.Builder adb;
    /**
     * Progress dialogs, one per polling handler; each is created anew just before its job starts
     * and dismissed by the handler that polls it.
     */
    ProgressDialog pd_nothing,pd_save,pd_load,pd_import,pd_export;
    /**
     * messageExecuted_stop is the completion flag shared by worker threads and handlers: a worker
     * sets it when its job cannot go on, and a handler sets it when it ends and stops rescheduling
     * itself.
     */
    boolean  messageExecuted_stop, numberMode;
    final String S_SPORTSMAN ="sportsman";
    /**
     * Polling handlers: import and export serve single-table jobs, load and load_from_txt serve
     * configuration loads from assets or a folder, save_to_txt serves the configuration export,
     * and nothing only shows an empty bar until messageExecuted_stop is set.
     */
    Handler handler_import,handler_export,handler_nothing,handler_save_to_txt
            ,handler_load,handler_load_from_txt;
    ListView lvConfs;
    /**
     * Default preferences of the app; they hold the row paths under tvFile1FIE to tvFile5FIE, the
     * sports limit and its checkbox, theme, language, configName and the array entries that
     * fillArr reads.
     */
    SharedPreferences settings;
    /**
     * Rows of whichever list dialog was built last; the configuration chooser and the exercise
     * selector each replace it with their own maps.
     */
    private ArrayList<HashMap<String, Object>> mCatList;
    /**
     * Text field of the file name dialog, kept as a field so the Save callback can read the edited
     * text.
     */
    EditText et;
    LinearLayout llAdvancedFIE,llIEMain;
    Context ctx;
    /**
     * CATEG_SPORTS and CATEG_COLORS are parallel arrays: MyViewBinder colours a row with
     * CATEG_COLORS[i] when its category equals CATEG_SPORTS[i]. The upr* string arrays hold one
     * entry per exercise column while the selection dialog is open, with uprGendersOld keeping the
     * marks as loaded for the reset button.
     */
    String[] CATEG_SPORTS,CATEG_COLORS,uprNames,uprGenders,uprGendersOld,uprCategs;
    /**
     * Map keys for rows of the configuration chooser; the adapter binds them to the row views in
     * the same order.
     */
    private final static String R_FOLDER="R_FOLDER", R_NAME="R_NAME",R_INFO="R_INFO",R_LOGO="R_LOGO";
    /**
     * Table names passed to the database helper; rows 1 to 5 of the screen map to persones, tests,
     * achivements, sports and porogs in that order.
     */
    private final static String TABLE_PERSONES = "persones";
    private final static String TABLE_TESTS = "tests";
    private final static String TABLE_ACHIVEMENTS = "achivements";
    private final static String TABLE_FOTO = "foto";
    private final static String TABLE_SPORTS = "sports";
    private final static String TABLE_POROGS = "porogs";
    /**
     * Person columns read in saveForAchAndEQ to look up the current sportsman's two category
     * values.
     */
    private final static String KEY_CATEGVS = "categvs";
    private final static String KEY_CATEGFORCE = "categforce";
    /**
     * Map keys for rows of the exercise selection list.
     */
    private final static String R_UPR_NAME = "R_UPR_NAME", R_INCLUD="R_INCLUD",R_SELECT="R_SELECT", R_CATEG_SPORT="R_CATEG_SPORT", R_GENDER="R_GENDER";
    int pos;
    /**
     * Status text from worker threads; handler_import toasts it, and the configuration result
     * dialog shows it instead of the summary whenever it is not empty.
     */
    String messageExecuted_info="";
    /**
     * uprIncludes marks the exercise rows shown in the selection list, uprSelected their checked
     * state, and uprSelectedOld the checked state as loaded, restored by the reset button.
     */
    boolean[] uprIncludes,uprSelected,uprSelectedOld;
    /**
     * Number of polling ticks for the current job, reset to 0 before each start; a handler gives
     * up once it reaches 10000, which at 100 ms a tick is about 1000 s after the first 2 s delay.
     */
    int forceExit=0;
    /**
     * Row views: tvFileNFIE shows the path used for table N and tvRowCountNFIE that table's
     * current row count.
     */
    TextView tvFile1FIE,tvFile2FIE,tvFile3FIE,tvFile4FIE,tvFile5FIE,tvRowCount1FIE,
    tvRowCount2FIE,tvRowCount3FIE,tvRowCount4FIE,tvRowCount5FIE, tvSportsLimit;
    /**
     * Per-row buttons (choose, export, import, delete, import from pasted text), the group import
     * and export buttons for rows 1-3 and 1-5, and the configuration action buttons; all are
     * looked up in onResume.
     */
    Button btMoveArraysToSettings,btMoveConfToTxt,btMoveConfFromTxt,btMoveConfFromAssets
            ,btMoveDefaultConfFromAssets,btMoveArraysToTxt,btMoveTxtToSettings,btShowSettings
            ,btRemoveArraysFromSettings, btSportsLimitDef, btExportFile1FIE,btExportFile2FIE
            ,btExportFile3FIE,btExportFile4FIE,btExportFile5FIE,btImportFile1FIE,btImportFile2FIE
            ,btImportFile3FIE,btImportFile4FIE,btImportFile5FIE,btDelete1FIE,btDelete2FIE
            ,btDelete3FIE,btDelete4FIE,btDelete5FIE,btChooseFile1FIE,btChooseFile2FIE
            ,btChooseFile3FIE,btChooseFile4FIE,btChooseFile5FIE,btImportFile123FIE
            ,btImportFile12345FIE,btExportFile123FIE,btExportFile12345FIE
            ,btImpBuffer1,btImpBuffer2,btImpBuffer3,btImpBuffer4,btImpBuffer5;
    NumberPicker npSportsLimit;
    CheckBox cbSportsLimit;
    ImageView ivImageRC;
    /**
     * True when started with one of the two preferences actions; onResume then hides the main
     * controls and opens a dialog at once, and closing that dialog finishes the activity.
     */
    boolean isPreferences=false;
    //Declare constants for dialogs
    final int
            DIALOG_CHOOSE_FILE = 1
    ,DIALOG_EDIT_FILENAME =2
    ,EXPORT_RESULT_SHOW =3
    ,EXPORT_QUEST = 4
    ,IMPORT_RESULT_SHOW = 5
    ,IMPORT_QUEST = 6
    ,MULTY_IMPORT_RESULT_SHOW = 7
    ,MULTY_IMPORT_QUEST = 8
    ,MULTY_EXPORT_RESULT_SHOW = 9
    ,MULTY_EXPORT_QUEST = 10
    ,MULTY_RESULT_SHOW = 11
    ,DIALOG_DELETE = 12
    ,DIALOG_SET_SPORT_LIMIT = 13
    ,DIALOG_MOVE_ARRAYS_TO_TXT = 14
    ,DIALOG_MOVE_ARRAYS_TO_SETTINGS = 15
    ,DIALOG_MOVE_TXT_TO_SETTINGS = 16
    ,DIALOG_SHOW_SETTINGS = 17
    ,DIALOG_REMOVE_ARRAYS_FROM_SETTINGS = 18
    ,DIALOG_MOVE_CONFIG_TO_TXT = 19
    ,DIALOG_MOVE_CONFIG_FROM_TXT = 20
    ,DIALOG_MOVE_CONFIG_FROM_ASSETS = 21
    ,DIALOG_MOVE_CONFIG_FROM_ASSETS_CONFIRM = 22
    ,DIALOG_MOVE_CONFIG_RESULT_SHOW = 23
    ,DIALOG_UPR_SELECT = 24
    ,DIALOG_NO_SELECTED_UPR_FOUND = 25
    ,IMPORT_BUFFER_QUEST = 26
    ;


    final String LOG_TAG = "nagrudnomer1MyLogs";

    /**
     * Sets up the state the screen needs before any view is used: preferences and theme, the
     * category arrays, a fresh database helper, the six polling handlers and the default export
     * paths. Views are looked up and wired later, in onResume.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Preferences must be loaded first, because initTheme and fillArr both read them.
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // setTheme only affects views created afterwards, so it runs before super.onCreate and
        // setContentView inflate the layout.
        initTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_import_export);

        // Start loading the ad in the background.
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

        // A launch without an action is recorded as the string 'null', so the equals checks below
        // never meet a null reference.
        activityActionName = "";
        if (getIntent().getAction() == null) {
            activityActionName = "null";
        } else {
            activityActionName = getIntent().getAction();
        }
        // Both preferences actions clear the title and set isPreferences; onResume decides which
        // dialog opens from the exact action name.
        if ( activityActionName.equals("preferences"))      {
            isPreferences=true;
            setTitle("");
        } else if ( activityActionName.equals("preferences_uprSelected"))      {
            isPreferences=true;
            setTitle("");
        } else {
            isPreferences=false;
        }

        // The category arrays come from fillArr and so follow the active configuration: bundled
        // resources under 'default', otherwise the '_index_' preference entries.
        CATEG_SPORTS=fillArr(R.array.categSport);
        CATEG_COLORS =fillArr(R.array.categColors);
        // Any helper left in the field is closed before a new one is opened; the exception is
        // swallowed, which also covers db still being null on first creation.
        try{db.close();}catch (Exception e){}
        db = new DBHandler(this);

        setupActionBar();

        // Polls a configuration load from assets. The Handler is created on the UI thread, so each
        // tick runs there and may touch views. A tick copies the helper's total and imported row
        // counts into pd_load; when progress reaches the maximum, the stop flag is set, or 10000
        // ticks have passed, it closes the progress dialog, rebuilds and shows the result dialog
        // and refreshes the rows, otherwise it reschedules itself 100 ms later.
        handler_load = new Handler() {
            public void handleMessage(Message msg) {
                myLog(LOG_TAG, "handleMessage()" + forceExit);
                // Max and progress are re-read from the helper on every tick. If both read 0,
                // progress >= max already holds and the job is treated as finished on the first
                // tick, 2 s after the start.
                pd_load.setMax(db.getCountOfRow());
for (int k=0; k<1; k++ ) {
    pd_load.setProgress(db.getCountOfImportedRow());
}
                pd_load.setIndeterminate(false);

                // Example: max 250 and progress 250 end the job on this tick; max 250 and progress
                // 120 with the flag unset schedule another tick.
                if (forceExit >= 10000 || pd_load.getProgress() >= pd_load.getMax() || messageExecuted_stop) {
                    // Only a stopped job toasts the helper's message; a job that simply reached
                    // its count goes straight to the result dialog.
                    if (messageExecuted_stop) {
                        Toast.makeText(ImportExport.this, db.getMessageExecutedInfo(), Toast.LENGTH_SHORT).show();
                    }
                    messageExecuted_stop = true;
                    pd_load.dismiss();
                    // removeDialog forces onCreateDialog to run again, so the result text uses the
                    // current assetLoadResult or messageExecuted_info instead of a dialog cached
                    // from an earlier run.
                    removeDialog(DIALOG_MOVE_CONFIG_RESULT_SHOW);
                    showDialog(DIALOG_MOVE_CONFIG_RESULT_SHOW);
                    checkAndColor();
                    viewRefresh();

                } else {
                    // если нет, отправить сообщение снова
                    handler_load.sendEmptyMessageDelayed(0, 100);
                }

                // Counts every tick, the last one included; forceExit goes back to 0 only when a
                // new job starts.
                forceExit++;
            }
        };
        // Same polling and end rule as handler_load, for a configuration loaded from a folder; it
        // differs only in which handler it reschedules.
        handler_load_from_txt = new Handler() {
            public void handleMessage(Message msg) {
                myLog(LOG_TAG, "handleMessage()" + forceExit);
                pd_load.setMax(db.getCountOfRow());
                for (int k=0; k<1; k++ ) {
                    pd_load.setProgress(db.getCountOfImportedRow());
                }
                pd_load.setIndeterminate(false);

                if (forceExit >= 10000 || pd_load.getProgress() >= pd_load.getMax() || messageExecuted_stop) {
                    if (messageExecuted_stop) {
                        Toast.makeText(ImportExport.this, db.getMessageExecutedInfo(), Toast.LENGTH_SHORT).show();
                    }
                    messageExecuted_stop = true;
                    pd_load.dismiss();
                    removeDialog(DIALOG_MOVE_CONFIG_RESULT_SHOW);
                    showDialog(DIALOG_MOVE_CONFIG_RESULT_SHOW);
                    checkAndColor();
                    viewRefresh();

                } else {
                    // если нет, отправить сообщение снова
                    handler_load_from_txt.sendEmptyMessageDelayed(0, 100);
                }

                forceExit++;
            }
        };


        // Polls single-table imports from a file or pasted text. When stopped it toasts
        // messageExecuted_info, which the worker fills from the helper's check or from its own
        // empty-table and empty-value cases, then shows IMPORT_RESULT_SHOW with
        // countOfImportedRow.
        handler_import = new Handler() {
            public void handleMessage(Message msg) {
                myLog(LOG_TAG, "handleMessage()" + forceExit);
                pd_import.setMax(db.getCountOfRow());
                for (int k=0; k<1; k++ ) {
                    pd_import.setProgress(db.getCountOfImportedRow());
                }
                pd_import.setIndeterminate(false);

                // Same three end conditions as the configuration handlers: tick limit, progress at
                // maximum, or stop flag.
                if (forceExit >= 10000 || pd_import.getProgress() >= pd_import.getMax() || messageExecuted_stop) {
                    if (messageExecuted_stop) {
                        Toast.makeText(ImportExport.this, messageExecuted_info, Toast.LENGTH_SHORT).show();
                    }
                    messageExecuted_stop = true;
                    pd_import.dismiss();
                    // No removeDialog here: oclImportUniversal and oclImpBuffer remove the cached
                    // result dialog before each job, so this call builds it with the current
                    // count.
                    showDialog(IMPORT_RESULT_SHOW);
                    checkAndColor();
                    viewRefresh();

                } else {
                    // если нет, отправить сообщение снова
                    handler_import.sendEmptyMessageDelayed(0, 100);
                }

                forceExit++;
            }
        };
        // Polls a single-table export by the helper's exported-row count; unlike the import
        // handler it toasts the helper's message whenever that message is not empty, not only when
        // the job was stopped.
        handler_export = new Handler() {
            public void handleMessage(Message msg) {
                myLog(LOG_TAG, "handleMessage()" + forceExit);
                pd_export.setMax(db.getCountOfRow());
                pd_export.setProgress(db.getCountOfExportedRow());
                pd_export.setIndeterminate(false);

                // Example: an export of 80 rows ends once getCountOfExportedRow reports 80 against
                // a maximum of 80.
                if (forceExit >= 10000 || pd_export.getProgress() >= pd_export.getMax() || messageExecuted_stop) {
                    if (!db.getMessageExecutedInfo().equals(""))
                    {
                        Toast.makeText(ImportExport.this, db.getMessageExecutedInfo(), Toast.LENGTH_SHORT).show();
                    }
                    messageExecuted_stop = true;
                    pd_export.dismiss();
                    // oclExportUniversal removed the cached EXPORT_RESULT_SHOW before the job, so
                    // this shows a freshly built dialog with the final count.
                    showDialog(EXPORT_RESULT_SHOW);
                    checkAndColor();
                    viewRefresh();

                } else {
                    // если нет, отправить сообщение снова
                    handler_export.sendEmptyMessageDelayed(0, 100);
                }
                forceExit++;
            }
        };
        // Polls the sports and porogs export started by DIALOG_MOVE_CONFIG_TO_TXT by exported-row
        // count, and ends with the configuration result dialog built from assetLoadResult.
        handler_save_to_txt = new Handler() {
            public void handleMessage(Message msg) {
                myLog(LOG_TAG, "handleMessage()" + forceExit);
                pd_save.setMax(db.getCountOfRow());
                pd_save.setProgress(db.getCountOfExportedRow());
                pd_save.setIndeterminate(false);

                // The helper's message is toasted only when it is not empty, as in handler_export.
                if (forceExit >= 10000 || pd_save.getProgress() >= pd_save.getMax() || messageExecuted_stop) {
                    if (!db.getMessageExecutedInfo().equals(""))
                    {
                        Toast.makeText(ImportExport.this, db.getMessageExecutedInfo(), Toast.LENGTH_SHORT).show();
                    }
                    messageExecuted_stop = true;
                    pd_save.dismiss();
                    removeDialog(DIALOG_MOVE_CONFIG_RESULT_SHOW);
                    showDialog(DIALOG_MOVE_CONFIG_RESULT_SHOW);
                    checkAndColor();
                    viewRefresh();

                } else {
                    // если нет, отправить сообщение снова
                    handler_save_to_txt.sendEmptyMessageDelayed(0, 100);
                }
                forceExit++;
            }
        };
        // Shows a non-indeterminate bar fixed at 0 of 100 and keeps ticking every 100 ms until
        // messageExecuted_stop is set, then dismisses pd_nothing; it has no tick limit.
        handler_nothing = new Handler() {
            public void handleMessage(Message msg) {
                myLog(LOG_TAG, "handleMessage()" + forceExit);
                pd_nothing.setMax(100);
                pd_nothing.setProgress(0);
                pd_nothing.setIndeterminate(false);
                if (!messageExecuted_stop) {
                    // если нет, отправить сообщение снова
                    handler_nothing.sendEmptyMessageDelayed(0, 100);
                } else {
                    pd_nothing.dismiss();
                }

            }
        };

        ctx = this.getApplicationContext();
        ml = new MyLib();
        // Default row paths are the storage directory reported by ml plus the work and export
        // directory names from string resources; they are the fallbacks whenever a tvFileNFIE
        // preference is unset.
        storageDir = ml.myGetExternalStorageDir(ctx);
        // Example: a storage directory S, work name W and export name E give 'S/W/E/', and the
        // persons file name is appended to that.
        exportDirName = storageDir + "/" + getResources().getString(R.string.work_dirname) + "/" + getResources().getString(R.string.export_dirname) + "/";
        exportPersonsFileName = exportDirName + getResources().getString(R.string.export_persons_filename);
        exportSportsFileName = exportDirName + getResources().getString(R.string.export_sports_filename);
        exportTestsFileName = exportDirName + getResources().getString(R.string.export_tests_filename);
        exportAchivementsFileName = exportDirName + getResources().getString(R.string.export_achivements_filename);
        exportPorogsFileName = exportDirName + getResources().getString(R.string.export_porogs_filename);
    }

    /**
     * Makes sure the export directory exists and puts an empty file named media in the work
     * directory. Returns false only when the export directory was missing and could not be made;
     * media failures just toast. onResume calls it on every return to the screen.
     */
    public boolean createWorkDirIfNotExists() {
        boolean flag;
        flag = true;
        // диреторий export
        File dirExportFile = new File(storageDir, getResources().getString(R.string.work_dirname)
                + "/" + getResources().getString(R.string.export_dirname));
        if (!dirExportFile.exists()) {
            // mkdir creates only the last path element, so it fails when the work directory itself
            // does not exist yet.
            if (!dirExportFile.mkdir()) {
                // Alerts appear only while the bStorageUnavailableAlert preference is true, which
                // is also its default when unset.
                if (settings.getBoolean("bStorageUnavailableAlert",true)) {
                    Toast.makeText(this, getResources().getString(R.string.toast_work_dir_unavailable),Toast.LENGTH_SHORT).show();
                }
                flag = false;
            }
        }
        // media файл
        try {
            File dirMediaFile = new File(storageDir + "/" + getResources().getString(R.string.work_dirname)
                    + "/media");
            // Any existing entry named media is deleted and an empty file is created in its place.
            if (dirMediaFile.exists()) {
                dirMediaFile.delete();
                dirMediaFile.createNewFile();
            } else {
                dirMediaFile.createNewFile();
            }
        } catch (Exception e) {
            if (settings.getBoolean("bStorageUnavailableAlert",true)) {
            Toast.makeText(this, getResources().getString(R.string.toast_sdcard_unavailable),
                    Toast.LENGTH_SHORT).show();
        }}
        return flag;
    }

    /**
     * The action bar's Up button just finishes this activity; other items get the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set up the action bar.
     */
    private void setupActionBar() {
        // Show the Up button in the action bar.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Returns a configuration name for prompts or for storing under configName, and also leaves it
     * in tempConfigName. 'fromTxt' reads nnconfig from the parent of the given path, 'fromAsset'
     * reads etalon/configs/<folder>/nnconfig from the assets, and any other mode reads the
     * configName preference. An empty string comes back when nnconfig cannot be read or has no
     * configName line.
     */
    String getTempConfigName(String folderToImport, String mode){
        String htConfigFileName,result;
        result = "";
        String[] allLines;
        //смотрим название из папки
        if (mode.equals("fromTxt")){
            // getParent drops the last path element. Example: '/sd/cfg/set1' leads to
            // '/sd/cfg/nnconfig'.
            htConfigFileName = new File(folderToImport).getParent() + "/nnconfig";
            String content = "";
            try {
                content = FileWorker.read(htConfigFileName);
            } catch (FileNotFoundException e) {
                Toast.makeText(getApplicationContext(),"Не найден файл: "+htConfigFileName+
                        "\nПродолжение не возможно",Toast.LENGTH_SHORT).show();
                return "";
            }
            allLines=content.split("\n");
            for (int i = 0; i < allLines.length; i++) {
                // Lines have the form 'configName:=string:=Name'; the limit -1 keeps empty parts,
                // so part 2 is the value even when it is empty, and the first configName line wins
                // because of the break.
                if (allLines[i].split(":=",-1)[0].equals("configName")){
                    tempConfigName=allLines[i].split(":=",-1)[2];
                    result=tempConfigName;
                    break;
                }
            }
        } else if (mode.equals("fromAsset")) {
            // Asset paths are relative to the assets root and have no leading slash.
            htConfigFileName = "etalon/configs/"+ folderToImport +"/nnconfig";
            String htConfigFileContentFromAsset = LoadAssetsData(htConfigFileName);
            allLines=htConfigFileContentFromAsset.split("\n");
            for (int i = 0; i < allLines.length; i++) {
                if (allLines[i].split(":=",-1)[0].equals("configName")){
                    tempConfigName=allLines[i].split(":=",-1)[2];
                    result=tempConfigName;
                    break;
                }
            }
        } else {
            // In this mode only the preference is read and the folder argument plays no part; the
            // stored 'default' is shown as the standard label.
            tempConfigName=settings.getString("configName","default");
            if (tempConfigName.equals("default")){
                tempConfigName="Стандартная";
            }
            result=tempConfigName;
        }
        return result;
    }


    /**
     * Builds the path of '_<table>.txt' in the parent of the given path and reads the file only to
     * prove it can be read. Returns that path, or an empty string after a toast. Example:
     * '/sd/cfg/set1' and 'sports' give '/sd/cfg/_sports.txt'.
     */
    String getTempTableName(String folderToImport, String tableName){
        String htTempTableFileName = new File(folderToImport).getParent() + "/_"+tableName+".txt";
        try {
            FileWorker.read(htTempTableFileName);
        } catch (FileNotFoundException e) {
            Toast.makeText(getApplicationContext(),"Не найден файл: "+htTempTableFileName+
                    "\nПродолжение не возможно",Toast.LENGTH_SHORT).show();
            return "";
        }
        return htTempTableFileName;
    }


    /**
     * Runs on every return to the screen: ensures the directories, clears the per-job fields and
     * counters, looks up all views and wires their listeners, applies the chosen language,
     * refreshes the rows and, in preferences mode, opens the requested dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        myLog(LOG_TAG, "onResume()");
        createWorkDirIfNotExists();
        // Clearing these keeps a job from picking up the table or path of one started before the
        // pause.
        tempTableName="";
        tempFileName="";
        tempTableNameRus="";
        countOfExportedRow=0;
        countOfImportedRow=0;
        countOfImportedFoto=0;
        multy_message="";


        // Views are looked up here, so checkAndColor and viewRefresh, which use these fields, must
        // only run after onResume has set them.
        ivImageRC = (ImageView) findViewById(R.id.ivImageRC);

        llAdvancedFIE = (LinearLayout) findViewById(R.id.llAdvancedFIE);
        llIEMain = (LinearLayout) findViewById(R.id.llIEMain);
        cbSportsLimit = (CheckBox) findViewById(R.id.cbSportsLimit);
        btSportsLimitDef = (Button) findViewById(R.id.btSportsLimitDef);
        tvSportsLimit = (TextView) findViewById(R.id.tvSportsLimit);
        btMoveArraysToTxt = (Button) findViewById(R.id.btMoveArraysToTxt);
        btMoveArraysToSettings = (Button) findViewById(R.id.btMoveArraysToSettings);
        btMoveTxtToSettings = (Button) findViewById(R.id.btMoveTxtToSettings);
        btShowSettings = (Button) findViewById(R.id.btShowSettings);
        btRemoveArraysFromSettings = (Button) findViewById(R.id.btRemoveArraysFromSettings);
        btMoveConfToTxt = (Button) findViewById(R.id.btMoveConfToTxt);
        btMoveConfFromTxt = (Button) findViewById(R.id.btMoveConfFromTxt);
        btMoveConfFromAssets = (Button) findViewById(R.id.btMoveConfFromAssets);
        btMoveDefaultConfFromAssets = (Button) findViewById(R.id.btMoveDefaultConfFromAssets);
        btChooseFile1FIE = (Button) findViewById(R.id.btChooseFile1FIE);
        btChooseFile2FIE = (Button) findViewById(R.id.btChooseFile2FIE);
        btChooseFile3FIE = (Button) findViewById(R.id.btChooseFile3FIE);
        btChooseFile4FIE = (Button) findViewById(R.id.btChooseFile4FIE);
        btChooseFile5FIE = (Button) findViewById(R.id.btChooseFile5FIE);
        btExportFile1FIE = (Button) findViewById(R.id.btExportFile1FIE);
        btExportFile2FIE = (Button) findViewById(R.id.btExportFile2FIE);
        btExportFile3FIE = (Button) findViewById(R.id.btExportFile3FIE);
        btExportFile4FIE = (Button) findViewById(R.id.btExportFile4FIE);
        btExportFile5FIE = (Button) findViewById(R.id.btExportFile5FIE);
        btImportFile1FIE = (Button) findViewById(R.id.btImportFile1FIE);
        btImportFile2FIE = (Button) findViewById(R.id.btImportFile2FIE);
        btImportFile3FIE = (Button) findViewById(R.id.btImportFile3FIE);
        btImportFile4FIE = (Button) findViewById(R.id.btImportFile4FIE);
        btImportFile5FIE = (Button) findViewById(R.id.btImportFile5FIE);
        btDelete1FIE = (Button) findViewById(R.id.btDelete1FIE);
        btDelete2FIE = (Button) findViewById(R.id.btDelete2FIE);
        btDelete3FIE = (Button) findViewById(R.id.btDelete3FIE);
        btDelete4FIE = (Button) findViewById(R.id.btDelete4FIE);
        btDelete5FIE = (Button) findViewById(R.id.btDelete5FIE);
        btImpBuffer1 = (Button) findViewById(R.id.btImpBuffer1);
        btImpBuffer2 = (Button) findViewById(R.id.btImpBuffer2);
        btImpBuffer3 = (Button) findViewById(R.id.btImpBuffer3);
        btImpBuffer4 = (Button) findViewById(R.id.btImpBuffer4);
        btImpBuffer5 = (Button) findViewById(R.id.btImpBuffer5);
        btImportFile123FIE = (Button) findViewById(R.id.btImportFile123FIE);
        btImportFile12345FIE = (Button) findViewById(R.id.btImportFile12345FIE);
        btExportFile123FIE = (Button) findViewById(R.id.btExportFile123FIE);
        btExportFile12345FIE = (Button) findViewById(R.id.btExportFile12345FIE);
        tvFile1FIE = (TextView) findViewById(R.id.tvFile1FIE);
        tvFile2FIE = (TextView) findViewById(R.id.tvFile2FIE);
        tvFile3FIE = (TextView) findViewById(R.id.tvFile3FIE);
        tvFile4FIE = (TextView) findViewById(R.id.tvFile4FIE);
        tvFile5FIE = (TextView) findViewById(R.id.tvFile5FIE);
        tvRowCount1FIE = (TextView) findViewById(R.id.tvRowCount1FIE);
        tvRowCount2FIE = (TextView) findViewById(R.id.tvRowCount2FIE);
        tvRowCount3FIE = (TextView) findViewById(R.id.tvRowCount3FIE);
        tvRowCount4FIE = (TextView) findViewById(R.id.tvRowCount4FIE);
        tvRowCount5FIE = (TextView) findViewById(R.id.tvRowCount5FIE);

        // Folder-based configuration actions go through a directory chooser first; the remaining
        // configuration buttons open their dialog directly.
        btMoveArraysToTxt.setOnClickListener(oclChooseConfig);
        btMoveConfToTxt.setOnClickListener(oclChooseConfig);
        btMoveArraysToSettings.setOnClickListener(oclSimplyAsk);
        btShowSettings.setOnClickListener(oclSimplyAsk);
        btRemoveArraysFromSettings.setOnClickListener(oclSimplyAsk);
        btMoveConfFromAssets.setOnClickListener(oclSimplyAsk);
        btMoveDefaultConfFromAssets.setOnClickListener(oclSimplyAsk);
        btMoveTxtToSettings.setOnClickListener(oclChooseConfig);
        btMoveConfFromTxt.setOnClickListener(oclChooseConfig);
        // Each action has one listener shared by all five rows, and that listener tells the rows
        // apart by view id.
        btChooseFile1FIE.setOnClickListener(oclChooseUniversal);
        btChooseFile2FIE.setOnClickListener(oclChooseUniversal);
        btChooseFile3FIE.setOnClickListener(oclChooseUniversal);
        btChooseFile4FIE.setOnClickListener(oclChooseUniversal);
        btChooseFile5FIE.setOnClickListener(oclChooseUniversal);
        btExportFile1FIE.setOnClickListener(oclExportUniversal);
        btExportFile2FIE.setOnClickListener(oclExportUniversal);
        btExportFile3FIE.setOnClickListener(oclExportUniversal);
        btExportFile4FIE.setOnClickListener(oclExportUniversal);
        btExportFile5FIE.setOnClickListener(oclExportUniversal);
        btExportFile123FIE.setOnClickListener(oclMultyExport);
        btExportFile12345FIE.setOnClickListener(oclMultyExport);
        btImportFile123FIE.setOnClickListener(oclMultyImport);
        btImportFile12345FIE.setOnClickListener(oclMultyImport);
        btImportFile1FIE.setOnClickListener(oclImportUniversal);
        btImportFile2FIE.setOnClickListener(oclImportUniversal);
        btImportFile3FIE.setOnClickListener(oclImportUniversal);
        btImportFile4FIE.setOnClickListener(oclImportUniversal);
        btImportFile5FIE.setOnClickListener(oclImportUniversal);
        btDelete1FIE.setOnClickListener(oclDelete);
        btDelete2FIE.setOnClickListener(oclDelete);
        btDelete3FIE.setOnClickListener(oclDelete);
        btDelete4FIE.setOnClickListener(oclDelete);
        btDelete5FIE.setOnClickListener(oclDelete);
        btImpBuffer1.setOnClickListener(oclImpBuffer);
        btImpBuffer2.setOnClickListener(oclImpBuffer);
        btImpBuffer3.setOnClickListener(oclImpBuffer);
        btImpBuffer4.setOnClickListener(oclImpBuffer);
        btImpBuffer5.setOnClickListener(oclImpBuffer);



        // The limit text, its checkbox and the default button share one listener that commits and
        // refreshes after each tap.
        tvSportsLimit.setOnClickListener(oclSetSportsLimit);
        cbSportsLimit.setOnClickListener(oclSetSportsLimit);
        btSportsLimitDef.setOnClickListener(oclSetSportsLimit);
        tvFile1FIE.setOnClickListener(oclTextUniversal);
        tvFile2FIE.setOnClickListener(oclTextUniversal);
        tvFile3FIE.setOnClickListener(oclTextUniversal);
        tvFile4FIE.setOnClickListener(oclTextUniversal);
        tvFile5FIE.setOnClickListener(oclTextUniversal);

        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // getString falls back to startLang when the key is unset, and the check below does the
        // same for an empty value.
        String startLang = getResources().getConfiguration().locale.getLanguage();
        String language = settings.getString("system_language", startLang);
        String currentDisplayLanguage;
        if (!language.equals(""))
            currentDisplayLanguage = language;
        else
            currentDisplayLanguage = startLang;

        // The locale is made the process default and written into the base context's resources, so
        // later resource lookups in this process use it.
        myLocale = new Locale(currentDisplayLanguage);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());


        // viewRefresh also runs checkAndColor, so every button state matches the stored paths
        // before the user can press anything.
        viewRefresh();

        // In preferences mode the main layout is made invisible and only the requested dialog is
        // shown; its close button finishes the activity.
        if (isPreferences){
            llIEMain.setVisibility(View.INVISIBLE);
            if (activityActionName.equals("preferences")){
                // Removing first makes each resume build the list again instead of reusing a
                // cached dialog.
                removeDialog(DIALOG_MOVE_CONFIG_FROM_ASSETS);
                showDialog(DIALOG_MOVE_CONFIG_FROM_ASSETS);
            }

            if (activityActionName.equals("preferences_uprSelected")){
                removeDialog(DIALOG_UPR_SELECT);
                showDialog(DIALOG_UPR_SELECT);
            }

        } else {
            llIEMain.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours each row's path and sets its buttons by one rule, the same for all five rows. A path
     * of at least two characters that starts with '/' and is not a directory enables export; if
     * FileWorker.exists then does not throw, the text is dark grey and import is enabled,
     * otherwise it is blue and import is disabled. Any other path is red with both buttons
     * disabled. Example: an existing '/sd/a.txt' gives dark grey, a missing one blue, and 'a.txt'
     * red.
     */
    void checkAndColor(){
        // Row 1 reads its path from the tvFile1FIE preference, falling back to the default persons
        // export path; rows 2 to 5 do the same with their own key and default.
        if (settings.getString("tvFile1FIE", exportPersonsFileName)
                .length()>=2 && settings.getString("tvFile1FIE", exportPersonsFileName).substring(0, 1).equals("/")&&!FileWorker.isDir(settings.getString("tvFile1FIE", exportPersonsFileName))) {
            btExportFile1FIE.setEnabled(true);
            try {
                FileWorker.exists(settings.getString("tvFile1FIE", exportPersonsFileName));
                tvFile1FIE.setTextColor(Color.DKGRAY);
                btImportFile1FIE.setEnabled(true);
            } catch (FileNotFoundException e) {
                tvFile1FIE.setTextColor(Color.BLUE);
                btImportFile1FIE.setEnabled(false);
            }
        } else {
            btImportFile1FIE.setEnabled(false);
            btExportFile1FIE.setEnabled(false);
            tvFile1FIE.setTextColor(Color.RED);
        }
        if (settings.getString("tvFile2FIE", exportTestsFileName)
                .length()>=2 && settings.getString("tvFile2FIE", exportTestsFileName).substring(0, 1).equals("/")&&!FileWorker.isDir(settings.getString("tvFile2FIE", exportTestsFileName))) {
            btExportFile2FIE.setEnabled(true);
            try {
                FileWorker.exists(settings.getString("tvFile2FIE", exportTestsFileName));
                tvFile2FIE.setTextColor(Color.DKGRAY);
                btImportFile2FIE.setEnabled(true);
            } catch (FileNotFoundException e) {
                tvFile2FIE.setTextColor(Color.BLUE);
                btImportFile2FIE.setEnabled(false);
            }
        } else {
            btImportFile2FIE.setEnabled(false);
            btExportFile2FIE.setEnabled(false);
            tvFile2FIE.setTextColor(Color.RED);
        }
        if (settings.getString("tvFile3FIE", exportAchivementsFileName)
                .length()>=2 && settings.getString("tvFile3FIE", exportAchivementsFileName).substring(0, 1).equals("/")&&!FileWorker.isDir(settings.getString("tvFile3FIE", exportAchivementsFileName))) {
            btExportFile3FIE.setEnabled(true);
            try {
                FileWorker.exists(settings.getString("tvFile3FIE", exportAchivementsFileName));
                tvFile3FIE.setTextColor(Color.DKGRAY);
                btImportFile3FIE.setEnabled(true);
            } catch (FileNotFoundException e) {
                tvFile3FIE.setTextColor(Color.BLUE);
                btImportFile3FIE.setEnabled(false);
            }
        } else {
            btImportFile3FIE.setEnabled(false);
            btExportFile3FIE.setEnabled(false);
            tvFile3FIE.setTextColor(Color.RED);
        }
        if (settings.getString("tvFile4FIE", exportSportsFileName)
                .length()>=2 && settings.getString("tvFile4FIE", exportSportsFileName).substring(0, 1).equals("/")&&!FileWorker.isDir(settings.getString("tvFile4FIE", exportSportsFileName))) {
            btExportFile4FIE.setEnabled(true);
            try {
                FileWorker.exists(settings.getString("tvFile4FIE", exportSportsFileName));
                tvFile4FIE.setTextColor(Color.DKGRAY);
                btImportFile4FIE.setEnabled(true);
            } catch (FileNotFoundException e) {
                tvFile4FIE.setTextColor(Color.BLUE);
                btImportFile4FIE.setEnabled(false);
            }
        } else {
            btImportFile4FIE.setEnabled(false);
            btExportFile4FIE.setEnabled(false);
            tvFile4FIE.setTextColor(Color.RED);
        }
        if (settings.getString("tvFile5FIE", exportPorogsFileName)
                .length()>=2 && settings.getString("tvFile5FIE", exportPorogsFileName).substring(0, 1).equals("/")&&!FileWorker.isDir(settings.getString("tvFile5FIE", exportPorogsFileName))) {
            btExportFile5FIE.setEnabled(true);
            try {
                FileWorker.exists(settings.getString("tvFile5FIE", exportPorogsFileName));
                tvFile5FIE.setTextColor(Color.DKGRAY);
                btImportFile5FIE.setEnabled(true);
            } catch (FileNotFoundException e) {
                tvFile5FIE.setTextColor(Color.BLUE);
                btImportFile5FIE.setEnabled(false);
            }
        } else {
            btImportFile5FIE.setEnabled(false);
            btExportFile5FIE.setEnabled(false);
            tvFile5FIE.setTextColor(Color.RED);
        }

        // The group buttons follow the single-row ones: 1-2-3 needs rows 1 to 3 enabled, and
        // 1-2-3-4-5 additionally rows 4 and 5. Example: if only row 5's file is missing, the 1-2-3
        // import stays enabled while the full import is disabled.
        boolean importOK1,importOK2, exportOK1,exportOK2;
        importOK1=btImportFile1FIE.isEnabled()&&btImportFile2FIE.isEnabled()&&btImportFile3FIE.isEnabled();
        exportOK1=btExportFile1FIE.isEnabled()&&btExportFile2FIE.isEnabled()&&btExportFile3FIE.isEnabled();
        btImportFile123FIE.setEnabled(importOK1);
        btExportFile123FIE.setEnabled(exportOK1);

        importOK2=importOK1&&btImportFile4FIE.isEnabled()&&btImportFile5FIE.isEnabled();
        exportOK2=exportOK1&&btExportFile4FIE.isEnabled()&&btExportFile5FIE.isEnabled();
        btImportFile12345FIE.setEnabled(importOK2);
        btExportFile12345FIE.setEnabled(exportOK2);

    }


    /**
     * Re-reads everything shown from preferences and the database: button states, advanced panel,
     * the five paths, the sports limit with its checkbox, and each table's row count.
     */
    void viewRefresh(){
        myLog(LOG_TAG, "viewRefresh()");
        checkAndColor();
        // The advanced panel is hidden with INVISIBLE, so it keeps its space in the layout.
        if (settings.getBoolean("bIEAdvanced",false)==true){
            llAdvancedFIE.setVisibility(View.VISIBLE);
        } else {
            llAdvancedFIE.setVisibility(View.INVISIBLE);
        }

        tvFile1FIE.setText(settings.getString("tvFile1FIE", exportPersonsFileName));
        tvFile2FIE.setText(settings.getString("tvFile2FIE", exportTestsFileName));
        tvFile3FIE.setText(settings.getString("tvFile3FIE", exportAchivementsFileName));
        tvFile4FIE.setText(settings.getString("tvFile4FIE", exportSportsFileName));
        tvFile5FIE.setText(settings.getString("tvFile5FIE", exportPorogsFileName));


        // 96 is the default limit wherever it is read; the limit text and its default button are
        // visible only while the cbSportsLimit preference is true.
        tvSportsLimit.setText(Integer.toString(settings.getInt("npSportsLimit", 96)));
        cbSportsLimit.setChecked(settings.getBoolean("cbSportsLimit", false));
        if (settings.getBoolean("cbSportsLimit", false)){
            tvSportsLimit.setVisibility(View.VISIBLE);
            btSportsLimitDef.setVisibility(View.VISIBLE);
        } else {
            tvSportsLimit.setVisibility(View.INVISIBLE);
            btSportsLimitDef.setVisibility(View.INVISIBLE);
        }
        // Row counts are fetched from the helper on each refresh, so they reflect the last import,
        // export or delete.
        tvRowCount1FIE.setText(Integer.toString(db.getRowCountOfTable(TABLE_PERSONES)));
        tvRowCount2FIE.setText(Integer.toString(db.getRowCountOfTable(TABLE_TESTS)));
        tvRowCount3FIE.setText(Integer.toString(db.getRowCountOfTable(TABLE_ACHIVEMENTS)));
        tvRowCount4FIE.setText(Integer.toString(db.getRowCountOfTable(TABLE_SPORTS)));
        tvRowCount5FIE.setText(Integer.toString(db.getRowCountOfTable(TABLE_POROGS)));

    }

    /**
     * Deletes the '<name>_index_<n>' preference entries for each array name, checking indexes 0 to
     * 99 only, and reports how many entries and arrays were removed. The bare '<name>' key and
     * '<name>_size' are left in place. Example: two arrays of five stored items give a report of
     * 10 rows and 2 arrays.
     */
    String removeArraysFromSettings(){
        String result="";
        // Names come by reflection from the fields of the generated R.array class, so every array
        // resource name known to the app is visited.
        Field[] arrayIds =R.array.class.getFields();
        String[] arrayNames = new String[arrayIds.length];
        boolean flag;
        int countOfRemovedRows = 0;
        int countOfRemovedArrays = 0;
        flag = false;
        for (int i = 0; i < arrayIds.length; i++) {
            arrayNames[i]=arrayIds[i].getName();
            flag=false;
            for (int j = 0; j < 100; j++) {
                try {
                    if (settings.contains(arrayNames[i]+"_index_"+j)){
                        // Each removal is committed on its own, so entries removed before an
                        // exception stay removed.
                        settings.edit().remove(arrayNames[i]+"_index_"+j).commit();
                        flag=true;
                        countOfRemovedRows++;
                    }
                } catch (Exception e) {
                }
            }
            if (flag){countOfRemovedArrays++;}

        }
        result="Удалено строк: "+Integer.toString(countOfRemovedRows)+", "+Integer.toString(countOfRemovedArrays)+" массива(ов)";
        return result;
    }


    /**
     * Writes one text file per readable array resource, named after the array, into the folder
     * held in tempFileName, then writes every preference into '<folder>/nnconfig' as sorted
     * 'key:=type:=value' lines. Returns the number of arrays written; arrays whose resource cannot
     * be read are skipped by the empty catch.
     */
    int moveArraysAndSettingsToTxt(){
        Field[] arrayIds =R.array.class.getFields();
        String[] arrayNames = new String[arrayIds.length];
        int[] arrayInts = new int[arrayIds.length];
        String[] arrayStrings;
        String htFileName, htFileNameSettings, htFileContentSettings,htFileLineSettings ;
        int countOfArrays=0;
        for (int i = 0; i < arrayIds.length; i++) {
            arrayNames[i]=arrayIds[i].getName();
            arrayInts[i]= getResources().getIdentifier(arrayNames[i], "array", getPackageName());
            try{
                TypedArray ta = getResources().obtainTypedArray(arrayInts[i]);
                htFileName = tempFileName +"/"+  arrayNames[i];
                // The file is first written empty, then each item is handed to FileWorker.update
                // in array order.
                FileWorker.write(htFileName, "");
                arrayStrings = new String[ta.length()];
                for (int j = 0; j < ta.length(); j++) {
                    arrayStrings[j] = ta.getString(j);
                    try {
                        FileWorker.update(htFileName, arrayStrings[j]);
                    } catch (FileNotFoundException e) {
                    }
                }
                countOfArrays++;
            } catch (Exception e) {
            }

        }
//сохраняем настройки
        Map<String, ?> allEntries = settings.getAll();
        String[] sortedEntries = new String[allEntries.size()];
        htFileContentSettings="";
        htFileLineSettings="";
        int i1=0;
        htFileNameSettings=tempFileName +"/nnconfig";
        FileWorker.write(htFileNameSettings, "");
        // String, Boolean, Integer and Float values get the type words string, boolean, integer
        // and float, which moveTxtToSettings and moveAssetToSettings parse back. Example: the int
        // 96 under npSportsLimit becomes 'npSportsLimit:=integer:=96'.
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (allEntries.get(entry.getKey()) instanceof String ) {
               htFileLineSettings=entry.getKey()+":=string:="+entry.getValue().toString() +"\n";
            } else if (allEntries.get(entry.getKey()) instanceof Boolean) {
               htFileLineSettings=entry.getKey()+":=boolean:="+entry.getValue().toString() +"\n";
            } else if (allEntries.get(entry.getKey()) instanceof Integer) {
               htFileLineSettings=entry.getKey()+":=integer:="+entry.getValue().toString() +"\n";
            } else if (allEntries.get(entry.getKey()) instanceof Float) {
               htFileLineSettings=entry.getKey()+":=float:="+entry.getValue().toString() +"\n";
            }
            sortedEntries[i1++]=htFileLineSettings;
        }
        //сортируем строки перед записью
        Arrays.sort(sortedEntries);
        for (int k = 0; k < sortedEntries.length; k++) {
            htFileContentSettings+=sortedEntries[k];
        }
        //записываем в файл, убирая последний перевод строки
        try {
            // substring drops the newline after the last line; with no preferences at all the
            // content is empty, substring throws and the write-error toast is shown.
            FileWorker.update(htFileNameSettings, htFileContentSettings.substring(0,htFileContentSettings.length()-1) );
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"Ошибка записи в файл: "+tempFileName,
                    Toast.LENGTH_SHORT).show();
        }
        return countOfArrays;
    }
    /**
     * Builds the text of DIALOG_SHOW_SETTINGS: for each readable array resource its name, its item
     * count, its items and a blank line, followed by the same sorted 'key:=type:=value' lines that
     * go into nnconfig, each ending in a newline.
     */
    String getArraysAndSettings(){
        Field[] arrayIds =R.array.class.getFields();
        String[] arrayNames = new String[arrayIds.length];
        int[] arrayInts = new int[arrayIds.length];
        int[] arrayLength = new int[arrayIds.length];
        String[] arrayStrings;
        String htFileContent = "", htFileLine = "";
        for (int i = 0; i < arrayIds.length; i++) {
            arrayNames[i]=arrayIds[i].getName();
            arrayInts[i]= getResources().getIdentifier(arrayNames[i], "array", getPackageName());
            try{
                TypedArray ta = getResources().obtainTypedArray(arrayInts[i]);
                // Example: an array 'colors' with items red and blue adds 'colors', '2', 'red',
                // 'blue' and an empty line.
                htFileContent+=arrayNames[i]+"\n";
                arrayLength[i]=ta.length();
                htFileContent+=arrayLength[i]+"\n";
                arrayStrings = new String[ta.length()];
                for (int j = 0; j < arrayLength[i]; j++) {
                    arrayStrings[j] = ta.getString(j);
                    htFileContent+=arrayStrings[j]+"\n";
                }
                htFileContent += "\n";
            } catch (Exception e) {

            }
        }

//добавляем настройки
        Map<String, ?> allEntries = settings.getAll();
        String[] sortedEntries = new String[allEntries.size()];
        int i1=0;
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (allEntries.get(entry.getKey()) instanceof String ) {
                htFileLine=entry.getKey()+":=string:="+entry.getValue().toString() +"\n";
            } else if (allEntries.get(entry.getKey()) instanceof Boolean) {
                htFileLine=entry.getKey()+":=boolean:="+entry.getValue().toString() +"\n";
            } else if (allEntries.get(entry.getKey()) instanceof Integer) {
                htFileLine=entry.getKey()+":=integer:="+entry.getValue().toString() +"\n";
            } else if (allEntries.get(entry.getKey()) instanceof Float) {
                htFileLine=entry.getKey()+":=float:="+entry.getValue().toString() +"\n";
            }
            sortedEntries[i1++]=htFileLine;
        }
        //сортируем строки
        Arrays.sort(sortedEntries);
        for (int k = 0; k < sortedEntries.length; k++) {
            htFileContent+=sortedEntries[k];
        }
        return htFileContent;
    }

    /**
     * Copies every readable array resource into preferences in the layout fillArr reads: '<name>'
     * holding its own name, '<name>_size' holding the count and '<name>_index_<n>' per item.
     * Example: an array 'colors' with 3 items writes colors, colors_size=3 and colors_index_0 to
     * colors_index_2. Returns the number of arrays copied.
     */
    int moveArraysToSettings(){
        Field[] arrayIds =R.array.class.getFields();
        String[] arrayNames = new String[arrayIds.length];
        int[] arrayInts = new int[arrayIds.length];
        String[] arrayStrings;
        int countOfArrays=0;
        SharedPreferences.Editor editor = settings.edit();
        for (int i = 0; i < arrayIds.length; i++) {
            arrayNames[i]=arrayIds[i].getName();
            arrayInts[i]= getResources().getIdentifier(arrayNames[i], "array", getPackageName());
            try{
                TypedArray ta = getResources().obtainTypedArray(arrayInts[i]);

                editor.putString(arrayNames[i],arrayNames[i]);// first index with name not "_index_"
                int length = ta.length();
                editor.putInt(arrayNames[i] + "_size", length);
                arrayStrings = new String[length];
                for (int j = 0; j < length; j++) {
                    arrayStrings[j] = ta.getString(j);
                    editor.putString(arrayNames[i] + "_index_" + j, arrayStrings[j]);
                }
                countOfArrays++;
            } catch (Exception e) {
            }

        }
        // One editor collects every put and commits once, so all arrays are stored together at the
        // end.
        editor.commit();
        return countOfArrays;
    }
    /**
     * Loads a configuration folder into preferences. It needs nnconfig in the parent of
     * tempFileName and returns 0 with a toast when that is missing. For each array name it reads
     * the file of that name from the folder and stores its lines with a size; when the file is
     * missing it stores the bundled items instead, without a size entry. It then applies every
     * nnconfig line and returns how many arrays came from files.
     */
    int moveTxtToSettings(){
        Field[] arrayIds =R.array.class.getFields();
        String[] arrayNames = new String[arrayIds.length];
        int[] arrayInts = new int[arrayIds.length];
        SharedPreferences.Editor editor = settings.edit();
        //импорт
        String[] allLinesAll,allLines;
        String htFileNameSettings, htFileContentSettings;
        String arraysFolder, htFileName, htFileContent = "";
        int myCountOfImportedArrays=0;
        // Files are read from the parent of the chosen path, as getTempConfigName and
        // getTempTableName do in 'fromTxt' mode.
        arraysFolder=new File(tempFileName).getParent();
        boolean loadFromResources = false;
        try {
            htFileNameSettings=arraysFolder+"/nnconfig";
            htFileContentSettings=FileWorker.read(htFileNameSettings);
        } catch (FileNotFoundException e) {
            Toast.makeText(getApplicationContext(),"Не найден файл: "+arraysFolder+"/nnconfig",Toast.LENGTH_SHORT).show();
        return 0;
        }
        myCountOfImportedArrays=0;
        for (int i = 0; i < arrayIds.length; i++) {
            arrayNames[i]=arrayIds[i].getName();
            arrayInts[i]= getResources().getIdentifier(arrayNames[i], "array", getPackageName());
            editor.putString(arrayNames[i],arrayNames[i]);// first index with name not "_index_"
            try {
                htFileName=arraysFolder+"/"+arrayNames[i];
                htFileContent = FileWorker.read(htFileName);
                // split without a limit drops trailing empty strings. Example: 'a\nb\n' gives two
                // items and a size of 2.
                allLines=htFileContent.split("\n");
                editor.putInt(arrayNames[i]+"_size", allLines.length);
                for (int k = 0; k < allLines.length; k++) {
                    editor.putString(arrayNames[i]+"_index_"+k, allLines[k]);
                }
                myCountOfImportedArrays++;
                loadFromResources=false;
            } catch (FileNotFoundException e) {
                loadFromResources=true;
           }
           // On a missing file the bundled resource items are written under the same '_index_'
           // keys.
           if (loadFromResources){
                try {
                    TypedArray ta = getResources().obtainTypedArray(arrayInts[i]);
                    for (int j = 0; j < ta.length(); j++) {
                        editor.putString(arrayNames[i]+"_index_"+j, ta.getString(j));
                    }
                } catch (Exception e) {
                }
            }
        }
        //готовим настройки
        allLinesAll=htFileContentSettings.split("\n",-1);
        // Lines without ":=" are ignored. The arrays below are indexed by line number, so they are
        // as long as the file.
        String[] myKeys = new String[allLinesAll.length];
        String[] myValues = new String[allLinesAll.length];
        String[] myTypes = new String[allLinesAll.length];
        // Each line with ':=' is split into key, type word and value; unknown type words are
        // ignored. Example: 'cbSportsLimit:=boolean:=true' stores true and
        // 'npSportsLimit:=integer:=50' stores 50. A value that does not parse as integer or float
        // throws out of this method before the commit.
        for (int k = 0; k < allLinesAll.length; k++) {
            if (allLinesAll[k].contains(":=")) {
                myKeys[k]=allLinesAll[k].split(":=",-1)[0];
                myTypes[k]=allLinesAll[k].split(":=",-1)[1];
                myValues[k]=allLinesAll[k].split(":=",-1)[2];
                if (myTypes[k].equals("string")){
                    editor.putString(myKeys[k],myValues[k]);
                } else if (myTypes[k].equals("boolean")){
                    editor.putBoolean(myKeys[k],Boolean.parseBoolean(myValues[k]));
                } else if (myTypes[k].equals("integer")){
                    editor.putInt(myKeys[k],Integer.parseInt(myValues[k]));
                } else if (myTypes[k].equals("float")){
                    editor.putFloat(myKeys[k],Float.parseFloat(myValues[k]));
                }
            }
        }

        // nnconfig lines were put after the arrays on the same editor, so a key present in both
        // ends with the nnconfig value.
        editor.commit();
        return myCountOfImportedArrays;
    }
    /**
     * Same loading as moveTxtToSettings, but nnconfig and the array files come from assets under
     * etalon/configs/<configDir>. An exception outside the per-array catch, such as an unparsable
     * number, shows a toast, and the puts made before it are still committed below.
     */
    int moveAssetToSettings(String configDir){
        Field[] arrayIds =R.array.class.getFields();
        String[] arrayNames = new String[arrayIds.length];
        int[] arrayInts = new int[arrayIds.length];
        SharedPreferences.Editor editor = settings.edit();
        //импорт
        String[] allLinesAll,allLines;
        String htFileNameSettings, htFileContentSettings;
        String arraysFolder, htFileName, htFileContent = "";
        boolean loadFromResources=false;
        int myCountOfImportedArrays=0;
        arraysFolder="etalon/configs/"+configDir;
        try {
            htFileNameSettings = arraysFolder + "/nnconfig";
            // LoadAssetsData returns an empty string rather than throwing for a missing asset, and
            // that splits into one empty line without ':=', so no settings are applied.
            htFileContentSettings = LoadAssetsData(htFileNameSettings);
            myCountOfImportedArrays=0;
            for (int i = 0; i < arrayIds.length; i++) {
                arrayNames[i]=arrayIds[i].getName();
                arrayInts[i]= getResources().getIdentifier(arrayNames[i], "array", getPackageName());
                editor.putString(arrayNames[i],arrayNames[i]);// first index with name not "_index_"
                loadFromResources=true;
                try {
                    htFileName=arraysFolder+"/"+arrayNames[i];
                    // A missing array asset likewise comes back as an empty string, which splits
                    // into one empty item with size 1; the resource fallback runs only when
                    // reading or splitting throws, as it does when an empty asset yields null.
                    htFileContent = LoadAssetsData(htFileName);
                    allLines=htFileContent.split("\n");
                    editor.putInt(arrayNames[i]+"_size", allLines.length);
                    for (int k = 0; k < allLines.length; k++) {
                        editor.putString(arrayNames[i]+"_index_"+k, allLines[k]);
                    }
                    myCountOfImportedArrays++;
                    loadFromResources=false;
                } catch (Exception e) {
                    loadFromResources=true;
                }
                if (loadFromResources){
                    try {
                        TypedArray ta = getResources().obtainTypedArray(arrayInts[i]);
                        for (int j = 0; j < ta.length(); j++) {
                            editor.putString(arrayNames[i]+"_index_"+j, ta.getString(j));
                        }
                    } catch (Exception e) {
                    }
                }

            }
            //готовим настройки

            allLinesAll=htFileContentSettings.split("\n",-1);
            String[] myKeys = new String[allLinesAll.length];
            String[] myValues = new String[allLinesAll.length];
            String[] myTypes = new String[allLinesAll.length];
            for (int k = 0; k < allLinesAll.length; k++) {
                if (allLinesAll[k].contains(":=")) {
                    myKeys[k]=allLinesAll[k].split(":=",-1)[0];
                    myTypes[k]=allLinesAll[k].split(":=",-1)[1];
                    myValues[k]=allLinesAll[k].split(":=",-1)[2];
                    if (myTypes[k].equals("string")){
                        editor.putString(myKeys[k],myValues[k]);
                    } else if (myTypes[k].equals("boolean")){
                        editor.putBoolean(myKeys[k],Boolean.parseBoolean(myValues[k]));
                    } else if (myTypes[k].equals("integer")){
                        editor.putInt(myKeys[k],Integer.parseInt(myValues[k]));
                    } else if (myTypes[k].equals("float")){
                        editor.putFloat(myKeys[k],Float.parseFloat(myValues[k]) );
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"Ошибка при загрузке: "+configDir,Toast.LENGTH_SHORT).show();
        }


        editor.commit();
        return myCountOfImportedArrays;
    }





    /**
     * Reads a whole asset and returns its lines joined with '\n', with no newline after the last
     * one. A missing or unreadable asset returns an empty string and, unless the name contains
     * '$change' or 'UID', a toast posted to the UI thread. An empty asset makes the first readLine
     * return null, and that null is what comes back.
     */
    public String  LoadAssetsData( String fileName ) {
        String ReadAssetBuf = "";
        String ReadAssetBuffResult = "";
// Через AssetManager получаем входящий поток байтов из файла.
        InputStream inputAssets = null;
// Считыватель входящего потока.
        BufferedReader bufReader = null;
        try{
// Получаем доступ к ассейтам через AssetManager.
            inputAssets = getAssets().open( fileName );
// Инициализируем считыватель, указывая какой поток данных будем читать.
            bufReader = new BufferedReader( new InputStreamReader( inputAssets ));
// Считываем первую строку файла.
            ReadAssetBuf = bufReader.readLine();
// Записываем первую считанную строку в результат.
            ReadAssetBuffResult = ReadAssetBuf;
            // Example: an asset holding 'a\nb\n' gives 'a' first, then 'a\nb'; readLine reports no
            // empty line after the final newline.
            while ( (ReadAssetBuf = bufReader.readLine()) != null) {
// Записываем все последующие строки через символ новой строки.
                ReadAssetBuffResult += "\n"+ReadAssetBuf;
            }
        }
        catch (Exception e){
            // Names containing '$change' or 'UID' fail without a toast.
            if (fileName.contains("$change")||fileName.contains("UID")) {
            } else {
                // The import worker also reads assets, so the toast is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),"Не найден файл: "+fileName+
                                "\nПродолжение не возможно",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        finally {
            if (inputAssets != null) {
                try {inputAssets.close();}
                catch (IOException e) {}
            }
            if (bufReader != null) {
                try {bufReader.close();}
                catch (IOException e) {}
            }
        }
        // If reading fails part way, the lines read so far are returned.
        return ReadAssetBuffResult;
    }


    /**
     * Builds a fresh AlertDialog for the given id from the current field values; an id that
     * matches no branch gets a plain empty dialog. The platform caches the result per id, so
     * callers use removeDialog before showDialog when the content depends on fields that changed,
     * and most buttons call removeDialog after closing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        myLog(LOG_TAG, "onCreateDialog()");
        // A new builder for each call, so settings made for one dialog never carry over to
        // another.
        adb = new AlertDialog.Builder(this);
        // Confirms exporting the active configuration to the folder in tempFileName. On yes the
        // arrays and nnconfig are written on the UI thread, then a worker exports the sports and
        // porogs tables as _sports.txt and _porogs.txt into the same folder while
        // handler_save_to_txt polls, and assetLoadResult gathers one line per step for the result
        // dialog.
        if(id == DIALOG_MOVE_CONFIG_TO_TXT) {
            adb.setTitle("Внимание");
            adb.setMessage("Выполнить выгрузку конфигурации:\n" + getTempConfigName(tempFileName, "fromSettings") + "\n в папку: \n" + tempFileName+" ?")
                    .setCancelable(false)
                    .setPositiveButton("Да",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    // The summary starts with the name and the array count; the
                                    // worker appends the two table counts before the handler
                                    // builds the result dialog.
                                    assetLoadResult = "Название: "+getTempConfigName(tempFileName, "fromSettings")+"\n";
                                    assetLoadResult += "Массивов: "+moveArraysAndSettingsToTxt()+"\n";
                                    // A new progress dialog per run; handler_save_to_txt reads its
                                    // max and progress from this field.
                                    pd_save = new ProgressDialog(ImportExport.this);
                                    pd_save.setTitle("Выгрузка");
                                    pd_save.setCancelable(false);
                                    pd_save.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    pd_save.setIndeterminate(true);
                                    forceExit = 0;
                                    pd_save.show();
                                    // сообщение обработчику
                                    handler_save_to_txt.sendEmptyMessageDelayed(0, 2000);
// создаем отдельный поток для запуска долгой операции
                                    messageExecuted_stop = false;
                                    messageExecuted_info="";
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            myLog(LOG_TAG, "run()");
                                            countOfImportedFoto = 0;
                                            countOfExportedRow=0;
                                            countOfExportedRow = db.exportAllFromTableUniversal(tempFileName + "/_sports.txt", TABLE_SPORTS);
                                            assetLoadResult+="Таблица требований: "+Integer.toString(countOfExportedRow)+" записей\n";
                                            countOfExportedRow = db.exportAllFromTableUniversal(tempFileName + "/_porogs.txt", TABLE_POROGS);
                                            assetLoadResult+="Таблица порогов: "+Integer.toString(countOfExportedRow)+" записей\n";
                                        }
                                    });
                                    // A daemon thread does not keep the process alive if the app
                                    // exits during the job.
                                    thread.setDaemon(true);
                                    thread.start();
                                    dialog.cancel();
                                    removeDialog(DIALOG_MOVE_CONFIG_TO_TXT);
                                }
                            })
                    .setNeutralButton("Нет",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    removeDialog(DIALOG_MOVE_CONFIG_TO_TXT);
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.s_canceled_Toast),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
        }



        // Same file output as the configuration export but without the table export or a progress
        // dialog; the array count is toasted on the UI thread.
        if(id == DIALOG_MOVE_ARRAYS_TO_TXT) {
            String message = "Выполнить выгрузку ARRAYS в папку: "
                    +tempFileName+" ?";
            adb.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Да",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Toast.makeText(getApplicationContext(),"Выгружено "+moveArraysAndSettingsToTxt()+" массивов",Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                    removeDialog(DIALOG_MOVE_ARRAYS_TO_TXT);
                                }
                            })
                    .setNeutralButton("Нет",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    removeDialog(DIALOG_MOVE_ARRAYS_TO_TXT);
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.s_canceled_Toast),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
        }
        // Copies array resources into preferences on yes and toasts how many were copied.
        if(id == DIALOG_MOVE_ARRAYS_TO_SETTINGS) {
            String message = "Выполнить выгрузку ARRAYS в Settings ?";
            adb.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Да",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Toast.makeText(getApplicationContext(),"Выгружено "+moveArraysToSettings()+" массивов",Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                    removeDialog(DIALOG_MOVE_ARRAYS_TO_SETTINGS);
                                }
                            })
                    .setNeutralButton("Нет",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    removeDialog(DIALOG_MOVE_ARRAYS_TO_SETTINGS);
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.s_canceled_Toast),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
        }
        // Shown when Save in the exercise selector leaves nothing checked; the marks were already
        // saved, and closing this warning finishes the activity.
        if(id == DIALOG_NO_SELECTED_UPR_FOUND) {
            String message = "Не выбрано ни одного упражнения. \n" +
                    "Приложение продолжит работу с сокращенными возможностями!\n";
            adb.setTitle("Внимание")
                    .setMessage(message)
                    .setCancelable(false)
                    .setNeutralButton("Закрыть",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    removeDialog(DIALOG_NO_SELECTED_UPR_FOUND);
                                    finish();
                                }
                            });
        }
        // Removes the array items from preferences on yes and toasts the summary from
        // removeArraysFromSettings.
        if(id == DIALOG_REMOVE_ARRAYS_FROM_SETTINGS) {
            String message = "Выполнить удаление ARRAYS из Settings ?";
            adb.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Да",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Toast.makeText(getApplicationContext(),removeArraysFromSettings(),Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                    removeDialog(DIALOG_REMOVE_ARRAYS_FROM_SETTINGS);
                                }
                            })
                    .setNeutralButton("Нет",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    removeDialog(DIALOG_REMOVE_ARRAYS_FROM_SETTINGS);
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.s_canceled_Toast),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
        }
        // Shows getArraysAndSettings in a scrolling text view; the text is computed when the
        // dialog is built, and removeDialog on close makes the next opening compute it again.
        if(id == DIALOG_SHOW_SETTINGS) {
            adb.setTitle("Settings (arrays) приложения");
            ScrollView sv=new ScrollView(this);
            sv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView tw=new TextView(this);
            tw.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ));
            tw.setText(getArraysAndSettings());
            sv.addView(tw);
            adb.setView(sv)
                    .setCancelable(false)
                    .setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            removeDialog(DIALOG_SHOW_SETTINGS);
                        }
                    });
        }
        // Loads the chosen folder's arrays and nnconfig into preferences without clearing existing
        // entries first and without touching any table.
        if(id == DIALOG_MOVE_TXT_TO_SETTINGS) {
            String message = "Выполнить загрузку "
                    +tempFileName+" в Settings ?";
            adb.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Да",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Toast.makeText(getApplicationContext(),"Загружено "+moveTxtToSettings()+" массивов",Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                    removeDialog(DIALOG_MOVE_TXT_TO_SETTINGS);
                                }
                            })
                    .setNeutralButton("Нет",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    removeDialog(DIALOG_MOVE_TXT_TO_SETTINGS);
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.s_canceled_Toast),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
        }
        // Replaces the whole configuration from a folder. On yes every preference is cleared,
        // arrays and nnconfig are loaded, then a worker empties the sports and porogs tables and
        // imports them from _sports.txt and _porogs.txt beside the chosen path while
        // handler_load_from_txt polls. oclChooseConfig opens this dialog only after the name and
        // both table files were found.
        if ( id == DIALOG_MOVE_CONFIG_FROM_TXT ) {
            adb.setTitle("Внимание");
            adb.setMessage("Выбрана конфигурация:\n"+getTempConfigName(tempFileName, "fromTxt")+"\nВсе текущие настройки будут удалены!\nПродолжить?")
                    .setCancelable(false)
                    .setPositiveButton("Да",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    // The clear is committed before loading, so apart from the
                                    // keys written further down only entries from the folder
                                    // remain.
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.clear();
                                    editor.commit();
                                    assetLoadResult = "Название: "+getTempConfigName(tempFileName, "fromTxt")+"\n";
                                    assetLoadResult += "Массивов: "+moveTxtToSettings()+"\n";
                                    pd_load = new ProgressDialog(ImportExport.this);
                                    pd_load.setTitle("Загрузка");
                                    pd_load.setCancelable(false);
                                    pd_load.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    pd_load.setIndeterminate(true);
                                    forceExit = 0;
                                    pd_load.show();
                                    // сообщение обработчику
                                    handler_load_from_txt.sendEmptyMessageDelayed(0, 2000);
// создаем отдельный поток для запуска долгой операции
                                    messageExecuted_stop = false;
                                    messageExecuted_info="";
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            myLog(LOG_TAG, "run()");
                                            countOfImportedRow = 0;
                                            countOfImportedFoto = 0;
                                            // Both tables are emptied before importing, so they
                                            // end up holding only the folder's rows.
                                            db.delAllSports();
                                            db.delAllPorogs();
                                            countOfImportedRow = 0;
                                            // Each table's count is written to the summary before
                                            // the next import overwrites countOfImportedRow.
                                            countOfImportedRow = db.importToDBUniversal(getTempTableName(tempFileName, "sports"), TABLE_SPORTS);
                                            assetLoadResult+="Таблица требований: "+Integer.toString(countOfImportedRow)+" записей\n";
                                            countOfImportedRow = db.importToDBUniversal(getTempTableName(tempFileName, "porogs"), TABLE_POROGS);
                                            assetLoadResult+="Таблица порогов: "+Integer.toString(countOfImportedRow)+" записей\n";
                                        }
                                    });
                                    thread.setDaemon(true);
                                    thread.start();
                                    // These keys are written after nnconfig was loaded, so they
                                    // take precedence over whatever the file held for configName
                                    // and ACTION_FIRST_RUN; a failed version lookup just leaves
                                    // the version key out.
                                    SharedPreferences.Editor editor1 = settings.edit();
                                    editor1.putString("configName", getTempConfigName(tempFileName, "fromTxt"));
                                    editor1.putBoolean("ACTION_FIRST_RUN", true);
                                    try {
                                        editor1.putString("sVersionOnceTRYBackuped",
                                                getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                                    } catch (Exception e) {
                                    }
                                    editor1.commit();

                                    dialog.cancel();
                                    removeDialog(DIALOG_MOVE_CONFIG_FROM_TXT);
                                }
                            })
                    .setNeutralButton("Нет",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    removeDialog(DIALOG_MOVE_CONFIG_FROM_TXT);
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.s_canceled_Toast),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
        }

        // Replaces the configuration with a bundled one named by configDir and configTempName.
        // 'default' loads no arrays, so fillArr later reads the bundled resources, and takes its
        // tables from the etalon/nagrudnomer_*_export.txt files; any other folder loads arrays and
        // nnconfig from etalon/configs/<configDir> plus its _sports.txt and _porogs.txt.
        if(id == DIALOG_MOVE_CONFIG_FROM_ASSETS_CONFIRM) {
            adb.setTitle("Внимание");
            adb.setMessage("Выбрана конфигурация:\n"+configTempName+"\nВсе текущие настройки будут удалены!\nПродолжить?")
                    .setCancelable(false)
                    .setPositiveButton("Да",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.clear();
                                    editor.commit();
                                    m_temp=0;
                                    assetLoadResult = "Название: "+configTempName+"\n";
                                    // For the standard set this flag is stored right after the
                                    // clear and survives it, because the clear was already
                                    // committed.
                                    if (configDir.equals("default")){
                                        SharedPreferences.Editor editor2 = settings.edit();
                                        editor2.putBoolean("rekomend2021+loaded", true);
                                        editor2.commit();
                                    } else {
                                        assetLoadResult+="Массивов: "+moveAssetToSettings(configDir)+"\n";
                                    }
                                    pd_load = new ProgressDialog(ImportExport.this);
                                    pd_load.setTitle("Загрузка");
                                    pd_load.setCancelable(false);
                                    pd_load.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    pd_load.setIndeterminate(true);
                                    forceExit = 0;

                                    try{
                                        // A failure to show the progress dialog is ignored, so the
                                        // load below still starts.
                                        pd_load.show();
                                    } catch (Exception e) {
                                        //ничего не выводим
                                    }

                                    // сообщение обработчику
                                    handler_load.sendEmptyMessageDelayed(0, 2000);
// создаем отдельный поток для запуска долгой операции
                                    messageExecuted_stop = false;
                                    messageExecuted_info="";
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            myLog(LOG_TAG, "run()");
                                            countOfImportedRow = 0;
                                            countOfImportedFoto = 0;
                                            String htConfigFileNameSportsFromAsset="";
                                            String htConfigFileNamePorogsFromAsset="";
                                            // Standard tables come from fixed files at the root of
                                            // etalon; other configurations keep them in their own
                                            // folder.
                                            if (configDir.equals("default")){
                                                htConfigFileNameSportsFromAsset="etalon/nagrudnomer_sports_export.txt";
                                                htConfigFileNamePorogsFromAsset="etalon/nagrudnomer_porogs_export.txt";
                                            } else {
                                                htConfigFileNameSportsFromAsset="etalon/configs/"+configDir+"/_sports.txt";
                                                htConfigFileNamePorogsFromAsset="etalon/configs/"+configDir+"/_porogs.txt";
                                            }
                                            AssetManager assetManager = getResources().getAssets();
                                            // true, пока не открыт файл sports
                                            boolean flag = true;
                                            //проверяем файлы
                                            try {
                                                // flag turns false only after the sports asset
                                                // opens, so the catch can tell which of the two
                                                // files is missing. A missing file sets the message
                                                // and stop flag, and the tables are left as they are.
                                                assetManager.open(htConfigFileNameSportsFromAsset).close();
                                                flag = false;
                                                assetManager.open(htConfigFileNamePorogsFromAsset).close();
                                            } catch (IOException e) {
                                                String msg;
                                                if(flag){
                                                    msg=htConfigFileNameSportsFromAsset;
                                                } else {
                                                    msg=htConfigFileNamePorogsFromAsset;
                                                }
                                                messageExecuted_info = "Выполнение не возможно. Не найден файл системных таблиц: "+msg;
                                                messageExecuted_stop = true;
                                                return;
                                            }
                                            db.delAllSports();
                                            db.delAllPorogs();
                                            countOfImportedRow = 0;
                                            // Tables are imported from the asset text itself, read
                                            // through LoadAssetsData, rather than from a file
                                            // path.
                                            countOfImportedRow = db.importToDBFromString(LoadAssetsData(htConfigFileNameSportsFromAsset), TABLE_SPORTS);
                                            assetLoadResult+="Таблица требований: "+Integer.toString(countOfImportedRow)+" записей\n";
                                            countOfImportedRow = db.importToDBFromString(LoadAssetsData(htConfigFileNamePorogsFromAsset), TABLE_POROGS);
                                            assetLoadResult+="Таблица порогов: "+Integer.toString(countOfImportedRow)+" записей\n";
                                            try{
                                                pd_load.cancel();
                                            }catch (Exception e){
                                                //ничего не выводим
                                            }
                                        }
                                    });
                                    thread.setDaemon(true);
                                    thread.start();
                                    SharedPreferences.Editor editor1 = settings.edit();
                                    try {
                                        editor1.putString("sVersionOnceTRYBackuped",
                                                getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                                    } catch (Exception e) {
                                    }
                                    // 'default' also stores the standard additional document name
                                    // from string resources; other folders store the name read
                                    // from their own nnconfig.
                                    if (configDir.equals("default")){
                                        editor1.putString("configName", "default");
                                        editor1.putBoolean("ACTION_FIRST_RUN", true);
                                        editor1.putString("configNameRukDocAdition",getResources().getString(R.string.configNameRukDocAdition));
                                    } else {
                                        editor1.putString("configName", getTempConfigName(configDir, "fromAsset"));
                                        editor1.putBoolean("ACTION_FIRST_RUN", true);
                                    }
                                    editor1.commit();
                                    dialog.cancel();
                                    removeDialog(DIALOG_MOVE_CONFIG_FROM_ASSETS_CONFIRM);
                                }
                            })
                    .setNeutralButton("Нет",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    removeDialog(DIALOG_MOVE_CONFIG_FROM_ASSETS_CONFIRM);
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.s_canceled_Toast),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
        }


        // messageExecuted_info is reset when a configuration job starts and, in these flows, is
        // set only by the asset worker when a table file is missing, so the summary is shown
        // unless that happened. Example: with no message, the dialog lists the name, the array
        // count and both table counts.
        if(id == DIALOG_MOVE_CONFIG_RESULT_SHOW) {
            String msg = (messageExecuted_info.equals(""))?assetLoadResult:messageExecuted_info;
            adb.setTitle("Результат загрузки конфигурации");
            adb.setMessage(msg)
                    .setCancelable(false)
                    .setNeutralButton("Закрыть", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }
        // Lists the bundled configurations from four parallel arrays read through fillArr. Rows
        // are counted by the folder array, so the name, info and logo arrays need at least as many
        // items; the logo entry is a drawable name that MyViewBinder turns into an image.
        if(id == DIALOG_MOVE_CONFIG_FROM_ASSETS) {
            String[] confsFolder=fillArr(R.array.preConfsFolder);
            String[] confsNames=fillArr(R.array.preConfsName);
            String[] confsInfo=fillArr(R.array.preConfsInfo);
            String[] confsLogo=fillArr(R.array.preConfsLogoFileName);
            mCatList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> mHashMap;
            for (int i = 0; i < confsFolder.length; i++) {

                mHashMap = new HashMap<String, Object>();
                mHashMap.put(R_FOLDER,confsFolder[i]);
                mHashMap.put(R_NAME,confsNames[i]);
                mHashMap.put(R_INFO,confsInfo[i]);
                mHashMap.put(R_LOGO,confsLogo[i]);
                mCatList.add(mHashMap);
            }
            LayoutInflater layoutInflater = getLayoutInflater();
            RelativeLayout dialogLayout = (RelativeLayout) layoutInflater.inflate(R.layout.listviewby, null);
            lvConfs = (ListView) dialogLayout.findViewById(R.id.listViewBy);
            ImageView ivMainTL = (ImageView) dialogLayout.findViewById(R.id.ivMainTL);
            TextView tvLB = (TextView) dialogLayout.findViewById(R.id.tvLB);
            // The logo and caption of the shared list layout are hidden for this dialog.
            ivMainTL.setVisibility(View.INVISIBLE);
            tvLB.setVisibility(View.INVISIBLE);
            SimpleAdapter adapter = new SimpleAdapter(this, mCatList, R.layout.row_config,
                    new String[]{R_FOLDER,R_NAME,R_INFO,R_LOGO},
                    new int[]{R.id.tvFolderRC,R.id.tvNameRC,R.id.tvInfoRC, R.id.ivImageRC });

            lvConfs.setAdapter(adapter);
            adapter.setViewBinder(new MyViewBinder());
            lvConfs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    myLog(LOG_TAG, "itemClickListener");
                    HashMap<String, Object> m = (HashMap<String, Object>) parent.getItemAtPosition(position);
                    // The row's folder and name go into fields because the confirm dialog is built
                    // after this callback and reads them from there.
                    configDir= m.get(R_FOLDER).toString();
                    configTempName= m.get(R_NAME).toString();
                    removeDialog(DIALOG_MOVE_CONFIG_FROM_ASSETS_CONFIRM);
                    showDialog(DIALOG_MOVE_CONFIG_FROM_ASSETS_CONFIRM);
                }
            });
            adb.setTitle("Выбор предустановленной конфигурации");
            adb.setView(dialogLayout)
                    .setCancelable(false)
                    .setPositiveButton("Закрыть",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    removeDialog(DIALOG_MOVE_CONFIG_FROM_ASSETS);
                                    // In preferences mode the main controls are hidden, so closing
                                    // the list also ends the activity.
                                    if (isPreferences){
                                       finish();
                                    }
                                }
                            });
        }

        // Lets the user choose exercises. Each sports-table column after the first two is one
        // exercise: row 0 of getAllSports gives its name, row 1 its gender mark and row 2 its
        // category. The case of the mark carries the state: upper-case 'М' or 'Ж' means shown and
        // selected, lower-case means shown but not selected, anything else hides the row. Checking
        // or unchecking switches the case, and Save writes the marks back through setUprsSelected.
        if(id == DIALOG_UPR_SELECT) {

            String[][] nf=db.getAllSports();
            db.getRowCountOfSports();
            // colCount leaves out the first two columns, so data column i+2 maps to list position
            // i. Example: 12 columns give 10 exercises, and column 2 becomes position 0.
            int colCount=db.getColCountOfSports()-2;
            /*для списка*/
            uprNames=  new String[colCount];
            uprGenders=   new String[colCount];
            uprGendersOld=new  String[colCount];
            uprCategs=new  String[colCount];
            uprIncludes= new boolean[colCount];
            uprSelected= new boolean[colCount];
            uprSelectedOld= new boolean[colCount];
            mCatList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> mHashMap;
            for (int i = 0; i <colCount ; i++) {
                mHashMap = new HashMap<String, Object>();
                uprNames[i]=nf[0][i+2];
                uprGenders[i]=nf[1][i+2];
                uprCategs[i]=nf[2][i+2];
                  // Example: 'Ж' gives a shown, checked row and 'ж' a shown, unchecked one;
                  // checking the latter later stores 'Ж'.
                  if (uprGenders[i].equals("М")||uprGenders[i].equals("Ж")){
                      uprIncludes[i]=true;
                      uprSelected[i]=true;
                  } else if (uprGenders[i].equals("м")||uprGenders[i].equals("ж")){
                      uprIncludes[i]=true;
                      uprSelected[i]=false;
                  } else {
                      uprIncludes[i]=false;
                      uprSelected[i]=false;
                  }
                // The marks and checked states as loaded are copied for the reset button.
                uprGendersOld[i]=uprGenders[i];
                uprSelectedOld[i]=uprSelected[i];

                mHashMap.put(R_UPR_NAME,uprNames[i]);
                mHashMap.put(R_GENDER,uprGenders[i]);
                mHashMap.put(R_CATEG_SPORT,uprCategs[i]);
                mHashMap.put(R_INCLUD,uprIncludes[i]);
                mHashMap.put(R_SELECT,uprSelected[i]);
                mCatList.add(mHashMap);
            }
            LayoutInflater layoutInflater = getLayoutInflater();
            RelativeLayout dialogLayout = (RelativeLayout) layoutInflater.inflate(R.layout.dialog_upr_selected, null);

            lvConfs = (ListView) dialogLayout.findViewById(R.id.lvDUS);
            Button btSelectAllDUS = (Button) dialogLayout.findViewById(R.id.btSelectAllDUS);
            Button btDeselectAllDUS = (Button) dialogLayout.findViewById(R.id.btDeselectAllDUS);
            Button btResetDUS = (Button) dialogLayout.findViewById(R.id.btResetDUS);

            // Bulk actions only rewrite the arrays and then refresh the list; their loops cover
            // every exercise, the hidden ones included.
            View.OnClickListener bulkSelection = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myLog(LOG_TAG, "oclSimplyAsk()");
                    tempID = view.getId();
                    switch (view.getId()) {
                        case R.id.btSelectAllDUS:
                            for (int i = 0; i < uprSelectedOld.length; i++) {
                                uprSelected[i]=true;
                                // Upper case marks a selected exercise, the same rule the checkbox
                                // listener applies.
                                uprGenders[i]=uprGenders[i].toUpperCase();
                            }
                            select_adapter.notifyDataSetChanged();
                            break;
                        case R.id.btDeselectAllDUS:
                            for (int i = 0; i < uprSelectedOld.length; i++) {
                                uprSelected[i]=false;
                                uprGenders[i]=uprGenders[i].toLowerCase();
                            }
                            select_adapter.notifyDataSetChanged();
                            break;
                        case R.id.btResetDUS:
                            for (int i = 0; i < uprSelectedOld.length; i++) {
                                uprSelected[i]=uprSelectedOld[i];
                                uprGenders[i]=uprGendersOld[i];
                            }
                            select_adapter.notifyDataSetChanged();
                            break;
                    }
                }
            };
            btSelectAllDUS.setOnClickListener(bulkSelection);
            btDeselectAllDUS.setOnClickListener(bulkSelection);
            btResetDUS.setOnClickListener(bulkSelection);
            // getView is overridden, so rows are filled here from the upr* arrays by position
            // rather than from the map values.
            select_adapter = new SimpleAdapter(this, mCatList, R.layout.row_upr_selected,
                    new String[]{R_INCLUD,R_SELECT,R_UPR_NAME,R_CATEG_SPORT,R_GENDER},
                    new int[]{R.id.llMainRUS,R.id.cbUprRUS,R.id.tvUprRUS,R.id.tvCategSportRUS,R.id.tvGenderRUS}
            ){
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    ViewHolder holder;
                    // reuse views
                    if (convertView == null) {
                        LayoutInflater inflater = getLayoutInflater();
                        convertView = inflater.inflate(R.layout.row_upr_selected, null);
                        // configure view holder
                        holder = new ViewHolder();
                        holder.upr = (TextView) convertView.findViewById(R.id.tvUprRUS);
                        holder.categ = (TextView) convertView.findViewById(R.id.tvCategSportRUS);
                        holder.gender = (TextView) convertView.findViewById(R.id.tvGenderRUS);
                        holder.checkbox = (CheckBox) convertView.findViewById(R.id.cbUprRUS);

                        holder.ll = (LinearLayout) convertView.findViewById(R.id.llMainRUS);
                        // One listener per row view; it finds its row through the checkbox tag,
                        // which is updated each time the view is reused for another position.
                        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The tag holds the position written in getView.
                                int getPosition = (Integer) buttonView.getTag();
                                // Здесь все аналогично:  мы изменяем данные в коллекции, на которую "завязана" наша кнопка
                                uprSelected[getPosition] = buttonView.isChecked();
                                if (buttonView.isChecked()){
                                    uprGenders[getPosition]=uprGenders[getPosition].toUpperCase();
                                } else {
                                    uprGenders[getPosition]=uprGenders[getPosition].toLowerCase();
                                }
                            }
                        });
                        // Each child view is also stored under its own id, so the item click
                        // listener can reach the checkbox from the row view.
                        convertView.setTag(holder);
                        convertView.setTag(R.id.tvUprRUS, holder.upr);
                        convertView.setTag(R.id.tvCategSportRUS, holder.categ);
                        convertView.setTag(R.id.tvGenderRUS, holder.gender);
                        convertView.setTag(R.id.cbUprRUS, holder.checkbox);
                        convertView.setTag(R.id.llMainRUS, holder.ll);

                    } else {
                        // view holder for reuse
                        holder = (ViewHolder) convertView.getTag();
                    }
                    // Записываем в holder.checkBox' позицию строки
                    holder.checkbox.setTag(position);
                    holder.upr.setText(uprNames[position]);
                    holder.categ.setText(uprCategs[position]);
                    holder.gender.setText(uprGenders[position]);
                    // The tag is set before setChecked, so the change listener that fires here
                    // writes to this position's entry and not to the one the reused view showed
                    // before.
                    holder.checkbox.setChecked(uprSelected[position]);
                    // Excluded rows are hidden and given a height of 1, so they take almost no
                    // space in the list.
                    if (uprIncludes[position]){
                        holder.ll.setVisibility(View.VISIBLE);
                        holder.ll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    } else {
                        holder.ll.setVisibility(View.GONE);
                        holder.ll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    }
                    return convertView;
                }

            };
            lvConfs.setAdapter(select_adapter);
            select_adapter.setViewBinder(new MyViewBinder());
            // Tapping a row toggles its checkbox; the checkbox listener then updates uprSelected,
            // and the case of the mark is set again here to match.
            lvConfs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                    CheckBox cb = (CheckBox) itemClicked.getTag(R.id.cbUprRUS);
                    cb.setChecked(!cb.isChecked());
                    if (cb.isChecked()){
                        uprGenders[position]=uprGenders[position].toUpperCase();
                    } else {
                        uprGenders[position]=uprGenders[position].toLowerCase();
                    }
                }
            });
            adb.setTitle("Отбор упражнений");
            adb.setView(dialogLayout)
                    .setCancelable(false)
                    .setPositiveButton("Сохранить",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // Marks are saved before the empty-selection check, so an
                                    // all-unchecked selection is stored too.
                                    db.setUprsSelected(uprGenders);
                                    Toast.makeText(getApplicationContext(),"Сохранено", Toast.LENGTH_SHORT).show();

                                    boolean flag=false;
                                    for (int i = 0; i < uprSelected.length; i++) {
                                        if (uprSelected[i]){
                                            flag=true;
                                            break;
                                        }
                                    }
                                    // Rebuilds the ach_* preference entries for the current
                                    // sportsman now that the exercise marks were saved.
                                    saveForAchAndEQ();

                                    // With nothing checked the warning dialog opens instead, and
                                    // it finishes the activity when closed.
                                    if (!flag){
                                        showDialog(DIALOG_NO_SELECTED_UPR_FOUND);
                                    } else {
                                        dialog.cancel();
                                        removeDialog(DIALOG_UPR_SELECT);
                                        finish();
                                    }
                                }
                            })
                    .setNeutralButton("Отмена",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
/*если передумали, то завершаем без сохранения*/
                                    dialog.cancel();
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.s_canceled_Toast),
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
        }



        // Picks the sports limit between 4 and 96 and stores it under npSportsLimit on Save, then
        // refreshes the shown value.
        if(id == DIALOG_SET_SPORT_LIMIT) {
            et = new EditText(this);
            et.setText(tempFileName);
            final int position = et.length();
            Editable etext = et.getText();
            Selection.setSelection(etext, position);
            NumberPicker npSportsLimit = new NumberPicker(this);
            npSportsLimit.setMinValue(4);
            npSportsLimit.setMaxValue(96);
            // The picker starts at the stored limit, or 96 when unset; its range bounds what can
            // be saved.
            npSportsLimit.setValue(settings.getInt("npSportsLimit",96));
            adb.setView(npSportsLimit)
                    .setPositiveButton("Сохранить",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    tempFileName = et.getText().toString();
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putInt("npSportsLimit",npSportsLimit.getValue());
                                    editor.commit();
                                    checkAndColor();
                                    tvSportsLimit.setText(Integer.toString(settings.getInt("npSportsLimit", 96)));
                                    viewRefresh();
                                    dismissDialog(DIALOG_SET_SPORT_LIMIT);
                                    removeDialog(DIALOG_SET_SPORT_LIMIT);
                                }
                            })
                    .setNegativeButton("Отмена",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dismissDialog(DIALOG_SET_SPORT_LIMIT);
                                    removeDialog(DIALOG_SET_SPORT_LIMIT);
                                }
                            });
        }

        // Confirms emptying the table chosen by oclDelete; the prompt shows the row count at build
        // time.
        if(id == DIALOG_DELETE) {
            String message="Вы действительно желаете безвозвратно удалить "+tempTableNameRus
                    +". \nВсе ("+db.getRowCountOfTable(tempTableName)+") записей ?";
            adb.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Да",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // tempID was set by oclDelete and picks which helper delete
                                    // method runs; the delete runs on the UI thread.
                                    switch (tempID) {
                                        case R.id.btDelete1FIE:
                                            db.delAllPersons();
                                            break;
                                        case R.id.btDelete2FIE:
                                            db.delAllTests();
                                            break;
                                        case R.id.btDelete3FIE:
                                            db.delAllAchivements();
                                            break;
                                        case R.id.btDelete4FIE:
                                            db.delAllSports();
                                            break;
                                        case R.id.btDelete5FIE:
                                            db.delAllPorogs();
                                            break;
                                    }
                                    viewRefresh();
                                    dialog.cancel();
                                    removeDialog(DIALOG_DELETE);
                                    // The toast reads the row count again after the delete.
                                    Toast.makeText(getApplicationContext(),
                                            "Удаление завершено, \n"+tempTableNameRus+" теперь содержат \n"
                                                    +db.getRowCountOfTable(tempTableName)+" записей.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            })
                    .setNeutralButton("Нет",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    removeDialog(DIALOG_DELETE);
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.s_canceled_Toast),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
        }

        // Shows the summary built by the multi-table listeners; they remove this dialog before
        // showing it, so the new text is used.
        if(id == MULTY_RESULT_SHOW) {
            adb.setMessage(multy_message)
                    .setCancelable(false)
                    .setNeutralButton("Закрыть", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        // Takes pasted text in a field and imports it into tempTableName on a worker thread while
        // handler_import polls. The helper checks the text for that table first; a failed check
        // stops the job with the helper's message.
        if(id == IMPORT_BUFFER_QUEST) {
            ConstraintLayout dialogLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.dialog_import_clipboard, null);
            TextInputEditText tieBuffer = (TextInputEditText) dialogLayout.findViewById(R.id.tieBuffer);
            adb.setView(dialogLayout)
                    .setCancelable(false)
                    .setPositiveButton("Импортировать", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            // The question dialog is removed before the job starts, so the next
                            // opening shows an empty field.
                            dismissDialog(IMPORT_BUFFER_QUEST);
                            removeDialog(IMPORT_BUFFER_QUEST);
                            dialog.cancel();
                            pd_import = new ProgressDialog(ImportExport.this);
                            pd_import.setTitle("Импорт из буфера обмена");
                            pd_import.setCancelable(false);
                            pd_import.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            pd_import.setIndeterminate(true);
                            forceExit = 0;
                            pd_import.show();
                            // сообщение обработчику
                            handler_import.sendEmptyMessageDelayed(0, 2000);
// создаем отдельный поток для запуска долгой операции
                            messageExecuted_stop = false;
                            messageExecuted_info="";
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    myLog(LOG_TAG, "run()");
                                    countOfImportedRow = 0;
                                    countOfImportedFoto = 0;
                                    // An empty table name stops the job at once with its own
                                    // message.
                                    if (!tempTableName.equals("")) {
                                        try {
                                            // Any exception from the check or the import is
                                            // reported as an empty value and stops the job.
                                            if (db.checkBufferForImport(tieBuffer.getText().toString(),tempTableName)){
                                                countOfImportedRow = db.importToDBUniversalFromBuffer(tieBuffer.getText().toString(),tempTableName);
                                            } else {
                                                messageExecuted_stop=true;
                                               messageExecuted_info=db.getMessageExecutedInfo();
                                            }
                                        } catch (Exception ee) {
                                            messageExecuted_info="Пустое значение не может быть обработано";
                                            messageExecuted_stop=true;
                                        }
                                    } else {
                                        messageExecuted_info="Пустое имя таблицы";
                                        messageExecuted_stop=true;
                                    }
                                }
                            });
                            thread.setDaemon(true);
                            thread.start();
                        }
                    })
                    .setNeutralButton("Отменить", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                            removeDialog(IMPORT_BUFFER_QUEST);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.s_canceled_Toast), Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        // Asks to import the file in tempFileName into tempTableName, then runs the helper's file
        // check and import on a worker thread while handler_import polls.
        if(id == IMPORT_QUEST) {
            String message = "Импортировать из файла: \n"+ tempFileName+ "\n"+ tempTableNameRus +"?";
            adb.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Да",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dismissDialog(IMPORT_QUEST);
                                    removeDialog(IMPORT_QUEST);
                                    dialog.cancel();
                                    pd_import = new ProgressDialog(ImportExport.this);
                                    pd_import.setTitle("Импорт");
                                    pd_import.setCancelable(false);
                                    pd_import.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    pd_import.setIndeterminate(true);
                                    forceExit = 0;
                                    pd_import.show();
                                    // сообщение обработчику
                                    handler_import.sendEmptyMessageDelayed(0, 2000);
// создаем отдельный поток для запуска долгой операции
                                    messageExecuted_stop = false;
                                    messageExecuted_info="";
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            myLog(LOG_TAG, "run()");
                                            countOfImportedRow = 0;
                                            countOfImportedFoto = 0;
                                            if (!tempTableName.equals("")) {
                                                // When the check fails the import is skipped and the
                                                // helper's message becomes messageExecuted_info,
                                                // which the handler toasts.
                                                if (db.checkFileForImport(tempFileName,tempTableName)){
                                                    countOfImportedRow = db.importToDBUniversal(tempFileName,tempTableName);
                                                } else {
                                                    messageExecuted_stop=true;
                                                    messageExecuted_info=db.getMessageExecutedInfo();
                                                }
                                            } else {
                                                messageExecuted_info="Пустое имя таблицы";
                                                messageExecuted_stop=true;
                                            }
                                        }
                                    });
                                    thread.setDaemon(true);
                                    thread.start();
                                }
                            })
                    .setNeutralButton("Нет",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    removeDialog(IMPORT_QUEST);
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.s_canceled_Toast),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
        }

        // Built when the handler shows it after the job ended, so countOfImportedRow holds the
        // worker's final count.
        if(id == IMPORT_RESULT_SHOW) {
            String message= "Из : \n"+ tempFileName+
                    "\nимпортировано записей: \n"+ countOfImportedRow;
            adb.setMessage(message)
                    .setCancelable(false)
                    .setNeutralButton("Закрыть", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        // Asks to export tempTableName to tempFileName; on yes the export runs on a worker thread
        // while handler_export polls.
        if(id == EXPORT_QUEST) {
            String message="Экспортировать в файл: \n"+
                    tempFileName+"\n"+ tempTableNameRus +"?";
            adb.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Да",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dismissDialog(EXPORT_QUEST);
                                    removeDialog(EXPORT_QUEST);
                                    dialog.cancel();
                                    // The file is written with empty content before the export; if
                                    // it then cannot be found the user is warned, but the export
                                    // still starts.
                                    FileWorker.write(tempFileName, "");
                                    try {
                                        FileWorker.exists(tempFileName);
                                    } catch (FileNotFoundException e) {
                                        Toast.makeText(getApplicationContext(),
                                                "Невозможно создать файл " + tempFileName,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    pd_export = new ProgressDialog(ImportExport.this);
                                    pd_export.setTitle("Экспорт");
                                    pd_export.setCancelable(false);
                                    pd_export.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    pd_export.setIndeterminate(true);
                                    forceExit = 0;
                                    pd_export.show();
                                    // сообщение обработчику
                                    handler_export.sendEmptyMessageDelayed(0, 2000);
// создаем отдельный поток для запуска долгой операции
                                    messageExecuted_stop = false;
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            myLog(LOG_TAG, "run()");
                                            countOfExportedRow = 0;
                                            if (!tempTableName.equals("")) {
                                                countOfExportedRow = db.exportAllFromTableUniversal(tempFileName, tempTableName);
                                                if (tempTableName.equals(TABLE_PERSONES)){
                                                }
                                            } else {
                                                messageExecuted_info="Пустое имя таблицы";
                                                messageExecuted_stop=true;
                                            }
                                        }
                                    });
                                    thread.setDaemon(true);
                                    thread.start();
                                }
                            })
                    .setNeutralButton("Нет",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    removeDialog(EXPORT_QUEST);
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.s_canceled_Toast),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
        }

        // Reads countOfExportedRow when built, which happens after the handler saw the job end.
        if(id == EXPORT_RESULT_SHOW) {
            String message="В файл: \n"+
                    tempFileName+
                    "\nэкспортировано записей: \n"+countOfExportedRow;
            adb.setMessage(message)
                    .setCancelable(false)
                    .setNeutralButton("Закрыть", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        // Edits the path in tempFileName with the cursor at its end; Save stores it under the
        // preference key of the row whose text view opened the dialog, chosen by tempID, and
        // refreshes the row states.
        if(id == DIALOG_EDIT_FILENAME) {
            et = new EditText(this);
            et.setText(tempFileName);
            final int position = et.length();
            Editable etext = et.getText();
            Selection.setSelection(etext, position);
            adb.setView(et)
                    .setPositiveButton("Сохранить",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    tempFileName = et.getText().toString();
                                    SharedPreferences.Editor editor = settings.edit();
                                    switch (tempID) {
                                        case R.id.tvFile1FIE:
                                            tvFile1FIE.setText(tempFileName);
                                            editor.putString("tvFile1FIE", tempFileName);
                                            break;
                                        case R.id.tvFile2FIE:
                                            tvFile2FIE.setText(tempFileName);
                                            editor.putString("tvFile2FIE", tempFileName);
                                            break;
                                        case R.id.tvFile3FIE:
                                            tvFile3FIE.setText(tempFileName);
                                            editor.putString("tvFile3FIE", tempFileName);
                                            break;
                                        case R.id.tvFile4FIE:
                                            tvFile4FIE.setText(tempFileName);
                                            editor.putString("tvFile4FIE", tempFileName);
                                            break;
                                        case R.id.tvFile5FIE:
                                            tvFile5FIE.setText(tempFileName);
                                            editor.putString("tvFile5FIE", tempFileName);
                                            break;
                                    }
                                    editor.commit();
                                    checkAndColor();
                                    viewRefresh();
                                    dismissDialog(DIALOG_EDIT_FILENAME);
                                    removeDialog(DIALOG_EDIT_FILENAME);
                                }
                            })
                    .setNegativeButton("Отмена",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dismissDialog(DIALOG_EDIT_FILENAME);
                                    removeDialog(DIALOG_EDIT_FILENAME);
                                }

                            });
        }
        // Ids with no branch above reach this point with an empty builder.
        return adb.create();
    }

    /**
     * Rebuilds the 94 preference entries ach_0 to ach_93: all are set to empty strings except slot
     * 1, the sportsman name from preferences, slots 20 and 21, that person's categvs and
     * categforce values from the database, and slot 4, item 28 of getNormativ for those two
     * values.
     */
    void saveForAchAndEQ() {

        String[] ach = new String[94];
        for (int i = 0; i < 94; i++) {
            ach[i] = "";
            myLog(LOG_TAG, "ach[" + i + "] = " + ach[i]);
        }
        ach[1] = settings.getString("sportsman", "");
        ach[20] = db.getFieldByPersonName(KEY_CATEGVS, ach[1]);
        ach[21] = db.getFieldByPersonName(KEY_CATEGFORCE, ach[1]);
        ach[4] = db.getNormativ(ach[21], ach[20])[28];

        SharedPreferences.Editor editor = settings.edit();
        for (int i = 0; i < 94; i++) {
            // Every slot is written, so values left in other slots from earlier runs are replaced
            // by empty strings.
            editor.putString("ach_" + Integer.toString(i), ach[i]);
        }
        editor.commit();

    }

    /**
     * Closes the helper opened in onCreate when the activity goes away.
     */
    @Override
    public void onDestroy() {
     myLog(LOG_TAG, "onDestroy()");
        super.onDestroy();
        db.close();

    }

    /**
     * Returns the items of an array resource for the active configuration. With configName
     * 'default' or unset they come from the bundled resource; otherwise from the
     * '<name>_index_<n>' preferences written by the configuration loaders.
     */
    public String[] fillArr(int arrId) {
        // заполняем массив
        String[] arrBox;
        if (settings.getString("configName", "default").equals("default")) {
            TypedArray ta = getResources().obtainTypedArray(arrId);
            arrBox = new String[ta.length()];
            for (int i = 0; i < ta.length(); i++) {
                arrBox[i] = ta.getString(i);
            }
        } else {
            int myCountOfItem = 0;
            String arrBoxInOneString = "";
            String fNameNew = getResources().getResourceEntryName(arrId);
            // Only indexes 0 to 99 are read and missing ones are skipped, so later items move
            // down. Example: categSport_index_0 'A', index_1 missing and index_2 'C' give ['A',
            // 'C'].
            for (int i1 = 0; i1 < 100; i1++) {
                try {
                    if (settings.contains(fNameNew+"_index_"+i1)){
                        myCountOfItem++;
                        // Each item is followed by '=:=', so splitting with limit -1 gives one
                        // part more than the count, the last empty, and only the first
                        // myCountOfItem parts are copied.
                        arrBoxInOneString += settings.getString(fNameNew+"_index_"+i1, "")+"=:=";
                    }
                } catch (Exception e) {
                    //если не нашли, то просто пропускаем эту позицию в массиве
                }
            }
            arrBox = new String[myCountOfItem];
            for (int i1 = 0; i1 < myCountOfItem; i1++) {
                arrBox[i1] = arrBoxInOneString.split("=:=",-1)[i1];
            }
        }
        return arrBox;
    }

    /**
     * Custom binding for two views: the configuration logo, looked up as a drawable by the name
     * held in the row, and the exercise category, whose parent row gets the CATEG_COLORS entry at
     * the index of the matching CATEG_SPORTS entry. Returning false for other views lets
     * SimpleAdapter bind them as usual.
     */
    class MyViewBinder implements SimpleAdapter.ViewBinder {

        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            switch (view.getId()) {
                case R.id.ivImageRC:
                    String resName = (String) data;
                    ImageView iv= (ImageView)view;
                    Resources res = getApplication().getResources();
                    int resID = res.getIdentifier(resName , "drawable", getApplication().getPackageName());
                    Drawable drawable = getApplication().getResources().getDrawable(resID);
                    iv.setImageDrawable(drawable );
                    return true;

                case R.id.tvCategSportRUS:
                    String catS = (String) data;
                    TextView tv= (TextView)view;
                    LinearLayout ll= (LinearLayout )tv.getParent();
                    // Example: a category equal to CATEG_SPORTS[2] colours the row with
                    // Color.parseColor(CATEG_COLORS[2]); with no match the background stays as it
                    // was.
                    for (int i = 0; i < CATEG_SPORTS.length; i++) {
                        if (catS.equals(CATEG_SPORTS[i])) {
                            ll.setBackgroundColor(Color.parseColor(CATEG_COLORS[i]));
                            break;
                        }
                    }
                    tv.setText(catS);
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Applies the theme stored under MyTheme: '1', '2' and '3' select a style, while '0' or any
     * other value keeps the default theme.
     */
    public void initTheme() {
        if (settings.getString("MyTheme","0").equals("0")) {}
        if (settings.getString("MyTheme","0").equals("1")) {
            setTheme(R.style.AppCompat);
        }
        if (settings.getString("MyTheme","0").equals("2")) {
            setTheme(R.style.BlackTheme);
        }
        if (settings.getString("MyTheme","0").equals("3")) {
            setTheme(R.style.LightTheme);
        }


    }

    public void myLog(String logName, String logMessage){
    }

    /**
     * Records the pressed button and its table and label, then opens the delete confirmation; an
     * id not listed leaves the previous table in place.
     */
    View.OnClickListener oclDelete = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myLog(LOG_TAG, "oclDelete()");
            tempID = view.getId();
            switch (view.getId()) {
                case R.id.btDelete1FIE:
                    tempTableName=TABLE_PERSONES;
                    tempTableNameRus="данные о спортсменах";
                    break;
                case R.id.btDelete2FIE:
                    tempTableName=TABLE_TESTS;
                    tempTableNameRus="результаты выполненных упражнений";
                    break;
                case R.id.btDelete3FIE:
                    tempTableName=TABLE_ACHIVEMENTS;
                    tempTableNameRus="результаты проверок";
                    break;
                case R.id.btDelete4FIE:
                    tempTableName=TABLE_SPORTS;
                    tempTableNameRus="формализованные требования НФП";
                    break;
                case R.id.btDelete5FIE:
                    tempTableName=TABLE_POROGS;
                    tempTableNameRus="формализованные методические рекомендации";
                    break;
                default:
                    break;
            }
            showDialog(DIALOG_DELETE);
        }
    };

    /**
     * Opens the dialogs for configuration actions that need no folder choice.
     */
    View.OnClickListener oclSimplyAsk = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myLog(LOG_TAG, "oclSimplyAsk()");
            tempID = view.getId();
            switch (view.getId()) {
                case R.id.btMoveArraysToSettings:
                    showDialog(DIALOG_MOVE_ARRAYS_TO_SETTINGS);
                    break;
                case R.id.btShowSettings:
                    showDialog(DIALOG_SHOW_SETTINGS);
                    break;
                case R.id.btMoveConfFromAssets:
                    removeDialog(DIALOG_MOVE_CONFIG_FROM_ASSETS);
                    showDialog(DIALOG_MOVE_CONFIG_FROM_ASSETS);
                    break;
                case R.id.btMoveDefaultConfFromAssets:
                    // The default button presets the folder and name, so the confirm dialog loads
                    // the standard set.
                    configDir="default";
                    configTempName="Стандартная";
                    removeDialog(DIALOG_MOVE_CONFIG_FROM_ASSETS_CONFIRM);
                    showDialog(DIALOG_MOVE_CONFIG_FROM_ASSETS_CONFIRM);
                    break;
                case R.id.btRemoveArraysFromSettings:
                    showDialog(DIALOG_REMOVE_ARRAYS_FROM_SETTINGS);
                    break;
            }
        }
    };

    /**
     * Tapping a path opens the edit dialog with that path; tempID keeps the text view id so Save
     * knows which preference key to write.
     */
    View.OnClickListener oclTextUniversal = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myLog(LOG_TAG, "oclListUniversal()");
            tempID = view.getId();
            switch (view.getId()) {
                case R.id.tvFile1FIE:
                    tempFileName=tvFile1FIE.getText().toString();
                    break;
                case R.id.tvFile2FIE:
                    tempFileName=tvFile2FIE.getText().toString();
                    break;
                case R.id.tvFile3FIE:
                    tempFileName=tvFile3FIE.getText().toString();
                    break;
                case R.id.tvFile4FIE:
                    tempFileName=tvFile4FIE.getText().toString();
                    break;
                case R.id.tvFile5FIE:
                    tempFileName=tvFile5FIE.getText().toString();
                    break;
            }
            showDialog(DIALOG_EDIT_FILENAME);
        }
    };

    /**
     * Handles the sports limit controls: the text opens the picker dialog, the checkbox stores its
     * state, and the default button stores 96; each tap ends with a commit and a refresh.
     */
    View.OnClickListener oclSetSportsLimit = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myLog(LOG_TAG, "oclSetSportsLimit()");
            SharedPreferences.Editor editor = settings.edit();
            // All three ids share one editor committed below; the limit text only opens the
            // dialog, which saves with its own editor.
            switch (view.getId()) {
                case R.id.tvSportsLimit:
                    showDialog(DIALOG_SET_SPORT_LIMIT);
                    break;
                case R.id.cbSportsLimit:
                    editor.putBoolean("cbSportsLimit",cbSportsLimit.isChecked());
                    break;
                case R.id.btSportsLimitDef:
                    editor.putInt("npSportsLimit", 96);
                    // This reads the preference before the commit below, so it still shows the old
                    // value; the viewRefresh after the commit puts 96 on screen.
                    tvSportsLimit.setText(Integer.toString(settings.getInt("npSportsLimit", 96)));
                    Toast.makeText(getApplicationContext(),"Установлено значение по-умолчанию (96)",Toast.LENGTH_SHORT).show();
                    break;
            }
            editor.commit();
            viewRefresh();
        }
    };

    /**
     * Opens a directory chooser at the row's current path and stores the picked path for that row.
     * tempID carries the button id into the callback, which maps it to the row's text view and
     * preference key.
     */
    View.OnClickListener oclChooseUniversal = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myLog(LOG_TAG, "oclChooseUniversal()");
            tempID = view.getId();
            switch (view.getId()) {
                case R.id.btChooseFile1FIE:
                    tempFileName=tvFile1FIE.getText().toString();
                    break;
                case R.id.btChooseFile2FIE:
                    tempFileName=tvFile2FIE.getText().toString();
                    break;
                case R.id.btChooseFile3FIE:
                    tempFileName=tvFile3FIE.getText().toString();
                    break;
                case R.id.btChooseFile4FIE:
                    tempFileName=tvFile4FIE.getText().toString();
                    break;
                case R.id.btChooseFile5FIE:
                    tempFileName=tvFile5FIE.getText().toString();
                    break;
            }
            DirectoryChooserDialog.ChosenDirectoryListener subFolderChooserList =  new DirectoryChooserDialog.ChosenDirectoryListener() {
                @Override
                public void onChosenDir(final String chosenDir) {
                    myLog(LOG_TAG, "chosenDir = " + chosenDir);
                    // When the picked path is a directory, checkAndColor shows the row red with
                    // both buttons disabled.
                    tempFileName=chosenDir;
                    SharedPreferences.Editor editor = settings.edit();
                    switch (tempID) {
                        case R.id.btChooseFile1FIE:
                            tvFile1FIE.setText(tempFileName);
                            editor.putString("tvFile1FIE", tempFileName);
                            break;
                        case R.id.btChooseFile2FIE:
                            tvFile2FIE.setText(tempFileName);
                            editor.putString("tvFile2FIE", tempFileName);
                            break;
                        case R.id.btChooseFile3FIE:
                            tvFile3FIE.setText(tempFileName);
                            editor.putString("tvFile3FIE", tempFileName);
                            break;
                        case R.id.btChooseFile4FIE:
                            tvFile4FIE.setText(tempFileName);
                            editor.putString("tvFile4FIE", tempFileName);
                            break;
                        case R.id.btChooseFile5FIE:
                            tvFile5FIE.setText(tempFileName);
                            editor.putString("tvFile5FIE", tempFileName);
                            break;
                    }
                    editor.commit();
                    checkAndColor();
                    viewRefresh();
                }
            };
            DirectoryChooserDialog changeFolderDialog = new DirectoryChooserDialog(ImportExport.this, subFolderChooserList);
            // New folders cannot be created from this chooser.
            changeFolderDialog.setNewFolderEnabled(false);
            // If the chooser cannot start at the stored path, it starts at the storage directory
            // instead.
            try {
                changeFolderDialog.chooseDirectory(tempFileName);
            }
            catch (Exception e) {
                changeFolderDialog.chooseDirectory(storageDir);
            }
        }
    };

    /**
     * Directory chooser for configuration actions; once a folder is picked, the callback opens the
     * matching confirm dialog. For a load from a folder it first checks that nnconfig yields a
     * name and that _sports.txt and _porogs.txt can be read, and shows a toast instead of the
     * dialog when a check fails.
     */
    View.OnClickListener oclChooseConfig = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myLog(LOG_TAG, "oclChooseUniversal()");
            tempID = view.getId();
            DirectoryChooserDialog.ChosenDirectoryListener subFolderChooserList =  new DirectoryChooserDialog.ChosenDirectoryListener() {
                @Override
                public void onChosenDir(final String chosenDir) {
                    myLog(LOG_TAG, "chosenDir = " + chosenDir);
                    tempFileName=chosenDir;
                    SharedPreferences.Editor editor = settings.edit();
                    switch (tempID) {
                        case R.id.btMoveArraysToTxt:
                            Toast.makeText(getApplicationContext(),"Выбрана папка: "+tempFileName,Toast.LENGTH_SHORT).show();
                            removeDialog(DIALOG_MOVE_ARRAYS_TO_TXT);
                            showDialog(DIALOG_MOVE_ARRAYS_TO_TXT);
                            break;
                        case R.id.btMoveConfToTxt:
                            Toast.makeText(getApplicationContext(),"Выбрана папка: "+tempFileName,Toast.LENGTH_SHORT).show();
                            removeDialog(DIALOG_MOVE_CONFIG_TO_TXT);
                            showDialog(DIALOG_MOVE_CONFIG_TO_TXT);
                            break;
                        case R.id.btMoveConfFromTxt:
                            Toast.makeText(getApplicationContext(),"Выбрана конфигурация: "+tempFileName,Toast.LENGTH_SHORT).show();
                            // Checks run in order and stop at the first failure, each with its own
                            // toast.
                            if (getTempConfigName(tempFileName, "fromTxt").equals("")) {
                                Toast.makeText(getApplicationContext(),"Ошибка при загрузке названия конфигурации",Toast.LENGTH_SHORT).show();
                            } else {
                                if (getTempTableName(tempFileName, "sports").equals("")) {
                                    Toast.makeText(getApplicationContext(),"Ошибка при загрузке файла sports",Toast.LENGTH_SHORT).show();
                                } else {
                                    if (getTempTableName(tempFileName, "porogs").equals("")) {
                                        Toast.makeText(getApplicationContext(),"Ошибка при загрузке файла porogs",Toast.LENGTH_SHORT).show();
                                    } else {
                                        removeDialog(DIALOG_MOVE_CONFIG_FROM_TXT);
                                        showDialog(DIALOG_MOVE_CONFIG_FROM_TXT);
                                    }
                                }
                            }

                            break;
                        case R.id.btMoveTxtToSettings:
                            Toast.makeText(getApplicationContext(),"Выбрана конфигурация: "+tempFileName,Toast.LENGTH_SHORT).show();
                            removeDialog(DIALOG_MOVE_TXT_TO_SETTINGS);
                            showDialog(DIALOG_MOVE_TXT_TO_SETTINGS);
                            break;
                    }
                    editor.commit();
                    viewRefresh();
                }
            };
            DirectoryChooserDialog changeFolderDialog = new DirectoryChooserDialog(ImportExport.this, subFolderChooserList);
            // New folders may be created when exporting arrays, and for btMoveConfToTxt, which is
            // not set here and keeps the chooser's default (enabled).
            switch (view.getId()) {
                case R.id.btMoveArraysToTxt:
                    changeFolderDialog.setNewFolderEnabled(true);
                    break;
                case R.id.btMoveConfFromTxt:
                    changeFolderDialog.setNewFolderEnabled(false);
                    break;
                case R.id.btMoveTxtToSettings:
                    changeFolderDialog.setNewFolderEnabled(false);
                    break;
            }
            try {
                changeFolderDialog.chooseDirectory(tempFileName);
            }
            catch (Exception e) {
                changeFolderDialog.chooseDirectory(storageDir);
            }
        }
    };

    /**
     * Exports rows 1 to 3, or all five for the 1-2-3-4-5 button, directly on the UI thread with no
     * progress dialog, to the paths currently shown, and collects one line per table for the
     * summary dialog.
     */
    View.OnClickListener oclMultyExport = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myLog(LOG_TAG, "oclMultyExport()");
            countOfExportedRow = db.exportAllFromTableUniversal(tvFile1FIE.getText().toString(),TABLE_PERSONES);
            multy_message = "Результат экспорта:" +
                    "Спортсмены: " + countOfExportedRow + " записей \n";
            countOfExportedRow = db.exportAllFromTableUniversal(tvFile2FIE.getText().toString(),TABLE_TESTS);
            multy_message += "Упражнения: " + countOfExportedRow + " записей\n";
            countOfExportedRow = db.exportAllFromTableUniversal(tvFile3FIE.getText().toString(),TABLE_ACHIVEMENTS);
            multy_message += "Проверки: " + countOfExportedRow + " записей\n";

            // Rows 4 and 5 are exported only for the full button.
            if (view.getId()==R.id.btExportFile12345FIE){
                countOfExportedRow = db.exportAllFromTableUniversal(tvFile4FIE.getText().toString(),TABLE_SPORTS);
                multy_message += "НФП: " + countOfExportedRow + " записей\n";
                countOfExportedRow = db.exportAllFromTableUniversal(tvFile5FIE.getText().toString(),TABLE_POROGS);
                multy_message += "Рекомендации: " + countOfExportedRow + " записей\n";}
            removeDialog(MULTY_RESULT_SHOW);
            showDialog(MULTY_RESULT_SHOW);
            checkAndColor();
            viewRefresh();
        }
    };

    /**
     * Imports rows 1 to 3, or all five for the full button, directly on the UI thread to the paths
     * shown, and collects one line per table for the summary dialog.
     */
    View.OnClickListener oclMultyImport = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myLog(LOG_TAG, "oclMultyImport()");
            // The persons line also reports the helper's photo count after this import.
            countOfImportedRow = db.importToDBUniversal(tvFile1FIE.getText().toString(),TABLE_PERSONES);
            multy_message = "Результат импорта:" +
                    "Спортсмены: " + countOfImportedRow + " записей (" + db.getCountOfImportedFoto() + " фото)\n";
            countOfImportedRow = db.importToDBUniversal(tvFile2FIE.getText().toString(),TABLE_TESTS);
            multy_message += "Упражнения: " + countOfImportedRow + " записей\n";
            countOfImportedRow = db.importToDBUniversal(tvFile3FIE.getText().toString(),TABLE_ACHIVEMENTS);
            multy_message += "Проверки: " + countOfImportedRow + " записей\n";

            if (view.getId()==R.id.btImportFile12345FIE){

                countOfImportedRow = db.importToDBUniversal(tvFile4FIE.getText().toString(),TABLE_SPORTS);
                multy_message += "НФП: " + countOfImportedRow + " записей\n";
                countOfImportedRow = db.importToDBUniversal(tvFile5FIE.getText().toString(),TABLE_POROGS);
                multy_message += "Рекомендации: " + countOfImportedRow + " записей\n";}
            removeDialog(MULTY_RESULT_SHOW);
            showDialog(MULTY_RESULT_SHOW);
            checkAndColor();
            viewRefresh();
        }
    };

    /**
     * Fills the job fields from the pressed row, removes the cached export result so it is rebuilt
     * with the new count, and asks for confirmation.
     */
    View.OnClickListener oclExportUniversal = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myLog(LOG_TAG, "oclExportUniversal()");
            tempID = view.getId();
            // Fields are cleared first, so an id not listed leaves an empty table name, which the
            // worker reports.
            tempTableName="";
            tempFileName="";
            tempTableNameRus="";
            switch (view.getId()) {
                case R.id.btExportFile1FIE:
                    tempFileName=tvFile1FIE.getText().toString();
                    tempTableName=TABLE_PERSONES;
                    tempTableNameRus="данные о всех спортсменах";
                    break;
                case R.id.btExportFile2FIE:
                    tempFileName=tvFile2FIE.getText().toString();
                    tempTableName=TABLE_TESTS;
                    tempTableNameRus="результаты всех выполненных упражнений";
                    break;
                case R.id.btExportFile3FIE:
                    tempFileName=tvFile3FIE.getText().toString();
                    tempTableName=TABLE_ACHIVEMENTS;
                    tempTableNameRus="результаты всех проверок";
                    break;
                case R.id.btExportFile4FIE:
                    tempFileName=tvFile4FIE.getText().toString();
                    tempTableName=TABLE_SPORTS;
                    tempTableNameRus="формализованные требования НФП";
                    break;
                case R.id.btExportFile5FIE:
                    tempFileName=tvFile5FIE.getText().toString();
                    tempTableName=TABLE_POROGS;
                    tempTableNameRus="формализованные методические рекомендации";
                    break;
            }
            removeDialog(EXPORT_RESULT_SHOW);
            showDialog(EXPORT_QUEST);
        }
    };

    /**
     * Fills the job fields from the pressed row, removes the cached import result so it is rebuilt
     * with the new count, and asks for confirmation.
     */
    View.OnClickListener oclImportUniversal = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myLog(LOG_TAG, "oclImportUniversal()");
            tempID = view.getId();
            tempTableName="";
            tempFileName="";
            tempTableNameRus="";
            switch (view.getId()) {
                case R.id.btImportFile1FIE:
                    tempFileName=tvFile1FIE.getText().toString();
                    tempTableName=TABLE_PERSONES;
                    tempTableNameRus="данные о спортсменах";
                    break;
                case R.id.btImportFile2FIE:
                    tempFileName=tvFile2FIE.getText().toString();
                    tempTableName=TABLE_TESTS;
                    tempTableNameRus="результаты выполненных упражнений";
                    break;
                case R.id.btImportFile3FIE:
                    tempFileName=tvFile3FIE.getText().toString();
                    tempTableName=TABLE_ACHIVEMENTS;
                    tempTableNameRus="результаты проверок";
                    break;
                case R.id.btImportFile4FIE:
                    tempFileName=tvFile4FIE.getText().toString();
                    tempTableName=TABLE_SPORTS;
                    tempTableNameRus="формализованные требования НФП";
                    break;
                case R.id.btImportFile5FIE:
                    tempFileName=tvFile5FIE.getText().toString();
                    tempTableName=TABLE_POROGS;
                    tempTableNameRus="формализованные методические рекомендации";
                    break;
            }
            removeDialog(IMPORT_RESULT_SHOW);
            showDialog(IMPORT_QUEST);
        }
    };

    /**
     * Sets up an import from pasted text for the pressed row's table and opens the paste dialog.
     */
    View.OnClickListener oclImpBuffer = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myLog(LOG_TAG, "oclImpBuffer()");
            tempID = view.getId();
            tempTableName = "";
            tempTableNameRus = "";
            // tempFileName holds a clipboard label here, so the result dialog names the source.
            tempFileName="Буфер обмена ";
            switch (view.getId()) {
                case R.id.btImpBuffer1:
                    tempTableName = TABLE_PERSONES;
                    tempTableNameRus = "данные о спортсменах";
                    break;
                case R.id.btImpBuffer2:
                    tempTableName = TABLE_TESTS;
                    tempTableNameRus = "результаты выполненных упражнений";
                    break;
                case R.id.btImpBuffer3:
                    tempTableName = TABLE_ACHIVEMENTS;
                    tempTableNameRus = "результаты проверок";
                    break;
                case R.id.btImpBuffer4:
                    tempTableName = TABLE_SPORTS;
                    tempTableNameRus = "формализованные требования НФП";
                    break;
                case R.id.btImpBuffer5:
                    tempTableName = TABLE_POROGS;
                    tempTableNameRus = "формализованные методические рекомендации";
                    break;
            }
            removeDialog(IMPORT_RESULT_SHOW);
            removeDialog(IMPORT_BUFFER_QUEST);
            showDialog(IMPORT_BUFFER_QUEST);
        }
    };

    /**
     * Child views kept with each recycled list row, so getView finds them without looking them up
     * again.
     */
    static class ViewHolder {
        protected TextView upr;
        protected TextView categ;
        protected TextView gender;
        protected CheckBox checkbox;
        protected LinearLayout ll;
    }

}
