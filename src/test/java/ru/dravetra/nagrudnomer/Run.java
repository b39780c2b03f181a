package ru.dravetra.nagrudnomer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the device and its user do around the program in a test run. */
class Run {

    /** The device's primary volume and the storage permissions a user grants. */
    static void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        StorageManager storageManager = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Lets the main looper's clock run, and worker threads work, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(5); } catch (InterruptedException e) { return; }
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(int button) {
        latestAlert().getButton(button).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts DialogFor with the action, answers "Да" and waits until its done (or fail) dialog shows. */
    static ActivityController<DialogFor> dialogFor(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogFor.class).setAction(action);
        return confirm(Robolectric.buildActivity(DialogFor.class, intent).setup());
    }

    static ActivityController<DialogFor> confirm(ActivityController<DialogFor> controller) {
        AlertDialog question = latestAlert();
        click(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> ShadowDialog.getLatestDialog() != question && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return controller;
    }

    /** The program's start on a new device, as a new user answers its first-run question: the system tables loaded from the assets. */
    static MainActivity firstRun() {
        prepareDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = next(main);
        if (!"ACTION_FIRST_RUN".equals(started.getAction())) throw new AssertionError(started.getAction());
        confirm(Robolectric.buildActivity(DialogFor.class, started).setup());
        return main;
    }

    static boolean pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean(key, false);
    }

    /** Taps the main menu's entry with this title and gives the intent it starts. */
    static Intent menu(MainActivity main, String title) {
        ListView list = main.findViewById(R.id.lvMainMenu);
        shadowOf(list).performItemClick(main.menuTitles.indexOf(title));
        return next(main);
    }

    static void setPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
