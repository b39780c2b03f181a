/*
 * Shows a grid of values from one record returned by db.getNormativ for the current force category
 * and serviceman category, and lets the user change the gender and both categories. onCreate fills
 * the label and code arrays through fillArr, from resources or from a preference-stored
 * configuration, and takes the starting selection from preferences in full mode or from the
 * person's database row in single mode. onResume binds every view, applies the chosen locale and
 * calls viewRefresh, which turns the selection into codes, loads the record and fills, colours and
 * bolds the cells. The three dialog listeners change the selection, commit it to the default
 * SharedPreferences and call viewRefresh again, so gender, categForce, categVS and categForceCode
 * are state shared by all of them.
 */
package ru.dravetra.nagrudnomer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.LruCache;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.Locale;

/**
 * Single activity holding all state in fields; onCreate must run before onResume because
 * viewRefresh relies on the arrays and selection strings set there.
 */
public class NormativView extends AppCompatActivity {
	/**
	 * Last dialog built by onCreateDialog, with the builder reused for each new dialog id.
	 */
	AlertDialog dialog;
	AlertDialog.Builder adb;
	AdapterHelper ah;
	TypedArray TempArray;
	TextView tvGender, tvCategForce;
	/**
	 * Grid cells filled from fixed indexes of normativ in viewRefresh; the cells whose names end
	 * in 3, 4 or 5 form the groups bolded together when normativ[28] equals that digit.
	 */
	TextView tv05FN, tv04FN, tv03FN, tv15FN, tv14FN, tv13FN, tv25FN, tv24FN, tv23FN, tv35FN, tv34FN, tv33FN, tv31FN, tv41FN, tv51FN, tv43FN, tv53FN, tv63FN, 
	tv44FN, tv54FN, tv64FN, tv45FN, tv55FN, tv65FN;
	/**
	 * Both rows get background colours from MAKES_COLORS entries 0 to 6 when the bColoredMakes
	 * preference is on.
	 */
	TextView tvMake50, tvMake51, tvMake52, tvMake53, tvMake54, tvMake55, tvMake56;
	TextView tvLevel0, tvLevel1, tvLevel2, tvLevel3, tvLevel4, tvLevel5, tvLevel6;
	/**
	 * The ...CNV views show the plain names of the selection, while tvCategVS, tvCategVSDigitalFN
	 * and tvCategForce show the matching code values.
	 */
	TextView tvCategVS, tvCategVSDigitalFN, tvGenderCNV, tvCategForceCNV, tvCategVS_CNV;
	TextView tvPorogFN, tvCountUprFN;
	TextView tvSave, tvName, tvUpr, tvInfo, tvEdIzm, tvBorn;
	TextView tvSilaFN, tvBystrotaFN, tvLovkostFN, tvVinoslFN, tvVPNFN, tvSimpleColorFN;
	TextView tvSilaInfoFN, tvBystrotaInfoFN, tvLovkostInfoFN, tvVinoslInfoFN, tvVPNInfoFN;
	
	ImageButton ibCancel;
	ImageView ivFotoFP, ivGetFoto;
	LinearLayout llCategForce, llCategVS, llGender;
	
	ExpandableListView elvMain;
	
    SimpleExpandableListAdapter adapter;

    /**
     * Only KEY_CATEGVS and KEY_CATEGFORCE are read, lower-cased, as column names for
     * db.getFieldByPersonName.
     */
    private static final String KEY_PERSONNUMBER = "personnumber";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_CATEGFORCE = "categforce";
    private static final String KEY_CATEGVS = "categvs";
    private static final String KEY_BIRTHDAY = "birthday";

    /**
     * gender, categForce and categVS hold the current selection as display names; viewRefresh, the
     * dialog listeners and the preferences all exchange them in that form.
     */
    String categForce, categVS, ID_person, sportsman, categForceCode, sCountUprFN, gender, born, mode;
	/**
	 * Text colours copied in onResume from two layout views and then used to reset and to
	 * highlight grid cells.
	 */
	ColorStateList simpleColor, markColor;
	SharedPreferences settings;

	/**
	 * Name arrays are index-aligned with the matching _CODE and _DIGITAL arrays, so the position
	 * of a name in one array selects its code in the others.
	 */
	String [] CATEGS_FORCE;
	String [] CATEGS_VS_MALE;
	String [] CATEGS_VS_FEMALE;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	final int DIALOG_GENDER = 1;
	final int DIALOG_CATEG_FORCE = 2;
	final int DIALOG_CATEG_VS_MALE = 3;
	final int DIALOG_CATEG_VS_FEMALE = 4;
	final int DIALOG_NAME = 5;
	final int DIALOG_GET_FOTO = 6;
	final int REQUEST_CODE_CAMERA_CAPTURE = 101;
	final int REQUEST_CODE_CAMERA_CROP = 102;
	final int REQUEST_CODE_PICK_IMAGE = 103;	
	boolean has_foto;
	Bitmap foto;
	private Uri picUri;
	EditText et;
	
	/**
	 * Record for the current selection; viewRefresh reads indexes 3 to 33 and 39 to 43, and index
	 * 28 decides which cell group is highlighted.
	 */
	String normativ[]; 
	String [] CATEGS_FORCE_CODE;
	String [] CATEGS_VS_MALE_CODE;
	String [] CATEGS_VS_FEMALE_CODE;	
	String [] CATEGS_VS_MALE_DIGITAL;
	String [] CATEGS_VS_FEMALE_DIGITAL;
	/**
	 * CATEG_COLORS gives the info text colours by position; CATEG_SPORTS gives the five labels,
	 * with positions 0 to 4 matching the Sila, Vinosl, Bystrota, Lovkost and VPN views.
	 */
	String [] CATEG_COLORS;
	String [] CATEG_SPORTS;
	String [] MAKES_COLORS;
	
	final String LOG_TAG = "nagrudnomer1MyLogs";
	DBHandler db;
	
