package ru.dravetra.nagrudnomer;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.androidplot.xy.XYPlot;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * Screen with five exercise rows, each with a seek bar that steps through that exercise's result
 * table, plus a bar plot. Its state is read from and written back to the "ach_<i>" preference
 * keys.
 */
public class EqualizerForm extends AppCompatActivity {
    private XYPlot plot;
    private MyBarFormatter formatter000,formatter001,formatter002,formatter003,formatter004,formatter005;
    private MyBarFormatter formatter1,formatter2;

    String[] CATEG_COLORS, MAKES_COLORS, categSport;
    Number[] seriesAllNumbers;
    String[] categEnabled;

    SharedPreferences settings;

    SimpleDateFormat sdf;

    String[] normativ;
    String[] balls1,balls2,balls3,balls4,balls5;
    String[] results1,results2,results3,results4,results5;
    String[] UprNumbers;
    String upr1,upr2,upr3,upr4,upr5;

    DBHandler db;

    private AdView mAdView;

    TextView tvBallItogEQ, tvLevelEQ, tvLevelNameEQ, tvMakeEQ;
    TextView tvNUprEQ1, tvNUprEQ2, tvNUprEQ3, tvNUprEQ4, tvNUprEQ5;
    TextView tvResultEQ1, tvResultEQ2, tvResultEQ3, tvResultEQ4, tvResultEQ5;
    TextView tvEdIzmEQ1, tvEdIzmEQ2, tvEdIzmEQ3, tvEdIzmEQ4, tvEdIzmEQ5;
    TextView tvBallEQ1, tvBallEQ2, tvBallEQ3, tvBallEQ4, tvBallEQ5;
    TextView tvNEQ1, tvNEQ2, tvNEQ3, tvNEQ4, tvNEQ5;
    TextView tvPoprEQ1, tvPoprEQ2, tvPoprEQ3, tvPoprEQ4, tvPoprEQ5;
    TextView tvCategEQ1, tvCategEQ2, tvCategEQ3, tvCategEQ4, tvCategEQ5;
    TextView tvBallNameEQ1, tvBallNameEQ2, tvBallNameEQ3, tvBallNameEQ4, tvBallNameEQ5;
    TextView tvTitleEQ, tvTo100BallsEQ;
    LinearLayout llTo100BallsEQ, llRowEQ1ForHeightOld, llRowEQ2ForHeightOld, llRowEQ3ForHeightOld, llRowEQ4ForHeightOld, llRowEQ5ForHeightOld;
    LinearLayout llLeveEQ,llEQSB1,llEQSB2,llEQSB3,llEQSB4,llEQSB5,llEQ1above,llEQ2above,llEQ3above,llEQ4above,llEQ5above;
    ConstraintLayout clEQ1,clEQ2,clEQ3,clEQ4,clEQ5;

    Button btEq1Minus,btEq1Plus,btEq2Minus,btEq2Plus,btEq3Minus,btEq3Plus,btEq4Minus,btEq4Plus,btEq5Minus,btEq5Plus;

    SeekBar sb1,sb2,sb3,sb4,sb5; //seekbars for equalizer
    /**
     * Per-record values taken from the saved achievement blocks, indexed by block order.
     */
    String[] upres,results,balles,nns,dates,popravki;
    String[] edIzms,videopathes;

    /**
     * Taken from normativ[3] during onCreate.
     */
    int porog;

    String categVS,categForce;

    String gender;

    /**
     * Set only to "balls_mode_full" in onCreate.
     */
    String mode;

    String[] ach;
    String ID,sSportsmanEQ,sDateAchEQ,sNameAchEQ,sUprCountEQ,sBallItogEQ,sLevelEQ,sMakeEQ,specificSportCateg;

    /**
     * Base offset of the fixed fields inside ach. ID is at index 0 and the sportsman name at
     * shift-1. Every other fixed field and the 16-slot blocks are addressed relative to it.
     */
    int shift;

    SeekBar.OnSeekBarChangeListener sbListener;
    View.OnClickListener oclButtonPlusMinus, oclListUniversal;
    View.OnLongClickListener olclBtnPlusMinus, myLongClickListener;

