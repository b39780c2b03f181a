/*
 * Edits one sportsman's profile (name, gender, birth date, service category, force category and
 * photo) and keeps every working value in the default SharedPreferences, so onCreate, onResume,
 * the dialogs and the save button all read and write the same keys. onCreate seeds those keys,
 * inventing a unique placeholder name when none is stored, and copies the stored photo into a
 * temporary file. onResume binds the views and listeners, reloads the fields from preferences and
 * calls viewRefresh to draw them. Clicks open managed dialogs built in onCreateDialog; their
 * listeners change a field, commit it at once and redraw. Save copies the temporary photo to a
 * timestamped file and returns all fields in a RESULT_OK intent, while the options menu opens
 * related screens after swapping the current-user preference keys.
 */
package ru.dravetra.nagrudnomer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Lifecycle order matters: onCreate fills the category arrays and preference keys, onResume binds
 * every view, and only after that may viewRefresh or any dialog listener touch the TextViews.
 */
public class PersonView extends AppCompatActivity {

	TextView tvBorn;
	TextView tvNadpisAge;
	TextView tvAgePV;
	TextView tvGender;
	TextView tvGenderLabel;
	TextView tvCategVS;
	TextView tvCategVSLabel;
	TextView tvCategVSDigital;
	TextView tvCategVSDigitalLabel;
	TextView tvCategForce;
	TextView tvCategForceLabel;
	TextView tvName;
	TextView tvInfo;
	TextView tvEdIzm;
	TextView tvUpr;


	TextView tvSave;
	ImageButton ibCancel;

	LinearLayout llNameFN;
	LinearLayout llPanelButtonFN;
	LinearLayout llBornFP;
	LinearLayout llGender;
	LinearLayout llCategVS;
	LinearLayout llCategForce;
	LinearLayout llFoto;
	ImageView ivGetFoto;
	ImageView ivFotoFP;

	TypedArray TempArray;
	String storageDir;
	Context ctx;

	AlertDialog.Builder adb;
	ExpandableListView elvMain;
	SimpleExpandableListAdapter adapter;
	AlertDialog dialog;

	AdapterHelper ah;
	DBHandler db;
	MyLib ml;
	FileUtils fu;

	private Locale myLocale;
	SharedPreferences settings;

	/**
	 * Parallel arrays filled by fillArr: index i of a name array matches index i of its code,
	 * digital and value arrays, so a category name is translated by finding its index and reading
	 * the same slot elsewhere.
	 */
	String[] CATEGS_VS_MALE;
	String[] CATEGS_VS_FEMALE;
	String[] CATEGS_VS_MALE_VALUE;
	String[] CATEGS_VS_FEMALE_VALUE;
	/**
	 * Upper age bounds parsed from the value arrays; getCategVSByBornAndGender and
	 * compareBornAndCategVS pick the first bound above the age, so the entries must ascend.
	 */
	int[] CATEGS_VS_MALE_VALUE_INT;
	int[] CATEGS_VS_FEMALE_VALUE_INT;
	String[] CATEGS_FORCE;
	String[] CATEGS_VS_MALE_DIGITAL;
	String[] CATEGS_VS_FEMALE_DIGITAL;
	String[] CATEGS_FORCE_CODE;
	String[] CATEGS_VS_MALE_CODE;
	String[] CATEGS_VS_FEMALE_CODE;

	/**
	 * Ids given to showDialog and removeDialog; onCreateDialog builds a different dialog for each
	 * one.
	 */
	final int DIALOG_GENDER = 1;
	final int DIALOG_CATEG_FORCE = 2;

	final int DIALOG_CATEG_VS_MALE = 3;
	final int DIALOG_CATEG_VS_FEMALE = 4;
	final int DIALOG_NAME = 5;
	final int DIALOG_GET_FOTO = 6;
	final int DIALOG_SET_CATEGVS_BY_BORN = 7;
	final int DIALOG_PREPARE_TO_SET_BIRTHDAY = 8;

	/**
	 * TABLE_PERSONES and KEY_FIRSTNAME are passed to db.checkTableForValue to test whether a
	 * sportsman name is already taken.
	 */
	private static final String TABLE_PERSONES = "persones";
	private static final String TABLE_ACHIVEMENTS = "achivements";
	private static final String TABLE_FOTO = "foto";
	private static final String TABLE_POROGS = "porogs";
	private static final String TABLE_SPORTS = "sports";
	private static final String TABLE_TESTS = "tests";
	private static final String KEY_ID = "id";
	private static final String KEY_FIRSTNAME = "firstname";

	private static final String KEY_FOTO = "fototemp";
	private static final String KEY_FOTO_SMALL = "fototemp_small";

	/**
	 * Preference keys for the user other screens treat as current; menu actions park the previous
	 * value under the TEMP key, and onActivityResult puts it back after the test and achievement
	 * screens.
	 */
	private static final String S_SUSER_SINGLE = "sUserSingle";
	private static final String S_SUSER_SINGLE_TEMP = "sUserSingleTemp";

	/**
	 * Extras for NormativView: the mode key with the single-person value, plus a title.
	 */
	final String S_NORMATIVE_MODE = "normative_mode";
	final String S_NORMATIVE_MODE_FULL = "normative_mode_full";
	final String S_NORMATIVE_MODE_SINGE = "normative_mode_single";
	final String S_TITLE = "title";


	/**
	 * Request code for the gallery picker started by fotoClickListener and handled in
	 * onActivityResult.
	 */
	final int PICK_IMAGE_CODE = 106;
	final String LOG_TAG = "nagrudnomer1MyLogs";
	/**
	 * Gender codes stored under "gender"; genderClickListener writes equal literals, so equals()
	 * comparisons against these constants hold.
	 */
	final String MALE = "М";
	final String FEMALE = "Ж";
	/**
	 * Read from preferences with "1" as default and returned unchanged in the save result.
	 */
	String ID_person;
	String gender = MALE;
	String sportsman;
	/**
	 * Name as settled in onCreate, before any edit in the name dialog; returned next to sportsman
	 * so the result carries both names.
	 */
	String sportsman_as_in_db;
	String categVS;
	String categForce;
	/**
	 * Path of the stored photo; onCreate copies it into the temporary file that the rest of the
	 * class reads and writes.
	 */
	String foto_link;
	/**
	 * Birth date as "yyyy-MM-dd"; every age computation splits it on '-' and parses the three
	 * parts, so any other format throws.
	 */
	String born;

	/**
	 * Set when a dialog changes the name, gender or a category. It disables the person's menu
	 * actions in onPrepareOptionsMenu.
	 */
	boolean unsaved_changes_approach = false;
	/**
	 * True only when onCreate found no stored name; the first viewRefresh clears it.
	 */
	boolean novenikiy = false;

	private AdView mAdView;

	/**
	 * Keeps the intent returned by the gallery picker.
	 */
	Intent intent_for_set_image_to_db;

	private LruCache<String, Bitmap> mMemoryCache;

	EditText et;
	DatePickerDialog dpd;
	CheckBox chbSkipAlertDSB;
	Menu m;

	/**
	 * Bitmap decoded most recently; overwritten by viewRefresh, the picker handler and every
	 * default-image fallback.
	 */
	Bitmap foto;
	boolean has_foto;

	/**
	 * Data URI of the picked image; set back to null when decoding or rotating that image fails.
	 */
	private Uri picUri;
	Bundle picUriExtras;