    /**
     * Gender is stored and compared as these one-letter strings, in preferences and in the
     * database.
     */
    final String MALE     = "М";	    
    final String FEMALE   = "Ж";  
    final String S_GENDER = "gender";
	/**
	 * Preference keys shared with other screens; the three S_NORMATIVE_MODE keys and S_TITLE are
	 * intent extras instead.
	 */
	final String S_CATEG_VS = "categVS";
	final String S_CATEG_FORCE = "categForce";
	final String S_CATEG_FORCE_CODE = "categForceCode";	
	final String S_SPORTSMAN = "sportsman";	
    final String S_NAMES  = "names";    
    final String S_ACHIVEMENT = "achivement";    
    final String S_SYSTEM_LANGUAGE = "system_language";    
    final String S_NORMATIVE_MODE = "normative_mode";
    final String S_NORMATIVE_MODE_FULL  = "normative_mode_full";  
    final String S_NORMATIVE_MODE_SINGE = "normative_mode_single";
    final String S_TITLE = "title";
	private LruCache<String, Bitmap> mMemoryCache;	
	private AdView mAdView;
	private Locale myLocale;
	
   // запускается при создании активити
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Settings must be loaded before initTheme reads the theme key, and setTheme only takes
		// effect when it runs before super.onCreate and setContentView.
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		initTheme();

      super.onCreate(savedInstanceState);      
      setContentView(R.layout.normativ_view);
      
      // Ads are initialised and one banner request is made for the adView in the layout; the
      // completion callbacks do nothing.
      MobileAds.initialize(this, new OnInitializationCompleteListener() { @Override public void onInitializationComplete(InitializationStatus initializationStatus) {}});
      mAdView = (AdView) findViewById(R.id.adView);

	    	AdRequest adRequest = new AdRequest.Builder().build();
      mAdView.loadAd(adRequest);
      
      MobileAds.initialize(this, new OnInitializationCompleteListener() {
  		@Override
  		public void onInitializationComplete(InitializationStatus initializationStatus) {
  		}});
      
      // collect intent
      Intent intent = getIntent();
      // The caller must supply this extra; mode is dereferenced below without a null check, and
      // its two known values pick where the selection comes from.
      mode = intent.getStringExtra(S_NORMATIVE_MODE);
      
      // Any previous handler is closed first; the empty catch also absorbs the
      // NullPointerException thrown when db has not been created yet.
      try{db.close();}catch(Exception e){} finally{}
      db = new DBHandler(this);
      // Title is taken from the S_TITLE extra, so the caller must supply the extras bundle.
      setTitle(getIntent().getExtras().getString(S_TITLE));
      setupActionBar();
      // Every array goes through fillArr, so all of them come from the same source, either
      // resources or the custom configuration.
      CATEG_SPORTS = fillArr(R.array.categSport); 
      CATEGS_FORCE = fillArr(R.array.categForceName); 
      CATEGS_VS_MALE = fillArr(R.array.categVSMaleName); 
      CATEGS_VS_FEMALE = fillArr(R.array.categVSFemaleName);   
      CATEGS_FORCE_CODE = fillArr(R.array.categForceCode);
      CATEGS_VS_MALE_CODE = fillArr(R.array.categVSMaleCode);
      CATEGS_VS_FEMALE_CODE = fillArr(R.array.categVSFemaleCode);
      CATEGS_VS_MALE_DIGITAL = fillArr(R.array.categVSMaleDigital);
      CATEGS_VS_FEMALE_DIGITAL = fillArr(R.array.categVSFemaleDigital);
      MAKES_COLORS = fillArr(R.array.makeColors);
      
	  // Full mode restores the last selection, defaulting to "М" and to the first entry of each
	  // list.
	  if (mode.equals(S_NORMATIVE_MODE_FULL)){
		  gender = settings.getString(S_GENDER, "М");

		  // The catch handles both an empty array, where index 0 throws, and a stored value of
		  // another type; the warning toast can be turned off with bShowConfigTroubleToast.
		  try {
			  categVS = settings.getString(S_CATEG_VS, CATEGS_VS_MALE[0]);
			  categForce = settings.getString(S_CATEG_FORCE, CATEGS_FORCE[0]);
		  } catch (Exception e) {
			  if(settings.getBoolean("bShowConfigTroubleToast", true)){
				  Toast.makeText(getApplicationContext(), "Ошибка в конфигурации", Toast.LENGTH_SHORT).show();
			  }

		  }
	  }

	  // Single mode reads gender and both categories from the database row of the person whose
	  // name is stored under S_SPORTSMAN.
	  if (mode.equals(S_NORMATIVE_MODE_SINGE)){
		  sportsman = settings.getString(S_SPORTSMAN, "Новый спортсмен");
	      gender = db.getFieldByPersonName("gender",sportsman); 
	      categVS = db.getFieldByPersonName(KEY_CATEGVS.toLowerCase(),sportsman);  
	      categForce = db.getFieldByPersonName(KEY_CATEGFORCE.toLowerCase(),sportsman); 
	  }
	  
