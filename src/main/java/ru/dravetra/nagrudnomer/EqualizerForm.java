package ru.dravetra.nagrudnomer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen of five exercise rows, numbered 0 to 4 in code, each with a seek bar, plus and minus
 * buttons and a set of text views. Every per-row array below is indexed by that same row number.
 */
public class EqualizerForm extends AppCompatActivity {

	View view;
	Button btEq1Plus, btEq2Plus, btEq3Plus, btEq4Plus, btEq5Plus; 
	Button btEq1Minus, btEq2Minus, btEq3Minus, btEq4Minus, btEq5Minus; 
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
	
	String[] categSport;
	String upr1, upr2, upr3, upr4, upr5;
	String plusOrMinus;
	
	// ********************** ЭКВАЛАЙЗЕР - НАЧАЛО *****************************

	SharedPreferences settings;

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
	final int REQUEST_CODE_TESTFORM_EDIT = 10001;

	DBHandler db;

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
	String gender = MALE;
	String categ = "СИЛА";
	String upr = "";
	String specificSportCateg = "none";
	String sSportsmanEQ; // ФИО спортсмена
	
	final String LOG_TAG = "nagrudnomer1MyLogs";
	
	int ball_index;
	// ********************** ЭКВАЛАЙЗЕР - КОНЕЦ *****************************

	Number[] series000Numbers = new Number[] {0, 0, 0, 0, 0, 0}; //задаем серию
	Number[] series001Numbers = new Number[] {0, 0, 0, 0, 0, 0}; //задаем серию
	Number[] series002Numbers = new Number[] {0, 0, 0, 0, 0, 0}; //задаем серию
	Number[] series003Numbers = new Number[] {0, 0, 0, 0, 0, 0}; //задаем серию
	Number[] series004Numbers = new Number[] {0, 0, 0, 0, 0, 0}; //задаем серию
	Number[] series005Numbers = new Number[] {0, 0, 0, 0, 0, 0}; //задаем серию
	
	Number[] seriesAllNumbers = new Number[] {0, 0, 0, 0, 0, 0};

	/**
	 * Row-indexed arrays of length 5. Any index taken from specificSportCateg must stay in 0..4.
	 */
	String[] balles = new String[5];
	String[] upres = new String[5];
	String[] results = new String[5];
	String[] edIzms = new String[5];
	String[] videopathes = new String[5];
	String[] popravki = new String[] {"", "", "", "", ""};
	String[] nns = new String[] {"б/н", "б/н", "б/н", "б/н", "б/н"};
	/**
	 * Filled when the activity object is constructed, so each row starts with the date of that
	 * moment, not of the later test.
	 */
	String[] dates = new String[] {getCurrentDate(), getCurrentDate(), getCurrentDate(), getCurrentDate(), getCurrentDate()};
	
	String sDateAchEQ = getCurrentDate();

	String ID = "";

	/**
	 * Reset to 2 in the long-click handler before it is used in the category offset.
	 */
	int shift = 2;

    boolean say_than_ne_sdaem = true; // флаг выведения повсеместных всплывающих сообщений о том, что спортсмен ничего не сдал
    
    String temp_ball = "";