	Bitmap foto1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Preferences must be loaded before initTheme reads the theme, and setTheme only takes
		// effect when it runs before super.onCreate and setContentView.
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		initTheme();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_view);

		// The completion callback is empty; the ad request is built and loaded right away without
		// waiting for it.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		// add OK/Cancel button
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(getLayoutInflater().inflate(R.layout.ok_cancel_menu, null));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		ctx = getApplicationContext();
		ml = new MyLib();
		fu = new FileUtils(ctx);
		storageDir = ml.myGetExternalStorageDir(ctx);

		// Any exception while closing an earlier handler is ignored before a fresh DBHandler is
		// opened; onDestroy closes the new one.
		try {
			db.close();
		} catch (Exception e) {}

		db = new DBHandler(this);

		// The value arrays must be filled before fillArrToInt parses them, and all arrays must
		// exist before the category checks below index into them.
		CATEGS_FORCE = fillArr(R.array.categForceName);
		CATEGS_VS_MALE = fillArr(R.array.categVSMaleName);
		CATEGS_VS_FEMALE = fillArr(R.array.categVSFemaleName);

		CATEGS_FORCE_CODE = fillArr(R.array.categForceCode);
		CATEGS_VS_MALE_CODE = fillArr(R.array.categVSMaleCode);
		CATEGS_VS_FEMALE_CODE = fillArr(R.array.categVSFemaleCode);

		CATEGS_VS_MALE_DIGITAL = fillArr(R.array.categVSMaleDigital);
		CATEGS_VS_FEMALE_DIGITAL = fillArr(R.array.categVSFemaleDigital);
		CATEGS_VS_MALE_VALUE = fillArr(R.array.categVSMaleValueMax);
		CATEGS_VS_FEMALE_VALUE = fillArr(R.array.categVSFemaleValueMax);
		CATEGS_VS_FEMALE_VALUE_INT = fillArrToInt(CATEGS_VS_FEMALE_VALUE);
		CATEGS_VS_MALE_VALUE_INT = fillArrToInt(CATEGS_VS_MALE_VALUE);

		// A missing "sportsman" key falls back to a fixed sentinel string, which marks the person
		// as new.
		int sportsman_count = settings.getInt("sportsman_count", 0);
		ID_person = settings.getString("ID_person", "1");
		sportsman = settings.getString("sportsman", "Ну вообще не понятно кто");

		// For a new person the counter is bumped until the numbered placeholder name is free; for
		// example, with a stored count of 3 it tries 4, and if that name exists in the persons
		// table it tries 5, then saves the final count.
		if (sportsman.equals("Ну вообще не понятно кто")) {
			novenikiy = true;

			sportsman_count++;
			sportsman = "Имя спортсмена " + Integer.toString(sportsman_count);
			while (db.checkTableForValue(TABLE_PERSONES,KEY_FIRSTNAME,sportsman) != 0) {
				sportsman_count++;
				sportsman = "Имя спортсмена " + Integer.toString(sportsman_count);
			}

			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("sportsman_count", sportsman_count);
			editor.commit();
		} else {
			novenikiy = false;
		}

		sportsman_as_in_db = sportsman;
		gender = settings.getString("gender", MALE);
		// A stored category that is not in the list for the stored gender, for example one left
		// over from the other gender, is replaced by the first entry of the right list.
		if (gender.equals(MALE)) {
			categVS = settings.getString("categVS", CATEGS_VS_MALE[0]);
			boolean categ_vs_is_correct = false;
			for (int i = 0; i < CATEGS_VS_MALE.length; i++) {
				if ( categVS.equals(CATEGS_VS_MALE[i]) ) {
					categ_vs_is_correct = true;
				}
			}
			if ( ! categ_vs_is_correct ) {
				categVS = CATEGS_VS_MALE[0];
			}
		} else {
			categVS = settings.getString("categVS", CATEGS_VS_FEMALE[0]);
			boolean categ_vs_is_correct = false;
			for (int i = 0; i < CATEGS_VS_FEMALE.length; i++) {
				if ( categVS.equals(CATEGS_VS_FEMALE[i]) ) {
					categ_vs_is_correct = true;
				}
			}
			if ( ! categ_vs_is_correct ) {
				categVS = CATEGS_VS_FEMALE[0];
			}
		}

		// The force category is taken as stored, with no membership check.
		categForce = settings.getString("categForce", CATEGS_FORCE[0]);
		foto_link = settings.getString("foto_link", "");
		born = settings.getString("born", getResources().getString(R.string.s_default_born));


		// Writes every value back, including the generated name and repaired category, so onResume
		// and the dialogs later read consistent keys.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("sportsman", sportsman);
		editor.putString("sportsman_as_in_db", sportsman_as_in_db);
		editor.putString("gender", gender);
		editor.putString("categVS", categVS );
		editor.putString("categForce", categForce);
		editor.putString("foto_link", foto_link);
		editor.putString("born", born);
		editor.putInt("sportsman_count", sportsman_count );
		editor.commit();

		SharedPreferences.Editor editor1 = settings.edit();
		// Resets cropFailed and marks that this screen has been shown.
		editor1.putBoolean("cropFailed", false);
		editor1.putBoolean("personview_shown", true);
		editor1.commit();

		// With enabled_by_permission, prepares the temporary photo at tempfoto_path: no stored
		// photo means the default drawable is written there, otherwise the stored file is copied,
		// and a failed copy falls back to the default drawable. Any persistImage result other than
		// "Ok" is reported as a save error.
		if ( settings.getBoolean("enabled_by_permission",false) ) {
			String tempfoto_link = settings.getString("tempfoto_path", "");

			if (foto_link.equals("")) {
				foto = BitmapFactory.decodeResource(getResources(), R.drawable.new_user);
				String bResult = ml.persistImage(foto,tempfoto_link);
				if (!bResult.equals("Ok")) {
					Toast.makeText(getApplicationContext(),
							"Ошибка при сохранении Bitmap: ID = " + tempfoto_link,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				try {
					ml.myCopy(foto_link, tempfoto_link);
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(),
							"Ошибка при копировании файла: ID = " + foto_link,
							Toast.LENGTH_SHORT).show();
					foto = BitmapFactory.decodeResource(getResources(), R.drawable.new_user);
					String bResult = ml.persistImage(foto,tempfoto_link);
					if (!bResult.equals("Ok")) {
						Toast.makeText(getApplicationContext(),
								"Ошибка при сохранении Bitmap: ID = " + foto_link,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Returns the string array for a resource id. With configName "default" it reads the resource
	 * itself; otherwise it reads preference keys named after the resource entry with suffixes
	 * _index_0 to _index_99, keeping those present in order. Example: if only _index_0, _index_1
	 * and _index_3 exist, the result has three entries and the gap is skipped.
	 */
	public String[] fillArr(int array) {

		String[] resultArr;
		String localConfigName = settings.getString("configName", "default");
		if ( localConfigName.equals("default") ) {
			TypedArray typedArray = this.getResources().obtainTypedArray(array);
			resultArr = new String[typedArray.length()];
			for (int i = 0; i < typedArray.length(); i++) {
				resultArr[i] = typedArray.getString(i);
			}
			// Releases the TypedArray once its strings are copied out.
			typedArray.recycle();
		} else {
			// It's NOT default config

			String arrName = this.getResources().getResourceEntryName(array);
			String localIndexList = "";
			int localIndex = 0;
			String tempValue;

			for (int i = 0; i < 100; i++) {
				try {
					if ( settings.contains(arrName + "_index_" + i) ) {
						localIndex++;
						tempValue = settings.getString(arrName + "_index_" + i, "");
						// Values are joined with "=:=" and split back below; a value that itself
						// contains "=:=" would split into extra pieces and shift the later
						// entries.
						localIndexList = localIndexList + tempValue + "=:=";
					}
				} catch (Exception e) {}
			}

			resultArr = new String[localIndex];
			for (int i = 0; i < resultArr.length; i++) {
				// The limit -1 keeps trailing empty strings, so empty values still occupy their
				// slots.
				resultArr[i] = localIndexList.split("=:=",-1)[i];
			}
		}

		return resultArr;
	}

	/**
	 * Parses each entry as an int; a non-numeric entry throws NumberFormatException, which ends
	 * onCreate.
	 */
	public int[] fillArrToInt (String[] inputStringArr) {
		int[] result = new int[inputStringArr.length];
		for (int i = 0; i< inputStringArr.length; i++) {
			result[i] = Integer.parseInt(inputStringArr[i]);
		}
		return result;
	}

	/**
	 * Fills preference slots ach_0 to ach_93 with empty strings, then sets slot 1 to the name, 20
	 * to the service category and 21 to the force category, and slot 4 to element 28 of
	 * db.getNormativ for those two categories. Slots 20 and 21 are filled before slot 4 because
	 * its lookup reads them.
	 */
	void saveForAchAndEQ() {
		String[] ach = new String[94];
		for (int i = 0; i< ach.length;i++) {
			ach[i] = "";
			myLog(LOG_TAG,"ach["+i+"] = " + ach[i]);
		}

		ach[1] = sportsman;
		ach[20] = categVS;
		ach[21] = categForce;
		ach[4] = db.getNormativ( ach[21], ach[20] )[28];
		SharedPreferences.Editor editor = settings.edit();
		for (int i = 0; i< ach.length;i++) {
			editor.putString("ach_"+ Integer.toString(i), ach[i]);
		}
		editor.commit();

	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Current single user before the switch; defaults to this sportsman when the key is
		// absent.
		String sUserSinglePred;
		sUserSinglePred = settings.getString(S_SUSER_SINGLE, sportsman);
		int id = item.getItemId();

		// Each action first saves the previous single user under the TEMP key and installs this
		// sportsman, so the opened screen works on this person.
		if (id == R.id.action_person_normativy) {
			SharedPreferences.Editor e = settings.edit();
			e.putString(S_SUSER_SINGLE_TEMP, sUserSinglePred);
			e.putString(S_SUSER_SINGLE, sportsman);
			e.commit();
			myLog(LOG_TAG, "[action_person_nomativy]");

			Intent intent_ = new Intent(this, NormativView.class);
			intent_.putExtra(S_NORMATIVE_MODE, S_NORMATIVE_MODE_SINGE);
			intent_.putExtra(S_TITLE, getResources().getString(R.string.miMainMenuAllNormativs));
			// Started with startActivity, so onActivityResult gets no callback for this screen and
			// the TEMP key is not restored from it.
			this.startActivity(intent_);
			return true;
		}

		if (id == R.id.action_person_tests) {
			SharedPreferences.Editor e = settings.edit();
			e.putString(S_SUSER_SINGLE_TEMP, sUserSinglePred);
			e.putString(S_SUSER_SINGLE, sportsman);
			e.commit();
			myLog(LOG_TAG, "[action_person_tests]");

			Intent intent_ = new Intent(this, TestList.class);
			intent_.setAction("personView.Tests");

			// tvName holds an underlined SpannableString; toString gives the plain name that is
			// stored.
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("sportsman", tvName.getText().toString());
			editor.commit();

			intent_.putExtra(S_TITLE, getResources().getString(R.string.miMainMenuAllTests));
			// Its result code makes onActivityResult restore the previous single user.
			startActivityForResult(intent_, REQUEST_CODE_TESTLIST);
			return true;
		}

		if (id == R.id.action_person_achivements) {
			SharedPreferences.Editor e = settings.edit();
			e.putString(S_SUSER_SINGLE_TEMP, sUserSinglePred);
			e.putString(S_SUSER_SINGLE, sportsman);
			e.commit();
			myLog(LOG_TAG, "[action_person_achivements]");

			Intent intent_ = new Intent(this, TestList.class);
			intent_.setAction("personView.Achivements");

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("sportsman", tvName.getText().toString());
			editor.commit();

			// The ach_ keys must be written before the achievement list starts, since it is
			// launched right after.
			this.saveForAchAndEQ();
			intent_.putExtra(S_TITLE, getResources().getString(R.string.miMainMenuAllAchs));
			this.startActivityForResult(intent_, REQUEST_CODE_ACHIVEMENTLIST);

			return true;
		}

		if (id == R.id.action_person_charts) {
			SharedPreferences.Editor e = settings.edit();
			e.putString(S_SUSER_SINGLE_TEMP, sUserSinglePred);
			e.putString(S_SUSER_SINGLE, sportsman);
			e.commit();
			myLog(LOG_TAG, "[action_person_charts]");
			Intent intent_ = new Intent(this, BarPlotExampleActivity.class);
			this.startActivity(intent_);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.person_view, menu);
		return true;
	}

	/**
	 * Runs each time the menu is prepared; the four person actions are enabled only when nothing
	 * is marked unsaved and "base_ok" is true.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		m = menu;
		MenuItem itemNormativy = m.findItem(R.id.action_person_normativy);
		MenuItem itemTests = m.findItem(R.id.action_person_tests);
		MenuItem itemAchivements = m.findItem(R.id.action_person_achivements);
		MenuItem itemCharts = m.findItem(R.id.action_person_charts);

		if (unsaved_changes_approach) {
			Toast.makeText(getApplicationContext(), "Прежде чем продолжить необходимо сохранить изменения",
					Toast.LENGTH_SHORT).show();

			itemNormativy.setEnabled(false);
			itemTests.setEnabled(false);
			itemAchivements.setEnabled(false);
			itemCharts.setEnabled(false);
		} else {
			// These true values are overridden by the base_ok flag just below, so the end state
			// equals that flag.
			itemNormativy.setEnabled(true);
			itemTests.setEnabled(true);
			itemAchivements.setEnabled(true);
			itemCharts.setEnabled(true);

			boolean flag = settings.getBoolean("base_ok", false);
			itemNormativy.setEnabled(flag);
			itemTests.setEnabled(flag);
			itemAchivements.setEnabled(flag);
			itemCharts.setEnabled(flag);
			if (!flag) {
				Toast.makeText(getApplicationContext(), "Не выполнена инициализация системных таблиц",
						Toast.LENGTH_SHORT).show();
			}
		}

		return true;
	}

	/**
	 * Views and listeners are bound again on every resume, and the fields are reloaded from
	 * preferences that the dialogs may have changed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		myLog(LOG_TAG, "onResume()");

		tvBorn = (TextView) findViewById(R.id.tvBornPV);
		tvAgePV = (TextView) findViewById(R.id.tvAgePV);
		tvNadpisAge = (TextView) findViewById(R.id.tvNadpisAge);
		tvGender = (TextView) findViewById(R.id.tvGenderFP);
		tvGenderLabel = (TextView) findViewById(R.id.tvGenderFPLabel);
		tvCategVSDigital = (TextView) findViewById(R.id.tvCategVSDigital);
		tvCategVSDigitalLabel = (TextView) findViewById(R.id.tvCategVSDigitalLabel);
		tvCategForce = (TextView) findViewById(R.id.tvCategForceFP);
		tvCategForceLabel = (TextView) findViewById(R.id.tvCategForceFPLabel);
		tvName = (TextView) findViewById(R.id.tvNameFP);
		ivGetFoto = (ImageView) findViewById(R.id.ivGetFotoFP);
		ivFotoFP = (ImageView) findViewById(R.id.ivFotoFP);
		llGender = (LinearLayout) findViewById(R.id.llGenderFP);
		llCategVS = (LinearLayout) findViewById(R.id.llCategVSFP);
		llCategForce = (LinearLayout) findViewById(R.id.llCategForceFP);
		llFoto = (LinearLayout) findViewById(R.id.llFotoFP);
		llNameFN = (LinearLayout) findViewById(R.id.llNameFN);
		llPanelButtonFN = (LinearLayout) findViewById(R.id.llPanelButtonFN);
		llBornFP = (LinearLayout) findViewById(R.id.llBornFP);

		tvSave = (TextView) findViewById(R.id.tvSave);
		ibCancel = (ImageButton) findViewById(R.id.ibCancel);
		tvSave.setOnClickListener(oclOkCancel);
		ibCancel.setOnClickListener(oclOkCancel);

		tvBorn.setOnClickListener(oclListUniversal);
		tvAgePV.setOnClickListener(oclListUniversal);
		tvNadpisAge.setOnClickListener(oclListUniversal);
		tvGender.setOnClickListener(oclListUniversal);
		tvCategVSDigital.setOnClickListener(oclListUniversal);
		tvCategForce.setOnClickListener(oclListUniversal);
		tvGenderLabel.setOnClickListener(oclListUniversal);
		tvCategVSDigitalLabel.setOnClickListener(oclListUniversal);
		tvCategForceLabel.setOnClickListener(oclListUniversal);
		tvName.setOnClickListener(oclListUniversal);
		ivGetFoto.setOnClickListener(oclListUniversal);
		llGender.setOnClickListener(oclListUniversal);
		llCategVS.setOnClickListener(oclListUniversal);
		llCategForce.setOnClickListener(oclListUniversal);
		llFoto.setOnClickListener(oclListUniversal);

		settings = PreferenceManager.getDefaultSharedPreferences(this);
		String def = getResources().getConfiguration().locale.getLanguage();
		// An empty stored language means the device language; the chosen locale becomes the
		// default and is pushed into the base context's resources.
		String language = settings.getString("system_language", def);
		if (language.equals("")) language = def;

		myLocale = new Locale(language);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR) - 20;
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Default birth date is today's month and day twenty years back, zero-padded by adding 100
		// and dropping the first digit: March (month 2) gives 103, so "03", and day 7 gives 107,
		// so "07".
		String default_born = year + "-" + Integer.toString(month + 100 + 1).substring(1) + "-" + Integer.toString(day + 100).substring(1);

		// The fallback name uses sportsman_count, with 1 when that key is also missing.
		sportsman = settings.getString("sportsman","Имя спортсмена " + Integer.toString(settings.getInt("sportsman_count", 1)));
		gender = settings.getString("gender", MALE);
		// Same repair as in onCreate: a category missing from the current gender's list becomes
		// that list's first entry.
		if ( gender.equals(MALE) ) {
			categVS = settings.getString("categVS", CATEGS_VS_MALE[0]);
			boolean categ_is_correct = false;
			for (int i = 0; i < CATEGS_VS_MALE.length; i++) {
				if ( categVS.equals(CATEGS_VS_MALE[i]) ) {
					categ_is_correct = true;
				}
			}
			if ( ! categ_is_correct) {
				categVS = CATEGS_VS_MALE[0];
			}
		} else {
			categVS = settings.getString("categVS", CATEGS_VS_FEMALE[0]);
			boolean categ_is_correct = false;
			for (int i = 0; i < CATEGS_VS_FEMALE.length; i++) {
				if ( categVS.equals(CATEGS_VS_FEMALE[i]) ) {
					categ_is_correct = true;
				}
			}
			if ( ! categ_is_correct) {
				categVS = CATEGS_VS_FEMALE[0];
			}
		}

		categForce = settings.getString("categForce", CATEGS_FORCE[0]);
		born = settings.getString("born", default_born);
		//================================== Вывод на экран

		viewRefresh();
	}

	/**
	 * Takes a zero-based birth month. Today's fields are read before set() turns the calendar into
	 * the birth date, then full years are counted, minus one if this year's birthday is still
	 * ahead. Example: birth month 3 (April), today in month 2 (March) gives one year less; same
	 * month with today's day 5 and birth day 10 also gives one less. A future birth date yields 0.
	 */
	int getAge (int birthYear, int birthMonth, int birthDay) {
		int result;
		Calendar dateOfBirth = new GregorianCalendar();

		int thisYear = dateOfBirth.get(Calendar.YEAR);
		int thisMonth = dateOfBirth.get(Calendar.MONTH);
		int thisDay = dateOfBirth.get(Calendar.DAY_OF_MONTH);
		dateOfBirth.set(birthYear,birthMonth,birthDay);

		result = thisYear - dateOfBirth.get(Calendar.YEAR);

		if ( thisMonth < dateOfBirth.get(Calendar.MONTH) ) {
			result --;
		}

		if ( thisMonth == dateOfBirth.get(Calendar.MONTH)) {
			if ( thisDay < dateOfBirth.get(Calendar.DAY_OF_MONTH) ) {
				result --;
			}
		}
		if ( result < 0 ) {
			result = 0;
		}

		return result;
	}

	/**
	 * Computes the age from a "yyyy-MM-dd" string and returns the first category whose bound is
	 * strictly above it. Example: bounds {25, 30, 35} and age 27 give index 1; age 30 gives index
	 * 2. An age at or over every bound returns "".
	 */
	String getCategVSByBornAndGender (String s_born, String s_gender) {
		String result = "";
		int age = getAge(Integer.parseInt(s_born.split("-")[0]), (Integer.parseInt(s_born.split("-")[1])-1), Integer.parseInt(s_born.split("-")[2]) );

		if ( s_gender.equals(MALE) ) {
			for (int i=0; i < CATEGS_VS_MALE_VALUE_INT.length; i++) {
				if ( CATEGS_VS_MALE_VALUE_INT[i] > age) {
					result = CATEGS_VS_MALE[i];
					break;
				}
			}
		} else {
			for (int i=0; i < CATEGS_VS_FEMALE_VALUE_INT.length; i++) {
				if ( CATEGS_VS_FEMALE_VALUE_INT[i] > age) {
					result = CATEGS_VS_FEMALE[i];
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Returns true when the stored category differs from the one the age implies, and false when
	 * they match. If no bound exceeds the age the loop never breaks, and the result stays true.
	 */
	boolean compareBornAndCategVS() {
		boolean result = true;

		int age = getAge(Integer.parseInt(born.split("-")[0]), (Integer.parseInt(born.split("-")[1])-1), Integer.parseInt(born.split("-")[2]) );

		if ( gender.equals(MALE) ) {
			for (int i=0; i < CATEGS_VS_MALE_VALUE_INT.length; i++) {
				if ( CATEGS_VS_MALE_VALUE_INT[i] > age) {
					if ( CATEGS_VS_MALE[i].equals(categVS) ) {
						result = false; // Возрастные категории совпадают
					} else {
						result = true; // Возрастные категории НЕ совпадают
					}
					break;
				}
			}
		} else {
			for (int i=0; i < CATEGS_VS_FEMALE_VALUE_INT.length; i++) {
				if ( CATEGS_VS_FEMALE_VALUE_INT[i] > age) {
					if ( CATEGS_VS_FEMALE[i].equals(categVS) ) {
						result = false; // Возрастные категории совпадают
					} else {
						result = true; // Возрастные категории НЕ совпадают
					}
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Request codes; TESTLIST and ACHIVEMENTLIST trigger the single-user restore in
	 * onActivityResult.
	 */
	final int REQUEST_CODE_CAMERA_CAPTURE = 101;
	final int REQUEST_CODE_CAMERA_CROP = 102;
	final int REQUEST_CODE_PICK_IMAGE = 103;
	final int REQUEST_CODE_TESTLIST = 104;
	final int REQUEST_CODE_ACHIVEMENTLIST = 105;


	/**
	 * Save and Cancel in the action bar. Dialog listeners already committed every edit to
	 * preferences, so Cancel only closes the screen without a result, and the preference values
	 * stay changed.
	 */
	View.OnClickListener oclOkCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			myLog(LOG_TAG, "oclOkCancel()");
			switch (v.getId()) {
				case R.id.tvSave:

					SharedPreferences.Editor e0 = settings.edit();
					// Clears never_set_person once any profile has been saved.
					e0.putBoolean("never_set_person", false);
					e0.commit();
					String timeStamp = new SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ss").format(Calendar.getInstance().getTime());

					String tempfoto_link = settings.getString("tempfoto_path", "");
					// The saved photo gets a new timestamped name, such as "yyyy-MM-dd_HH-mm-ss",
					// under the work and images folders of storageDir; this local path shadows the
					// foto_link field.
					String foto_link =  storageDir + "/" +
							getResources().getString(R.string.work_dirname) + "/" +
							getResources().getString(R.string.images_dirname) + "/" + timeStamp;

					// The temporary photo is copied only with enabled_by_permission; a failed copy
					// writes the default drawable to the new path. The path is put into the result
					// intent in both cases.
					if ( settings.getBoolean("enabled_by_permission",false) ) {
						try {
							ml.myCopy(tempfoto_link, foto_link);
						} catch (IOException e) {
							Toast.makeText(getApplicationContext(),
									"Ошибка при копировании файла: ID = " + timeStamp,
									Toast.LENGTH_SHORT).show();
							foto = BitmapFactory.decodeResource(getResources(), R.drawable.new_user);
							String bResult = ml.persistImage(foto, foto_link);
							if ( ! bResult.equals("Ok")) {
								Toast.makeText(getApplicationContext(),
										"Ошибка при сохранении Bitmap: ID = " + timeStamp,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					Intent intent = new Intent();
					intent.putExtra("ID_person",ID_person);
					intent.putExtra("gender",gender);
					intent.putExtra("sportsman",sportsman);
					intent.putExtra("sportsman_as_in_db",sportsman_as_in_db);
					intent.putExtra("categVS",categVS);
					intent.putExtra("categForce", categForce);
					intent.putExtra("born", born);
					intent.putExtra("foto_link",foto_link);

					// The result must be set before finish() for the caller to receive it;
					// saveForAchAndEQ refreshes the ach_ keys with the final values.
					setResult(RESULT_OK, intent);
					saveForAchAndEQ();
					finish();
					break;
				case R.id.ibCancel:
					finish();
					break;
			}
		}
	};

	/**
	 * Routes taps on labels, values and layouts to the date picker or to the matching managed
	 * dialog.
	 */
	View.OnClickListener oclListUniversal = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			myLog(LOG_TAG, "oclListUniversal()");
			myLog(LOG_TAG, "gender = " + gender);

			switch (v.getId()) {
				// the age fields open the birth date picker too
				case R.id.tvAgePV:
				case R.id.tvNadpisAge:
				case R.id.tvBornPV:
					// The picker is built with a default date and then moved by updateDate to the
					// date shown in tvBorn, which must therefore hold "yyyy-MM-dd".
					final Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR) - 20;
					int month = c.get(Calendar.MONTH);
					int day = c.get(Calendar.DAY_OF_MONTH);
					dpd = new DatePickerDialog(PersonView.this,
							new DatePickerDialog.OnDateSetListener() {

								public void onDateSet(DatePicker view, int year, int monthOfYear,
													  int dayOfMonth) {
									// monthOfYear is zero-based, so it is incremented and
									// zero-padded: month 0 becomes "01".
									String temp_month = Integer.toString(monthOfYear + 100 + 1).substring(1);
									String temp_day = Integer.toString(dayOfMonth + 100).substring(1);
									born = year + "-" + temp_month + "-" + temp_day;

									SharedPreferences.Editor editor;
									editor = settings.edit();
									editor.putString("born", born);
									editor.commit();

									tvBorn.setText(born);
									// getAge takes the zero-based month, so monthOfYear is passed
									// unchanged.
									tvAgePV.setText(Integer.toString(getAge(year, monthOfYear,dayOfMonth)));
									// установлена дата


									//Проверяем возрастную категорию
									boolean skipAlert = settings.getBoolean("bSkipAlert_BirthdayApproach", false);
									if ( ! skipAlert ) {
										if ( compareBornAndCategVS() ) {
											// removeDialog drops the cached managed dialog, so
											// onCreateDialog rebuilds it with the new birth date,
											// age and suggested category.
											removeDialog(DIALOG_SET_CATEGVS_BY_BORN);
											showDialog(DIALOG_SET_CATEGVS_BY_BORN);
										}
									}
								}
							}, year, month, day);

					dpd.setTitle("Дата рождения");
					// The picker itself is the button listener, so Apply reaches onDateSet through
					// the picker's own handling.
					dpd.setButton(DialogInterface.BUTTON_POSITIVE, "Применить", dpd);
					dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Отмена", dpd);

					String date_split[] = tvBorn.getText().toString().split("-");
					year = Integer.parseInt(date_split[0]);
					month = Integer.parseInt(date_split[1]) - 1;
					day = Integer.parseInt(date_split[2]);
					// initialize datepicker with current date
					dpd.updateDate(year, month, day);
					dpd.show();
					break;

				case R.id.tvGenderFP:
				case R.id.tvGenderFPLabel:
					showDialog(DIALOG_GENDER);
					break;
				case R.id.tvCategVSDigital:
				case R.id.tvCategVSDigitalLabel:
					myLog(LOG_TAG, "gender.equals(MALE) = " + gender.equals(MALE));
					myLog(LOG_TAG, "gender.equals(FEMALE) = " + gender.equals(FEMALE));
					// The service-category list shown depends on the current gender; the two
					// checks are separate, so a gender matching neither code opens nothing.
					if (gender.equals(MALE)) {
						showDialog(DIALOG_CATEG_VS_MALE);

					}
					if (gender.equals(FEMALE)) {
						showDialog(DIALOG_CATEG_VS_FEMALE);
					}

					break;
				case R.id.tvCategForceFP:
				case R.id.tvCategForceFPLabel:
					showDialog(DIALOG_CATEG_FORCE);
					break;
				case R.id.tvNameFP:
					showDialog(DIALOG_NAME);
					break;
				case R.id.ivGetFotoFP:
					showDialog(DIALOG_GET_FOTO);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Runs once per id until removeDialog; each call starts from a new builder in the shared adb
	 * field, and the built dialog is cached by the activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		myLog(LOG_TAG, "onCreateDialog()");
		adb = new AlertDialog.Builder(this);


		// Builds the age warning from preference values rather than fields, showing name, birth
		// date, gender, age, today's date and the category suggested for that age.
		if (id == DIALOG_SET_CATEGVS_BY_BORN) {
			LayoutInflater inflater;
	
			
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			String today = year + "-" + Integer.toString(month + 100 + 1).substring(1)
					+ "-" + Integer.toString(day + 100).substring(1);
			
			inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.dialog_set_birthday, null);
			

			chbSkipAlertDSB = (CheckBox) view.findViewById(R.id.chbSkipAlertDSB);

			TextView tvSporsman = (TextView) view.findViewById(R.id.tvSporsmanDSB);
			tvSporsman.setText(settings.getString("sportsman", ""));

			TextView tvBorn = (TextView) view.findViewById(R.id.tvBornDSB);
			tvBorn.setText(settings.getString("born", ""));

			TextView tvGender = (TextView) view.findViewById(R.id.tvGenderDSB);
			tvGender.setText(settings.getString("gender", ""));

			// The same birth date is read three times with the resource default; a missing key
			// parses that default.
			int age = getAge(Integer.parseInt(settings.getString("born", getResources().getString(R.string.s_default_born)).split("-")[0]),
					(Integer.parseInt(settings.getString("born", getResources().getString(R.string.s_default_born)).split("-")[1]) - 1),
					Integer.parseInt(settings.getString("born", getResources().getString(R.string.s_default_born)).split("-")[2]));

			TextView tvAge = (TextView) view.findViewById(R.id.tvAgeDSB);
			tvAge.setText(Integer.toString(age));

			TextView tvNow = (TextView) view.findViewById(R.id.tvNowDSB);
			tvNow.setText(today);

			// An empty or unknown gender code selects the female list inside
			// getCategVSByBornAndGender.
			String categVSByBorn = getCategVSByBornAndGender(settings.getString("born", ""),
					settings.getString("gender", ""));

			TextView tvCategVS = (TextView) view.findViewById(R.id.tvCategVSDSB);
			tvCategVS.setText(categVSByBorn);

			


					adb.setTitle("Предупреждение");
					adb.setView(view)
						.setPositiveButton("Ok",
								new android.content.DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String s="";
								SharedPreferences.Editor e = settings.edit();
								e = settings.edit();
								e.putBoolean("bSkipAlert_BirthdayApproach", chbSkipAlertDSB.isChecked());
								e.commit();
								dismissDialog(DIALOG_SET_CATEGVS_BY_BORN);

								categVS = getCategVSByBornAndGender(born,gender);
								e = settings.edit();
								e.putString("categVS", categVS);
								e.commit();
								unsaved_changes_approach = true;
								if (gender.equals(MALE)) {
									for (int i=0; i <CATEGS_VS_MALE.length; i++){
										if (CATEGS_VS_MALE[i].equals(categVS)) {
											tvCategVSDigital.setText(CATEGS_VS_MALE_DIGITAL[i]);
											s = CATEGS_VS_MALE_DIGITAL[i];
										}
									}
								} else {
									for (int i=0; i <CATEGS_VS_FEMALE.length; i++){
										if (CATEGS_VS_FEMALE[i].equals(categVS)) {
											tvCategVSDigital.setText(CATEGS_VS_FEMALE_DIGITAL[i]);
											s = CATEGS_VS_FEMALE_DIGITAL[i];
										}
									}
								}
								
								viewRefresh();
								Toast.makeText(getApplicationContext(), "Установлена категория " + s ,
										Toast.LENGTH_SHORT).show();

							}
						})
						.setNegativeButton(getResources().getString(R.string.btn_otmena),
								new android.content.DialogInterface.OnClickListener() {


							@Override
							public void onClick(DialogInterface dialog, int which) {

								String s = "";
								SharedPreferences.Editor e = settings.edit();
								e = settings.edit();
								e.putBoolean("bSkipAlert_BirthdayApproach",
										chbSkipAlertDSB.isChecked());
								e.commit();
								dismissDialog(DIALOG_SET_CATEGVS_BY_BORN);
								
								if (gender.equals(MALE)) {
									for (int i=0; i < CATEGS_VS_MALE.length; i++) {
										if(CATEGS_VS_MALE[i].equals(categVS)) {
											tvCategVSDigital.setText(CATEGS_VS_MALE_DIGITAL[i]);
											s = CATEGS_VS_MALE_DIGITAL[i];
										}
									}
								} else {
									for (int i=0; i < CATEGS_VS_FEMALE.length; i++) {
										if(CATEGS_VS_FEMALE[i].equals(categVS)) {
											tvCategVSDigital.setText(CATEGS_VS_FEMALE_DIGITAL[i]);
											s = CATEGS_VS_FEMALE_DIGITAL[i];
										}
									}									
								}
									
								Toast.makeText(getApplicationContext(), 
										"Оставлена возрастная категория " + s ,
										Toast.LENGTH_SHORT).show();
							}
						});

			// With the skip flag already set, null is returned instead of a dialog.
			boolean flag = settings.getBoolean("bSkipAlert_BirthdayApproach", false);
			if ( flag ) {
				return null;
			}
		} 

		// Prompt shown before the birth date picker.
		if (id == DIALOG_PREPARE_TO_SET_BIRTHDAY) {


					adb.setTitle("Внимание");
					adb.setMessage("Сейчас появиться диалог, в котором нужно выбрать дату рождения спортсмена и нажать \"Применить\".");
					adb.setNegativeButton("Далее", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// performClick only opens the picker; the chosen date arrives later in
					// onDateSet, so the category on the next line is computed from born as it
					// stood before the pick.
					tvBorn.performClick();

					categVS = getCategVSByBornAndGender(born,gender);

					dismissDialog(DIALOG_PREPARE_TO_SET_BIRTHDAY);
				}
			});
		}
		
		

		if (id == DIALOG_GENDER) {
					// Item order must match genderClickListener: 0 is male, 1 is female. This
					// local array shadows the gender field.
					final String[] gender = {"Мужской", "Женский"};
					adb.setTitle("Выбор пола");
					adb.setItems(gender, genderClickListener);
					adb.setNegativeButton("Отмена", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(DIALOG_GENDER);
						}
					});
		}
		if (id == DIALOG_CATEG_FORCE) {
					adb.setTitle("Выбор категории войск");
					adb.setItems(CATEGS_FORCE, categForceClickListener);
					adb.setNegativeButton("Отмена", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(DIALOG_CATEG_FORCE);
						}
					});
		}
		if (id == DIALOG_CATEG_VS_MALE) {
					adb.setTitle("Выбор категории военнослужащего");
					// Both service-category dialogs share categVSClickListener, which picks the
					// list by the current gender, matching the list shown here.
					adb.setItems(CATEGS_VS_MALE, categVSClickListener);
					adb.setNegativeButton("Отмена", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(DIALOG_CATEG_VS_MALE);
						}
					});
		}
		if (id == DIALOG_CATEG_VS_FEMALE) {
					adb.setTitle("Выбор категории военнослужащего женского пола");
					adb.setItems(CATEGS_VS_FEMALE, categVSClickListener);
					adb.setNegativeButton("Отмена", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(DIALOG_CATEG_VS_FEMALE);
						}
					});
		}
		if (id == DIALOG_GET_FOTO) {
					// Item 0 opens the gallery, item 1 restores the default image;
					// fotoClickListener relies on this order.
					final String[] fotoItems = {"Выбрать фото","Фото по умолчанию"};
					adb.setTitle("Выбор изображения спортсмена");
					adb.setItems(fotoItems, fotoClickListener);
					adb.setNegativeButton("Отмена", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(DIALOG_GET_FOTO);
						}
					});
		}
		if (id == DIALOG_NAME) {
					// The EditText is kept in a field so the focus listener added after create()
					// can reach it; the cursor starts at the end of the name.
					et = new EditText(this);
					et.setText(sportsman);
					int pos = et.length();
					Editable etext = et.getText();
					Selection.setSelection(etext, pos);

					adb.setView(et)
							.setCancelable(false).setPositiveButton("Применить",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Names containing '#' are refused with a message, and the
									// name stays unchanged.
									if (et.getText().toString().contains("#")) {
										Toast.makeText(getApplicationContext(),
												"Использование спецсимвола решетки (#) недопустимо.\n ",
												Toast.LENGTH_SHORT).show();
									} else {
										String inputName = et.getText().toString();
										// An empty entry is replaced by a fixed placeholder name
										// before the checks.
										if (inputName.equals("")) {
											inputName = "Пусто";
										}
										// Re-entering the current name does nothing; a new name is
										// accepted only when checkTableForValue returns 0 for it.
										if (!inputName.equals(sportsman)) {
											if (db.checkTableForValue(TABLE_PERSONES,KEY_FIRSTNAME, inputName) != 0) {
												Toast.makeText(getApplicationContext(),
														"Спортсмен с именем (" + inputName
																+ ") уже в базе есть.\nВыберите другое имя. ",
														Toast.LENGTH_SHORT).show();
											} else {
												sportsman = inputName;
												SharedPreferences.Editor editor = settings.edit();
												editor.putString("sportsman", sportsman);
												editor.commit();
												tvName.setText(sportsman);
												// The name is shown underlined, as in viewRefresh.
												SpannableString content = new SpannableString(tvName.getText());
												content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
												tvName.setText(content);
												dismissDialog(DIALOG_NAME);
												unsaved_changes_approach = true;
											}
										}
									}
								}
							}).setNegativeButton("Отмена", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(DIALOG_NAME);
						}
					});
		}

		dialog = adb.create();
		// Divider styling applies to list dialogs; for dialogs without a list the call throws, and
		// that exception is ignored.
		try {
			dialog.getListView().setDividerHeight(4);
			dialog.getListView().setDivider(getResources().getDrawable(R.drawable.blackline));
		} catch (Exception e) {}
		// Forces the soft keyboard to show once the name field gets focus.
		if (id==DIALOG_NAME) {
			final AlertDialog nameDialog = dialog;
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
									if (hasFocus) {
										nameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
									}
								}
					});
		}
		return dialog;
	}

	/**
	 * which indexes CATEGS_FORCE, the array given to setItems; choosing the current category
	 * changes nothing and leaves the unsaved flag alone.
	 */
	android.content.DialogInterface.OnClickListener categForceClickListener = new android.content.DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			myLog(LOG_TAG, "which = " + which);
			String categForcePred = categForce;
			categForce = CATEGS_FORCE[which];
			if (!categForcePred.equals(categForce)) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("categForce", categForce);
				editor.commit();
				myLog(LOG_TAG, "categForce = {" + categForce + "}");
				unsaved_changes_approach = true;
				viewRefresh();
			}
		}
	};

	/**
	 * which indexes the list of the current gender, the same list that opened the dialog; a change
	 * is committed, flagged unsaved and redrawn.
	 */
	android.content.DialogInterface.OnClickListener categVSClickListener = new android.content.DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			myLog(LOG_TAG, "which = " + which);
			String categVSPred = categVS;
			if (gender.equals(MALE)) {
				categVS = CATEGS_VS_MALE[which];
			}
			if (gender.equals(FEMALE)) {
				categVS = CATEGS_VS_FEMALE[which];
			}

			if (!categVSPred.equals(categVS)) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("categVS", categVS);
				editor.commit();
				myLog(LOG_TAG, "categVS = {" + categVS + "}");
				unsaved_changes_approach = true;
				viewRefresh();
			}
		}
	};

	/**
	 * A gender change resets the service category to the first entry of the new gender's list,
	 * because the old name belongs to the other list.
	 */
	android.content.DialogInterface.OnClickListener genderClickListener = new android.content.DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			myLog(LOG_TAG, "which = " + which);
			String genderPred = gender;
			if (which == 0)
				gender = "М";
			if (which == 1)
				gender = "Ж";
			if (!genderPred.equals(gender)) {

				if (gender.equals(MALE)) {
					categVS = CATEGS_VS_MALE[0];
				}
				if (gender.equals(FEMALE)) {
					categVS = CATEGS_VS_FEMALE[0];
				}

				SharedPreferences.Editor editor = settings.edit();
				editor.putString("gender", gender);
				editor.putString("categVS", categVS);
				editor.commit();
				myLog(LOG_TAG, "gender = {" + gender + "}");
				myLog(LOG_TAG, "categVS = {" + categVS + "}");

				unsaved_changes_approach = true;
				viewRefresh();
			}
		}
	};

	/**
	 * Gallery choice returns through onActivityResult with PICK_IMAGE_CODE; the default choice
	 * writes the drawable into the temporary file, which viewRefresh then reads back.
	 */
	android.content.DialogInterface.OnClickListener fotoClickListener = new android.content.DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			myLog(LOG_TAG, "which = " + which);
			String genderPred = gender;
			//Выбрать фото
			if (which == 0) {
				Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
				gallery.setType("image/*");
				startActivityForResult(gallery, PICK_IMAGE_CODE);

			}

			//Фото по умолчанию
			if (which == 1) {

				String tempfoto_link = settings.getString("tempfoto_path", "");
				foto = BitmapFactory.decodeResource(getResources(), R.drawable.new_user);
				String bResult = ml.persistImage(foto,tempfoto_link);
				if ( ! bResult.equals("Ok")) {
					Toast.makeText(getApplicationContext(),
							"Ошибка при сохранении Bitmap: ID = " + tempfoto_link,
							Toast.LENGTH_SHORT).show();
				}
				viewRefresh();
			}
		}
	};

	/**
	 * Shows the keyboard for a view. If the view is on screen it happens at once; otherwise it
	 * waits for attachment, posts the focus request so it runs after layout, and the listener
	 * removes itself on attach or detach.
	 */
	public static void showVirtualKeyboard(Context context, final View view) {
		if (context != null) {
			final InputMethodManager inputMethodManager
					= (InputMethodManager)
					context.getSystemService(Context.INPUT_METHOD_SERVICE);
			view.clearFocus();
			if (view.isShown()) {
				inputMethodManager.showSoftInput(view, 0);
				view.requestFocus();
			} else {
				view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					@Override
					public void onViewAttachedToWindow(View v) {
						view.post(new Runnable() {
							@Override
							public void run() {
								view.requestFocus();
								inputMethodManager.showSoftInput(view, 0);
							}
						});
						view.removeOnAttachStateChangeListener(this);
					}

					@Override
					public void onViewDetachedFromWindow(View v) {
						view.removeOnAttachStateChangeListener(this);
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		String idPref;

		// Runs whatever the result code: the parked previous user goes back to S_SUSER_SINGLE, and
		// this sportsman goes to the TEMP key.
		if ((requestCode == REQUEST_CODE_ACHIVEMENTLIST) || (requestCode == REQUEST_CODE_TESTLIST)) {
			idPref = settings.getString(S_SUSER_SINGLE_TEMP, sportsman);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(S_SUSER_SINGLE, idPref);
			editor.putString(S_SUSER_SINGLE_TEMP, sportsman);
			editor.commit();
		}

		if ((resultCode == RESULT_OK) && (requestCode == PICK_IMAGE_CODE)){

			if (imageReturnedIntent == null) {
				Toast.makeText(this,"Ошибка при выборе изображения",
						Toast.LENGTH_SHORT).show();
			} else {
				picUri = imageReturnedIntent.getData();
				intent_for_set_image_to_db = imageReturnedIntent;

				Uri selectedImage = imageReturnedIntent.getData();
				try {
					int w = getWindowManager().getDefaultDisplay().getWidth();
					int h = getWindowManager().getDefaultDisplay().getHeight();
					int rotation = getWindowManager().getDefaultDisplay().getOrientation();
					// The full image is loaded first; the next steps replace it with a downsampled
					// decode from the file path.
					foto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					String selectedPath = getRealPathFromURI(selectedImage, this);
					// A bounds-only decode fills outWidth and outHeight for calculateInSampleSize,
					// with the screen size as target.
					Bitmap bitmapNull = BitmapFactory.decodeFile(selectedPath, options);
					options.inSampleSize = calculateInSampleSize(options, w, h);
					options.inJustDecodeBounds = false;
					String newPath = getRealPathFromURI(selectedImage, this);
					foto = BitmapFactory.decodeFile(newPath, options);
					try {
						String filePath = getRealPathFromURI(selectedImage, this);
						ExifInterface exif;
						exif = new ExifInterface(filePath);
						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						Matrix matrix;

						matrix = new Matrix();
						// EXIF orientation 6, 3 and 8 are turned upright by 90, 180 and 270
						// degrees; other values keep the image as decoded.
						if (orientation == 6) {
							matrix.postRotate(90);
						} else if (orientation == 3) {
							matrix.postRotate(180);
						} else if (orientation == 8) {
							matrix.postRotate(270);
						}
						foto = Bitmap.createBitmap(foto, 0, 0, foto.getWidth(), foto.getHeight(), matrix, true);
					} catch (Exception e) {
						Toast.makeText(this,"Ошибка при выборе изображения (проверьте доступ).",
								Toast.LENGTH_SHORT).show();
						foto = BitmapFactory.decodeResource(getResources(), R.drawable.new_user);
						picUri = null;
					}
					try {
						ivFotoFP.setImageBitmap(foto);
					} catch (Exception e) {
						Toast.makeText(this,"Неизвестная ошибка при обработке изображения. Попробуйте выбрать другое изображение.",
								Toast.LENGTH_SHORT).show();
					}
					// The picked or fallback image goes into the temporary file; Save later copies
					// that file to its permanent place.
					String tempfoto_link = settings.getString("tempfoto_path", "");
					String bResult = ml.persistImage(foto,tempfoto_link);
					if ( ! bResult.equals("Ok")) {
						Toast.makeText(getApplicationContext(),
								"Ошибка при сохранении Bitmap: ID = " + tempfoto_link,
								Toast.LENGTH_SHORT).show();
					}
				} catch (IOException e) {
					Toast.makeText(this, "Ошибка при выборе изображения",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Starts from the URI's own path as a fallback. Reads column 0 of the first row, keeps the
	 * text after the last ':' as an id (for example "image:42" gives "42"), then reads the "_data"
	 * column of the external image with that _ID. Any exception closes the cursor and returns the
	 * current result.
	 */
	public static String getRealPathFromURI(Uri contentUri, Context context) {
		String result = contentUri.getPath();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(contentUri,
					null, null, null, null);
			cursor.moveToFirst();
			int idx = 0;
			String externalDocumentId = cursor.getString(idx);
			String path = externalDocumentId.substring(externalDocumentId.lastIndexOf(":") + 1);
			cursor.close();
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{path}, null);
			cursor.moveToFirst();
			int index = cursor.getColumnIndex("_data");
			result = cursor.getString(index);
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) cursor.close();
		}
		return result;
	}

	/**
	 * Starting at 1, doubles the factor while half of both dimensions still exceed the target.
	 * Then it keeps doubling until the pixel estimate fits twice the target area. Example:
	 * 4000x3000 with a 1000x1000 target gives 2 in the first loop, an estimate of 6,000,000
	 * against a cap of 2,000,000, then 4 and 8, so the result is 8.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Реальные размеры изображения
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Вычисляем наибольший inSampleSize, который будет кратным двум
			// и оставит полученные размеры больше, чем требуемые
			while ((height / 2 / inSampleSize) > reqHeight
					&& (width / 2 / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}

			long totalPixels = width * height / inSampleSize;

			// Анологично - реальное количество пикселей в два раза больше получаемого
			final long totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (totalPixels > totalReqPixelsCap) {
				inSampleSize *= 2;
				totalPixels /= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Redraws every field from the current values, maps categories to their codes through the
	 * parallel arrays, loads the photo, and may raise the age warning. A category not found in its
	 * list leaves the label's previous text.
	 */
	void viewRefresh () {
		myLog(LOG_TAG, "viewRefresh()");

		tvGender.setText(gender);
		tvName.setText(sportsman);
		tvBorn.setText(born);
		// born is split into year, zero-based month and day for getAge; a malformed string throws
		// here.
		int age = getAge(Integer.parseInt(born.split("-")[0]),
				(Integer.parseInt(born.split("-")[1])-1), Integer.parseInt(born.split("-")[2]));
		tvAgePV.setText(Integer.toString(age));

		if (novenikiy) novenikiy = false;

		for (int i = 0; i < CATEGS_FORCE.length; i++) {
			if (CATEGS_FORCE[i].equals(categForce)) {
				tvCategForce.setText(CATEGS_FORCE_CODE[i]);
			}
		}

		if (gender.equals(MALE)) {
			for (int i = 0; i < CATEGS_VS_MALE.length; i++) {
				if (CATEGS_VS_MALE[i].equals(categVS)) {
					tvCategVSDigital.setText(CATEGS_VS_MALE_DIGITAL[i]);
				}
			}
		} else {
			for (int i = 0; i < CATEGS_VS_FEMALE.length; i++) {
				if (CATEGS_VS_FEMALE[i].equals(categVS)) {
					tvCategVSDigital.setText(CATEGS_VS_FEMALE_DIGITAL[i]);
				}
			}
		}

		// анимация элементов
		Animation a1 = AnimationUtils.loadAnimation(this, R.anim.person_buttons_blink);
		Animation a2 = AnimationUtils.loadAnimation(this, R.anim.person_button_name_blink);
		boolean bWithAnimation = settings.getBoolean("bAnimationEnabled", true);
		if (bWithAnimation) {
			llGender.startAnimation(a1);
			llCategVS.startAnimation(a1);
			llCategForce.startAnimation(a1);
			llNameFN.startAnimation(a2);
			llBornFP.startAnimation(a1);
		}

		// Underlines the whole name.
		SpannableString content = new SpannableString(tvName.getText());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		tvName.setText(content);

		// With enabled_by_permission the photo comes from the temporary file, and any read or
		// decode failure shows the default drawable; without it the photo area is hidden.
		if (settings.getBoolean("enabled_by_permission",false)) {

			llFoto.setVisibility(View.VISIBLE);
			if (bWithAnimation) {
				llFoto.startAnimation(a1);
			}

			String tempfoto_link = settings.getString("tempfoto_path", "");
			byte[] file = null;
			try {
				file = ml.getByteFromFile(tempfoto_link);
				foto = BitmapFactory.decodeByteArray(file, 0, file.length);
			} catch (Exception e) {
				foto = BitmapFactory.decodeResource(getResources(), R.drawable.new_user);
				Toast.makeText(getApplicationContext(),
						"Ошибка при получении изображения",
						Toast.LENGTH_SHORT).show();
			}
			ivFotoFP.setImageBitmap(foto);
		} else {
			foto = BitmapFactory.decodeResource(getResources(), R.drawable.new_user);
			ivFotoFP.setImageBitmap(foto);
			llFoto.setVisibility(View.INVISIBLE);
		}

		// Unless the user chose to skip warnings, a mismatch between age and category reopens the
		// rebuilt warning dialog. When the screen was opened with callFromBornList, only a hint is
		// shown.
		if (!settings.getBoolean("bSkipAlert_BirthdayApproach", false)) {
			if (!settings.getBoolean("callFromBornList", false)) {
				if (compareBornAndCategVS()) {
					removeDialog(DIALOG_SET_CATEGVS_BY_BORN);
					showDialog(DIALOG_SET_CATEGVS_BY_BORN);
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Установите возрастную категорию, соответствующую возрасту",
							Toast.LENGTH_SHORT).show();
    		}
		}

		// callFromBornList is cleared after each redraw, so it affects only the first refresh
		// after being set.
		SharedPreferences.Editor editor1 = settings.edit();
		editor1.putBoolean("callFromBornList", false);
		editor1.commit();
	}

	/**
	 * Scales to exactly newWidth by newHeight, independent of aspect ratio, then recycles the
	 * input, so callers must not use bm afterwards.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

		bm.recycle();
		return resizedBitmap;
	}

	@Override
	public void onDestroy() {
		myLog(LOG_TAG, "onDestroy()");
		// Closes the date picker if one was created; any exception, such as none existing, is
		// ignored. The database handler is closed after super.onDestroy.
		try {dpd.dismiss();}
		catch (Exception e) {}
		super.onDestroy();
		db.close();
	}

	/**
	 * Maps the MyTheme preference to a style: "1", "2" and "3" set a theme, while "0" or a missing
	 * key keeps the default; this must run before super.onCreate.
	 */
	public void initTheme(){
		String theme = settings.getString("MyTheme", "0");
		if ( theme.equals("0")) {
		}

		if ( settings.getString("MyTheme", "0").equals("1") ) {
			setTheme(R.style.AppCompat);
		}

		if ( settings.getString("MyTheme", "0").equals("2") ) {
			setTheme(R.style.BlackTheme);
		}

		if ( settings.getString("MyTheme", "0").equals("3") ) {
			setTheme(R.style.LightTheme);
		}
	}

	public void myLog(String LABEL, String SOME_STRING) {
	}
}
