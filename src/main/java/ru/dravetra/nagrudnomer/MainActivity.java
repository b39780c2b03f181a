package ru.dravetra.nagrudnomer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The launcher: makes the work folders, and shows the main menu with one entry for each screen
 * that nothing else starts. The extra "exit" = "exit" (sent by DialogFor) finishes it.
 */
public class MainActivity extends AppCompatActivity {
    SharedPreferences settings;
    private Locale myLocale;
    ListView lvMainMenu;
    ArrayList<String> menuTitles = new ArrayList<String>();
    ArrayList<Intent> menuIntents = new ArrayList<Intent>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        initTheme();
        super.onCreate(savedInstanceState);
        if (isExit(getIntent())) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        makeWorkDirs();
        fillMenu();
        lvMainMenu = (ListView) findViewById(R.id.lvMainMenu);
        lvMainMenu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuTitles));
        lvMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(menuIntents.get(position));
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (isExit(intent)) {
            finish();
        }
    }

    boolean isExit(Intent intent) {
        return "exit".equals(intent.getStringExtra("exit"));
    }

    public void onResume() {
        super.onResume();
        //язык системы
        String sys_lang = getResources().getConfiguration().locale.getLanguage();
        String lang = settings.getString("system_language", sys_lang);
        if (lang.equals("")) { lang = sys_lang; }
        myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Makes the work folder and its images folder, inside which the screens make their own, and
     * points tempfoto_path at the file where a person's photo is kept while it is edited.
     */
    void makeWorkDirs() {
        String workDir = new MyLib().myGetExternalStorageDir(getApplicationContext()) + "/" + getResources().getString(R.string.work_dirname);
        File imagesDir = new File(workDir, getResources().getString(R.string.images_dirname));
        imagesDir.mkdirs();
        settings.edit().putString("tempfoto_path", new File(imagesDir, "tempfoto.png").getPath()).commit();
    }

    /**
     * One entry for each screen that nothing else starts, with what that screen expects.
     */
    void fillMenu() {
    }

    void addEntry(String title, Intent intent) {
        menuTitles.add(title);
        menuIntents.add(intent);
    }

    public void initTheme() {
        if (settings.getString("MyTheme", "0").equals("1")) { setTheme(R.style.AppCompat); }
        if (settings.getString("MyTheme", "0").equals("2")) { setTheme(R.style.BlackTheme); }
        if (settings.getString("MyTheme", "0").equals("3")) { setTheme(R.style.LightTheme); }
    }
}
