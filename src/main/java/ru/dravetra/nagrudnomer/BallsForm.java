/*
 * Shows a table of scores (balls) against the result each needs in one exercise for the current
 * gender, and can shift every result by a summed correction taken from configuration arrays.
 * onCreate loads the sportsman's gender and categories from DBHandler and the last exercise and
 * unit from shared preferences. onResume binds the views, applies the chosen language and calls
 * viewRefresh, which rebuilds the list from db.getResults and db.getBalls. The gender and exercise
 * dialogs change upr, gender and edIzm, save them to preferences and refresh.
 * checkIfUprCanPopravki and calcItogPopravki store the correction index and total in preferences,
 * where itogPopravkiToResult and MyViewBinder read them.
 */
package ru.dravetra.nagrudnomer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Activity started with an intent whose action sets mode and whose extras carry the title under
 * S_TITLE; its pickers are managed dialogs opened with showDialog.
 */
public class BallsForm extends AppCompatActivity {
	
	
	private AdView mAdView;
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; the platform caches each built
	 * dialog per id until removeDialog drops it.
	 */
	final int DIALOG_GENDER = 1;
	final int DIALOG_UPR_MALE = 2;
	final int DIALOG_UPR_FEMALE = 3;
	
	/**
	 * Preference keys; S_GENDER, S_UPR and S_EDIZM are written on each exercise or gender change
	 * and read back in onResume, so the last choice survives a restart.
	 */
	final String S_GENDER = "gender";
	final String S_CATEG_VS = "categVS";
	final String S_CATEG_FORCE = "categForce";
	final String S_SPORTSMAN = "sportsman";
	final String S_NAMES = "names";
	final String S_ACHIVEMENT = "achivement";
	final String S_EDIZM = "edIzm";
	final String S_UPR = "upr";
	
	/**
	 * Gender codes stored under S_GENDER and passed to DBHandler queries; genderClickListener maps
	 * list positions 0 and 1 to them, and the exercise picker is chosen by equality with them.
	 */
	final String MALE = "М";
	final String FEMALE = "Ж";
	
	SharedPreferences settings;
	/**
	 * results and balls are parallel arrays read at the same index in viewRefresh; normativ comes
	 * from the sportsman's categories, and its element 3 marks where row highlighting starts;
	 * CATEG_COLORS is indexed in step with categSports.
	 */
	String [] sports, results, normativ, balls, CATEG_COLORS, MAKES_COLORS, categSports, sportImages, categImages, genderImages;
	/**
	 * Parallel arrays from fillArr, all indexed by the popravkiIndex that checkIfUprCanPopravki
	 * stores: entry i describes corrections for the exercise number popravki_upr_nomer[i], and a
	 * "-" value marks a part or correction that does not apply.
	 */
	String [] popravki_upr_name, popravki_upr_nomer, popravki_edizm, popravki_kind, popravki_delimiter, popravki_use_part1, popravki_use_part2, popravki_part2_format, popravki_1, popravki_2, popravki_3, popravki_4, popravki_5;
	Integer porog_index;
	
	ArrayList<Product> products = new ArrayList<Product>();
	
	/**
	 * Defaults that onCreate replaces from preferences and the database.
	 */
	String edIzm = "Количество раз";
	String gender = MALE;
    String categ = "СИЛА";
	String uprimg;
	String upr = "Упражнение N 1 сгибание и разгибание рук в упоре лежа";
	DBHandler db;
	Button btClearDPU, btCheckDPU, btCancelDPU;
	AutoCompleteTextView actvUprDPU;
	SimpleAdapter adapter_for_AutoComplete;
	ExpandableListView elvMain;
	SimpleExpandableListAdapter adapter;
	/**
	 * Helpers built when an exercise dialog is created, holding that gender's exercise tree for
	 * the expandable list and the autocomplete.
	 */
	AdapterHelper ah_male, ah_female;
	AdapterHelper ah_temp;
	String upr_male, upr_female;
	ListView listView;
	LinearLayout llMainFB, llGenderFB, llFooterFB, llHeaderFB, llTestNameFB, llHeaderOldFB, llPopravkiListFB;
	ImageView ivGender, ivCateg, ivUpr;
	/**
	 * Group and child positions found when a grey autocomplete entry is chosen.
	 */
	int groupPositionAlert, childPositionAlert;
	TextView tvUpr, tvGender, tvCategFB, tvEdIzmFB, tvPopravkiItogFB, tvEdIzmPopravkiFB, tvEdIzmOldFB, tvTitlePopravkiFB, tvGenderLabelFB;
	CheckBox chbPopravkiFB;
	Switch swPopravkiFB;
	ActionMode actionMode;
	int sportNumber = 0;
	final int REQUEST_CODE_GENDER = 1000;
	final int REQUEST_CODE_CATEG = 1001;
	final int REQUEST_CODE_UPR = 1002;
	
	View view;
	String categVS = "";
	String categForce = "";
	final String S_BALLS_MODE_FULL = "balls_mode_full";
	final String S_BALLS_MODE_SINGE = "balls_mode_single";
	/**
	 * Taken from the launching intent's action; S_BALLS_MODE_FULL makes the gender box clickable
	 * and passes empty categories to the exercise lists, while any other value passes the
	 * sportsman's categories and highlights rows past the normativ threshold.
	 */
	String mode;
	/**
	 * Reset to 0 whenever the exercise or gender changes.
	 */
	int ball_index;
	final String S_TITLE = "title";
	/**
	 * Set by the correction checkbox listener so the next viewRefresh leaves the checkbox as the
	 * user set it instead of reloading it from settings; viewRefresh clears it again.
	 */
	boolean refresh_from_listener_toggle = false;
	/**
	 * Request code for PopravkiForm; onActivityResult refreshes only for this code with RESULT_OK.
	 */
	final int POPRAVKI_ACTIVITY_RETURN = 20;
	boolean first_run = true;
	
    /**
     * Row maps for the scores list, built anew on each viewRefresh.
     */
    private ArrayList<HashMap<String, Object>> mCatList;
    