    /**
     * Shared by all five seek bars. The seek bar id picks the row. Button presses also land here,
     * because setProgress fires this callback.
     */
    SeekBar.OnSeekBarChangeListener sbListener = new SeekBar.OnSeekBarChangeListener() {
    	
       @Override
       public void onProgressChanged(
    		   SeekBar seekBar, int progress, boolean fromUser) {
    	   // Stays 0 for an unknown id, so that event is applied to row 0.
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

    	// When "init_finish" has never been stored, it reads as true and changes are applied.
    	if (settings.getBoolean("init_finish", true)) {
	    	// Progress 0 means the category was not passed, so the row is switched off. Any value
	    	// above 0 switches it back on.
	    	if (progress == 0) {
	    		setCategOff(i, "off");
	    		if (say_than_ne_sdaem)
	    			Toast.makeText(getApplicationContext(), categSport[i] + "\n  - не сдано", Toast.LENGTH_SHORT).show();
	    	}
	    	else {
	    		setCategOff(i, "on");
	    	}
    		// The plot is updated before the views are refreshed, after each progress change.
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
	 * Steps a row's seek bar by one, kept within 0..getMax(). plusOrMinus is "plus" for every
	 * click and becomes "minus" only when a decrement actually happens. A plus at the maximum
	 * therefore still leaves "plus".
	 */
	View.OnClickListener oclButtonPlusMinus = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
      		myLog(LOG_TAG, "oclButtonPlusMinus()");
        	plusOrMinus = "plus";
  		  	switch (v.getId()) {
  		  		case R.id.btEq1Minus:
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
	
	/**
	 * Consumes the long press so the button's short click does not also fire.
	 */
	View.OnLongClickListener olclBtnPlusMinus = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return true; // Вернем true, чтобы не вызывалось onClick событие
		}
	};	

	/**
	 * Long press on a row opens TestForm to edit that row's test. The handler always returns true,
	 * so the short click never follows.
	 */
	View.OnLongClickListener myLongClickListener = new View.OnLongClickListener() {  // создаем лонг-слушатель для всех TextView

		@Override
		public boolean onLongClick(View v) {
    		boolean yes_long = false;
			myLog(LOG_TAG, "itemLongClickListener");

        	// Row views are refused when their category text is empty. The llEQ*above views
        	// further down skip this check.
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
		
	    	// Offset worked example: bi_cat_start = 2 + 22 + 16 * i, so row 0 gives 24 and row 4
	    	// gives 88.
	    	shift = 2;

	    	final int catsShift = 22; // смещение первой категории
	    	final int bi_gap = 16;
	    	// specificSportCateg must already hold a digit 0–4 here. It is parsed before yes_long
	    	// is checked, so a view that matched no row reuses the last stored row.
	    	int i = Integer.parseInt(specificSportCateg);
	    	int bi_cat_start = shift + catsShift + bi_gap * i;
	    	String sCateg = categSport[i];

	    	String sUpr = "";
	    	String sResult = "";
	    	String balge_temp = "";
	    	String sEdIzm = "";
	        	
	    	if (specificSportCateg.equals("0")) {
	    		sUpr = upr1;
	    		sResult = tvResultEQ1.getText().toString();
	    		balge_temp = tvBallEQ1.getText().toString();
	    		sEdIzm = tvEdIzmEQ1.getText().toString();
	    	}
				
	    	if (specificSportCateg.equals("1")) {
	    		sUpr = upr2;
	    		sResult = tvResultEQ2.getText().toString();
	    		balge_temp = tvBallEQ2.getText().toString();
	    		sEdIzm = tvEdIzmEQ2.getText().toString();
	    	}
	
	    	if (specificSportCateg.equals("2")) {
	    		sUpr = upr3;
	    		sResult = tvResultEQ3.getText().toString();
	    		balge_temp = tvBallEQ3.getText().toString();
	    		sEdIzm = tvEdIzmEQ3.getText().toString();
	    	}

	    	if (specificSportCateg.equals("3")) {
	    		sUpr = upr4;
	    		sResult = tvResultEQ4.getText().toString();
	    		balge_temp = tvBallEQ4.getText().toString();
	    		sEdIzm = tvEdIzmEQ4.getText().toString();
	    	}

	    	if (specificSportCateg.equals("4")) {
	    		sUpr = upr5;
	    		sResult = tvResultEQ5.getText().toString();
	    		balge_temp = tvBallEQ5.getText().toString();
	    		sEdIzm = tvEdIzmEQ5.getText().toString();
	    	}
				
	    	db.getResults(gender, sUpr);

	    	int bi_ball_temp = 9; // поиск баллов
	    	// This local array hides the field of the same name, so the field is left untouched.
	    	String[] balles = db.getBalls(); // Заполним массив

	    	// An empty score label is searched as "100".
	    	balge_temp = balge_temp.equals("")?"100":balge_temp;
	    	// The scan starts at position 9 and runs only while bi_cat_start <= balles.length. For
	    	// row 4 that needs at least 88 entries.
	    	for (int ball=bi_ball_temp; bi_cat_start <= balles.length && ball < balles.length; ++ball) {
	    		if (balles[ball].equals(balge_temp))
	    		{
	    			// Index is relative to position 9. A match at 9 gives 0, and a match at 12
	    			// gives 3. With no match, ball_index keeps its previous value.
	    			ball_index = ball-9;
	    			myLog(LOG_TAG, "ball_index1 = [" + ball_index + "]");
	    			break;
	    		}
	    	}
	    		
	    	if (!yes_long) {
	    		Toast.makeText(getApplicationContext(), "Не распознана категория спорта. Попробуйте еще раз.", Toast.LENGTH_SHORT).show();
	    	}
	    	else {
	    		// The selected row is handed to TestForm through these preferences, not through
	    		// Intent extras.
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
	    		editor.putString("ball", balge_temp);
	    		editor.putString("edIzm", sEdIzm);
	    		editor.putString("videopath", videopathes[i]);

	    		editor.putInt("ball_index", ball_index);
	    		// commit() writes synchronously, so the values are stored before TestForm starts
	    		// and reads them.
	    		editor.commit();

	    		Intent intent = new Intent(getApplicationContext(), TestForm.class);
	    		// Opened with REQUEST_CODE_TESTFORM_EDIT, which marks the result as coming from a
	    		// row edit.
	    		startActivityForResult(intent, REQUEST_CODE_TESTFORM_EDIT);
	    	}
	    	return true;
		}
    	
	};

	/**
	 * Short tap on a row chooses its exercise. It opens the exercise list for the current gender
	 * and remembers which row was tapped.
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
        	   // removeDialog before showDialog makes the activity build the dialog again instead
        	   // of reusing the cached one. A gender that is neither MALE nor FEMALE shows no
        	   // dialog, but the row is still stored.
        	   if (gender.equals(MALE)) { 
        		   removeDialog(DIALOG_UPR_MALE);
        		   showDialog(DIALOG_UPR_MALE);
        	   }
        	   if (gender.equals(FEMALE)) { 
        		   removeDialog(DIALOG_UPR_FEMALE);
        		   showDialog(DIALOG_UPR_FEMALE);
        	   }
     	      	// The row index is stored even when no dialog was shown.
     	      	SharedPreferences.Editor editor = settings.edit();
    	      	editor.putString("specificSportCateg", specificSportCateg);
    	      	editor.commit();
        	}
    	}
	};

}
