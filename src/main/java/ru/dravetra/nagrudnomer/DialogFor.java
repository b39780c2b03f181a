/*
 * An activity that runs one database maintenance job, chosen by the action string of the Intent
 * that started it. It first shows a confirmation dialog. On "Да", tryLoadBase shows a progress
 * dialog and starts a single background daemon thread for that action. The thread imports bundled
 * asset files, clears tables, writes or reads backup files, or updates age categories. A Handler
 * on the main thread polls every 100 ms, reading row counters from DBHandler. It keeps polling
 * until the worker sets messageExecuted_stop or the poll limit runs out. It then shows the done or
 * fail dialog, whose OK button finishes the activity.
 */
package ru.dravetra.nagrudnomer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * All state is held in fields shared between the main thread and the worker threads. action
 * selects the texts, the worker thread and the completion side effects. For backups,
 * createWorkDirIfNotExists must run before the backup thread starts, because it sets
 * backup_timedir_fullpath, the folder the thread writes into.
 */
public class DialogFor extends AppCompatActivity {

    /**
     * Table names passed to DBHandler export, import and delete calls. The same strings appear as
     * literals in several places below, so a rename must change both.
     */
    private static final String KEY_FOTO_SMALL = "fototemp_small";
    private static final String TABLE_ACHIVEMENTS = "achivements";
    private static final String TABLE_FOTO = "foto";
    private static final String TABLE_PERSONES = "persones";
    private static final String TABLE_POROGS = "porogs";
    private static final String TABLE_SPORTS = "sports";
    private static final String TABLE_TESTS = "tests";

    final String LOG_TAG = "nagrudnomer1MyLogs";
    /**
     * Managed-dialog ids given to showDialog. onCreateDialog builds the buttons and texts
     * according to which id it receives.
     */
    final int DIALOG_UNIVERSAL = 1;
    final int DIALOG_DONE = 2;
    final int DIALOG_FAIL = 3;
    final int DIALOG_NO_PERMISSION = 4;

    /**
     * Values compared against getIntent().getAction() in every switch. An action not listed here
     * matches no case, so it gets empty dialog texts and no worker thread.
     */
    final String ACTION_FIRST_RUN = "ACTION_FIRST_RUN";
    final String ACTION_LOAD_EXAMPLE = "load_example";
    final String ACTION_RESTORE_SYSTEM_TABLE = "ACTION_RESTORE_SYSTEM_TABLE";
    final String ACTION_RESTORE_DEFAULT = "restore_default";
    final String ACTION_MAKE_BACKUP = "make_backup";
    final String ACTION_RESTORE_BACKUP = "restore_backup";
    final String ACTION_NEW_VERSION_TIPS_SHOW = "ACTION_NEW_VERSION_TIPS_SHOW";
    final String ACTION_UPR_CANT_POPRAVKI = "ACTION_UPR_CANT_POPRAVKI";
    final String ACTION_ACTUAL_DB = "ACTION_ACTUAL_DB";
    final String ACTION_BACKUP_BEFOR_CHANGE_VERSION = "ACTION_BACKUP_BEFOR_CHANGE_VERSION";
    final String ACTION_SET_CATEG_TO_LIST_OF_VS = "ACTION_SET_CATEG_TO_LIST_OF_VS";
    final String ACTION_SET_WALLPAPER = "ACTION_SET_WALLPAPER";
    final String ACTION_NEED_LOAD_NEW_POROG = "ACTION_NEED_LOAD_NEW_POROG";

