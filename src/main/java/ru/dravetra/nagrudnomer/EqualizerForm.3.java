package ru.dravetra.nagrudnomer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen for five exercise slots. Slot index 0..4 matches sb1..sb5 and the per-slot arrays such as
 * categSport, UprNumbers, edIzms, categEnabled and popravki.
 */
public class EqualizerForm extends AppCompatActivity {

	String[] results1 , results2 , results3 , results4 , results5;
	String[] balls1, balls2, balls3, balls4, balls5;
	String[] balles;
	String[] edIzms;	
	SeekBar sb1, sb2, sb3, sb4, sb5;
	TextView tvTitleEQ , tvResultEQ1 , tvResultEQ2 ,  tvResultEQ3  , tvResultEQ4  , tvResultEQ5,
	tvBallEQ1,tvBallEQ2,tvBallEQ3,tvBallEQ4,tvBallEQ5,
	tvEdIzmEQ1,tvEdIzmEQ2,tvEdIzmEQ3,tvEdIzmEQ4,tvEdIzmEQ5,
	tvBallItogEQ,tvLevelEQ,tvLevelNameEQ,tvMakeEQ,
	tvCategEQ1,tvCategEQ2,tvCategEQ3,tvCategEQ4,tvCategEQ5,
	tvNEQ1,tvNEQ2,tvNEQ3,tvNEQ4,tvNEQ5,tvBallNameEQ1,tvBallNameEQ2,tvBallNameEQ3,tvBallNameEQ4,tvBallNameEQ5,
	tvNUprEQ1,tvNUprEQ2,tvNUprEQ3,tvNUprEQ4,tvNUprEQ5,tvPoprEQ1,tvPoprEQ2,tvPoprEQ3,tvPoprEQ4,tvPoprEQ5,tvTo100BallsEQ; 
	int levelHigh, level1 , level2 , level3 , make5 , make4 , make3;
	SharedPreferences settings ;
	String[] nns = null;
	String[] dates = null;
	String[] videopathes = null;
	String[] popravki = null;
	String[] UprNumbers =  null;
	String[] categSport =  null;
	String[] categEnabled;
	String[] normativ = null;
	String temp_ball ;
	LinearLayout llLeveEQ,llTo100BallsEQ;
	DBHandler db;
	String upr;
	String sUprCountEQ;
	String sBallItogEQ ;
	String sLevelEQ ;
	String sMakeEQ ;
	String specificSportCateg;
	int porog;