      // Only a starting value; viewRefresh overwrites it with the code matching categForce
      // whenever the name is found.
      categForceCode = settings.getString(S_CATEG_FORCE_CODE, "1"); 
      CATEG_COLORS = fillArr(R.array.categColors);
    }

	/**
	 * Builds a string array for a resource id. With configName equal to "default" it reads the
	 * typed array resource; otherwise it collects preference values under the resource entry name
	 * with suffixes _index_0 to _index_99, joined by the "=:=" separator and split back apart.
	 * Example: keys categSport_index_0 = "A" and categSport_index_2 = "B" give count 2 and p =
	 * "A=:=B=:=", which splits into "A", "B", "" and yields {"A","B"}, so gaps in the indexes are
	 * closed up.
	 */
	public String [] fillArr(int a){
		String [] outArr;
		String names = settings.getString("configName", "default");
		String p = "";
		if (names.equals("default")) {
			TypedArray tempArray = getResources().obtainTypedArray(a);
			outArr = new String[tempArray.length()];
			for (int i = 0; i < tempArray.length(); i++) {
				outArr[i] = tempArray.getString(i);
			}
			// The TypedArray must be recycled once read because it is a shared resource.
			tempArray.recycle();
	    } else{
	    	// custom configuration: values are stored in preferences as <name>_index_<n>
	    	int count = 0;
	    	String tempName = getResources().getResourceEntryName(a);
			// Only the first 100 indexes are scanned; entries beyond index 99 are ignored.
			for (int i = 0; i < 100; i++){
				// A value that cannot be read as a string throws here and is skipped without being
				// counted.
				try {
					if(settings.contains(tempName + "_index_" + i)){
					count++;
					p = p +  settings.getString(tempName + "_index_" + i, "") + "=:=" ;  
			      		}
				} catch (Exception e){
					
				}
			}
			outArr = new String[count];
			for (int i = 0; i < count; i++){
			          // The limit of -1 keeps the trailing empty piece, and since p holds exactly
			          // count separators the split always has count + 1 pieces, so index i stays
			          // in range.
			          outArr[i] = p.split("=:=", -1)[i];
			}	

	    }
      return outArr;

	}
	/**
	 * Shows the up arrow, which onOptionsItemSelected handles by closing the activity.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home (up) item closes this screen; other items go to the default handling.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


   /**
    * Views are looked up again on every resume, and the locale is applied before viewRefresh fills
    * them.
    */
   @Override
   public void onResume() {
        super.onResume(); 
        myLog(LOG_TAG, "onResume()");
      // collect UI elements
      tvGender = (TextView) findViewById(R.id.tvGenderFN);
      tvCategVS = (TextView) findViewById(R.id.tvCategVSFN);
      tvCategVSDigitalFN = (TextView) findViewById(R.id.tvCategVSDigitalFN);
      tvCategForce = (TextView) findViewById(R.id.tvCategForceFN);
      tvPorogFN = (TextView) findViewById(R.id.tvPorogFN);
      tvCountUprFN = (TextView) findViewById(R.id.tvCountUprFN);
      
      tvGenderCNV = (TextView) findViewById(R.id.tvGenderCNV);
      tvCategForceCNV = (TextView) findViewById(R.id.tvCategForceCNV);
      tvCategVS_CNV = (TextView) findViewById(R.id.tvCategVS_CNV);
      
      tv05FN = (TextView) findViewById(R.id.tv05FN);
      tv04FN = (TextView) findViewById(R.id.tv04FN);
      tv03FN = (TextView) findViewById(R.id.tv03FN);
      tv15FN = (TextView) findViewById(R.id.tv15FN);
      tv14FN = (TextView) findViewById(R.id.tv14FN);
      tv13FN = (TextView) findViewById(R.id.tv13FN);
      tv25FN = (TextView) findViewById(R.id.tv25FN);
      tv24FN = (TextView) findViewById(R.id.tv24FN);
      tv23FN = (TextView) findViewById(R.id.tv23FN);
      tv35FN = (TextView) findViewById(R.id.tv35FN);
      tv34FN = (TextView) findViewById(R.id.tv34FN);
      tv33FN = (TextView) findViewById(R.id.tv33FN);
      tv31FN = (TextView) findViewById(R.id.tv31FN);
      tv41FN = (TextView) findViewById(R.id.tv41FN);
      tv51FN = (TextView) findViewById(R.id.tv51FN);
      tv43FN = (TextView) findViewById(R.id.tv43FN);
      tv53FN = (TextView) findViewById(R.id.tv53FN);
      tv63FN = (TextView) findViewById(R.id.tv63FN);
      tv44FN = (TextView) findViewById(R.id.tv44FN);
      tv54FN = (TextView) findViewById(R.id.tv54FN);
      tv64FN = (TextView) findViewById(R.id.tv64FN);
      tv45FN = (TextView) findViewById(R.id.tv45FN);
      tv55FN = (TextView) findViewById(R.id.tv55FN);
      tv65FN = (TextView) findViewById(R.id.tv65FN);
      
      tvMake50 = (TextView) findViewById(R.id.tvMake50);
      tvMake51 = (TextView) findViewById(R.id.tvMake51);
      tvMake52 = (TextView) findViewById(R.id.tvMake52);
      tvMake53 = (TextView) findViewById(R.id.tvMake53);
      tvMake54 = (TextView) findViewById(R.id.tvMake54);
      tvMake55 = (TextView) findViewById(R.id.tvMake55);
      tvMake56 = (TextView) findViewById(R.id.tvMake56);
      
      tvLevel6 = (TextView) findViewById(R.id.tvLevel6);
      tvLevel5 = (TextView) findViewById(R.id.tvLevel5);
      tvLevel4 = (TextView) findViewById(R.id.tvLevel4);
      tvLevel3 = (TextView) findViewById(R.id.tvLevel3);
      tvLevel2 = (TextView) findViewById(R.id.tvLevel2);
      tvLevel1 = (TextView) findViewById(R.id.tvLevel1);
      tvLevel0 = (TextView) findViewById(R.id.tvLevel0);
      
      tvSilaFN = (TextView) findViewById(R.id.tvSilaFN);
      tvBystrotaFN = (TextView) findViewById(R.id.tvBystrotaFN); 
      tvLovkostFN = (TextView) findViewById(R.id.tvLovkostFN);
      tvVinoslFN = (TextView) findViewById(R.id.tvVinoslFN);
      tvVPNFN = (TextView) findViewById(R.id.tvVPNFN); 
      tvSimpleColorFN = (TextView) findViewById(R.id.tvSimpleColorFN); 
      
      tvSilaInfoFN = (TextView) findViewById(R.id.tvSilaInfoFN); 
      tvBystrotaInfoFN = (TextView) findViewById(R.id.tvBystrotaInfoFN); 
      tvLovkostInfoFN = (TextView) findViewById(R.id.tvLovkostInfoFN); 
      tvVinoslInfoFN = (TextView) findViewById(R.id.tvVinoslInfoFN); 
      tvVPNInfoFN = (TextView) findViewById(R.id.tvVPNInfoFN); 
      
      tvSave = (TextView) findViewById(R.id.tvSave);
      ibCancel = (ImageButton) findViewById(R.id.ibCancel); 
      
      llGender = (LinearLayout) findViewById(R.id.llGenderNF);
      llCategForce = (LinearLayout) findViewById(R.id.llCategForceNF);
      llCategVS = (LinearLayout) findViewById(R.id.llCategVSNF);
      
      // set OnClickListener using local View.OnClickListener
      llGender.setOnClickListener(oclListUniversal);
      llCategForce.setOnClickListener(oclListUniversal);
      llCategVS.setOnClickListener(oclListUniversal);      
      tvGender.setOnClickListener(oclListUniversal);
      tvCategVS.setOnClickListener(oclListUniversal);
      tvCategVSDigitalFN.setOnClickListener(oclListUniversal);
      tvCategForce.setOnClickListener(oclListUniversal);      
      
      // Colours are copied from template views before viewRefresh recolours any cells, so resets
      // always return to the layout colour.
      simpleColor = tvSimpleColorFN.getTextColors();
      markColor = tvPorogFN.getTextColors();
      settings = PreferenceManager.getDefaultSharedPreferences(this);
      
	  // A stored empty string falls back to the device language, the same as a missing key.
	  String locale = getResources().getConfiguration().locale.getLanguage();
	  locale = settings.getString(S_SYSTEM_LANGUAGE, locale);
	  
	  if (locale.equals("")){
		  locale = getResources().getConfiguration().locale.getLanguage();
	  }
 
      	  // Locale.setDefault and updateConfiguration only affect resources fetched after this
      	  // point; the layout already inflated and the arrays filled in onCreate are not reloaded
      	  // here.
      	  myLocale = new Locale(locale);
          Locale.setDefault(myLocale);
          Configuration config = new Configuration();
          config.locale = myLocale;

    getBaseContext().getResources().updateConfiguration(config,
            getBaseContext().getResources().getDisplayMetrics());      
      viewRefresh();
    }
   