    /**
     * Aborts with a toast and finish() if the sportsman's categories or gender cannot be resolved,
     * or if no normativ row matches. In that case init_finish stays false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // settings must be assigned first because the theme setup and almost every later step read
        // preferences.
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        initTheme();

        mode = "balls_mode_full";

        // The field's current value is the fallback, so a missing key leaves it null on a fresh
        // instance.
        specificSportCateg = settings.getString("specificSportCateg", specificSportCateg);

        // setContentView must run before any findViewById below, or every lookup returns null.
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

        // db is null on a fresh instance, so close() throws here and the exception is swallowed.
        // Only an earlier handle is really closed.
        try {db.close();} catch (Exception e){}
        db = new DBHandler(this);

        String newSportsman = this.getApplication().getResources().getString(R.string.field_new_sportsman);

        CATEG_COLORS = fillArr(R.array.categColors);
        MAKES_COLORS = fillArr(R.array.makeColors);
        categSport = fillArr(R.array.categSport);

        UprNumbers = new String[5];

        edIzms = new String[5];
        // Every unit starts as "" so a failed unit lookup further down leaves an empty label
        // instead of null.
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

        // Range labels show whole numbers only. With the default HALF_EVEN rounding, 12.7 prints
        // "13" and 12.5 prints "12".
        DecimalFormat resultFormat = new DecimalFormat("#");
        plot.setRangeValueFormat(resultFormat);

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

        // init_finish is committed synchronously as false before loading. It is set to true only
        // at the end of a run that reaches the final write-back, so any early return leaves it
        // false.
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("init_finish", false);

        editor.commit();

        //restore achievement data from preferences

        ach = new String[92+shift];
        for (int i=0 ; i < ach.length; i++){
            ach[i] = settings.getString("ach_"+Integer.toString(i),"" );
            myLog("nagrudnomer1MyLogs","ach["+i+"] = "+ach[i]);
        }

        ID             = ach[0];
        sSportsmanEQ   = ach[shift-1];
        sDateAchEQ     = ach[shift+0];
        sNameAchEQ     = ach[shift+1];
        sUprCountEQ    = ach[shift+2];
        sBallItogEQ    = ach[shift+3];
        sLevelEQ       = ach[shift+4];
        sMakeEQ        = ach[shift+5];
        // Per-row enabled flags. Only the exact string "true" turns a row on further down.
        categEnabled[0]    = ach[shift+6];
        categEnabled[1]    = ach[shift+7];
        categEnabled[2]    = ach[shift+8];
        categEnabled[3]    = ach[shift+9];
        categEnabled[4]    = ach[shift+10];
        categVS        = ach[shift+18];
        categForce = ach[shift+19];

        gender = db.getFieldByPersonName("gender", sSportsmanEQ);

        // The gender lookup above has already used the saved name. The name fallback is the
        // "sportsman" preference, then the localized new-sportsman label.
        if (sSportsmanEQ.equals("")){
            sSportsmanEQ = settings.getString("sportsman", newSportsman);
        }

        // Empty saved categories are filled from the person's stored record.
        if (categVS.equals(""))    {categVS = db.getFieldByPersonName("categvs", sSportsmanEQ);}
        if (categForce.equals(""))    {categForce = db.getFieldByPersonName("categforce", sSportsmanEQ);}

        // finish() does not stop onCreate, so the return is required to keep the rest of the setup
        // from running on a closing activity.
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

        // Each saved record is a 16-slot block, and i points at its exercise slot. Relative to i:
        // -5 number, -8 correction, -2 date, +1 result, +2 ball, +3 unit, +4 video path. The first
        // block reads slots shift+14 through shift+26.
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

        // Color.parseColor throws on a malformed entry. The first bad or missing colour stops the
        // remaining rows from being coloured, and they keep their layout background.
        try {
            llRowEQ1ForHeightOld.setBackgroundColor(Color.parseColor(CATEG_COLORS[0]));
            llRowEQ2ForHeightOld.setBackgroundColor(Color.parseColor(CATEG_COLORS[1]));
            llRowEQ3ForHeightOld.setBackgroundColor(Color.parseColor(CATEG_COLORS[2]));
            llRowEQ4ForHeightOld.setBackgroundColor(Color.parseColor(CATEG_COLORS[3]));
            llRowEQ5ForHeightOld.setBackgroundColor(Color.parseColor(CATEG_COLORS[4]));
        } catch (Exception e) {}

        normativ = db.getNormativ(categForce, categVS);

        // A null first field means no normativ row matched the two categories.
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

        // normativ[3] must hold an integer string, because parseInt here is outside any try.
        porog = Integer.parseInt(normativ[3]);

        // Any failure in this block, such as a missing or malformed birthday, skips the remaining
        // exercise lookups. Those upr fields keep their previous value, which is null on a fresh
        // instance.
        try {
            String birthday;

            birthday = db.getFieldByPersonName("birthday", sSportsmanEQ);

            // The birthday is expected as "yyyy-MM-dd", and the month is passed minus one. For
            // example, "2010-03-15" gives getAge(2010, 2, 15).
            int age = getAge(Integer.parseInt(birthday.split("\\-")[0]),
                    Integer.parseInt(birthday.split("\\-")[1]) - 1,
                    Integer.parseInt(birthday.split("\\-")[2]));

            // With no saved exercise, the default number comes from normativ[34..38]. A "-" there
            // falls back to the first exercise of that row's categSport entry.
            if (upres[0].equals("")){

                    if (!normativ[34].equals("-")) {
                        upr1 = db.getFirstUprNameByGenderAndNumber(gender, normativ[34], age);
                    } else {
                        upr1 = db.getFirstUprNameByGenderAndCateg(gender, categSport[0], age);
                    }

            } else {
                // A saved exercise is matched by its third space-separated token. For example, "a
                // b 7 c" uses "7".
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

        try{

            // The first name with fewer than three tokens, or null, stops the rest. Later slots
            // keep their previous value.
            UprNumbers[0] = upr1.split(" ")[2];
            UprNumbers[1] = upr2.split(" ")[2];
            UprNumbers[2] = upr3.split(" ")[2];
            UprNumbers[3] = upr4.split(" ")[2];
            UprNumbers[4] = upr5.split(" ")[2];

        }catch (Exception e){}

        try{

            // The first failing lookup leaves this and the later slots with their earlier value.
            edIzms[0] = db.getEdIzmByUpr(upr1);
            edIzms[1] = db.getEdIzmByUpr(upr2);
            edIzms[2] = db.getEdIzmByUpr(upr3);
            edIzms[3] = db.getEdIzmByUpr(upr4);
            edIzms[4] = db.getEdIzmByUpr(upr5);

        }catch (Exception e){}

            // Each bar starts with a single position, 0. A row whose table fails to load keeps
            // that position.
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

                    results1 = db.getResults(gender, upr1);
                    balls1 = db.getBalls();

                    // balls1 is trimmed against results1 while results1 is still untrimmed.
                    // Swapping these two lines would trim balls1 against the already-trimmed
                    // array.
                    balls1 = clearArr(results1, balls1);
                    results1 = clearArr(results1, results1);

                    // Progress is an index into results1 and balls1. For example, 40 entries give
                    // positions 0 through 39.
                    sb1.setMax(results1.length-1);
                    sb1.setProgress(getProgressByBall(balls1,balles[0]));

                    // A row is switched on only when its table loaded without an exception.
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

            // The saved flags override the on/off state set by loading. A missing flag ("")
            // switches the row off even if its table loaded.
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

            llEQ1above.setOnLongClickListener(myLongClickListener);
            llEQ2above.setOnLongClickListener(myLongClickListener);
            llEQ3above.setOnLongClickListener(myLongClickListener);
            llEQ4above.setOnLongClickListener(myLongClickListener);
            llEQ5above.setOnLongClickListener(myLongClickListener);

            llEQ1above.setOnClickListener(oclListUniversal);
            llEQ2above.setOnClickListener(oclListUniversal);
            llEQ3above.setOnClickListener(oclListUniversal);
            llEQ4above.setOnClickListener(oclListUniversal);
            llEQ5above.setOnClickListener(oclListUniversal);

                // Rows past the number of categSport entries are disabled. For example, 3
                // categories leave rows 3 and 4 off.
                for (int i = 0 ; i < 5 ; i++){
                    if (categSport.length > i) {
                        setCategEnabled(i, "on");
                    } else {
                        setCategEnabled(i,"off");
                    }
                }

            // All ach slots are written back unchanged together with init_finish = true. commit()
            // finishes the write before the plot is drawn.
            editor = settings.edit();
            editor.putBoolean("init_finish", true);
            for (int i=0 ; i < ach.length; i++){
                editor.putString("ach_"+Integer.toString(i),ach[i] );
            }
            editor.commit();

        updatePlot();
        viewRefresh();

        // Dialog 9 appears only on the first visit. The flag is stored through the same editor
        // after it has already been committed once.
        if (!settings.getBoolean("EqualizerForm.OnceAppear", false)) {
            showDialog(9);
            editor.putBoolean("EqualizerForm.OnceAppear", true);
            editor.commit();
        }
    }
}
