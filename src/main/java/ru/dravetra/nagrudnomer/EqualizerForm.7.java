package ru.dravetra.nagrudnomer;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class EqualizerForm extends AppCompatActivity {

    class MyViewBinder implements SimpleAdapter.ViewBinder {

        /**
         * Returning true marks the view as bound here, and false leaves it to SimpleAdapter's
         * default binding.
         */
        @Override
        public boolean setViewValue(View view, Object data,
                                    String textRepresentation) {

            if(view.getId() == R.id.tvPopRBN){
                TextView v  = (TextView) view;
                // Correction columns show only while the bUsePopravki preference is on, and data
                // must then be a String.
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
                // Here data must be a Boolean, because unboxing null throws.
                boolean active = (boolean) data;
                LinearLayout dateLayout = (LinearLayout) view;
                // Child order 0–3 must match the layout: correction, date, exercise, result.
                TextView tvPop = (TextView) dateLayout.getChildAt(0);
                TextView tvDate = (TextView) dateLayout.getChildAt(1);
                TextView tvExerice = (TextView) dateLayout.getChildAt(2);
                TextView tvRez = (TextView) dateLayout.getChildAt(3);
                // set default color to dark gray
                tvPop.setTextColor(Color.DKGRAY);
                tvDate.setTextColor(Color.DKGRAY);
                tvExerice.setTextColor(Color.DKGRAY);
                tvRez.setTextColor(Color.DKGRAY);

                // Colors are reset first because list rows are reused, and a reused row would
                // otherwise keep an earlier highlight. Highlighting is off in balls_mode_full.
                // MAKES_COLORS needs at least seven entries that parseColor accepts, or it throws.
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

    View view;    private XYPlot plot;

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
            // The point index is ignored, so every bar in a series shares the series formatter.
            return getFormatter(series);
        }
    }
    SharedPreferences settings;
    String gender;
    DBHandler db;
    String mode;
    String upr1,upr2,upr3,upr4,upr5;
    String[] categEnabled,categSport;
    String categForce,categVS;
    String[] popravki,nns,results,upres,balles,videopathes,dates,ach,edIzms;
    int shift;

    String sDateAchEQ,sSportsmanEQ,sNameAchEQ,sUprCountEQ,sBallItogEQ,sLevelEQ,sMakeEQ;

    TextView tvEdIzmEQ1,tvEdIzmEQ2,tvEdIzmEQ3,tvEdIzmEQ4,tvEdIzmEQ5,tvResultEQ1,tvResultEQ2,tvResultEQ3,tvResultEQ4,tvResultEQ5
            ,tvBallEQ1,tvBallEQ2,tvBallEQ3,tvBallEQ4,tvBallEQ5;
    String[] MAKES_COLORS;

    int getAge(int year, int month, int day) {

        GregorianCalendar cal = new GregorianCalendar();

        int y, m, d;

        y = cal.get(Calendar.YEAR);

        m = cal.get(Calendar.MONTH);

        d = cal.get(Calendar.DAY_OF_MONTH);

        // Today's date is read before set overwrites the calendar. month is zero-based, like
        // Calendar.MONTH.
        cal.set(year, month, day);

        int age = y - cal.get(Calendar.YEAR);

        // A year is taken off if the birthday has not come yet this year. For a birth day of 15
        // and today the 10th of the same month, the difference drops by one.
        if ((m < cal.get(Calendar.MONTH))
                || ((m == cal.get(Calendar.MONTH)) && (d < cal
                .get(Calendar.DAY_OF_MONTH)))) {
            --age;
        }

        // A birth date in the future gives a negative age, which is clamped to 0.
        if (age < 0) {
            return 0;
        }
        return age;
    }

    void saveToAch() {
        Toast.makeText(getApplicationContext(),
                "Сохраняем ..." + '\n' + " ", Toast.LENGTH_SHORT)
                .show();
        // fillAch must run first, because the rows below read balles, results and edIzms, which it
        // copies from the text views.
        fillAch();

        // Row counts taken before and after the inserts give the number of rows actually added,
        // which the final toast reports.
        int tests_count = db.getCountOfRecord("tests");
        // Flags are strings, and only the exact text "true" includes an exercise. Index k pairs
        // with upr(k+1).
        if (categEnabled[0].equals("true")) {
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

    void fillAch() {
        // These arrays are rebuilt on every call, so values from an earlier save never carry into
        // this one.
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



        // shift must be at least 1, since shift 0 makes startInd -1 and the first store throws.
        // With shift 1 the header fills slots 0–6, the five category flags 7–11, categVS 19 and
        // categForce 20.
        int startInd = shift - 1;
        // The length shift + 92 fixes the loop below at exactly five blocks. i runs shift+22, +38,
        // +54, +70 and +86, and the next step, shift+102, is past the length. The highest slot
        // written is shift+90, and slots never written stay null.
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
            // Offsets from i within a block are: -8 correction, -5 nns, -2 date, 0 exercise, +1
            // result, +2 score, +3 unit and +4 video path. The first block spans shift+14 to
            // shift+26 and stays clear of the header slots. nns, dates, popravki and videopathes
            // each need five entries.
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

    public void myLog(String tag,String message)
    {
    }
    /**
     * Listeners go only to leaf views and never to the groups themselves. A null view is ignored.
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
        // Recursion depth follows the nesting depth of the view tree.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                applyListener((ViewGroup) view, listener);
            } else {
                applyListener(view, listener);
            }
        }
    }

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
