/*
 * Runs a checking screen where each exercise row's seek bar walks a score table loaded through
 * DBHandler, and each change recomputes the total, level and grade and redraws a stacked bar plot
 * over a step line of the norm thresholds. onCreate restores the saved check from preferences,
 * picks each row's exercise (the saved one, the norm's default number, or the first of the
 * category) and must finish setup before init_finish turns true, because the seek bar listener
 * ignores changes until then. A tap on a row opens an exercise picker dialog, a long press hands
 * the row to TestForm, and both paths come back through fillAfterUprChoose. fillAch snapshots the
 * screen into the ach array, which onDestroy writes back to preferences and saveToAch stores in
 * the database as tests plus one achievement.
 */
package ru.dravetra.nagrudnomer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.StepFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Screen for checking a sportsman's results on selected exercises: five exercise rows, numbered 0
 * to 4 in code, each with a seek bar (sb1..sb5) that steps through that exercise's result table,
 * plus and minus buttons and a set of text views, above a bar plot of the total. Every per-row
 * array (categSport, UprNumbers, edIzms, categEnabled, popravki and the others) is indexed by that
 * same row number. The screen's state is read from and written back to the "ach_<i>" preference
 * keys. A chosen exercise (upr), its unit (edIzm) and its category (categ) are also stored in
 * SharedPreferences, the exercise once more per gender (upr_male, upr_female). The DIALOG_*
 * constants name the dialogs it shows.
 */
public class EqualizerForm extends AppCompatActivity {

	/**
	 * Holds the picker layout inflated by the exercise dialogs; the dialog's search field, buttons
	 * and expandable list are looked up from it while the dialog is built.
	 */
	View view;
    //  Defined widgets:
	Button btEq1Plus, btEq2Plus, btEq3Plus, btEq4Plus, btEq5Plus; 
	Button btEq1Minus, btEq2Minus, btEq3Minus, btEq4Minus, btEq5Minus; 
	//seekbars for equalizer
	SeekBar sb1, sb2, sb3, sb4, sb5;
	LinearLayout llEQ1above, llEQ2above, llEQ3above, llEQ4above, llEQ5above; 
	TextView
	tvNEQ1, tvNEQ2, tvNEQ3, tvNEQ4, tvNEQ5,
	tvCategEQ1, tvCategEQ2, tvCategEQ3, tvCategEQ4, tvCategEQ5, 
	tvEdIzmEQ1, tvEdIzmEQ2, tvEdIzmEQ3, tvEdIzmEQ4, tvEdIzmEQ5, 
	tvBallNameEQ1, tvBallNameEQ2, tvBallNameEQ3, tvBallNameEQ4, tvBallNameEQ5, 
	tvBallEQ1, tvBallEQ2, tvBallEQ3, tvBallEQ4, tvBallEQ5, 
	tvResultEQ1, tvResultEQ2, tvResultEQ3, tvResultEQ4, tvResultEQ5, 
	tvNUprEQ1, tvNUprEQ2, tvNUprEQ3, tvNUprEQ4, tvNUprEQ5, 
	tvPoprEQ1, tvPoprEQ2, tvPoprEQ3, tvPoprEQ4, tvPoprEQ5; 
	LinearLayout llRowEQ1ForHeightOld, llRowEQ2ForHeightOld, llRowEQ3ForHeightOld,
	llRowEQ4ForHeightOld, llRowEQ5ForHeightOld;
	
	/**
	 * Category names from fillArr. Its length decides in onCreate which rows are shown, since rows
	 * at or beyond it are hidden, and viewRefresh, the Toasts, onActivityResult and the picker
	 * colouring read it by row number.
	 */
	String[] categSport;
	/**
	 * Full exercise name per row. UprNumbers takes the third space-separated token of each, while
	 * db.getResults and db.getEdIzmByUpr look tables up by the whole name, and fillAch copies them
	 * into upres.
	 */
	String upr1, upr2, upr3, upr4, upr5;
	/**
	 * Set to "plus" on every plus or minus click and changed to "minus" only when a minus button
	 * really lowered its bar.
	 */
	String plusOrMinus;
	
	// ********************** ЭКВАЛАЙЗЕР - НАЧАЛО *****************************

    //  Defined PrefList variables:
	SharedPreferences settings;

	/**
	 * Dialog ids passed to showDialog. The handlers call removeDialog before showDialog for the
	 * picker, warning, name and save dialogs, so onCreateDialog rebuilds them from the current
	 * fields instead of reusing the copy the activity cached earlier.
	 */
	final int DIALOG_UPR_MALE = 2;
	final int DIALOG_UPR_FEMALE = 3;
	final int DIALOG_SAVE_RESULT = 4;
	final int DIALOG_ACH_NAME = 5;
	final int DIALOG_UPR_NO_YOUR = 6;
	final int DIALOG_CHOOSE_ACH_DATE = 8;
	final int DIALOG_EXPLAIN = 9;

	final int REQUEST_CODE_ACH_ADD = 2200;
	final int REQUEST_CODE_ACH_EDIT = 2201;

	final int REQUEST_CODE_TEST_ADD = 10000;
	/**
	 * Request code the long-click handler starts TestForm with; onActivityResult applies the
	 * returned exercise to a row only for this code.
	 */
	final int REQUEST_CODE_TESTFORM_EDIT = 10001;

	/**
	 * Created anew in onCreate and closed in onDestroy after super; every lookup on this screen
	 * (norm rows, score tables, units, person fields) and every save goes through it.
	 */
	DBHandler db;

	/**
	 * Compared with gender, which onCreate reads from the database for the sportsman, to choose
	 * the male or female picker; a gender matching neither constant opens no picker on a row tap.
	 */
	final String MALE = "М";
	final String FEMALE = "Ж";

	final String S_BALLS_MODE_FULL = "balls_mode_full";
	final String S_BALLS_MODE_SINGE = "balls_mode_single";
	final String S_GENDER 				= "gender";
	final String S_CATEG_VS 			= "categVS";
	final String S_CATEG_FORCE 			= "categForce";
	final String S_SPORTSMAN 			= "sportsman";
	final String S_NAMES 				= "names";
	final String S_ACHIVEMENT 			= "achivement";
	final String S_EDIZM 				= "edIzm";
	final String S_UPR 					= "upr";
	
	final String S_NAME_TO_SAVE_ACH 	= "name_to_save_ach";

	String edIzm = "Количество раз";
	/**
	 * Replaced in onCreate by the sportsman's gender from the database; the picker handlers set it
	 * again before they show the warning dialog.
	 */
	String gender = MALE;
	String categ = "СИЛА";
	/**
	 * Exercise last picked in a dialog or returned by TestForm. fillAfterUprChoose copies it into
	 * the row named by specificSportCateg, so it has to be assigned before that call.
	 */
	String upr = "";
	/**
	 * Row number 0..4 as a string, or "none" before any row was touched. Row taps and long presses
	 * set it and also commit it under the "specificSportCateg" preference, which onCreate and
	 * onActivityResult read back; Integer.parseInt on it needs one of the digit strings.
	 */
	String specificSportCateg = "none";
	String sSportsmanEQ; // ФИО спортсмена
	
	final String LOG_TAG = "nagrudnomer1MyLogs";
	
	/**
	 * Position of the row's current ball inside the raw score table, found by the long-press
	 * search as table index minus 9 and handed to TestForm; each direct choice from the picker
	 * resets it to 0.
	 */
	int ball_index;
	// ********************** ЭКВАЛАЙЗЕР - КОНЕЦ *****************************

	Number[] series000Numbers = new Number[] {0, 0, 0, 0, 0, 0}; //задаем серию
	/**
	 * Per-row bar heights for the plot; updatePlot replaces these arrays on every call, sized to
	 * the plot's x range, so values stored here do not survive a redraw.
	 */
	Number[] series001Numbers = new Number[] {0, 0, 0, 0, 0, 0}; //задаем серию
	Number[] series002Numbers = new Number[] {0, 0, 0, 0, 0, 0}; //задаем серию
	Number[] series003Numbers = new Number[] {0, 0, 0, 0, 0, 0}; //задаем серию
	Number[] series004Numbers = new Number[] {0, 0, 0, 0, 0, 0}; //задаем серию
	Number[] series005Numbers = new Number[] {0, 0, 0, 0, 0, 0}; //задаем серию
	
	/**
	 * Total of all row balls at the bar's x position, used as the white label above the bar;
	 * updatePlot reallocates it with barIndex+1 slots.
	 */
	Number[] seriesAllNumbers = new Number[] {0, 0, 0, 0, 0, 0};

	/**
	 * Row-indexed arrays of length 5, first filled from the saved achievement blocks in block
	 * order. Any index taken from specificSportCateg must stay in 0..4.
	 */
	String[] balles = new String[5];
	/**
	 * Saved exercise names per row. onCreate treats a non-empty entry as a saved choice and reads
	 * its third token as the exercise number to reload; fillAch refills it from upr1..upr5.
	 */
	String[] upres = new String[5];
	String[] results = new String[5];
	String[] edIzms = new String[5];
	String[] videopathes = new String[5];
	/**
	 * Per-row correction strings in fields separated by "~". viewRefresh shows the correction
	 * label only when there are more than four fields and field 1 is "true"; a new pick from the
	 * list clears the row's entry.
	 */
	String[] popravki = new String[] {"", "", "", "", ""};
	/**
	 * Per-row number strings sent to TestForm as "nn" and written into each test record; every row
	 * starts with the same literal until a saved block or TestForm replaces it.
	 */
	String[] nns = new String[] {"б/н", "б/н", "б/н", "б/н", "б/н"};
	/**
	 * Per-row dates in yyyy-MM-dd form, taken from saved blocks and TestForm; confirming the save
	 * dialog overwrites all five with the check date.
	 */
	String[] dates = new String[] {getCurrentDate(), getCurrentDate(), getCurrentDate(), getCurrentDate(), getCurrentDate()};
	
	/**
	 * Check date. onCreate replaces it with the saved slot, so an empty saved value leaves it ""
	 * and the date menu and the save dialog fall back to today's date.
	 */
	String sDateAchEQ = getCurrentDate();

	/**
	 * Taken from ach[0] in onCreate; fillAch builds a fresh array and does not set slot 0 again.
	 */
	String ID = "";

	/**
	 * Base offset of the fixed fields inside ach. ID is at index 0 and the sportsman name at
	 * shift-1. Every other fixed field and the 16-slot blocks are addressed relative to it. The
	 * long-click handler sets it to 2 again before using it in the category offset.
	 */
	int shift = 2;

    boolean say_than_ne_sdaem = true; // флаг выведения повсеместных всплывающих сообщений о том, что спортсмен ничего не сдал
    
    String temp_ball = "";

    /**
     * One listener for all five bars; the row number comes from the bar's id, so setCategOff and
     * the Toast address the matching row. Progress changes from code, such as the plus and minus
     * buttons or fillAfterUprChoose, arrive here too.
     */
    SeekBar.OnSeekBarChangeListener sbListener = new SeekBar.OnSeekBarChangeListener() {
    	
       @Override
       public void onProgressChanged(
    		   SeekBar seekBar, int progress, boolean fromUser) {
    	   int i = 0;
    		   
    	    if (seekBar.getId() == R.id.sb1) {
    	     	 sb1.getProgress();
    	     	 i = 0;
    	    }
    	    if (seekBar.getId() == R.id.sb2) {
    		     sb2.getProgress();
    		     i = 1;
    	    }
    	    if (seekBar.getId() == R.id.sb3) {
   		         sb3.getProgress();
   		         i = 2;
    	    }
    	    if (seekBar.getId() == R.id.sb4) {
    		     sb4.getProgress();
    		     i = 3;
    	    }
    	    if (seekBar.getId() == R.id.sb5) {
    		     sb5.getProgress();
    		     i = 4;
    	    }

    	// onCreate commits false before it sets up the bars and true afterwards, so progress set
    	// during setup neither toggles rows nor redraws; a missing key counts as true.
    	if (settings.getBoolean("init_finish", true)) {
	    	// Position 0 is the empty first slot clearArr puts into every table, so it marks the
	    	// exercise as not done and switches the row off; any other position switches it back
	    	// on.
	    	if (progress == 0) {
	    		setCategOff(i, "off");
	    		if (say_than_ne_sdaem)
	    			Toast.makeText(getApplicationContext(), categSport[i] + "\n  - не сдано", Toast.LENGTH_SHORT).show();
	    	}
	    	else {
	    		setCategOff(i, "on");
	    	}
    		// Redrawn after setCategOff so the plot, the totals and the level use the row state
    		// that was just set.
    		updatePlot();
    		viewRefresh();
    	}
       }

       @Override
       public void onStartTrackingTouch(SeekBar seekBar) {
       }

       @Override
       public void onStopTrackingTouch(SeekBar seekBar) {
       }
     };
     
