package ru.dravetra.nagrudnomer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for checking a sportsman's results on selected exercises. The chosen exercise (upr), its
 * unit (edIzm) and its category (categ) are kept per gender in SharedPreferences. The dialog ids
 * handled here are listed below.
 */
public class EqualizerForm extends AppCompatActivity {

	String[] CATEG_COLORS;
	AutoCompleteTextView actvUprDPU;
	SimpleExpandableListAdapter adapter;
	SimpleAdapter adapter_for_AutoComplete;
	AdapterHelper ah_female;
	AdapterHelper ah_male;
	AdapterHelper ah_temp;
	int ball_index;
	Button btCancelDPU;
	Button btCheckDPU;
	Button btClearDPU;
	String categForce;
	String[] categSport;
	String categVS;
	int childPositionAlert;
	DBHandler db;
	CheckBox dontShowAgain;
	ExpandableListView elvMain;
	EditText et;
	int groupPositionAlert;
	LinearLayout llEQSB1;
	LinearLayout llEQSB2;
	LinearLayout llEQSB3;
	LinearLayout llEQSB4;
	LinearLayout llEQSB5;
	LinearLayout llRowEQ1ForHeightOld;
	LinearLayout llRowEQ2ForHeightOld;
	LinearLayout llRowEQ3ForHeightOld;
	LinearLayout llRowEQ4ForHeightOld;
	LinearLayout llRowEQ5ForHeightOld;
	String sD;
	String sN;
	String sNameAchEQ;
	String sSportsmanEQ;
	String s_UprsVKuche;
	SharedPreferences settings;
	String upr_female;
	String upr_male;
	View view;
	String edIzm;
	String gender;
	String categ;
	String upr;
	String specificSportCateg;
	String[] dates;
	String sDateAchEQ;