//=====Dialog=====
    @Override
    protected Dialog onCreateDialog(int id) {
    	myLog(LOG_TAG, "onCreateDialog()");
    	adb = new AlertDialog.Builder(this);
    	
		if (id == DIALOG_GENDER) {
			// Item order must match genderClickListener, where position 0 maps to MALE and 1 to
			// FEMALE.
			String[] AlertDialogListAttribute = new String[] { "Мужской", "Женский" };
			adb.setTitle("Выбор пола");
			adb.setItems(AlertDialogListAttribute, genderClickListener);
			}  
		
		if (id == DIALOG_CATEG_FORCE) {
			String[] AlertDialogListAttribute = CATEGS_FORCE;
			adb.setTitle("Выбор категории войск");
			adb.setItems(AlertDialogListAttribute, categForceClickListener);
			} 
		
		if (id == DIALOG_CATEG_VS_MALE) {
			// Both serviceman lists share categVSClickListener, which chooses the array by the
			// current gender when an item is picked.
			String[] AlertDialogListAttribute = CATEGS_VS_MALE;
			adb.setTitle("Выбор категории военнослужащего");
			adb.setItems(AlertDialogListAttribute, categVSClickListener);
			} 
	
		if (id == DIALOG_CATEG_VS_FEMALE) {
			String[] AlertDialogListAttribute = CATEGS_VS_FEMALE;
			adb.setTitle("Выбор категории военнослужащего женского пола");
			adb.setItems(AlertDialogListAttribute, categVSClickListener);
			} 
			
		// Cancel only closes the dialog; the selection and preferences stay as they were.
		adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
			});
		dialog = adb.create();
	    // Divider styling is optional; if the list view or drawable is not available the dialog is
	    // returned unstyled.
	    try {
		  dialog.getListView().setDividerHeight(4);
		  dialog.getListView().setDivider (getResources().getDrawable(R.drawable.blackline));
	    } catch (Exception e) {	}
	    
    	return dialog;
      }

    /**
     * Turns the selection names into codes, loads the record and writes every cell, label and
     * colour. It can run many times, so each pass first resets colours, bold text and visibility
     * before applying the new values.
     */
    void viewRefresh () {
    	myLog(LOG_TAG, "viewRefresh()");
    	tvGender.setText(gender);
    	
    	       // Linear search by name; when nothing matches, tvCategForce and categForceCode keep
    	       // their earlier values.
    	       for (int i = 0; i < CATEGS_FORCE.length; i++){	
                   if(CATEGS_FORCE[i].equals(categForce)){
                	   tvCategForce.setText(CATEGS_FORCE_CODE[i]);	
                	   categForceCode = CATEGS_FORCE_CODE[i];
                	   categForce = CATEGS_FORCE[i];
                       }
                 }    	      
    	
   	       // Any gender other than MALE, including an unexpected value, uses the female lists.
   	       if(gender.equals(MALE)){
   	       for (int i = 0; i < CATEGS_VS_MALE.length; i++){	
               
                   if(CATEGS_VS_MALE[i].equals(categVS)){
                	   tvCategVS.setText(CATEGS_VS_MALE_CODE[i]);
                	   tvCategVSDigitalFN.setText(CATEGS_VS_MALE_DIGITAL[i]);
                	   categVS = CATEGS_VS_MALE[i];
                       }
                 }
   	       }
   	    else{
   	       for (int i = 0; i < CATEGS_VS_FEMALE.length; i++){	
               
               if(CATEGS_VS_FEMALE[i].equals(categVS)){
            	   tvCategVS.setText(CATEGS_VS_FEMALE_CODE[i]);
            	   tvCategVSDigitalFN.setText(CATEGS_VS_FEMALE_DIGITAL[i]);
            	   categVS = CATEGS_VS_FEMALE[i];
                   }
             }	
   	       }
   	
    	//set category names here
		tvGenderCNV.setText(gender);
		tvCategForceCNV.setText(categForce);
		tvCategVS_CNV.setText(categVS);
		// The lookup uses names, not codes; a record whose index 28 is null ends the activity with
		// a toast, and the else branch is skipped.
		normativ = db.getNormativ(categForce, categVS);
		sCountUprFN = normativ[28];
		if (sCountUprFN == null){
			Toast.makeText(this, "Не найден норматив", Toast.LENGTH_SHORT).show();
			finish();
			}
		else{	

		    // All highlightable cells are reset to the plain colour so a group marked on an
		    // earlier pass does not stay marked.
		    tv05FN.setTextColor(simpleColor);
		    tv04FN.setTextColor(simpleColor);
		    tv03FN.setTextColor(simpleColor);
		    tv15FN.setTextColor(simpleColor);
		    tv14FN.setTextColor(simpleColor);
		    tv13FN.setTextColor(simpleColor);
		    tv25FN.setTextColor(simpleColor);
		    tv24FN.setTextColor(simpleColor);
		    tv23FN.setTextColor(simpleColor);
		    tv33FN.setTextColor(simpleColor);
		    tv34FN.setTextColor(simpleColor);
		    tv35FN.setTextColor(simpleColor);
		    tv43FN.setTextColor(simpleColor);
		    tv44FN.setTextColor(simpleColor);
		    tv45FN.setTextColor(simpleColor);
		    tv53FN.setTextColor(simpleColor);
		    tv63FN.setTextColor(simpleColor);
		    tv54FN.setTextColor(simpleColor);
		    tv55FN.setTextColor(simpleColor);
		    tv64FN.setTextColor(simpleColor);
		    tv65FN.setTextColor(simpleColor);   
	    
	    //colored makes
	    if (settings.getBoolean("bColoredMakes", false)){  
		    try {

			      tvLevel0.setBackgroundColor(Color.parseColor(MAKES_COLORS[0]));
			      tvLevel1.setBackgroundColor(Color.parseColor(MAKES_COLORS[1]));
			      tvLevel2.setBackgroundColor(Color.parseColor(MAKES_COLORS[2]));
			      tvLevel3.setBackgroundColor(Color.parseColor(MAKES_COLORS[3]));
			      tvLevel4.setBackgroundColor(Color.parseColor(MAKES_COLORS[4]));
			      tvLevel5.setBackgroundColor(Color.parseColor(MAKES_COLORS[5]));
			      tvLevel6.setBackgroundColor(Color.parseColor(MAKES_COLORS[6]));    
		    } catch (Exception e){
		    	if(settings.getBoolean("bShowConfigTroubleToast", true)){
					  Toast.makeText(getApplicationContext(), "Ошибка в конфигурации", Toast.LENGTH_SHORT).show();
				  }
		    }

		    try {

			      tvMake50.setBackgroundColor(Color.parseColor(MAKES_COLORS[0]));
			      tvMake51.setBackgroundColor(Color.parseColor(MAKES_COLORS[1]));
			      tvMake52.setBackgroundColor(Color.parseColor(MAKES_COLORS[2]));
			      tvMake53.setBackgroundColor(Color.parseColor(MAKES_COLORS[3]));
			      tvMake54.setBackgroundColor(Color.parseColor(MAKES_COLORS[4]));
			      tvMake55.setBackgroundColor(Color.parseColor(MAKES_COLORS[5]));
			      tvMake56.setBackgroundColor(Color.parseColor(MAKES_COLORS[6]));    
		    } catch (Exception e){
		    	if(settings.getBoolean("bShowConfigTroubleToast", true)){
					  Toast.makeText(getApplicationContext(), "Ошибка в конфигурации", Toast.LENGTH_SHORT).show();
				  }
		    }

	    }
	    // clear bold
	    
	    tv05FN.setTypeface(null, Typeface.NORMAL);
	    tv04FN.setTypeface(null, Typeface.NORMAL);
	    tv03FN.setTypeface(null, Typeface.NORMAL);
	    tv15FN.setTypeface(null, Typeface.NORMAL);
	    tv14FN.setTypeface(null, Typeface.NORMAL);
	    tv13FN.setTypeface(null, Typeface.NORMAL);
	    tv25FN.setTypeface(null, Typeface.NORMAL);
	    tv24FN.setTypeface(null, Typeface.NORMAL);
	    tv23FN.setTypeface(null, Typeface.NORMAL);
	    tv33FN.setTypeface(null, Typeface.NORMAL);
	    tv34FN.setTypeface(null, Typeface.NORMAL);
	    tv35FN.setTypeface(null, Typeface.NORMAL);
	    tv43FN.setTypeface(null, Typeface.NORMAL);
	    tv44FN.setTypeface(null, Typeface.NORMAL);
	    tv45FN.setTypeface(null, Typeface.NORMAL);
	    tv53FN.setTypeface(null, Typeface.NORMAL);
	    tv63FN.setTypeface(null, Typeface.NORMAL);
	    tv54FN.setTypeface(null, Typeface.NORMAL);
	    tv55FN.setTypeface(null, Typeface.NORMAL);
	    tv64FN.setTypeface(null, Typeface.NORMAL);
	    tv65FN.setTypeface(null, Typeface.NORMAL);  
	    
	    // Example: normativ[28] = "4" bolds tv04FN to tv64FN and gives them markColor, while the 3
	    // and 5 groups stay plain.
	    if(sCountUprFN.equals("3")){
	    	
		    tv03FN.setTypeface(null, Typeface.BOLD);
		    tv13FN.setTypeface(null, Typeface.BOLD);
		    tv23FN.setTypeface(null, Typeface.BOLD);
		    tv33FN.setTypeface(null, Typeface.BOLD);
		    tv43FN.setTypeface(null, Typeface.BOLD);
		    tv53FN.setTypeface(null, Typeface.BOLD);
		    tv63FN.setTypeface(null, Typeface.BOLD);  
		    
		    tv03FN.setTextColor(markColor);
		    tv13FN.setTextColor(markColor);
		    tv23FN.setTextColor(markColor);
		    tv33FN.setTextColor(markColor);
		    tv43FN.setTextColor(markColor);
		    tv53FN.setTextColor(markColor);
		    tv63FN.setTextColor(markColor);  
	    	
	    }
	    
	    if(sCountUprFN.equals("4")){
	    	
		    tv04FN.setTypeface(null, Typeface.BOLD);
		    tv14FN.setTypeface(null, Typeface.BOLD);
		    tv24FN.setTypeface(null, Typeface.BOLD);
		    tv34FN.setTypeface(null, Typeface.BOLD);
		    tv44FN.setTypeface(null, Typeface.BOLD);
		    tv54FN.setTypeface(null, Typeface.BOLD);
		    tv64FN.setTypeface(null, Typeface.BOLD);  
		    
		    tv04FN.setTextColor(markColor);
		    tv14FN.setTextColor(markColor);
		    tv24FN.setTextColor(markColor);
		    tv34FN.setTextColor(markColor);
		    tv44FN.setTextColor(markColor);
		    tv54FN.setTextColor(markColor);
		    tv64FN.setTextColor(markColor);  
	    	
	    }
	    
	    if(sCountUprFN.equals("5")){
	    	
		    tv05FN.setTypeface(null, Typeface.BOLD);
		    tv15FN.setTypeface(null, Typeface.BOLD);
		    tv25FN.setTypeface(null, Typeface.BOLD);
		    tv35FN.setTypeface(null, Typeface.BOLD);
		    tv45FN.setTypeface(null, Typeface.BOLD);
		    tv55FN.setTypeface(null, Typeface.BOLD);
		    tv65FN.setTypeface(null, Typeface.BOLD);  
		    
		    tv05FN.setTextColor(markColor);
		    tv15FN.setTextColor(markColor);
		    tv25FN.setTextColor(markColor);
		    tv35FN.setTextColor(markColor);
		    tv45FN.setTextColor(markColor);
		    tv55FN.setTextColor(markColor);
		    tv65FN.setTextColor(markColor); 
	    	
	    }
		    
	    // Each of these three cells shows its own index unless it holds "-", in which case it
	    // falls back: 27 to 13, 26 to 10, 25 to 7.
	    tv35FN.setText(normativ[27]);
	    if (normativ[27].equals("-")){tv35FN.setText(normativ[13]); }
	    tv34FN.setText(normativ[26]);
	    if (normativ[26].equals("-")){tv34FN.setText(normativ[10]); }
	    tv33FN.setText(normativ[25]);
	    if (normativ[25].equals("-")){tv33FN.setText(normativ[7]); }
	    
	    tv31FN.setText(normativ[4]);
	    tvPorogFN.setText(normativ[3]);
	    tvCountUprFN.setText(normativ[28]);
	    tv05FN.setText(normativ[18]);
	    tv04FN.setText(normativ[17]);
	    tv03FN.setText(normativ[16]);
	    tv15FN.setText(normativ[21]);
	    tv14FN.setText(normativ[20]);
	    tv13FN.setText(normativ[19]);
	    tv25FN.setText(normativ[24]);
	    tv24FN.setText(normativ[23]);
	    tv23FN.setText(normativ[22]);
	    tv41FN.setText(normativ[5]);
	    tv43FN.setText(normativ[8]);
	    tv44FN.setText(normativ[11]);
	    tv45FN.setText(normativ[14]);
	    tv51FN.setText(normativ[6]);
	    tv53FN.setText(normativ[9]);
	    tv54FN.setText(normativ[12]);
	    tv55FN.setText(normativ[15]); 

	    // Cells tv63FN to tv65FN get text only here, set to "-" when the cell above shows "-";
	    // otherwise their text is left as it was.
	    if(tv55FN.getText().toString().equals("-")){tv65FN.setText("-");}
	    if(tv54FN.getText().toString().equals("-")){tv64FN.setText("-");}
	    if(tv53FN.getText().toString().equals("-")){tv63FN.setText("-");}
	    
		   // Visibility is reset first, then each label is hidden when its flag at index 31, 32 or
		   // 33 is "0".
		   tvBystrotaFN.setVisibility(View.VISIBLE);
		   tvLovkostFN.setVisibility(View.VISIBLE);
		   tvVPNFN.setVisibility(View.VISIBLE);
		   
		   if(normativ[31].equals("0")){tvBystrotaFN.setVisibility(View.GONE);}
		   if(normativ[32].equals("0")){tvLovkostFN.setVisibility(View.GONE);}
		   if(normativ[33].equals("0")){tvVPNFN.setVisibility(View.GONE);}
		   
		   // Flags at indexes 32 and 33 take "0", "?" or "+". With index 32 = "?" the labels are
		   // merged: index 33 = "?" gives "S2 или S3 или S4" on one line, while "+" puts S4 on the
		   // Lovkost line; the VPN line is hidden in both cases.
		   String bystrotaStrings = CATEG_SPORTS[2];
		   String lovkostStrings = "";
		   
		
			if(normativ[32].equals("?")){
				bystrotaStrings = bystrotaStrings + " или " + CATEG_SPORTS[3];
				if(normativ[33].equals("?")){bystrotaStrings = bystrotaStrings + " или " + CATEG_SPORTS[4];}
			    if(normativ[33].equals("+")){lovkostStrings = CATEG_SPORTS[4];}
			    if(normativ[33].equals("0")){
			    	  tvLovkostFN.setVisibility(View.GONE);
			      }	
				   
				tvSilaFN.setText(CATEG_SPORTS[0]);
				tvVinoslFN.setText(CATEG_SPORTS[1]);
				tvBystrotaFN.setText(bystrotaStrings);
			    tvLovkostFN.setText(lovkostStrings);
			    tvVPNFN.setVisibility(View.GONE);
				tvVPNFN.setText("");
				
			}else{
				
				// A CATEG_SPORTS shorter than five entries throws part-way here, and the labels
				// not yet reached keep their previous text.
				try {
					tvSilaFN.setText(CATEG_SPORTS[0]);
					tvVinoslFN.setText(CATEG_SPORTS[1]);
					tvBystrotaFN.setText(CATEG_SPORTS[2]);
					tvLovkostFN.setText(CATEG_SPORTS[3]);
					tvVPNFN.setText(CATEG_SPORTS[4]);
				} catch (Exception e){}
				// Flag index 32 = "0" also hides the VPN line, even when flag index 33 is not "0".
				if(normativ[32].equals("0")){
					tvLovkostFN.setText("");
					tvVPNFN.setVisibility(View.GONE);
				}
				
				if(normativ[33].equals("0")){
					tvVPNFN.setText("");
					tvVPNFN.setVisibility(View.GONE);
				}
				
			}
		      
			// Cleared first so that a short CATEG_SPORTS, which throws in the try below, leaves
			// these lines empty rather than stale.
			tvSilaInfoFN.setText("");
			tvVinoslInfoFN.setText("");
			tvBystrotaInfoFN.setText("");
			tvLovkostInfoFN.setText("");
			tvVPNInfoFN.setText("");
			// Indexes 39 to 43 hold text split by "№" markers, which is reordered by number before
			// display.
			String t1 = sortByNumAndMaseStroka(normativ[39]);
			String t2 = sortByNumAndMaseStroka(normativ[40]);
			String t3 = sortByNumAndMaseStroka(normativ[41]);
			String t4 = sortByNumAndMaseStroka(normativ[42]);
			String t5 = sortByNumAndMaseStroka(normativ[43]);
			try { 
			tvSilaInfoFN.setText(CATEG_SPORTS[0] + ": " + t1);
			tvVinoslInfoFN.setText(CATEG_SPORTS[1] + ": " + t2);
			tvBystrotaInfoFN.setText(CATEG_SPORTS[2] + ": " + t3);
			tvLovkostInfoFN.setText(CATEG_SPORTS[3] + ": " + t4);
			tvVPNInfoFN.setText(CATEG_SPORTS[4] + ": " + t5);
			} catch (Exception e){}
			
			// The selector rows are shown only in full mode; single mode hides them because the
			// selection comes from the person's record.
			if (mode.equals(S_NORMATIVE_MODE_FULL)){
				llCategForce.setVisibility(View.VISIBLE);
				llCategVS.setVisibility(View.VISIBLE);
				llGender.setVisibility(View.VISIBLE);
			}			
			if (mode.equals(S_NORMATIVE_MODE_SINGE)){
				llCategForce.setVisibility(View.GONE);
				llCategVS.setVisibility(View.GONE);
				llGender.setVisibility(View.GONE);
			}					    

			
		    // A missing or unparsable colour stops the remaining assignments, and the info lines
		    // keep their current colour.
		    try {

		      tvSilaInfoFN.setTextColor(Color.parseColor(CATEG_COLORS[0]));
		      tvVinoslInfoFN.setTextColor(Color.parseColor(CATEG_COLORS[1]));
		      tvBystrotaInfoFN.setTextColor(Color.parseColor(CATEG_COLORS[2]));
		      tvLovkostInfoFN.setTextColor(Color.parseColor(CATEG_COLORS[3]));
		      tvVPNInfoFN.setTextColor(Color.parseColor(CATEG_COLORS[4]));
		  } catch (Exception e){}	
		    
		    // The blink runs on every refresh unless bAnimationEnabled is false; in single mode
		    // the rows are GONE, so nothing is seen.
		    Animation animTrans = AnimationUtils.loadAnimation(NormativView.this, R.anim.normativ_buttons_blink);
	        if (settings.getBoolean("bAnimationEnabled", true)){
	            llCategForce.startAnimation(animTrans); 
	            llCategVS.startAnimation(animTrans);	        	
	            llGender.startAnimation(animTrans);
	        }

		}
    }
	
	/**
	 * One listener for all selector views, dispatching on the view id to the matching dialog.
	 */
	View.OnClickListener oclListUniversal = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			myLog(LOG_TAG, "oclListUniversal()");
	    	myLog(LOG_TAG, "gender = " + gender);
			switch (v.getId()) {
										
		case R.id.llCategForceNF:
			showDialog(DIALOG_CATEG_FORCE);
			break;

		case R.id.llGenderNF:
			showDialog(DIALOG_GENDER);
			break;
			
		case R.id.tvGenderFN:
			showDialog(DIALOG_GENDER);
			break;
			
		case R.id.llCategVSNF:
    	case R.id.tvCategVSFN:
    	case R.id.tvCategVSDigitalFN:

	    	myLog(LOG_TAG, "gender.equals(MALE) = " + gender.equals(MALE));
	    	myLog(LOG_TAG, "gender.equals(FEMALE) = " + gender.equals(FEMALE));
    	
    	// The serviceman dialog depends on gender; a value that is neither MALE nor FEMALE opens
    	// no dialog.
    	if(gender.equals(MALE)) {
			showDialog(DIALOG_CATEG_VS_MALE);
			}
    	
    	if(gender.equals(FEMALE)) {
			showDialog(DIALOG_CATEG_VS_FEMALE);
			}	
			break;
			
		case R.id.tvCategForceFN:
			showDialog(DIALOG_CATEG_FORCE);
			break;
						
			}
			
		}
	};
	
    /**
     * which indexes CATEGS_FORCE and CATEGS_FORCE_CODE, which must share the same order. Only a
     * changed name is saved and redrawn; the code itself is saved later by the gender and
     * serviceman listeners.
     */
    DialogInterface.OnClickListener categForceClickListener = new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int which) {
     		  myLog(LOG_TAG, "which = " + which);
     		  String t = categForce;
     		  categForce = CATEGS_FORCE[which];
     		  categForceCode = CATEGS_FORCE_CODE[which];    
     		  // commit writes synchronously, so the new value is stored before viewRefresh runs.
     		  if (!t.equals(categForce)){
     		  SharedPreferences.Editor editor = settings.edit();
     		  editor.putString(S_CATEG_FORCE, categForce);
     		  editor.commit(); 
     		  myLog(LOG_TAG, "categForce = {" + categForce + "}");
     		  viewRefresh();
     		  }
    	   }
    	};
	
	/**
	 * Picks from the list matching the current gender; if the name is unchanged, nothing is saved
	 * and the view is not redrawn.
	 */
	DialogInterface.OnClickListener categVSClickListener = new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int which) {
    		  myLog(LOG_TAG, "which = " + which);
    		  String t = categVS;
    		  if(gender.equals(FEMALE)){
    		      categVS = CATEGS_VS_FEMALE[which];
    		  }
    		  	if(gender.equals(MALE)){
    		  		categVS = CATEGS_VS_MALE[which];
    		  }
    		  if (!t.equals(categVS)){
        		  SharedPreferences.Editor editor = settings.edit();
        		  editor.putString(S_CATEG_VS, categVS);
        		  editor.putString(S_CATEG_FORCE_CODE, categForceCode);       		  
        		  editor.commit(); 
        		  myLog(LOG_TAG, "categVS = {" + categVS + "}");
        		  viewRefresh();
        		  }    		  

    	   }
    	};
    	