	/**
	 * Keys of those row maps, paired with view ids in the SimpleAdapter from and to arrays.
	 */
	private static final String ICON = "icon";
    private static final String R_ID = "row_id";
    private static final String R_BALL = "R_BALL";
    private static final String R_REZULT = "R_REZULT";
    private static final String R_UPR = "R_UPR";
    private static final String R_CATEG_SPORTS = "R_CATEG_SPORTS";
    private static final String TITLE = "catname";
    private static final String DESCRIPTION = "description"; 
    private static final String R_POPRAVKA = "R_POPRAVKA";
    private static final String R_REZ_POP = "R_REZ_POP";
    private static final String R_POPRAVKA_NOMER = "R_POPRAVKA_NOMER";
    private static final String R_POPRAVKA_IZ_PRILOG = "R_POPRAVKA_IZ_PRILOG";
    private static final String R_POPRAVKA_VALUE = "R_POPRAVKA_VALUE";
    private static final String R_POPRAVKA_ON = "R_POPRAVKA_ON";
    private static final String R_I = "R_I";
    private static final String R_BALL_POROG = "R_BALL_POROG";
    /**
     * Field names passed to DBHandler.getFieldByPersonName to read the sportsman's record.
     */
    private static final String KEY_GENDER = "gender";
	private static final String KEY_BIRTHDAY = "birthday";
	private static final String KEY_CATEGVS = "categvs";
	private static final String KEY_CATEGFORCE = "categforce";
	private static final String LOG_TAG = "nagrudnomer1MyLogs";

    
    @Override
	public void onCreate (Bundle savedInstanceState) {
    	// settings must be loaded first because initTheme reads it, and the theme must be set
    	// before super.onCreate and setContentView so the layout inflates with it.
    	settings = PreferenceManager.getDefaultSharedPreferences(this);	
		initTheme();
        super.onCreate (savedInstanceState);
         myLog(LOG_TAG, "onCreate()");
        setContentView(R.layout.form_balls);
		// The ad is requested once per creation; both initialization callbacks ignore the status
		// they receive.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		mAdView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		// Closes a handler left by an earlier creation; on a new instance db is still null and the
		// resulting exception is swallowed.
		try { db.close(); } catch (Exception e) {}
        db = new DBHandler (this);
        // The intent's action replaces this default, so callers must send an action, since later
        // equals calls on mode assume it is not null; the extras must also be present.
        mode = S_BALLS_MODE_FULL;
		Intent intent = getIntent();
		mode = intent.getAction();
		setTitle(intent.getExtras().getString(S_TITLE));
		setupActionBar();
		gender = settings.getString(S_GENDER, MALE);
        // The sportsman's name, from preferences, selects the database record for gender and
        // categories here and for the birthday in the exercise dialogs; the gender read from
        // preferences just above is replaced by the record's value.
        sportsman = settings.getString("sportsman", getApplication().getResources().getString(R.string.field_new_sportsman));
		gender = db.getFieldByPersonName(KEY_GENDER, sportsman);
		categForce = db.getFieldByPersonName(KEY_CATEGFORCE, sportsman);
		categVS = db.getFieldByPersonName(KEY_CATEGVS, sportsman);

		// The exercise and its unit come from preferences, with the first men's exercise and the
		// count unit from resources as defaults; the exercise's category is looked up in the
		// database.
		upr = settings.getString(S_UPR, getApplication().getResources().getString(R.string.field_upr1_male));
        categ = db.getCategByUpr(upr);
        edIzm = settings.getString(S_EDIZM, getApplication().getResources().getString(R.string.field_kolvo_raz));
		// Configuration arrays go through fillArr so a custom configuration can replace the
		// built-in resources.
		CATEG_COLORS = fillArr(R.array.categColors);
		MAKES_COLORS = fillArr(R.array.makeColors);
		categSports = fillArr(R.array.categSport);
		
		popravki_upr_name = fillArr(R.array.popravki_upr_name);
		popravki_upr_nomer = fillArr(R.array.popravki_upr_nomer);
		popravki_edizm = fillArr(R.array.popravki_edizm);
		popravki_kind = fillArr(R.array.popravki_kind);
		popravki_delimiter = fillArr(R.array.popravki_delimiter);
		popravki_use_part1 = fillArr(R.array.popravki_use_part1);
		popravki_use_part2 = fillArr(R.array.popravki_use_part2);
		popravki_part2_format = fillArr(R.array.popravki_part2_format);
		popravki_1 = fillArr(R.array.popravki_1);
		popravki_2 = fillArr(R.array.popravki_2);
		popravki_3 = fillArr(R.array.popravki_3);
		popravki_4 = fillArr(R.array.popravki_4);
		popravki_5 = fillArr(R.array.popravki_5);

		// Drops any cached exercise dialog so onCreateDialog runs again and picks up the current
		// sportsman's age and categories.
		try { removeDialog(DIALOG_UPR_FEMALE); } catch (Exception e) {}
		try { removeDialog(DIALOG_UPR_MALE); } catch (Exception e) {}
    }
	/**
	 * Returns a string array for a resource id: the built-in resource when configName is
	 * "default", otherwise the items saved in preferences with indexes 0 to 99. Present keys are
	 * collected in index order and gaps are skipped, so keys 0 and 2 give a two-item array; no
	 * keys give an empty array.
	 */
	public String [] fillArr(int ResArrayID) {
		if (settings.getString("configName", "default").equals("default")) {
			TypedArray places = getResources().obtainTypedArray(ResArrayID);
			String [] tmp = new String[places.length()];
			int i;
			for (i = 0; i < places.length(); i++) {
				tmp[i] = places.getString(i);
			}
			// A TypedArray must be recycled once its values are read.
			places.recycle();
			return tmp;
		}
		else {
			// a custom configuration keeps each array item as "<array name>_index_<n>"
			String check_string_array = getResources().getResourceEntryName(ResArrayID);
			// Items are joined with "=:=" and split back below, so an item must not contain that
			// sequence, or the later items shift and the last ones are cut at size.
			String all_array = "";
			int size = 0;
			for (int j=0;j<100;j++) {
				try {
				if (settings.contains(check_string_array +"_index_" + j)) {
					size++;
					all_array += settings.getString(check_string_array + "_index_"+j, "") + "=:=";
					
				}
			} catch (Exception e) {;}
			}
			
			String [] uprs = new String[size];
			
				for (int i = 0;i < size; i++) {
					// The limit -1 keeps empty pieces, so an empty stored value still fills its
					// own slot.
					uprs[i] = all_array.split("=:=", -1)[i];
				}
			return uprs;
		}
	}
	private void setupActionBar() {
		// Show the Up button in the action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The Up arrow finishes this activity, returning to whatever started it.
			case android.R.id.home:
				// app icon in action bar clicked
				this.finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
    /**
     * Runs once per dialog id until removeDialog; the gender dialog lists fillArr(genders), whose
     * positions feed genderClickListener. The two exercise dialogs are built alike from the men's
     * or the women's helper, but both store their views in the shared fields view, actvUprDPU,
     * btClearDPU and elvMain, so those fields point at whichever dialog was built last.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        myLog (LOG_TAG, "onCreateDialog()");
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
        if(id == DIALOG_GENDER) {
        	String [] genders = fillArr(R.array.genders);
        	adb.setTitle (getApplication().getResources().getString(R.string.title_vibor_pola));
        	adb.setItems (genders, genderClickListener);
        	
        }
        if(id == DIALOG_UPR_MALE) {
            adb.setTitle (getApplication().getResources().getString(R.string.title_vibor_upr));
        	LayoutInflater via_inflater = getLayoutInflater();
        	view = via_inflater.inflate(R.layout.dial_pick_upr, null);
            actvUprDPU = (AutoCompleteTextView) view.findViewById(R.id.actvUprDPU);
			btClearDPU = (Button) view.findViewById(R.id.btClearDPU);
			btCheckDPU = (Button) view.findViewById(R.id.btCheckDPU);
			btCancelDPU = (Button) view.findViewById(R.id.btCancelDPU);
			actvUprDPU.setText("");
			btClearDPU.setEnabled(false);
			// Cancel closes the dialog and Clear empties the search text and disables itself; the
			// check button reaches the default branch and changes nothing.
			View.OnClickListener oclButtonsPickUpr = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.btCancelDPU:
							dismissDialog(DIALOG_UPR_MALE);
							break;
						case R.id.btClearDPU:
							actvUprDPU.setText("");
							btClearDPU.setEnabled(false);
							break;
						default:
							break;
					}
				}
				
			};
			btClearDPU.setOnClickListener(oclButtonsPickUpr);
			btCheckDPU.setOnClickListener(oclButtonsPickUpr);
			btCancelDPU.setOnClickListener(oclButtonsPickUpr);
			
			ah_male = new AdapterHelper(this);
			// The birthday must be "year-month-day" with numeric parts, or parseInt throws; the
			// month is lowered by one because Calendar months count from 0, so a stored month 3 is
			// passed as 2.
			String birthday = db.getFieldByPersonName(KEY_BIRTHDAY, sportsman);
			int sportsman_age = getAge(Integer.parseInt(birthday.split("-")[0]), Integer.parseInt(birthday.split("-")[1])-1, Integer.parseInt(birthday.split("-")[2]));
			ah_male.setAge(sportsman_age);
			ah_male.setGender(MALE);
			// Full mode passes empty categories to the helper; any other mode passes the
			// sportsman's stored force and VS categories.
			if (mode.equals(S_BALLS_MODE_FULL)) {
				ah_male.setCategForce("");
				ah_male.setCategVS("");
			}
			else {
				ah_male.setCategForce(categForce);
				ah_male.setCategVS(categVS);
			}
			
			this.adapter = ah_male.getAdapter();
			// Kept in a field because the row renderer below reads it for every visible row.
			s_UprsVKuche = ah_male.getUprsVKuche();
			String [] uprsByGender = ah_male.getUprsByGender();
			String [] categsByGender = ah_male.getCategsByGender();
			// One autocomplete row per exercise; categsByGender must be at least as long as
			// uprsByGender, since it is read at the same index.
			ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < uprsByGender.length; i++) {
				HashMap<String, String> m = new HashMap<String, String>();
				m.put(R_UPR, uprsByGender[i]);
				m.put(R_CATEG_SPORTS, categsByGender[i]);
				data.add(m);
			}
			String [] from = {R_UPR, R_CATEG_SPORTS};
			int [] to = {R.id.tvUprRUA, R.id.tvCategSportRUA};
			// Colours each row after the default binding. A text of more than two words is an
			// exercise name and its third word the number: "Упражнение N 1 сгибание..." gives "1",
			// and the name turns black when s_UprsVKuche without spaces contains "№1-", grey
			// otherwise. A shorter text, such as the category cell, is compared whole with
			// categSports and takes the matching CATEG_COLORS entry.
			SimpleAdapter adapter_for_AutoComplete_male = new SimpleAdapter(this, data, R.layout.row_upr_autocomplete, from, to) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View item = super.getView(position, convertView, parent);
					if (item instanceof LinearLayout)
					{
						LinearLayout ll = (LinearLayout) item;
						for (int i = 0; i < ll.getChildCount(); i++) {
							 View v = ll.getChildAt(i);
							 if (v instanceof TextView) {
							
								TextView tv = (TextView)v;
								String tv_txt = tv.getText().toString();
								String tek_nmber_upr = tv_txt;
								if (tv_txt.split(" ").length > 2) {
									tek_nmber_upr = tv_txt.split(" ")[2];
									if (s_UprsVKuche.replace(" ", "").split("№"+tek_nmber_upr+"-").length > 1)   {
										tv.setTextColor(Color.BLACK);
									}
									else {
										tv.setTextColor(Color.GRAY);
									}
								}
							
								//kategory
								for (int c = 0; c < categSports.length; c++) {
									
									if (tek_nmber_upr.equals(categSports[c])) {
										int converted_color = Color.parseColor(CATEG_COLORS[c]);
										tv.setTextColor(converted_color);
										
									}
									
										
								}
							}
							
							 if (v instanceof CheckBox) {
								
							}
						}
					}
					return item;
					
				}
			};

			adapter_for_AutoComplete = adapter_for_AutoComplete_male;
			// MyViewBinder returns false for these view ids, so the default text binding applies.
			adapter_for_AutoComplete.setViewBinder(new MyViewBinder());
			// Suggestions appear once two characters are typed.
			actvUprDPU.setThreshold(2);
			actvUprDPU.setAdapter(adapter_for_AutoComplete);
			// The item comes from the local men's adapter, not the shared field, which the women's
			// dialog may replace. The chosen name's colour is copied into the search field. A grey
			// entry, unless bSkipAlert_UprNoYour is set, only records its positions, ah_temp and
			// gender, toasts on a negative position and closes the dialog; any other entry becomes
			// the exercise.
			actvUprDPU.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					HashMap item = (HashMap) adapter_for_AutoComplete_male.getItem(position);
					actvUprDPU.setText("");
					
					if (arg1 instanceof LinearLayout)
					{
						LinearLayout ll = (LinearLayout)arg1;
						for (int j = 0; j < ll.getChildCount(); j++) {
							
					        View v = ll.getChildAt(j);
							if (v instanceof TextView) {
								
								TextView tv = (TextView)v;
								String tv_txt = tv.getText().toString();
								if (tv_txt.split(" ").length > 2) {
									 actvUprDPU.setTextColor(tv.getCurrentTextColor());
									// grey entries are exercises outside the sportsman's set
									if (tv.getCurrentTextColor() == Color.GRAY && !settings.getBoolean("bSkipAlert_UprNoYour", false)) {
										groupPositionAlert = ah_male.getIndexGroup(item.get("R_CATEG_SPORTS").toString());
										childPositionAlert = ah_male.getIndexChild(item.get("R_CATEG_SPORTS").toString(), item.get("R_UPR").toString());
										if (groupPositionAlert >= 0) {
											if (childPositionAlert >= 0) {
												ah_temp = ah_male;
												gender=MALE;
											}
											else Toast.makeText(getApplicationContext(), "Ошибка в адаптере упражнений", Toast.LENGTH_SHORT).show();
										}
										else Toast.makeText(getApplicationContext(), "Ошибка в адаптере категорий спорта", Toast.LENGTH_SHORT).show();
										dismissDialog(DIALOG_UPR_MALE);
									}
									else {
										// Exercise, category and unit are saved together so
										// onCreate and onResume restore the same choice;
										// checkIfUprCanPopravki then recomputes the correction
										// index and total for the new exercise.
										upr = item.get("R_UPR").toString();
										categ = item.get("R_CATEG_SPORTS").toString();
										upr_male = upr;							
						                results = db.getResults(MALE, upr);
						                edIzm = db.getEdIzm();
						                ball_index = 0;
						                SharedPreferences.Editor editor = settings.edit();
										editor.putString(S_EDIZM, edIzm);
										editor.putString(S_UPR, upr);
										editor.putString("upr_male", upr_male);
										editor.putString("categ", categ);
										editor.commit();
										myLog(LOG_TAG, "upr = {"+upr+"}");
										myLog(LOG_TAG, "edIzm = {"+edIzm+"}");
										checkIfUprCanPopravki();
										viewRefresh();
										dismissDialog(DIALOG_UPR_MALE);
									}
								}
							}
						}
						
					}
					
				}
				
			});
			elvMain = (ExpandableListView) view.findViewById(R.id.elvUpr);
			elvMain.setAdapter(adapter);
			// A tap in the category tree applies the child's exercise only when it differs from
			// the current one, looking its category up in the database; unlike the autocomplete
			// path it does not save categ or upr_male. The dialog closes either way, and returning
			// false leaves the default click handling in place.
			ExpandableListView.OnChildClickListener oclMainList = new ExpandableListView.OnChildClickListener() {
						
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					myLog(LOG_TAG, "onChildClick groupPosition = "+groupPosition + " childPosition = "+childPosition+" id = "+id);
					
					if (upr.equals(ah_male.getChildText(groupPosition, childPosition)) == false) {
						upr = ah_male.getChildText(groupPosition, childPosition);
						categ = db.getCategByUpr(upr);
                        results = db.getResults(MALE, upr);
		                edIzm = db.getEdIzm();
		                ball_index = 0;
		                SharedPreferences.Editor editor = settings.edit();
						editor.putString(S_EDIZM, edIzm);
						editor.putString(S_UPR, upr);
						editor.commit();
						myLog(LOG_TAG, "upr = {"+upr+"}");
						myLog(LOG_TAG, "edIzm = {"+edIzm+"}");
						viewRefresh();
					}
					dismissDialog(DIALOG_UPR_MALE);
					return false;
				}
				
			};
			elvMain.setOnChildClickListener(oclMainList);
			adb.setView(view);
        }
        // Builds the women's picker the same way, with ah_female, FEMALE, upr_female and
        // DIALOG_UPR_FEMALE in place of their men's counterparts.
        if(id == DIALOG_UPR_FEMALE) {
            	adb.setTitle (getApplication().getResources().getString(R.string.title_vibor_upr));
            	LayoutInflater via_inflater = getLayoutInflater();
            	view = via_inflater.inflate(R.layout.dial_pick_upr, null);
                actvUprDPU = (AutoCompleteTextView) view.findViewById(R.id.actvUprDPU);
    			btClearDPU = (Button) view.findViewById(R.id.btClearDPU);
    			btCheckDPU = (Button) view.findViewById(R.id.btCheckDPU);
    			btCancelDPU = (Button) view.findViewById(R.id.btCancelDPU);
    			actvUprDPU.setText("");
    			btClearDPU.setEnabled(false);
    			View.OnClickListener oclButtonsPickUpr = new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					switch (v.getId()) {
    						case R.id.btCancelDPU:
    							dismissDialog(DIALOG_UPR_FEMALE);
    							break;
    						case R.id.btClearDPU:
    							actvUprDPU.setText("");
    							btClearDPU.setEnabled(false);
    							break;
    						default:
    							break;
    					}
    				}
    				
    			};
    			btClearDPU.setOnClickListener(oclButtonsPickUpr);
    			btCheckDPU.setOnClickListener(oclButtonsPickUpr);
    			btCancelDPU.setOnClickListener(oclButtonsPickUpr);
    			
    			ah_female = new AdapterHelper(this);
    			String birthday = db.getFieldByPersonName(KEY_BIRTHDAY, sportsman);
    			int sportsman_age = getAge(Integer.parseInt(birthday.split("-")[0]), Integer.parseInt(birthday.split("-")[1])-1, Integer.parseInt(birthday.split("-")[2]));
    			ah_female.setAge(sportsman_age);
    			ah_female.setGender(FEMALE);
    			if (mode.equals(S_BALLS_MODE_FULL)) {
					ah_female.setCategForce("");
					ah_female.setCategVS("");
				}
				else {
					ah_female.setCategForce(categForce);
					ah_female.setCategVS(categVS);
				}
    			this.adapter = ah_female.getAdapter();
    			s_UprsVKuche = ah_female.getUprsVKuche();
    			String [] uprsByGender = ah_female.getUprsByGender();
    			String [] categsByGender = ah_female.getCategsByGender();
    			ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    			for (int i = 0; i < uprsByGender.length; i++) {
    				HashMap<String, String> m = new HashMap<String, String>();
    				m.put(R_UPR, uprsByGender[i]);
    				m.put(R_CATEG_SPORTS, categsByGender[i]);
    				data.add(m);
    			}
    			String [] from = {R_UPR, R_CATEG_SPORTS};
    			int [] to = {R.id.tvUprRUA, R.id.tvCategSportRUA};
    			adapter_for_AutoComplete = new SimpleAdapter(this, data, R.layout.row_upr_autocomplete, from, to) {
    				@Override
    				public View getView(int position, View convertView, ViewGroup parent) {
    					View item = super.getView(position, convertView, parent);
    					if (item instanceof LinearLayout)
    					{
    						LinearLayout ll = (LinearLayout) item;
    						for (int i = 0; i < ll.getChildCount(); i++) {
    							 View v = ll.getChildAt(i);
    							 if (v instanceof TextView) {
    							
    								TextView tv = (TextView)v;
    								String tv_txt = tv.getText().toString();
    								String tek_nmber_upr = tv_txt;
    								if (tv_txt.split(" ").length > 2) {
    									tek_nmber_upr = tv_txt.split(" ")[2];
    									if (s_UprsVKuche.replace(" ", "").split("№"+tek_nmber_upr+"-").length > 1)   {
    										tv.setTextColor(Color.BLACK);
    									}
    									else {
    										tv.setTextColor(Color.GRAY);
    									}
    								}
    							
    								//kategory
    								for (int c = 0; c < categSports.length; c++) {
    									
    									if (tek_nmber_upr.equals(categSports[c])) {
    										int converted_color = Color.parseColor(CATEG_COLORS[c]);
    										tv.setTextColor(converted_color);
    										
    									}
    									
    										
    								}
    							}
    							
    							 if (v instanceof CheckBox) {
    								
    							}
    						}
    					}
    					return item;
    					
    				}
    			};
    			
    			adapter_for_AutoComplete.setViewBinder(new MyViewBinder());
    			actvUprDPU.setThreshold(2);
    			actvUprDPU.setAdapter(adapter_for_AutoComplete);
    			// The men's picker, if built later, takes over the field: this picker keeps its own.
    			final SimpleAdapter adapter_for_AutoComplete_female = adapter_for_AutoComplete;
    			actvUprDPU.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    				@Override
    				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
    						long arg3) {
    					HashMap item = (HashMap) adapter_for_AutoComplete_female.getItem(position);
    					actvUprDPU.setText("");
    					
    					if (arg1 instanceof LinearLayout)
    					{
    						LinearLayout ll = (LinearLayout)arg1;
    						for (int j = 0; j < ll.getChildCount(); j++) {
    							
    					        View v = ll.getChildAt(j);
    							if (v instanceof TextView) {
    								
    								TextView tv = (TextView)v;
    								String tv_txt = tv.getText().toString();
    								if (tv_txt.split(" ").length > 2) {
    									 actvUprDPU.setTextColor(tv.getCurrentTextColor());
    									// grey entries are exercises outside the sportsman's set
    									if (tv.getCurrentTextColor() == Color.GRAY && !settings.getBoolean("bSkipAlert_UprNoYour", false)) {
    										groupPositionAlert = ah_female.getIndexGroup(item.get("R_CATEG_SPORTS").toString());
    										childPositionAlert = ah_female.getIndexChild(item.get("R_CATEG_SPORTS").toString(), item.get("R_UPR").toString());
    										if (groupPositionAlert >= 0) {
    											if (childPositionAlert >= 0) {
    												ah_temp = ah_female;
    												gender=FEMALE;
    											}
    											else Toast.makeText(getApplicationContext(), "Ошибка в адаптере упражнений", Toast.LENGTH_SHORT).show();
    										}
    										else Toast.makeText(getApplicationContext(), "Ошибка в адаптере категорий спорта", Toast.LENGTH_SHORT).show();
    										dismissDialog(DIALOG_UPR_FEMALE);
    									}
    									else {
    										upr = item.get("R_UPR").toString();
    										categ = item.get("R_CATEG_SPORTS").toString();
    										upr_female = upr;
    										results = db.getResults(FEMALE, upr);
    						                edIzm = db.getEdIzm();
    						                ball_index = 0;
    						                SharedPreferences.Editor editor = settings.edit();
    										editor.putString(S_EDIZM, edIzm);
    										editor.putString(S_UPR, upr);
    										editor.putString("upr_female", upr_female);
    										editor.putString("categ", categ);
    										editor.commit();
    										myLog(LOG_TAG, "upr = {"+upr+"}");
    										myLog(LOG_TAG, "edIzm = {"+edIzm+"}");
    										checkIfUprCanPopravki();
    										viewRefresh();
    										dismissDialog(DIALOG_UPR_FEMALE);
    									}
    								}
    							}
    						}
    						
    					}
    					
    				}
    				
    			});
    			elvMain = (ExpandableListView) view.findViewById(R.id.elvUpr);
    			elvMain.setAdapter(adapter);
    			// Same rule as the men's tree: a different child becomes the exercise, then the
    			// dialog closes.
    			ExpandableListView.OnChildClickListener oclMainList = new ExpandableListView.OnChildClickListener() {
    						
    				
    				@Override
    				public boolean onChildClick(ExpandableListView parent, View v,
    						int groupPosition, int childPosition, long id) {
    					myLog(LOG_TAG, "onChildClick groupPosition = "+groupPosition + " childPosition = "+childPosition+" id = "+id);
    					
    					if (upr.equals(ah_female.getChildText(groupPosition, childPosition)) == false) {
    						upr = ah_female.getChildText(groupPosition, childPosition);
    						categ = db.getCategByUpr(upr);
                            results = db.getResults(FEMALE, upr);
    	                edIzm = db.getEdIzm();
    	                ball_index = 0;
    	                SharedPreferences.Editor editor = settings.edit();
    					editor.putString(S_EDIZM, edIzm);
    					editor.putString(S_UPR, upr);
    					editor.commit();
    					myLog(LOG_TAG, "upr = {"+upr+"}");
    					myLog(LOG_TAG, "edIzm = {"+edIzm+"}");
    					viewRefresh();
    					}
    					dismissDialog(DIALOG_UPR_FEMALE);
    					return false;
    				}
    				
    			};
    			elvMain.setOnChildClickListener(oclMainList);
    			adb.setView(view);
            }
        return adb.create();
		
        
    }
    /**
     * Returns the full years from a birth date to today, with the month counted from 0. The year
     * difference drops by one while this year's birthday, compared by month and then day, is still
     * ahead, and a birth date in the future gives 0 rather than a negative age.
     */
    int getAge(int year, int month, int day){
		GregorianCalendar cal = new GregorianCalendar();
        int y, m, d, a;

        y = cal.get(Calendar.YEAR);
        m = cal.get(Calendar.MONTH);
        d = cal.get(Calendar.DAY_OF_MONTH);
        // Today's fields are read before this call, so reusing the calendar for the birth date
        // loses nothing.
        cal.set(year, month, day);
        a = y - cal.get(Calendar.YEAR);
        if ((m < cal.get(Calendar.MONTH))
            || ((m == cal.get(Calendar.MONTH)) && (d < cal
                .get(Calendar.DAY_OF_MONTH)))) {
            --a;
        }
        if(a < 0)
            return 0;
        return a;
	}
	/**
	 * Shared click handler: the three correction texts open PopravkiForm for a result, the gender
	 * text opens the gender dialog, and the exercise text opens the picker for the current gender;
	 * a gender matching neither code opens nothing.
	 */
	View.OnClickListener oclListUniversal = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			myLog(LOG_TAG, "oclListUniversal()");
			myLog(LOG_TAG, "gender = "+gender);
			switch (v.getId())
			{
				case R.id.tvEdIzmPopravkiFB:
				case R.id.tvPopravkiItogFB:
				case R.id.tvTitlePopravkiFB:
					Intent i = new Intent(getApplicationContext(), PopravkiForm.class);
					startActivityForResult(i, POPRAVKI_ACTIVITY_RETURN);
					break;
				case R.id.tvGenderFB:
					showDialog(DIALOG_GENDER);
					break;
				case R.id.tvUprFB:
					myLog(LOG_TAG, "gender.equals(MALE) = "+gender.equals(MALE));
					myLog(LOG_TAG, "gender.equals(FEMALE) = "+gender.equals(FEMALE));
					if (gender.equals(MALE)) showDialog(DIALOG_UPR_MALE);
					if (gender.equals(FEMALE)) showDialog(DIALOG_UPR_FEMALE);
					break;
				default:
					break;
			}
		}
		
	};
    
    /**
     * Exercise set string from the last built AdapterHelper, searched by the autocomplete rows for
     * "№<number>-".
     */
    String s_UprsVKuche;
    String sportsman;
    /**
     * Position 0 chooses MALE and 1 FEMALE; other positions keep the gender. Only a real change
     * resets the exercise to the first one db.getSports returns for the new gender in the current
     * category, so that array must not be empty, then saves gender, exercise and unit and
     * refreshes.
     */
    DialogInterface.OnClickListener genderClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			myLog(LOG_TAG, "which = "+which);
			String oldGender = gender;
			if (which==0) gender = MALE;
			if (which==1) gender = FEMALE;
			if (!oldGender.equals(gender)) {
                sports = db.getSports(gender, categ);
                upr = sports[0];
                results = db.getResults(gender, upr);
                edIzm = db.getEdIzm();
                ball_index = 0;
                SharedPreferences.Editor editor = settings.edit();
				editor.putString(S_GENDER, gender);
				editor.putString(S_EDIZM, edIzm);
				editor.putString(S_UPR, upr);
				editor.commit();
				myLog(LOG_TAG, "upr = {"+upr+"}");
				myLog(LOG_TAG, "gender = {"+gender+"}");
				myLog(LOG_TAG, "edIzm = {"+edIzm+"}");
				viewRefresh();
			}
		}
	};
	/**
	 * Saves the correction checkbox as bUprUsePopravki and refreshes; the flag stops viewRefresh
	 * from setting the checkbox back from settings.
	 */
	CompoundButton.OnCheckedChangeListener myCheckChangeList = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int id = buttonView.getId();
			settings.getString("popravki", "");
			switch (id) {
			case R.id.chbPopravkiFB:
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("bUprUsePopravki", isChecked);
				editor.commit();
				break;
			}
			refresh_from_listener_toggle=true;
			viewRefresh();
		}
		
	};
	
	
	
	/**
	 * Views are looked up on every resume; viewRefresh writes to them, so it can run only after
	 * the first onResume.
	 */
	@Override
	public void onResume() {
        super.onResume();
        myLog(LOG_TAG, "onResume()");
        llMainFB = (LinearLayout) findViewById(R.id.llMainFB);
        llGenderFB = (LinearLayout) findViewById(R.id.llGenderFB);
        llFooterFB = (LinearLayout) findViewById(R.id.llFooterFB);
        llHeaderFB = (LinearLayout) findViewById(R.id.llHeaderFB);
        llHeaderOldFB = (LinearLayout) findViewById(R.id.llHeaderOldFB);
        llPopravkiListFB = (LinearLayout) findViewById(R.id.llPopravkiListFB);
        llTestNameFB = (LinearLayout)findViewById(R.id.llTestNameFB);
        listView = (ListView)findViewById(R.id.lvFB);
        chbPopravkiFB = (CheckBox)findViewById(R.id.chbPopravkiFB);
        chbPopravkiFB.setOnCheckedChangeListener(myCheckChangeList);
        tvUpr = (TextView) findViewById(R.id.tvUprFB);
    	tvEdIzmFB = (TextView) findViewById(R.id.tvEdIzmFB);
    	tvEdIzmOldFB = (TextView) findViewById(R.id.tvEdIzmOldFB);
    	tvGender = (TextView) findViewById(R.id.tvGenderFB);
    	tvGenderLabelFB = (TextView) findViewById(R.id.tvGenderLabelFB);
    	tvCategFB = (TextView) findViewById(R.id.tvCategFB);
    	tvPopravkiItogFB = (TextView) findViewById(R.id.tvPopravkiItogFB);
    	tvEdIzmPopravkiFB = (TextView) findViewById(R.id.tvEdIzmPopravkiFB);
    	tvTitlePopravkiFB = (TextView) findViewById(R.id.tvTitlePopravkiFB);
		tvTitlePopravkiFB.setOnClickListener(oclListUniversal);
    	tvEdIzmPopravkiFB.setOnClickListener(oclListUniversal);
		tvPopravkiItogFB.setOnClickListener(oclListUniversal);
		tvUpr.setOnClickListener(oclListUniversal);
		// The gender box takes clicks only in full mode; otherwise its listener is removed.
		if (mode.equals(S_BALLS_MODE_FULL)) tvGender.setOnClickListener(oclListUniversal);
		else tvGender.setOnClickListener(null);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The system_language preference overrides the device language unless it is stored empty;
		// the chosen locale updates the resources and is kept in myLocale.
		String lang = "";
		Configuration config1 = getResources().getConfiguration();
		String systemLocale = config1.locale.getLanguage();
		lang = systemLocale;
		if (!settings.getString("system_language", systemLocale).equals("")) {
			lang = settings.getString("system_language", systemLocale);
		}
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
        myLocale = locale;
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
    	// Gender is re-read from preferences, replacing the sportsman's gender loaded in onCreate;
    	// the exercise defaults to the first one for that gender, and the unit to that exercise's
    	// first unit.
    	gender = settings.getString(S_GENDER, MALE);
		upr = settings.getString(S_UPR, db.getFirstUprNameByGender(gender));
		edIzm = settings.getString(S_EDIZM, db.getFirstEdIzmByUprName(upr));
		viewRefresh();
	}
	private Locale myLocale;
	/**
	 * Reapplies the stored locale on a configuration change so the language set in onResume is
	 * kept.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	    if (myLocale != null) {            
	        newConfig.locale = myLocale;
	        Locale.setDefault(myLocale);
	        getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
	    }
	}
	/**
	 * Rebuilds the scores table for the current gender and exercise: loads the threshold from the
	 * sportsman's categories, the results and scores, refreshes header texts and correction state,
	 * and binds a new SimpleAdapter whose column mapping depends on bUprUsePopravki.
	 */
	void viewRefresh() {
		normativ = db.getNormativ(categForce, categVS);
        setOldFaceStyle();
		results = db.getResults(gender, upr);
		balls = db.getBalls();

        tvGender.setText(gender);
        tvUpr.setText(upr);
        tvEdIzmFB.setText(db.getEdIzmByUpr(upr));
        tvEdIzmOldFB.setText(db.getEdIzmByUpr(upr));
        
        tvCategFB.setText(categ);
        
        
        checkIfUprCanPopravki();
        // With corrections switched off globally the per-exercise switch is forced off too, so
        // itogPopravkiToResult returns plain results.
        if (settings.getBoolean("bUsePopravki", false) == false) {
        	SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("bUprUsePopravki", false);
			editor.commit();
        }
        mCatList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> hmKolvoraz;
        String ball_porog_tmp = settings.getString("sPopravkiItog", "");
        boolean itogColor = false;
        // Rows start at index 9 of balls and read results at the same index, so results must be at
        // least as long as balls. The flag is stored before the threshold check: if balls[12]
        // equals normativ[3], rows 9 to 12 get false and each later row true.
        for (int i = 9; i < balls.length; i++) {
        	hmKolvoraz = new HashMap<String, Object>();
        	hmKolvoraz.put(R_BALL, balls[i]);
        	hmKolvoraz.put(R_REZ_POP, itogPopravkiToResult(i));
        	
        	hmKolvoraz.put(R_REZULT, results[i]);
        	// Every row shows the same correction total.
        	hmKolvoraz.put(R_POPRAVKA, ball_porog_tmp);
        	hmKolvoraz.put(ICON, R.drawable.rezults);

        	hmKolvoraz.put(R_I, itogColor);
            
        	if (balls[i].equals(normativ[3])) itogColor = true;
            mCatList.add(hmKolvoraz);
        }

        SimpleAdapter mSchedule_;
        // With corrections on, the corrected result goes to tvRezRBN and the raw result to
        // tvRezPopRBN; without them the two null keys give null data, which MyViewBinder shows
        // empty or hides.
        if (settings.getBoolean("bUprUsePopravki", false)) {
        mSchedule_ = new SimpleAdapter(this, mCatList, R.layout.row_balls_new,
                new String[] {R_BALL, R_REZ_POP, R_POPRAVKA, R_REZULT, R_I},
                new int[] {R.id.tvBallRBN, R.id.tvRezRBN, R.id.tvPopRBN, R.id.tvRezPopRBN, R.id.llMainRB}){
        	
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View item = super.getView(position, convertView, parent);
				return item;
				
			}
        	
        };
        }
        else {
        	mSchedule_ = new SimpleAdapter(this, mCatList, R.layout.row_balls_new,
                    new String[] {R_BALL, R_REZULT, R_I, null, null},
                    new int[] {R.id.tvBallRBN, R.id.tvRezRBN, R.id.llMainRB, R.id.tvPopRBN, R.id.tvRezPopRBN}){

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View item = super.getView(position, convertView, parent);
					return item;
				}
            	
            };
        }
        
        mSchedule_.setViewBinder(new MyViewBinder());
        listView = null;
        listView = (ListView)findViewById(R.id.lvFB);
        listView.setAdapter(mSchedule_);
        // An empty category takes the first colour and a listed category its own; a bad colour
        // string or a CATEG_COLORS array shorter than categSports ends in the toast.
        try {
			if (categ.equals("")) {
				llMainFB.setBackgroundColor(Color.parseColor(CATEG_COLORS[0]));
			}
			for (int i = 0; i < categSports.length; i++) {
				
				if (categ.equals(categSports[i])) {
					llMainFB.setBackgroundColor(Color.parseColor(CATEG_COLORS[i]));
				}
			}
		} catch (Exception e) {
			if (settings.getBoolean("bShowConfigTroubleToast", true)) {
				Toast.makeText(getApplicationContext(), "Ошибка в конфигурации", Toast.LENGTH_SHORT).show();
			}
		}
    
        // In full mode the gender box is drawn as a white framed button; otherwise it is plain
        // black text with no frame.
        if (mode.equals(S_BALLS_MODE_FULL)) {
        	tvGender.setTextColor(Color.WHITE);
	        tvGenderLabelFB.setTextColor(Color.WHITE);
	        
	        llGenderFB.setBackgroundResource(R.drawable.whitebox60x60);
	        // View.setForeground does not exist on older platform versions; there the frame is
	        // simply skipped.
	        try {
	        	llGenderFB.setForeground(getDrawable(R.drawable.whitethinbox270x60));   
        	}
        	catch (NoSuchMethodError d) {
        		
        	}
        } else {
        	tvGender.setTextColor(Color.BLACK);
	        tvGenderLabelFB.setTextColor(Color.BLACK);
	        llGenderFB.setBackgroundDrawable(null);
	        try {
	        	llGenderFB.setForeground(null);
        	}
        	catch (NoSuchMethodError d) {
        		
        	}
        }
        
        // Only a refresh not caused by the checkbox reloads its state from bUprUsePopravki.
        if (refresh_from_listener_toggle == false) {
        	chbPopravkiFB.setChecked(settings.getBoolean("bUprUsePopravki", false));
        }
        refresh_from_listener_toggle = false;
        tvPopravkiItogFB.setText(settings.getString("sPopravkiItog", ""));
        tvEdIzmPopravkiFB.setText(settings.getString("sEdIzmPopravki", ""));
        setOldFaceStyle();
        
		Animation animBlink;
		Animation animBlink1;
		animBlink = AnimationUtils.loadAnimation(this, R.anim.person_buttons_blink);
		animBlink1 = AnimationUtils.loadAnimation(this, R.anim.person_button_name_blink);
		// The gender box blinks only in full mode, and no blinking runs when bAnimationEnabled is
		// false.
		try {
		if (mode.equals(S_BALLS_MODE_FULL) && settings.getBoolean("bAnimationEnabled", true) == true) llGenderFB.startAnimation(animBlink);
		} catch (Exception e) {}
		if (settings.getBoolean("bAnimationEnabled", true) == true) {
			llTestNameFB.startAnimation(animBlink1);
			llPopravkiListFB.startAnimation(animBlink1);
		}
		
    }
	
	/**
	 * Returns results[result_index] moved by the stored total sPopravkiItog, as text. The result
	 * comes back unchanged when bUprUsePopravki is off, when popravkiIndex is 0 (also the value
	 * stored for an exercise without corrections) or when it is empty; "-" stays "-". Splitting
	 * uses the entry's delimiter as a regular expression.
	 */
	String itogPopravkiToResult(int result_index) {
		String itog_popravka_result = "";
		int ii = settings.getInt("popravkiIndex", 0);
		int it1 = 0, it2 = 0;
		if (settings.getBoolean("bUprUsePopravki", false) ==false) return results[result_index];
		
		if ((ii == 0) || (results[result_index].equals(""))) {
			return results[result_index];
		}
		if (results[result_index].equals("-")) return "-";
		
		// The total is "whole" or "whole,part": "1,30" gives it1 = 1, it2 = 30 and
		// itog_popravka_result "30".
		it1 = Integer.parseInt(settings.getString("sPopravkiItog", "0").split(",")[0]);
		if (settings.getString("sPopravkiItog", "0").split(",").length > 1) {
			it2 = Integer.parseInt(settings.getString("sPopravkiItog", "0").split(",")[1]);
			itog_popravka_result = settings.getString("sPopravkiItog", "0").split(",")[1];
		}
		int result_part1=0, result_part2=0;
		try {
			// If the result does not parse with the configured delimiter, the other of comma and
			// dot is tried. Either way, "3,40" and "3.40" both give result_part1 = 3.
			result_part1 = Integer.parseInt(results[result_index].split(popravki_delimiter[ii])[0]);
		}
		catch (Exception e) {
			String delimiter_temp = "";
			if (popravki_delimiter[ii].equals(",")) {
				delimiter_temp = "\\.";
			} else {delimiter_temp = ",";}
			result_part1 = Integer.parseInt(results[result_index].split(delimiter_temp)[0]);
		}
		if (results[result_index].split(popravki_delimiter[ii]).length > 1) {
			try {
				result_part2 = Integer.parseInt(results[result_index].split(popravki_delimiter[ii])[1]);
			}
			catch (Exception e) {
				String delimiter_temp = "";
				if (popravki_delimiter[ii].equals(",")) {
					delimiter_temp  = "\\.";
				} else {delimiter_temp = ",";}
				
				result_part2 = Integer.parseInt(results[result_index].split(delimiter_temp)[1]);
			}
		}
		else {
			// When the configured delimiter finds no second part, the other of comma and dot is
			// tried, and a non-numeric second part counts as 0.
			String delimiter_temp = "";
			if (!popravki_delimiter[ii].equals(",")) delimiter_temp  = ",";
			else delimiter_temp = "\\.";
			if (results[result_index].split(delimiter_temp).length>1) {
				try {
					result_part2 = Integer.parseInt(results[result_index].split(delimiter_temp)[1]);
				}
				catch (Exception e) {
					result_part2 = 0;
				}
			}
		}
		
		int format_popravki;
		int currPopravka=0;
		String itogPopravka = "";
		// Without a second-part format the whole correction is subtracted: result "25" with total
		// "3" gives "22". A nonzero second part of the result is replaced by the total's second
		// part text, and the backslash of an escaped delimiter is dropped for display.
		if (popravki_use_part2[ii].equals("-")) {
			currPopravka = (result_part1 - it1);
			if (result_part2 == 0 ) itogPopravka = Integer.toString(currPopravka);
			else {
				itogPopravka = Integer.toString(currPopravka) + popravki_delimiter[ii].replace("\\", "") + itog_popravka_result;
			}
		}
		else {
			// Otherwise both values are counted in second-part units of size format_popravki and
			// carried: result "3.40" with format 60 and total "0,30" gives shift = 0*60 + 40 + 30
			// = 70, currPopravka = 3*60 + 70 = 250, it1 = 4 and it2 = (240 + 70) % 60 = 10, so
			// "4.10".
			format_popravki = Integer.parseInt(popravki_part2_format[ii]);
			// without a whole part the correction is counted in fractional units only
			int whole = 0;
			int rest = it1;
			if (!popravki_use_part1[ii].equals("-")) {
				whole = it1;
				rest = it2;
			}
			int shift = whole * format_popravki + result_part2 + rest;
			currPopravka = result_part1 * format_popravki + shift;
			it1 = currPopravka / format_popravki;
			it2 = (it1 * format_popravki + shift) % format_popravki;
			String sit1 = Integer.toString(it1);
			String sit2 = Integer.toString(it2); 
			// For format 60 the second part is padded to two digits, so 5 becomes "05".
			if (format_popravki == 60) {
				if (it2 < 10) sit2 = "0"+Integer.toString(it2);
				if (it2 == 0) sit2 = "00";
			}
			itogPopravka = sit1 + (popravki_delimiter[ii]).replace("\\", "") + sit2;
		}
		return itogPopravka;
	}
    /**
     * Finds the correction entry for the current exercise by its third word, so upr needs at least
     * three space-separated words. Flags, unit and index are reset, set from the first matching
     * popravki_upr_nomer entry, and committed before calcItogPopravki, which reads popravkiIndex
     * back from settings. A failure while summing, such as a non-numeric entry, only shows a toast
     * if bShowConfigTroubleToast allows.
     */
    void checkIfUprCanPopravki() {
    	String tek_upr_nomer = upr.split(" ")[2];
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean("bUprCanPopravki", false);
    	editor.putString("sEdIzmPopravki", "");
    	editor.putInt("popravkiIndex", 0);
    	for (int i = 0; i < popravki_upr_nomer.length; i++) {
    		if (tek_upr_nomer.equals(popravki_upr_nomer[i])) {
    			editor.putBoolean("bUprCanPopravki", true);
    			editor.putString("sEdIzmPopravki", popravki_edizm[i]);
    			editor.putInt("popravkiIndex", i);
            	break;
    		}
    	}
    	editor.commit();
    	try {
			calcItogPopravki();
		} catch (Exception e) {
			if (settings.getBoolean("bShowConfigTroubleToast", true)) {
				Toast.makeText(getApplicationContext(), "Ошибка в конфигурации", Toast.LENGTH_SHORT).show();
			}
		}
    }
    /**
     * Sums the enabled corrections popravki1 to popravki5 of the current entry into sPopravkiItog.
     * Each entry is "whole" or "whole,part"; an entry of "-" or a switched-off correction adds
     * nothing. Wholes and parts add up separately, and parts carry into the whole in units of
     * popravki_part2_format, or 100 when that is "-".
     */
    void calcItogPopravki() {
    	int temp_itog_popravki_rat = 0;
       	int temp_itog_popravki1 = 0;
		int temp_itog_popravki2 = 0;
    	int temp_itog_popravki3 = 0;
    	int temp_itog_popravki4 = 0;
		int temp_itog_popravki5 = 0;
		
		if (settings.getBoolean("popravki1", false) && !popravki_1[settings.getInt("popravkiIndex", 0)].equals("-")) {
			temp_itog_popravki1 = (Integer.parseInt(popravki_1[settings.getInt("popravkiIndex", 0)].split(",")[0]));
			if (popravki_1[settings.getInt("popravkiIndex", 0)].contains(",")) temp_itog_popravki_rat = Integer.parseInt(popravki_1[settings.getInt("popravkiIndex", 0)].split(",")[1]);
		}
		if (settings.getBoolean("popravki2", false) && !popravki_2[settings.getInt("popravkiIndex", 0)].equals("-")) {
			temp_itog_popravki2 = (Integer.parseInt(popravki_2[settings.getInt("popravkiIndex", 0)].split(",")[0]));
			if (popravki_2[settings.getInt("popravkiIndex", 0)].contains(",")) temp_itog_popravki_rat += Integer.parseInt(popravki_2[settings.getInt("popravkiIndex", 0)].split(",")[1]);
		}
		if (settings.getBoolean("popravki3", false) && !popravki_3[settings.getInt("popravkiIndex", 0)].equals("-")) {
			temp_itog_popravki3 = (Integer.parseInt(popravki_3[settings.getInt("popravkiIndex", 0)].split(",")[0]));
			if (popravki_3[settings.getInt("popravkiIndex", 0)].contains(",")) temp_itog_popravki_rat += Integer.parseInt(popravki_3[settings.getInt("popravkiIndex", 0)].split(",")[1]);
		}
		if (settings.getBoolean("popravki4", false) && !popravki_4[settings.getInt("popravkiIndex", 0)].equals("-")) {
			temp_itog_popravki4 = (Integer.parseInt(popravki_4[settings.getInt("popravkiIndex", 0)].split(",")[0]));
			if (popravki_4[settings.getInt("popravkiIndex", 0)].contains(",")) temp_itog_popravki_rat += Integer.parseInt(popravki_4[settings.getInt("popravkiIndex", 0)].split(",")[1]);
		}
		if (settings.getBoolean("popravki5", false) && !popravki_5[settings.getInt("popravkiIndex", 0)].equals("-")) {
			temp_itog_popravki5 = (Integer.parseInt(popravki_5[settings.getInt("popravkiIndex", 0)].split(",")[0]));
			if (popravki_5[settings.getInt("popravkiIndex", 0)].contains(",")) temp_itog_popravki_rat += Integer.parseInt(popravki_5[settings.getInt("popravkiIndex", 0)].split(",")[1]);
		}
		int format;
		if (!popravki_part2_format[settings.getInt("popravkiIndex", 0)].equals("-")) format = Integer.parseInt(popravki_part2_format[settings.getInt("popravkiIndex", 0)]);
		else format = 100;
		// Carry example with format 60: parts 30 and 45 sum to 75, so the whole grows by 1 and the
		// part becomes 15; with wholes 0 and 1 the total is "2,15".
		int temp_itog_popravki = temp_itog_popravki1 + temp_itog_popravki2 + temp_itog_popravki3 + temp_itog_popravki4 + temp_itog_popravki5;
		temp_itog_popravki += temp_itog_popravki_rat / format;
		temp_itog_popravki_rat = temp_itog_popravki_rat % format;
		String temp_itog_popravki_s = "";
		// For the "мин, с" unit the part is written in two digits, a zero part as ",00". Other
		// units drop a zero part and store the whole number alone.
		if (popravki_edizm[settings.getInt("popravkiIndex", 0)].equals("мин, с")) {
			if (temp_itog_popravki_rat == 0) temp_itog_popravki_s = Integer.toString(temp_itog_popravki)+",00";
			else temp_itog_popravki_s = Integer.toString(temp_itog_popravki) +","+ (temp_itog_popravki_rat < 10 ? "0" : "") + Integer.toString(temp_itog_popravki_rat);
		}
		else {
			if (temp_itog_popravki_rat == 0) temp_itog_popravki_s = Integer.toString(temp_itog_popravki);
			else temp_itog_popravki_s = Integer.toString(temp_itog_popravki)+","+Integer.toString(temp_itog_popravki_rat);
		}
		// itogPopravkiToResult, the table rows and the footer text all read the total back from
		// this key.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("sPopravkiItog", temp_itog_popravki_s);
		editor.commit();
    }
    /**
     * bUsePopravki chooses between the header and footer with correction columns and the older
     * header without them.
     */
    void setOldFaceStyle() {
    	if (settings.getBoolean("bUsePopravki", false)) {
			llHeaderOldFB.setVisibility(View.GONE);
			llFooterFB.setVisibility(View.VISIBLE);
			llHeaderFB.setVisibility(View.VISIBLE);
		} else {
			llHeaderOldFB.setVisibility(View.VISIBLE);
			llFooterFB.setVisibility(View.GONE);
			llHeaderFB.setVisibility(View.GONE);
		}
    }
    
    /**
     * PopravkiForm may have changed the correction switches, so the table is rebuilt when it
     * returns RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if (resultCode == RESULT_OK) {
    		if (requestCode == POPRAVKI_ACTIVITY_RETURN) {
    			viewRefresh();
    		}
    	}
    }
	
	/**
	 * Binds the correction cells and the row highlight for the scores list and the autocomplete
	 * rows. Returning true means the view was handled here; false leaves any other id to
	 * SimpleAdapter's default text binding.
	 */
	class MyViewBinder implements SimpleAdapter.ViewBinder {
		
		
		@Override
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			// Both correction cells are visible only while bUsePopravki is on, and then show the
			// row value as text.
			if (view.getId() == R.id.tvPopRBN) {
				TextView tv = (TextView) view;
				if (settings.getBoolean("bUsePopravki", false)) {
					String text = (String) data;
					tv.setVisibility(View.VISIBLE);
					tv.setText(text);
				}
				else {
					tv.setVisibility(View.GONE);
				}
				return true;
			}
			if (view.getId() == R.id.tvRezPopRBN) {
				TextView tv = (TextView) view;
				if (settings.getBoolean("bUsePopravki", false)) {
					String text = (String) data;
					tv.setVisibility(View.VISIBLE);
					tv.setText(text);
				}
				else {
					tv.setVisibility(View.GONE);
				}
				return true;
			}
			// Receives the R_I flag. The row's first four children must be TextViews; all are dark
			// grey, and flagged rows take MAKES_COLORS[6] only outside full mode.
			if (view.getId() == R.id.llMainRB) {
				boolean highlighted = (Boolean) data;
				LinearLayout ll = (LinearLayout) view;
				TextView tBall;
				TextView tRez;
				TextView tPop;
				TextView tRezPop;
				tBall = (TextView) ll.getChildAt(0);
				tRez = (TextView) ll.getChildAt(1);
				tPop = (TextView) ll.getChildAt(2);
				tRezPop = (TextView) ll.getChildAt(3);
				tBall.setTextColor(Color.DKGRAY);
				tRez.setTextColor(Color.DKGRAY);
				tPop.setTextColor(Color.DKGRAY);
				tRezPop.setTextColor(Color.DKGRAY);
				if (highlighted == true && !mode.equals(S_BALLS_MODE_FULL)) {
					tBall.setTextColor(Color.parseColor(MAKES_COLORS[6]));
					tRez.setTextColor(Color.parseColor(MAKES_COLORS[6]));
					tPop.setTextColor(Color.parseColor(MAKES_COLORS[6]));
					tRezPop.setTextColor(Color.parseColor(MAKES_COLORS[6]));
					
				}
				return true;
			}
			return false;
		}
		
	}
    /**
     * Closes the database handler opened in onCreate.
     */
    @Override
	public void onDestroy() {
        myLog(LOG_TAG, "onDestroy()");
        super.onDestroy();
        db.close();
    }
	/**
	 * Theme values "1" to "3" pick a style; any other value keeps the theme from the manifest. It
	 * must run before super.onCreate.
	 */
	public void initTheme () {
		settings.getString("MyTheme", "0").equals("0");
		if (settings.getString("MyTheme", "0").equals("1")) { setTheme(R.style.AppCompat); }
		if (settings.getString("MyTheme", "0").equals("2")) { setTheme(R.style.BlackTheme); }
		if (settings.getString("MyTheme", "0").equals("3")) { setTheme(R.style.LightTheme); }
    }
    /**
     * Ignores both arguments, so the log calls throughout this class produce no output.
     */
    public void myLog (String strTag, String strText) {
	}
}