	void saveForAchAndEQ(){
		// Writes all 94 ach_ keys every time, so keys not filled below are stored as "" instead of
		// keeping older values.
		String[] perem = new String[94];
		for (int i=0;i<perem.length;i++) {
			perem[i] = "";
			myLog("nagrudnomer1MyLogs", "ach[" + i + "] = " + perem[i]);
		} 
		perem[1] = settings.getString("sportsman","");
		// perem[1] must hold the sportsman name before these lookups, because both use it as the
		// key.
		perem[20] = db.getFieldByPersonName (perem[1],"categvs");
		perem[21] = db.getFieldByPersonName (perem[1],"categforce");
		perem[4] = db.getNormativ(perem[21],perem[20])[28];
		SharedPreferences.Editor ed = settings.edit();
		for (int i=0;i<perem.length;i++) {
			ed.putString("ach_" + Integer.toString(i), perem[i]);
		}
		// commit() writes synchronously, so the values are stored before this method returns.
		ed.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		myLog("nagrudnomer1MyLogs","onActivityResult()");
		myLog("nagrudnomer1MyLogs","resultCode = "+resultCode);
		myLog("nagrudnomer1MyLogs","requestCode = "+requestCode);
		if (resultCode == RESULT_OK) {	                
			// Only request 10001 stores the picked result. The refresh and "picked" toast below
			// run for any OK result.
			if (requestCode == 10001) { 				
				temp_ball = "";
				String sportsman = intent.getExtras().getString("sportsman");
				String popravka = intent.getExtras().getString("popravki"); 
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

				specificSportCateg = settings.getString("specificSportCateg",specificSportCateg);
				// The stored slot index must be numeric, and nns, dates, videopathes and popravki
				// must already be allocated, or these writes throw.
				int i = Integer.parseInt(specificSportCateg);
				nns[i] = nn;
				dates[i] = dateUpr;
				videopathes[i] = videopath;
				popravki[i] = popravka;

				// The per-slot arrays above are updated even when the category does not match;
				// only the fill step is skipped.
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

	void setLevelOff(String s) {
		// Any value other than "off" shows the row. INVISIBLE keeps its space in the layout.
		if (s.equals("off")) {
			llLeveEQ.setVisibility(View.INVISIBLE);
		} else {
			llLeveEQ.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Counts entries from index 9 on that are not "-", then copies the matching myArrClear values
	 * in reverse order, starting at index 1. Example: myArr[9..12] = a, -, b, c gives n = 3 and
	 * length 4, with results[3] = clear[9], results[2] = clear[11], results[1] = clear[12]. Index
	 * 0 stays "", so progress 0 means no choice.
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
	 * Returns the last index whose ball equals temp_ball, or 0 when none matches.
	 */
	public int getProgressByBall(String[] balls , String temp_ball) {
		int result = 0;
		for (int i = 0; i < balls.length; i++) {
			if (balls[i].equals(temp_ball)) result = i;
		}
		return result;
	}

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

		// Fewer than 3 nonzero bars still use the 3-exercise norms.
		if (kol1 < 3 ) {
			sUprCountEQ =  Integer.toString(3);
		} else {
			sUprCountEQ = Integer.toString(kol1); 
		}
		// Columns shift with the count c: levels at 16/19/22/25 plus (c-3), grades at 7/8/9 plus
		// 3*(c-3). "-" becomes 88888, and any other non-numeric text makes parseInt throw.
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
		// Only make3 decides whether the level row is hidden.
		if (make3 == 88888) {
			Toast.makeText(getApplicationContext(),
					"Для количества упражнений = "+ sUprCountEQ + "\nнормативы не определены", Toast.LENGTH_SHORT).show();
			setLevelOff("off"); 

		} else {
			setLevelOff("on");
		}		
	}

	void viewRefresh(){
		// Each slot has its own try, so a bad array or index in one slot leaves the other slots
		// updated.
		try {			
			tvResultEQ1.setText(results1[sb1.getProgress()]);
			tvBallEQ1.setText(balls1[sb1.getProgress()]);
			// The "0" prefix makes an empty ball parse as 0, so an empty ball is shown in red
			// whenever porog > 0.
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
			// setCategOff writes categEnabled, so a slot turned off here stays "false" on later
			// refreshes even after its bar moves above 0.
			if ( (categEnabled[0].equals("true"))  && (sb1.getProgress()>0)) setCategOff(0,"on"); else setCategOff(0,"off");

			if ( (categEnabled[1].equals("true"))  && (sb2.getProgress()>0)) setCategOff(1,"on"); else setCategOff(1,"off");

			if ( (categEnabled[2].equals("true"))  && (sb3.getProgress()>0)  ) setCategOff(2,"on");  else setCategOff(2,"off");

			if ( (categEnabled[3].equals("true"))  && (sb4.getProgress()>0)) setCategOff(3,"on"); else setCategOff(3,"off");

			if ( (categEnabled[4].equals("true"))  && (sb5.getProgress()>0)  ) setCategOff(4,"on"); else setCategOff(4,"off");
		} catch(Exception e) {}

		try {
			int ss = popravki.length;
			String[] poprTemp = new String[ss];
			for (int i=0;i<ss;i++) {
				// Marked only when the entry has more than 4 "~" fields and field 1 is "true".
				// Fewer than 5 entries throw after the earlier labels are set.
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

		// Must run before the three setText calls below, which show the strings it fills.
		fillBallItog();
		tvTitleEQ.setText("Нормативы для "+ normativ[28] + " упражнений:");
		tvBallItogEQ.setText(sBallItogEQ);
		tvLevelEQ.setText(sLevelEQ);
		tvMakeEQ.setText(sMakeEQ);
		Boolean show100Balls = settings.getBoolean("show100Balls",false);
		if (show100Balls) {
			llTo100BallsEQ.setVisibility(View.VISIBLE);
			tvTo100BallsEQ.setVisibility(View.VISIBLE);
			// to100ballov reads tvBallItogEQ, so it has to run after the total is set at the line
			// above.
			tvTo100BallsEQ.setText(to100ballov());
		} else {
			llTo100BallsEQ.setVisibility(View.GONE);
			tvTo100BallsEQ.setVisibility(View.GONE);
		}
		// This config hides the level caption and value. to100ballov uses a separate formula for
		// it.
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
		int res100 = 0;
		int uprCount;
		int balliItog = 0;
		try {
			// Text that is not a number leaves the total at 0.
			balliItog = Integer.parseInt(tvBallItogEQ.getText().toString());
		} catch (Exception e) {}
		int k = 0;
		for (int i = 0; i < categEnabled.length; i++)  {
			// Counts slots that are enabled and have a non-empty ball.
			if (categEnabled[i].equals("true") ) if (!balles[i].equals("")) k++;
		}
		uprCount = k;
		// Piecewise scale for 3 exercises: 120 gives 25, 170 gives 75, 300 gives 100. Integer
		// division rounds down, so 119 gives 24.
		if (uprCount == 3) {
			res100 = balliItog * 25 / 120;
			if (balliItog >=120) res100 = balliItog - 95;
			if (balliItog >=170) res100 = (balliItog - 170)* 25 / 130 + 75 ;
		} else if (uprCount == 4){
			res100 = balliItog * 25 / 170;
			if (balliItog >=170) res100 = balliItog - 145;
			if (balliItog >=230) res100 = (balliItog - 230) * 15 / 170 + 85 ;
		} else res100 = 0;


		if (settings.getString("configName","default").equals("В/С по контракту в ОФСБ")) {

			res100 = 0;

			// Only 3 exercises score under this config. 246 gives (246-82)/2 = 82 and 247 gives
			// 247/3 = 82.
			if (uprCount == 3) {
				if (balliItog >=247) res100 = balliItog/3; else res100 = ( (balliItog - 82)/2 );
			}
		}

		String res100s = Integer.toString(res100);
		return res100s;
	}

	/**
	 * Only "on" enables a slot; any other string disables it. An index outside 0..4 only updates
	 * categEnabled.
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
		if (i==0) {
			// Transparent text hides the labels but keeps their layout space. The category name
			// stays visible in light gray.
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

}
