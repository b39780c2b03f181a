/*
 * Builds the launcher screen and sends the user on to every other screen. In onCreate the theme is
 * set from the preferences, and an exit intent finishes the activity before anything else runs.
 * Otherwise it opens the database, makes the work folders, starts at most one start-up check
 * through DialogFor, and fills two parallel lists that back the menu. A tap on the menu starts the
 * intent at the same position. The one result it handles comes from AchivementForm and is saved to
 * the database. onResume marks the system tables as ready and applies the chosen language.
 */
package ru.dravetra.nagrudnomer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The launcher: makes the work folders, and shows the main menu with one entry for each screen
 * that nothing else starts. The extra "exit" = "exit" (sent by DialogFor) finishes it.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Default shared preferences, opened before super.onCreate so that initTheme can read the
     * theme key in time.
     */
    SharedPreferences settings;
    DBHandler db;
    private Locale myLocale;
    ListView lvMainMenu;
    /**
     * menuTitles and menuIntents are filled together by addEntry, so index i in one always belongs
     * with index i in the other.
     */
    ArrayList<String> menuTitles = new ArrayList<String>();
    ArrayList<Intent> menuIntents = new ArrayList<Intent>();
    /**
     * Request code that onActivityResult uses to pick out AchivementForm's result from any other.
     */
    final int REQUEST_CODE_ACH_ADD = 2200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Android requires setTheme before views are inflated, so the theme is set ahead of
        // super.onCreate and setContentView.
        initTheme();
        super.onCreate(savedInstanceState);
        // An exit intent ends the activity before the layout, database and folders are touched, so
        // db stays null on this path.
        if (isExit(getIntent())) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // The database is held open for the activity's lifetime and closed in onDestroy.
        db = new DBHandler(this);
        // The folders are made first, and the checks run before the menu is shown;
        // systemTablesFilled in runStartChecks needs db from the line above.
        makeWorkDirs();
        runStartChecks();
        fillMenu();
        lvMainMenu = (ListView) findViewById(R.id.lvMainMenu);
        lvMainMenu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuTitles));
        lvMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from menuTitles in the same order, so the tapped row's
                // position selects its intent directly.
                Intent intent = menuIntents.get(position);
                // AchivementForm returns the achievement it made, which is stored here.
                if (intent.getComponent().getClassName().equals(AchivementForm.class.getName())) {
                    startActivityForResult(intent, REQUEST_CODE_ACH_ADD);
                } else {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_ACH_ADD && resultCode == RESULT_OK) {
            // The string array under the extra "achivement" is stored as one achievement row, and
            // a toast confirms the save.
            db.addAchivement(intent.getExtras().getStringArray("achivement"));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.s_saved_Toast), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this one instead of the
        // launch intent.
        setIntent(intent);
        if (isExit(intent)) {
            finish();
        }
    }

    boolean isExit(Intent intent) {
        // equals is called on the literal, so a missing extra (null) gives false rather than an
        // exception.
        return "exit".equals(intent.getStringExtra("exit"));
    }

    public void onResume() {
        super.onResume();
        // PersonView's menu stays off until the system tables hold rows.
        if (systemTablesFilled()) {
            // commit writes at once. The flag is only ever set to true here, never cleared.
            settings.edit().putBoolean("base_ok", true).commit();
        }
        //язык системы
        String sys_lang = getResources().getConfiguration().locale.getLanguage();
        String lang = settings.getString("system_language", sys_lang);
        // A stored empty string falls back to the system language, the same as a missing key.
        if (lang.equals("")) { lang = sys_lang; }
        myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        // Updating the base context's resources changes the locale for resources read afterwards,
        // so screens opened from now on use the chosen language.
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (db != null) { db.close(); }
    }

    boolean systemTablesFilled() {
        // Both tables need at least one row. The short-circuit skips the porogs count when sports
        // is empty.
        return db.checkRowsCount("sports") > 0 && db.checkRowsCount("porogs") > 0;
    }

    /**
     * The start-up checks that nothing else runs, made through DialogFor's actions: the first that
     * applies is started.
     */
    void runStartChecks() {
        // If the package lookup throws, versionName stays empty, so any stored backup version then
        // counts as different.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        String backuped = settings.getString("sVersionOnceTRYBackuped", null);
        String rukDocAdition = settings.getString("configNameRukDocAdition", null);
        String action = null;
        // The branches are checked in order, and only the first that holds is used. For example, a
        // first run with empty tables gives ACTION_FIRST_RUN, not ACTION_RESTORE_SYSTEM_TABLE.
        if (!settings.getBoolean("ACTION_FIRST_RUN", false)) {
            action = "ACTION_FIRST_RUN";
        } else if (backuped != null && !backuped.equals(versionName)) {
            action = "ACTION_BACKUP_BEFOR_CHANGE_VERSION";
        } else if (settings.getString("configName", "default").equals("default") && rukDocAdition != null
                && !rukDocAdition.equals(getResources().getString(R.string.configNameRukDocAdition))) {
            action = "ACTION_NEED_LOAD_NEW_POROG";
        } else if (!systemTablesFilled()) {
            action = "ACTION_RESTORE_SYSTEM_TABLE";
        }
        if (action != null) {
            // At most one DialogFor is started per onCreate, with the chosen check as its action.
            startActivity(new Intent(this, DialogFor.class).setAction(action));
        }
    }

    /**
     * Makes the work folder and its images folder, inside which the screens make their own, and
     * points tempfoto_path at the file where a person's photo is kept while it is edited.
     */
    void makeWorkDirs() {
        // The work folder lies under the external storage folder returned by MyLib, with its name
        // taken from a resource.
        String workDir = new MyLib().myGetExternalStorageDir(getApplicationContext()) + "/" + getResources().getString(R.string.work_dirname);
        File imagesDir = new File(workDir, getResources().getString(R.string.images_dirname));
        // mkdirs also creates the work folder, since it is the images folder's parent.
        imagesDir.mkdirs();
        // Only the path is stored, not a file. Other screens read the photo location from this
        // key.
        settings.edit().putString("tempfoto_path", new File(imagesDir, "tempfoto.png").getPath()).commit();
    }

    /**
     * One entry for each screen that nothing else starts, with what that screen expects.
     */
    void fillMenu() {
        // TestList uses one class for three lists, picked by the intent action. The title extra
        // supplies the screen heading.
        addEntry(getResources().getString(R.string.miMainMenuAllPersons), new Intent(this, TestList.class).setAction("persons")
                .putExtra("title", getResources().getString(R.string.miMainMenuAllPersons)));
        addEntry(getResources().getString(R.string.miMainMenuAllTests), new Intent(this, TestList.class).setAction("tests")
                .putExtra("title", getResources().getString(R.string.miMainMenuAllTests)));
        addEntry(getResources().getString(R.string.miMainMenuAllAchs), new Intent(this, TestList.class).setAction("achivements")
                .putExtra("title", getResources().getString(R.string.miMainMenuAllAchs)));
        addEntry("Новая проверка из упражнений", new Intent(this, AchivementForm.class));
        // NormativView gets its mode as an extra, not as an action.
        addEntry(getResources().getString(R.string.miMainMenuAllNormativs), new Intent(this, NormativView.class)
                .putExtra("normative_mode", "normative_mode_full")
                .putExtra("title", getResources().getString(R.string.miMainMenuAllNormativs)));
        addEntry("Таблица баллов", new Intent(this, BallsForm.class).setAction("balls_mode_full")
                .putExtra("title", "Таблица баллов"));
        addEntry("Поправки", new Intent(this, PopravkiForm.class).putExtra("miMainMenuAllPopravki", true));
        addEntry("Проверка на эквалайзере", new Intent(this, NNlite.class));
        addEntry("Надбавки", new Intent(this, NadbavkiForm.class));
        addEntry("Таблица надбавок", new Intent(this, TableBallsForm.class));
        addEntry("Импорт и экспорт", new Intent(this, ImportExport.class));
        addEntry("Настройки", new Intent(this, SettingsActivity.class));
    }

    /**
     * Adds to both lists at once, keeping them the same length and in step.
     */
    void addEntry(String title, Intent intent) {
        menuTitles.add(title);
        menuIntents.add(intent);
    }

    public void initTheme() {
        // Any value other than "1", "2" or "3", including the default "0", leaves the manifest's
        // theme in place.
        if (settings.getString("MyTheme", "0").equals("1")) { setTheme(R.style.AppCompat); }
        if (settings.getString("MyTheme", "0").equals("2")) { setTheme(R.style.BlackTheme); }
        if (settings.getString("MyTheme", "0").equals("3")) { setTheme(R.style.LightTheme); }
    }
}