	/**
	 * Steps the matching bar by one within 0..getMax(); setProgress then fires sbListener, which
	 * toggles the row and redraws, so this listener does no drawing itself.
	 */
	View.OnClickListener oclButtonPlusMinus = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
      		myLog(LOG_TAG, "oclButtonPlusMinus()");
        	plusOrMinus = "plus";
  		  	switch (v.getId()) {
  		  		case R.id.btEq1Minus:
 	        		// At position 0 the minus press does nothing, so plusOrMinus stays "plus".
 	        		if (sb1.getProgress() > 0) {
 	        			plusOrMinus = "minus";
	        			sb1.setProgress(sb1.getProgress() - 1);
 	        		}
  		  			break;
  		  		case R.id.btEq1Plus:
  		        	if (sb1.getProgress() < sb1.getMax()) {
 	       		        sb1.setProgress(sb1.getProgress() + 1);
  		        	}
  		        	break;
  		  		case R.id.btEq2Minus: 
  		        	if (sb2.getProgress() > 0) {
  		        		plusOrMinus = "minus";
  		        		sb2.setProgress(sb2.getProgress() - 1);
  		        	}
  		        	break;
  		  		case R.id.btEq2Plus:
  		        	if (sb2.getProgress() < sb2.getMax()) {
  		        		 sb2.setProgress(sb2.getProgress()+1);
  		        	}
  		        	break;
  		  		case R.id.btEq3Minus: 
  		        	if (sb3.getProgress() > 0) {
  		        		plusOrMinus = "minus";
  		        		sb3.setProgress(sb3.getProgress() - 1);
  		        	}
  		        	break;
  		  		case R.id.btEq3Plus: 
  		        	if (sb3.getProgress() < sb3.getMax()) {
  		        		 sb3.setProgress(sb3.getProgress()+1);
  		        	}
  		        	break;
  		  		case R.id.btEq4Minus: 
  		        	if (sb4.getProgress() > 0) {
  		        		sb4.setProgress(sb4.getProgress() - 1);
  		        		plusOrMinus = "minus";
  		        	}
  		        	break;
  		  		case R.id.btEq4Plus: 
  		        	if (sb4.getProgress() < sb4.getMax()) {
  		        		 sb4.setProgress(sb4.getProgress()+1);
  		        	}
  		        	break;
  		  		case R.id.btEq5Minus: 
  		        	if (sb5.getProgress() > 0) {
  		        		plusOrMinus = "minus";
  		        		sb5.setProgress(sb5.getProgress() - 1);
  		        	}
  		        	break;
  		  		case R.id.btEq5Plus: 
  		        	if (sb5.getProgress() < sb5.getMax()) {
  		        		 sb5.setProgress(sb5.getProgress()+1);
  		        	}
  		        	break;
  		  		default: 
  		        	break;
  		  		} // switch
    	} // onclick
	};
	
	View.OnLongClickListener olclBtnPlusMinus = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return true; // Вернем true, чтобы не вызывалось onClick событие
		}
	};	

	/**
	 * Maps the pressed view to a row, then stores that row's exercise, result, ball, unit and the
	 * per-row extras in preferences and opens TestForm to edit them; the answer arrives in
	 * onActivityResult.
	 */
	View.OnLongClickListener myLongClickListener = new View.OnLongClickListener() {  // создаем лонг-слушатель для всех TextView

		@Override
		public boolean onLongClick(View v) {
    		boolean yes_long = false;
			myLog(LOG_TAG, "itemLongClickListener");

        	if (
        			v.getId() == R.id.llRowEQ1ForHeightOld ||
        			v.getId() == R.id.tvNUprEQ1 ||
        			v.getId() == R.id.tvResultEQ1 || 
        			v.getId() == R.id.tvEdIzmEQ1 ||
        			v.getId() == R.id.tvBallEQ1 || 
        			v.getId() == R.id.tvCategEQ1 ||
        			v.getId() == R.id.tvNEQ1 ||
        			v.getId() == R.id.tvBallNameEQ1 ||
        			v.getId() == R.id.tvPoprEQ1) {
        		// viewRefresh fills tvCateg with the category name, so empty text means
        		// viewRefresh never reached that row's category, and no TestForm is opened for it.
        		if (tvCategEQ1.getText().toString().equals("")) { // спортсмен ничего не делал => длинное нажатие в данном случае не используется
	        		Toast.makeText(getApplicationContext(), "Не удалось выбрать упражнение для категории " + categSport[0] + ". \n" +
	        			"Попробуйте короткое нажатие или проверьте список отобранных упражнений или загруженную конфигурацию.", 
	        			Toast.LENGTH_SHORT).show();
					return true;
        		}
        		else {
        			specificSportCateg = "0";
        			yes_long = true;
        		}
        	}

        	if (
        			v.getId() == R.id.llRowEQ2ForHeightOld ||
        			v.getId() == R.id.tvNUprEQ2 ||
        			v.getId() == R.id.tvResultEQ2 || 
        			v.getId() == R.id.tvEdIzmEQ2 ||
        			v.getId() == R.id.tvBallEQ2 || 
        			v.getId() == R.id.tvCategEQ2 ||
        			v.getId() == R.id.tvNEQ2 ||
        			v.getId() == R.id.tvBallNameEQ2 ||
        			v.getId() == R.id.tvPoprEQ2) {
        		if (tvCategEQ2.getText().toString().equals("")) {
	        		Toast.makeText(getApplicationContext(), "Не удалось выбрать упражнение для категории " + categSport[1] + ". \n" +
	        			"Попробуйте короткое нажатие или проверьте список отобранных упражнений или загруженную конфигурацию.", 
	        			Toast.LENGTH_SHORT).show();
					return true;
        		}
        		else {
        			specificSportCateg = "1"; 
        			yes_long = true;
        		}
        	}

        	if (
        			v.getId() == R.id.llRowEQ3ForHeightOld ||
        			v.getId() == R.id.tvNUprEQ3 ||
        			v.getId() == R.id.tvResultEQ3 || 
        			v.getId() == R.id.tvEdIzmEQ3 ||
        			v.getId() == R.id.tvBallEQ3 || 
        			v.getId() == R.id.tvCategEQ3 ||
        			v.getId() == R.id.tvNEQ3 ||
        			v.getId() == R.id.tvBallNameEQ3 ||
        			v.getId() == R.id.tvPoprEQ3) {
        		if (tvCategEQ3.getText().toString().equals("")) {
	        		Toast.makeText(getApplicationContext(), "Не удалось выбрать упражнение для категории " + categSport[2] + ". \n" +
	        			"Попробуйте короткое нажатие или проверьте список отобранных упражнений или загруженную конфигурацию.", 
	        			Toast.LENGTH_SHORT).show();
					return true;
        		}
        		else {
        			specificSportCateg = "2"; 
        			yes_long = true;
        		}
        	}
        	if (
        			v.getId() == R.id.llRowEQ4ForHeightOld ||
        			v.getId() == R.id.tvNUprEQ4 ||
        			v.getId() == R.id.tvResultEQ4 || 
        			v.getId() == R.id.tvEdIzmEQ4 ||
        			v.getId() == R.id.tvBallEQ4 || 
        			v.getId() == R.id.tvCategEQ4 ||
        			v.getId() == R.id.tvNEQ4 ||
        			v.getId() == R.id.tvBallNameEQ4 ||
        			v.getId() == R.id.tvPoprEQ4) {
        		if (tvCategEQ4.getText().toString().equals("")) {
	        		Toast.makeText(getApplicationContext(), "Не удалось выбрать упражнение для категории " + categSport[3] + ". \n" +
	        			"Попробуйте короткое нажатие или проверьте список отобранных упражнений или загруженную конфигурацию.", 
	        			Toast.LENGTH_SHORT).show();
					return true;
        		}
        		else {
        			specificSportCateg = "3"; 
        			yes_long = true;
        		}
        	}
        	if (
        			v.getId() == R.id.llRowEQ5ForHeightOld ||
        			v.getId() == R.id.tvNUprEQ5 ||
        			v.getId() == R.id.tvResultEQ5 || 
        			v.getId() == R.id.tvEdIzmEQ5 ||
        			v.getId() == R.id.tvBallEQ5 || 
        			v.getId() == R.id.tvCategEQ5 ||
        			v.getId() == R.id.tvNEQ5 ||
        			v.getId() == R.id.tvBallNameEQ5 ||
        			v.getId() == R.id.tvPoprEQ5) {
        		if (tvCategEQ5.getText().toString().equals("")) {
	        		Toast.makeText(getApplicationContext(), "Не удалось выбрать упражнение для категории " + categSport[4] + ". \n" +
	        			"Попробуйте короткое нажатие или проверьте список отобранных упражнений или загруженную конфигурацию.", 
	        			Toast.LENGTH_SHORT).show();
					return true;
        		}
        		else {
        			specificSportCateg = "4"; 
        			yes_long = true;
        		}
        	}

        	// The above-row layouts select a row directly, without the empty-category check the
        	// row texts get.
        	if (v.getId() == R.id.llEQ1above) {
    			specificSportCateg = "0"; 
    			yes_long = true;
        	}
        	if (v.getId() == R.id.llEQ2above) {
    			specificSportCateg = "1"; 
    			yes_long = true;
        	}
        	if (v.getId() == R.id.llEQ3above) {
    			specificSportCateg = "2"; 
    			yes_long = true;
        	}
        	if (v.getId() == R.id.llEQ4above) {
    			specificSportCateg = "3"; 
    			yes_long = true;
        	}
        	if (v.getId() == R.id.llEQ5above) {
    			specificSportCateg = "4"; 
    			yes_long = true;
        	}
		
	    	shift = 2;

	    	// bi_cat_start is the first block base 2+22 = 24 plus 16 per row: row 0 gives 24, row
	    	// 4 gives 24+64 = 88, the same block bases fillAch writes.
	    	final int catsShift = 22; // смещение первой категории
	    	final int bi_gap = 16;
	    	// specificSportCateg must hold a digit string here; when no id above matched, it still
	    	// carries the value from an earlier tap.
	    	int i = Integer.parseInt(specificSportCateg);
	    	int bi_cat_start = shift + catsShift + bi_gap * i;
	    	String sCateg = categSport[i];

	    	String sUpr = "";
	    	String sResult = "";
	    	String sBall = "";
	    	String sEdIzm = "";
	        	
	    	if (specificSportCateg.equals("0")) {
	    		sUpr = upr1;
	    		sResult = tvResultEQ1.getText().toString();
	    		sBall = tvBallEQ1.getText().toString();
	    		sEdIzm = tvEdIzmEQ1.getText().toString();
	    	}
				
	    	if (specificSportCateg.equals("1")) {
	    		sUpr = upr2;
	    		sResult = tvResultEQ2.getText().toString();
	    		sBall = tvBallEQ2.getText().toString();
	    		sEdIzm = tvEdIzmEQ2.getText().toString();
	    	}
	
	    	if (specificSportCateg.equals("2")) {
	    		sUpr = upr3;
	    		sResult = tvResultEQ3.getText().toString();
	    		sBall = tvBallEQ3.getText().toString();
	    		sEdIzm = tvEdIzmEQ3.getText().toString();
	    	}

	    	if (specificSportCateg.equals("3")) {
	    		sUpr = upr4;
	    		sResult = tvResultEQ4.getText().toString();
	    		sBall = tvBallEQ4.getText().toString();
	    		sEdIzm = tvEdIzmEQ4.getText().toString();
	    	}

	    	if (specificSportCateg.equals("4")) {
	    		sUpr = upr5;
	    		sResult = tvResultEQ5.getText().toString();
	    		sBall = tvBallEQ5.getText().toString();
	    		sEdIzm = tvEdIzmEQ5.getText().toString();
	    	}
				
	    	// getBalls is called right after getResults everywhere in this class, and this call
	    	// keeps that order for the ball search below.
	    	db.getResults(gender, sUpr);

	    	int bi_ball_temp = 9; // поиск баллов
	    	// This local shadows the balles field; the search works on the raw table, whose score
	    	// entries start at index 9 as in clearArr.
	    	String[] balles = db.getBalls(); // Заполним массив

	    	// An empty ball, a row never set, is searched as "100".
	    	sBall = sBall.equals("")?"100":sBall;
	    	// The search runs only when the raw table has at least bi_cat_start entries; a match
	    	// at raw index 12 gives ball_index 3, and without a match ball_index keeps its
	    	// previous value.
	    	for (int ball=bi_ball_temp; bi_cat_start <= balles.length && ball < balles.length; ++ball) {
	    		if (balles[ball].equals(sBall))
	    		{
	    			ball_index = ball-9;
	    			myLog(LOG_TAG, "ball_index1 = [" + ball_index + "]");
	    			break;
	    		}
	    	}
	    		
	    	// With no matched id nothing is stored and TestForm is not opened.
	    	if (!yes_long) {
	    		Toast.makeText(getApplicationContext(), "Не распознана категория спорта. Попробуйте еще раз.", Toast.LENGTH_SHORT).show();
	    	}
	    	else {
	    		// Everything TestForm needs travels through preferences; commit writes them
	    		// synchronously, before the activity is started.
	    		SharedPreferences.Editor editor = settings.edit();
	    		editor.putString("specificSportCateg", specificSportCateg);
	    		editor.putString("sportsman", sSportsmanEQ);
	    		editor.putString("popravki", popravki[i]);
	    		editor.putString("gender", gender);
	    		editor.putString("nn", nns[i]);
	    		editor.putString("dateUpr", dates[i]);
	    		editor.putString("categ", sCateg);
	    		editor.putString("upr", sUpr);
	    		editor.putString("result", sResult);
	    		editor.putString("ball", sBall);
	    		editor.putString("edIzm", sEdIzm);
	    		editor.putString("videopath", videopathes[i]);

	    		editor.putInt("ball_index", ball_index);
	    		editor.commit();

	    		Intent intent = new Intent(getApplicationContext(), TestForm.class);
	    		startActivityForResult(intent, REQUEST_CODE_TESTFORM_EDIT);
	    	}
	    	return true;
		}
    	
	};

	/**
	 * A tap on a row opens the exercise picker for that row; onCreateDialog reads
	 * specificSportCateg while it builds the list, so the row is set before the dialog is shown.
	 */
	View.OnClickListener oclListUniversal = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
      		myLog(LOG_TAG, "oclListUniversal()");
      		myLog(LOG_TAG, "gender = " + gender);
    		boolean yes_click = false;
        	if (
        			v.getId() == R.id.llRowEQ1ForHeightOld ||
        			v.getId() == R.id.tvNUprEQ1 ||
        			v.getId() == R.id.tvResultEQ1 || 
        			v.getId() == R.id.tvEdIzmEQ1 ||
        			v.getId() == R.id.tvBallEQ1 || 
		        			v.getId() == R.id.tvCategEQ1 ||
        			v.getId() == R.id.tvNEQ1 ||
        			v.getId() == R.id.tvBallNameEQ1 ||
        			v.getId() == R.id.tvPoprEQ1) {
    			specificSportCateg = "0"; 
    			yes_click = true;
        	}

        	if (
        			v.getId() == R.id.llRowEQ2ForHeightOld ||
        			v.getId() == R.id.tvNUprEQ2 ||
        			v.getId() == R.id.tvResultEQ2 || 
        			v.getId() == R.id.tvEdIzmEQ2 ||
        			v.getId() == R.id.tvBallEQ2 || 
		        			v.getId() == R.id.tvCategEQ2 ||
        			v.getId() == R.id.tvNEQ2 ||
        			v.getId() == R.id.tvBallNameEQ2 ||
        			v.getId() == R.id.tvPoprEQ2) {
    			specificSportCateg = "1"; 
    			yes_click = true;
        	}
        	if (
        			v.getId() == R.id.llRowEQ3ForHeightOld ||
        			v.getId() == R.id.tvNUprEQ3 ||
        			v.getId() == R.id.tvResultEQ3 || 
        			v.getId() == R.id.tvEdIzmEQ3 ||
        			v.getId() == R.id.tvBallEQ3 || 
		        			v.getId() == R.id.tvCategEQ3 ||
        			v.getId() == R.id.tvNEQ3 ||
        			v.getId() == R.id.tvBallNameEQ3 ||
        			v.getId() == R.id.tvPoprEQ3) {
    			specificSportCateg = "2"; 
    			yes_click = true;
        	}
        	if (
        			v.getId() == R.id.llRowEQ4ForHeightOld ||
        			v.getId() == R.id.tvNUprEQ4 ||
        			v.getId() == R.id.tvResultEQ4 || 
        			v.getId() == R.id.tvEdIzmEQ4 ||
        			v.getId() == R.id.tvBallEQ4 || 
		        			v.getId() == R.id.tvCategEQ4 ||
        			v.getId() == R.id.tvNEQ4 ||
        			v.getId() == R.id.tvBallNameEQ4 ||
        			v.getId() == R.id.tvPoprEQ4) {
    			specificSportCateg = "3"; 
    			yes_click = true;
        	}
        	if (
        			v.getId() == R.id.llRowEQ5ForHeightOld ||
        			v.getId() == R.id.tvNUprEQ5 ||
        			v.getId() == R.id.tvResultEQ5 || 
        			v.getId() == R.id.tvEdIzmEQ5 ||
        			v.getId() == R.id.tvBallEQ5 || 
		        			v.getId() == R.id.tvCategEQ5 ||
        			v.getId() == R.id.tvNEQ5 ||
        			v.getId() == R.id.tvBallNameEQ5 ||
        			v.getId() == R.id.tvPoprEQ5) {
    			specificSportCateg = "4"; 
    			yes_click = true;
        	}

        	if (v.getId() == R.id.llEQ1above) {
    			specificSportCateg = "0"; 
    			yes_click = true;
        	}
        	if (v.getId() == R.id.llEQ2above) {
    			specificSportCateg = "1"; 
    			yes_click = true;
        	}
        	if (v.getId() == R.id.llEQ3above) {
    			specificSportCateg = "2"; 
    			yes_click = true;
        	}
        	if (v.getId() == R.id.llEQ4above) {
    			specificSportCateg = "3"; 
    			yes_click = true;
        	}
        	if (v.getId() == R.id.llEQ5above) {
    			specificSportCateg = "4"; 
    			yes_click = true;
        	}
        	if (!yes_click) {
        		Toast.makeText(getApplicationContext(), "Не распознана категория спорта. Попробуйте еще раз.", Toast.LENGTH_SHORT).show();
        	} else {
        	   // removeDialog drops the dialog cached by the activity, so onCreateDialog builds a
        	   // fresh list for the row just chosen.
        	   if (gender.equals(MALE)) { 
        		   removeDialog(DIALOG_UPR_MALE);
        		   showDialog(DIALOG_UPR_MALE);
        	   }
        	   if (gender.equals(FEMALE)) { 
        		   removeDialog(DIALOG_UPR_FEMALE);
        		   showDialog(DIALOG_UPR_FEMALE);
        	   }
     	      	// The row is also committed to preferences, where fillAfterUprChoose reads it back
     	      	// when it clears the row's correction.
     	      	SharedPreferences.Editor editor = settings.edit();
    	      	editor.putString("specificSportCateg", specificSportCateg);
    	      	editor.commit();
        	}
    	}
	};

    private XYPlot plot;
    /**
     * formatter000 paints a row's bar when its ball is below porog; formatter001..005 give each
     * row its own colour otherwise.
     */
    private MyBarFormatter formatter000,formatter001,formatter002,formatter003,formatter004,formatter005;
    private MyBarFormatter formatter1,formatter2;

    //  Category colors and ball values:
    String[] CATEG_COLORS, MAKES_COLORS;
    /**
     * "true" or "false" per row, first copied from the saved check in onCreate and then written
     * only by setCategOff; fillBallItog, getLevel, to100ballov and saveToAch count or save only
     * rows holding "true".
     */
    String[] categEnabled;

    SimpleDateFormat sdf;

    /**
     * Norm row from db.getNormativ for the two categories: index 3 is the minimum ball, 7..15 the
     * grade thresholds, 16..27 the level thresholds (one column per count of 3, 4 or 5 exercises),
     * 28 the required exercise count, 31..33 the requirement flags of rows 2..4 and 34..38 each
     * row's default exercise number; "-" marks an empty cell.
     */
    String[] normativ;
    /**
     * Score and result tables per row after clearArr: both arrays of a row have the same length,
     * slot 0 is "", and the bar's progress indexes them directly.
     */
    String[] balls1,balls2,balls3,balls4,balls5;
    String[] results1,results2,results3,results4,results5;
    /**
     * Exercise numbers shown in the rows' number fields, taken from the third token of each
     * exercise name.
     */
    String[] UprNumbers;

    private AdView mAdView;

    TextView tvBallItogEQ, tvLevelEQ, tvLevelNameEQ, tvMakeEQ;
    TextView tvTitleEQ, tvTo100BallsEQ;
    LinearLayout llTo100BallsEQ;
    LinearLayout llLeveEQ,llEQSB1,llEQSB2,llEQSB3,llEQSB4,llEQSB5;
    ConstraintLayout clEQ1,clEQ2,clEQ3,clEQ4,clEQ5;

    /**
     * Minimum ball from normativ[3]; a row's ball below it is drawn red in its text and with
     * formatter000 in the plot, and getLevel fails the check for it.
     */
    int porog;

    /**
     * Sportsman categories, taken from the saved check or from the database when the saved value
     * is empty; they select the norm row and are written into every test record.
     */
    String categVS,categForce;

    /**
     * Set in onCreate; MyViewBinder highlights a row only when this differs from
     * "balls_mode_full".
     */
    String mode;

    /**
     * Check record of 94 strings mirrored in the ach_ preferences: slots 1..12 and 20..21 hold the
     * fixed fields, and five 16-slot blocks with bases 24, 40, 56, 72 and 88 hold the rows; inside
     * a block, base-8 is the correction, base-5 the number, base-2 the date, and base..base+4 the
     * exercise, result, ball, unit and video path.
     */
    String[] ach;
    /**
     * Fixed fields of the check. fillBallItog and getLevel recompute the count, total, level and
     * grade, and fillAch stores all of them back into ach.
     */
    String sNameAchEQ,sUprCountEQ,sBallItogEQ,sLevelEQ,sMakeEQ;

    /**
     * Order matters here: settings before initTheme, the theme before super.onCreate, views before
     * any listener can fire, and init_finish false while the bars are set up and true only
     * afterwards. Two early returns close the screen when the sportsman's data or the norm row is
     * missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        initTheme();

        mode = "balls_mode_full";

        // The field's current value is the fallback, so a missing key leaves it "none" on a fresh
        // instance.
        specificSportCateg = settings.getString("specificSportCateg", specificSportCateg);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_equlizer);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        sdf = new SimpleDateFormat("yyyy-MM-dd");

        // db is still null on a fresh instance; the close attempt only matters for a reused field,
        // and its failure is ignored.
        try {db.close();} catch (Exception e){}
        db = new DBHandler(this);

        String newSportsman = this.getApplication().getResources().getString(R.string.field_new_sportsman);

        // Colours, grade colours and category names come from resource arrays or from
        // per-configuration preferences, see fillArr.
        CATEG_COLORS = fillArr(R.array.categColors);
        MAKES_COLORS = fillArr(R.array.makeColors);
        categSport = fillArr(R.array.categSport);

        // UprNumbers and edIzms get five slots whatever number of categories fillArr returned.
        UprNumbers = new String[5];

        edIzms = new String[5];
        edIzms[0]=edIzms[1]=edIzms[2]=edIzms[3]=edIzms[4]  = "";

        setupActionBar();

        plot = (XYPlot) findViewById(R.id.plot_eq);

        formatter000 = new MyBarFormatter(Color.argb(200, 255, 0, 0), Color.LTGRAY); //red
        formatter001 = new MyBarFormatter(Color.argb(200, 100, 100, 150), Color.LTGRAY); //dark violet
        formatter002 = new MyBarFormatter(Color.argb(200, 150, 100, 100), Color.LTGRAY); //dark brown
        formatter003 = new MyBarFormatter(Color.argb(200, 150, 150, 100), Color.LTGRAY); //olive
        formatter004 = new MyBarFormatter(Color.argb(200, 100, 150, 150), Color.LTGRAY); //dark sea blue
        formatter005 = new MyBarFormatter(Color.argb(200, 150, 100, 150), Color.LTGRAY); //dark violet
        formatter1 = new MyBarFormatter(Color.argb(200, 100, 150, 100), Color.LTGRAY);//dark green
        formatter2 = new MyBarFormatter(Color.argb(200, 100, 100, 150), Color.LTGRAY);//dark blue

        // Whole-number labels for now; updatePlot later replaces this with a formatter that prints
        // only threshold names.
        DecimalFormat resultFormat = new DecimalFormat("#");
        plot.setRangeValueFormat(resultFormat);

        // categEnabled and seriesAllNumbers are allocated here, so any code that reads them must
        // run after this point of onCreate.
        categEnabled = new String[5];
        seriesAllNumbers = new Number[6];

        sb1 = (SeekBar) findViewById(R.id.sb1);
        sb2 = (SeekBar) findViewById(R.id.sb2);
        sb3 = (SeekBar) findViewById(R.id.sb3);
        sb4 = (SeekBar) findViewById(R.id.sb4);
        sb5 = (SeekBar) findViewById(R.id.sb5);

        btEq1Minus = (Button) findViewById(R.id.btEq1Minus);
        btEq2Minus = (Button) findViewById(R.id.btEq2Minus);
        btEq3Minus = (Button) findViewById(R.id.btEq3Minus);
        btEq4Minus = (Button) findViewById(R.id.btEq4Minus);
        btEq5Minus = (Button) findViewById(R.id.btEq5Minus);
        btEq1Plus = (Button) findViewById(R.id.btEq1Plus);
        btEq2Plus = (Button) findViewById(R.id.btEq2Plus);
        btEq3Plus = (Button) findViewById(R.id.btEq3Plus);
        btEq4Plus = (Button) findViewById(R.id.btEq4Plus);
        btEq5Plus = (Button) findViewById(R.id.btEq5Plus);

        btEq1Minus.setOnClickListener(oclButtonPlusMinus);
        btEq2Minus.setOnClickListener(oclButtonPlusMinus);
        btEq3Minus.setOnClickListener(oclButtonPlusMinus);
        btEq4Minus.setOnClickListener(oclButtonPlusMinus);
        btEq5Minus.setOnClickListener(oclButtonPlusMinus);
        btEq1Plus.setOnClickListener(oclButtonPlusMinus);
        btEq2Plus.setOnClickListener(oclButtonPlusMinus);
        btEq3Plus.setOnClickListener(oclButtonPlusMinus);
        btEq4Plus.setOnClickListener(oclButtonPlusMinus);
        btEq5Plus.setOnClickListener(oclButtonPlusMinus);

        btEq1Minus.setOnLongClickListener(olclBtnPlusMinus);
        btEq2Minus.setOnLongClickListener(olclBtnPlusMinus);
        btEq3Minus.setOnLongClickListener(olclBtnPlusMinus);
        btEq4Minus.setOnLongClickListener(olclBtnPlusMinus);
        btEq5Minus.setOnLongClickListener(olclBtnPlusMinus);
        btEq1Plus.setOnLongClickListener(olclBtnPlusMinus);
        btEq2Plus.setOnLongClickListener(olclBtnPlusMinus);
        btEq3Plus.setOnLongClickListener(olclBtnPlusMinus);
        btEq4Plus.setOnLongClickListener(olclBtnPlusMinus);
        btEq5Plus.setOnLongClickListener(olclBtnPlusMinus);

        sb1.setOnSeekBarChangeListener(sbListener);
        sb2.setOnSeekBarChangeListener(sbListener);
        sb3.setOnSeekBarChangeListener(sbListener);
        sb4.setOnSeekBarChangeListener(sbListener);
        sb5.setOnSeekBarChangeListener(sbListener);

        tvBallItogEQ = (TextView) findViewById(R.id.tvBallItogEQ);
        tvLevelEQ = (TextView) findViewById(R.id.tvLevelEQ);
        tvLevelNameEQ = (TextView) findViewById(R.id.tvLevelNameEQ);
        tvMakeEQ = (TextView) findViewById(R.id.tvMakeEQ);

        tvNUprEQ1 = (TextView) findViewById(R.id.tvNUprEQ1);
        tvNUprEQ2 = (TextView) findViewById(R.id.tvNUprEQ2);
        tvNUprEQ3 = (TextView) findViewById(R.id.tvNUprEQ3);
        tvNUprEQ4 = (TextView) findViewById(R.id.tvNUprEQ4);
        tvNUprEQ5 = (TextView) findViewById(R.id.tvNUprEQ5);

        tvResultEQ1 = (TextView) findViewById(R.id.tvResultEQ1);
        tvResultEQ2 = (TextView) findViewById(R.id.tvResultEQ2);
        tvResultEQ3 = (TextView) findViewById(R.id.tvResultEQ3);
        tvResultEQ4 = (TextView) findViewById(R.id.tvResultEQ4);
        tvResultEQ5 = (TextView) findViewById(R.id.tvResultEQ5);

        tvEdIzmEQ1 = (TextView) findViewById(R.id.tvEdIzmEQ1);
        tvEdIzmEQ2 = (TextView) findViewById(R.id.tvEdIzmEQ2);
        tvEdIzmEQ3 = (TextView) findViewById(R.id.tvEdIzmEQ3);
        tvEdIzmEQ4 = (TextView) findViewById(R.id.tvEdIzmEQ4);
        tvEdIzmEQ5 = (TextView) findViewById(R.id.tvEdIzmEQ5);

        tvBallEQ1 = (TextView) findViewById(R.id.tvBallEQ1);
        tvBallEQ2 = (TextView) findViewById(R.id.tvBallEQ2);
        tvBallEQ3 = (TextView) findViewById(R.id.tvBallEQ3);
        tvBallEQ4 = (TextView) findViewById(R.id.tvBallEQ4);
        tvBallEQ5 = (TextView) findViewById(R.id.tvBallEQ5);

        tvCategEQ1 = (TextView) findViewById(R.id.tvCategEQ1);
        tvCategEQ2 = (TextView) findViewById(R.id.tvCategEQ2);
        tvCategEQ3 = (TextView) findViewById(R.id.tvCategEQ3);
        tvCategEQ4 = (TextView) findViewById(R.id.tvCategEQ4);
        tvCategEQ5 = (TextView) findViewById(R.id.tvCategEQ5);

        tvNEQ1 = (TextView) findViewById(R.id.tvNEQ1);
        tvNEQ2 = (TextView) findViewById(R.id.tvNEQ2);
        tvNEQ3 = (TextView) findViewById(R.id.tvNEQ3);
        tvNEQ4 = (TextView) findViewById(R.id.tvNEQ4);
        tvNEQ5 = (TextView) findViewById(R.id.tvNEQ5);

        tvPoprEQ1 = (TextView) findViewById(R.id.tvPoprEQ1);
        tvPoprEQ2 = (TextView) findViewById(R.id.tvPoprEQ2);
        tvPoprEQ3 = (TextView) findViewById(R.id.tvPoprEQ3);
        tvPoprEQ4 = (TextView) findViewById(R.id.tvPoprEQ4);
        tvPoprEQ5 = (TextView) findViewById(R.id.tvPoprEQ5);

        tvBallNameEQ1 = (TextView) findViewById(R.id.tvBallNameEQ1);
        tvBallNameEQ2 = (TextView) findViewById(R.id.tvBallNameEQ2);
        tvBallNameEQ3 = (TextView) findViewById(R.id.tvBallNameEQ3);
        tvBallNameEQ4 = (TextView) findViewById(R.id.tvBallNameEQ4);
        tvBallNameEQ5 = (TextView) findViewById(R.id.tvBallNameEQ5);

        tvTo100BallsEQ = (TextView) findViewById(R.id.tvTo100BallsEQ);

        tvTitleEQ = (TextView) findViewById(R.id.tvTitleEQ);

        // All row texts start empty and viewRefresh fills them later; the long-press check relies
        // on tvCateg staying empty until its row is refreshed.
        tvTitleEQ.setText("");
        tvBallItogEQ.setText("");
        tvLevelEQ.setText("");
        tvMakeEQ.setText("");
        tvNUprEQ1.setText("");
        tvNUprEQ2.setText("");
        tvNUprEQ3.setText("");
        tvNUprEQ4.setText("");
        tvNUprEQ5.setText("");
        tvResultEQ1.setText("");
        tvResultEQ2.setText("");
        tvResultEQ3.setText("");
        tvResultEQ4.setText("");
        tvResultEQ5.setText("");
        tvEdIzmEQ1.setText("");
        tvEdIzmEQ2.setText("");
        tvEdIzmEQ3.setText("");
        tvEdIzmEQ4.setText("");
        tvEdIzmEQ5.setText("");
        tvBallEQ1.setText("");
        tvBallEQ2.setText("");
        tvBallEQ3.setText("");
        tvBallEQ4.setText("");
        tvBallEQ5.setText("");
        tvCategEQ1.setText("");
        tvCategEQ2.setText("");
        tvCategEQ3.setText("");
        tvCategEQ4.setText("");
        tvCategEQ5.setText("");
        tvNEQ1.setText("");
        tvNEQ2.setText("");
        tvNEQ3.setText("");
        tvNEQ4.setText("");
        tvNEQ5.setText("");
        tvPoprEQ1.setText("");
        tvPoprEQ2.setText("");
        tvPoprEQ3.setText("");
        tvPoprEQ4.setText("");
        tvPoprEQ5.setText("");
        tvBallNameEQ1.setText("");
        tvBallNameEQ2.setText("");
        tvBallNameEQ3.setText("");
        tvBallNameEQ4.setText("");
        tvBallNameEQ5.setText("");

        llTo100BallsEQ = (LinearLayout) findViewById(R.id.llTo100BallsEQ);
        llRowEQ1ForHeightOld = (LinearLayout) findViewById(R.id.llRowEQ1ForHeightOld);
        llRowEQ2ForHeightOld = (LinearLayout) findViewById(R.id.llRowEQ2ForHeightOld);
        llRowEQ3ForHeightOld = (LinearLayout) findViewById(R.id.llRowEQ3ForHeightOld);
        llRowEQ4ForHeightOld = (LinearLayout) findViewById(R.id.llRowEQ4ForHeightOld);
        llRowEQ5ForHeightOld = (LinearLayout) findViewById(R.id.llRowEQ5ForHeightOld);

        llLeveEQ = (LinearLayout) findViewById(R.id.llLeveEQ);
        llEQSB1 = (LinearLayout) findViewById(R.id.llEQSB1);
        llEQSB2 = (LinearLayout) findViewById(R.id.llEQSB2);
        llEQSB3 = (LinearLayout) findViewById(R.id.llEQSB3);
        llEQSB4 = (LinearLayout) findViewById(R.id.llEQSB4);
        llEQSB5 = (LinearLayout) findViewById(R.id.llEQSB5);

        llEQ1above = (LinearLayout) findViewById(R.id.llEQ1above);
        llEQ2above = (LinearLayout) findViewById(R.id.llEQ2above);
        llEQ3above = (LinearLayout) findViewById(R.id.llEQ3above);
        llEQ4above = (LinearLayout) findViewById(R.id.llEQ4above);
        llEQ5above = (LinearLayout) findViewById(R.id.llEQ5above);

        clEQ1 = (ConstraintLayout) findViewById(R.id.clEQ1);
        clEQ2 = (ConstraintLayout) findViewById(R.id.clEQ2);
        clEQ3 = (ConstraintLayout) findViewById(R.id.clEQ3);
        clEQ4 = (ConstraintLayout) findViewById(R.id.clEQ4);
        clEQ5 = (ConstraintLayout) findViewById(R.id.clEQ5);

        SharedPreferences.Editor editor = settings.edit();

        // Committed before any setMax or setProgress below; the matching true is written only
        // after all five rows are set up.
        editor.putBoolean("init_finish", false);

        editor.commit();

        //restore achievement data from preferences

        ach = new String[92+shift];
        // A missing key reads as "", which the code below treats as no saved value.
        for (int i=0 ; i < ach.length; i++){
            ach[i] = settings.getString("ach_"+Integer.toString(i),"" );
            myLog("nagrudnomer1MyLogs","ach["+i+"] = "+ach[i]);
        }

        // The slot mapping must match fillAch: with shift 2 the name is in slot 1, the date in 2,
        // the check name in 3, count 4, total 5, level 6, grade 7, row flags 8..12 and the
        // categories in 20 and 21.
        ID             = ach[0];
        sSportsmanEQ   = ach[shift-1];
        sDateAchEQ     = ach[shift+0];
        sNameAchEQ     = ach[shift+1];
        sUprCountEQ    = ach[shift+2];
        sBallItogEQ    = ach[shift+3];
        sLevelEQ       = ach[shift+4];
        sMakeEQ        = ach[shift+5];
        categEnabled[0]    = ach[shift+6];
        categEnabled[1]    = ach[shift+7];
        categEnabled[2]    = ach[shift+8];
        categEnabled[3]    = ach[shift+9];
        categEnabled[4]    = ach[shift+10];
        categVS        = ach[shift+18];
        categForce = ach[shift+19];

        // The name fallback is the "sportsman" preference, then the localized new-sportsman
        // label. The gender lookup below uses the name after the fallback.
        if (sSportsmanEQ.equals("")){
            sSportsmanEQ = settings.getString("sportsman", newSportsman);
        }

        // Looked up by the name after the fallback; an empty result closes the screen just below.
        gender = db.getFieldByPersonName("gender", sSportsmanEQ);

        // Saved categories win over the database; only empty ones are fetched for the sportsman.
        if (categVS.equals(""))    {categVS = db.getFieldByPersonName("categvs", sSportsmanEQ);}
        if (categForce.equals(""))    {categForce = db.getFieldByPersonName("categforce", sSportsmanEQ);}

        // Without these four values no norm row can be chosen, so the screen closes, and the
        // return keeps the rest of onCreate from running on a finishing activity.
        if (categVS.equals("") || categForce.equals("") || sSportsmanEQ.equals("") || gender.equals("")){
            Toast.makeText(
                    getApplicationContext(),
                    "Не возможно загрузить нормативы для спортсмена:\n" + sSportsmanEQ +
                    "\nПроверьте характеристики спортсмена!!!\nВыполнитет их сохранение!!!\nПовторите попытку.",
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        int iterator = 0;

        // Walks the five row blocks: i takes 24, 40, 56, 72 and 88 and stops at 104, past the
        // 94-slot array; the offsets match those fillAch writes, so iterator ends at 5.
        for (int i = shift+22; i <= ach.length; i+=16) {
            nns[iterator] = ach[i-5];
            dates[iterator] = ach[i-2];
            upres[iterator] = ach[i];
            results[iterator] = ach[i+1];
            balles[iterator] = ach[i+2];
            edIzms[iterator] = ach[i+3];
            popravki[iterator] = ach[i+3-11];
            videopathes[iterator] = ach[i+4];
            iterator++;
        }

        if (this.getIntent().getExtras() != null){
            this.getIntent().getExtras().getInt("requestCode");
        }

        // A colour that cannot be parsed is ignored, leaving the layout's own backgrounds.
        try {
            llRowEQ1ForHeightOld.setBackgroundColor(Color.parseColor(CATEG_COLORS[0]));
            llRowEQ2ForHeightOld.setBackgroundColor(Color.parseColor(CATEG_COLORS[1]));
            llRowEQ3ForHeightOld.setBackgroundColor(Color.parseColor(CATEG_COLORS[2]));
            llRowEQ4ForHeightOld.setBackgroundColor(Color.parseColor(CATEG_COLORS[3]));
            llRowEQ5ForHeightOld.setBackgroundColor(Color.parseColor(CATEG_COLORS[4]));
        } catch (Exception e) {}

        normativ = db.getNormativ(categForce, categVS);

        // A null first cell is taken as no norm row for the two categories, and the screen closes.
        if (normativ[0] == null) {
            Toast.makeText(
                    getApplicationContext(),
                    "Не возможно загрузить нормативы для спортсмена:\n" + sSportsmanEQ +
                            "\nПроверьте конфигурацию!!!\nПовторите попытку.",
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        porog = 0;

        // Integer.parseInt needs column 3 to hold a whole number.
        porog = Integer.parseInt(normativ[3]);

        try {
            String birthday;

            // birthday must be yyyy-MM-dd; its month is 1-based and is lowered by one because
            // getAge passes it to Calendar.
            birthday = db.getFieldByPersonName("birthday", sSportsmanEQ);

            int age = getAge(Integer.parseInt(birthday.split("\\-")[0]),
                    Integer.parseInt(birthday.split("\\-")[1]) - 1,
                    Integer.parseInt(birthday.split("\\-")[2]));

            // Each row's exercise comes from, in this order: the saved block's name, whose third
            // token is the number; the norm's default number normativ[34+row] unless it is "-"; or
            // the first exercise of the row's category. All three lookups also take gender and
            // age.
            if (upres[0].equals("")){

                    if (!normativ[34].equals("-")) {
                        upr1 = db.getFirstUprNameByGenderAndNumber(gender, normativ[34], age);
                    } else {
                        upr1 = db.getFirstUprNameByGenderAndCateg(gender, categSport[0], age);
                    }

            } else {
                upr1 = db.getFirstUprNameByGenderAndNumber(gender, upres[0].split(" ")[2], age);
            }

            if (upres[1].equals("")){

                    if (!normativ[35].equals("-")) {
                        upr2 = db.getFirstUprNameByGenderAndNumber(gender, normativ[35], age);
                    } else {
                        upr2 = db.getFirstUprNameByGenderAndCateg(gender, categSport[1], age);
                    }

            } else {
                upr2 = db.getFirstUprNameByGenderAndNumber(gender, upres[1].split(" ")[2], age);
            }

            if (upres[2].equals("")){

                    if (!normativ[36].equals("-")) {
                        upr3 = db.getFirstUprNameByGenderAndNumber(gender, normativ[36], age);
                    } else {
                        upr3 = db.getFirstUprNameByGenderAndCateg(gender, categSport[2], age);
                    }

            } else {
                upr3 = db.getFirstUprNameByGenderAndNumber(gender, upres[2].split(" ")[2], age);
            }

            if (upres[3].equals("")){

                    if (!normativ[37].equals("-")) {
                        upr4 = db.getFirstUprNameByGenderAndNumber(gender, normativ[37], age);
                    } else {
                        upr4 = db.getFirstUprNameByGenderAndCateg(gender, categSport[3], age);
                    }

            } else {
                upr4 = db.getFirstUprNameByGenderAndNumber(gender, upres[3].split(" ")[2], age);
            }

            if (upres[4].equals("")){

                    if (!normativ[38].equals("-")) {
                        upr5 = db.getFirstUprNameByGenderAndNumber(gender, normativ[38], age);
                    } else {
                        upr5 = db.getFirstUprNameByGenderAndCateg(gender, categSport[4], age);
                    }

            } else {
                upr5 = db.getFirstUprNameByGenderAndNumber(gender, upres[4].split(" ")[2], age);
            }

        } catch (Exception e) {
        }

        // Third space-separated token of each name, e.g. a name "a b 12 c" gives "12". The shared
        // try means a null or short name stops the remaining rows.
        try{

            UprNumbers[0] = upr1.split(" ")[2];
            UprNumbers[1] = upr2.split(" ")[2];
            UprNumbers[2] = upr3.split(" ")[2];
            UprNumbers[3] = upr4.split(" ")[2];
            UprNumbers[4] = upr5.split(" ")[2];

        }catch (Exception e){}

        try{

            // Units per row by full name; as above, one failure leaves the later rows at "".
            edIzms[0] = db.getEdIzmByUpr(upr1);
            edIzms[1] = db.getEdIzmByUpr(upr2);
            edIzms[2] = db.getEdIzmByUpr(upr3);
            edIzms[3] = db.getEdIzmByUpr(upr4);
            edIzms[4] = db.getEdIzmByUpr(upr5);

        }catch (Exception e){}

            // Each bar is first reset to an empty range, so a row whose table fails to load below
            // stays at position 0.
            sb1.setMax(0);
            sb1.setProgress(0);

            sb2.setMax(0);
            sb2.setProgress(0);

            sb3.setMax(0);
            sb3.setProgress(0);

            sb4.setMax(0);
            sb4.setProgress(0);

            sb5.setMax(0);
            sb5.setProgress(0);


                //1
                try {

                    // The ball table must be cleaned with the raw results as key before results1
                    // itself is cleaned, because the second call replaces results1 and the raw
                    // column layout is then gone.
                    results1 = db.getResults(gender, upr1);
                    balls1 = db.getBalls();

                    balls1 = clearArr(results1, balls1);
                    results1 = clearArr(results1, results1);

                    // Max is the last index, so progress spans every slot including the empty slot
                    // 0; the saved ball picks the start position, and a ball that is not found
                    // gives 0.
                    sb1.setMax(results1.length-1);
                    sb1.setProgress(getProgressByBall(balls1,balles[0]));

                    // A row whose table loads is switched on and any failure switches it off; the
                    // saved row flags below then decide in the end.
                    setCategOff(0,"on");

                } catch (Exception e) {

                    setCategOff(0,"off");

                }

                //2
                try {

                    results2 = db.getResults(gender, upr2);
                    balls2 = db.getBalls();

                    balls2 = clearArr(results2, balls2);
                    results2 = clearArr(results2, results2);

                    sb2.setMax(results2.length-1);
                    sb2.setProgress(getProgressByBall(balls2,balles[1]));

                    setCategOff(1,"on");

                } catch (Exception e) {

                    setCategOff(1,"off");

                }

                //3
                try {

                    results3 = db.getResults(gender, upr3);
                    balls3 = db.getBalls();

                    balls3 = clearArr(results3, balls3);
                    results3 = clearArr(results3, results3);

                    sb3.setMax(results3.length-1);
                    sb3.setProgress(getProgressByBall(balls3,balles[2]));

                    setCategOff(2,"on");

                } catch (Exception e) {

                    setCategOff(2,"off");

                }

                //4
                try {

                    results4 = db.getResults(gender, upr4);
                    balls4 = db.getBalls();

                    balls4 = clearArr(results4, balls4);
                    results4 = clearArr(results4, results4);

                    sb4.setMax(results4.length-1);
                    sb4.setProgress(getProgressByBall(balls4,balles[3]));

                    setCategOff(3,"on");

                } catch (Exception e) {

                    setCategOff(3,"off");

                }

                //5
                try {

                    results5 = db.getResults(gender, upr5);
                    balls5 = db.getBalls();

                    balls5 = clearArr(results5, balls5);
                    results5 = clearArr(results5, results5);

                    sb5.setMax(results5.length-1);
                    sb5.setProgress(getProgressByBall(balls5,balles[4]));

                    setCategOff(4,"on");

                } catch (Exception e) {

                    setCategOff(4,"off");

                }

            // Saved flags win: "true" keeps a row on, anything else, including "" on a fresh
            // start, switches it off until its bar is moved above 0.
            try{
                if (categEnabled[0].equals("true")){
                    setCategOff(0,"on");
                } else {
                    setCategOff(0,"off");
                }
                if (categEnabled[1].equals("true")){
                    setCategOff(1,"on");
                } else {
                    setCategOff(1,"off");
                }
                if (categEnabled[2].equals("true")){
                    setCategOff(2,"on");
                } else {
                    setCategOff(2,"off");
                }
                if (categEnabled[3].equals("true")){
                    setCategOff(3,"on");
                } else {
                    setCategOff(3,"off");
                }
                if (categEnabled[4].equals("true")){
                    setCategOff(4,"on");
                } else {
                    setCategOff(4,"off");
                }
            }catch (Exception e){
            }

            // Long-press and tap handlers go on every leaf view inside the five above-row layouts,
            // see applyListener.
            applyLongListener(llEQ1above, myLongClickListener);
            applyLongListener(llEQ2above, myLongClickListener);
            applyLongListener(llEQ3above, myLongClickListener);
            applyLongListener(llEQ4above, myLongClickListener);
            applyLongListener(llEQ5above, myLongClickListener);

            applyListener(llEQ1above, oclListUniversal);
            applyListener(llEQ2above, oclListUniversal);
            applyListener(llEQ3above, oclListUniversal);
            applyListener(llEQ4above, oclListUniversal);
            applyListener(llEQ5above, oclListUniversal);

                // Rows for which fillArr supplied no category name are hidden; with five or more
                // names all five rows show.
                for (int i = 0 ; i < 5 ; i++){
                    if (categSport.length > i) {
                        setCategEnabled(i, "on");
                    } else {
                        setCategEnabled(i,"off");
                    }
                }

            // init_finish true re-enables sbListener; ach is written back as read, so the
            // preferences hold all 94 keys.
            editor = settings.edit();
            editor.putBoolean("init_finish", true);
            for (int i=0 ; i < ach.length; i++){
                editor.putString("ach_"+Integer.toString(i),ach[i] );
            }
            editor.commit();

        // updatePlot runs checkLevel first, and the plot's threshold labels depend on the values
        // it sets; viewRefresh then fills all texts.
        updatePlot();
        viewRefresh();

        // The instructions dialog appears only once; the flag is committed right after showDialog.
        if (!settings.getBoolean("EqualizerForm.OnceAppear", false)) {
            showDialog(DIALOG_EXPLAIN);
            editor.putBoolean("EqualizerForm.OnceAppear", true);
            editor.commit();
        }
    }

	/**
	 * Thresholds for the current exercise count, set by checkLevel; 88888 means the norm cell was
	 * "-", and updatePlot leaves such a threshold out.
	 */
	int levelHigh, level1 , level2 , level3 , make5 , make4 , make3;

	/**
	 * Resets the stored check: all 94 ach_ keys become "" except the sportsman from the
	 * "sportsman" preference in slot 1, the two categories in 20 and 21, and slot 4, which gets
	 * the norm's required exercise count normativ[28].
	 */
	void saveForAchAndEQ(){
		String[] perem = new String[94];
		for (int i=0;i<perem.length;i++) {
			perem[i] = "";
			myLog("nagrudnomer1MyLogs", "ach[" + i + "] = " + perem[i]);
		} 
		perem[1] = settings.getString("sportsman","");
		perem[20] = db.getFieldByPersonName ("categvs", perem[1]);
		perem[21] = db.getFieldByPersonName ("categforce", perem[1]);
		perem[4] = db.getNormativ(perem[21],perem[20])[28];
		SharedPreferences.Editor ed = settings.edit();
		for (int i=0;i<perem.length;i++) {
			ed.putString("ach_" + Integer.toString(i), perem[i]);
		}
		ed.commit();
	}

	/**
	 * Applies an exercise edited in TestForm to the row saved under "specificSportCateg"; the
	 * row's number, date, video path and correction come from the extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		myLog("nagrudnomer1MyLogs","onActivityResult()");
		myLog("nagrudnomer1MyLogs","resultCode = "+resultCode);
		myLog("nagrudnomer1MyLogs","requestCode = "+requestCode);
		if (resultCode == RESULT_OK) {	                
			// Only REQUEST_CODE_TESTFORM_EDIT stores the picked result. The refresh and "picked"
			// toast below run for any OK result.
			if (requestCode == REQUEST_CODE_TESTFORM_EDIT) { 				
				// temp_ball and upr are fields because fillAfterUprChoose reads them, so both are
				// set before that call.
				temp_ball = "";
				String sportsman = intent.getExtras().getString("sportsman");
				String popravka = intent.getExtras().getString("popravki"); 
				// This local gender shadows the field, so the gender TestForm returns does not
				// change the screen's gender.
				String gender = intent.getExtras().getString("gender"); 
				upr = intent.getExtras().getString("upr");  
				String categ = intent.getExtras().getString("categ"); 
				String dateUpr = intent.getExtras().getString("dateUpr"); 
				temp_ball = intent.getExtras().getString("ball"); 
				String result = intent.getExtras().getString("result"); 
				String edIzm = intent.getExtras().getString("edIzm"); 
				String videopath = intent.getExtras().getString("videopath");
				String nn = intent.getExtras().getString("nn");
				int iSeekBar = intent.getExtras().getInt("ball_index"); //не используется!

				// The row is read from preferences, where the long-press handler committed it
				// before starting TestForm.
				specificSportCateg = settings.getString("specificSportCateg",specificSportCateg);
				int i = Integer.parseInt(specificSportCateg);
				nns[i] = nn;
				dates[i] = dateUpr;
				videopathes[i] = videopath;
				popravki[i] = popravka;

				// The exercise is applied only when TestForm returned the row's own category; the
				// number, date, video path and correction stored above stay in the arrays either
				// way.
				if (categ.equals(categSport[i])) {					
					fillAfterUprChoose("fromTestForm");						
				}
				else {
					Toast.makeText(this.getApplicationContext(), "Не правильно выбрана категория спорта", Toast.LENGTH_SHORT).show();						
				}

			}
			viewRefresh();
			Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.s_picked_Toast), Toast.LENGTH_SHORT).show();
		}
		if (resultCode == RESULT_CANCELED) { 
			Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.s_canceled_Toast), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Any value but "off" shows the level panel; INVISIBLE keeps its space in the layout.
	 */
	void setLevelOff(String s) {
		if (s.equals("off")) {
			llLeveEQ.setVisibility(View.INVISIBLE);
		} else {
			llLeveEQ.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Turns a raw table into a bar scale: entries from index 9 are kept where myArr is not "-",
	 * copied from myArrClear in reverse order into slots n..1, and slot 0 becomes "". E.g. myArr
	 * 9..12 = "5","-","8","10" gives n=3 and the result "", clear[12], clear[11], clear[9].
	 * Passing the same array twice cleans it by its own dashes.
	 */
	public String[] clearArr(String[] myArr , String[] myArrClear) {
		int n=0;
		for (int i = 9; i < myArr.length; i++) {
			if ( !( myArr[i].equals("-"))) n++;			
		}
		String[]results = new String[n+1];	 //на 1 больше, т.к. с 1 заполняем		
		int k = n; //индекс заполнения, идёт с конца
		for (int i = 9; i < myArr.length; i++) {				
			if ( !( myArr[i].equals("-"))) {
				results[k] = myArrClear[i];
			    k = k - 1;
			}
		}
		results[0] = "";

		return results;

	}

	/**
	 * Returns the last index whose ball equals temp_ball, or 0 when none does: for balls "", "10",
	 * "20", "20" and "20" it returns 3, and an empty temp_ball matches the empty slot 0.
	 */
	public int getProgressByBall(String[] balls , String temp_ball) {
		int result = 0;
		for (int i = 0; i < balls.length; i++) {
			if (balls[i].equals(temp_ball)) result = i;
		}
		return result;
	}

	/**
	 * Counts rows whose bar is above 0, with 3 as the floor, and loads the matching norm columns
	 * into the threshold fields: for 4 rows it reads columns 17, 20, 23, 26 for the levels and
	 * 10..12 for the grades.
	 */
	void checkLevel() {
		int kol1 =0; //количество упражнений с ненулевыми баллами

		if (sb1.getProgress() > 0) {
			kol1 = kol1 + 1;
		}

		if (sb2.getProgress() > 0) {
			kol1 = kol1 + 1;
		}

		if (sb3.getProgress() > 0) {
			kol1 = kol1 + 1;
		}

		if (sb4.getProgress() > 0) {
			kol1 = kol1 + 1;
		}

		if (sb5.getProgress() > 0) {
			kol1 = kol1 + 1;
		}

		// Fewer than three done exercises still use the three-exercise norms, e.g. two bars above
		// 0 give "3".
		if (kol1 < 3 ) {
			sUprCountEQ =  Integer.toString(3);
		} else {
			sUprCountEQ = Integer.toString(kol1); 
		}
		if (sUprCountEQ.equals("3")) {
			if (normativ[16].equals("-")) levelHigh = 88888; else levelHigh = Integer.parseInt(normativ[16]);

			if (normativ[19].equals("-")) level1 = 88888; else level1 = Integer.parseInt(normativ[19]);

			if (normativ[22].equals("-")) level2 = 88888; else level2 = Integer.parseInt(normativ[22]);

			if (normativ[25].equals("-")) level3 = 88888; else level3 = Integer.parseInt(normativ[25]);

			if (normativ[7].equals("-")) make5 = 88888;  else 	make5 = Integer.parseInt(normativ[7]);

			if (normativ[8].equals("-")) make4 = 88888;  else 	make4 = Integer.parseInt(normativ[8]);

			if (normativ[9].equals("-")) make3 = 88888;  else 	make3 = Integer.parseInt(normativ[9]);		
		} 
		if (sUprCountEQ.equals("4")) {
			if (normativ[17].equals("-")) levelHigh = 88888; else levelHigh = Integer.parseInt(normativ[17]);

			if (normativ[20].equals("-")) level1 = 88888; else level1 = Integer.parseInt(normativ[20]);

			if (normativ[23].equals("-")) level2 = 88888; else level2 = Integer.parseInt(normativ[23]);

			if (normativ[26].equals("-")) level3 = 88888; else level3 = Integer.parseInt(normativ[26]);

			if (normativ[10].equals("-")) make5 = 88888;  else 	make5 = Integer.parseInt(normativ[10]);

			if (normativ[11].equals("-")) make4 = 88888;  else 	make4 = Integer.parseInt(normativ[11]);

			if (normativ[12].equals("-")) make3 = 88888;  else 	make3 = Integer.parseInt(normativ[12]);		
		}
		if (sUprCountEQ.equals("5")) {
			if (normativ[18].equals("-")) levelHigh = 88888; else levelHigh = Integer.parseInt(normativ[18]);

			if (normativ[21].equals("-")) level1 = 88888; else level1 = Integer.parseInt(normativ[21]);

			if (normativ[24].equals("-")) level2 = 88888; else level2 = Integer.parseInt(normativ[24]);

			if (normativ[27].equals("-")) level3 = 88888; else level3 = Integer.parseInt(normativ[27]);

			if (normativ[13].equals("-")) make5 = 88888;  else 	make5 = Integer.parseInt(normativ[13]);

			if (normativ[14].equals("-")) make4 = 88888;  else 	make4 = Integer.parseInt(normativ[14]);

			if (normativ[15].equals("-")) make3 = 88888;  else 	make3 = Integer.parseInt(normativ[15]);		
		}
		// make3 of 88888 means the count has no norm, so the level panel is hidden and a Toast
		// names the count.
		if (make3 == 88888) {
			Toast.makeText(getApplicationContext(),
					"Для количества упражнений = "+ sUprCountEQ + "\nнормативы не определены", Toast.LENGTH_SHORT).show();
			setLevelOff("off"); 

		} else {
			setLevelOff("on");
		}		
	}

	/**
	 * Copies each row's current table entry, unit, category and exercise number into its texts,
	 * then rechecks the row flags, corrections and totals. Each row has its own try, so a row
	 * without tables keeps its old texts and does not stop the others.
	 */
	void viewRefresh(){
		try {			
			tvResultEQ1.setText(results1[sb1.getProgress()]);
			tvBallEQ1.setText(balls1[sb1.getProgress()]);
			// "0" + ball lets an empty ball parse as 0, e.g. "" gives 0 and "45" gives 45; a ball
			// under porog turns red.
			if (Integer.parseInt("0"+ balls1[sb1.getProgress()]) < porog) {
				tvBallEQ1.setTextColor(Color.RED);
			} else  tvBallEQ1.setTextColor(Color.WHITE);
			tvEdIzmEQ1.setText(edIzms[0]);			
			tvCategEQ1.setText(categSport[0]);
			tvNUprEQ1.setText(UprNumbers[0]);
		} catch(Exception e) {}

		try {
			tvResultEQ2.setText(results2[sb2.getProgress()]);
			tvBallEQ2.setText(balls2[sb2.getProgress()]);
			if (Integer.parseInt("0"+balls2[sb2.getProgress()]) < porog) {
				tvBallEQ2.setTextColor(Color.RED);
			} else  tvBallEQ2.setTextColor(Color.WHITE);
			tvEdIzmEQ2.setText(edIzms[1]);
			tvCategEQ2.setText(categSport[1]);
			tvNUprEQ2.setText(UprNumbers[1]);
		} catch(Exception e) {}

		try {			
			tvResultEQ3.setText(results3[sb3.getProgress()]);
			tvBallEQ3.setText(balls3[sb3.getProgress()]);
			if (Integer.parseInt("0"+balls3[sb3.getProgress()]) < porog) {
				tvBallEQ3.setTextColor(Color.RED);
			} else  tvBallEQ3.setTextColor(Color.WHITE);
			tvEdIzmEQ3.setText(edIzms[2]);
			tvCategEQ3.setText(categSport[2]);
			tvNUprEQ3.setText(UprNumbers[2]);
		} catch(Exception e) {}

		try {			
			tvResultEQ4.setText(results4[sb4.getProgress()]);
			tvBallEQ4.setText(balls4[sb4.getProgress()]);
			if (Integer.parseInt("0"+balls4[sb4.getProgress()]) < porog) {
				tvBallEQ4.setTextColor(Color.RED);
			} else  tvBallEQ4.setTextColor(Color.WHITE);
			tvEdIzmEQ4.setText(edIzms[3]);
			tvCategEQ4.setText(categSport[3]);
			tvNUprEQ4.setText(UprNumbers[3]);
		} catch(Exception e) {}

		try {			
			tvResultEQ5.setText(results5[sb5.getProgress()]);
			tvBallEQ5.setText(balls5[sb5.getProgress()]);
			if (Integer.parseInt("0"+balls5[sb5.getProgress()]) < porog) {
				tvBallEQ5.setTextColor(Color.RED);
			} else  tvBallEQ5.setTextColor(Color.WHITE);
			tvEdIzmEQ5.setText(edIzms[4]);
			tvCategEQ5.setText(categSport[4]);
			tvNUprEQ5.setText(UprNumbers[4]);
		} catch(Exception e) {}

		try {
			// setCategOff writes categEnabled. A slot turned off here is turned on again by the
			// seek bar listener once its bar moves above 0.
			if ( (categEnabled[0].equals("true"))  && (sb1.getProgress()>0)) setCategOff(0,"on"); else setCategOff(0,"off");

			if ( (categEnabled[1].equals("true"))  && (sb2.getProgress()>0)) setCategOff(1,"on"); else setCategOff(1,"off");

			if ( (categEnabled[2].equals("true"))  && (sb3.getProgress()>0)  ) setCategOff(2,"on");  else setCategOff(2,"off");

			if ( (categEnabled[3].equals("true"))  && (sb4.getProgress()>0)) setCategOff(3,"on"); else setCategOff(3,"off");

			if ( (categEnabled[4].equals("true"))  && (sb5.getProgress()>0)  ) setCategOff(4,"on"); else setCategOff(4,"off");
		} catch(Exception e) {}

		try {
			// Only entries with more than four "~" fields and "true" in field 1 show the
			// correction label; all others show nothing.
			int ss = popravki.length;
			String[] poprTemp = new String[ss];
			for (int i=0;i<ss;i++) {
				if (popravki[i].split("~").length>4) {
					if (popravki[i].split("~")[1].equals("true"))
						poprTemp[i] = "поправка";
					else poprTemp[i] = ""; 
				} else poprTemp[i] = "";
			}
			tvPoprEQ1.setText(poprTemp[0]);
			tvPoprEQ2.setText(poprTemp[1]);
			tvPoprEQ3.setText(poprTemp[2]);
			tvPoprEQ4.setText(poprTemp[3]);
			tvPoprEQ5.setText(poprTemp[4]);

		} catch(Exception e) {}

		// fillBallItog recomputes the total, count, level and grade strings that the next lines
		// display.
		fillBallItog();
		// normativ[28] is the norm's exercise count.
		tvTitleEQ.setText("Нормативы для "+ normativ[28] + " упражнений:");
		tvBallItogEQ.setText(sBallItogEQ);
		tvLevelEQ.setText(sLevelEQ);
		tvMakeEQ.setText(sMakeEQ);
		// to100ballov reads tvBallItogEQ, so it must run after the total was set just above.
		Boolean show100Balls = settings.getBoolean("show100Balls",false);
		if (show100Balls) {
			llTo100BallsEQ.setVisibility(View.VISIBLE);
			tvTo100BallsEQ.setVisibility(View.VISIBLE);
			tvTo100BallsEQ.setText(to100ballov());
		} else {
			llTo100BallsEQ.setVisibility(View.GONE);
			tvTo100BallsEQ.setVisibility(View.GONE);
		}
		// For this one configuration name the level texts are hidden; to100ballov switches to its
		// own formula for the same name.
		if (settings.getString("configName","default").equals("В/С по контракту в ОФСБ")) {
			tvLevelNameEQ.setVisibility(View.INVISIBLE);
			tvLevelEQ.setVisibility(View.INVISIBLE);
		} else {
			tvLevelNameEQ.setVisibility(View.VISIBLE);
			tvLevelEQ.setVisibility(View.VISIBLE);
		}
		
	}

	// пересчёт итоговых баллов в 100-балльную шкалу
	String to100ballov(){
		// The exercise count is the number of enabled rows with a non-empty ball in the balles
		// field, which fillBallItog rebuilds; a total that does not parse counts as 0.
		int res100 = 0;
		int uprCount;
		int balliItog = 0;
		try {
			balliItog = Integer.parseInt(tvBallItogEQ.getText().toString());
		} catch (Exception e) {}
		int k = 0;
		for (int i = 0; i < categEnabled.length; i++)  {
			if (categEnabled[i].equals("true") ) if (!balles[i].equals("")) k++;
		}
		uprCount = k;
		// Piecewise integer scale in which later lines override earlier ones: with 3 exercises 100
		// gives 100*25/120 = 20, 150 gives 150-95 = 55, 180 gives 10*25/130+75 = 76. With 4, 200
		// gives 55 and 250 gives 20*15/170+85 = 86. Any other count gives 0.
		if (uprCount == 3) {
			res100 = balliItog * 25 / 120;
			if (balliItog >=120) res100 = balliItog - 95;
			if (balliItog >=170) res100 = (balliItog - 170)* 25 / 130 + 75 ;
		} else if (uprCount == 4){
			res100 = balliItog * 25 / 170;
			if (balliItog >=170) res100 = balliItog - 145;
			if (balliItog >=230) res100 = (balliItog - 230) * 15 / 170 + 85 ;
		} else res100 = 0;


		// This configuration replaces the scale: with 3 exercises 250 gives 250/3 = 83 and 100
		// gives (100-82)/2 = 9; any other count gives 0.
		if (settings.getString("configName","default").equals("В/С по контракту в ОФСБ")) {

			res100 = 0;

			if (uprCount == 3) {
				if (balliItog >=247) res100 = balliItog/3; else res100 = ( (balliItog - 82)/2 );
			}
		}

		return Integer.toString(res100);
	}

	/**
	 * Only "on" enables a slot; any other string disables it. An index outside 0..4 throws, since
	 * categEnabled has five entries.
	 */
	void setCategOff (int i,String s){
		int s_color;
		if (s.equals("on")) {
			categEnabled[i] = "true";
			s_color = 1;
		} else {
			categEnabled[i] = "false";
			s_color = 0;

		}
		// An off row keeps its texts but makes them transparent, with only the category name in
		// light gray, so the layout does not move.
		if (i==0) {
			if (s_color==0) {
				tvEdIzmEQ1.setTextColor(Color.TRANSPARENT);
				tvNUprEQ1.setTextColor(Color.TRANSPARENT);
				tvNEQ1.setTextColor(Color.TRANSPARENT);
				tvBallNameEQ1.setTextColor(Color.TRANSPARENT);
				tvCategEQ1.setTextColor(Color.LTGRAY);
				tvNUprEQ1.setTextColor(Color.TRANSPARENT);
				tvEdIzmEQ1.setTextColor(Color.TRANSPARENT);
				tvPoprEQ1.setTextColor(Color.TRANSPARENT);
			} else {
				tvEdIzmEQ1.setTextColor(Color.WHITE);
				tvNUprEQ1.setTextColor(Color.WHITE);
				tvNEQ1.setTextColor(Color.WHITE);
				tvBallNameEQ1.setTextColor(Color.WHITE);
				tvCategEQ1.setTextColor(Color.WHITE);
				tvNUprEQ1.setTextColor(Color.WHITE);
				tvEdIzmEQ1.setTextColor(Color.WHITE);
				tvPoprEQ1.setTextColor(Color.WHITE);
			}

		}
		if (i==1) {
			if (s_color==0) {
				tvEdIzmEQ2.setTextColor(Color.TRANSPARENT);
				tvNUprEQ2.setTextColor(Color.TRANSPARENT);
				tvNEQ2.setTextColor(Color.TRANSPARENT);
				tvBallNameEQ2.setTextColor(Color.TRANSPARENT);
				tvCategEQ2.setTextColor(Color.LTGRAY);
				tvNUprEQ2.setTextColor(Color.TRANSPARENT);
				tvEdIzmEQ2.setTextColor(Color.TRANSPARENT);
				tvPoprEQ2.setTextColor(Color.TRANSPARENT);
			} else {
				tvEdIzmEQ2.setTextColor(Color.WHITE);
				tvNUprEQ2.setTextColor(Color.WHITE);
				tvNEQ2.setTextColor(Color.WHITE);
				tvBallNameEQ2.setTextColor(Color.WHITE);
				tvCategEQ2.setTextColor(Color.WHITE);
				tvNUprEQ2.setTextColor(Color.WHITE);
				tvEdIzmEQ2.setTextColor(Color.WHITE);
				tvPoprEQ2.setTextColor(Color.WHITE);
			}
		}
		if (i==2) {
			if (s_color==0) {
				tvEdIzmEQ3.setTextColor(Color.TRANSPARENT);
				tvNUprEQ3.setTextColor(Color.TRANSPARENT);
				tvNEQ3.setTextColor(Color.TRANSPARENT);
				tvBallNameEQ3.setTextColor(Color.TRANSPARENT);
				tvCategEQ3.setTextColor(Color.LTGRAY);
				tvNUprEQ3.setTextColor(Color.TRANSPARENT);
				tvEdIzmEQ3.setTextColor(Color.TRANSPARENT);
				tvPoprEQ3.setTextColor(Color.TRANSPARENT);
			} else {
				tvEdIzmEQ3.setTextColor(Color.WHITE);
				tvNUprEQ3.setTextColor(Color.WHITE);
				tvNEQ3.setTextColor(Color.WHITE);
				tvBallNameEQ3.setTextColor(Color.WHITE);
				tvCategEQ3.setTextColor(Color.WHITE);
				tvNUprEQ3.setTextColor(Color.WHITE);
				tvEdIzmEQ3.setTextColor(Color.WHITE);
				tvPoprEQ3.setTextColor(Color.WHITE);
			}
		}
		if (i==3) {
			if (s_color==0) {
				tvEdIzmEQ4.setTextColor(Color.TRANSPARENT);
				tvNUprEQ4.setTextColor(Color.TRANSPARENT);
				tvNEQ4.setTextColor(Color.TRANSPARENT);
				tvBallNameEQ4.setTextColor(Color.TRANSPARENT);
				tvCategEQ4.setTextColor(Color.LTGRAY);
				tvNUprEQ4.setTextColor(Color.TRANSPARENT);
				tvEdIzmEQ4.setTextColor(Color.TRANSPARENT);
				tvPoprEQ4.setTextColor(Color.TRANSPARENT);
			} else {
				tvEdIzmEQ4.setTextColor(Color.WHITE);
				tvNUprEQ4.setTextColor(Color.WHITE);
				tvNEQ4.setTextColor(Color.WHITE);
				tvBallNameEQ4.setTextColor(Color.WHITE);
				tvCategEQ4.setTextColor(Color.WHITE);
				tvNUprEQ4.setTextColor(Color.WHITE);
				tvEdIzmEQ4.setTextColor(Color.WHITE);
				tvPoprEQ4.setTextColor(Color.WHITE);
			}
		}
		if (i==4) {
			if (s_color==0) {
				tvEdIzmEQ5.setTextColor(Color.TRANSPARENT);
				tvNUprEQ5.setTextColor(Color.TRANSPARENT);
				tvNEQ5.setTextColor(Color.TRANSPARENT);
				tvBallNameEQ5.setTextColor(Color.TRANSPARENT);
				tvCategEQ5.setTextColor(Color.LTGRAY);
				tvNUprEQ5.setTextColor(Color.TRANSPARENT);
				tvEdIzmEQ5.setTextColor(Color.TRANSPARENT);
				tvPoprEQ5.setTextColor(Color.TRANSPARENT);
			} else {
				tvEdIzmEQ5.setTextColor(Color.WHITE);
				tvNUprEQ5.setTextColor(Color.WHITE);
				tvNEQ5.setTextColor(Color.WHITE);
				tvBallNameEQ5.setTextColor(Color.WHITE);
				tvCategEQ5.setTextColor(Color.WHITE);
				tvNUprEQ5.setTextColor(Color.WHITE);
				tvEdIzmEQ5.setTextColor(Color.WHITE);
				tvPoprEQ5.setTextColor(Color.WHITE);
			}
		}
	}

    /**
     * Date picker for the check date, built anew each time the menu item is chosen.
     */
    DatePickerDialog dpd;

    //  Plot variables:
    private XYSeries series001;
    private XYSeries series002;
    private XYSeries series003;
    private XYSeries series004;
    private XYSeries series005;

    /**
     * x position of the single visible stacked bar, chosen by updatePlot from which thresholds
     * exist.
     */
    int barIndex;
    /**
     * Top of the y range, 95 above a threshold chosen by updatePlot; it keeps its old value when
     * no threshold is defined.
     */
    int maxY;


    Number[] seriesLHNumbers;

    /**
     * Shows or hides a whole row (bar, buttons, header texts and both containers). The button
     * colour is parsed for hidden rows too, so CATEG_COLORS needs an entry for every row number
     * passed.
     */
    void setCategEnabled(int idcateg, String inEnabled){
        String numberSign="";
        String ballName;
        int visibility;

        if(inEnabled.equals("on")){
            visibility=View. VISIBLE;
            numberSign= "\u2116";
            ballName="Балл";
        }else{
            // A hidden row gets empty header texts.
            ballName="";
            visibility=View.INVISIBLE;
        }

         if(idcateg==0){
             tvNEQ1.setText(numberSign);
             tvBallNameEQ1.setText(ballName);
             btEq1Minus.setVisibility(visibility);
             btEq1Plus.setVisibility(visibility);
             sb1.setVisibility(visibility);
             llRowEQ1ForHeightOld.setVisibility(visibility);
            clEQ1.setVisibility(visibility);

            btEq1Minus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
             btEq1Plus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
         };

        if(idcateg==1){
            tvNEQ2.setText(numberSign);
            tvBallNameEQ2.setText(ballName);
            btEq2Minus.setVisibility(visibility);
            btEq2Plus.setVisibility(visibility);
            sb2.setVisibility(visibility);
            llRowEQ2ForHeightOld.setVisibility(visibility);
            clEQ2.setVisibility(visibility);
            btEq2Minus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
            btEq2Plus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
        };

        if(idcateg==2){
            tvNEQ3.setText(numberSign);
            tvBallNameEQ3.setText(ballName);
            btEq3Minus.setVisibility(visibility);
            btEq3Plus.setVisibility(visibility);
            sb3.setVisibility(visibility);
            llRowEQ3ForHeightOld.setVisibility(visibility);
            clEQ3.setVisibility(visibility);
            btEq3Minus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
            btEq3Plus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
        }

        if(idcateg==3){
            tvNEQ4.setText(numberSign);
            tvBallNameEQ4.setText(ballName);
            btEq4Minus.setVisibility(visibility);
            btEq4Plus.setVisibility(visibility);
            sb4.setVisibility(visibility);
            llRowEQ4ForHeightOld.setVisibility(visibility);
            clEQ4.setVisibility(visibility);
            btEq4Minus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
            btEq4Plus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
        }

        if(idcateg==4){
            tvNEQ5.setText(numberSign);
            tvBallNameEQ5.setText(ballName);
            btEq5Minus.setVisibility(visibility);
            btEq5Plus.setVisibility(visibility);
            sb5.setVisibility(visibility);
            llRowEQ5ForHeightOld.setVisibility(visibility);
            clEQ5.setVisibility(visibility);
            btEq5Minus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
            btEq5Plus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
        }

    }

    /**
     * Fade-in animations replay on every resume unless bAnimationEnabled is false; the three
     * animation resources stagger the buttons, the row frames and the bars.
     */
    @Override
    public void onResume() {
        super.onResume();
        myLog("nagrudnomer1MyLogs", "onResume()");

        Animation myFadeInAnimation1 = AnimationUtils.loadAnimation( this,R.anim.person_view_textes );
        Animation myFadeInAnimation2 = AnimationUtils.loadAnimation( this,R.anim.person_view_textes_2);
        Animation myFadeInAnimation3 = AnimationUtils.loadAnimation( this,R.anim.person_view_textes_3);

        if( settings.getBoolean("bAnimationEnabled", true)){
            btEq1Minus.startAnimation(myFadeInAnimation1);
            btEq2Minus.startAnimation(myFadeInAnimation1);
            btEq3Minus.startAnimation(myFadeInAnimation1);
            btEq4Minus.startAnimation(myFadeInAnimation1);
            btEq5Minus.startAnimation(myFadeInAnimation1);

            btEq1Plus.startAnimation(myFadeInAnimation1);
            btEq2Plus.startAnimation(myFadeInAnimation1);
            btEq3Plus.startAnimation(myFadeInAnimation1);
            btEq4Plus.startAnimation(myFadeInAnimation1);
            btEq5Plus.startAnimation(myFadeInAnimation1);

            llRowEQ1ForHeightOld.startAnimation(myFadeInAnimation2);
            llRowEQ2ForHeightOld.startAnimation(myFadeInAnimation2);
            llRowEQ3ForHeightOld.startAnimation(myFadeInAnimation2);
            llRowEQ4ForHeightOld.startAnimation(myFadeInAnimation2);
            llRowEQ5ForHeightOld.startAnimation(myFadeInAnimation2);

            sb1.startAnimation(myFadeInAnimation3);
            sb2.startAnimation(myFadeInAnimation3);
            sb3.startAnimation(myFadeInAnimation3);
            sb4.startAnimation(myFadeInAnimation3);
            sb5.startAnimation(myFadeInAnimation3);
        }
    }

    /**
     * Rebuilds the plot from scratch: all series are removed, checkLevel reloads the thresholds,
     * and one stacked bar of the five row balls is drawn over a step line of the thresholds.
     */
    private void updatePlot() {

        checkLevel();

        for (XYSeries series : plot.getSeriesSet()) {
            plot.removeSeries(series);
        }

        // Levels of 88888 and above are treated as absent
        if(make3<88888){maxY=60+35+make3;};
        // Later lines override earlier ones, so maxY is 95 above the last defined threshold in the
        // order make3, make4, make5, level2, level1, levelHigh; e.g. make5 140 with no levels
        // gives 235.
        if(make4<88888){maxY=60+35+make4;};
        if(make5<88888){maxY=60+35+make5;};

        if(level2<88888){maxY=60+35+level2;};
        if(level1<88888){maxY=60+35+level1;};
        if(levelHigh<88888){maxY=60+35+levelHigh;};

        // iSize1 is both the x range and the length of the per-row arrays.
        int iSize1;
        // barIndex is the x index of the single bar: 3 with all six levels, 1 with three, 0 with
        // only make3. seriesLHNumbers always ends in 0 so the step line drops back to the axis
        // after the last level.
        if(levelHigh<88888){
            barIndex=3;
            seriesLHNumbers = new Number[] {make3, make4, make5, level2, level1, levelHigh,  0};
            iSize1=6;
        }else{
            if(make5<88888){
                barIndex=1;
                seriesLHNumbers = new Number[] {make3, make4, make5, 0};
                iSize1=3;
            }else{
                barIndex=0;
                seriesLHNumbers = new Number[] {make3, 0,     0,      0};
                iSize1=1;
            }
        }

        // Only the last slot, at barIndex, holds the total used as the white point label; earlier
        // slots are left unset.
        seriesAllNumbers = new Number[barIndex+1];


        series001Numbers = new Number[iSize1];
        series002Numbers = new Number[iSize1];
        series003Numbers = new Number[iSize1];
        series004Numbers = new Number[iSize1];
        series005Numbers = new Number[iSize1];

        // Every slot but barIndex stays 0, so only one stacked bar is visible. barIndex is always
        // below iSize1 (3<6, 1<3, 0<1).
        for (int i = 0; i < iSize1; i++) {
            series001Numbers[i] =  0;
            series002Numbers[i] = 0;
            series003Numbers[i] = 0;
            series004Numbers[i] = 0;
            series005Numbers[i] = 0;
        }
        for (int i = 0; i < barIndex+1; i++) {
        }
        // The total starts at 0 and each row adds its ball below; a row whose table is missing
        // leaves its slot at 0 and adds nothing.
        seriesAllNumbers[barIndex] = 0;

        try {
            series001Numbers[barIndex] = Integer.parseInt("0" + balls1[sb1.getProgress()]);
            seriesAllNumbers[barIndex] = series001Numbers[barIndex].intValue();
        }catch (Exception e){}
        try {
            series002Numbers[barIndex] = Integer.parseInt("0" + balls2[sb2.getProgress()]);
            seriesAllNumbers[barIndex] = seriesAllNumbers[barIndex].intValue() + series002Numbers[barIndex].intValue();
        }catch (Exception e){};
        try {
            series003Numbers[barIndex] = Integer.parseInt("0" + balls3[sb3.getProgress()]);
            seriesAllNumbers[barIndex] = seriesAllNumbers[barIndex].intValue() + series003Numbers[barIndex].intValue();
        }catch (Exception e){};
        try {
            series004Numbers[barIndex] = Integer.parseInt("0" + balls4[sb4.getProgress()]);
            seriesAllNumbers[barIndex] = seriesAllNumbers[barIndex].intValue() + series004Numbers[barIndex].intValue();
        }catch (Exception e){};
        try {
            series005Numbers[barIndex] = Integer.parseInt("0" + balls5[sb5.getProgress()]);
            seriesAllNumbers[barIndex] = seriesAllNumbers[barIndex].intValue() + series005Numbers[barIndex].intValue();
        }catch (Exception e){};


        // Range at least up to maxY, fixed at 0 below, with a tick every 10.
        plot.setRangeTopMin(maxY);
        plot.setRangeLowerBoundary(0, BoundaryMode.FIXED);
        plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 10 );
        plot.getGraphWidget().getRangeLabelPaint().setTextSize(20);

        plot.getLegendWidget().setVisible(false);

        series001 = new SimpleXYSeries(Arrays.asList(series001Numbers),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,"1.");
        series002 = new SimpleXYSeries(Arrays.asList(series002Numbers),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,"1.");
        series003 = new SimpleXYSeries(Arrays.asList(series003Numbers),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,"1.");
        series004 = new SimpleXYSeries(Arrays.asList(series004Numbers),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,"1.");
        series005 = new SimpleXYSeries(Arrays.asList(series005Numbers),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,"1.");

        // The total series has no line, point or fill paint, only a white value label, so it shows
        // the sum above the bar.
        SimpleXYSeries seriesAll = new SimpleXYSeries(Arrays.asList(seriesAllNumbers),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
        plot.addSeries(seriesAll, new LineAndPointFormatter(null, null, null, new PointLabelFormatter(Color.WHITE)));


        // x range fixed to 0..iSize1, so barIndex lands in the same place on every redraw.
        plot.setDomainLowerBoundary(0, BoundaryMode.FIXED);
        plot.setDomainUpperBoundary(iSize1, BoundaryMode.FIXED);

        // The threshold list is drawn as a white step line with a faint white fill, a gradient the
        // height of the display at alpha 40.
        SimpleXYSeries levelSeries = new SimpleXYSeries(Arrays.asList(seriesLHNumbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,"Thread #1");
        Display display = getWindowManager().getDefaultDisplay();
        int viewHeight = display.getHeight();

        Paint lineFill = new Paint();
        lineFill.setAlpha(40);

        lineFill.setShader(new LinearGradient(0, 0, 0, viewHeight, Color.WHITE, Color.WHITE, Shader.TileMode.MIRROR));
        StepFormatter levelFormatter = new StepFormatter( Color.WHITE, Color.WHITE);
        levelFormatter.setVertexPaint(null);
        levelFormatter.getLinePaint().setStrokeWidth(PixelUtils.dpToPix(1));
        levelFormatter.getLinePaint().setAntiAlias(false);
        levelFormatter.setFillPaint(lineFill);

        plot.addSeries(levelSeries, levelFormatter);


        // Rows are added last to first, each with formatter000 when its ball is below porog; each
        // add has its own try, so a failure skips only that row.
        try{
            if(series005Numbers[barIndex].intValue()<porog){
                plot.addSeries(series005, formatter000);
            }else{
                plot.addSeries(series005, formatter005);
            }
        }catch (Exception e){}

        try{
            if(series004Numbers[barIndex].intValue()<porog){
                plot.addSeries(series004, formatter000);
            }else{
                plot.addSeries(series004, formatter004);
            }
        }catch (Exception e){}

        try{
            if(series003Numbers[barIndex].intValue()<porog){
                plot.addSeries(series003, formatter000);
            }else{
                plot.addSeries(series003, formatter003);
            }
        }catch (Exception e){}

        try{
            if(series002Numbers[barIndex].intValue()<porog){
                plot.addSeries(series002, formatter000);
            }else{
                plot.addSeries(series002, formatter002);
            }
        }catch (Exception e){}

        try{
            if(series001Numbers[barIndex].intValue()<porog){
                plot.addSeries(series001, formatter000);
            }else{
                plot.addSeries(series001, formatter001);
            }
        }catch (Exception e){}


        // Range labels name thresholds instead of numbers: a tick equal to a threshold gets its
        // string, several strings when thresholds coincide, and any other tick an empty label.
        plot.setRangeValueFormat(new Format() {
            @Override
            public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
                Number num = (Number) object;
                if(num.intValue()==make3){
                    buffer.append(getResources().getString(R.string.make3));
                }
                if(num.intValue()==make4){
                    buffer.append(getResources().getString(R.string.make4));
                }
                if(num.intValue()==make5){
                    buffer.append(getResources().getString(R.string.make5));
                }

                if(num.intValue()==level2){
                    buffer.append(getResources().getString(R.string.level2));
                }
                if(num.intValue()==level1){
                    buffer.append(getResources().getString(R.string.level1));
                }
                if(num.intValue()==levelHigh){
                    buffer.append(getResources().getString(R.string.level0));
                }
                return buffer;
            }
            @Override
            public Object parseObject(String string, ParsePosition position) {
                return null;
            }
        });

        plot.getGraphWidget().setMarginLeft( 50 );
        plot.getRangeLabelWidget().setMarginLeft( 0 );
        plot.getGraphWidget().getDomainLabelPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.TRANSPARENT);

        BarRenderer.BarRenderStyle barRenderStyle = BarRenderer.BarRenderStyle.STACKED;
        BarRenderer.BarWidthStyle barWidthStyle = BarRenderer.BarWidthStyle.FIXED_WIDTH;
        // The renderer exists only once a MyBarFormatter series was added; when all five adds fail
        // it is null and the style setup is skipped.
        MyBarRenderer renderer = (MyBarRenderer) plot.getRenderer(MyBarRenderer.class);
        if (renderer != null) {
            renderer.setBarRenderStyle(barRenderStyle);
            renderer.setBarWidthStyle(barWidthStyle);
            renderer.setBarWidth(1000);
            renderer.setBarGap(10);
        }

        plot.setTitle("Нормативы для " + sUprCountEQ + " упражнений");
        plot.redraw();
    }

    /**
     * Shows the up arrow in the action bar; android.R.id.home in onOptionsItemSelected then closes
     * the screen.
     */
    private void setupActionBar() {
        if (Build.VERSION.SDK_INT > 10) {
            ActionBar actionBar = this.getSupportActionBar();
            if(actionBar != null){
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // The picker opens at the saved check date or at today; achDate must be yyyy-MM-dd,
            // since its three parts are parsed below.
            case R.id.action_set_ach_date:
                String achDate=sDateAchEQ;
                if(achDate.equals("")){
                    achDate=getCurrentDate();
                }

                Calendar calendar = Calendar.getInstance();
                // These initial values are replaced by updateDate before the dialog shows.
                int year = calendar.get(Calendar.YEAR)-20;
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                        // Pads the 1-based month and the day to two digits, e.g. month index 2 and
                        // day 7 give "03" and "07".
                        String m=Integer.toString(monthOfYear + 100 + 1).substring(1);
                        String d=Integer.toString(dayOfMonth+100).substring(1);
                        sDateAchEQ=year + "-" + m + "-" + d;
                    }
                }, year, month, day);

                // Set up Dialog Head
                dpd.setTitle("Дата проверки");

                // The dialog itself is the button listener, so the positive button triggers
                // onDateSet.
                dpd.setButton(DialogInterface.BUTTON_POSITIVE, "Применить", dpd);//Set up Buttons
                dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Отмена", dpd);

                String[] partsASText=achDate.split("-");
                int year1  = Integer.parseInt(partsASText[0]);
                int month1 = Integer.parseInt(partsASText[1])-1;
                int day1   = Integer.parseInt(partsASText[2]);

                dpd.updateDate(year1,month1,day1);

                dpd.show();

                return true;
            case R.id.action_set_ach_name:
                removeDialog(DIALOG_ACH_NAME);
                showDialog(DIALOG_ACH_NAME);
                return true;
            case R.id.action_save_rezult:
                removeDialog(DIALOG_SAVE_RESULT);
                showDialog(DIALOG_SAVE_RESULT);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    MenuItem miAchDate, miAchName;

    /**
     * Rebuilds the balles field from the bars, sums the enabled rows and stores total, count and
     * level; a row whose table lookup throws is switched off.
     */
    void fillBallItog(){
        int sum=0, countPl=0;
        Integer balles[]={0,0,0,0,0};
        this.balles=new String[]{"", "", "", "", ""};

        // Rows 0 and 1 are read whatever their flag, rows 2..4 only when enabled; the sum below
        // still counts enabled rows only.
        try{balles[0] = Integer.parseInt("0"+balls1[sb1.getProgress()]); this.balles[0]=balls1[sb1.getProgress()];}
        catch (Exception e){setCategOff(0, "off"); }
        try {balles[1] = Integer.parseInt("0"+balls2[sb2.getProgress()]); this.balles[1]=balls2[sb2.getProgress()];}
        catch (Exception e){setCategOff(1, "off");}
        try {if(categEnabled[2].equals("true")) {balles[2] = Integer.parseInt("0"+balls3[sb3.getProgress()]); this.balles[2]=balls3[sb3.getProgress()];}
            else balles[2]=0;}
        catch (Exception e) {setCategOff(2, "off");}
        try {if(categEnabled[3].equals("true")) {balles[3] = Integer.parseInt("0"+balls4[sb4.getProgress()]); this.balles[3]=balls4[sb4.getProgress()];}
            else balles[3]=0;}
        catch (Exception e) {setCategOff(3, "off");}
        try {if(categEnabled[4].equals("true")) {balles[4] = Integer.parseInt("0"+balls5[sb5.getProgress()]); this.balles[4]=balls5[sb5.getProgress()];}
            else balles[4]=0;}
        catch (Exception e) {setCategOff(4, "off");}

        for(int i=0; i<categEnabled.length; i++){
            if(categEnabled[i].equals("true")){
                int bufInt=0;
                try {bufInt=balles[i];} catch (NumberFormatException e){}
                sum=sum+bufInt;
                countPl++;
            }
        }
        // sUprCountEQ here is the number of enabled rows, replacing the count checkLevel set.
        sBallItogEQ=Integer.toString(sum);
        sUprCountEQ=Integer.toString(countPl);
        // getLevel also sets sMakeEQ, so this one call yields both the level and the grade.
        sLevelEQ=getLevel(sBallItogEQ, normativ, sUprCountEQ);
    }

    Menu m;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.equalizer, menu);
        // Kept so onPrepareOptionsMenu can retitle the two items each time the menu opens.
        m=menu;
        miAchDate=m.findItem(R.id.action_set_ach_date);
        miAchName=m.findItem(R.id.action_set_ach_name);
        miAchDate.setTitle("Дата проверки: "+sDateAchEQ);
        miAchName.setTitle("Название: "+sNameAchEQ);
        return true;
    }

    /**
     * Titles show the current date and name, which the date picker and the name dialog change.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        miAchDate.setTitle("Дата проверки: "+sDateAchEQ);
        miAchName.setTitle("Название: "+sNameAchEQ);
        return true;
    }

    /**
     * Snapshots the screen into ach and writes every slot, so the next onCreate restores this
     * check; db is closed after super.
     */
    @Override
    public void onDestroy() {
        myLog("nagrudnomer1MyLogs", "onDestroy()");
        fillAch();

        SharedPreferences.Editor ed = settings.edit();
        // Slots fillAch left null are passed as null, which SharedPreferences treats as removing
        // the key, so the next onCreate reads them as "".
        for(int i=0; i<ach.length; i++) ed.putString("ach_"+Integer.toString(i), ach[i]);

        ed.commit();
        super.onDestroy();

        db.close();
    }

    /**
     * "0" or any unknown value keeps the default theme; "1" to "3" select a style.
     */
    public void initTheme(){
        if(settings.getString("MyTheme", "0").equals("0") ){}

        if(settings.getString("MyTheme", "0").equals("1") )
            this.setTheme(R.style.AppCompat);

        if(settings.getString("MyTheme", "0").equals("2") )
            this.setTheme(R.style.BlackTheme);

        if(settings.getString("MyTheme", "0").equals("3") )
            this.setTheme(R.style.LightTheme);
    }

    /**
     * For the default configuration reads the resource array; otherwise collects the preference
     * values under "<resource entry name>_index_<j>" for j 0..99 in j order, skipping missing
     * keys, so gaps close up. Values are joined with "=:=" and split again, so a value containing
     * that text would shift the entries.
     */
    public String[] fillArr(int idReshurseArray){
        String[] mArr; int i=0; String curCategName;
        if(settings.getString("configName", "default").equals("default")) {
            TypedArray a = getResources().obtainTypedArray(idReshurseArray);
            mArr = new String[a.length()];
            for (int j = 0; j < a.length(); j++) mArr[j] = a.getString(j);
            a.recycle();
        }
        else{
            curCategName=getResources().getResourceEntryName(idReshurseArray);
            String bufStr="";
            for(int j=0; j<100; j++){
                try {if(settings.contains(curCategName+"_index_"+j))
                { i++; bufStr=bufStr+settings.getString(curCategName+"_index_"+j, "")+"=:="; }
                }catch (Exception e){}
            }
            mArr=new String[i];
            for(int j=0; j<i; j++) mArr[j]=bufStr.split("=:=", -1)[j];
        }
        return mArr;
    }

    /**
     * Returns the level name for ballFromCode and sets sMakeEQ to the grade; "-" norm cells become
     * 9999, so they are reached only by totals of 9999 or more.
     */
    String getLevel(String ballFromCode, String[] normativ, String uprCount){
        String[] mNorm = new String[normativ.length];

        for (int i = 0; i < normativ.length; i++) {
            mNorm[i] = normativ[i];
            if(mNorm[i].equals("-")) mNorm[i]="9999";
        }

        int upCount=Integer.parseInt(uprCount);
        String result;
        int miLevelNorm0=9999, miLevelNorm1=9999, miLevelNorm2=9999, miLevelNorm3=9999;
        int miMakeNorm3=9999, miMakeNorm4=9999, miMakeNorm5=9999;

        sMakeEQ=getResources().getString(R.string.field_neud);
        result=getResources().getString(R.string.field_net);
        // With skipCheckingCategSportForPrikaz the count is the number of enabled rows and at
        // least 3 are needed; otherwise the given count must reach normativ[28]. Below that the
        // result is field_net and the grade field_neud.
        if(settings.getBoolean("skipCheckingCategSportForPrikaz", false))
        {
            upCount=0;
            String s="";
            for (int i=0; i<categEnabled.length; i++) {
                if(categEnabled[i].equals("true")) {
                    upCount++;
                    s=s+categSport[i]+" ";
                }
            }
            if(upCount<3) {
                return result;
            }
        }
        else{
            if (upCount < Integer.parseInt(mNorm[28])) {
                return result;
            }
        }

        // On a parse error the thresholds read so far are kept, the rest stay 9999
        try{if(upCount==3) {
            miLevelNorm0=Integer.parseInt(mNorm[16]);
            miLevelNorm1=Integer.parseInt(mNorm[19]);
            miLevelNorm2=Integer.parseInt(mNorm[22]);
            miLevelNorm3=Integer.parseInt(mNorm[25]);
            miMakeNorm5=Integer.parseInt(mNorm[7]);
            miMakeNorm4=Integer.parseInt(mNorm[8]);
            miMakeNorm3=Integer.parseInt(mNorm[9]);
        }}catch (Exception e) {}

        try{if(upCount==4) {
            miLevelNorm0=Integer.parseInt(mNorm[17]);
            miLevelNorm1=Integer.parseInt(mNorm[20]);
            miLevelNorm2=Integer.parseInt(mNorm[23]);
            miLevelNorm3=Integer.parseInt(mNorm[26]);
            miMakeNorm5=Integer.parseInt(mNorm[10]);
            miMakeNorm4=Integer.parseInt(mNorm[11]);
            miMakeNorm3=Integer.parseInt(mNorm[12]);
        }}catch (Exception e) {}

        try{if(upCount==5) {
            miLevelNorm0=Integer.parseInt(mNorm[18]);
            miLevelNorm1=Integer.parseInt(mNorm[21]);
            miLevelNorm2=Integer.parseInt(mNorm[24]);
            miLevelNorm3=Integer.parseInt(mNorm[27]);
            miMakeNorm5=Integer.parseInt(mNorm[13]);
            miMakeNorm4=Integer.parseInt(mNorm[14]);
            miMakeNorm3=Integer.parseInt(mNorm[15]);
        }}catch (Exception e) {}

        // Thresholds are checked from the lowest level up, each overriding the last, so the
        // highest one reached wins: with 150, 180, 210 and 240 for levels 3, 2, 1 and 0, a total
        // of 200 ends as level 2.
        if (!(ballFromCode.equals(getResources().getString(R.string.field_net)))) {
            int int_Ball=Integer.parseInt(ballFromCode);

            if (int_Ball >= miLevelNorm3) result=getResources().getString(R.string.level3);
            if (int_Ball >= miLevelNorm2) result=getResources().getString(R.string.level2);
            if (int_Ball >= miLevelNorm1) result=getResources().getString(R.string.level1);
            if (int_Ball >= miLevelNorm0) result=getResources().getString(R.string.level0);

            sMakeEQ=getResources().getString(R.string.field_neud);
            if (int_Ball >= miMakeNorm3) sMakeEQ=getResources().getString(R.string.make3);
            if (int_Ball >= miMakeNorm4) sMakeEQ=getResources().getString(R.string.make4);
            if (int_Ball >= miMakeNorm5) sMakeEQ=getResources().getString(R.string.make5);
        }

        // Any enabled row below the minimum ball normativ[3], or any missing required exercise
        // from getListUpresLeave, resets both the level and the grade to the failing strings.
        int minBall=Integer.parseInt(mNorm[3]);
        for(int i=0; i<balles.length; i++) {
            if (categEnabled[i].equals("true")) {
                int bufInt=0;
                try {bufInt=Integer.parseInt(balles[i]);} catch (Exception e){}
                if (bufInt < minBall) {
                    result = getResources().getString(R.string.field_net);
                    sMakeEQ = getResources().getString(R.string.field_neud);
                }
            }
            if(!(getListUpresLeave()).equals("0 упр.")){
                result = getResources().getString(R.string.field_net);
                sMakeEQ = getResources().getString(R.string.field_neud);
            }
        }
        return result;
    }

    /**
     * Lists required exercises with no ball: rows 0 and 1 always, rows 2, 3 and 4 when
     * normativ[31], [32] or [33] is "+", while "?" in normativ[31] makes rows 2 and 3 (and row 4
     * if [33] is also "?") alternatives of which one is enough. Returns "0 упр." when nothing is
     * missing, else "N упр. (names)".
     */
    String getListUpresLeave(){
        String spis_upr="";
        int countPlLeave=0;
        int countPl=0;

        if(categEnabled[0].equals("false") || balles[0].equals(""))
        {spis_upr = spis_upr+categSport[0]+", "; countPlLeave++;}
        if(categEnabled[1].equals("false") || balles[1].equals(""))
        {spis_upr = spis_upr+categSport[1]+", "; countPlLeave++;}
        if(normativ[31].equals("+")) {
            if (categEnabled[2].equals("false") || balles[2].equals(""))
            {spis_upr = spis_upr+categSport[2]+", "; countPlLeave++;}
        }
        if(normativ[32].equals("+")) if (categEnabled[3].equals("false") || balles[3].equals(""))
        {spis_upr = spis_upr+categSport[3]+", "; countPlLeave++;}
        // E.g. [31] "?" and [33] "-" with rows 2 and 3 both empty add one entry naming both rows.
        if(normativ[31].equals("?")){
            if (categEnabled[2].equals("false") || balles[2].equals("")) {
                if (categEnabled[3].equals("false") || balles[3].equals("")) {
                    if(!normativ[33].equals("?")) {
                        spis_upr = spis_upr + categSport[2] + " или " + categSport[3] + ", ";
                        countPlLeave++;
                    }
                    if ((categEnabled[4].equals("false") || balles[4].equals("")) && normativ[33].equals("?")) {
                        spis_upr = spis_upr + categSport[2] + " или " + categSport[3] + " или " + categSport[4] + ", ";
                        countPlLeave++;
                    }
                }
            }
        }
        if(normativ[33].equals("+")){
            if (categEnabled[4].equals("false") || balles[4].equals(""))
            {spis_upr = spis_upr+categSport[4]+", "; countPlLeave++;}
        }

        if (countPlLeave == 0)
        {spis_upr = "0 упр."; }
        else {
            // substring drops the trailing ", ".
            spis_upr = Integer.toString(countPlLeave) + " упр. (" + spis_upr.substring(0, spis_upr.length() - 2) + ")";

            // With skipCheckingCategSportForPrikaz and at least 3 enabled rows, the list is
            // rebuilt from the enabled rows without a ball, ignoring the norm flags.
            if(settings.getBoolean("skipCheckingCategSportForPrikaz", false)){
                String s="";
                int countLeave=0;
                for(int i=0; i<categEnabled.length; i++){
                    if(categEnabled[i].equals("true")){
                        countPl++;

                        if(balles[i].equals("")) {
                            s=s+categSport[i]+", ";
                            countLeave++;
                        }
                    }
                }
                if(countPl>=3) {
                    if (countLeave == 0) {
                        s = "0 упр.";
                    } else s = Integer.toString(countLeave) + " упр. (" + s.substring(0, s.length() - 2) + ")";
                    spis_upr=s;
                }
            }
        }

        return spis_upr;
    }

    String getCurrentDate(){
        // Today as yyyy-MM-dd from the device calendar; the field initializers call it, so it must
        // not use anything onCreate sets.
        String result="";
        Calendar c=Calendar.getInstance();
        int y=c.get(Calendar.YEAR); int m=c.get(Calendar.MONTH); int d=c.get(Calendar.DAY_OF_MONTH);

        // month and day padded to two digits
        result=y+"-"+Integer.toString(m+100+1).substring(1)+"-"+Integer.toString(d+100).substring(1);

        return  result;
    }

    /**
     * Loads the exercise in upr into the row named by specificSportCateg: name, number, both
     * tables, bar range, position and unit. From TestForm the bar moves to temp_ball; from the
     * list it moves to the last slot, and "fromTestList" also clears the row's correction.
     */
    void fillAfterUprChoose(String caller){
        if(caller.equals("fromTestForm")) ; else
        {
            // The correction index comes from the preference, which the row tap committed for the
            // same row.
            if(caller.equals("fromTestList")) popravki[Integer.parseInt(settings.getString("specificSportCateg", specificSportCateg))]="";
        }

        // The not-done Toast is off while the bar is set, so a position of 0 here is not
        // announced; temp_ball is cleared at the end.
        say_than_ne_sdaem=false;
        if(specificSportCateg.equals("0")){
            upr1=upr;
            // upr needs at least three space-separated tokens, otherwise split throws before the
            // tables load.
            UprNumbers[0]=upr1.split(" ")[2];
            results1 = db.getResults(gender, upr1);
            balls1 = db.getBalls();
            balls1=clearArr(results1, balls1);
            results1=clearArr(results1, results1);
            sb1.setMax(results1.length-1);
            if(caller.equals("fromTestForm"))  sb1.setProgress(getProgressByBall(balls1, temp_ball));
            else sb1.setProgress(results1.length-1);
            edIzms[0] = db.getEdIzmByUpr(upr1);
        }
        if(specificSportCateg.equals("1")){
            upr2=upr;
            UprNumbers[1]=upr2.split(" ")[2];
            results2 = db.getResults(gender, upr2);
            balls2 = db.getBalls();
            balls2=clearArr(results2, balls2);
            results2=clearArr(results2, results2);
            sb2.setMax(results2.length-1);
            if(caller.equals("fromTestForm"))  sb2.setProgress(getProgressByBall(balls2, temp_ball));
            else sb2.setProgress(results2.length-1);
            edIzms[1] = db.getEdIzmByUpr(upr2);
        }
        if(specificSportCateg.equals("2")){
            upr3=upr;
            UprNumbers[2]=upr3.split(" ")[2];
            results3 = db.getResults(gender, upr3);
            balls3 = db.getBalls();
            balls3=clearArr(results3, balls3);
            results3=clearArr(results3, results3);
            sb3.setMax(results3.length-1);
            if(caller.equals("fromTestForm"))  sb3.setProgress(getProgressByBall(balls3, temp_ball));
            else sb3.setProgress(results3.length-1);
            edIzms[2] = db.getEdIzmByUpr(upr3);
        }
        if(specificSportCateg.equals("3")){
            upr4=upr;
            UprNumbers[3]=upr4.split(" ")[2];
            results4 = db.getResults(gender, upr4);
            balls4 = db.getBalls();
            balls4=clearArr(results4, balls4);
            results4=clearArr(results4, results4);
            sb4.setMax(results4.length-1);
            if(caller.equals("fromTestForm"))  sb4.setProgress(getProgressByBall(balls4, temp_ball));
            else sb4.setProgress(results4.length-1);
            edIzms[3] = db.getEdIzmByUpr(upr4);
        }
        if(specificSportCateg.equals("4")){
            upr5=upr;
            UprNumbers[4]=upr5.split(" ")[2];
            results5 = db.getResults(gender, upr5);
            balls5 = db.getBalls();
            balls5=clearArr(results5, balls5);
            results5=clearArr(results5, results5);
            sb5.setMax(results5.length-1);
            if(caller.equals("fromTestForm"))  sb5.setProgress(getProgressByBall(balls5, temp_ball));
            else sb5.setProgress(results5.length-1);
            edIzms[4] = db.getEdIzmByUpr(upr5);
        }
        say_than_ne_sdaem=true;
        temp_ball="";
    }

	AutoCompleteTextView actvUprDPU;
	SimpleExpandableListAdapter adapter;
	SimpleAdapter adapter_for_AutoComplete;
	AdapterHelper ah_female;
	AdapterHelper ah_male;
	/**
	 * Remembers which helper the warning dialog reads the chosen child from, the male or the
	 * female one.
	 */
	AdapterHelper ah_temp;
	Button btCancelDPU;
	Button btCheckDPU;
	Button btClearDPU;
	/**
	 * Group and child positions of the exercise waiting for confirmation in the warning dialog.
	 */
	int childPositionAlert;
	/**
	 * Its state is saved to bSkipAlert_UprNoYour when the warning is confirmed; once that flag is
	 * true, gray exercises are taken without a warning and the warning dialog is not created.
	 */
	CheckBox dontShowAgain;
	ExpandableListView elvMain;
	EditText et;
	int groupPositionAlert;
	/**
	 * Name and date shown in the save dialog, already with their fallbacks; the save button copies
	 * them back into the check fields.
	 */
	String sD;
	String sN;
	/**
	 * Text from the helper's getUprsVKuche for the current gender; picker rows look their exercise
	 * number up in it to choose their colour.
	 */
	String s_UprsVKuche;
	String upr_female;
	String upr_male;

	// Dialog ids: 2 - exercise choice (male), 3 - exercise choice (female), 4 - save check results,
	// 5 - enter achievement name, 6 - warning about an exercise not matching the sportsman, 9 - rules
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		myLog("nagrudnomer1MyLogs", "onCreateDialog()");
		// One builder serves whichever id matched; the method ends with builder.create(), or
		// returns null when a dialog must not appear.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Warning for an exercise shown in gray. It needs ah_temp and the two alert positions set
		// by the picker; without ah_temp, or once the skip flag is set, no dialog is created.
		if (dialogId == DIALOG_UPR_NO_YOUR) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_upr_no_your, null);
			dontShowAgain = (CheckBox) view.findViewById(R.id.chbSkipAlert);
			TextView tvUpr = (TextView) view.findViewById(R.id.tvUprDD);
			TextView tvCategVS = (TextView) view.findViewById(R.id.tvCategVSDD);
			TextView tvCategForce = (TextView) view.findViewById(R.id.tvCategForceDD);
			builder.setTitle("\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435");
			AdapterHelper ah_temp = this.ah_temp;
			if (ah_temp == null) {
				return null;
			}
			tvUpr.setText(ah_temp.getChildText(groupPositionAlert, childPositionAlert));
			tvCategVS.setText(categVS);
			tvCategForce.setText(categForce);
			builder.setView(view).setPositiveButton("\u0414\u0430", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming applies the choice like a direct pick from the list: upr and the
					// gender's copy are set, fillAfterUprChoose reloads the row, and the choice is
					// stored.
					EqualizerForm.this.upr = EqualizerForm.this.ah_temp.getChildText(
							EqualizerForm.this.groupPositionAlert, EqualizerForm.this.childPositionAlert);
					if (EqualizerForm.this.gender.equals("\u041c")) {
						EqualizerForm.this.upr_male = EqualizerForm.this.upr;
					} else {
						EqualizerForm.this.upr_female = EqualizerForm.this.upr;
					}
					EqualizerForm.this.categ = EqualizerForm.this.ah_temp.getGroupText(EqualizerForm.this.groupPositionAlert);
					EqualizerForm.this.gender.equals("\u041c");
					EqualizerForm.this.ball_index = 0;
					EqualizerForm.this.fillAfterUprChoose("fromTestList");
					SharedPreferences.Editor editor = EqualizerForm.this.settings.edit();
					editor.putString("edIzm", EqualizerForm.this.edIzm);
					editor.putString("upr", EqualizerForm.this.upr);
					if (EqualizerForm.this.gender.equals("\u041c")) {
						editor.putString("upr_male", EqualizerForm.this.upr_male);
					} else {
						editor.putString("upr_female", EqualizerForm.this.upr_female);
					}
					editor.putString("categ", EqualizerForm.this.categ);
					editor.commit();
					EqualizerForm.this.myLog("nagrudnomer1MyLogs", "upr = {" + EqualizerForm.this.upr + "}");
					EqualizerForm.this.myLog("nagrudnomer1MyLogs", "edIzm = {" + EqualizerForm.this.edIzm + "}");
					SharedPreferences.Editor editor4 = EqualizerForm.this.settings.edit();
					// The skip checkbox is stored only on confirm; cancelling leaves the flag as
					// it was.
					editor4.putBoolean("bSkipAlert_UprNoYour", EqualizerForm.this.dontShowAgain.isChecked());
					editor4.commit();
					EqualizerForm.this.dismissDialog(DIALOG_UPR_NO_YOUR);
					EqualizerForm.this.viewRefresh();
				}
			}).setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EqualizerForm.this.dismissDialog(DIALOG_UPR_NO_YOUR);
				}
			});
			// The flag check comes after the builder is filled, so with the flag set the view
			// built above is dropped.
			if (settings.getBoolean("bSkipAlert_UprNoYour", false)) {
				return null;
			}
		}
		// Edits the check name: an empty name is prefilled with a fixed text and today's date, and
		// the cursor is placed at the end.
		if (dialogId == DIALOG_ACH_NAME) {
			et = new EditText(this);
			if (sNameAchEQ.equals("")) {
				sNameAchEQ = "\u0418\u0442\u043e\u0433\u043e\u0432\u0430\u044f \u0437\u0430: " + getCurrentDate();
			}
			et.setText(sNameAchEQ);
			int length = et.length();
			Selection.setSelection(et.getText(), length);
			builder.setTitle(getResources().getString(R.string.title_vvod_ach_name));
			builder.setView(et).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.btn_save),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// '#' is used as a separator, so it is not allowed in the name
					if (EqualizerForm.this.et.getText().toString().contains("#")) {
						Toast.makeText(EqualizerForm.this.getApplicationContext(),
								"\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u0435 \u0441\u043f\u0435\u0446\u0441\u0438\u043c\u0432\u043e\u043b\u0430 \u0440\u0435\u0448\u0435\u0442\u043a\u0438 (#) \u043d\u0435\u0434\u043e\u043f\u0443\u0441\u0442\u0438\u043c\u043e.\n ",
								Toast.LENGTH_SHORT).show();
					} else {
						if (EqualizerForm.this.et.getText().toString().equals("")) {
							EqualizerForm.this.sNameAchEQ = EqualizerForm.this.et.getText().toString();
						} else {
							EqualizerForm.this.sNameAchEQ = EqualizerForm.this.et.getText().toString();
						}
						// The accepted name is also stored under name_to_save_ach;
						// setCancelable(false) above keeps the back key and outside taps from
						// closing the dialog.
						SharedPreferences.Editor editor = EqualizerForm.this.settings.edit();
						editor.putString("name_to_save_ach", EqualizerForm.this.sNameAchEQ);
						editor.commit();
						EqualizerForm.this.dismissDialog(DIALOG_ACH_NAME);
					}
				}
			}).setNegativeButton(getResources().getString(R.string.btn_otmena), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EqualizerForm.this.dismissDialog(DIALOG_ACH_NAME);
				}
			});
		}
		// The shown name and date fall back to a fixed title and to today; because removeDialog
		// precedes each show, they reflect the values at the time of the menu press.
		if (dialogId == DIALOG_SAVE_RESULT) {
			builder.setTitle("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0438 ?");
			sN = sNameAchEQ;
			sD = sDateAchEQ;
			if (sNameAchEQ.equals("")) {
				sN = "\u0411\u0435\u0437 \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u044f";
			}
			if (sDateAchEQ.equals("")) {
				sD = getCurrentDate();
			}
			builder.setMessage("\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0438:\n"
					+ sN + "\n\u0414\u0430\u0442\u0430 \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0438:\n" + sD);
			builder.setPositiveButton(getResources().getString(R.string.btn_save),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EqualizerForm.this.dismissDialog(DIALOG_SAVE_RESULT);
					EqualizerForm.this.sNameAchEQ = EqualizerForm.this.sN;
					EqualizerForm.this.sDateAchEQ = EqualizerForm.this.sD;
					// Every row takes the check date before saving, so all tests of this check get
					// the same date.
					for (int index = 0; index < EqualizerForm.this.dates.length; index++) {
						EqualizerForm.this.dates[index] = EqualizerForm.this.sDateAchEQ;
					}
					EqualizerForm.this.saveToAch();
				}
			}).setNegativeButton(getResources().getString(R.string.btn_otmena), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EqualizerForm.this.dismissDialog(DIALOG_SAVE_RESULT);
				}
			});
		}
		// Instruction text shown once from onCreate; closing it plays staggered animations on each
		// row and bar layout when animations are enabled.
		if (dialogId == DIALOG_EXPLAIN) {
			builder.setTitle("\u041f\u043e\u0440\u044f\u0434\u043e\u043a \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0439:");
			builder.setMessage(" 1) \u0412 \u043f\u0440\u0430\u0432\u043e\u0439 \u0432\u0435\u0440\u0445\u043d\u0435\u0439 \u0447\u0430\u0441\u0442\u0438 \u044d\u043a\u0440\u0430\u043d\u0430 \u0432\u044b\u0431\u0438\u0440\u0430\u044e\u0442\u0441\u044f \u0443\u043f\u0440\u0430\u0436\u043d\u0435\u043d\u0438\u044f (\u043d\u0430\u0436\u0430\u0442\u0438\u0435\u043c \u043d\u0430 \u043a\u043d\u043e\u043f\u043a\u0438: \u0441\u0438\u043b\u0430, \u0432\u044b\u043d\u043e\u0441\u043b\u0438\u0432\u043e\u0441\u0442\u044c, \u0431\u044b\u0441\u0442\u0440\u043e\u0442\u0430 \u0438 \u0442.\u0434.). \n\n 2) \u0412 \u043d\u0438\u0436\u043d\u0435\u0439 \u0447\u0430\u0441\u0442\u0438 \u044d\u043a\u0440\u0430\u043d\u0430 \u0432\u044b\u0441\u0442\u0430\u0432\u043b\u044f\u0435\u043c \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b \u0438\u0445 \u0441\u0434\u0430\u0447\u0438 (\u043f\u0435\u0440\u0435\u043c\u0435\u0449\u0435\u043d\u0438\u0435\u043c \u043f\u043e\u043b\u0437\u0443\u043d\u043a\u0430 \u0432\u043f\u0440\u0430\u0432\u043e/\u0432\u043b\u0435\u0432\u043e \u0438\u043b\u0438 \u043d\u0430\u0436\u0430\u0442\u0438\u0435\u043c \n\u043d\u0430 \u043a\u043d\u043e\u043f\u043a\u0443 :( \u0438\u043b\u0438 :)");
			builder.setPositiveButton("\u0417\u0430\u043a\u0440\u044b\u0442\u044c",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EqualizerForm.this.dismissDialog(DIALOG_EXPLAIN);
					if (EqualizerForm.this.settings.getBoolean("bAnimationEnabled", true)) {
						EqualizerForm.this.llRowEQ1ForHeightOld.startAnimation(AnimationUtils.loadAnimation(EqualizerForm.this,
								R.anim.equalizer_buttons_1));
						EqualizerForm.this.llEQSB1.startAnimation(AnimationUtils.loadAnimation(EqualizerForm.this,
								R.anim.equalizer_buttons_2));
						EqualizerForm.this.llRowEQ2ForHeightOld.startAnimation(AnimationUtils.loadAnimation(EqualizerForm.this,
								R.anim.equalizer_buttons_3));
						EqualizerForm.this.llEQSB2.startAnimation(AnimationUtils.loadAnimation(EqualizerForm.this,
								R.anim.equalizer_buttons_4));
						EqualizerForm.this.llRowEQ3ForHeightOld.startAnimation(AnimationUtils.loadAnimation(EqualizerForm.this,
								R.anim.equalizer_buttons_5));
						EqualizerForm.this.llEQSB3.startAnimation(AnimationUtils.loadAnimation(EqualizerForm.this,
								R.anim.equalizer_buttons_6));
						EqualizerForm.this.llRowEQ4ForHeightOld.startAnimation(AnimationUtils.loadAnimation(EqualizerForm.this,
								R.anim.equalizer_buttons_7));
						EqualizerForm.this.llEQSB4.startAnimation(AnimationUtils.loadAnimation(EqualizerForm.this,
								R.anim.equalizer_buttons_8));
						EqualizerForm.this.llRowEQ5ForHeightOld.startAnimation(AnimationUtils.loadAnimation(EqualizerForm.this,
								R.anim.equalizer_buttons_9));
						EqualizerForm.this.llEQSB5.startAnimation(AnimationUtils.loadAnimation(EqualizerForm.this,
								R.anim.equalizer_buttons_10));
					}
				}
			});
		}
		// Builds the picker: a search field with suggestions after 2 typed characters and an
		// expandable list grouped by category, both from an AdapterHelper set up with the
		// sportsman's age, categories and current row.
		if (dialogId == DIALOG_UPR_MALE) {
			builder.setTitle(getApplication().getResources().getString(R.string.title_vibor_upr));
			actvUprDPU = (AutoCompleteTextView) (this.view = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.dial_pick_upr, null)).findViewById(R.id.actvUprDPU);
			btClearDPU = (Button) this.view.findViewById(R.id.btClearDPU);
			btCheckDPU = (Button) this.view.findViewById(R.id.btCheckDPU);
			btCancelDPU = (Button) this.view.findViewById(R.id.btCancelDPU);
			actvUprDPU.setText("");
			btClearDPU.setEnabled(false);
			// Clear empties the search field and disables itself; cancel closes the picker.
			View.OnClickListener oclButtonsDPU = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int id = view.getId();
					if (id != R.id.btCancelDPU) {
						if (id == R.id.btClearDPU) {
							EqualizerForm.this.actvUprDPU.setText("");
							EqualizerForm.this.btClearDPU.setEnabled(false);
						}
					} else {
						EqualizerForm.this.dismissDialog(DIALOG_UPR_MALE);
					}
				}
			};
			btClearDPU.setOnClickListener(oclButtonsDPU);
			btCheckDPU.setOnClickListener(oclButtonsDPU);
			btCancelDPU.setOnClickListener(oclButtonsDPU);
			ah_male = new AdapterHelper(this);
			// birthday is stored as yyyy-MM-dd
			String birthday = db.getFieldByPersonName("birthday", sSportsmanEQ);
			// The month is lowered by one for Calendar; getAge returns 0 for a future date.
			int age = getAge(Integer.parseInt(birthday.split("-")[0]),
					Integer.parseInt(birthday.split("-")[1]) - 1,
					Integer.parseInt(birthday.split("-")[2]));
			ah_male.setAge(age);
			ah_male.setGender("\u041c");
			ah_male.setCategForce(categForce);
			ah_male.setCategVS(categVS);
			ah_male.setSpecificSportCateg(specificSportCateg);
			this.adapter = ah_male.getAdapter();
			s_UprsVKuche = ah_male.getUprsVKuche();
			String[] uprsByGender = ah_male.getUprsByGender();
			String[] categsByGender = ah_male.getCategsByGender();
			// Each suggestion maps R_UPR and R_CATEG_SPORTS to the row layout's two text views;
			// the helper's two arrays are read in parallel by index.
			ArrayList list = new ArrayList<>();
			for (int index = 0; index < uprsByGender.length; index++) {
				HashMap map = new HashMap<>();
				map.put("R_UPR", uprsByGender[index]);
				map.put("R_CATEG_SPORTS", categsByGender[index]);
				list.add(map);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.row_upr_autocomplete,
					new String[]{"R_UPR", "R_CATEG_SPORTS"}, new int[]{R.id.tvUprRUA, R.id.tvCategSportRUA}) {
				// Colours each text of a suggestion row: an exercise text (three or more words) is
				// blue when its number is listed in s_UprsVKuche, black when its age limit
				// excludes the sportsman, gray when not listed; a text equal to a category name
				// takes that category's colour. The birthday is read from the database for each
				// row drawn.
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					String birthday = EqualizerForm.this.db.getFieldByPersonName("birthday",
							EqualizerForm.this.sSportsmanEQ);
					int year = Integer.parseInt(birthday.split("-")[0]);
					int month = Integer.parseInt(birthday.split("-")[1]) - 1;
					int day = Integer.parseInt(birthday.split("-")[2]);
					int age = EqualizerForm.this.getAge(year, month, day);
					View rowView = super.getView(position, convertView, parent);
					if (rowView instanceof LinearLayout) {
						LinearLayout layout = (LinearLayout) rowView;
						for (int childIndex = 0; childIndex < layout.getChildCount(); childIndex++) {
							View childAt = layout.getChildAt(childIndex);
							if (childAt instanceof TextView) {
								TextView textView = (TextView) childAt;
								String text = textView.getText().toString();
								if (text.split(" ").length > 2) {
									// From here text holds only the third word, the exercise
									// number; the check strips spaces from s_UprsVKuche and splits
									// it on the escaped prefix literal, the number and a dash, so
									// more than one piece means the number is listed.
									text = text.split(" ")[2];
									// blue - exercise is in the sportsman's list, gray - it is not
									if (EqualizerForm.this.s_UprsVKuche.replace(" ", "").split("\u2116" + text + "-").length
											> 1) {
										textView.setTextColor(-16776961);
										if (age != 0 && textView.getText().toString().contains(" \u043b\u0435\u0442)")) {
											try {
												// The two characters before the age suffix literal
												// are the limit, e.g. text ending in "35" before the
												// suffix gives 35; if the text before it contains
												// either of the two bound words, the limit is a
												// lower bound. Black marks a lower bound above the
												// age or an upper bound below it; any parse error
												// keeps blue.
												String beforeYears = textView.getText().toString().split(" \u043b\u0435\u0442")[0];
												String ageLimit = beforeYears.substring(beforeYears.length() - 2, beforeYears.length() - 0);
												int isLowerBound;
												if (!textView.getText().toString().split(ageLimit)[0]
														.contains("\u0441\u0432\u044b\u0448\u0435") && !textView.getText()
														.toString().split(ageLimit)[0]
														.contains("\u043f\u043e\u0441\u043b\u0435")) {
													isLowerBound = 0;
												} else {
													isLowerBound = 1;
												}
												// black - the sportsman's age is outside the exercise's age limit
												if (isLowerBound != 0 && Integer.parseInt(ageLimit) > age
														|| isLowerBound == 0 && Integer.parseInt(ageLimit) < age) {
													textView.setTextColor(-16777216);
												}
											} catch (Exception e) {}
										}
									} else {
										textView.setTextColor(-7829368);
									}
								}
								// Because text was cut to the third word above, only texts of at
								// most two words can equal a category name.
								for (int categIndex = 0; categIndex < EqualizerForm.this.categSport.length; categIndex++) {
									if (text.equals(EqualizerForm.this.categSport[categIndex])) {
										textView.setTextColor(Color.parseColor(EqualizerForm.this.CATEG_COLORS[categIndex]));
									}
								}
							}
						}
					}
					return rowView;
				}
			};
			adapter_for_AutoComplete = adapter;
			adapter.setViewBinder(new MyViewBinder());
			actvUprDPU.setThreshold(2);
			actvUprDPU.setAdapter(adapter_for_AutoComplete);
			// A suggestion is handled by its row's colour: the exercise text's colour is copied
			// into the search field; gray with the skip flag off looks up the item's group and
			// child positions and opens the warning, any other colour makes the item the row's
			// exercise at once.
			actvUprDPU.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					HashMap item = (HashMap) EqualizerForm.this.adapter_for_AutoComplete.getItem(position);
					EqualizerForm.this.actvUprDPU.setText("");
					if (itemView instanceof LinearLayout) {
						LinearLayout layout = (LinearLayout) itemView;
						for (int childIndex = 0; childIndex < layout.getChildCount(); childIndex++) {
							View childAt = layout.getChildAt(childIndex);
							if (childAt instanceof TextView) {
								TextView textView = (TextView) childAt;
								if (textView.getText().toString().split(" ").length > 2) {
									EqualizerForm.this.actvUprDPU.setTextColor(textView.getCurrentTextColor());
									// -7829368 is Color.GRAY, the value getView gives exercises
									// that are not listed.
									if (textView.getCurrentTextColor() == -7829368
											&& !EqualizerForm.this.settings.getBoolean("bSkipAlert_UprNoYour", false)) {
										EqualizerForm.this.groupPositionAlert = EqualizerForm.this.ah_male.getIndexGroup(
												item.get("R_CATEG_SPORTS").toString());
										EqualizerForm.this.childPositionAlert = EqualizerForm.this.ah_male.getIndexChild(
												item.get("R_CATEG_SPORTS").toString(), item.get("R_UPR").toString());
										// A negative position means the helper found no such
										// category or exercise, which only produces a Toast.
										if (EqualizerForm.this.groupPositionAlert >= 0) {
											if (EqualizerForm.this.childPositionAlert >= 0) {
												EqualizerForm.this.ah_temp = EqualizerForm.this.ah_male;
												EqualizerForm.this.gender = "\u041c";
												EqualizerForm.this.removeDialog(DIALOG_UPR_NO_YOUR);
												EqualizerForm.this.showDialog(DIALOG_UPR_NO_YOUR);
											} else {
												Toast.makeText(EqualizerForm.this.getApplicationContext(),
														"\u041e\u0448\u0438\u0431\u043a\u0430 \u0432 \u0430\u0434\u0430\u043f\u0442\u0435\u0440\u0435 \u0443\u043f\u0440\u0430\u0436\u043d\u0435\u043d\u0438\u0439",
														Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(EqualizerForm.this.getApplicationContext(),
													"\u041e\u0448\u0438\u0431\u043a\u0430 \u0432 \u0430\u0434\u0430\u043f\u0442\u0435\u0440\u0435 \u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0439 \u0441\u043f\u043e\u0440\u0442\u0430",
													Toast.LENGTH_SHORT).show();
										}
										// The picker closes in every gray case, whether the
										// warning opened or a Toast was shown.
										EqualizerForm.this.dismissDialog(DIALOG_UPR_MALE);
									} else {
										EqualizerForm.this.upr = item.get("R_UPR").toString();
										EqualizerForm.this.categ = item.get("R_CATEG_SPORTS").toString();
										EqualizerForm.this.upr_male = EqualizerForm.this.upr;
										EqualizerForm.this.ball_index = 0;
										EqualizerForm.this.fillAfterUprChoose("fromTestList");
										SharedPreferences.Editor editor = EqualizerForm.this.settings.edit();
										editor.putString("edIzm", EqualizerForm.this.edIzm);
										editor.putString("upr", EqualizerForm.this.upr);
										editor.putString("upr_male", EqualizerForm.this.upr_male);
										editor.putString("categ", EqualizerForm.this.categ);
										editor.commit();
										EqualizerForm.this.myLog("nagrudnomer1MyLogs",
												"upr = {" + EqualizerForm.this.upr + "}");
										EqualizerForm.this.myLog("nagrudnomer1MyLogs",
												"edIzm = {" + EqualizerForm.this.edIzm + "}");
										EqualizerForm.this.viewRefresh();
										EqualizerForm.this.dismissDialog(DIALOG_UPR_MALE);
									}
								}
							}
						}
					}
				}
			});
			(elvMain = (ExpandableListView) this.view.findViewById(R.id.elvUpr)).setAdapter(this.adapter);
			// A list with a single group is expanded right away.
			if (this.adapter.getGroupCount() == 1) {
				elvMain.expandGroup(0);
			}
			// Reselecting the exercise already in upr only closes the picker; a gray child with
			// the skip flag off goes to the warning, and any other child is applied at once. The
			// parameters shadow the alert fields, hence the explicit outer reference.
			elvMain.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View itemView, int groupPositionAlert,
						int childPositionAlert, long id) {
					EqualizerForm.this.myLog("nagrudnomer1MyLogs",
							"onChildClick groupPosition = " + groupPositionAlert + " childPosition = "
							+ childPositionAlert + " id = " + id);
					EqualizerForm.this.actvUprDPU.setText("");
					if (!EqualizerForm.this.upr.equals(EqualizerForm.this.ah_male.getChildText(groupPositionAlert,
							childPositionAlert))) {
						if (((TextView) itemView).getCurrentTextColor() == -7829368
								&& !EqualizerForm.this.settings.getBoolean("bSkipAlert_UprNoYour", false)) {
							EqualizerForm.this.groupPositionAlert = groupPositionAlert;
							EqualizerForm.this.childPositionAlert = childPositionAlert;
							EqualizerForm.this.ah_temp = EqualizerForm.this.ah_male;
							EqualizerForm.this.gender = "\u041c";
							EqualizerForm.this.removeDialog(DIALOG_UPR_NO_YOUR);
							EqualizerForm.this.showDialog(DIALOG_UPR_NO_YOUR);
						} else {
							EqualizerForm.this.upr = EqualizerForm.this.ah_male.getChildText(groupPositionAlert, childPositionAlert);
							EqualizerForm.this.upr_male = EqualizerForm.this.upr;
							EqualizerForm.this.categ = EqualizerForm.this.ah_male.getGroupText(groupPositionAlert);
							EqualizerForm.this.ball_index = 0;
							EqualizerForm.this.fillAfterUprChoose("fromTestList");
							SharedPreferences.Editor editor = EqualizerForm.this.settings.edit();
							editor.putString("edIzm", EqualizerForm.this.edIzm);
							editor.putString("upr", EqualizerForm.this.upr);
							editor.putString("upr_male", EqualizerForm.this.upr_male);
							editor.putString("categ", EqualizerForm.this.categ);
							editor.commit();
							EqualizerForm.this.myLog("nagrudnomer1MyLogs", "upr = {" + EqualizerForm.this.upr + "}");
							EqualizerForm.this.myLog("nagrudnomer1MyLogs", "edIzm = {" + EqualizerForm.this.edIzm + "}");
						}
						EqualizerForm.this.viewRefresh();
					}
					EqualizerForm.this.dismissDialog(DIALOG_UPR_MALE);
					// false lets the list do its default click handling too.
					return false;
				}
			});
			builder.setView(this.view);
		}
		// Same picker as the male branch, built on ah_female; every handler writes upr_female and
		// closes the female dialog id instead.
		if (dialogId == DIALOG_UPR_FEMALE) {
			builder.setTitle(getApplication().getResources().getString(R.string.title_vibor_upr));
			actvUprDPU = (AutoCompleteTextView) (this.view = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.dial_pick_upr, null)).findViewById(R.id.actvUprDPU);
			btClearDPU = (Button) this.view.findViewById(R.id.btClearDPU);
			btCheckDPU = (Button) this.view.findViewById(R.id.btCheckDPU);
			btCancelDPU = (Button) this.view.findViewById(R.id.btCancelDPU);
			actvUprDPU.setText("");
			btClearDPU.setEnabled(false);
			View.OnClickListener oclButtonsDPU = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int id = view.getId();
					if (id != R.id.btCancelDPU) {
						if (id == R.id.btClearDPU) {
							EqualizerForm.this.actvUprDPU.setText("");
							EqualizerForm.this.btClearDPU.setEnabled(false);
						}
					} else {
						EqualizerForm.this.dismissDialog(DIALOG_UPR_FEMALE);
					}
				}
			};
			btClearDPU.setOnClickListener(oclButtonsDPU);
			btCheckDPU.setOnClickListener(oclButtonsDPU);
			btCancelDPU.setOnClickListener(oclButtonsDPU);
			ah_female = new AdapterHelper(this);
			// birthday is stored as yyyy-MM-dd
			String birthday = db.getFieldByPersonName("birthday", sSportsmanEQ);
			int age = getAge(Integer.parseInt(birthday.split("-")[0]),
					Integer.parseInt(birthday.split("-")[1]) - 1,
					Integer.parseInt(birthday.split("-")[2]));
			ah_female.setAge(age);
			ah_female.setGender("\u0416");
			ah_female.setCategForce(categForce);
			ah_female.setCategVS(categVS);
			ah_female.setSpecificSportCateg(specificSportCateg);
			this.adapter = ah_female.getAdapter();
			s_UprsVKuche = ah_female.getUprsVKuche();
			String[] uprsByGender = ah_female.getUprsByGender();
			String[] categsByGender = ah_female.getCategsByGender();
			ArrayList list = new ArrayList<>();
			for (int index = 0; index < uprsByGender.length; index++) {
				HashMap map = new HashMap<>();
				map.put("R_UPR", uprsByGender[index]);
				map.put("R_CATEG_SPORTS", categsByGender[index]);
				list.add(map);
			}
			(adapter_for_AutoComplete = new SimpleAdapter(this, list, R.layout.row_upr_autocomplete,
					new String[]{"R_UPR", "R_CATEG_SPORTS"}, new int[]{R.id.tvUprRUA, R.id.tvCategSportRUA}) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View rowView = super.getView(position, convertView, parent);
					String birthday = EqualizerForm.this.db.getFieldByPersonName("birthday",
							EqualizerForm.this.sSportsmanEQ);
					int year = Integer.parseInt(birthday.split("-")[0]);
					int month = Integer.parseInt(birthday.split("-")[1]) - 1;
					int day = Integer.parseInt(birthday.split("-")[2]);
					int age = EqualizerForm.this.getAge(year, month, day);
					if (rowView instanceof LinearLayout) {
						LinearLayout layout = (LinearLayout) rowView;
						for (int childIndex = 0; childIndex < layout.getChildCount(); childIndex++) {
							View childAt = layout.getChildAt(childIndex);
							if (childAt instanceof TextView) {
								TextView textView = (TextView) childAt;
								String text = textView.getText().toString();
								if (text.split(" ").length > 2) {
									text = text.split(" ")[2];
									// blue - exercise is in the sportsman's list, gray - it is not
									if (EqualizerForm.this.s_UprsVKuche.replace(" ", "").split("\u2116" + text + "-").length
											> 1) {
										textView.setTextColor(-16776961);
										if (age != 0 && textView.getText().toString().contains(" \u043b\u0435\u0442)")) {
											try {
												String beforeYears = textView.getText().toString().split(" \u043b\u0435\u0442")[0];
												String ageLimit = beforeYears.substring(beforeYears.length() - 2, beforeYears.length() - 0);
												int isLowerBound;
												if (!textView.getText().toString().split(ageLimit)[0]
														.contains("\u0441\u0432\u044b\u0448\u0435") && !textView.getText()
														.toString().split(ageLimit)[0]
														.contains("\u043f\u043e\u0441\u043b\u0435")) {
													isLowerBound = 0;
												} else {
													isLowerBound = 1;
												}
												// black - the sportsman's age is outside the exercise's age limit
												if (isLowerBound != 0 && Integer.parseInt(ageLimit) > age
														|| isLowerBound == 0 && Integer.parseInt(ageLimit) < age) {
													textView.setTextColor(-16777216);
												}
											} catch (Exception e) {}
										}
									} else {
										textView.setTextColor(-7829368);
									}
								}
								for (int categIndex = 0; categIndex < EqualizerForm.this.categSport.length; categIndex++) {
									if (text.equals(EqualizerForm.this.categSport[categIndex])) {
										textView.setTextColor(Color.parseColor(EqualizerForm.this.CATEG_COLORS[categIndex]));
									}
								}
							}
						}
					}
					return rowView;
				}
			}).setViewBinder(new MyViewBinder());
			actvUprDPU.setThreshold(2);
			actvUprDPU.setAdapter(adapter_for_AutoComplete);
			actvUprDPU.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					HashMap item = (HashMap) EqualizerForm.this.adapter_for_AutoComplete.getItem(position);
					EqualizerForm.this.actvUprDPU.setText("");
					if (itemView instanceof LinearLayout) {
						LinearLayout layout = (LinearLayout) itemView;
						for (int childIndex = 0; childIndex < layout.getChildCount(); childIndex++) {
							View childAt = layout.getChildAt(childIndex);
							if (childAt instanceof TextView) {
								TextView textView = (TextView) childAt;
								if (textView.getText().toString().split(" ").length > 2) {
									EqualizerForm.this.actvUprDPU.setTextColor(textView.getCurrentTextColor());
									if (textView.getCurrentTextColor() == -7829368
											&& !EqualizerForm.this.settings.getBoolean("bSkipAlert_UprNoYour", false)) {
										EqualizerForm.this.groupPositionAlert = EqualizerForm.this.ah_female.getIndexGroup(
												item.get("R_CATEG_SPORTS").toString());
										EqualizerForm.this.childPositionAlert = EqualizerForm.this.ah_female.getIndexChild(
												item.get("R_CATEG_SPORTS").toString(), item.get("R_UPR").toString());
										if (EqualizerForm.this.groupPositionAlert >= 0) {
											if (EqualizerForm.this.childPositionAlert >= 0) {
												EqualizerForm.this.ah_temp = EqualizerForm.this.ah_female;
												EqualizerForm.this.gender = "\u0416";
												EqualizerForm.this.removeDialog(DIALOG_UPR_NO_YOUR);
												EqualizerForm.this.showDialog(DIALOG_UPR_NO_YOUR);
											} else {
												Toast.makeText(EqualizerForm.this.getApplicationContext(),
														"\u041e\u0448\u0438\u0431\u043a\u0430 \u0432 \u0430\u0434\u0430\u043f\u0442\u0435\u0440\u0435 \u0443\u043f\u0440\u0430\u0436\u043d\u0435\u043d\u0438\u0439",
														Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(EqualizerForm.this.getApplicationContext(),
													"\u041e\u0448\u0438\u0431\u043a\u0430 \u0432 \u0430\u0434\u0430\u043f\u0442\u0435\u0440\u0435 \u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0439 \u0441\u043f\u043e\u0440\u0442\u0430",
													Toast.LENGTH_SHORT).show();
										}
										EqualizerForm.this.dismissDialog(DIALOG_UPR_FEMALE);
									} else {
										EqualizerForm.this.upr = item.get("R_UPR").toString();
										EqualizerForm.this.categ = item.get("R_CATEG_SPORTS").toString();
										EqualizerForm.this.upr_female = EqualizerForm.this.upr;
										EqualizerForm.this.ball_index = 0;
										EqualizerForm.this.fillAfterUprChoose("fromTestList");
										SharedPreferences.Editor editor = EqualizerForm.this.settings.edit();
										editor.putString("edIzm", EqualizerForm.this.edIzm);
										editor.putString("upr", EqualizerForm.this.upr);
										editor.putString("upr_female", EqualizerForm.this.upr_female);
										editor.putString("categ", EqualizerForm.this.categ);
										editor.commit();
										EqualizerForm.this.myLog("nagrudnomer1MyLogs",
												"upr = {" + EqualizerForm.this.upr + "}");
										EqualizerForm.this.myLog("nagrudnomer1MyLogs",
												"edIzm = {" + EqualizerForm.this.edIzm + "}");
										EqualizerForm.this.viewRefresh();
										EqualizerForm.this.dismissDialog(DIALOG_UPR_FEMALE);
									}
								}
							}
						}
					}
				}
			});
			(elvMain = (ExpandableListView) this.view.findViewById(R.id.elvUpr)).setAdapter(this.adapter);
			if (this.adapter.getGroupCount() == 1) {
				elvMain.expandGroup(0);
			}
			elvMain.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View itemView, int groupPositionAlert,
						int childPositionAlert, long id) {
					EqualizerForm.this.myLog("nagrudnomer1MyLogs",
							"onChildClick groupPosition = " + groupPositionAlert + " childPosition = "
							+ childPositionAlert + " id = " + id);
					EqualizerForm.this.actvUprDPU.setText("");
					if (!EqualizerForm.this.upr.equals(EqualizerForm.this.ah_female.getChildText(groupPositionAlert,
							childPositionAlert))) {
						if (((TextView) itemView).getCurrentTextColor() == -7829368
								&& !EqualizerForm.this.settings.getBoolean("bSkipAlert_UprNoYour", false)) {
							EqualizerForm.this.groupPositionAlert = groupPositionAlert;
							EqualizerForm.this.childPositionAlert = childPositionAlert;
							EqualizerForm.this.ah_temp = EqualizerForm.this.ah_female;
							EqualizerForm.this.gender = "\u0416";
							EqualizerForm.this.removeDialog(DIALOG_UPR_NO_YOUR);
							EqualizerForm.this.showDialog(DIALOG_UPR_NO_YOUR);
						} else {
							EqualizerForm.this.upr = EqualizerForm.this.ah_female.getChildText(groupPositionAlert, childPositionAlert);
							EqualizerForm.this.upr_female = EqualizerForm.this.upr;
							EqualizerForm.this.categ = EqualizerForm.this.ah_female.getGroupText(groupPositionAlert);
							EqualizerForm.this.ball_index = 0;
							EqualizerForm.this.fillAfterUprChoose("fromTestList");
							SharedPreferences.Editor editor = EqualizerForm.this.settings.edit();
							editor.putString("edIzm", EqualizerForm.this.edIzm);
							editor.putString("upr", EqualizerForm.this.upr);
							editor.putString("upr_female", EqualizerForm.this.upr_female);
							editor.putString("categ", EqualizerForm.this.categ);
							editor.commit();
							EqualizerForm.this.myLog("nagrudnomer1MyLogs", "upr = {" + EqualizerForm.this.upr + "}");
							EqualizerForm.this.myLog("nagrudnomer1MyLogs", "edIzm = {" + EqualizerForm.this.edIzm + "}");
						}
						EqualizerForm.this.viewRefresh();
					}
					EqualizerForm.this.dismissDialog(DIALOG_UPR_FEMALE);
					return false;
				}
			});
			builder.setView(this.view);
		}
		return builder.create();
	}

    /**
     * Binds the correction texts and the main row's highlight; returns true for the ids it handles
     * so SimpleAdapter skips its own binding, and false for all other views.
     */
    class MyViewBinder implements SimpleAdapter.ViewBinder {

        @Override
        public boolean setViewValue(View view, Object data,
                                    String textRepresentation) {

            if(view.getId() == R.id.tvPopRBN){
                TextView v  = (TextView) view;
                // Correction texts appear only with bUsePopravki on; otherwise they are GONE and
                // take no space.
                if (settings.getBoolean("bUsePopravki",false)) {
                    String pop = (String) data;
                    v.setVisibility(View.VISIBLE);
                    v.setText(pop);
                }
                else {
                    v.setVisibility(View.GONE);
                }
                return true;
            }
            if(view.getId() == R.id.tvRezPopRBN){
                TextView v  = (TextView) view;
                if (settings.getBoolean("bUsePopravki",false)) {
                    String pop = (String) data;
                    v.setVisibility(View.VISIBLE);
                    v.setText(pop);
                }
                else {
                    v.setVisibility(View.GONE);
                }
                return true;
            }
            else if(view.getId() == R.id.llMainRB)
            {
                // For llMainRB the bound value must be a Boolean and the first four children must
                // be TextViews, or the casts throw.
                boolean active = (boolean) data;
                LinearLayout dateLayout = (LinearLayout) view;
                TextView tvPop = (TextView) dateLayout.getChildAt(0);
                TextView tvDate = (TextView) dateLayout.getChildAt(1);
                TextView tvExerice = (TextView) dateLayout.getChildAt(2);
                TextView tvRez = (TextView) dateLayout.getChildAt(3);
                // set default color to dark gray
                tvPop.setTextColor(Color.DKGRAY);
                tvDate.setTextColor(Color.DKGRAY);
                tvExerice.setTextColor(Color.DKGRAY);
                tvRez.setTextColor(Color.DKGRAY);

                // The highlight needs a mode other than "balls_mode_full", the value onCreate
                // sets, and MAKES_COLORS needs at least seven entries.
                if (active&& (!mode.equals("balls_mode_full")))
                { // then highlight all with the make color

                    tvPop.setTextColor(Color.parseColor(MAKES_COLORS[6]));
                    tvDate.setTextColor(Color.parseColor(MAKES_COLORS[6]));
                    tvExerice.setTextColor(Color.parseColor(MAKES_COLORS[6]));
                    tvRez.setTextColor(Color.parseColor(MAKES_COLORS[6]));

                }

                return true;
            }
            return false;
        }

    }

    /**
     * Ties each bar series to MyBarRenderer, so androidplot draws all bar series with one renderer
     * that updatePlot fetches by class and switches to stacked bars.
     */
    class MyBarFormatter extends BarFormatter {

        public MyBarFormatter(int fillColor, int borderColor) {
            super(fillColor, borderColor);
        }

        @Override
        public Class<? extends SeriesRenderer> getRendererClass() {
            return MyBarRenderer.class;
        }

        @Override
        public SeriesRenderer getRendererInstance(XYPlot plot) {
            return new MyBarRenderer(plot);
        }
    }
    /**
     * Uses the series formatter for every point, so each row's bar keeps a single colour whatever
     * its x index.
     */
    class MyBarRenderer extends BarRenderer<MyBarFormatter> {

        public MyBarRenderer(XYPlot plot) {
            super(plot);


        }

        /**
         * Returns the formatter of the series for the point being rendered.
         * @param index index of the point being rendered.
         * @param series XYSeries to which the point being rendered belongs.
         */
        @Override
        public MyBarFormatter getFormatter(int index, XYSeries series) {
            return getFormatter(series);
        }
    }

    /**
     * Age in whole years as of today on the device; month is 0-based as in Calendar. One year is
     * taken off when today's month is before the birth month, or the same month with an earlier
     * day: birth day 10 and today day 9 of that month give one less. A future date gives 0.
     */
    int getAge(int year, int month, int day) {

        GregorianCalendar cal = new GregorianCalendar();

        int y, m, d;

        y = cal.get(Calendar.YEAR);

        m = cal.get(Calendar.MONTH);

        d = cal.get(Calendar.DAY_OF_MONTH);

        cal.set(year, month, day);

        int age = y - cal.get(Calendar.YEAR);

        if ((m < cal.get(Calendar.MONTH))
                || ((m == cal.get(Calendar.MONTH)) && (d < cal
                .get(Calendar.DAY_OF_MONTH)))) {
            --age;
        }

        if (age < 0) {
            return 0;
        }
        return age;
    }

    /**
     * Stores the check in the database: one test record per enabled row, then the whole ach array
     * as one achievement, and reports how many records each table gained.
     */
    void saveToAch() {
        Toast.makeText(getApplicationContext(),
                "Сохраняем ..." + '\n' + " ", Toast.LENGTH_SHORT)
                .show();
        // fillAch runs first, so ach and the per-row arrays hold what the screen shows.
        fillAch();

        // Counts taken before and after give the number of records added, e.g. three enabled rows
        // normally add three tests.
        int tests_count = db.getCountOfRecord("tests");
        if (categEnabled[0].equals("true")) {
            // Test record of 17 strings: several positions carry fixed literal strings, the rest
            // come from the row's arrays and the shared sportsman fields.
            String[] test1 = {"id", "звание", sSportsmanEQ,
                    "отч", popravki[0], gender, "дата рожд",
                    nns[0], categVS, categForce, dates[0], categSport[0], upr1,
                    results[0], balles[0],edIzms[0],videopathes[0]};
            db.addTest(test1);
        }
        if (categEnabled[1].equals("true")) {
            String[] test1 = {"id", "звание", sSportsmanEQ,
                    "отч", popravki[1], gender, "дата рожд",
                    nns[1], categVS, categForce, dates[1], categSport[1], upr2,
                    results[1], balles[1],edIzms[1],videopathes[1]};
            db.addTest(test1);
        }
        if (categEnabled[2].equals("true")) {
            String[] test1 = {"id", "звание", sSportsmanEQ,
                    "отч", popravki[2], gender, "дата рожд",
                    nns[2], categVS, categForce, dates[2], categSport[2], upr3,
                    results[2], balles[2],edIzms[2],videopathes[2]};
            db.addTest(test1);
        }
        if (categEnabled[3].equals("true")) {
            String[] test1 = {"id", "звание", sSportsmanEQ,
                    "отч", popravki[3], gender, "дата рожд",
                    nns[3], categVS, categForce, dates[3], categSport[3], upr4,
                    results[3], balles[3],edIzms[3],videopathes[3]};
            db.addTest(test1);
        }
        if (categEnabled[4].equals("true")) {
            String[] test1 = {"id", "звание", sSportsmanEQ,
                    "отч", popravki[4], gender, "дата рожд",
                    nns[4], categVS, categForce, dates[4], categSport[4], upr5,
                    results[4], balles[4],edIzms[4],videopathes[4]};
            db.addTest(test1);
        }

        int achs_count = db.getCountOfRecord("achivements");
        // ach here still has null in slot 0 and in the slots fillAch does not set.
        db.addAchivement(ach);
        int offset_tests = -tests_count
                + db.getCountOfRecord("tests");
        int offset_ach = -achs_count
                + db.getCountOfRecord("achivements");
        Toast.makeText(
                getApplicationContext(),
                "Сохранено:" + '\n' + "Упражнений: " + offset_tests + '\n'
                        + "Проверок: " + offset_ach + '\n' + " ",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds ach from the screen: per-row ball, result and unit are read from the row texts,
     * exercise names from upr1..upr5, and everything goes into the same slots onCreate reads.
     */
    void fillAch() {
        upres = new String[] { "", "", "", "", "" };
        balles = new String[] { "", "", "", "", "" };
        results = new String[] { "", "", "", "", "" };
        edIzms = new String[] { "", "", "", "", "" };
        balles[0]=tvBallEQ1.getText().toString();
        results[0]=tvResultEQ1.getText().toString();
        edIzms[0]=tvEdIzmEQ1.getText().toString();
        upres[0] = upr1;
        upres[1] = upr2;
        balles[1]=tvBallEQ2.getText().toString();
        results[1]=tvResultEQ2.getText().toString();
        edIzms[1]=tvEdIzmEQ2.getText().toString();
        upres[2] = upr3;
        balles[2]=tvBallEQ3.getText().toString();
        results[2]=tvResultEQ3.getText().toString();
        edIzms[2]=tvEdIzmEQ3.getText().toString();
        upres[3] = upr4;
        balles[3]=tvBallEQ4.getText().toString();
        results[3]=tvResultEQ4.getText().toString();
        edIzms[3]=tvEdIzmEQ4.getText().toString();
        upres[4] = upr5;
        balles[4]=tvBallEQ5.getText().toString();
        results[4]=tvResultEQ5.getText().toString();
        edIzms[4]=tvEdIzmEQ5.getText().toString();



        // startInd is 1, so the fixed fields land in slots 1..12 and 20..21; slot 0 and the slots
        // between them stay null.
        int startInd = shift - 1;
        ach = new String[shift + 92];
        ach[startInd] = sSportsmanEQ;
        ach[startInd + 1] = sDateAchEQ;
        ach[startInd + 2] = sNameAchEQ;
        ach[startInd + 3] = sUprCountEQ;
        ach[startInd + 4] = sBallItogEQ;
        ach[startInd + 5] = sLevelEQ;
        ach[startInd + 6] = sMakeEQ;
        ach[startInd + 7] = categEnabled[0];
        ach[startInd + 8] = categEnabled[1];
        ach[startInd + 9] = categEnabled[2];
        ach[startInd + 10] = categEnabled[3];
        ach[startInd + 11] = categEnabled[4];
        ach[startInd + 19] = categVS;
        ach[startInd + 20] = categForce;
        int count = 0;
        // each exercise occupies a block of 16 slots
        for (int i = shift + 22; i <= ach.length; i += 16) {
            // i takes 24 up to 88; the fifth block's last slot is 92, so slot 93 also stays null.
            ach[i - 2 - 3] = nns[count];
            ach[i - 2] = dates[count];
            ach[i] = upres[count];
            ach[i + 1] = results[count];
            ach[i + 2] = balles[count];
            ach[i + 3] = edIzms[count];
            ach[i - 8] = popravki[count];
            ach[i +4] = videopathes[count];
            count++;
        }
    }

    /**
     * The body is empty, so every call only builds its message string.
     */
    public void myLog(String tag,String message)
    {
    }
    /**
     * Attaches the click listener to leaf views only: a ViewGroup passed here goes to the overload
     * below, which recurses into its children, so the group itself gets no listener; null is
     * ignored.
     */
    private static void applyListener(View view, View.OnClickListener listener) {
        if (view == null) return;
        if (view instanceof ViewGroup) {
            applyListener((ViewGroup) view, listener);
        } else {
            if (view == null) return;
            view.setOnClickListener(listener);
        }
    }

    private static void applyListener(ViewGroup viewGroup,
                                      View.OnClickListener listener) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                applyListener((ViewGroup) view, listener);
            } else {
                applyListener(view, listener);
            }
        }
    }

    /**
     * Same walk as applyListener, for long-click listeners: only leaf views receive the listener.
     */
    private static void applyLongListener(View view, View.OnLongClickListener listener) {
        if (view == null) return;
        if (view instanceof ViewGroup) {
            applyLongListener((ViewGroup) view, listener);
        } else {
            if (view == null) return;
            view.setOnLongClickListener(listener);

        }
    }

    private static void applyLongListener(ViewGroup viewGroup,
                                          View.OnLongClickListener listener) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                applyLongListener((ViewGroup) view, listener);
            } else {
                applyLongListener(view, listener);
            }
        }
    }
}
