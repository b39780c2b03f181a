package ru.dravetra.nagrudnomer;

import android.content.Context;

/**
 * File helper that DBHandler and PersonView create with their context; they call none of its
 * members.
 */
public class FileUtils {
    Context context;

    public FileUtils(Context context) {
        this.context = context;
    }
}
