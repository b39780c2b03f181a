/*
 * Keeps the app's SQLite data: persons, single exercise results in tests, achievements that bundle
 * five results each, a sports configuration table, threshold rows in porogs and a one-row
 * temporary photo table. The sports table is read sideways: each row is tagged in column f101 (for
 * example gender, categ, upr, img, edizm, nupr), and every later column describes one exercise, so
 * lookups fetch two tagged rows and walk their cells in step by column index. The constructor
 * opens a writable handle into the shared field db, and many methods reopen it after setOff has
 * closed it. Several queries leave row and column counts or arrays in fields that matching getters
 * return afterwards, so a getter reflects only the last query that wrote it. Export and import
 * move whole tables as text, one row per line with fields joined by '#'.
 */
package ru.dravetra.nagrudnomer;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DBHandler extends SQLiteOpenHelper {
    /**
     * Parallel arrays refilled by getAllPersones, one cell per person row in the query's order:
     * names takes the firstname column, categsVS column 8 and categsForce column 9. They stay null
     * until that method runs, and the getters below return them as they were left.
     */
    String[] names;
    String[] categsVS;
    String[] categsForce;
    // Sports, categs, genders
    String[] imagesCateg;
    /**
     * Filled by getImagesGender with two fixed keys. imagesSport holds the img cells of the
     * exercises picked by the last getSports call, in the same order as the names that call
     * returned.
     */
    String[] imagesGender;
    String[] imagesSport;
    String[] genders;
    /**
     * Set by getResults to the cell in row 3 of the chosen exercise column; getEdIzm returns it.
     */
    String edIzm;
    /**
     * Progress counters for import and export. The import methods reset the row counter and update
     * it after every line, and exportAllFromTableUniversal resets countOfExportedRow and updates
     * it after each written row, so the getters give the number handled so far.
     */
    int countOfImportedFoto = 0;
    int countOfExportedFoto = 0;
    int countOfImportedRow = 0;
    int countOfExportedRow = 0;
    /**
     * Total for the same progress: the number of lines split from the import input, or the row
     * count of the exported table.
     */
    int countOfRow = 0;

    /**
     * Opened once in the constructor and shared by all queries. setOff closes it, and the methods
     * that start with an isOpen check replace it with a fresh writable handle.
     */
    SQLiteDatabase db;
    /**
     * Used for resources, string lookups, the default preferences in onUpgrade and Toast messages;
     * it is assigned before the constructor opens the database because onUpgrade needs it.
     */
    Context ctx;

    /**
     * Shape of the last sports matrix built by getAllSports.
     */
    int rowCountOfSports = 0;
    int colCountOfSports = 0;
    /**
     * Overwritten by every method that queries tests, and also by getPersones, getFirstSportsmen
     * and getFotoForUptadeToVer21, so getRowCountOfTests describes only the most recent of those
     * queries.
     */
    int rowCountOfTests = 0;
    int colCountOfTests = 0;
    /**
     * Set by getAllAchivements and getAchivements; after getAchivements they describe the last id
     * queried, which has one row or none.
     */
    int rowCountOfAchivements = 0;
    int colCountOfAchivements  = 0;
    /**
     * Set by getAllPorogs, and also by checkEmptyCeil for whatever table it reads.
     */
    int rowCountOfPorogs = 0;
    int colCountOfPorogs = 0;


    /**
     * File name handed to SQLiteOpenHelper; the same file is reopened on every construction.
     */
    private static final String DATABASE_NAME = "nagrudnomer";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file runs
     * onCreate, an older one runs onUpgrade with the stored number as oldVersion.
     */
    private static final int DATABASE_VERSION = 121;

    /**
     * Table names are spliced straight into SQL text, so they must stay plain identifiers; the
     * import methods compare caller-supplied table names against these exact strings.
     */
    private static final String TABLE_PERSONES = "persones";
    private static final String TABLE_TESTS = "tests";
    private static final String TABLE_ACHIVEMENTS = "achivements";
    private static final String TABLE_SPORTS = "sports";
    private static final String TABLE_FOTO = "foto";
    private static final String TABLE_POROGS = "porogs";


    /**
     * Declared INTEGER PRIMARY KEY in each table, so SQLite fills it when an insert omits it; the
     * add methods rely on that and then read MAX(id) to report the new row's id.
     */
    private static final String KEY_ID = "id";

    /**
     * Person columns, in table order after id. Tests repeat the same nine names at the same
     * positions, and each achievement block repeats them with a suffix from 1 to 5.
     */
    private static final String KEY_ZVANIE = "zvanie";
    private static final String KEY_FIRSTNAME = "firstname";
    private static final String KEY_SECONDNAME = "secondname";
    private static final String KEY_LASTNAME = "lastname";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_PERSONNUMBER = "personnumber";
    private static final String KEY_CATEGVS = "categvs";
    private static final String KEY_CATEGFORCE = "categforce";

    /**
     * Columns of one result in tests. Each also exists with a suffix 1 to 5 inside an achievement
     * block, and make exists only in those blocks.
     */
    private static final String KEY_DATE_RESULT = "dateresult";
    private static final String KEY_CATEG = "categ";
    private static final String KEY_UPR = "upr";
    private static final String KEY_RESULT = "result";
    private static final String KEY_BALL = "ball";
    private static final String KEY_MAKE = "make";

    /**
     * Blob columns of the foto table; the key passed to setTempFoto and getTempFoto names one of
     * these two columns.
     */
    private static final String KEY_FOTO = "fototemp";
    private static final String KEY_FOTO_SMALL = "fototemp_small";
    private static final String KEY_FOTOPROFILE = "fotoprofile";
    /**
     * fotoface is not a column of the current persons table; it is read only while upgrading from
     * version 20 or earlier, when the old table still holds the photo blobs.
     */
    private static final String KEY_FOTOFACE = "fotoface";

    /**
     * Text columns that hold photo file paths, present in both persons and tests.
     */
    private static final String KEY_FOTO_LINK = "foto_link";
    private static final String KEY_FOTO_SMALL_LINK = "foto_link_small";

    /**
     * Header columns of an achievement, stored before the five result blocks.
     */
    private static final String KEY_ACHIVEMENT_DATE = "ach_date";
    private static final String KEY_ACHIVEMENT_NAME = "ach_name";
    private static final String KEY_ACHIVEMENT_COUNT = "ach_count";
    private static final String KEY_ACHIVEMENT_ITOG_BALL = "ach_itog_ball";
    private static final String KEY_ACHIVEMENT_ITOG_LEVEL = "ach_itog_level";
    private static final String KEY_ACHIVEMENT_ITOG_MAKE = "ach_itog_make";
    /**
     * Five flag columns, one per result block, kept in the header at indexes 8 to 12.
     */
    private static final String KEY_CATEG_ENABLED1 = "categ_enabled_1";
    private static final String KEY_CATEG_ENABLED2 = "categ_enabled_2";
    private static final String KEY_CATEG_ENABLED3 = "categ_enabled_3";
    private static final String KEY_CATEG_ENABLED4 = "categ_enabled_4";
    private static final String KEY_CATEG_ENABLED5 = "categ_enabled_5";
    /**
     * Last column of achievements, index 93, filled from s[93] by addAchivement and setAchivement.
     */
    private static final String KEY_ACH_VALID = "ach_valid";


    // Для достижений - к 13 служебным полям добавляются пять списков полей по 16 полей в каждом списке и еще одно для признака "зачтено"

    private static final String KEY_EDIZM = "edizm";
    /**
     * Stored only in tests, at index 16.
     */
    private static final String KEY_VIDEO = "video";


// Для порогов

    private static final String KEY_POROG = "porog";
    /**
     * Threshold columns. The table creates each make group from 5 down to 3 and each level group
     * from 3 up to 5, and addPorog fills them from s[4] onward in that created order, so the
     * schema and addPorog must change together.
     */
    private static final String KEY_MAKE_1_3 = "make_1_3";
    private static final String KEY_MAKE_1_4 = "make_1_4";
    private static final String KEY_MAKE_1_5 = "make_1_5";
    private static final String KEY_MAKE_3_3 = "make_3_3";
    private static final String KEY_MAKE_3_4 = "make_3_4";
    private static final String KEY_MAKE_3_5 = "make_3_5";
    private static final String KEY_MAKE_4_3 = "make_4_3";
    private static final String KEY_MAKE_4_4 = "make_4_4";
    private static final String KEY_MAKE_4_5 = "make_4_5";
    private static final String KEY_MAKE_5_3 = "make_5_3";
    private static final String KEY_MAKE_5_4 = "make_5_4";
    private static final String KEY_MAKE_5_5 = "make_5_5";

    private static final String KEY_LEVEL_0_3 = "level_0_3";
    private static final String KEY_LEVEL_0_4 = "level_0_4";
    private static final String KEY_LEVEL_0_5 = "level_0_5";
    private static final String KEY_LEVEL_1_3 = "level_1_3";
    private static final String KEY_LEVEL_1_4 = "level_1_4";
    private static final String KEY_LEVEL_1_5 = "level_1_5";
    private static final String KEY_LEVEL_2_3 = "level_2_3";
    private static final String KEY_LEVEL_2_4 = "level_2_4";
    private static final String KEY_LEVEL_2_5 = "level_2_5";
    private static final String KEY_LEVEL_3_3 = "level_3_3";
    private static final String KEY_LEVEL_3_4 = "level_3_4";
    private static final String KEY_LEVEL_3_5 = "level_3_5";

    /**
     * One count and five need columns follow the level columns, then five lists and five list
     * names, closing the porogs row at index 43.
     */
    private static final String KEY_VSEGO_UPR = "vsego_upr";
    private static final String KEY_NEED_SILA = "need_sila";
    private static final String KEY_NEED_VINOSL = "need_vinosl";
    private static final String KEY_NEED_BYSTROTA = "need_bystr";
    private static final String KEY_NEED_LOVKOST = "need_lovk";
    private static final String KEY_NEED_VPN = "need_vpn";

    private static final String KEY_LIST_SILA = "list_sila";
    private static final String KEY_LIST_VINOSL = "list_vinosl";
    private static final String KEY_LIST_BYSTROTA = "list_bystr";
    private static final String KEY_LIST_LOVKOST = "list_lovk";
    private static final String KEY_LIST_VPN = "list_vpn";
    private static final String KEY_LIST_NAME_SILA = "list_name_sila";
    private static final String KEY_LIST_NAME_VINOSL = "list_name_vinosl";
    private static final String KEY_LIST_NAME_BYSTROTA = "list_name_bystr";
    private static final String KEY_LIST_NAME_LOVKOST = "list_name_lovk";
    private static final String KEY_LIST_NAME_VPN = "list_name_vpn";

    // Ordering
    private static final String O_UP = "up";
    /**
     * Sort tokens the callers pass. A token that matches none of the checks leaves ordering by id,
     * and any direction other than down means ascending.
     */
    private static final String O_DOWN = "down";
    private static final String O_BY_NAME = "by_name";
    private static final String O_BY_DATE = "by_date";
    private static final String O_BY_BALL = "by_ball";
    private static final String O_BY_TEST = "by_test";



    /**
     * Only passed to myLog, whose body is empty, so no log output is produced; the message strings
     * are still built on every call.
     */
    private static final String LOG_TAG = "nagrudnomer1MyLogs";

    /**
     * Stores the context first and only then asks for a writable handle. That call is what runs
     * onCreate or onUpgrade, and onUpgrade reads ctx, so the order of these two assignments
     * matters. The field db is still null while those callbacks run.
     */
    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx=context;
        db = this.getWritableDatabase();
    }


    /**
     * Builds six tables. Column order here is part of the data format: readers fetch cells by
     * position, the add methods index their input arrays by the same positions, and exported files
     * list columns in this order. The del methods rebuild each table with the same text, so any
     * change must be repeated there.
     */
    @Override

    public void onCreate(SQLiteDatabase db) {
        // создаем таблицу с полями
        String CREATE_PERSONES_TABLE = "CREATE TABLE " + TABLE_PERSONES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_ZVANIE + " TEXT,"
                + KEY_FIRSTNAME + " TEXT,"
                + KEY_SECONDNAME + " TEXT,"
                + KEY_LASTNAME + " TEXT,"
                + KEY_GENDER + " TEXT,"
                + KEY_BIRTHDAY + " TEXT,"
                + KEY_PERSONNUMBER + " TEXT,"
                + KEY_CATEGVS + " TEXT,"
                + KEY_CATEGFORCE + " TEXT,"
                + KEY_EDIZM + " TEXT, "
                + KEY_FOTO_LINK + " TEXT,"
                + KEY_FOTO_SMALL_LINK + " TEXT"
                +")";
        // Persons end up with 13 columns: id at 0, zvanie to categforce at 1 to 9, edizm at 10,
        // foto_link at 11 and foto_link_small at 12. importToDB checks persons lines against 13
        // fields.
        myLog(LOG_TAG, "CREATE_PERSONES_TABLE = " + CREATE_PERSONES_TABLE);
        db.execSQL(CREATE_PERSONES_TABLE);



        // id plus f101 to f196 gives 97 columns. f101 carries the row tag such as gender, categ,
        // upr, img, edizm, nupr or nupr_rus, and each of the other 95 columns describes one
        // exercise; readers find a row with WHERE f101 equal to its tag.
        String CREATE_SPORTS_TABLE = "CREATE TABLE " + TABLE_SPORTS + "(" + KEY_ID + " INTEGER PRIMARY KEY";
        // i runs from 101 to 196 inclusive, which gives 96 columns named f101 through f196.
        for (int i = 101; i <= 196; i++) {CREATE_SPORTS_TABLE = CREATE_SPORTS_TABLE + ", " + "f" + Integer.toString(i) + " TEXT";}
        CREATE_SPORTS_TABLE = CREATE_SPORTS_TABLE +")";
        myLog(LOG_TAG, "CREATE_SPORTS_TABLE = " + CREATE_SPORTS_TABLE);
        db.execSQL(CREATE_SPORTS_TABLE);

        // Tests get 19 columns: id 0, the person fields 1 to 9, dateresult 10, categ 11, upr 12,
        // result 13, ball 14, edizm 15, video 16, foto_link 17 and foto_link_small 18. addTest
        // reads s[1] to s[16] by these positions, and importToDB expects 19 fields per line.
        String CREATE_TESTS_TABLE = "CREATE TABLE " + TABLE_TESTS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_ZVANIE + " TEXT,"
                + KEY_FIRSTNAME + " TEXT,"
                + KEY_SECONDNAME + " TEXT,"
                + KEY_LASTNAME + " TEXT,"
                + KEY_GENDER + " TEXT,"
                + KEY_BIRTHDAY + " TEXT,"
                + KEY_PERSONNUMBER + " TEXT,"
                + KEY_CATEGVS + " TEXT,"
                + KEY_CATEGFORCE + " TEXT,"

                + KEY_DATE_RESULT + " TEXT,"
                + KEY_CATEG + " TEXT,"
                + KEY_UPR + " TEXT,"
                + KEY_RESULT + " TEXT,"
                + KEY_BALL + " TEXT,"
                + KEY_EDIZM + " TEXT, "
                + KEY_VIDEO + " TEXT,"
                + KEY_FOTO_LINK + " TEXT,"
                + KEY_FOTO_SMALL_LINK + " TEXT"
                + ")";
        myLog(LOG_TAG, "CREATE_TESTS_TABLE = " + CREATE_TESTS_TABLE);
        db.execSQL(CREATE_TESTS_TABLE);


        // Achievements: id plus twelve header columns makes 13, then five blocks of 16, then
        // ach_valid, so 13 + 5 × 16 + 1 = 94 columns with ach_valid at index 93. importToDB
        // expects 94 fields per line.
        String CREATE_ACHIVEMENTS_TABLE = "CREATE TABLE " + TABLE_ACHIVEMENTS + "(" + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_FIRSTNAME + " TEXT, "
                + KEY_ACHIVEMENT_DATE + " TEXT, "
                + KEY_ACHIVEMENT_NAME + " TEXT, "
                + KEY_ACHIVEMENT_COUNT + " TEXT, "
                + KEY_ACHIVEMENT_ITOG_BALL + " TEXT, "
                + KEY_ACHIVEMENT_ITOG_LEVEL + " TEXT, "
                + KEY_ACHIVEMENT_ITOG_MAKE + " TEXT, "
                + KEY_CATEG_ENABLED1 + " TEXT, "
                + KEY_CATEG_ENABLED2 + " TEXT, "
                + KEY_CATEG_ENABLED3 + " TEXT, "
                + KEY_CATEG_ENABLED4 + " TEXT, "
                + KEY_CATEG_ENABLED5 + " TEXT, "
                ;
        // Each pass appends one block whose names end in the block number, so block i occupies
        // columns 13 + (i - 1) × 16 through 28 + (i - 1) × 16; block 3 spans 45 to 60.
        for (int i = 1; i <= 5; i++) {
            String div = Integer.toString(i);
            CREATE_ACHIVEMENTS_TABLE = CREATE_ACHIVEMENTS_TABLE
                    + KEY_ZVANIE + div + " TEXT," + KEY_FIRSTNAME + div + " TEXT," + KEY_SECONDNAME + div + " TEXT," + KEY_LASTNAME + div + " TEXT,"
                    + KEY_GENDER + div + " TEXT," + KEY_BIRTHDAY + div + " TEXT," + KEY_PERSONNUMBER + div + " TEXT," + KEY_CATEGVS + div + " TEXT,"
                    + KEY_CATEGFORCE + div + " TEXT," + KEY_DATE_RESULT + div + " TEXT," + KEY_CATEG + div + " TEXT," + KEY_UPR + div + " TEXT,"
                    + KEY_RESULT + div + " TEXT," + KEY_BALL + div + " TEXT," + KEY_EDIZM + div + " TEXT,"
                    + KEY_MAKE + div + " TEXT,";
        }
        CREATE_ACHIVEMENTS_TABLE = CREATE_ACHIVEMENTS_TABLE + KEY_ACH_VALID + " TEXT ";



        CREATE_ACHIVEMENTS_TABLE = CREATE_ACHIVEMENTS_TABLE.substring(0, CREATE_ACHIVEMENTS_TABLE.length() - 2) + ")";

        myLog(LOG_TAG, "CREATE_ACHIVEMENTS_TABLE = " + CREATE_ACHIVEMENTS_TABLE);
        db.execSQL(CREATE_ACHIVEMENTS_TABLE);


        // Holds the temporary photo as two blobs; setTempFoto keeps the table to one row, which
        // getTempFoto reads as id 1.
        String CREATE_FOTO_TABLE = "CREATE TABLE " + TABLE_FOTO + "( "
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_FOTO + " BLOB, "
                + KEY_FOTO_SMALL + " BLOB )";
        myLog(LOG_TAG, "CREATE_FOTO_TABLE = " + CREATE_FOTO_TABLE);
        db.execSQL(CREATE_FOTO_TABLE);


        // Porogs get 44 columns: id, categvs, categforce and porog at 0 to 3, twelve make columns
        // at 4 to 15, twelve level columns at 16 to 27, vsego_upr at 28, five need columns at 29
        // to 33, five lists at 34 to 38 and five list names at 39 to 43. addPorog relies on these
        // positions.
        String CREATE_POROGS_TABLE = "CREATE TABLE " + TABLE_POROGS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_CATEGVS + " TEXT,"
                + KEY_CATEGFORCE + " TEXT,"

                + KEY_POROG + " TEXT,"

                + KEY_MAKE_1_5 + " TEXT,"
                + KEY_MAKE_1_4 + " TEXT,"
                + KEY_MAKE_1_3 + " TEXT,"
                + KEY_MAKE_3_5 + " TEXT,"
                + KEY_MAKE_3_4 + " TEXT,"
                + KEY_MAKE_3_3 + " TEXT,"
                + KEY_MAKE_4_5 + " TEXT,"
                + KEY_MAKE_4_4 + " TEXT,"
                + KEY_MAKE_4_3 + " TEXT,"
                + KEY_MAKE_5_5 + " TEXT,"
                + KEY_MAKE_5_4 + " TEXT,"
                + KEY_MAKE_5_3 + " TEXT,"

                + KEY_LEVEL_0_3 + " TEXT,"
                + KEY_LEVEL_0_4 + " TEXT,"
                + KEY_LEVEL_0_5 + " TEXT,"
                + KEY_LEVEL_1_3 + " TEXT,"
                + KEY_LEVEL_1_4 + " TEXT,"
                + KEY_LEVEL_1_5 + " TEXT,"
                + KEY_LEVEL_2_3 + " TEXT,"
                + KEY_LEVEL_2_4 + " TEXT,"
                + KEY_LEVEL_2_5 + " TEXT,"
                + KEY_LEVEL_3_3 + " TEXT,"
                + KEY_LEVEL_3_4 + " TEXT,"
                + KEY_LEVEL_3_5 + " TEXT, "


                + KEY_VSEGO_UPR + " TEXT, "
                + KEY_NEED_SILA + " TEXT, "
                + KEY_NEED_VINOSL + " TEXT, "
                + KEY_NEED_BYSTROTA + " TEXT, "
                + KEY_NEED_LOVKOST + " TEXT, "
                + KEY_NEED_VPN + " TEXT, "

                + KEY_LIST_SILA + " TEXT, "
                + KEY_LIST_VINOSL + " TEXT, "
                + KEY_LIST_BYSTROTA + " TEXT, "
                + KEY_LIST_LOVKOST + " TEXT, "
                + KEY_LIST_VPN + " TEXT, "
                + KEY_LIST_NAME_SILA + " TEXT, "
                + KEY_LIST_NAME_VINOSL + " TEXT, "
                + KEY_LIST_NAME_BYSTROTA + " TEXT, "
                + KEY_LIST_NAME_LOVKOST + " TEXT, "
                + KEY_LIST_NAME_VPN + " TEXT"

                + " )";

        myLog(LOG_TAG, "CREATE_POROGS_TABLE = " + CREATE_POROGS_TABLE);
        db.execSQL(CREATE_POROGS_TABLE);

    }


    /**
     * Only a stored version of 20 or lower changes tables: the persons table is rebuilt to hold
     * photo links instead of photo blobs. Every upgrade, whatever the two versions, then clears
     * the never_set_person preference; the other tables are kept as they are.
     */
    @Override

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)

    {

        if (oldVersion <= 20 ){

            // Переделка таблицы PERSON: фото переносятся из БД в файлы, в таблице остаются ссылки
            String date;
            // The time stamp gives each upgrade its own photo path prefix, so files from an
            // earlier upgrade are not reused.
            date = new SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ss").format(Calendar.getInstance().getTime());

            // ml, fu and storageDir are assigned only here; ml writes the images below and
            // storageDir is the base of the photo paths.
            ml = new MyLib();
            fu = new FileUtils(ctx);
            storageDir = ml.myGetExternalStorageDir(ctx);

            // All old persons are read into memory first, each with a foto_link built from this
            // prefix and its id: with prefix P and id 7 the link is P_7. The list is sorted by
            // first name, descending.
            List<Person> persones = getAllPersonesForUptadeToVer21(db, O_DOWN, O_BY_NAME, storageDir + "/"+ctx.getResources().getString(R.string.work_dirname)+"/"+ctx.getResources().getString(R.string.images_dirname)+"/" + date);

            // For each person, the old face blob is decoded, or the new_user drawable is used if
            // reading fails, and the bitmap is handed to persistImage with the person's new link.
            for (int i = 0; i < persones.size(); i++) {
                Person p = persones.get(i);
                String[] s = {Integer.toString(p._id)};
                Bitmap foto = null;
                try {
                    foto = getFotoForUptadeToVer21(db, s);
                } catch (Exception e){
                    foto = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.new_user);
                }
                ml.persistImage(foto, p._foto_link);
            }


            // The drop comes only after the list is built and the photos are stored, because from
            // here on the old rows exist only in the in-memory list.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PERSONES); // удаление существующей таблицы

            // Same definition as in onCreate, so upgraded and new installs share one layout.
            String CREATE_PERSONES_TABLE = "CREATE TABLE " + TABLE_PERSONES + "("
                    + KEY_ID + " INTEGER PRIMARY KEY," + KEY_ZVANIE + " TEXT,"
                    + KEY_FIRSTNAME + " TEXT,"
                    + KEY_SECONDNAME + " TEXT,"
                    + KEY_LASTNAME + " TEXT,"
                    + KEY_GENDER + " TEXT,"
                    + KEY_BIRTHDAY + " TEXT,"
                    + KEY_PERSONNUMBER + " TEXT,"
                    + KEY_CATEGVS + " TEXT,"
                    + KEY_CATEGFORCE + " TEXT,"
                    + KEY_EDIZM + " TEXT, "
                    + KEY_FOTO_LINK + " TEXT,"
                    + KEY_FOTO_SMALL_LINK + " TEXT"
                    +")";
            myLog(LOG_TAG, "CREATE_PERSONES_TABLE = " + CREATE_PERSONES_TABLE);
            db.execSQL(CREATE_PERSONES_TABLE);


            // The rows are inserted without their old ids, so SQLite numbers them afresh in list
            // order, descending by first name; each foto_link still ends in the old id, which now
            // only names the file.
            for (int i = 0; i < persones.size(); i++) {
                Person p = persones.get(i);
                addPersonForUptadeToVer21(db, p);
            }

        }



        // сброс признака "не настраивалось"
        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        settings.edit();
        // Marks the person setup as done after any upgrade; commit writes the preference
        // synchronously before the upgrade returns.
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean("never_set_person", false);
        ed.commit();

    }
    // добавляем одного человека, используется только при обновлении БД до версии 21
    int addPersonForUptadeToVer21(SQLiteDatabase db, Person person) {
        // Must use the db it is given, not the field: during the first construction the field is
        // still null while onUpgrade runs. Takes s[1] to s[11] from the person and leaves
        // foto_link_small unset; s[0], the old id, is not inserted.
        ContentValues values = new ContentValues();

        String[] s = person.getPersonS();

        values.put(KEY_ZVANIE, s[1]);
        values.put(KEY_FIRSTNAME, s[2]);
        values.put(KEY_SECONDNAME, s[3]);
        values.put(KEY_LASTNAME, s[4]);
        values.put(KEY_GENDER, s[5]);
        values.put(KEY_BIRTHDAY, s[6]);
        values.put(KEY_PERSONNUMBER, s[7]);
        values.put(KEY_CATEGVS, s[8]);
        values.put(KEY_CATEGFORCE, s[9]);
        values.put(KEY_EDIZM, s[10]);

        values.put(KEY_FOTO_LINK, s[11]);

        // Inserting Row
        db.insert(TABLE_PERSONES, null, values);

        // получение id добавленной записи
        String selectQuery = "SELECT  MAX("+ KEY_ID +") FROM " + TABLE_PERSONES;
        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        int id = 0;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) id = cursor.getInt(0);

        cursor.close();
        return id;

    }
    // получаем всех для переноса при обновлении до версии 21, ссылка на фото строится из s_temp и id
    public List<Person> getAllPersonesForUptadeToVer21(SQLiteDatabase db, String order_by_sub, String order_by, String s_temp) {
        // Reads the old persons table with an explicit column list, so the old blob columns are
        // not loaded, and builds each link as the given prefix, an underscore and the id. The sort
        // choice works as in getAllPersones.
        List<Person> personList = new ArrayList<Person>();

       String order_by_name, order_by_type;
        order_by_name=KEY_ID;
        if (order_by.equals(O_BY_NAME)) order_by_name=KEY_FIRSTNAME;
        if (order_by.equals(O_BY_DATE)) order_by_name=KEY_BIRTHDAY;

        order_by_type="ASC";
        if (order_by_sub.equals(O_DOWN)) order_by_type="DESC";
        String selectQuery =
                "SELECT "+KEY_ID+", "+KEY_ZVANIE+", "+KEY_FIRSTNAME+", "+KEY_SECONDNAME+", "+KEY_LASTNAME+", "+KEY_GENDER+", "+KEY_BIRTHDAY+", "+KEY_PERSONNUMBER+", "+KEY_CATEGVS+", "+KEY_CATEGFORCE+", "+KEY_EDIZM+" FROM " + TABLE_PERSONES + " ORDER BY "+order_by_name+" "+order_by_type;

        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Person person = new Person();

                // Thirteen slots to match the current row layout; slot 11 gets the new link and
                // slot 12 stays null.
                String[] s = new String[13] ;
                int pos=0;
                s[pos++] = Integer.toString(cursor.getInt(0));

                s[pos++] = cursor.getString(1);
                s[pos++] = cursor.getString(2);
                s[pos++] = cursor.getString(3);
                s[pos++] = cursor.getString(4);
                s[pos++] = cursor.getString(5);
                s[pos++] = cursor.getString(6);
                s[pos++] = cursor.getString(7);
                s[pos++] = cursor.getString(8);
                s[pos++] = cursor.getString(9);
                s[pos++] = cursor.getString(10);
                s[pos++] = s_temp + "_" + s[0];

                person.setPersonS(s);

                personList.add(person);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return personList;
    }
    // берем фото из старой таблицы для обновления до версии 21, при ошибке - заглушка
    public Bitmap getFotoForUptadeToVer21(SQLiteDatabase db,  String[] ids)  {

        // Runs inside onUpgrade on the old table. Each id is looked up in turn and the bitmap of
        // the last one with a row is returned; a null blob or any read or decode error gives the
        // new_user drawable, and an id without a row keeps the previous result, null at the start.
        // It also overwrites the test row and column counters.
        myLog(LOG_TAG, "getFoto()");

        Bitmap bmp = null;
        for(String id:ids)
        {
            String selectQuery =
                    "SELECT  " + KEY_FOTOFACE + "  FROM " + TABLE_PERSONES
                            + " WHERE " + KEY_ID + "=" + id;
            myLog(LOG_TAG, "selectQuery = " + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, null);

            rowCountOfTests = cursor.getCount();
            colCountOfTests = cursor.getColumnCount();

            try {
                if (cursor.moveToFirst()) {
                    int colIndex = cursor.getColumnIndex(KEY_FOTOFACE);
                    byte img[] = cursor.getBlob(colIndex);
                    if (img != null) {
                        bmp = BitmapFactory.decodeByteArray(img, 0, img.length);
                    } else {
                        bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.new_user);
                    }
                }
            } catch (Exception e)  {
                bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.new_user);
            }


            cursor.close();

        }
        return bmp;

    }
    // добавляем одного человека, на выходе его id
    int addPerson(Person person) {
        // Inserts s[1] to s[11] of the person, in the field order of the persons table with
        // foto_link last, and returns the id read back as MAX(id). s[0] is not inserted, so
        // importing or copying a person always yields a new id.
        ContentValues values = new ContentValues();

        String[] s = person.getPersonS();

        values.put(KEY_ZVANIE, s[1]);
        values.put(KEY_FIRSTNAME, s[2]);
        values.put(KEY_SECONDNAME, s[3]);
        values.put(KEY_LASTNAME, s[4]);
        values.put(KEY_GENDER, s[5]);
        values.put(KEY_BIRTHDAY, s[6]);
        values.put(KEY_PERSONNUMBER, s[7]);
        values.put(KEY_CATEGVS, s[8]);
        values.put(KEY_CATEGFORCE, s[9]);
        values.put(KEY_EDIZM, s[10]);

        values.put(KEY_FOTO_LINK, s[11]);

        // Inserting Row
        db.insert(TABLE_PERSONES, null, values);

        // получение id добавленной записи
        String selectQuery = "SELECT  MAX("+ KEY_ID +") FROM " + TABLE_PERSONES;
        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        int id = 0;
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) id = cursor.getInt(0);

        cursor.close();
        return id;

    }

    /**
     * Returns persons sorted by first name, by birthday or else by id, descending when asked, and
     * refills names, categsVS and categsForce with the same rows in the same order. Birthday is
     * compared as text, not as a date.
     */
    public List<Person> getAllPersones(String order_by_sub, String order_by) {
        List<Person> personList = new ArrayList<Person>();

        String order_by_name, order_by_type;
        order_by_name=KEY_ID;
        if (order_by.equals(O_BY_NAME)) order_by_name=KEY_FIRSTNAME;
        if (order_by.equals(O_BY_DATE)) order_by_name=KEY_BIRTHDAY;
        order_by_type="ASC";
        if (order_by_sub.equals(O_DOWN)) order_by_type="DESC";
        // SELECT * returns columns in table order, so positions 0 to 11 below are id through
        // foto_link; foto_link_small at 12 is not copied and s[12] stays null.
        String selectQuery = "SELECT  * FROM " + TABLE_PERSONES + " ORDER BY "+order_by_name+" "+order_by_type;
        myLog(LOG_TAG, "selectQuery = " + selectQuery);


        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int idx = 0;

        // The three arrays are sized from the row count before iterating, so they hold one cell
        // per returned person and are empty, not null, for an empty table.
        names = new String[cursor.getCount()];
        categsVS = new String[cursor.getCount()];
        categsForce = new String[cursor.getCount()];

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Person person = new Person();

                String[] s = new String[13] ;

                s[0] = Integer.toString(cursor.getInt(0));

                s[1] = cursor.getString(1);
                s[2] = cursor.getString(2);
                s[3] = cursor.getString(3);
                s[4] = cursor.getString(4);
                s[5] = cursor.getString(5);
                s[6] = cursor.getString(6);
                s[7] = cursor.getString(7);
                s[8] = cursor.getString(8);
                s[9] = cursor.getString(9);
                s[10] = cursor.getString(10);
                s[11] = cursor.getString(11);

                person.setPersonS(s);

                personList.add(person);

                names[idx] = cursor.getString(2);
                categsVS[idx] = cursor.getString(8);
                categsForce[idx] = cursor.getString(9);
                idx++;
            } while (cursor.moveToNext());
        }

        cursor.close();

        return personList;
    }


    /**
     * Returns the arrays left by the last getAllPersones call; null if it has not run yet.
     */
    public String[] getNames() {
        return names;
    }

    public String[] getCategsVS() {
        return categsVS;
    }

    public String[] getCategsForce() {
        return categsForce;
    }