	// Dialog ids: 2 - exercise choice (male), 3 - exercise choice (female), 4 - save check results,
	// 5 - enter achievement name, 6 - warning about an exercise not matching the sportsman, 9 - rules
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		myLog("nagrudnomer1MyLogs", "onCreateDialog()");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Dialog 6 is built from ah_temp, groupPositionAlert and childPositionAlert. The pick
		// listeners set all three before showing it, and they set gender so the positive button
		// stores the pick under the matching preference key.
		if (dialogId == 6) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_upr_no_your, null);
			dontShowAgain = (CheckBox) view.findViewById(R.id.chbSkipAlert);
			TextView tvUpr = (TextView) view.findViewById(R.id.tvUprDD);
			TextView tvCategVS = (TextView) view.findViewById(R.id.tvCategVSDD);
			TextView tvCategForce = (TextView) view.findViewById(R.id.tvCategForceDD);
			builder.setTitle("\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435");
			AdapterHelper ah_temp = this.ah_temp;
			// Without a pending helper there is nothing to describe, so no dialog is created.
			if (ah_temp == null) {
				return null;
			}
			tvUpr.setText(ah_temp.getChildText(groupPositionAlert, childPositionAlert));
			tvCategVS.setText(categVS);
			tvCategForce.setText(categForce);
			builder.setView(view).setPositiveButton("\u0414\u0430", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EqualizerForm form = EqualizerForm.this;
					form.upr = form.ah_temp.getChildText(EqualizerForm.this.groupPositionAlert,
							EqualizerForm.this.childPositionAlert);
					if (EqualizerForm.this.gender.equals("\u041c")) {
						EqualizerForm form1 = EqualizerForm.this;
						form1.upr_male = form1.upr;
					} else {
						EqualizerForm form1 = EqualizerForm.this;
						form1.upr_female = form1.upr;
					}
					EqualizerForm form1 = EqualizerForm.this;
					form1.categ = form1.ah_temp.getGroupText(EqualizerForm.this.groupPositionAlert);
					EqualizerForm.this.gender.equals("\u041c");
					// Every exercise change resets ball_index to 0 before fillAfterUprChoose runs.
					// The same order is used in all four pick paths.
					EqualizerForm.this.ball_index = 0;
					EqualizerForm.this.fillAfterUprChoose("fromTestList");
					// commit writes synchronously, so the chosen exercise, its unit and its
					// category are stored before viewRefresh reads state.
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
					// The "don't show again" choice is stored only when the warning is accepted.
					// Cancelling leaves the old value.
					editor4.putBoolean("bSkipAlert_UprNoYour", EqualizerForm.this.dontShowAgain.isChecked());
					editor4.commit();
					EqualizerForm.this.dismissDialog(6);
					EqualizerForm.this.viewRefresh();
				}
			}).setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EqualizerForm.this.dismissDialog(6);
				}
			});
			// Once the skip flag is stored, onCreateDialog returns no dialog for id 6 even after
			// it has been fully configured. The pick listeners check the same flag and apply the
			// exercise directly.
			if (settings.getBoolean("bSkipAlert_UprNoYour", false)) {
				return null;
			}
		}
		if (dialogId == 5) {
			et = new EditText(this);
			// sNameAchEQ must not be null here. An empty name is replaced by a default that ends
			// with today's date.
			if (sNameAchEQ.equals("")) {
				sNameAchEQ = "\u0418\u0442\u043e\u0433\u043e\u0432\u0430\u044f \u0437\u0430: " + getCurrentDate();
			}
			et.setText(sNameAchEQ);
			int length = et.length();
			// Puts the cursor at the end of the prefilled name so typing appends to it.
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
							EqualizerForm form = EqualizerForm.this;
							form.sNameAchEQ = form.et.getText().toString();
						} else {
							EqualizerForm form = EqualizerForm.this;
							form.sNameAchEQ = form.et.getText().toString();
						}
						SharedPreferences.Editor editor = EqualizerForm.this.settings.edit();
						editor.putString("name_to_save_ach", EqualizerForm.this.sNameAchEQ);
						editor.commit();
						EqualizerForm.this.dismissDialog(5);
					}
				}
			}).setNegativeButton(getResources().getString(R.string.btn_otmena), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EqualizerForm.this.dismissDialog(5);
				}
			});
		}
		if (dialogId == 4) {
			builder.setTitle("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0438 ?");
			// sN and sD are what the confirmation shows and what gets saved. An empty name or date
			// is replaced by a fallback, while the fields themselves stay empty until the user
			// confirms. sNameAchEQ and sDateAchEQ must not be null.
			String s = sN = sNameAchEQ;
			sD = sDateAchEQ;
			if (s.equals("")) {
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
					EqualizerForm.this.dismissDialog(4);
					EqualizerForm form = EqualizerForm.this;
					form.sNameAchEQ = form.sN;
					EqualizerForm form1 = EqualizerForm.this;
					form1.sDateAchEQ = form1.sD;
					// Every entry of dates receives the confirmed date before saveToAch runs, so
					// all results are saved with one date.
					for (int index = 0; index < EqualizerForm.this.dates.length; index++) {
						EqualizerForm.this.dates[index] = EqualizerForm.this.sDateAchEQ;
					}
					EqualizerForm.this.saveToAch();
				}
			}).setNegativeButton(getResources().getString(R.string.btn_otmena), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EqualizerForm.this.dismissDialog(4);
				}
			});
		}
		if (dialogId == 9) {
			builder.setTitle("\u041f\u043e\u0440\u044f\u0434\u043e\u043a \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0439:");
			builder.setMessage(" 1) \u0412 \u043f\u0440\u0430\u0432\u043e\u0439 \u0432\u0435\u0440\u0445\u043d\u0435\u0439 \u0447\u0430\u0441\u0442\u0438 \u044d\u043a\u0440\u0430\u043d\u0430 \u0432\u044b\u0431\u0438\u0440\u0430\u044e\u0442\u0441\u044f \u0443\u043f\u0440\u0430\u0436\u043d\u0435\u043d\u0438\u044f (\u043d\u0430\u0436\u0430\u0442\u0438\u0435\u043c \u043d\u0430 \u043a\u043d\u043e\u043f\u043a\u0438: \u0441\u0438\u043b\u0430, \u0432\u044b\u043d\u043e\u0441\u043b\u0438\u0432\u043e\u0441\u0442\u044c, \u0431\u044b\u0441\u0442\u0440\u043e\u0442\u0430 \u0438 \u0442.\u0434.). \n\n 2) \u0412 \u043d\u0438\u0436\u043d\u0435\u0439 \u0447\u0430\u0441\u0442\u0438 \u044d\u043a\u0440\u0430\u043d\u0430 \u0432\u044b\u0441\u0442\u0430\u0432\u043b\u044f\u0435\u043c \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b \u0438\u0445 \u0441\u0434\u0430\u0447\u0438 (\u043f\u0435\u0440\u0435\u043c\u0435\u0449\u0435\u043d\u0438\u0435\u043c \u043f\u043e\u043b\u0437\u0443\u043d\u043a\u0430 \u0432\u043f\u0440\u0430\u0432\u043e/\u0432\u043b\u0435\u0432\u043e \u0438\u043b\u0438 \u043d\u0430\u0436\u0430\u0442\u0438\u0435\u043c \n\u043d\u0430 \u043a\u043d\u043e\u043f\u043a\u0443 :( \u0438\u043b\u0438 :)");
			builder.setPositiveButton("\u0417\u0430\u043a\u0440\u044b\u0442\u044c",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EqualizerForm.this.dismissDialog(9);
					// Animation is on unless the preference disables it. Each row and its slider
					// block get their own animation, played in pairs from 1 to 10.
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
		if (dialogId == 2) {
			builder.setTitle(getApplication().getResources().getString(R.string.title_vibor_upr));
			// Dialogs 2 and 3 write the same fields (view, actvUprDPU, the buttons, elvMain,
			// adapter, adapter_for_AutoComplete and s_UprsVKuche). The listeners always act on
			// whichever dialog was built last.
			actvUprDPU = (AutoCompleteTextView) (this.view = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.dial_pick_upr, null)).findViewById(R.id.actvUprDPU);
			btClearDPU = (Button) this.view.findViewById(R.id.btClearDPU);
			btCheckDPU = (Button) this.view.findViewById(R.id.btCheckDPU);
			btCancelDPU = (Button) this.view.findViewById(R.id.btCancelDPU);
			actvUprDPU.setText("");
			btClearDPU.setEnabled(false);
			View.OnClickListener o = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int id = view.getId();
					if (id != R.id.btCancelDPU) {
						if (id == R.id.btClearDPU) {
							EqualizerForm.this.actvUprDPU.setText("");
							EqualizerForm.this.btClearDPU.setEnabled(false);
						}
					} else {
						EqualizerForm.this.dismissDialog(2);
					}
				}
			};
			btClearDPU.setOnClickListener(o);
			btCheckDPU.setOnClickListener(o);
			btCancelDPU.setOnClickListener(o);
			// A fresh helper is built on every creation of dialog 2, using the sportsman's current
			// age, categories and specific sport category. Dialog 2 always uses the male gender
			// code, and dialog 3 uses the female one.
			ah_male = new AdapterHelper(this);
			// birthday is stored as yyyy-MM-dd
			String birthday = db.getFieldByPersonName("birthday", sSportsmanEQ);
			// The month is reduced by one before being passed to getAge. For example, "2010-03-15"
			// gives year 2010, month 2 and day 15.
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
			// One suggestion row per exercise. uprsByGender and categsByGender are indexed
			// together, so categsByGender must be at least as long as uprsByGender.
			ArrayList list = new ArrayList<>();
			for (int index = 0; index < uprsByGender.length; index++) {
				HashMap map = new HashMap<>();
				map.put("R_UPR", uprsByGender[index]);
				map.put("R_CATEG_SPORTS", categsByGender[index]);
				list.add(map);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.row_upr_autocomplete,
					new String[]{"R_UPR", "R_CATEG_SPORTS"}, new int[]{R.id.tvUprRUA, R.id.tvCategSportRUA}) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// The birthday is read from the database and parsed on every row render, and
					// again for each dialog build. A birthday not in yyyy-MM-dd form throws here
					// while the list is drawing.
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
									text = text.split(" ")[2];
									// blue - exercise is in the sportsman's list, gray - it is not
									if (EqualizerForm.this.s_UprsVKuche.replace(" ", "").split("\u2116" + text + "-").length
											> 1) {
										// Equals Color.BLUE. The listeners below compare the
										// rendered color against Color.GRAY (-7829368) to decide
										// whether to warn, so these constants form part of the
										// selection logic.
										textView.setTextColor(-16776961);
										if (age != 0 && textView.getText().toString().contains(" \u043b\u0435\u0442)")) {
											try {
												// The two characters just before the age marker are
												// taken as the age limit. The text before that limit
												// decides the bound's direction: if it contains
												// either keyword, the limit is a lower bound,
												// otherwise an upper bound. With limit 16, age 14
												// fails a lower bound and age 18 fails an upper
												// bound. Either failure turns the row black.
												String beforeYears = textView.getText().toString().split(" \u043b\u0435\u0442")[0];
												// Only two-digit limits parse. A one-digit limit
												// picks up the preceding character, so parseInt
												// throws and the empty catch leaves the row blue.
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
								// categSport and CATEG_COLORS are parallel arrays. A row whose
								// text equals a category name gets that category's color,
								// overriding any color set above. CATEG_COLORS must be at least as
								// long as categSport, and each entry must be accepted by
								// Color.parseColor.
								for (int categIndex = 0; categIndex < EqualizerForm.this.categSport.length; categIndex++) {
									if (text.equals(EqualizerForm.this.categSport[categIndex])) {
										textView.setTextColor(Color.parseColor(EqualizerForm.this.CATEG_COLORS[categIndex]));
									}
								}
							}
							boolean isCheckBox = childAt instanceof CheckBox;
						}
					}
					return rowView;
				}
			};
			SimpleAdapter sameAdapter = adapter;
			adapter_for_AutoComplete = adapter;
			adapter.setViewBinder(new MyViewBinder());
			// Suggestions appear after two typed characters.
			actvUprDPU.setThreshold(2);
			actvUprDPU.setAdapter(adapter_for_AutoComplete);
			actvUprDPU.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					// Whether to warn depends on the color the row was drawn with, not on the
					// data. Any change to the coloring in getView changes which picks trigger
					// dialog 6.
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
										EqualizerForm form = EqualizerForm.this;
										// Positions are looked up by category name and exercise
										// name in ah_male. A negative index means the pick is not
										// in the expandable list, so only a toast is shown and
										// nothing is selected.
										form.groupPositionAlert = form.ah_male.getIndexGroup(item.get("R_CATEG_SPORTS")
												.toString());
										EqualizerForm form1 = EqualizerForm.this;
										form1.childPositionAlert = form1.ah_male.getIndexChild(item.get("R_CATEG_SPORTS")
												.toString(), item.get("R_UPR").toString());
										if (EqualizerForm.this.groupPositionAlert >= 0) {
											if (EqualizerForm.this.childPositionAlert >= 0) {
												EqualizerForm form2 = EqualizerForm.this;
												form2.ah_temp = form2.ah_male;
												EqualizerForm.this.gender = "\u041c";
												// Managed dialogs are cached per id after their
												// first creation. Removing id 6 first forces
												// onCreateDialog to rebuild it with the current
												// exercise and categories instead of reusing stale
												// text.
												EqualizerForm.this.removeDialog(6);
												EqualizerForm.this.showDialog(6);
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
										// The picker closes on every path through the warning
										// branch, including the error toasts.
										EqualizerForm.this.dismissDialog(2);
									} else {
										EqualizerForm.this.upr = item.get("R_UPR").toString();
										EqualizerForm.this.categ = item.get("R_CATEG_SPORTS").toString();
										EqualizerForm form = EqualizerForm.this;
										form.upr_male = form.upr;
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
										EqualizerForm.this.dismissDialog(2);
									}
								}
							}
						}
					}
				}
			});
			(elvMain = (ExpandableListView) this.view.findViewById(R.id.elvUpr)).setAdapter(this.adapter);
			// A single category is opened at once so its exercises are visible without an extra
			// tap.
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
					// upr must not be null. Tapping the current exercise changes nothing and only
					// closes the picker.
					if (!EqualizerForm.this.upr.equals(EqualizerForm.this.ah_male.getChildText(groupPositionAlert,
							childPositionAlert))) {
						// The child row view must be a TextView. Its drawn color decides whether
						// the warning is shown.
						if (((TextView) itemView).getCurrentTextColor() == -7829368
								&& !EqualizerForm.this.settings.getBoolean("bSkipAlert_UprNoYour", false)) {
							EqualizerForm.this.groupPositionAlert = groupPositionAlert;
							EqualizerForm.this.childPositionAlert = childPositionAlert;
							EqualizerForm form = EqualizerForm.this;
							form.ah_temp = form.ah_male;
							EqualizerForm.this.gender = "\u041c";
							EqualizerForm.this.removeDialog(6);
							EqualizerForm.this.showDialog(6);
						} else {
							EqualizerForm form = EqualizerForm.this;
							form.upr = form.ah_male.getChildText(groupPositionAlert, childPositionAlert);
							EqualizerForm form1 = EqualizerForm.this;
							form1.upr_male = form1.upr;
							EqualizerForm.this.ball_index = 0;
							EqualizerForm.this.fillAfterUprChoose("fromTestList");
							SharedPreferences.Editor editor = EqualizerForm.this.settings.edit();
							editor.putString("edIzm", EqualizerForm.this.edIzm);
							editor.putString("upr", EqualizerForm.this.upr);
							editor.putString("upr_male", EqualizerForm.this.upr_male);
							// categ is not taken from the tapped group here, so it keeps its
							// earlier value.
							editor.putString("categ", EqualizerForm.this.categ);
							editor.commit();
							EqualizerForm.this.myLog("nagrudnomer1MyLogs", "upr = {" + EqualizerForm.this.upr + "}");
							EqualizerForm.this.myLog("nagrudnomer1MyLogs", "edIzm = {" + EqualizerForm.this.edIzm + "}");
						}
						EqualizerForm.this.viewRefresh();
					}
					EqualizerForm.this.dismissDialog(2);
					// Returning false leaves the click unhandled, so the list's default
					// child-click handling still runs.
					return false;
				}
			});
			builder.setView(this.view);
		}
		if (dialogId == 3) {
			builder.setTitle(getApplication().getResources().getString(R.string.title_vibor_upr));
			actvUprDPU = (AutoCompleteTextView) (this.view = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.dial_pick_upr, null)).findViewById(R.id.actvUprDPU);
			btClearDPU = (Button) this.view.findViewById(R.id.btClearDPU);
			btCheckDPU = (Button) this.view.findViewById(R.id.btCheckDPU);
			btCancelDPU = (Button) this.view.findViewById(R.id.btCancelDPU);
			actvUprDPU.setText("");
			btClearDPU.setEnabled(false);
			View.OnClickListener o = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int id = view.getId();
					if (id != R.id.btCancelDPU) {
						if (id == R.id.btClearDPU) {
							EqualizerForm.this.actvUprDPU.setText("");
							EqualizerForm.this.btClearDPU.setEnabled(false);
						}
					} else {
						EqualizerForm.this.dismissDialog(3);
					}
				}
			};
			btClearDPU.setOnClickListener(o);
			btCheckDPU.setOnClickListener(o);
			btCancelDPU.setOnClickListener(o);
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
					// The same row coloring as dialog 2, applied to the female list.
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
												// The limit is also the split pattern for the
												// direction check, so it is read as a regular
												// expression. Two digits match literally.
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
							boolean isCheckBox = childAt instanceof CheckBox;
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
										EqualizerForm form = EqualizerForm.this;
										// Same lookup as the male picker, but against ah_female.
										// Dialog 6 then stores the pick as upr_female.
										form.groupPositionAlert = form.ah_female.getIndexGroup(item.get("R_CATEG_SPORTS")
												.toString());
										EqualizerForm form1 = EqualizerForm.this;
										form1.childPositionAlert = form1.ah_female.getIndexChild(item.get("R_CATEG_SPORTS")
												.toString(), item.get("R_UPR").toString());
										if (EqualizerForm.this.groupPositionAlert >= 0) {
											if (EqualizerForm.this.childPositionAlert >= 0) {
												EqualizerForm form2 = EqualizerForm.this;
												form2.ah_temp = form2.ah_female;
												EqualizerForm.this.gender = "\u0416";
												EqualizerForm.this.removeDialog(6);
												EqualizerForm.this.showDialog(6);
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
										// The female picker closes on every path through the
										// warning branch.
										EqualizerForm.this.dismissDialog(3);
									} else {
										EqualizerForm.this.upr = item.get("R_UPR").toString();
										EqualizerForm.this.categ = item.get("R_CATEG_SPORTS").toString();
										EqualizerForm form = EqualizerForm.this;
										form.upr_female = form.upr;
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
										EqualizerForm.this.dismissDialog(3);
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
					// Tapping the exercise that is already selected only closes the picker.
					if (!EqualizerForm.this.upr.equals(EqualizerForm.this.ah_female.getChildText(groupPositionAlert,
							childPositionAlert))) {
						if (((TextView) itemView).getCurrentTextColor() == -7829368
								&& !EqualizerForm.this.settings.getBoolean("bSkipAlert_UprNoYour", false)) {
							EqualizerForm.this.groupPositionAlert = groupPositionAlert;
							EqualizerForm.this.childPositionAlert = childPositionAlert;
							EqualizerForm form = EqualizerForm.this;
							form.ah_temp = form.ah_female;
							EqualizerForm.this.gender = "\u0416";
							EqualizerForm.this.removeDialog(6);
							EqualizerForm.this.showDialog(6);
						} else {
							EqualizerForm form = EqualizerForm.this;
							form.upr = form.ah_female.getChildText(groupPositionAlert, childPositionAlert);
							EqualizerForm form1 = EqualizerForm.this;
							form1.upr_female = form1.upr;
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
					EqualizerForm.this.dismissDialog(3);
					return false;
				}
			});
			builder.setView(this.view);
		}
		// An id not listed above gets a dialog from a builder with nothing set. Dialog 6 reaches
		// this point only when its skip flag is off.
		return builder.create();
	}
}