/**
 * On a change of gender, categVS is reset to the first entry of the new gender's list, because the
 * old name belongs to the other list and viewRefresh would not find it.
 */
DialogInterface.OnClickListener genderClickListener = new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int which) {
    		  myLog(LOG_TAG, "which = " + which);
    		  String t = gender;
    		  if (which == 0){
    		  gender = MALE;
    		  }
    		  if (which == 1){
      		  gender = FEMALE;
      		  }
    		  if (!t.equals(gender)){
    			  if(gender.equals(MALE)){categVS = CATEGS_VS_MALE[0];}
    			  if(gender.equals(FEMALE)){categVS = CATEGS_VS_FEMALE[0];}
        		  SharedPreferences.Editor editor = settings.edit();
        		  editor.putString(S_GENDER, gender);
        		  editor.putString(S_CATEG_VS, categVS); 
        		  editor.putString(S_CATEG_FORCE_CODE, categForceCode);       		  
        		  editor.commit(); 
        		  myLog(LOG_TAG, "gender = {" + gender + "}");
        		  myLog(LOG_TAG, "categVS = {" + categVS + "}");
        		  viewRefresh();
        		  }    		    		  
    		  
    	   }
    	};

      /**
       * Reorders the pieces of a text split at each "№" by their number. Single digits are padded
       * with a space so that "№  9" sorts before "№ 10", since a space is lower than '1'. A
       * selection sort with the sentinel "ЯЯЯЯЯЯ" takes the largest remaining piece above the
       * sentinel each pass, and the result is appended in reverse. Example: "abc№ 2 x№ 1 y" gives
       * pieces "abc", "№  2 x", "№  1 y", sorted as "№  2 x", "№  1 y", "abc", and returns "abc\n
       * №  1 y\n   №  2 x".
       */
      public String sortByNumAndMaseStroka(String stroka){
    	  	
    	  	StringBuilder sb = new StringBuilder();
    	  	
    	  	stroka = stroka.replace("№ 1 ", "№  1 ").replace("№ 2 ", "№  2 ").replace("№ 3 ", "№  3 ").replace("№ 4 ", "№  4 ").replace("№ 5 ", "№  5 ").replace("№ 6 ", "№  6 ").replace("№ 7 ", "№  7 ").replace("№ 8 ", "№  8 ").replace("№ 9 ", "№  9 ");
    	  	
    	  	// Inserting "№&" before each "№" lets the split keep the "№" at the start of each
    	  	// piece.
    	  	stroka = stroka.replace("№", "№&№");
    	  		    	  	
    	        String [] sorted = stroka.split("№&");
    	        String [] pieces = stroka.split("№&");
    	        Arrays.fill(sorted, "");
    	        
    	        for (int i = 0; i < sorted.length; i++){
    	            // "№" is above "Я" in code order, so numbered pieces beat the sentinel; when
    	            // none is left, maxIndex stays 0 and piece 0, the text before the first
    	            // marker, is taken.
    	            String max = "ЯЯЯЯЯЯ";
    	            int maxIndex = 0; 
    	            for (int tc = 0; tc < sorted.length; tc++){	
    	                if(max.compareTo(pieces[tc]) < 0){
    	                    max = pieces[tc];
    	                    maxIndex = tc;
    	                    }
    	                }
    	                sorted[i] = pieces[maxIndex];
    	                pieces[maxIndex] = "ЯЯЯЯЯЯ";
    	            }
    	        for (int i = sorted.length - 1; i >= 0; i--){
    	                sb.append(sorted[i]);
    	            }
    	        // Each number marker starts a new indented line in the result.
    	        return (sb.toString().replace("№", "\n   №"));
    	        }  

      @Override
      public void onDestroy(){
    	  myLog(LOG_TAG, "onDestroy()");
          super.onDestroy();
          // The handler opened in onCreate is released here.
          db.close();

      }
 
      // logging is disabled
      public void myLog(String tag, String msg){
      }
  	
  	/**
  	 * Must be called before super.onCreate; values "1", "2" and "3" pick a style, and any other
  	 * value keeps the theme from the manifest.
  	 */
  	public void initTheme(){
		  // theme "0" keeps the default theme
		  settings.getString("MyTheme", "0").equals("0");
		  
		  if(settings.getString("MyTheme", "0").equals("1")){setTheme(R.style.AppCompat);}
		  
		  if(settings.getString("MyTheme", "0").equals("2")){setTheme(R.style.BlackTheme);}
		  
		  if(settings.getString("MyTheme", "0").equals("3")){setTheme(R.style.LightTheme);}	 
   		
  	}
  	

}