    AlertDialog.Builder adb;
    DBHandler db;
    /**
     * Row count of the table currently being processed by a worker thread. The progress handler
     * reads it only for ACTION_SET_CATEG_TO_LIST_OF_VS. For other actions, progress comes from
     * DBHandler's own counters.
     */
    int countOfImportedRow;
    /**
     * Number of handler polls since the job started. It is reset to 0 in tryLoadBase, and it caps
     * how long the progress dialog waits for the worker.
     */
    int forceExit = 0;
    ProgressDialog pd_import;
    String action;
    String assetFile;
    MyLib ml;
    String storageDir;
    Context ctx;
    Thread t_load_example;
    Thread t_restore_default;
    Thread t_restore_system_tables;
    Thread t_make_backup;
    Thread t_restore_backup;
    Thread t_set_categ;
    Handler handler_import;
    int textFileSize = 0;
    String timedir;
    String backup_last_fullpath;
    String backup_timedir_fullpath;
    String proceedResult;
    SharedPreferences settings;
    Handler handler_export;
    /**
     * Completion flag. A worker thread sets it to true when done, and the main-thread handler
     * reads it to stop polling. tryLoadBase resets it to false before starting a job.
     */
    boolean messageExecuted_stop = false;
    /**
     * Error text set by t_make_backup when copying into the "last" folder fails. A non-empty value
     * makes the handler show DIALOG_FAIL. It is reset to "" in tryLoadBase.
     */
    String messageExecuted_info;
    ProgressDialog pd_export;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // settings must be loaded before initTheme reads the theme choice. The theme in turn has
        // to be applied before super.onCreate and setContentView inflate any views.
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        initTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_for);

        // On a fresh activity instance db is still null, so close() throws a NullPointerException,
        // which is swallowed here. A DBHandler is then always created anew.
        try {
            db.close();
        } catch (Exception e) {
        }
        db = new DBHandler(this);

        action = getIntent().getAction();
        ctx = getApplicationContext();

        ml = new MyLib();
        storageDir = ml.myGetExternalStorageDir(ctx);
        // Restore reads from this fixed folder <storage>/<work>/<backup>/<last>. Make-backup
        // refreshes it after each run.
        backup_last_fullpath = storageDir + "/" + getResources().getString(R.string.work_dirname) + "/" + getResources().getString(R.string.backup_dirname) + "/" + getResources().getString(R.string.backup_last_dirname);

        // Locks rotation to the current orientation family. The screen can still flip within
        // landscape or portrait, but a turn to the other family cannot recreate the activity while
        // a job is running.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }


        // Only the confirmation dialog appears at start. Nothing else runs until the user presses
        // a button in it.
        showDialog(DIALOG_UNIVERSAL);

        pd_import = new ProgressDialog(DialogFor.this);
        // Not cancelable, so the user cannot dismiss progress while the worker thread is still
        // writing to the database.
        pd_import.setCancelable(false);

        // Polling loop. Each message updates the progress bar and then posts itself again 100 ms
        // later. This continues until the worker signals completion or forceExit reaches 10000.
        handler_import = new Handler() {
            public void handleMessage(Message msg) {
                myLog(LOG_TAG, "handleMessage()" + forceExit);

                pd_import.setMax(100);
                // Percentages use integer division before Math.round. For example, 50 exported
                // rows of 200 give 50*100/200 = 25. When DBHandler reports zero rows, the else
                // branch is used instead.
                if (db.getCountOfRow() > 0) {
                    try {
                        if (action.equals(ACTION_MAKE_BACKUP)) {
                            pd_import.setProgress(Math.round(db.getCountOfExportedRow() * 100 / db.getCountOfRow()));
                        } else {
                            pd_import.setProgress(Math.round(db.getCountOfImportedRow() * 100 / db.getCountOfRow()));
                        }

                        // This second block sets the final progress value for the poll. Both
                        // backup actions read the exported-row counter, and every other action
                        // reads the imported-row counter.
                        if (action.equals(ACTION_MAKE_BACKUP) || action.equals(ACTION_BACKUP_BEFOR_CHANGE_VERSION)) {
                            pd_import.setProgress(Math.round(db.getCountOfExportedRow() * 100 / db.getCountOfRow()));
                        } else {
                            pd_import.setProgress(Math.round(db.getCountOfImportedRow() * 100 / db.getCountOfRow()));
                        }

                    } catch (Exception e) {
                    }
                } else {
                    if (action.equals(ACTION_SET_CATEG_TO_LIST_OF_VS)) {
                        try {
                            // Progress for category updates is the loop index against the saved
                            // "countOfBorn". For example, 3 of 12 gives 25. If "countOfBorn" is 0,
                            // the integer division throws, the catch swallows it, and progress
                            // stays unchanged.
                            pd_import.setProgress(Math.round(countOfImportedRow * 100 / settings.getInt("countOfBorn", 0)));
                        } catch (Exception e) {
                        }
                    } else {
                        pd_import.setProgress(100);
                    }
                }
                pd_import.setIndeterminate(false);

                myLog(LOG_TAG, "messageExecuted_stop=" + messageExecuted_stop);
                myLog(LOG_TAG, "pd_import.getProgress() = " + pd_import.getProgress());
                myLog(LOG_TAG, "pd_import.getMax() = " + pd_import.getMax());

                // With 100 ms between polls, the limit of 10000 allows roughly 1000 seconds after
                // the first 3-second delay. After that, the dialog closes even if the worker has
                // not finished.
                if (forceExit < 10000 && !messageExecuted_stop) {
                    handler_import.sendEmptyMessageDelayed(0, 100);
                } else {
                    // A non-empty error text adds the fail dialog and a toast. DIALOG_DONE is then
                    // shown after it in every case.
                    if (!messageExecuted_info.equals("")) {
                        showDialog(DIALOG_FAIL);
                        Toast.makeText(DialogFor.this, messageExecuted_info, Toast.LENGTH_SHORT).show();
                    }
                    // Set here as well so that reaching the poll limit also counts as stopped. The
                    // next branch then runs only once, because nothing re-posts the message.
                    messageExecuted_stop = true;
                    try {
                        pd_import.dismiss();
                    } catch (Exception ee) {
                        Toast.makeText(DialogFor.this, "Индикатор прогресса не найден", Toast.LENGTH_SHORT).show();
                    }
                    showDialog(DIALOG_DONE);
                }
                forceExit = forceExit + 1;
            }
        };

    }




    /**
     * showDialog calls this for each id, and a new builder is made every time. The first switch
     * puts the confirmation texts for action in place. The id blocks below then overwrite the
     * texts and add the buttons, so only DIALOG_UNIVERSAL keeps these texts.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        myLog(LOG_TAG, "onCreateDialog()");


        adb = new AlertDialog.Builder(this);

        adb.setTitle("");
        adb.setMessage("");
        adb.setCancelable(false);

        // A string switch on action requires it to be non-null. An Intent started without an
        // action would throw here.
        switch (action) {
            case ACTION_FIRST_RUN:
                adb.setTitle("Внимание");
                adb.setMessage("Для первоначальной инициализации системных таблиц нажмите \"Да\"");
                break;
            case ACTION_RESTORE_SYSTEM_TABLE:
                adb.setTitle("Внимание");
                adb.setMessage("Восстановить системные таблицы в первоначальное состояние ?");
                break;
            case ACTION_RESTORE_DEFAULT:
                adb.setTitle("Внимание");
                adb.setMessage("Удалить все пользовательские данные и вернуть базу в первоначальное состояние ?");
                break;
            case ACTION_LOAD_EXAMPLE:
                adb.setTitle("Внимание");
                adb.setMessage("Загрузить данные с примером ? Все пользовательские данные с именами из примера будут заменены данными из примера.");
                break;
            case ACTION_MAKE_BACKUP:
                adb.setTitle("Внимание");
                adb.setMessage("Выполнить бекап пользовательских данных ?");
                break;
            case ACTION_RESTORE_BACKUP:
                adb.setTitle("Внимание");
                adb.setMessage("Удалить все пользовательские данные и выполнить их восстановление из бекапа ?");
                break;
            case ACTION_UPR_CANT_POPRAVKI:
                adb.setTitle("Внимание");
                adb.setMessage("Для выбранного упражнения поправки не учитываются. \n Все равно продолжить ?");
                break;
            case ACTION_ACTUAL_DB:
                adb.setTitle("Внимание");
                adb.setMessage("Системные таблицы требуют обновления (восстановления) для корректной работы.\n Пользовательские данные затронуты не будут.\n Выполнить восстановление сейчас ? ");
                break;
            case ACTION_BACKUP_BEFOR_CHANGE_VERSION:
                adb.setTitle("Внимание");
                adb.setMessage("Перед запуском новой версии приложения рекомендуется выполнить бекап пользовательских данных.\n Выполнить бекап сейчас ? ");
                break;
            case ACTION_SET_CATEG_TO_LIST_OF_VS:
                adb.setTitle("Внимание");
                adb.setMessage("Вы собираетесь изменить возрастные категории для " + settings.getInt("countOfBorn", 0) + " спортсмена(ов).\n Выполнить ? ");
                break;
            case ACTION_NEED_LOAD_NEW_POROG:
                adb.setTitle("Внимание");
                adb.setMessage("Необходимо выполнить критическое обновление требований методических рекомендаций. Начать?");
                break;
        }


        if (id == DIALOG_UNIVERSAL) {

            adb.setPositiveButton("Да", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // removeDialog drops the cached instance, so a later showDialog with the
                        // same id rebuilds it from the current state. The try covers the case
                        // where the dialog is not currently shown.
                        dismissDialog(DIALOG_UNIVERSAL);
                        removeDialog(DIALOG_UNIVERSAL);
                    } catch (Exception e) {
                    }
                    switch (action) {
                        case ACTION_FIRST_RUN:
                            tryLoadBase();
                            break;
                        case ACTION_MAKE_BACKUP:
                            // Backup needs storage permissions and the backup folders.
                            // createWorkDirIfNotExists also creates the timestamped folder and
                            // sets backup_timedir_fullpath, which t_make_backup writes into.
                            if (!checkEachPermissions()) {
                                showDialog(DIALOG_NO_PERMISSION);
                            } else {
                                if (!createWorkDirIfNotExists()) {
                                    showDialog(DIALOG_FAIL);
                                } else {
                                    tryLoadBase();
                                }
                            }
                            break;
                        case ACTION_RESTORE_BACKUP:
                            if (!checkEachPermissions()) {
                                showDialog(DIALOG_NO_PERMISSION);
                            } else {
                                // Restore starts only when all three backup files in the "last"
                                // folder pass DBHandler's check. Otherwise the fail dialog shows
                                // the path that was searched.
                                if (checkBackupFilesExists()) {
                                    tryLoadBase();
                                } else {
                                    showDialog(DIALOG_FAIL);
                                }
                            }
                            break;
                        case ACTION_LOAD_EXAMPLE:
                            tryLoadBase();
                            // This reads DBHandler's message right after the worker thread has
                            // been started, not after it finishes.
                            if (!db.getMessageExecutedInfo().equals("")) {
                                showDialog(DIALOG_FAIL);
                            }
                            break;
                        case ACTION_ACTUAL_DB:
                        case ACTION_RESTORE_SYSTEM_TABLE:
                            tryLoadBase();
                            break;
                        case ACTION_RESTORE_DEFAULT:
                        case ACTION_NEED_LOAD_NEW_POROG:
                        case ACTION_SET_CATEG_TO_LIST_OF_VS:
                            tryLoadBase();
                            break;
                        case ACTION_BACKUP_BEFOR_CHANGE_VERSION:
                            if (!checkEachPermissions()) {
                                showDialog(DIALOG_NO_PERMISSION);
                            } else {
                                if (!createWorkDirIfNotExists()) {
                                    showDialog(DIALOG_FAIL);
                                } else {
                                    tryLoadBase();
                                }
                            }
                            break;
                    }


                }
            });
            // No Cancel button is added for the threshold update, so the only choice is to run it.
            if (!action.equals(ACTION_NEED_LOAD_NEW_POROG)){
            adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog(DIALOG_UNIVERSAL);
                    removeDialog(DIALOG_UNIVERSAL);
                    // The progress dialog is never shown on this path, so its reference is
                    // dropped.
                    pd_import = null;
                    // For these three system-table actions, declining returns to MainActivity with
                    // an "exit" extra. CLEAR_TOP with SINGLE_TOP reuses the existing MainActivity
                    // and removes everything stacked above it.
                    if (action.equals(ACTION_FIRST_RUN)) {
                        Intent intent = new Intent(DialogFor.this, MainActivity.class);
                        intent.putExtra("exit", "exit");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                    if (action.equals(ACTION_ACTUAL_DB)) {
                        Intent intent = new Intent(DialogFor.this, MainActivity.class);
                        intent.putExtra("exit", "exit");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                    if (action.equals(ACTION_RESTORE_SYSTEM_TABLE)) {
                        Intent intent = new Intent(DialogFor.this, MainActivity.class);
                        intent.putExtra("exit", "exit");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                    // Declining the pre-update backup stores the current versionName under the
                    // same key that a completed backup writes. Both outcomes therefore leave the
                    // same record. If the package lookup fails, an empty string is stored.
                    if (action.equals(ACTION_BACKUP_BEFOR_CHANGE_VERSION)) {
                        Editor ed = settings.edit();
                        String versionName = "";
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            versionName = pInfo.versionName;
                        } catch (Exception e) {
                        }
                        ed.putString("sVersionOnceTRYBackuped", versionName);
                        ed.commit();
                    }
                    finish();

                } // end onClick
            });
            }
        } // end DIALOG_UNIVERSAL


        // These side effects run when the done dialog is built. That happens on the main thread
        // after the worker stops or the poll limit is reached.
        if (id == DIALOG_DONE) {
            adb.setMessage("Нажмите Ок для продолжения работы.");

            switch (action) {
                case ACTION_LOAD_EXAMPLE:
                    adb.setTitle("Завершена загрузка. Выберите в настройках спрортсмена по-умолчанию.");
                    break;
                case ACTION_FIRST_RUN:
                    adb.setTitle("Завершена первоначальная инициализация системных таблиц ");
                    Editor ed = settings.edit();

                    // First run marks initialization done and records the bundled threshold set.
                    // It then selects the "default" configuration.
                    ed.putBoolean("ACTION_FIRST_RUN", true);
                    ed.putBoolean("rekomend2021+loaded", true);
                    ed.putString("configNameRukDocAdition", getResources().getString(R.string.configNameRukDocAdition));
                    ed.putString("configName", "default");


                    ed.commit();

                    // An empty result from getFirstSportsmen means no person exists. A placeholder
                    // sportsman is then added so the rest of the app has at least one person to
                    // work with.
                    if (db.getFirstSportsmen().equals("")) {
                        Person p = new Person("звание", "Спортсмен", "отч", "фам", "М", "2021-01-01", "л/н", "Военнослужащие по контракту 1 возрастной группы (до 25 лет)", "категория N 1: военнослужащие подразделений специального назначения, разведывательных, воздушно-десантных, десантно-штурмовых и морской пехоты;", "комментарий", "", "");
                        db.addPerson(p);
                    }

                    break;
                case ACTION_RESTORE_SYSTEM_TABLE:
                    adb.setTitle("Завершено восстановление системных таблиц");
                    break;
                case ACTION_ACTUAL_DB:
                    adb.setTitle("Завершено обновление (восстановление) системных таблиц");

                    break;
                case ACTION_RESTORE_DEFAULT:
                    adb.setTitle("Завершено восстановление базы");
                    break;
                case ACTION_MAKE_BACKUP:
                    adb.setTitle("Завершен бекап");
                    // proceedResult is the per-table summary the backup or restore thread
                    // assembled before setting the stop flag.
                    adb.setMessage(proceedResult + "\n" + "Нажмите Ок для продолжения работы.");

                    break;
                case ACTION_RESTORE_BACKUP:
                    adb.setTitle("Завершено восстановление бекапа");
                    adb.setMessage(proceedResult + "\n" + "Нажмите Ок для продолжения работы.");

                    break;
                case ACTION_BACKUP_BEFOR_CHANGE_VERSION:
                    adb.setTitle("Завершен бекап");
                    // The completed pre-update backup stores versionName under the same key the
                    // Cancel path uses.
                    Editor ed2 = settings.edit();
                    String versionName = "";
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        versionName = pInfo.versionName;
                    } catch (Exception e) {
                    }
                    ed2.putString("sVersionOnceTRYBackuped", versionName);
                    ed2.commit();
                    break;
                case ACTION_SET_CATEG_TO_LIST_OF_VS:
                    adb.setTitle("Завершено изменение возрастных категорий");
                    break;
                case ACTION_NEED_LOAD_NEW_POROG:
                    adb.setTitle("Завершено обновление");

                    // The threshold update records the same two preferences as first run. It
                    // leaves "configName" and the first-run flag untouched.
                    Editor ed3 = settings.edit();


                    ed3.putBoolean("rekomend2021+loaded", true);
                    ed3.putString("configNameRukDocAdition", getResources().getString(R.string.configNameRukDocAdition));


                    ed3.commit();
                    break;
            }

            adb.setCancelable(false).setPositiveButton("Ок",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });

        }

        // Only the title depends on action. The message is always the same "return" prompt, and OK
        // always finishes the activity.
        if (id == DIALOG_FAIL) {


            switch (action) {
                case ACTION_NEED_LOAD_NEW_POROG:
                    adb.setTitle("Завершено с ошибками обновление");
                    break;
                case ACTION_SET_CATEG_TO_LIST_OF_VS:
                    adb.setTitle("Завершено с ошибками изменение возрастных категорий");
                    break;
                case ACTION_FIRST_RUN:
                    adb.setTitle("Завершена с ошибками первоначальная инициализация системных таблиц ");
                    break;
                case ACTION_RESTORE_BACKUP:
                    adb.setTitle("Завершено с ошибками восстановление бекапа\nпуть " + backup_last_fullpath);
                    // Shows DBHandler's last message, which may explain why a backup file check or
                    // import did not succeed.
                    Toast.makeText(this, db.getMessageExecutedInfo(), Toast.LENGTH_SHORT).show();
                    break;
                case ACTION_MAKE_BACKUP:
                    adb.setTitle("Завершен с ошибками бекап");
                    break;
                case ACTION_RESTORE_SYSTEM_TABLE:
                    adb.setTitle("Завершено с ошибками восстановление");
                    break;
                case ACTION_RESTORE_DEFAULT:
                    adb.setTitle("Завершено с ошибками восстановление");
                    break;
                case ACTION_ACTUAL_DB:
                    adb.setTitle("Завершено с ошибками обновление (восстановление)");
                    break;
                case ACTION_LOAD_EXAMPLE:
                    adb.setTitle("Завершена с ошибками загрузка примера");
                    Toast.makeText(this, db.getMessageExecutedInfo(), Toast.LENGTH_SHORT).show();
                    break;
                case ACTION_BACKUP_BEFOR_CHANGE_VERSION:
                    adb.setTitle("Завершен с ошибками бекап");
                    break;
            }
            adb.setMessage("Нажмите Ок для возврата.");
            adb.setCancelable(false).setPositiveButton("Ок",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });

        }

        if (id == DIALOG_NO_PERMISSION) {

            // Reached only from the two backup actions and the restore action, when
            // checkEachPermissions reports a missing grant.
            adb.setTitle("Нет прав на доступ к хранилищу (карте памяти). ");
            adb.setMessage("Выполнение не возможно.\n" + "Нажмите Ок для возврата.");

            adb.setCancelable(false).setPositiveButton("Ок",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                            finish();
                        }
                    });
        }
        return adb.create();

    }


    /**
     * Checks the files in the order persons, tests, achievements and stops at the first file that
     * DBHandler rejects. Each check passes the table name the file must match.
     */
    boolean checkBackupFilesExists() {
        if (!db.checkFileForImport(backup_last_fullpath + "/" + getResources().getString(R.string.backup_persons_filename), "persones")) {
            return false;
        }
        if (!db.checkFileForImport(backup_last_fullpath + "/" + getResources().getString(R.string.backup_tests_filename), "tests")) {
            return false;
        }
        if (!db.checkFileForImport(backup_last_fullpath + "/" + getResources().getString(R.string.backup_achivements_filename), "achivements")) {
            return false;
        }

        return true;
    }

    /**
     * Runs on the main thread from the Yes button. It pauses that thread for one second, then
     * shows an indeterminate progress dialog titled for the action. It resets the shared flags,
     * schedules the first poll and starts exactly one worker thread.
     */
    void tryLoadBase() {

        try {
            TimeUnit.MILLISECONDS.sleep(1000);
        } catch (InterruptedException ie) {
        }
        switch (action) {
            case ACTION_FIRST_RUN:
                pd_import.setTitle("Первоначальная инициализация системных таблиц");
                break;
            case ACTION_RESTORE_SYSTEM_TABLE:
                pd_import.setTitle("Восстановление системных таблиц");
                break;
            case ACTION_ACTUAL_DB:
                pd_import.setTitle("Восстановление системных таблиц");
                break;
            case ACTION_RESTORE_DEFAULT:
                pd_import.setTitle("Восстановление базы");
                break;
            case ACTION_MAKE_BACKUP:
                pd_import.setTitle("Бекап пользовательских данных");
                break;
            case ACTION_RESTORE_BACKUP:
                pd_import.setTitle("Восстановление бекапа пользовательских данных");
                break;
            case ACTION_LOAD_EXAMPLE:
                pd_import.setTitle("Загрузка примера");
                break;
            case ACTION_BACKUP_BEFOR_CHANGE_VERSION:
                pd_import.setTitle("Бекап пользовательских данных");
                break;
            case ACTION_SET_CATEG_TO_LIST_OF_VS:
                pd_import.setTitle("Изменение возрастных категорий");
                break;
            case ACTION_NEED_LOAD_NEW_POROG:
                pd_import.setTitle("Обновление системных таблиц");
                break;

        }


        pd_import.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd_import.setIndeterminate(true);
        pd_import.show();

        // The reset must happen before the worker starts. Otherwise, a stop flag or error text
        // left from an earlier run would end the new poll loop at once.
        forceExit = 0;
        messageExecuted_stop = false;
        messageExecuted_info = "";


        // The first poll waits 3 seconds, and later polls follow every 100 ms.
        handler_import.sendEmptyMessageDelayed(0, 3000);

        // Example load: tests and achievements linked to the example person are deleted first,
        // then the person rows. The persons, tests and achievements asset files are then imported
        // in that order. Importing persons before tests and achievements keeps the person rows
        // present before rows that reference them.
        t_load_example = new Thread(new Runnable() {
            public void run() {
                String[] listTestsIds = db.getPersonIdsFromTable(TABLE_TESTS, "Олень" );
                db.delTests(listTestsIds);
                String[] listAchivementsIds = db.getPersonIdsFromTable(TABLE_ACHIVEMENTS, "Олень" );
                db.delAchivements(listAchivementsIds);
                String[] listPersonsIds = db.getPersonIdsFromTable(TABLE_PERSONES, "Олень");
                db.delPersons(listPersonsIds);

                myLog(LOG_TAG, "run()");
                countOfImportedRow = 0;

                String result = LoadAssetsData("etalon/nagrudnomer_persons_export.txt");

                // countOfImportedRow ends up holding only the last table's count. The progress bar
                // for this action reads DBHandler's counter instead.
                countOfImportedRow = db.importToDBFromString(result, "persones");

                countOfImportedRow = 0;
                result = LoadAssetsData("etalon/nagrudnomer_tests_export.txt");

                countOfImportedRow = db.importToDBFromString(result, "tests");

                countOfImportedRow = 0;
                result = LoadAssetsData("etalon/nagrudnomer_achivements_export.txt");

                countOfImportedRow = db.importToDBFromString(result, "achivements");

                messageExecuted_stop = true;
            }
        });

        // Shared by three actions: ACTION_ACTUAL_DB, ACTION_RESTORE_SYSTEM_TABLE and
        // ACTION_NEED_LOAD_NEW_POROG. It replaces only the sports and thresholds tables from the
        // bundled assets and leaves persons, tests and achievements untouched.
        t_restore_system_tables = new Thread(new Runnable() {
            public void run() {
                myLog(LOG_TAG, "run()");

                db.delAllSports();
                db.delAllPorogs();

                countOfImportedRow = 0;
                String result = LoadAssetsData("etalon/nagrudnomer_sports_export.txt");

                countOfImportedRow = db.importToDBFromString(result, "sports");

                countOfImportedRow = 0;
                result = LoadAssetsData("etalon/nagrudnomer_porogs_export.txt");

                countOfImportedRow = db.importToDBFromString(result, "porogs");

                messageExecuted_stop = true;

            }
        });

        t_set_categ = new Thread(new Runnable() {
            public void run() {
                myLog(LOG_TAG, "run()");

                // Both preferences are '#'-separated lists matched by position. For example, ids
                // "5#9", categories "A#B" and countOfBorn 2 call setCategToPerson("5","A") and
                // then ("9","B").
                String[] idStr = settings.getString("id_list", "").split("#");
                String[] catStr = settings.getString("categ_list", "").split("#");

                countOfImportedRow = 0;
                // Each list needs at least countOfBorn entries. A shorter list throws
                // ArrayIndexOutOfBoundsException and ends the thread before the stop flag is set.
                // The handler then keeps polling until its limit.
                for (int a = 0; a < settings.getInt("countOfBorn", 0); a++) {
                    db.setCategToPerson(idStr[a], catStr[a]);
                    countOfImportedRow++;
                }
                messageExecuted_stop = true;
            }
        });

        // Used both for reset-to-default and for first run. It empties all five tables and then
        // reloads only sports and thresholds, so user tables stay empty afterwards.
        t_restore_default = new Thread(new Runnable() {
            public void run() {
                myLog(LOG_TAG, "run()");
                db.delAllSports();
                db.delAllPorogs();
                db.delAllTests();
                db.delAllPersons();
                db.delAllAchivements();

                countOfImportedRow = 0;
                String result = LoadAssetsData("etalon/nagrudnomer_sports_export.txt");

                countOfImportedRow = db.importToDBFromString(result, "sports");

                countOfImportedRow = 0;
                result = LoadAssetsData("etalon/nagrudnomer_porogs_export.txt");

                countOfImportedRow = db.importToDBFromString(result, "porogs");

                messageExecuted_stop = true;

            }
        });


        // Exports the three user tables into this run's timestamped folder. After each export, it
        // appends a summary line built from DBHandler's export counters. The persons line also
        // includes the exported photo count.
        t_make_backup = new Thread(new Runnable() {
            public void run() {
                myLog(LOG_TAG, "run()");

                String result = "";
                db.exportAllFromTableUniversal(backup_timedir_fullpath + "/" + getResources().getString(R.string.backup_persons_filename), TABLE_PERSONES);

                result = "Результат бекапа:\n" + "Спортсмены: " + db.getCountOfExportedRow() + " записей (" + db.getCountOfExportedFoto() + " фото)\n";

                db.exportAllFromTableUniversal(backup_timedir_fullpath + "/" + getResources().getString(R.string.backup_tests_filename), TABLE_TESTS);
                result += "Упражнения: " + db.getCountOfExportedRow() + " записей \n";


                db.exportAllFromTableUniversal(backup_timedir_fullpath + "/" + getResources().getString(R.string.backup_achivements_filename), TABLE_ACHIVEMENTS);
                result += "Проверки: " + db.getCountOfExportedRow() + " записей \n";

                // The "last" folder is deleted and rebuilt as a copy of this run's timestamped
                // folder. Restore reads only from "last", so it always reflects the most recent
                // backup. A failed copy is reported through messageExecuted_info as a failure.
                deleteDir(new File(backup_last_fullpath));
                try {
                    copyDirectoryOneLocationToAnotherLocation(new File(backup_timedir_fullpath), new File(backup_last_fullpath));
                } catch (Exception e) {
                    messageExecuted_info = "Ошибка копирования бекапа в " + backup_last_fullpath;
                }


                // The summary is stored before the flag is set. The handler may build the done
                // dialog as soon as it sees the flag.
                proceedResult = result;
                messageExecuted_stop = true;
            }
        });

        // Restore empties the three user tables before importing. If the import then fails, those
        // tables stay empty or only partly filled. Each import's returned count feeds one line of
        // the summary.
        t_restore_backup = new Thread(new Runnable() {
            public void run() {
                myLog(LOG_TAG, "run()");
                String result = "";
                db.delAllPersons();
                db.delAllTests();
                db.delAllAchivements();

                countOfImportedRow = db.importToDBUniversal(backup_last_fullpath + "/" + getResources().getString(R.string.backup_persons_filename), TABLE_PERSONES);
                result = "Результат восстановления бекапа:\n" + "Спортсмены: " + countOfImportedRow + " записей (" + db.getCountOfImportedFoto() + " фото)\n";

                countOfImportedRow = db.importToDBUniversal(backup_last_fullpath + "/" + getResources().getString(R.string.backup_tests_filename), TABLE_TESTS);
                result += "Упражнения: " + countOfImportedRow + " записей\n";

                countOfImportedRow = db.importToDBUniversal(backup_last_fullpath + "/" + getResources().getString(R.string.backup_achivements_filename), TABLE_ACHIVEMENTS);
                result += "Проверки: " + countOfImportedRow + " записей\n";

                proceedResult = result;

                messageExecuted_stop = true;
            }
        });


        // Only one of the threads built above is started, chosen by action. FIRST_RUN shares the
        // default-restore thread. The three system-table actions share one thread, and both backup
        // actions share the backup thread.
        switch (action) {
            case ACTION_RESTORE_DEFAULT:
                t_restore_default.setDaemon(true);
                t_restore_default.start();
                break;
            case ACTION_ACTUAL_DB:
                t_restore_system_tables.setDaemon(true);
                t_restore_system_tables.start();
                break;
            case ACTION_RESTORE_SYSTEM_TABLE:
                t_restore_system_tables.setDaemon(true);
                t_restore_system_tables.start();
                break;
            case ACTION_FIRST_RUN:
                t_restore_default.setDaemon(true);
                t_restore_default.start();
                break;

            case ACTION_MAKE_BACKUP:
                t_make_backup.setDaemon(true);
                t_make_backup.start();
                break;
            case ACTION_RESTORE_BACKUP:
                t_restore_backup.setDaemon(true);
                t_restore_backup.start();
                break;
            case ACTION_LOAD_EXAMPLE:
                t_load_example.setDaemon(true);
                t_load_example.start();
                break;
            case ACTION_BACKUP_BEFOR_CHANGE_VERSION:
                t_make_backup.setDaemon(true);
                t_make_backup.start();
                break;
            case ACTION_SET_CATEG_TO_LIST_OF_VS:
                t_set_categ.setDaemon(true);
                t_set_categ.start();
                break;
            case ACTION_NEED_LOAD_NEW_POROG:
                t_restore_system_tables.setDaemon(true);
                t_restore_system_tables.start();
                break;
        }


    }


    /**
     * Deletes depth-first because File.delete removes only empty directories. Return values are
     * ignored, so an entry that cannot be removed is skipped silently.
     */
    void deleteDir(File d) {
        if (d.isDirectory()) {
            for (String child : d.list()) {
                deleteDir(new File(d, child));
            }
        }
        d.delete();
    }

    /**
     * Joins the asset's lines with "\n" and adds no trailing newline. For example, lines "a" and
     * "b" give "a\nb". For an empty asset, the first readLine returns null and so does this
     * method. If opening fails, it returns "".
     */
    public String LoadAssetsData(String assetFile) {
        String result = "";

        InputStream fIn = null;
        BufferedReader br = null;

        try {
            fIn = getAssets().open(assetFile);
            br = new BufferedReader(new InputStreamReader(fIn));
            result = br.readLine();
            String line;
            // readLine strips the line terminator, so "\r\n" and "\n" files produce the same
            // result.
            while ((line = br.readLine()) != null) {
                result += "\n" + line;
            }
        } catch (Exception e) {

        } finally {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {

                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {

                }
            }
        }
        // КОНЕЦ чтения из assets ======================================

        return result;
    }


    /**
     * mkdir creates one level only, so each step relies on the one before it. The backup folder
     * must exist before "last" and the timestamped folder can be created. The work folder itself
     * must already exist. A failure sets the result to false, and the remaining folders are still
     * attempted.
     */
    public boolean createWorkDirIfNotExists()
    {

        boolean result = true;

        File fW = new File(storageDir, getResources().getString(R.string.work_dirname) + "/" + getResources().getString(R.string.backup_dirname));
        if (!fW.exists()) {
            if (!fW.mkdir()) {
                // The "bStorageUnavailableAlert" preference, true by default, only decides whether
                // the toast appears. The return value is the same either way.
                if (settings.getBoolean("bStorageUnavailableAlert", true)) {
                    Toast.makeText(this, getResources().getString(R.string.toast_work_dir_unavailable) + "\n" + storageDir + "/" + getResources().getString(R.string.work_dirname) + "/" + getResources().getString(R.string.backup_dirname), Toast.LENGTH_SHORT).show();
                }
                result = false;

            }
        }


        fW = new File(storageDir, getResources().getString(R.string.work_dirname) + "/" + getResources().getString(R.string.backup_dirname) + "/" + getResources().getString(R.string.backup_last_dirname));
        if (!fW.exists()) {
            if (!fW.mkdir()) {
                if (settings.getBoolean("bStorageUnavailableAlert", true)) {
                    Toast.makeText(this, getResources().getString(R.string.toast_work_dir_unavailable) + "\n" + getResources().getString(R.string.backup_dirname) + "/" + getResources().getString(R.string.backup_last_dirname), Toast.LENGTH_SHORT).show();
                }
                result = false;
            }
        }

        fW = new File(storageDir, getResources().getString(R.string.work_dirname) + "/" + getResources().getString(R.string.images_dirname));
        if (!fW.exists()) {
            if (!fW.mkdir()) {
                if (settings.getBoolean("bStorageUnavailableAlert", true)) {
                    Toast.makeText(this, getResources().getString(R.string.toast_work_dir_unavailable) + "\n" + storageDir + "/" + getResources().getString(R.string.work_dirname) + "/" + getResources().getString(R.string.images_dirname), Toast.LENGTH_SHORT).show();
                }
                result = false;
            }
        }


        // Colons are replaced by hyphens in the time part, giving a name such as "yyyy-MM-dd
        // HH-mm-ss". Two backups started within the same second use the same folder.
        timedir = new SimpleDateFormat("yyyy-MM-dd' 'HH-mm-ss").format(Calendar.getInstance().getTime());
        backup_timedir_fullpath = storageDir + "/" + getResources().getString(R.string.work_dirname) + "/" + getResources().getString(R.string.backup_dirname) + "/" + timedir;

        fW = new File(storageDir, getResources().getString(R.string.work_dirname) + "/" + getResources().getString(R.string.backup_dirname) + "/" + timedir);
        if (!fW.exists()) {
            if (!fW.mkdir()) {
                if (settings.getBoolean("bStorageUnavailableAlert", true)) {
                    Toast.makeText(this, getResources().getString(R.string.toast_work_dir_unavailable) + "\n" + backup_timedir_fullpath, Toast.LENGTH_SHORT).show();
                }
                result = false;
            }
        }

        // Recreates an empty file named "media" in the work folder on every call. A failure here
        // shows a toast but does not change the returned result.
        try {
            fW = new File(storageDir + "/" + getResources().getString(R.string.work_dirname) + "/" + "media");
            if (fW.exists()) {
                fW.delete();
                fW.createNewFile();
            } else {
                fW.createNewFile();
            }
        } catch (Exception e) {
            if (settings.getBoolean("bStorageUnavailableAlert", true)) {
                Toast.makeText(this, getResources().getString(R.string.toast_sdcard_unavailable), Toast.LENGTH_SHORT).show();
            }
        }

        return result;
    }

    /**
     * Recursively copies a folder tree. For each directory it creates the target, then descends
     * into each entry by name. Files are streamed in 1024-byte chunks. IOExceptions propagate to
     * the caller, and t_make_backup turns them into messageExecuted_info.
     */
    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)
            throws IOException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                // mkdir creates one level, so the target's parent must already exist. For the
                // backup copy, the backup folder made by createWorkDirIfNotExists serves as that
                // parent.
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            // children and listFiles() are two separate listings of the same folder, and the loop
            // indexes children by the second listing's length.
            for (int i = 0; i < sourceLocation.listFiles().length; i++) {

                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            // try-with-resources closes both streams even if a read or write throws.
            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {
                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop. A zero-length read would
                // also end it.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        myLog(LOG_TAG, "onDestroy()");

        super.onDestroy();

        // Closes the handler that onCreate opened. A worker thread still running after this point
        // would be working against a closed database.
        db.close();

    }

    /**
     * Theme "0" keeps the theme from the manifest. Values "1" to "3" pick one of three styles. Any
     * other value also keeps the manifest theme.
     */
    public void initTheme() {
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
     * The body is empty, so every myLog call in this class produces no output.
     */
    public void myLog(String LOG_TAG, String message) {
    }

    /**
     * Runtime permissions exist from API 23 on. Below that, the method returns true because
     * storage permissions are granted at install. It returns false at the first permission in
     * permissions that is not granted.
     */
    private boolean checkEachPermissions() {

        if (Build.VERSION.SDK_INT >= 23) {
            List<String> listPermissionsNeeded = new ArrayList<>();
            for (String p : permissions) {
                int result = ContextCompat.checkSelfPermission(this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Read and write storage permissions that checkEachPermissions requires before any backup or
     * restore. This field initializer runs at construction, before onCreate.
     */
    String[] permissions = new String[]{

            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    final int MULTIPLE_PERMISSIONS = 123;



}