// удаление всех записей (персоны)
    public void delAllPersons() {
        // Clears persons by dropping and recreating the table with the onCreate definition, which
        // also restarts id numbering. The column text must stay identical to onCreate's, since
        // readers and import rely on the same positions.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PERSONES);

        String CREATE_PERSONES_TABLE = "CREATE TABLE " + TABLE_PERSONES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_ZVANIE + " TEXT,"
                + KEY_FIRSTNAME + " TEXT,"
                + KEY_SECONDNAME + " TEXT,"
                + KEY_LASTNAME + " TEXT,"
                + KEY_GENDER + " TEXT,"
                + KEY_BIRTHDAY + " TEXT,"
                + KEY_PERSONNUMBER + " TEXT,"
                + KEY_CATEGVS + " TEXT,"
                + KEY_CATEGFORCE + " TEXT,"
                + KEY_EDIZM + " TEXT, "
                + KEY_FOTO_LINK + " TEXT,"
                + KEY_FOTO_SMALL_LINK + " TEXT"
                + ")";
        db.execSQL(CREATE_PERSONES_TABLE);
    }

    // удаление всех записей (тесты)
    public void delAllTests() {
        // Clears tests the same way, with the 19-column list from onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TESTS);

        String CREATE_TESTS_TABLE = "CREATE TABLE " + TABLE_TESTS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_ZVANIE + " TEXT,"
                + KEY_FIRSTNAME + " TEXT,"
                + KEY_SECONDNAME + " TEXT,"
                + KEY_LASTNAME + " TEXT,"
                + KEY_GENDER + " TEXT,"
                + KEY_BIRTHDAY + " TEXT,"
                + KEY_PERSONNUMBER + " TEXT,"
                + KEY_CATEGVS + " TEXT,"
                + KEY_CATEGFORCE + " TEXT,"

                + KEY_DATE_RESULT + " TEXT,"
                + KEY_CATEG + " TEXT,"
                + KEY_UPR + " TEXT,"
                + KEY_RESULT + " TEXT,"
                + KEY_BALL + " TEXT,"
                + KEY_EDIZM + " TEXT, "
                + KEY_VIDEO + " TEXT,"
                + KEY_FOTO_LINK + " TEXT,"
                + KEY_FOTO_SMALL_LINK + " TEXT"
                + ")";
        db.execSQL(CREATE_TESTS_TABLE);
    }

    // удаление всех записей (достижения)
    public void delAllAchivements() {
        // Clears achievements with the same generated 94-column definition as onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACHIVEMENTS);

        String CREATE_ACHIVEMENTS_TABLE = "CREATE TABLE " + TABLE_ACHIVEMENTS + "(" + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_FIRSTNAME + " TEXT, "
                + KEY_ACHIVEMENT_DATE + " TEXT, "
                + KEY_ACHIVEMENT_NAME + " TEXT, "
                + KEY_ACHIVEMENT_COUNT + " TEXT, "
                + KEY_ACHIVEMENT_ITOG_BALL + " TEXT, "
                + KEY_ACHIVEMENT_ITOG_LEVEL + " TEXT, "
                + KEY_ACHIVEMENT_ITOG_MAKE + " TEXT, "
                + KEY_CATEG_ENABLED1 + " TEXT, "
                + KEY_CATEG_ENABLED2 + " TEXT, "
                + KEY_CATEG_ENABLED3 + " TEXT, "
                + KEY_CATEG_ENABLED4 + " TEXT, "
                + KEY_CATEG_ENABLED5 + " TEXT, "
                ;
        for (int i = 1; i <= 5; i++) {
            String div = Integer.toString(i);
            CREATE_ACHIVEMENTS_TABLE = CREATE_ACHIVEMENTS_TABLE
                    + KEY_ZVANIE + div + " TEXT," + KEY_FIRSTNAME + div + " TEXT," + KEY_SECONDNAME + div + " TEXT," + KEY_LASTNAME + div + " TEXT,"
                    + KEY_GENDER + div + " TEXT," + KEY_BIRTHDAY + div + " TEXT," + KEY_PERSONNUMBER + div + " TEXT," + KEY_CATEGVS + div + " TEXT,"
                    + KEY_CATEGFORCE + div + " TEXT," + KEY_DATE_RESULT + div + " TEXT," + KEY_CATEG + div + " TEXT," + KEY_UPR + div + " TEXT,"
                    + KEY_RESULT + div + " TEXT," + KEY_BALL + div + " TEXT," + KEY_EDIZM + div + " TEXT,"
                    + KEY_MAKE + div + " TEXT,";
        }
        CREATE_ACHIVEMENTS_TABLE = CREATE_ACHIVEMENTS_TABLE + KEY_ACH_VALID + " TEXT ";



        CREATE_ACHIVEMENTS_TABLE = CREATE_ACHIVEMENTS_TABLE.substring(0, CREATE_ACHIVEMENTS_TABLE.length() - 2) + ")";

        myLog(LOG_TAG, "CREATE_ACHIVEMENTS_TABLE = " + CREATE_ACHIVEMENTS_TABLE);
        db.execSQL(CREATE_ACHIVEMENTS_TABLE);
    }

    // удаление всех записей (конфигурация упражнений)
    public void delAllSports() {
        // Rebuilds the sports table with id and f101 to f196, removing every configuration row
        // including the tagged gender, categ and upr rows that the lookups need.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPORTS);
        String CREATE_SPORTS_TABLE = "CREATE TABLE " + TABLE_SPORTS + "(" + KEY_ID + " INTEGER PRIMARY KEY";
        for (int i = 101; i <= 196; i++) {CREATE_SPORTS_TABLE = CREATE_SPORTS_TABLE + ", " + "f" + Integer.toString(i) + " TEXT";}
        CREATE_SPORTS_TABLE = CREATE_SPORTS_TABLE +")";
        db.execSQL(CREATE_SPORTS_TABLE);
    }

    // удаление всех записей (пороговые значения)
    public void delAllPorogs() {
        myLog(LOG_TAG, "delAllPorogs()");
        // Clears porogs with the 44-column definition from onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POROGS);
        String CREATE_POROGS_TABLE = "CREATE TABLE " + TABLE_POROGS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_CATEGVS + " TEXT,"
                + KEY_CATEGFORCE + " TEXT,"

                + KEY_POROG + " TEXT,"

                + KEY_MAKE_1_5 + " TEXT,"
                + KEY_MAKE_1_4 + " TEXT,"
                + KEY_MAKE_1_3 + " TEXT,"
                + KEY_MAKE_3_5 + " TEXT,"
                + KEY_MAKE_3_4 + " TEXT,"
                + KEY_MAKE_3_3 + " TEXT,"
                + KEY_MAKE_4_5 + " TEXT,"
                + KEY_MAKE_4_4 + " TEXT,"
                + KEY_MAKE_4_3 + " TEXT,"
                + KEY_MAKE_5_5 + " TEXT,"
                + KEY_MAKE_5_4 + " TEXT,"
                + KEY_MAKE_5_3 + " TEXT,"

                + KEY_LEVEL_0_3 + " TEXT,"
                + KEY_LEVEL_0_4 + " TEXT,"
                + KEY_LEVEL_0_5 + " TEXT,"
                + KEY_LEVEL_1_3 + " TEXT,"
                + KEY_LEVEL_1_4 + " TEXT,"
                + KEY_LEVEL_1_5 + " TEXT,"
                + KEY_LEVEL_2_3 + " TEXT,"
                + KEY_LEVEL_2_4 + " TEXT,"
                + KEY_LEVEL_2_5 + " TEXT,"
                + KEY_LEVEL_3_3 + " TEXT,"
                + KEY_LEVEL_3_4 + " TEXT,"
                + KEY_LEVEL_3_5 + " TEXT, "


                + KEY_VSEGO_UPR + " TEXT, "
                + KEY_NEED_SILA + " TEXT, "
                + KEY_NEED_VINOSL + " TEXT, "
                + KEY_NEED_BYSTROTA + " TEXT, "
                + KEY_NEED_LOVKOST + " TEXT, "
                + KEY_NEED_VPN + " TEXT, "

                + KEY_LIST_SILA + " TEXT, "
                + KEY_LIST_VINOSL + " TEXT, "
                + KEY_LIST_BYSTROTA + " TEXT, "
                + KEY_LIST_LOVKOST + " TEXT, "
                + KEY_LIST_VPN + " TEXT, "
                + KEY_LIST_NAME_SILA + " TEXT, "
                + KEY_LIST_NAME_VINOSL + " TEXT, "
                + KEY_LIST_NAME_BYSTROTA + " TEXT, "
                + KEY_LIST_NAME_LOVKOST + " TEXT, "
                + KEY_LIST_NAME_VPN + " TEXT"

                + " )";

        myLog(LOG_TAG, "CREATE_POROGS_TABLE = " + CREATE_POROGS_TABLE);
        db.execSQL(CREATE_POROGS_TABLE);
    }

    // добавить одну конфигурацию упражнений
    boolean addSport(String[] s) {
        // Maps s[1] to f101 through s[96] to f196, column fN taking s[N - 100], so s[0], the id
        // field of an exported line, is ignored and SQLite assigns a new id. The array needs at
        // least 97 entries. Returns true without checking the insert.
        ContentValues values = new ContentValues();

        for (int i = 101; i <= 196; i++) {
            values.put("f" + Integer.toString(i), s[i-100]);
        }

        // Inserting Row
        db.insert(TABLE_SPORTS, null, values);
        return true;
    }

    // добавить одну строку пороговых значений
    boolean addPorog(String[] s) {
        myLog(LOG_TAG, "addPorog()");
        ContentValues values = new ContentValues();
        // s[0], the id of an exported line, is skipped; s[1] to s[43] fill the remaining columns
        // in table order, so a 44-field porogs line maps one to one. Returns true without checking
        // the insert.
        values.put(KEY_CATEGVS, s[1]);
        values.put(KEY_CATEGFORCE, s[2]);
        values.put(KEY_POROG, s[3]);
        values.put(KEY_MAKE_1_5, s[4]);
        values.put(KEY_MAKE_1_4, s[5]);
        values.put(KEY_MAKE_1_3, s[6]);
        values.put(KEY_MAKE_3_5, s[7]);
        values.put(KEY_MAKE_3_4, s[8]);
        values.put(KEY_MAKE_3_3, s[9]);
        values.put(KEY_MAKE_4_5, s[10]);
        values.put(KEY_MAKE_4_4, s[11]);
        values.put(KEY_MAKE_4_3, s[12]);
        values.put(KEY_MAKE_5_5, s[13]);
        values.put(KEY_MAKE_5_4, s[14]);
        values.put(KEY_MAKE_5_3, s[15]);
        values.put(KEY_LEVEL_0_3, s[16]);
        values.put(KEY_LEVEL_0_4, s[17]);
        values.put(KEY_LEVEL_0_5, s[18]);
        values.put(KEY_LEVEL_1_3, s[19]);
        values.put(KEY_LEVEL_1_4, s[20]);
        values.put(KEY_LEVEL_1_5, s[21]);
        values.put(KEY_LEVEL_2_3, s[22]);
        values.put(KEY_LEVEL_2_4, s[23]);
        values.put(KEY_LEVEL_2_5, s[24]);
        values.put(KEY_LEVEL_3_3, s[25]);
        values.put(KEY_LEVEL_3_4, s[26]);
        values.put(KEY_LEVEL_3_5, s[27]);
        values.put(KEY_VSEGO_UPR, s[28]);
        values.put(KEY_NEED_SILA, s[29]);
        values.put(KEY_NEED_VINOSL, s[30]);
        values.put(KEY_NEED_BYSTROTA, s[31]);
        values.put(KEY_NEED_LOVKOST, s[32]);
        values.put(KEY_NEED_VPN, s[33]);
        values.put(KEY_LIST_SILA, s[34]);
        values.put(KEY_LIST_VINOSL, s[35]);
        values.put(KEY_LIST_BYSTROTA, s[36]);
        values.put(KEY_LIST_LOVKOST, s[37]);
        values.put(KEY_LIST_VPN, s[38]);
        values.put(KEY_LIST_NAME_SILA, s[39]);
        values.put(KEY_LIST_NAME_VINOSL, s[40]);
        values.put(KEY_LIST_NAME_BYSTROTA, s[41]);
        values.put(KEY_LIST_NAME_LOVKOST, s[42]);
        values.put(KEY_LIST_NAME_VPN, s[43]);
        db.insert(TABLE_POROGS, null, values);
        return true;
    }

    // Выдача всей конфигурации в массив
    public String[][] getAllSports() {
        // Returns every sports row with all columns as text: s[r][0] is the id and s[r][1] the
        // f101 tag. The loop's 101 offset cancels out, so cell c simply takes column c. The shape
        // is kept in rowCountOfSports and colCountOfSports.
        if(!db.isOpen()) db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_SPORTS;
        Cursor cursor = db.rawQuery(selectQuery, null);
        rowCountOfSports = cursor.getCount();
        colCountOfSports = cursor.getColumnCount();

        // Sized from the cursor before reading, so an empty table gives a matrix with no rows.
        String s[][] = new String[rowCountOfSports][colCountOfSports];
        int rowindex = 0;// index of rows in 2d array

        if (cursor.moveToFirst()) {
            do {
                for (int i = 101; i <= colCountOfSports + 100; i++) {
                    s[rowindex][i - 101] = cursor.getString(i - 101);
                }
                rowindex++;
            } while (cursor.moveToNext());
        }

        cursor.close();

        return s;
    }

    // Размерности таблицы конфигурации
    public int getRowCountOfSports(){return rowCountOfSports;}
    public int getColCountOfSports(){return colCountOfSports;}


    // Получение списка упражнений для пола и категории, заодно заполняются картинки упражнений
    public String[] getSports(String gen,String cat){
        // Picks the exercise columns whose gender cell equals gen and whose categ cell equals cat,
        // returns their upr cells in column order and stores their img cells in imagesSport at the
        // same positions. Needs rows tagged gender, categ, upr and img. For example, if 10 columns
        // carry gender М and 3 of those carry categ cat, both arrays have 3 entries.
        myLog(LOG_TAG, "getSports()");
        myLog(LOG_TAG, "gender = ["+gen+"]");
        myLog(LOG_TAG, "categSports = ["+cat+"]");


        boolean[] selected;


        // отбор колонок по полу
        String selectQueryGender = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101=\"gender\" ";
        myLog(LOG_TAG, "selectQuery = " + selectQueryGender);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursorGender = db.rawQuery(selectQueryGender, null);
        myLog(LOG_TAG, "cursor.getCount() = "+cursorGender.getCount());
        myLog(LOG_TAG, "cursor.getColumnCount() = "+cursorGender.getColumnCount());

        // One flag per column, the id and tag columns included; those two are kept only if their
        // text happens to equal the argument. The counter starts at the column count and drops for
        // each column that fails, ending as the number of selected columns.
        selected = new boolean[cursorGender.getColumnCount()];
        int realCountOfSports = cursorGender.getColumnCount();
        if (cursorGender.moveToFirst()) {
            for (int i = 101; i <= 100 + selected.length; i++) {
                selected[i - 101] = false;
                if (cursorGender.getString(i - 101).equals(gen)) {
                    selected[i - 101] = true;
                } else {
                    realCountOfSports--;
                }
            }
        }
        cursorGender.close();


        // отбор колонок по категории
        String selectQueryCateg = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101=\"categ\" ";
        myLog(LOG_TAG, "selectQuery = " + selectQueryCateg);
        Cursor cursorCateg = db.rawQuery(selectQueryCateg, null);
        myLog(LOG_TAG, "cursor.getCount() = "+cursorCateg.getCount());
        myLog(LOG_TAG, "cursor.getColumnCount() = "+cursorCateg.getColumnCount());

        // Second filter: a selected column whose categ cell differs is deselected and uncounted,
        // while columns already out stay out. The cells are compared with equals, so each must be
        // non-null, as with the gender cells above.
        if (cursorCateg.moveToFirst()) {
            for (int i = 101; i <= 100 + selected.length; i++) {
                if (!cursorCateg.getString(i - 101).equals(cat)) {
                    if (selected[i - 101]==true) realCountOfSports--;
                    selected[i - 101] = false;
                }
            }
        }
        cursorCateg.close();

// Упражнения, вошедшие в результат:
        String selectQuery = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101=\"upr\" ";
        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, null);
        myLog(LOG_TAG, "cursor.getCount() = "+cursor.getCount());
        myLog(LOG_TAG, "cursor.getColumnCount() = "+cursor.getColumnCount());
        HashSet<String> uprs = new HashSet<>();

        // Sized from the final count, so filling it in column order writes exactly one name per
        // selected column.
        String[] selectedUprs = new String[realCountOfSports];

        if (cursor.moveToFirst()) {
            int i = 0;
            // i counts filled slots and e walks the columns, so names land packed at the front in
            // column order.
            for (int e = 101; e <= 100 + selected.length; e++) {
                if (selected[e - 101]) {
                    selectedUprs[i] = cursor.getString(e - 101);
                    i++;
                }
            }
        }
        cursor.close();
        for (int i = 0; i<selectedUprs.length; i++) myLog(LOG_TAG, "uprs["+i+"]  = "+selectedUprs[i]);


        // иконки
        String selectQueryImg = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101=\"img\" ";
        myLog(LOG_TAG, "selectQuery = " + selectQueryImg);
        Cursor cursorImg = db.rawQuery(selectQueryImg, null);
        myLog(LOG_TAG, "cursor.getCount() = "+cursorImg.getCount());
        myLog(LOG_TAG, "cursor.getColumnCount() = "+cursorImg.getColumnCount());

        // Filled with the same selection and order as selectedUprs, which keeps imagesSport[k]
        // paired with returned name k.
        imagesSport = new String[realCountOfSports];
        if (cursorImg.moveToFirst()) {
            int i = 0;
            for (int e = 101; e <= 100 + selected.length; e++) {
                if (selected[e - 101]) {
                    imagesSport[i] = cursorImg.getString(e - 101);
                    i++;
                }
            }
        }
        cursorImg.close();
        for (int i = 0; i<imagesSport.length; i++) myLog(LOG_TAG, "imagesSport["+i+"]  = "+imagesSport[i]);



        for (int i = 0; i<selectedUprs.length; i++) myLog(LOG_TAG, "uprs["+i+"]  = "+selectedUprs[i]);

        return selectedUprs;
    }

    // колонка конфигурации для упражнения данного пола; заодно запоминаются баллы и единица измерения
    public String[] getResults(String gender, String upr){

        // Finds the first column whose gender cell equals gender and whose upr cell, trimmed,
        // equals upr trimmed, then reads that column down the first 105 rows of getAllSports.
        // balls gets each of those rows' f101 tag cell and edIzm the cell in row 3. The sports
        // table must have at least 105 rows and the exercise must be found for the array reads to
        // stay in range.
        myLog(LOG_TAG, "getResults()");

        myLog(LOG_TAG, "gender = ["+gender+"]");

        myLog(LOG_TAG, "upr = ["+upr+"]");


        String selectQueryGender = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101=\"gender\" ";
        myLog(LOG_TAG, "selectQuery = " + selectQueryGender);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursorGender = db.rawQuery(selectQueryGender, null);
        myLog(LOG_TAG, "cursor.getCount() = "+cursorGender.getCount());

        boolean[] selected = new boolean[cursorGender.getColumnCount()];

        if (cursorGender.moveToFirst()) {
            for (int i = 101; i <= 100 + selected.length; i++) {
                selected[i - 101] = false;
                if (cursorGender.getString(i - 101).equals(gender)) {
                    selected[i - 101] = true;
                }
            }
        }
        cursorGender.close();


        // Stays -1 when no column matches.
        int iIndex = -1;
        // поиск колонки упражнения
        String selectQueryUpr = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101=\"upr\" ";
        myLog(LOG_TAG, "selectQuery = " + selectQueryUpr);
        Cursor cursorUpr = db.rawQuery(selectQueryUpr, null);
        myLog(LOG_TAG, "cursor.getCount() = "+cursorUpr.getCount());

        if (cursorUpr.moveToFirst()) {
            for (int e = 101; e <= 100 + selected.length; e++) {
                if (selected[e - 101]) {
                    // Both sides are trimmed, so stray spaces around a configured or requested
                    // name do not stop a match.
                    if (cursorUpr.getString(e - 101).trim().equals(upr.trim())) {
                        iIndex = e - 101;
                        break;
                    }
                }
            }
        }
        cursorUpr.close();

        myLog(LOG_TAG, "iindex = "+iIndex);


        // getAllSports also resets rowCountOfSports and colCountOfSports as a side effect.
        String[][] field = getAllSports();


        // results[k] is the chosen column's cell in row k of SELECT * order, so the meaning of
        // each index rests on the row order of the sports table.
        String[] results = new String[105];
        for (int lc=0; lc<results.length; lc ++){
            results[lc] = field[lc][iIndex];
            balls[lc] = field[lc][1];
        }
        edIzm = results[3];


        return results;
    }

    /**
     * Filled by getResults with column 1, the f101 cell, of the first 105 sports rows.
     */
    String[] balls = new String[105];
    public String getEdIzm(){
        myLog(LOG_TAG, "edIzm  = "+edIzm);
        return edIzm;
    }
    public String[] getBalls(){
        return balls;
    }


    public String[] getImagesSport(){
        // Returns what the last getSports call stored; null before the first call.
        for (int i = 0; i<imagesSport.length; i++) myLog(LOG_TAG, "imagesSport["+i+"]  = "+imagesSport[i]);
        return imagesSport;
    }

    public String[] getImagesCateg(){
        for (int i = 0; i<imagesCateg.length; i++) myLog(LOG_TAG, "imagesCateg["+i+"]  = "+imagesCateg[i]);
        return imagesCateg;
    }
    public String[] getImagesGender(){
        // Two fixed keys in the same order as getGenders, so index 0 pairs male with М and index 1
        // pairs female with Ж.
        imagesGender = new String[2];
        imagesGender[0] = "male";
        imagesGender[1] = "female";


        for (int i = 0; i<imagesGender.length; i++) myLog(LOG_TAG, "imagesCateg["+i+"]  = "+imagesGender[i]);
        return imagesGender;
    }

    public String[] getGenders(){
        // The two gender values that the lookups compare with the gender row of the sports table.
        genders = new String[2];

        genders[0] = "М";
        genders[1] = "Ж";
        for (int i = 0; i<genders.length; i++) myLog(LOG_TAG, "genders["+i+"]  = "+genders[i]);
        return genders;
    }


    int getCountOfRecord(String nameTab){
        // Counts rows with count(*); nameTab goes into the SQL text, so it must be a table name.
        // Returns 0 when no row comes back.
        String countQuery = "SELECT  count(*) FROM " + nameTab;
        myLog(LOG_TAG, "selectQuery = " + countQuery);
        int cnt = 0;
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) cnt = cursor.getInt(0);
        cursor.close();
        return cnt;
    }

    // Добавление совершения, на выходе его id
    int addTest(String[] s) {
        // Expects a tests line laid out like the table: s[1] to s[16] go to zvanie through video,
        // while s[0], the id, and s[17], s[18], the photo links, are not inserted. A re-imported
        // line therefore gets a new id and no links. Returns the largest id afterwards.
        ContentValues values = new ContentValues();

        values.put(KEY_ZVANIE, s[1]);
        values.put(KEY_FIRSTNAME, s[2]);
        values.put(KEY_SECONDNAME, s[3]);
        values.put(KEY_LASTNAME, s[4]);
        values.put(KEY_GENDER, s[5]);
        values.put(KEY_BIRTHDAY, s[6]);
        values.put(KEY_PERSONNUMBER, s[7]);
        values.put(KEY_CATEGVS, s[8]);
        values.put(KEY_CATEGFORCE, s[9]);


        values.put(KEY_DATE_RESULT, s[10]);
        values.put(KEY_CATEG, s[11]);
        values.put(KEY_UPR, s[12]);
        values.put(KEY_RESULT, s[13]);
        values.put(KEY_BALL, s[14]);
        values.put(KEY_EDIZM, s[15]);
        values.put(KEY_VIDEO, s[16]);

        // Inserting Row
        db.insert(TABLE_TESTS, null, values);
        // получение id добавленной записи
        String selectQuery = "SELECT  MAX("+ KEY_ID +") FROM " + TABLE_TESTS;
        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        int id = 0;
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) id = cursor.getInt(0);

        cursor.close();
        return id;

    }

    // Получение списка всех совершений с сортировкой и фильтром по имени и категории
    public String[][] getAllTests(String order_by_sub, String order_by, String filterName, String filterCategs) {


        // Returns all tests columns as text, filtered and sorted. Ordering by ball pads the text
        // to six characters so text order matches number order: 95 becomes 000095 and 100 becomes
        // 000100, so 95 sorts first; longer values keep only their last six characters. Row and
        // column counts are stored for the getters.
        String order_by_name, order_by_type;
        order_by_name=KEY_ID;

        if (order_by.equals(O_BY_NAME)) order_by_name = KEY_FIRSTNAME; // полное совпадение
        if (order_by.equals(O_BY_DATE)) order_by_name = KEY_DATE_RESULT;
        if (order_by.equals(O_BY_BALL)) order_by_name = " substr('000000'||ball, -6, 6) ";
        if (order_by.equals(O_BY_TEST)) order_by_name = KEY_UPR;


        order_by_type="ASC";
        if (order_by_sub.equals(O_DOWN)) order_by_type="DESC";

        String whereName ="";
        ArrayList<String> whereArgs = new ArrayList<String>();
// добавка для фильтра

        if ((filterName.equals("")) || (filterName.equals(ctx.getString(R.string.s_no_user_selected))))
        {// без ограничений
        } else //ограниченная выборка
        {
            // The name filter is skipped when the name is empty or equals the app's
            // no-user-selected text; both filters bind their values as arguments.
            whereName = " WHERE firstname = ?";
            whereArgs.add(filterName);
        }


        if (!filterCategs.equals(""))
        {
            // The category condition is joined with AND only when the name filter has already
            // begun the WHERE clause.
            if (whereName.equals(""))
            { // первое условие - без "AND"
                whereName = " WHERE categ = ?";
            }else//не первое условие - с "AND"
            {
                whereName = whereName +" AND categ = ?";
            }
            whereArgs.add(filterCategs);
        }


        String selectQuery = "SELECT  * FROM " + TABLE_TESTS + whereName + " ORDER BY " + order_by_name + " " + order_by_type;
        myLog(LOG_TAG, "selectQuery = " + selectQuery);

        if(!db.isOpen()) db = this.getWritableDatabase();
        // whereArgs holds zero, one or two values, in the same order as the placeholders.
        Cursor cursor = db.rawQuery(selectQuery, whereArgs.toArray(new String[0]));

        rowCountOfTests = cursor.getCount();
        colCountOfTests = cursor.getColumnCount();

        String s[][] = new String [rowCountOfTests][colCountOfTests];
        int rowindex = 0;	// index of rows in 2d array

        if (cursor.moveToFirst()) {
            do {
                for(int columnindex=0;columnindex<colCountOfTests;columnindex++){
                    s[rowindex][columnindex] = cursor.getString(columnindex);
                }
                rowindex++;
            } while (cursor.moveToNext());
        }


        cursor.close();
        return s;
    }

    // возвращает все совершения по id, поля через "#"
    public String[] getTests(String[] strings_id) {
        // For each id, the matching tests row becomes one string of all its cells joined with '#',
        // and a null cell turns into the text null. A row 5, abc, null yields #5#abc#null and then
        // 5#abc#null once the leading '#' is cut. An id with no row adds nothing, so later results
        // shift forward and the tail of the array stays null.
        myLog(LOG_TAG, "getTests()");
        int pos = 0;
        String[] s = new String[strings_id.length];

        if(!db.isOpen()) db = this.getWritableDatabase();
        for(String id:strings_id)
        {
            String selectQuery =
                    "SELECT  * FROM " + TABLE_TESTS
                            + " WHERE " + KEY_ID + "=" + id;
            myLog(LOG_TAG, "selectQuery = " + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, null);

            rowCountOfTests = cursor.getCount();
            colCountOfTests = cursor.getColumnCount();

            if (cursor.moveToFirst()) {
                do {
                    s[pos] = "";
                    for (int i = 0; i < colCountOfTests; i++) {
                        s[pos] += "#" + cursor.getString(i);
                    }

                    // Drops the '#' placed before the first cell.
                    s[pos] = s[pos].substring(1, s[pos].length());
                    pos++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return s;
    }


    // возвращает спортсменов по id, поля через "#"
    public String[] getPersones(String[] strings_id) {
        // Same as getTests for persons, with the thirteen current columns listed explicitly in
        // table order.
        myLog(LOG_TAG, "getPersons()");
        int pos = 0;
        String[] s = new String[strings_id.length];

        if(!db.isOpen()) db = this.getWritableDatabase();
        for(String id:strings_id)
        {
            String selectQuery =
                    "SELECT  id, zvanie, firstname, secondname, lastname, gender, birthday, personnumber, categvs, categforce, edizm, foto_link, foto_link_small  FROM " + TABLE_PERSONES
                            + " WHERE " + KEY_ID + "=" + id;
            myLog(LOG_TAG, "selectQuery = " + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, null);

            rowCountOfTests = cursor.getCount();
            colCountOfTests = cursor.getColumnCount();

            if (cursor.moveToFirst()) {
                do {
                    s[pos] = "";
                    for (int i = 0; i < colCountOfTests; i++) {
                        s[pos] += "#" + cursor.getString(i);
                    }

                    s[pos] = s[pos].substring(1, s[pos].length());
                    pos++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return s;
    }

    // ссылка на фото спортсмена по id
    public String getFotoLinkFromDBById(String[] ids){
        // Looks up foto_link for each id and returns the last one found; "" if none is found or
        // the stored link is null.
        if(!db.isOpen()) db = this.getWritableDatabase();
        String s="";
        for(String id:ids)
{
    String selectQuery =
            "SELECT  " + KEY_FOTO_LINK + "  FROM " + TABLE_PERSONES
                    + " WHERE " + KEY_ID + "=" + id;
    Cursor cursor = db.rawQuery(selectQuery, null);

    if (cursor.moveToFirst()) {
        int colIndex = cursor.getColumnIndex(KEY_FOTO_LINK);
        s = cursor.getString(colIndex);
    }
    cursor.close();

}
        if (s!=null) return s; else return "";
    }


    // имя первого спортсмена в таблице или ""
    public String getFirstSportsmen(){
        // Returns the first name of whichever persons row the query yields first, since no ORDER
        // BY is given, or "" for an empty table. Overwrites the test counters.
        myLog(LOG_TAG, "getFirstSportsmen()");

        String person_name = "";
        myLog(LOG_TAG, "db.isOpen()="+db.isOpen());
        if(!db.isOpen()) {db = this.getWritableDatabase(); myLog(LOG_TAG, "db=this.getWritableDatabase()="+"//////");}
        String selectQuery =
                "SELECT  " + KEY_FIRSTNAME + "  FROM " + TABLE_PERSONES;
        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, null);

        rowCountOfTests = cursor.getCount();
        colCountOfTests = cursor.getColumnCount();

        if (cursor.moveToFirst()) {
            int colIndex = cursor.getColumnIndex(KEY_FIRSTNAME);
            person_name = cursor.getString(colIndex);
        }
        cursor.close();

        return person_name;
    }

    // совершение по id, поля массивом
    public String[] getTestById(String id) {
        // Returns the tests row with this id as an array of all columns, or an array of nulls of
        // the column count when there is none. The id is written into the SQL text, so it must be
        // a number.
        String selectQuery = "SELECT  * FROM " + TABLE_TESTS + " WHERE " + KEY_ID + "=" + id;
        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        rowCountOfTests = cursor.getCount();
        colCountOfTests = cursor.getColumnCount();
        myLog(LOG_TAG, "rowCountOfTests = " + rowCountOfTests);
        myLog(LOG_TAG, "colCountOfTests = " + colCountOfTests);
        String[] s = new String[colCountOfTests];
        if (cursor.moveToFirst()) {
            do {
                for (int i = 0; i < colCountOfTests; i++) {
                    s[i] = cursor.getString(i);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return s;
    }

    // совершения спортсмена в категории, поля через "#"
    public String[] getTestByPersonNameByCateg(String name, String categ) {
        // Every tests row for the given name and category, each joined with '#' as in getTests; an
        // empty array when nothing matches.
        String selectQuery = "SELECT  * FROM " + TABLE_TESTS + " WHERE " + KEY_FIRSTNAME + "=? and " + KEY_CATEG + "=?";
        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(name), String.valueOf(categ)});
        rowCountOfTests = cursor.getCount();
        colCountOfTests = cursor.getColumnCount();
        myLog(LOG_TAG, "rowCountOfTests = " + rowCountOfTests);
        myLog(LOG_TAG, "colCountOfTests = " + colCountOfTests);
        String[] s = new String[rowCountOfTests];
        if (cursor.moveToFirst()) {
            int pos = 0;
            do {
                s[pos] = "";
                for (int i = 0; i < colCountOfTests; i++) {
                    s[pos] += "#" + cursor.getString(i);
                }
                s[pos] = s[pos].substring(1, s[pos].length());
                pos++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return s;
    }

    /**
     * Updates only lastname, personnumber and the result fields s[10] to s[16] of the row with
     * this id; zvanie, firstname, secondname, gender, birthday, categvs and categforce keep their
     * stored values. Uses the same positions as addTest. Returns true whatever the update did.
     */
    public boolean setTest(String id, String[] s) {
        ContentValues values = new ContentValues();
        values.put(KEY_LASTNAME, s[4]);
        values.put(KEY_PERSONNUMBER, s[7]);
        values.put(KEY_DATE_RESULT, s[10]);
        values.put(KEY_CATEG, s[11]);
        values.put(KEY_UPR, s[12]);
        values.put(KEY_RESULT, s[13]);
        values.put(KEY_BALL, s[14]);
        values.put(KEY_EDIZM, s[15]);
        values.put(KEY_VIDEO, s[16]);
        String strFilter = KEY_ID + "=" + id;
        db.update(TABLE_TESTS, values, strFilter, null);
        return true;
    }

    // запись строки "gender" конфигурации упражнений
    public boolean setUprsSelected(String[] s) {
        // Writes s[0] to f102 through s[94] to f196, column fN taking s[N - 102], on the row
        // tagged gender. f101 is not written, so the row keeps its tag; the offset is two less
        // than in addSport, whose input starts with the id.
        ContentValues values = new ContentValues();
        for (int i = 102; i <= 196; i++) {
            values.put("f" + Integer.toString(i), s[i - 102]);
        }
        db.update(TABLE_SPORTS, values, " f101=\"gender\" ", null);
        return true;
    }

    /**
     * Sets only categvs of one person; categforce and the other columns stay as stored.
     */
    public boolean setCategToPerson(String id, String categ) {
        ContentValues values = new ContentValues();
        values.put(KEY_CATEGVS, categ);
        String strFilter = KEY_ID + "=" + id;
        db.update(TABLE_PERSONES, values, strFilter, null);
        return true;
    }

    /**
     * Sets only foto_link; foto_link_small is left as stored.
     */
    public boolean setLinkToPerson(String id, String link) {
        ContentValues values = new ContentValues();
        values.put(KEY_FOTO_LINK, link);
        String strFilter = KEY_ID + "=" + id;
        db.update(TABLE_PERSONES, values, strFilter, null);
        return true;
    }


    // удаление по идентификатору записи из таблицы tests
    public boolean delTests(String[] s) {
        // Deletes one row per id with a bound argument; an id with no row deletes nothing. Returns
        // true whatever was deleted.
        for (int i = 0; i < s.length; i++) {if (s[i] != null) myLog(LOG_TAG, "ids[" + i + "] = [" + s[i] + "]");}

        String[] whereArgs = new String[1];

        for (int i = 0; i < s.length; i++) {
            whereArgs[0] = s[i];
            db.delete(TABLE_TESTS, KEY_ID + "=?", whereArgs);
        }
        return true;
    }

    // удаление по идентификатору записи из таблицы persones
    public boolean delPersons(String[] s) {
        // Deletes persons by id one at a time; tests and achievements that refer to those persons
        // by name are not touched.
        for (int i = 0; i < s.length; i++) {if (s[i] != null) myLog(LOG_TAG, "ids[" + i + "] = [" + s[i] + "]");}
        String[] whereArgs = new String[1];

        for (int i = 0; i < s.length; i++) {
            whereArgs[0] = s[i];
            db.delete(TABLE_PERSONES, KEY_ID + "=?", whereArgs);

        }

        return true;
    }
    // удаление по идентификатору записи из таблицы achivements
    public boolean delAchivements(String[] s) {
        // Same per-id delete for achievements.
        for (int i = 0; i < s.length; i++) {if (s[i] != null) myLog(LOG_TAG, "ids[" + i + "] = [" + s[i] + "]");}
        String[] whereArgs = new String[1];

        for (int i = 0; i < s.length; i++) {
            whereArgs[0] = s[i];
            db.delete(TABLE_ACHIVEMENTS, KEY_ID + "=?", whereArgs);

        }
        return true;
    }

    /**
     * These return what the last writer of each counter stored; the fields list which methods
     * write them.
     */
    public int getRowCountOfTests() {
        return rowCountOfTests;
    }
    public int getColCountOfTests() {
        return colCountOfTests;
    }
    public int getRowCountOfPorogs() { return rowCountOfPorogs;}
    public int getColCountOfPorogs() { return colCountOfPorogs;}



    // СОХРАНЕНИЕ ДОСТИЖЕНИЙ, на выходе id
    int addAchivement(String[] s) {
        // Expects a 94-field achievements line: s[1] to s[12] fill the header, s[93] fills
        // ach_valid, and block i takes s[13 + (i - 1) × 16 + k] for field k, from zvanie at k = 0
        // to make at k = 15. Ball of block 2 is s[13 + 16 + 13] = s[42], the same position that
        // column has in the table. s[0] is not inserted.
        ContentValues values = new ContentValues();

        values.put(KEY_FIRSTNAME, s[1]);
        values.put(KEY_ACHIVEMENT_DATE, s[2]);
        values.put(KEY_ACHIVEMENT_NAME, s[3]);
        values.put(KEY_ACHIVEMENT_COUNT, s[4]);
        values.put(KEY_ACHIVEMENT_ITOG_BALL, s[5]);
        values.put(KEY_ACHIVEMENT_ITOG_LEVEL, s[6]);
        values.put(KEY_ACHIVEMENT_ITOG_MAKE, s[7]);
        values.put(KEY_CATEG_ENABLED1, s[8]);
        values.put(KEY_CATEG_ENABLED2, s[9]);
        values.put(KEY_CATEG_ENABLED3, s[10]);
        values.put(KEY_CATEG_ENABLED4, s[11]);
        values.put(KEY_CATEG_ENABLED5, s[12]);
        values.put(KEY_ACH_VALID, s[93]);

        for (int i = 1; i <= 5; i++) {
            myLog(LOG_TAG, "s[0+(i-1)*15] = s[0+(" + i + "-" + "1)*" + "16" + "] = " + s[0+(i-1)*16 +13]);
            values.put(KEY_ZVANIE + Integer.toString(i), s[0+(i-1)*16 +13]);
            values.put(KEY_FIRSTNAME + Integer.toString(i), s[1+(i-1)*16 +13]);
            values.put(KEY_SECONDNAME + Integer.toString(i), s[2+(i-1)*16 +13]);
            values.put(KEY_LASTNAME + Integer.toString(i), s[3+(i-1)*16 +13]);
            values.put(KEY_GENDER + Integer.toString(i), s[4+(i-1)*16 +13]);
            values.put(KEY_BIRTHDAY + Integer.toString(i), s[5+(i-1)*16 +13]);
            values.put(KEY_PERSONNUMBER + Integer.toString(i), s[6+(i-1)*16 +13]);
            values.put(KEY_CATEGVS + Integer.toString(i), s[7+(i-1)*16 +13]);
            values.put(KEY_CATEGFORCE + Integer.toString(i), s[8+(i-1)*16 +13]);
            values.put(KEY_DATE_RESULT + Integer.toString(i), s[9+(i-1)*16 +13]);
            values.put(KEY_CATEG + Integer.toString(i), s[10+(i-1)*16 +13]);
            values.put(KEY_UPR + Integer.toString(i), s[11+(i-1)*16 +13]);
            values.put(KEY_RESULT + Integer.toString(i), s[12+(i-1)*16 +13]);
            values.put(KEY_BALL + Integer.toString(i), s[13+(i-1)*16 +13]);
            values.put(KEY_EDIZM + Integer.toString(i), s[14+(i-1)*16 +13]);
            values.put(KEY_MAKE + Integer.toString(i), s[15+(i-1)*16 +13]);
        }
        // insert returns the new row id or -1; it is only logged, and the returned id comes from
        // MAX(id) instead.
        long l = db.insert(TABLE_ACHIVEMENTS, null, values);
        myLog(LOG_TAG, "l = " + l);
        // получение id добавленной записи
        String selectQuery = "SELECT  MAX("+ KEY_ID +") FROM " + TABLE_ACHIVEMENTS;
        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        int id = 0;
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) id = cursor.getInt(0);

        cursor.close();
        return id;
    }

    // все достижения с сортировкой и фильтром по имени
    public String[][] getAllAchivements(String order_by_sub, String order_by, String filterName) {

        // Same sorting and name filter as getAllTests, here on the achievement date, name or total
        // ball; returns all columns as text and stores the shape for the getters.
        String order_by_name, order_by_type;
        order_by_name=KEY_ID;
        if (order_by.equals(O_BY_NAME)) order_by_name=KEY_FIRSTNAME;
        if (order_by.equals(O_BY_DATE)) order_by_name=KEY_ACHIVEMENT_DATE;
        if (order_by.equals(O_BY_BALL)) order_by_name = " substr('000000'||ach_itog_ball, -6, 6) ";
        if (order_by.equals(O_BY_TEST)) order_by_name = KEY_ACHIVEMENT_NAME;

        order_by_type="ASC";
        if (order_by_sub.equals(O_DOWN)) order_by_type="DESC";
        String whereName ="";
        // Stays empty when no name filter applies, matching a query with no placeholders.
        String[] whereArgs = new String[0];
// добавка для фильтра
        if ((filterName.equals("")) || (filterName.equals(ctx.getString(R.string.s_no_user_selected))))
        {// без ограничений
        } else //ограниченная выборка
        {
            whereName = " WHERE firstname = ?";
            whereArgs = new String[] {filterName};
        }
        String selectQuery = "SELECT  * FROM " + TABLE_ACHIVEMENTS + whereName + " ORDER BY " + order_by_name + " " + order_by_type;

        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, whereArgs);

        rowCountOfAchivements = cursor.getCount();
        colCountOfAchivements = cursor.getColumnCount();



        myLog(LOG_TAG, "rowCountOfAchivements = " + rowCountOfAchivements);
        myLog(LOG_TAG, "colCountOfAchivements = " + colCountOfAchivements);
        String s[][] = new String [rowCountOfAchivements][colCountOfAchivements];

        int rowindex = 0;	// index of rows in 2d array

        if (cursor.moveToFirst()) {
            do {
                for(int columnindex=0;columnindex<colCountOfAchivements;columnindex++){
                    s[rowindex][columnindex] = cursor.getString(columnindex);
                }
                rowindex++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return s;
    }

    public int getRowCountOfAchivements() { return rowCountOfAchivements;}
    public int getColCountOfAchivements() { return colCountOfAchivements; }

    // получить achivements по id, поля через "#"
    public String[] getAchivements(String[] strings_id) {
        // Joins each achievement's cells with '#', one string per id found, as getTests does.
        myLog(LOG_TAG, "getAchivements()");
        int pos =0;
        String[] s = new String[strings_id.length];

        if(!db.isOpen()) db = this.getWritableDatabase();
        for(String id:strings_id)
        {
            String selectQuery =
                    "SELECT  *  FROM " + TABLE_ACHIVEMENTS
                        + " WHERE " + KEY_ID + "=" + id;
            myLog(LOG_TAG, "selectQuery = " + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, null);

            rowCountOfAchivements = cursor.getCount();
            colCountOfAchivements = cursor.getColumnCount();
            myLog(LOG_TAG, "colCountOfAchivements = " + colCountOfAchivements);

            if (cursor.moveToFirst()) {
                do {
                    s[pos] = "";
                    for (int i = 0; i < colCountOfAchivements; i++) {
                        s[pos] += "#" + cursor.getString(i);
                    }

                    s[pos] = s[pos].substring(1, s[pos].length());
                    pos++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return s;
    }

    /**
     * Set only in onUpgrade.
     */
    MyLib ml;
    FileUtils fu;
    String storageDir;
    SharedPreferences settings;

    // выгрузка всей таблицы в файл, поля через "#", BLOB - как true/false; возвращает число выгруженных строк
    public int exportAllFromTableUniversal(String fileName, String tableName) {
        // Empties the file, then writes one line per row. Text cells go out as they are, integers
        // through getInt, a blob only as true or false without its bytes, and any other type
        // through getString, so NULL becomes the text null: a row 3, abc, NULL gives 3#abc#null. A
        // row whose write throws FileNotFoundException is logged and skipped, and the return value
        // counts only written rows.
        myLog(LOG_TAG, "exportAllFromTableUniversal");
        myLog(LOG_TAG, "fileName = " + fileName);
        myLog(LOG_TAG, "tableName = " + tableName);
        if(!db.isOpen()) db = this.getWritableDatabase();
        FileWorker.write(fileName, "");
        String selectQuery = "SELECT  * FROM " + tableName;
        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, null);
        countOfRow = cursor.getCount();
        int countOfCol = cursor.getColumnCount();
        myLog(LOG_TAG, "countOfRow = " + countOfRow);
        myLog(LOG_TAG, "countOfCol = " + countOfCol);
        int exportedRow = 0;
        countOfExportedRow = 0;
        if (cursor.moveToFirst()) {
            do {
                String line = "";
                for (int i = 0; i < countOfCol; i++) {
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        line = line + "#" + cursor.getString(i);
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                        if (cursor.getBlob(i) == null) {
                            line = line + "#false";
                        } else {
                            line = line + "#true";
                        }
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        line = line + "#" + Integer.toString(cursor.getInt(i));
                    } else {
                        line = line + "#" + cursor.getString(i);
                    }
                }
                // Cuts the leading '#' added before the first cell; the table must have at least
                // one column.
                line = line.substring(1, line.length());
                try {
                    FileWorker.update(fileName, line);
                    exportedRow++;
                    countOfExportedRow = exportedRow;
                } catch (FileNotFoundException e) {
                    myLog(LOG_TAG, line);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return exportedRow;
    }

    /**
     * Counters for progress; the fields describe when each is updated.
     */
    public int getCountOfImportedFoto() { return countOfImportedFoto; };
    public int getCountOfImportedRow() { return countOfImportedRow; };

    public int getCountOfExportedRow() { return countOfExportedRow; };
    public int getCountOfExportedFoto() { return countOfExportedFoto; };
    public int getCountOfRow() { return countOfRow; };


    // ИМПОРТ В ТАБЛИЦЫ

    //возвращает true - проверка пройдена, число полей в каждой строке совпадает с числом колонок таблицы,
    // false - нет соответствия, импорт выполнен не будет

    public boolean checkFileForImport(String filename, String tableNameToSave)
    {
        // Validates before importing: every line of the file must split into exactly as many
        // '#'-separated fields as the target table has columns. split with limit -1 keeps empty
        // trailing fields, so a#b# counts 3. On failure messageExecuted_info names the 0-based
        // line and both counts; a missing file also shows a Toast.
        myLog(LOG_TAG, "checkFileForImport");
        myLog(LOG_TAG, "file = " + filename);
        myLog(LOG_TAG, "table = " + tableNameToSave);

        String s = "";
        String error;
        error = ctx.getString(R.string.toast_importfile_not_found)+filename;
        messageExecuted_info = "";
        try {
            s = FileWorker.read(filename);
        } catch (FileNotFoundException e) {
            Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
            messageExecuted_info = error;
            return false;
        }

        // String.split drops trailing empty strings, so a final line break does not add an empty
        // line; an entirely empty file still yields one line with one field.
        String[] ss = s.split("\n");

        myLog(LOG_TAG, "ss.length = " + ss.length);

        if(!db.isOpen()) db = this.getWritableDatabase();
        // The column count comes from the cursor, which reports it even when the table has no
        // rows.
        String selectQuery = "SELECT * FROM " + tableNameToSave;
        Cursor cursor = db.rawQuery(selectQuery, null);
        int countOfCol = cursor.getColumnCount();
        cursor.close();

        int i = 0;
        for (String element : ss) {
            String[] c = element.split("#", -1);

            myLog(LOG_TAG, "c.length = " + c.length);
            // The first mismatching line ends the check; later lines are not examined.
            if (c.length != countOfCol) {
                messageExecuted_info = "Ошибка в файле импорта.\n Строка "+i+" - не поддерживаемый формат: количество полей "+c.length+" вместо "+countOfCol;
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Same check as checkFileForImport on text already in memory, without a Toast.
     */
    public boolean checkBufferForImport(String s_buffer, String tableNameToSave)
    {
        myLog(LOG_TAG, "checkFileForImport");
        myLog(LOG_TAG, "s_buffer = " + s_buffer);


        myLog(LOG_TAG, "table = " + tableNameToSave);

        messageExecuted_info = "";

        String[] ss = s_buffer.split("\n");

        myLog(LOG_TAG, "ss.length = " + ss.length);

        if(!db.isOpen()) db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + tableNameToSave;
        Cursor cursor = db.rawQuery(selectQuery, null);
        int countOfCol = cursor.getColumnCount();
        cursor.close();

        int i = 0;
        for (String element : ss) {
            String[] c = element.split("#", -1);

            myLog(LOG_TAG, "c.length = " + c.length);
            if (c.length != countOfCol) {
                messageExecuted_info = "Ошибка в файле импорта.\n Строка "+i+" - не поддерживаемый формат: количество полей "+c.length+" вместо "+countOfCol;
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Returns the message left by the last check or by importToDBFromString; "" after a passing
     * check.
     */
    public String getMessageExecutedInfo(){return messageExecuted_info;}


    String messageExecuted_info = "";

    // возвращает количество импортированных строк
    public int importToDBUniversal(String filename, String tableNameToSave) {
        // No field-count check and no clearing: every line is appended through the add methods.
        // Those drop the id in field 0, so existing rows keep their ids and new rows get fresh
        // ones. countOfImportedFoto is reset here and never counted up.
        myLog(LOG_TAG, "importToDBUniversal");
        myLog(LOG_TAG, "file = " + filename);
        myLog(LOG_TAG, "table = " + tableNameToSave);

        // Both counters restart at 0 for this import.
        countOfImportedFoto=0;
        countOfImportedRow=0;
        String error="While import file(s) not found: " +filename;
        int importedRow=0;


        String s = "";

        try {
            s = FileWorker.read(filename);
        } catch (FileNotFoundException e) {
            Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
            return 0;
        }

        String[] ss = s.split("\n");

        myLog(LOG_TAG, "ss.length = " + ss.length);

        // Set to the number of lines before any row is added. A table name that matches no branch
        // imports nothing, yet this total is still set and 0 is returned.
        countOfRow=ss.length;

        for (String element : ss) {
            String[] c = element.split("#", -1);
            myLog(LOG_TAG, "c.length = " + c.length);

            // The branch is chosen by exact equality with the table constants; each line goes to
            // the add method of that table.
            if (tableNameToSave.equals(TABLE_SPORTS))
            {
                addSport(c);
                importedRow++;
            }

            if (tableNameToSave.equals(TABLE_POROGS))
            {
                addPorog(c);
                importedRow++;
            }

            if (tableNameToSave.equals(TABLE_TESTS))
            {
                addTest(c);
                importedRow++;
            }

            if (tableNameToSave.equals(TABLE_ACHIVEMENTS))
            {
                addAchivement(c);
                importedRow++;
            }

            if (tableNameToSave.equals(TABLE_PERSONES))
            {
                // A persons line passes its fields 1 to 12 to the Person constructor, so it needs
                // at least 13 fields; field 0, the old id, is dropped.
                addPerson(new Person(c[1], c[2], c[3], c[4],c[5],c[6],c[7],c[8],c[9],c[10],
                        c[11], c[12])

                );
                importedRow++;
            }
            // Updated after every line, so the getter shows how many lines are done.
            countOfImportedRow=importedRow;
        }

        return importedRow;
    }





    /**
     * Same as importToDBUniversal, reading the lines from s_buffer instead of a file: no
     * field-count check, no clearing, new ids.
     */
    public int importToDBUniversalFromBuffer(String s_buffer, String tableNameToSave) {
        myLog(LOG_TAG, "importToDBUniversalFromBuffer");
        myLog(LOG_TAG, "s_buffer = " +s_buffer);
        myLog(LOG_TAG, "table = " + tableNameToSave);

        countOfImportedFoto=0;
        countOfImportedRow=0;
        int importedRow=0;

        String[] ss = s_buffer.split("\n");

        myLog(LOG_TAG, "ss.length = " + ss.length);

        countOfRow=ss.length;

        for (String element : ss) {
            String[] c = element.split("#", -1);
            myLog(LOG_TAG, "c.length = " + c.length);

            if (tableNameToSave.equals(TABLE_SPORTS))
            {
                addSport(c);
                importedRow++;
            }

            if (tableNameToSave.equals(TABLE_POROGS))
            {
                addPorog(c);
                importedRow++;
            }

            if (tableNameToSave.equals(TABLE_TESTS))
            {
                addTest(c);
                importedRow++;
            }

            if (tableNameToSave.equals(TABLE_ACHIVEMENTS))
            {
                addAchivement(c);
                importedRow++;
            }

            if (tableNameToSave.equals(TABLE_PERSONES))
            {
                addPerson(new Person(c[1], c[2], c[3], c[4],c[5],c[6],c[7],c[8],c[9],c[10],
                        c[11], c[12])

                );
                importedRow++;
            }
            countOfImportedRow=importedRow;
        }

        return importedRow;
    }


    // возвращает количество импортированных строк
    public int importToDBFromString(String s, String tableNameToSave) {
        // Same again for a string, and it also clears messageExecuted_info first.
        myLog(LOG_TAG, "importToDBFromString");

        myLog(LOG_TAG, "table = " + tableNameToSave);

        countOfImportedFoto=0;
        countOfImportedRow=0;


        String[] ss = s.split("\n");


        myLog(LOG_TAG, "ss.length = " + ss.length);
        messageExecuted_info = "";

        int importedRow=0;


        countOfRow=ss.length;

        for (String element : ss) {
            String[] c = element.split("#", -1);
            myLog(LOG_TAG, "c.length = " + c.length);


            if (tableNameToSave.equals(TABLE_SPORTS))
            {
                addSport(c);
                importedRow++;
            }

            if (tableNameToSave.equals(TABLE_POROGS))
            {
               addPorog(c);
                importedRow++;
            }



            if (tableNameToSave.equals(TABLE_TESTS))
            {
                addTest(c);
                importedRow++;
            }

            if (tableNameToSave.equals(TABLE_ACHIVEMENTS))
            {
                addAchivement(c);
                importedRow++;
            }

            if (tableNameToSave.equals(TABLE_PERSONES))
            {
                addPerson(new Person(c[1], c[2], c[3], c[4],c[5],c[6],c[7],c[8],c[9],c[10],
                        c[11], c[12])

                );
                importedRow++;
            }
            countOfImportedRow=importedRow;
        }

        return importedRow;
    }





    // НЕ СТИРАЕМ ПЕРЕД ЗАПОЛНЕНИЕМ!!!!!!!!!!!!!!
    public boolean importToDB(String filename, String tableNameToSave) {
        // Reads the file, checks every line's field count against a fixed number per table, and
        // inserts only if all lines pass, reporting the imported count in a Toast. Returns false
        // only when the file is missing; a failed check shows a Toast and still returns true.
        myLog(LOG_TAG, "importToDB");
        myLog(LOG_TAG, "file = " + filename);
        myLog(LOG_TAG, "table = " + tableNameToSave);
        String error;
        String s = "";
        error = "While import file(s) not found: " +filename;
        try {
            s = FileWorker.read(filename);
        } catch (FileNotFoundException e) {
            Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
            return false;
        }

        String[] ss = s.split("\n");


        myLog(LOG_TAG, "ss.length = " + ss.length);

        // проверка числа полей
        int countOfCol = -1;
        // Expected counts: 19 for tests, 94 for achievements and 13 for the name persons. Any
        // other name keeps -1, which no line can match, so the check fails at the first line.
        if (tableNameToSave.equals(TABLE_TESTS)) countOfCol = 19;
        if (tableNameToSave.equals(TABLE_ACHIVEMENTS)) countOfCol = 94;
        if (tableNameToSave.equals("persons")) countOfCol = 13;
        // Starts at 1, so the Toast gives 1-based line numbers, unlike the 0-based ones of
        // checkFileForImport.
        int i=1;

boolean checkStatus=true;
        for (String element : ss) {
            String[] c = element.split("#", -1);
            myLog(LOG_TAG, "c.length = " + c.length);
            if (c.length != countOfCol) {

                Toast.makeText(ctx, "Импорт не выполнен.\n Строка "+i+" - не поддерживаемый формат: количество полей "+c.length+" вместо "+countOfCol, Toast.LENGTH_SHORT).show();
                checkStatus = false;
                break;}
            i++;
        }

        // этап внесения данных

        if (checkStatus) {
            int importedRow=0;

            // Second pass over the same lines; nothing is inserted until every line has passed the
            // check above.
            for (String element : ss) {
                String[] c = element.split("#", -1);
                myLog(LOG_TAG, "c.length = " + c.length);

                if (tableNameToSave.equals(TABLE_ACHIVEMENTS)) {
                    addAchivement(c);
                }

                if (tableNameToSave.equals(TABLE_TESTS)) {
                    addTest(c);
                }

                if (tableNameToSave.equals("persons")) {
                    addPerson(new Person(c[1], c[2], c[3], c[4],c[5],c[6],c[7],c[8],c[9],c[10],
                            c[11], c[12])

                    );
                }
                importedRow++;
            }

            Toast.makeText(ctx, "Импортировано записей: "+importedRow, Toast.LENGTH_SHORT).show();


        }

        return true;
    }


    /**
     * Overwrites every person column except id with s[0] to s[11]; unlike addPerson, this array
     * has no id at position 0.
     */
    public boolean setPerson(String id, String[] s, byte[] foto, byte[] foto_small) {
        ContentValues values = new ContentValues();
        values.put(KEY_ZVANIE, s[0]);
        values.put(KEY_FIRSTNAME, s[1]);
        values.put(KEY_SECONDNAME, s[2]);
        values.put(KEY_LASTNAME, s[3]);
        values.put(KEY_GENDER, s[4]);
        values.put(KEY_BIRTHDAY, s[5]);
        values.put(KEY_PERSONNUMBER, s[6]);
        values.put(KEY_CATEGVS, s[7]);
        values.put(KEY_CATEGFORCE, s[8]);
        values.put(KEY_EDIZM, s[9]);
        values.put(KEY_FOTO_LINK, s[10]);
        values.put(KEY_FOTO_SMALL_LINK, s[11]);

        String strFilter = KEY_ID + "=" + id;
        db.update(TABLE_PERSONES, values, strFilter, null);
        return true;
    }


    // временное фото хранится в единственной строке таблицы foto
    public boolean setTempFoto(byte[] foto, String key) {
        // Keeps the temporary photo in one row: with exactly one row it updates the row with id 1,
        // otherwise it inserts. key names the blob column to write, fototemp or fototemp_small,
        // and on update the other column keeps its value. Returns true either way.
        String selectQuery = "SELECT  * FROM " + TABLE_FOTO;
        myLog(LOG_TAG, "selectQuery = " + selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, null);
        int rowCountOfFotos = cursor.getCount();
        cursor.close();
        myLog(LOG_TAG, "rowCountOfFotos = " + rowCountOfFotos);

        ContentValues values = new ContentValues();
        values.put(key, foto);

        // The count is read and the cursor closed before writing, so the decision rests on the row
        // count at that moment.
        if (rowCountOfFotos ==1)  // обновляем что есть
        {
            db.update(TABLE_FOTO, values, KEY_ID + "=1", null);
        }else{
            db.insert(TABLE_FOTO, null, values);
        }
        return true;
    }


    /**
     * Returns the blob in column key of the row with id 1, or null when that row does not exist.
     */
    public byte[] getTempFoto(String key) {
        myLog(LOG_TAG, "getTempFoto()");

        String[] s = {"1"};
        byte[] foto = null;

        if(!db.isOpen()) db = this.getWritableDatabase();

        for (int c = 0; c < 1; c++)
        {
            String selectQuery =
                    "SELECT  " + key + "  FROM " + TABLE_FOTO
                            + " WHERE " + KEY_ID + "=" + s[c];
            myLog(LOG_TAG, "selectQuery = " + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, null);

            // если БД в этот момент закрыта - пауза
            try {
                foto = cursor.getBlob(cursor.getColumnIndex(key));
            } catch (IllegalStateException em) {
                try {
                    TimeUnit.MILLISECONDS.sleep(2000);
                } catch (InterruptedException e) {
                }
            } catch (Exception e) {
            }

            // The blob is taken once moveToFirst succeeds; a null cell returns null.
            if (cursor.moveToFirst()) {
                foto = cursor.getBlob(cursor.getColumnIndex(key));
                if (foto != null) {
                    BitmapFactory.decodeByteArray(foto, 0, foto.length);
                }
            }

            cursor.close();
        }

        return foto;
    }

    /**
     * Same 94-position layout as addAchivement, written over the row with this id; s[0] is
     * ignored.
     */
    public boolean setAchivement(String id, String[] s) {
        String strFilter = KEY_ID + "=" + id;

        ContentValues values = new ContentValues();

        values.put(KEY_FIRSTNAME, s[1]);
        values.put(KEY_ACHIVEMENT_DATE, s[2]);
        values.put(KEY_ACHIVEMENT_NAME, s[3]);
        values.put(KEY_ACHIVEMENT_COUNT, s[4]);
        values.put(KEY_ACHIVEMENT_ITOG_BALL, s[5]);
        values.put(KEY_ACHIVEMENT_ITOG_LEVEL, s[6]);
        values.put(KEY_ACHIVEMENT_ITOG_MAKE, s[7]);
        values.put(KEY_CATEG_ENABLED1, s[8]);
        values.put(KEY_CATEG_ENABLED2, s[9]);
        values.put(KEY_CATEG_ENABLED3, s[10]);
        values.put(KEY_CATEG_ENABLED4, s[11]);
        values.put(KEY_CATEG_ENABLED5, s[12]);
        values.put(KEY_ACH_VALID, s[93]);

        for (int i = 1; i <= 5; i++) {
            myLog(LOG_TAG, "s[0+(i-1)*15] = s[0+(" + i + "-" + "1)*" + "16" + "] = " + s[0+(i-1)*16 +13]);
            values.put(KEY_ZVANIE + Integer.toString(i), s[0+(i-1)*16 +13]);
            values.put(KEY_FIRSTNAME + Integer.toString(i), s[1+(i-1)*16 +13]);
            values.put(KEY_SECONDNAME + Integer.toString(i), s[2+(i-1)*16 +13]);
            values.put(KEY_LASTNAME + Integer.toString(i), s[3+(i-1)*16 +13]);
            values.put(KEY_GENDER + Integer.toString(i), s[4+(i-1)*16 +13]);
            values.put(KEY_BIRTHDAY + Integer.toString(i), s[5+(i-1)*16 +13]);
            values.put(KEY_PERSONNUMBER + Integer.toString(i), s[6+(i-1)*16 +13]);
            values.put(KEY_CATEGVS + Integer.toString(i), s[7+(i-1)*16 +13]);
            values.put(KEY_CATEGFORCE + Integer.toString(i), s[8+(i-1)*16 +13]);
            values.put(KEY_DATE_RESULT + Integer.toString(i), s[9+(i-1)*16 +13]);
            values.put(KEY_CATEG + Integer.toString(i), s[10+(i-1)*16 +13]);
            values.put(KEY_UPR + Integer.toString(i), s[11+(i-1)*16 +13]);
            values.put(KEY_RESULT + Integer.toString(i), s[12+(i-1)*16 +13]);
            values.put(KEY_BALL + Integer.toString(i), s[13+(i-1)*16 +13]);
            values.put(KEY_EDIZM + Integer.toString(i), s[14+(i-1)*16 +13]);
            values.put(KEY_MAKE + Integer.toString(i), s[15+(i-1)*16 +13]);
        }

        db.update(TABLE_ACHIVEMENTS, values, strFilter, null);
        return true;

    }

    /**
     * Returns every porogs row with all 44 columns as text and stores the shape for the getters.
     */
    public String[][] getAllPorogs() {
        myLog(LOG_TAG, "getAllPorogs() ");

        if(!db.isOpen()) db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_POROGS;
        Cursor cursor = db.rawQuery(selectQuery, null);

        myLog(LOG_TAG, "cursor.getCount() = "+cursor.getCount());
        myLog(LOG_TAG, "cursor.getColumnCount() = "+cursor.getColumnCount());


        rowCountOfPorogs = cursor.getCount();
        colCountOfPorogs = cursor.getColumnCount();
        String s[][] = new String [cursor.getCount()][cursor.getColumnCount()];
        int rowindex = 0;	// index of rows in 2d array

        if (cursor.moveToFirst()) {
            do {
                for(int columnindex=0;columnindex<cursor.getColumnCount();columnindex++){
                    s[rowindex][columnindex] = cursor.getString(columnindex);
                }
                rowindex++;
            } while (cursor.moveToNext());
        }

        cursor.close();

        return s;


    }

    /**
     * Counts rows by running SELECT * on tableName, which goes into the SQL text.
     */
    public int checkRowsCount(String tableName) {

        String selectQuery = "SELECT  * FROM " + tableName;
        myLog(LOG_TAG, "checkRowsCount() ");
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        myLog(LOG_TAG, "cursor.getCount() = "+cursor.getCount());
        int i=cursor.getCount();

        cursor.close();

        return i;
    }
    // количество пустых ячеек в таблице
    public int checkEmptyCeil(String tableName){
        // Counts cells whose text is exactly "". It also overwrites the porog row and column
        // counts, whichever table is read.
        String selectQuery = "SELECT  * FROM " + tableName;
        myLog(LOG_TAG, "checkEmptyCeil() ");
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        myLog(LOG_TAG, "cursor.getCount() = "+cursor.getCount());

        // These two counters are overwritten for whichever table is read here.
        rowCountOfPorogs = cursor.getCount();
        colCountOfPorogs = cursor.getColumnCount();
        int result = 0;

        if (cursor.moveToFirst()) {
            do {
                for(int columnindex=0;columnindex<cursor.getColumnCount();columnindex++){

                    // Only an exactly empty text counts; a cell holding a space does not.
                    if (cursor.getString(columnindex).equals("")) result++;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return result;
    }

    // норматив по категориям; если нет точного совпадения - первый по categvs
    public String[] getNormativ(String strCategForce, String strCategVS){

        // Looks for the row with both categories; if there is none, takes the first row with the
        // given categvs alone. The returned array follows the 44-column porogs layout, and when
        // neither query finds a row it holds only nulls.
        myLog(LOG_TAG, "getNormativ()");
        String selectQuery;
        if(!db.isOpen()) db = this.getWritableDatabase();


        selectQuery = "SELECT  * FROM " + TABLE_POROGS + " WHERE "+KEY_CATEGFORCE+"=? and "+KEY_CATEGVS+"=?";

        myLog(LOG_TAG, "selectQuery = " + selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(strCategForce), String.valueOf(strCategVS)});

        myLog(LOG_TAG, "cursor.getCount() = "+cursor.getCount());
        myLog(LOG_TAG, "cursor.getColumnCount() = "+cursor.getColumnCount());
        // Sized from the column count, which the cursor reports even with no row.
        String[] s = new String[cursor.getColumnCount()];
        if (cursor.moveToFirst()) {
            for (int i = 0; i <cursor.getColumnCount(); i++) {
                s[i] = cursor.getString(i);
            }
        }else
        {
            // The fallback ignores categforce entirely.
            selectQuery = "SELECT  * FROM " + TABLE_POROGS + " WHERE "+KEY_CATEGVS+"=?";
            myLog(LOG_TAG, "selectQuery = " + selectQuery);

            Cursor cursor2 = db.rawQuery(selectQuery, new String[] {String.valueOf(strCategVS)});

            myLog(LOG_TAG, "cursor2.getCount() = "+cursor2.getCount());
            myLog(LOG_TAG, "cursor2.getColumnCount() = "+cursor2.getColumnCount());
            s = new String[cursor2.getColumnCount()];
            if (cursor2.moveToFirst()) {
                for (int i = 0; i <cursor2.getColumnCount(); i++) {
                    s[i] = cursor2.getString(i);
                }
            }
            cursor2.close();
        }


        // The first cursor stays open through the fallback and is closed only here.
        cursor.close();


        return s;
    }



    // значение одного поля спортсмена по его имени
    public String getFieldByPersonName(String result_col_name, String search_col_value) {

        // Returns one column of the first persons row with this first name, as text. If reading it
        // as text throws, the integer value is tried, and any further failure or a missing person
        // gives "".
        String returnValue = "";
        String selectQuery = "SELECT  * FROM " + TABLE_PERSONES
                + " WHERE " + KEY_FIRSTNAME + "=? ";
        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(search_col_value)});
        // если БД в этот момент закрыта - пауза
        try {
            cursor.getString(cursor.getColumnIndex(result_col_name));
        } catch (IllegalStateException e) {
            try {
                TimeUnit.MILLISECONDS.sleep(2000);
            } catch (InterruptedException ee) {
            }
        } catch (Exception e) {
        }
        try {
            if (cursor.moveToFirst())
            {
                try {
                    // A column name that does not exist gives index -1, which fails both reads and
                    // ends in "".
                    returnValue = cursor.getString(cursor.getColumnIndex(result_col_name));
                } catch (Exception e) {
                    returnValue = Integer.toString(cursor.getInt(cursor.getColumnIndex(result_col_name)));
                }
            }
        } catch (Exception e) {
        }

        cursor.close();
        return returnValue;
    }

    // BLOB-поле спортсмена по его имени
    public byte[] getImageByName(String result_col_name, String search_col_value) {
        // Returns a blob column of the first persons row with this first name, or null if there is
        // none.
        byte[] returnValue = null;
        String selectQuery = "SELECT  * FROM " + TABLE_PERSONES
                + " WHERE " + KEY_FIRSTNAME + "=? ";
        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(search_col_value)});

        int rowCount = cursor.getCount();
        int colCount = cursor.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        if (cursor.moveToFirst())   returnValue = cursor.getBlob(cursor.getColumnIndex(result_col_name));

        cursor.close();
        return returnValue;
    }


    // проверка, есть ли упражнение для данного пола
    public boolean checkUpr(String gender, String upr){

        // Loads the upr and gender rows as arrays aligned by column, where 0 is the row id and 1
        // the f101 tag, and returns true if some column has gender equal to gender and upr equal
        // to upr. Both rows must exist and their cells must be non-null.
        String selectQuery0;

        int i;

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101=\"upr\" ";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor0 = db.rawQuery(selectQuery0, null);
        int rowCount = cursor0.getCount();
        int colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] upr_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < upr_values.length; i++) {
                upr_values[i] = cursor0.getString(i);
            }
        }

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101 = \"gender\"";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        cursor0.close();
        cursor0 = db.rawQuery(selectQuery0, null);
        rowCount = cursor0.getCount();
        colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] gender_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < gender_values.length; i++) {
                gender_values[i] = cursor0.getString(i);
            }
        }
        cursor0.close();

        String returnValue = upr_values[2];
        for (i = 0; i < gender_values.length; i++) {
            if ((gender_values[i]).equals(gender)) {
                returnValue = upr_values[i];
                if (upr_values[i].equals(upr)) return true;
            }
        }
        return false;
    }

    // категория упражнения
    public String getCategByUpr(String upr)
    {
        // Returns the categ cell of the first column whose upr cell equals upr, reading the upr
        // and categ rows aligned by column.
        String selectQuery0;

        int i;

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101=\"upr\" ";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor0 = db.rawQuery(selectQuery0, null);
        int rowCount = cursor0.getCount();
        int colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] upr_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < upr_values.length; i++) {
                upr_values[i] = cursor0.getString(i);
            }
        }

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101 = \"categ\"";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        cursor0.close();
        cursor0 = db.rawQuery(selectQuery0, null);
        rowCount = cursor0.getCount();
        colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] categs_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < categs_values.length; i++) {
                categs_values[i] = cursor0.getString(i);
            }
        }
        cursor0.close();

        // Cell 1 of the categ row is its tag, so with no match the word categ itself is returned.
        String returnValue = categs_values[1];
        for (i = 0; i < categs_values.length; i++) {
            if ((upr_values[i]).equals(upr)) {
                returnValue = categs_values[i];
                break;
            }
        }
        return returnValue;

    }


    // название упражнения по его номеру (nupr)
    public String getFirstUprNameByUprNumber(String nupr)
    {
        // Returns the upr cell of the first column whose nupr cell equals the number nupr, or
        // index 1 on no match, as in getCategByUpr.
        String selectQuery0;

        int i;

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101=\"upr\" ";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor0 = db.rawQuery(selectQuery0, null);
        int rowCount = cursor0.getCount();
        int colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] upr_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < upr_values.length; i++) {
                upr_values[i] = cursor0.getString(i);
            }
        }

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101 = \"nupr\"";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        cursor0.close();
        cursor0 = db.rawQuery(selectQuery0, null);
        rowCount = cursor0.getCount();
        colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] nupr_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < nupr_values.length; i++) {
                nupr_values[i] = cursor0.getString(i);
            }
        }
        cursor0.close();

        // First match wins, comparing exact text with no trimming.
        for (i = 0; i < nupr_values.length; i++) {
            if ((nupr_values[i]).equals(nupr)) {
                return upr_values[i];
            }
        }
        // Cell 1 of the upr row is its tag, so a failed lookup returns the word upr.
        return upr_values[1];
    }

    // первое упражнение для данного пола
    public String getFirstUprNameByGender(String gen)
    {
        // Returns the upr cell of the first column whose gender cell equals gen; with no match a
        // fixed not-found message is returned instead of a name.
        String selectQuery0;

        int i;

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101=\"upr\" ";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor0 = db.rawQuery(selectQuery0, null);
        int rowCount = cursor0.getCount();
        int colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] upr_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < upr_values.length; i++) {
                upr_values[i] = cursor0.getString(i);
            }
        }

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101 = \"gender\"";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        cursor0.close();
        cursor0 = db.rawQuery(selectQuery0, null);
        rowCount = cursor0.getCount();
        colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] gender_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < gender_values.length; i++) {
                gender_values[i] = cursor0.getString(i);
            }
        }
        cursor0.close();

        for (i = 0; i < gender_values.length; i++) {
            if ((gender_values[i]).equals(gen)) {
                return upr_values[i];
            }
        }
        return "Упражнение не найдено";

    }


    // упражнение по полу, списку номеров (через запятую) и возрасту; берется последнее подходящее
    public String getFirstUprNameByGenderAndNumber(String gen, String uprN, int age )
    {

        // No trimming: 3,7 gives 3 and 7, but 3, 7 gives 3 and " 7", which matches no cell.
        String[] uprNumbers = uprN.split(",");

        String selectQuery0;
        String categ = "";
        int i;


        // Age group text for М: up to 35 is до 35 лет, 36 and over свыше 35 лет; for Ж the limit
        // is 30. Any other gender leaves "", which every name contains.
        if (gen.equals( "М")){
            categ = "до 35 лет";
            if (age > 35) categ= "свыше 35 лет";
        }
        if (gen.equals( "Ж")) {
            categ = "до 30 лет";
            if (age > 30) categ="после 30 лет";}


        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101=\"upr\" ";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor0 = db.rawQuery(selectQuery0, null);
        int rowCount = cursor0.getCount();
        int colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] upr_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < upr_values.length; i++) {
                upr_values[i] = cursor0.getString(i);
            }
        }

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101 = \"gender\"";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        cursor0.close();
        cursor0 = db.rawQuery(selectQuery0, null);
        rowCount = cursor0.getCount();
        colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] gender_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < gender_values.length; i++) {
                gender_values[i] = cursor0.getString(i);
            }
        }
        cursor0.close();

        // Numbers are matched against the nupr_rus row, not the nupr row.
        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101 = \"nupr_rus\"";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        cursor0 = db.rawQuery(selectQuery0, null);
        rowCount = cursor0.getCount();
        colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] nupr_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < nupr_values.length; i++) {
                nupr_values[i] = cursor0.getString(i);
            }
        }
        cursor0.close();

        // Kept when no column passes, as a fixed not-found message.
        String returnValue = "Упражнение не найдено";
        for (i = 0; i < nupr_values.length; i++) {
            // возрастная группа проверяется только у упражнений, где она указана
            String ageCateg = "";
            if (upr_values[i].contains(" лет")) ageCateg = categ;
            for (int y = 0; y < uprNumbers.length; y++) {
                // A column passes if gender and number match and, when its name contains " лет",
                // the name also contains the age group text. For a man aged 40 and uprN 3, a
                // column with nupr_rus 3 passes only if its name contains свыше 35 лет.
                if (((gender_values[i]).equals(gen)) && ((nupr_values[i]).equals(uprNumbers[y])) && ((upr_values[i]).contains(ageCateg))) {
                    returnValue = upr_values[i];
                    break;
                }
            }
        }
        return returnValue;
    }


    // первое упражнение по полу, категории и возрасту
    public String getFirstUprNameByGenderAndCateg(String gen, String categN, int age )
    {
        // Returns the first column matching gender, category and age group, unlike
        // getFirstUprNameByGenderAndNumber, which keeps the last; the age group is derived the
        // same way.
        String selectQuery0;
        String categ="";
        int i;

        if (gen.equals( "М")){
            categ = "до 35 лет";
            if (age > 35) categ= "свыше 35 лет";
        }
        if (gen.equals( "Ж")) {
            categ = "до 30 лет";
            if (age > 30) categ="после 30 лет";}

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101=\"upr\" ";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor0 = db.rawQuery(selectQuery0, null);
        int rowCount = cursor0.getCount();
        int colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] upr_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < upr_values.length; i++) {
                upr_values[i] = cursor0.getString(i);
            }
        }

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101 = \"gender\"";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        cursor0.close();
        cursor0 = db.rawQuery(selectQuery0, null);
        rowCount = cursor0.getCount();
        colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] gender_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < gender_values.length; i++) {
                gender_values[i] = cursor0.getString(i);
            }
        }
        cursor0.close();

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101 = \"categ\"";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        cursor0 = db.rawQuery(selectQuery0, null);
        rowCount = cursor0.getCount();
        colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] categs_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < categs_values.length; i++) {
                categs_values[i] = cursor0.getString(i);
            }
        }
        cursor0.close();

        for (i = 0; i < categs_values.length; i++) {
            // возрастная группа проверяется только у упражнений, где она указана
            String ageCateg = "";
            if (upr_values[i].contains(" лет")) ageCateg = categ;
            // Columns whose name has no age range pass the third test, since every string contains
            // "".
            if (((gender_values[i]).equals(gen)) && ((categs_values[i]).equals(categN)) && ((upr_values[i]).contains(ageCateg))) {
                return upr_values[i];
            }
        }
        return "Упражнение не найдено";
    }


    /**
     * Returns the edizm cell of the last column whose upr cell equals uprName, because the loop
     * does not stop at a match; a fixed not-found message when none matches.
     */
    public String getFirstEdIzmByUprName(String uprName)
    {
        String selectQuery0;

        int i;

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101=\"upr\" ";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor0 = db.rawQuery(selectQuery0, null);
        int rowCount = cursor0.getCount();
        int colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] upr_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < upr_values.length; i++) {
                upr_values[i] = cursor0.getString(i);
            }
        }

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101 = \"edizm\"";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        cursor0.close();
        cursor0 = db.rawQuery(selectQuery0, null);
        rowCount = cursor0.getCount();
        colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] edizms_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < edizms_values.length; i++) {
                edizms_values[i] = cursor0.getString(i);
            }
        }
        cursor0.close();

        String returnValue = "Единиц измерения не найдено";
        for (i = 0; i < edizms_values.length; i++) {
            if ((upr_values[i]).equals(uprName)) {
                returnValue = edizms_values[i];
            }
        }
        return returnValue;

    }


    /**
     * Like getFirstEdIzmByUprName but stops at the first match, and with no match returns cell 1
     * of the edizm row, which is its tag edizm.
     */
    public String getEdIzmByUpr(String uprName)
    {
        String selectQuery0;

        int i;

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101=\"upr\" ";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor0 = db.rawQuery(selectQuery0, null);
        int rowCount = cursor0.getCount();
        int colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] upr_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < upr_values.length; i++) {
                upr_values[i] = cursor0.getString(i);
            }
        }

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101 = \"edizm\"";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        cursor0.close();
        cursor0 = db.rawQuery(selectQuery0, null);
        rowCount = cursor0.getCount();
        colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] edizms_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < edizms_values.length; i++) {
                edizms_values[i] = cursor0.getString(i);
            }
        }
        cursor0.close();

        String returnValue = edizms_values[1];
        for (i = 0; i < edizms_values.length; i++) {
            if ((upr_values[i]).equals(uprName)) {
                returnValue = edizms_values[i];
                break;
            }
        }
        return returnValue;

    }



    /**
     * Returns the img cell of the first column whose name equals uprName; with no match it returns
     * cell 1 of the img row, its tag img.
     */
    public String getImageByUpr(String uprName)
    {
        String selectQuery0;

        int i;

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101=\"upr\" ";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor0 = db.rawQuery(selectQuery0, null);
        int rowCount = cursor0.getCount();
        int colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] upr_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < upr_values.length; i++) {
                upr_values[i] = cursor0.getString(i);
            }
        }

        selectQuery0 = "SELECT  * FROM " + TABLE_SPORTS + " WHERE f101 = \"img\"";
        myLog(LOG_TAG, "selectQuery = " + selectQuery0);
        cursor0.close();
        cursor0 = db.rawQuery(selectQuery0, null);
        rowCount = cursor0.getCount();
        colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        String[] img_values = new String[colCount];
        if (cursor0.moveToFirst()) {
            for (i = 0; i < img_values.length; i++) {
                img_values[i] = cursor0.getString(i);
            }
        }
        cursor0.close();

        for (i = 0; i < img_values.length; i++) {
            if ((upr_values[i]).equals(uprName)) {
                return img_values[i];
            }
        }
        return img_values[1];

    }



    // результаты, баллы и даты упражнения спортсмена за период - для диаграммы
    public String[][] getTestForChart(String upr, String name_, String from, String to)
    {
        // Date bounds are strict and compared as text, so rows dated exactly from or to are left
        // out.
        String selectQuery = "SELECT  * FROM " + TABLE_TESTS
                + " WHERE " + KEY_FIRSTNAME + "=? "
                + " and " + KEY_UPR + "=? "
                + " and " + KEY_DATE_RESULT + ">? "
                + " and " + KEY_DATE_RESULT + "<? "
                + " ORDER BY "  + KEY_DATE_RESULT + " ASC ";

        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor0 = db.rawQuery(selectQuery, new String[] {String.valueOf(name_), String.valueOf(upr), String.valueOf(from), String.valueOf(to)});
        int rowCount = cursor0.getCount();
        int colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);

        // Three parallel rows: 0 holds results, 1 balls and 2 dates, one cell per matching test in
        // ascending date order.
        String s[][] = new String [3][rowCount];

        int rowindex = 0;	// index of rows in 2D array
        if (cursor0.moveToFirst())
        {
            do {
                s[0][rowindex] = cursor0.getString(cursor0.getColumnIndex(KEY_RESULT));
                s[1][rowindex] = cursor0.getString(cursor0.getColumnIndex(KEY_BALL));
                s[2][rowindex] = cursor0.getString(cursor0.getColumnIndex(KEY_DATE_RESULT));
                rowindex++;
            } while (cursor0.moveToNext());
        }
        cursor0.close();
        return s;
    }


    // результаты, баллы и даты упражнения спортсмена за всё время - для диаграммы
    public String[][] getTestForChartAllTime(String upr, String name_)
    {
        // Same shape as getTestForChart without the date bounds.
        String selectQuery = "SELECT  * FROM " + TABLE_TESTS + " WHERE " + KEY_FIRSTNAME +
                "=?  and "
                +KEY_UPR +"=? "
                + " ORDER BY " + KEY_DATE_RESULT+" ASC ";

        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor0 = db.rawQuery(selectQuery, new String[] {String.valueOf(name_), String.valueOf(upr)});
        int rowCount = cursor0.getCount();
        int colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);
        String s[][] = new String [3][rowCount];
        int rowindex = 0;	// index of rows in 2D array
        if (cursor0.moveToFirst())
        {
            do {
                s[0][rowindex] = cursor0.getString(cursor0.getColumnIndex(KEY_RESULT));
                s[1][rowindex] = cursor0.getString(cursor0.getColumnIndex(KEY_BALL));
                s[2][rowindex] = cursor0.getString(cursor0.getColumnIndex(KEY_DATE_RESULT));
                rowindex++;
            } while (cursor0.moveToNext());
        }
        cursor0.close();
        return s;
    }



    // результаты, баллы и даты пяти упражнений каждого достижения спортсмена - для диаграммы
    public String[][] getAchForChartAllTime(String name_)
    {
        // Filters on the header firstname only, so an achievement appears here only under the name
        // stored in its header.
        String selectQuery = "SELECT  * FROM " + TABLE_ACHIVEMENTS + " WHERE " + KEY_FIRSTNAME +
                "=? "
                + " ORDER BY " + KEY_ACHIVEMENT_DATE+" ASC ";

        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor0 = db.rawQuery(selectQuery, new String[] {String.valueOf(name_)});
        int rowCount = cursor0.getCount();
        int colCount = cursor0.getColumnCount();
        myLog(LOG_TAG, "rowCount = " + rowCount);
        myLog(LOG_TAG, "colCount = " + colCount);
        // Fifteen rows, three per block: block i fills rows 3(i - 1) to 3(i - 1) + 2 with its
        // result, its ball and the achievement date, which is the same for all five blocks. Block
        // 4 uses rows 9, 10 and 11.
        String s[][] = new String [15][rowCount];
        int rowindex = 0;	// index of rows in 2D array
        if (cursor0.moveToFirst()) {
            do {
                for (int i=1; i<=5; i++) {
                    s[ 0+(i-1)*3+0 ][rowindex] = cursor0.getString(cursor0.getColumnIndex(KEY_RESULT + Integer.toString(i)));
                    s[ 0+(i-1)*3+1][rowindex] = cursor0.getString(cursor0.getColumnIndex(KEY_BALL + Integer.toString(i)));
                    s[ 0+(i-1)*3+2][rowindex] = cursor0.getString(cursor0.getColumnIndex(KEY_ACHIVEMENT_DATE));
                }

                rowindex++;
            } while (cursor0.moveToNext());
        }
        cursor0.close();
        return s;
    }


    // названия упражнений, которые выполнял спортсмен
    public String[] getTestsNamesByPersonName(String name) {
        // Each exercise name once; no ORDER BY is given.
        String selectQuery = "SELECT DISTINCT " + KEY_UPR + " FROM " + TABLE_TESTS + " WHERE " + KEY_FIRSTNAME + "=? ";
        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(name)});
        String[] s = new String[cursor.getCount()];
        int i = 0;
        if (cursor.moveToFirst()) {
            do {
                s[i] = cursor.getString(cursor.getColumnIndex(KEY_UPR));
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return s;
    }

    /**
     * Counts by fetching all rows; tableName goes into the SQL text.
     */
    public int getRowCountOfTable(String tableName) {
        String selectQuery = "SELECT  * FROM " + tableName;

        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        myLog(LOG_TAG, "rowCount = " + cursor.getCount());
        myLog(LOG_TAG, "colCount = " + cursor.getColumnCount());

        int rowCount = cursor.getCount();

        cursor.close();

        return rowCount;

    }


    // Переименование спортсмена в таблицах совершений и достижений

    public boolean renamePersonNameInTables(String oldName, String newName) {

        // Renames by matching the header firstname column of tests and achievements. The per-block
        // firstname1 to firstname5 columns and the persons table are not changed here, and the
        // Toast reports the two counts that update returned.
        ContentValues values = new ContentValues();
        values.put(KEY_FIRSTNAME, newName);
        String whereClause = KEY_FIRSTNAME + "=?";
        long testsUpdated = db.update(TABLE_TESTS, values, whereClause, new String[] {oldName });
        long achivementsUpdated = db.update(TABLE_ACHIVEMENTS, values, whereClause, new String[] {oldName });

        Toast.makeText(ctx, "Обновлено имя спортсмена \n " +
                "для ("+testsUpdated+") упражнений.\n " +
                " для ("+achivementsUpdated+") проверок.\n ", Toast.LENGTH_SHORT).show();

        return true;
    }

    // количество строк таблицы, где колонка равна значению
    public int checkTableForValue(String table, String column,String valueForSearch) {

        // table and column go into the SQL text and only the value is bound; returns the number of
        // matching rows.
        String selectQuery = "SELECT  * FROM " + table + " WHERE " + column + "=? ";

        myLog(LOG_TAG, "selectQuery = " + selectQuery);

        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(valueForSearch)});
        myLog(LOG_TAG, "rowCount = " + cursor.getCount());
        myLog(LOG_TAG, "colCount = " + cursor.getColumnCount());

        int rowCount = cursor.getCount();

        cursor.close();

        return rowCount;
    }

    // закрыть бд
    public void setOff() {db.close();}


    // id записей таблицы с данным именем (firstname)
    public String[] getPersonIdsFromTable(String tableName, String name) {
        // Ids of rows whose firstname equals name; tableName goes into the SQL text and must have
        // id and firstname columns.
        String[] personIds;
        String selectQuery = "SELECT DISTINCT id FROM " + tableName + " WHERE firstname=? ";
        myLog(LOG_TAG, "selectQuery = " + selectQuery);
        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(name)});

        personIds = new String[cursor.getCount()];

        int i = 0;
        if (cursor.moveToFirst()) {
            do {
                personIds[i] = cursor.getString(cursor.getColumnIndex("id"));
                i++;
            } while (cursor.moveToNext());

        }
        cursor.close();
        return personIds;
    }


    // id совершений, совпадающих по набору полей
    public String[] getTestsForAch(String _firstname, String _categ, String _ball, String _upr, String date_result,
                                   String result, String person_number) {

        // Returns ids of tests rows equal on all seven values, compared as exact text; an empty
        // array when none match.
        myLog(LOG_TAG, "getTestsForAch()");

        String selectQuery
                = "SELECT DISTINCT id FROM " + TABLE_TESTS
                + " WHERE firstname=? "
                + " AND categ=? "
                + " AND ball=? "
                + " AND upr=? "
                + " AND dateresult=? "
                + " AND result=? "
                + " AND personnumber=? ";

        myLog(LOG_TAG, "selectQuery = " + selectQuery);

        if(!db.isOpen()) db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(_firstname), String.valueOf(_categ),
                String.valueOf(_ball), String.valueOf(_upr), String.valueOf(date_result), String.valueOf(result),
                String.valueOf(person_number)});

        String[] ids = new String[cursor.getCount()];

        int k = 0;
        if (cursor.moveToFirst()) {
            do {
                ids[k] = cursor.getString(cursor.getColumnIndex("id"));
                k++;
            } while (cursor.moveToNext());
        }

        cursor.close();

        return ids;
    }


    // LOGS

    public void myLog(String s1, String s2) {
    }



}
