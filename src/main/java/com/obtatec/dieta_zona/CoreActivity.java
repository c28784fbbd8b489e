/*
 * Runs the meal builder screen, whose two pages sit in a ViewFlipper: a searchable food list, and
 * the current meal with its totals. Page one is filled by CreaListaFiltrata from the database,
 * filtered by search text, a favourites flag, a search type and an optional composition range.
 * Tapping a food opens DialogAddFood, which appends the food id and a gram weight to two parallel
 * lists. WriteSelFoodList turns those lists into protein, carbohydrate, fat and kcal totals, block
 * counts, a P/C verdict and a gauge angle, and every edit to the meal ends by calling it. The
 * selection is stored as comma-led strings in shared preferences on pause and read back in
 * onCreate. The idDinner extra can load or overwrite a saved meal, and the FREE build loads ads
 * and shows an upgrade prompt in place of some features.
 */
package com.obtatec.dieta_zona;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obtatec.dieta_zona.CustomAdapter.CustomAdapter;
import com.obtatec.dieta_zona.CustomAdapter.CustomAdapter2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import org.florescu.android.rangeseekbar.RangeSeekBar;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

public class CoreActivity extends AppCompatActivity {

    Animation animation;
    SearchView searchViewAlimento;
    /**
     * Shared row list for both adapters. CreaListaFiltrata and WriteSelFoodList each assign a new
     * LinkedList here, so it always holds the rows built by whichever ran last.
     */
    List list;
    TextView text_tp, text_tc, text_tg, text_tbp, text_tbc, text_tbg, text_tk, text_p_c, text_warning, BlocchiPasto, TxtOpzioni, TxtBlocchi, Txt_preferiti_btn, Txt_Btn_Calculator, PDCAAS_TXT_ACTIVATION, VEGETABLE_TXT_ACTIVATION;
    TextView text_Skb_Cperc;
    TextView text_Skb_Pperc;
    Button BtnFiltra, Nextbutton;
    ImageButton BtnBlocchiDec, BtnBlocchiDec01;
    RangeSeekBar rangeSeekbar;
    private CustomAdapter2 adapter2;
    private GaugeView gaugeView;
    private View BlocBar;
    View cerchio_p, cerchio_c, cerchio_g, cerchio_blocchi;
    ListView listView, listView2;
    private DBHelper mydb;
    private FoodType2Pdcaas Ty2Pdcass;
    /**
     * Fsel is the id of the food last tapped on page one; the add dialog, the wizard, the star
     * toggle and the edit and delete dialogs all read it. index and top hold the scroll position
     * of listView2 across a redraw. NomeStringa and TagPreferenza must be set before
     * InstructionsAlert is called. Preferiti is the favourites filter, 0 or 1.
     */
    int Fsel, IdBntDelPremuto, numeroesecuzioni, index, top, NomeStringa, Preferiti, SearchType, Credit, VersionFood, retry2;
    /**
     * Running totals rebuilt by WriteSelFoodList. tp, tc, tg are grams of protein, carbohydrate
     * and fat, tk is kcal, and tbp, tbc, tbg are those grams divided by the per-block sizes. The
     * defaults 7, 9 and 3 must match the preference defaults and the asterisk test in
     * Aggiorna_Bottone_Opzioni_Asterisco.
     */
    float tp = 0.0f, tc = 0.0f, tg = 0.0f, tk = 0.0f, tbp = 0.0f, tbc = 0.0f,
            tbg = 0.0f, rappP_C = 0.0f, expG = 0.0f, Bpasto = 0.0f, Custom_mB_P = 7.0f, Custom_mB_C = 9.0f, Custom_mB_G = 3.0f;
    private ViewFlipper vf;
    SharedPreferences preferences;
    /**
     * Protein switches read once in onCreate. With both at 1, protein is scaled by the per-food
     * conversion factor; the table in WriteSelFoodList shows the other combinations.
     */
    int PDCASSstate = 1;
    int VegProtstate = 1;
    /**
     * 1 shows weights through kToLbs with an "oz" suffix; any other value shows grams.
     */
    int storedUNITstate = 0;
    /**
     * Current needle angle of the gauge. It starts at -225, the same value set on the view in
     * onCreate, and startUpdate keeps it between -225 and 45.
     */
    private float degree = -225.0f, initialY;
    int GaugeTargetStep;
    /**
     * Food ids of the rows now shown on page one, in display order, so a clicked row position maps
     * directly to a food id.
     */
    ArrayList<String> List_food_id;
    /**
     * Parallel lists: the weight at index i belongs to the food id at index i. Every add, remove
     * or reorder must touch both lists together, or totals and rows pair the wrong foods and
     * weights.
     */
    ArrayList<Integer> ListaIdCibiSel, ListaPesiSel;
    /**
     * TempCibiSel and TempPesiSel are comma-led serialisations of the two lists; ids 12 and 40
     * become ",12,40". KeySearch is the last search text, reused when the composition slider
     * refilters.
     */
    String TempCibiSel = "", TempPesiSel = "", TagPreferenza, mail = "", KeySearch = "";
    /**
     * 999 in both slider fields means no composition filter; they are set to 0 and 100 when the
     * slider is shown and back to 999 when it is hidden. TipoPasto is the meal type index chosen
     * in the save dialog. retry counts consecutive selected rows that came back with an empty
     * field.
     */
    int TipoPasto = 0, retry = 0, CompositionSliderPositionMin = 999, CompositionSliderPositionMax = 999;
    /**
     * Angle the gauge needle moves toward, set by WriteSelFoodList and read live by the thread
     * that startUpdate starts.
     */
    private double targetgauge;
    ViewFlipper ViewFlipper;
    AdView mAdView = null, Page1_bar_mAdView = null;
    /**
     * True until the search field first gains focus; that first focus is cleared so the field does
     * not start focused when the screen opens.
     */
    private boolean activityStartup = true;
    /**
     * Time in seconds since the epoch, compared against the current time in UpdateCreditState.
     */
    Long TS_Credit;
    /**
     * While false, the add-food dialog shows its hint text; a long press on Ok sets the stored
     * flag to true.
     */
    Boolean Knowledge_dialog_add_food = Boolean.FALSE;

    /**
     * Slides a view in from one parent width to the right over 300 ms. next() pairs it with
     * outToLeftAnimation so both pages move left together.
     */
    public static Animation inFromRightAnimation() {
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromRight.setDuration(300);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * Moves the outgoing page from its place to one parent width to the left over 300 ms, the
     * partner of inFromRightAnimation.
     */
    public static Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outtoLeft.setDuration(300);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * Mirror of inFromRightAnimation, used by previous() so the page comes in from the left.
     */
    public static Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromLeft.setDuration(300);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    /**
     * Moves the outgoing page to the right during previous(), the partner of inFromLeftAnimation.
     */
    public static Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outtoRight.setDuration(300);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    /**
     * Reads a whole stream into one string: the "\\A" delimiter matches only at the start of
     * input, so the first token is everything. An empty stream has no token and gives "".
     */
    static String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Setup order matters: views are bound first, ads start loading, preferences are read, the
     * saved selection is restored and redrawn, the idDinner extra may replace or extend it,
     * one-time dialogs appear, and only then is listView bound and filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_core_activity);

        mydb = new DBHelper(this);
        Ty2Pdcass = new FoodType2Pdcaas();

        vf = (ViewFlipper) findViewById(R.id.ViewFlipper);
        searchViewAlimento = (SearchView) findViewById(R.id.searchViewAlimento);
        BlocBar = findViewById(R.id.somma_bloc);

        ListaIdCibiSel = new ArrayList<>();
        ListaPesiSel = new ArrayList<>();

        listView2 = (ListView) findViewById(R.id.listView2);

        text_tp = (TextView) findViewById(R.id.Tot_p);
        text_tc = (TextView) findViewById(R.id.Tot_c);
        text_tg = (TextView) findViewById(R.id.Tot_g);
        text_tbp = (TextView) findViewById(R.id.Tot_bloc_p);
        cerchio_p = findViewById(R.id.cerchio_btot);
        cerchio_c = findViewById(R.id.cerchio_c);
        cerchio_g = findViewById(R.id.cerchio_g);
        cerchio_blocchi = findViewById(R.id.cerchio_blocchi);
        text_tbc = (TextView) findViewById(R.id.Tot_bloc_c);
        text_tbg = (TextView) findViewById(R.id.Tot_bloc_g);
        text_tk = (TextView) findViewById(R.id.Tot_k);
        text_warning = (TextView) findViewById(R.id.warning);
        text_p_c = (TextView) findViewById(R.id.p_c);
        BlocchiPasto = (TextView) findViewById(R.id.TextBlocchiPasto);

        gaugeView = (GaugeView) findViewById(R.id.gaugeView);
        // Matches the initial value of degree, so the first startUpdate animates from where the
        // needle already is.
        gaugeView.setRotateDegree(-225.0f);

        TxtOpzioni = (TextView) findViewById(R.id.opzioni);
        TxtBlocchi = (TextView) findViewById(R.id.Txt_blocchi_btn);
        Txt_preferiti_btn = (TextView) findViewById(R.id.Txt_preferiti_btn);
        Txt_Btn_Calculator = (TextView) findViewById(R.id.Txt_Btn_Calculator);

        BtnFiltra = (Button) findViewById(R.id.RicercaAvanzata);

        BtnBlocchiDec = (ImageButton) findViewById(R.id.BtnBlocchiDec);
        BtnBlocchiDec01 = (ImageButton) findViewById(R.id.BtnBlocchiDec01);

        rangeSeekbar = (RangeSeekBar) findViewById(R.id.rangeSeekbar);

        ViewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper);

        //Barcode search and filter visible only in Beta version
        if (Constants.type.equals(Constants.Type.BETA)) {
            ImageButton QRcode_beta = (ImageButton) findViewById(R.id.BarcodeSearch);
            QRcode_beta.setVisibility(View.VISIBLE);

            Button Filtro = (Button) findViewById(R.id.RicercaAvanzata);
            Filtro.setVisibility(View.VISIBLE);
        }

        //Activate Admob interstitial
        if (Constants.type.equals(Constants.Type.FREE)) {
            AdRequest adRequest = new AdRequest.Builder().build();

            // Loading runs asynchronously. On success the callback stores the ad in
            // mInterstitialAd, which displayInterstitial shows later; on failure the field stays
            // null and displayInterstitial only logs.
            InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;

                            Log.i("DevADS", "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.i("DevADS", loadAdError.getMessage());
                            mInterstitialAd = null;
                        }
                    });
        }

        if (rangeSeekbar != null) {
            // Each change copies the thumb values into the filter range and queries again with the
            // current KeySearch, so slider and search text filter together.
            rangeSeekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                    CompositionSliderPositionMin = minValue;
                    CompositionSliderPositionMax = maxValue;
                    CreaListaFiltrata(KeySearch, listView);
                    searchViewAlimento.clearFocus();
                }
            });
        }

        // Makes the listener above fire continuously while a thumb is dragged, not only on
        // release, so the list requeries at every step.
        rangeSeekbar.setNotifyWhileDragging(true);

        searchViewAlimento.setIconifiedByDefault(false);

        // Clears focus only the first time the query field gains focus, then turns activityStartup
        // off so later focus from the user is kept.
        searchViewAlimento.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && activityStartup) {
                    searchViewAlimento.clearFocus();
                    activityStartup = false;
                }
            }
        });

        // After a recreation, shows the page that onSaveInstanceState recorded, for example 1 for
        // the meal page.
        if (savedInstanceState != null) {
            // Set the currently selected tab
            int current_tab_number = savedInstanceState.getInt("TAB_NUMBER");
            vf.setDisplayedChild(current_tab_number);
        }

        animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(400);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(0);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Read shared preferences
        PDCASSstate = preferences.getInt("PDCASS", 1);
        VegProtstate = preferences.getInt("VEGPROT", 1);
        storedUNITstate = preferences.getInt("UNIT2", 0);
        SearchType = preferences.getInt("SearchType", 0);
        // Same defaults as the field initialisers; any other stored value makes the options label
        // show an asterisk.
        Custom_mB_P = preferences.getFloat("Custom_mB_P", 7f);
        Custom_mB_C = preferences.getFloat("Custom_mB_C", 9f);
        Custom_mB_G = preferences.getFloat("Custom_mB_G", 3f);
        Credit = preferences.getInt("Credit",0);
        TS_Credit = preferences.getLong("TS_Credit",0);
        Knowledge_dialog_add_food = preferences.getBoolean("Knowledge_dialog_add_food", false);

        // Restores the selection that onPause or onSaveInstanceState last wrote; both strings are
        // built together by WriteSelFoodList, so their elements line up by position.
        TempCibiSel = preferences.getString("TempCibiSel", "");
        TempPesiSel = preferences.getString("TempPesiSel", "");

        if (TempCibiSel != "") {

            // Splitting a comma-led string such as ",12,40" gives "", "12", "40", so the loop
            // below starts at index 1 to skip the empty first element.
            String[] TempCibiSel_array = TempCibiSel.split(",");
            String[] TempPesiSel_array = TempPesiSel.split(",");

            // Each id and weight at the same position are parsed as a pair; a
            // NumberFormatException is logged and the loop moves on to the next position.
            for (int i = 1; i < TempCibiSel_array.length; i++) {
                try {
                    ListaIdCibiSel.add(Integer.parseInt(TempCibiSel_array[i]));
                    ListaPesiSel.add(Integer.parseInt(TempPesiSel_array[i]));
                } catch (NumberFormatException e) {
                    Log.e("ERRORE", "02", e);
                }
            }

            // Any exception while rebuilding totals and rows falls back to Reset, which empties
            // the selection and restarts this activity.
            try {
                WriteSelFoodList();
            } catch (Exception e) {
                Reset();
            }
        }
        Aggiorna_Bottone_Opzioni_Asterisco();

        //Call AddFood page
        FloatingActionButton addfood = (FloatingActionButton) findViewById(R.id.addfood);
        if (addfood != null) {
            addfood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens AddFood without extras; DialogEditDelFood opens the same screen with
                    // an Fsel extra instead.
                    Intent intent = new Intent(getApplicationContext(), AddFood.class);
                    startActivity(intent);
                }
            });
        }

        final FloatingActionButton AdvancedSearch = (FloatingActionButton) findViewById(R.id.AdvancedSearch);
        // Toggles the composition slider. Showing it sets the range to 0..100 and refilters with
        // the current search text; hiding it restores the 999 value and refilters with an empty
        // key, so the list drops the search filter while the search field keeps its text. Alpha
        // 1.0 or 0.5 marks whether the filter is on.
        AdvancedSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rangeSeekbar.getVisibility() == View.GONE) {
                    rangeSeekbar.setVisibility(View.VISIBLE);
                    CompositionSliderPositionMin = 0;
                    CompositionSliderPositionMax = 100;
                    CreaListaFiltrata(KeySearch, listView);
                    AdvancedSearch.setAlpha(1.0f);
                    rangeSeekbar.setVisibility(View.VISIBLE);
                } else {
                    rangeSeekbar.setVisibility(View.GONE);
                    CompositionSliderPositionMin = 999;
                    CompositionSliderPositionMax = 999;
                    CreaListaFiltrata("", listView);
                    AdvancedSearch.setAlpha(0.5f);
                    rangeSeekbar.setVisibility(View.GONE);
                }
            }
        });

        //Votaci
        if (preferences.getInt("HaiVotato", 0) == 0) {
            try {
                int numeroesecuzioniVota = preferences.getInt("NumeroEsecuzioniVota", 0);
                final SharedPreferences.Editor Salvasetting = preferences.edit();
                Salvasetting.putInt("NumeroEsecuzioniVota", numeroesecuzioniVota + 1);
                Salvasetting.commit();

                if (numeroesecuzioniVota > 55) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.SonoUtile));
                    builder.setMessage(getString(R.string.SeTroviUtileBlaBla));
                    builder.setIcon(R.drawable.vota4);
                    builder.setPositiveButton(getString(R.string.VotaOra), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            final SharedPreferences.Editor Salvasetting = preferences.edit();
                            Salvasetting.putInt("HaiVotato", 1);
                            Salvasetting.commit();
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);

                                // Only FREE and PRO set a store page URI; any exception from
                                // startActivity is caught and shown as a toast.
                                if (Constants.type == Constants.Type.FREE) {
                                    intent.setData(Uri.parse("market://details?id=com.obtatec.dieta_zona"));
                                }
                                if (Constants.type == Constants.Type.PRO) {
                                    intent.setData(Uri.parse("market://details?id=com.obtatec.dieta_zona_pro"));
                                }
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Error opening PlayStore!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    builder.setNegativeButton(getString(R.string.NoGrazie), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            final SharedPreferences.Editor Salvasetting = preferences.edit();
                            Salvasetting.putInt("HaiVotato", 2);
                            Salvasetting.commit();
                            dialog.cancel();
                        }
                    });

                    // Setting the counter back to 0 means the dialog returns after another 56
                    // creations, since the count must again pass 55.
                    builder.setNeutralButton(getString(R.string.NonOra), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            final SharedPreferences.Editor Salvasetting = preferences.edit();
                            Salvasetting.putInt("NumeroEsecuzioniVota", 0);
                            Salvasetting.commit();
                        }
                    });

                    builder.show();
                }


            } catch (Exception e) {
                Log.e("ERRORE", "Contatore+Vota");
            }
        }


        // In the FREE build both banners and their bars are made visible. All three Sesso branches
        // build the same plain request; any other value leaves the banners visible with no ad
        // loaded.
        if (Constants.type == Constants.Type.FREE) {
            mAdView = (AdView) findViewById(R.id.adView2);
            View mAdViewbars = findViewById(R.id.adbars2);
            Page1_bar_mAdView = (AdView) findViewById(R.id.adView_alim);

            Page1_bar_mAdView.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.VISIBLE);
            mAdViewbars.setVisibility(View.VISIBLE);

            int Sesso = preferences.getInt("Sesso", 2);

            if (Sesso == 0) {
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                Page1_bar_mAdView.loadAd(adRequest);
            }
            if (Sesso == 1) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                Page1_bar_mAdView.loadAd(adRequest);
            }
            if (Sesso == 2) {
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                Page1_bar_mAdView.loadAd(adRequest);
            }
        }


        Cursor rs = null;
        String[] subString2 = null;
        String[] subString_pesi = null;
        Bundle extras = getIntent().getExtras();

        // The idDinner extras array works as follows. Element 0 is a stored dinner id, where -1
        // means none to load. Element 1 is a mode: 2 appends to the current selection instead of
        // clearing it, 1 shows the modify bar, and 3 keeps the extra so AddDinner can overwrite
        // the dinner and return to MenuPlanner. A recreated screen keeps its restored meal and page.
        if (extras != null) {
            // Replaces the default {0, 0} with the caller's array; the code below reads two
            // elements, so the extra must hold at least two.
            idDinner = extras.getIntArray("idDinner");
            if (idDinner[0] != -1 && savedInstanceState == null) {
                rs = mydb.getDataDinner(idDinner[0]);
                // Saved meals store lists with a trailing comma, such as "12,40,". split drops
                // trailing empty strings, which gives "12" and "40" with no empty last element.
                rs.moveToFirst();
                String Foodlist_temp = rs.getString(rs.getColumnIndex("foodlist"));
                String Qntlist_temp = rs.getString(rs.getColumnIndex("qntlist"));
                subString2 = Foodlist_temp.split(",");
                subString_pesi = Qntlist_temp.split(",");
            }
            // Any mode other than 2 clears the restored selection before the loaded meal is added;
            // mode 2 appends the meal to it instead. A recreated screen (non-null state) is never
            // cleared here.
            if (idDinner[1] != 2 && savedInstanceState == null) {
                ListaIdCibiSel.clear();
                ListaPesiSel.clear();
            }
            if (subString2 != null) {
                try {
                    // The meal is redrawn after each pair is added. If any id or weight fails, a
                    // toast is shown and Reset discards the partial selection and restarts the
                    // activity.
                    for (int i = 0; i < subString2.length; i++) {
                        ListaIdCibiSel.add(Integer.parseInt(subString2[i]));
                        ListaPesiSel.add(Integer.parseInt(subString_pesi[i]));
                        WriteSelFoodList();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), R.string.Errore_Load_Pasto, Toast.LENGTH_LONG).show();
                    Reset();
                }
            }
            // With extras present, the activity opens on the next page, where the selected foods
            // are listed.
            if (savedInstanceState == null)
                vf.showNext();

            // The cursor is opened only when a dinner was loaded, hence the null check before
            // closing it.
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }

            // Mode 1 shows the modify bar and colours the page-two label red. Modes 1 and 3 keep
            // the extra on the intent; every other mode removes it here.
            if (idDinner[1] == 1) {
                findViewById(R.id.mod_bar).setVisibility(View.VISIBLE);
                TextView text = (TextView) findViewById(R.id.Txt_Btn_Calculator);
                text.setTextColor(Color.parseColor("#d50000"));
            } else if (idDinner[1] != 3) {
                // if the extra isn't needed, be sure to remove it!
                super.getIntent().removeExtra("idDinner");
            }
        }

        SharedPreferences prefs_tab = preferences;
        String key = "storedInt";
        int defaultValue = 0;
        int tabnumber = prefs_tab.getInt(key, defaultValue);

        // The disclaimer is shown on every creation until the box is ticked and Ok is pressed,
        // which stores 1. The neutral button opens the video link from resources and stores
        // nothing, so the disclaimer returns.
        int secondAlert = preferences.getInt("SecondAlert", 0);

        //Avvertenze alert
        if (secondAlert == 0) {
            Constants.Type type = Constants.type;
            Constants.Type free = Constants.Type.FREE;


            View confirmDialogView = null;
            final CheckBox checkbox;

            confirmDialogView = View.inflate(CoreActivity.this, R.layout.checkbox, null);

            // The checkbox state is read only when Ok is pressed; its change listener does
            // nothing.
            checkbox = (CheckBox) confirmDialogView.findViewById(R.id.checkbox);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
            checkbox.setText(R.string.Nonmostrarepiu);
            checkbox.setTextSize(15);

            AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
            builder3.setTitle("INFO:");
            builder3.setMessage(R.string.avvertenze2)
                    .setView(confirmDialogView)
                    .setIcon(R.drawable.informazioni4)
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (checkbox.isChecked()) {
                                final SharedPreferences.Editor Salvasetting = preferences.edit();
                                Salvasetting.putInt("SecondAlert", 1);
                                Salvasetting.commit();
                            }
                            dialog.cancel();
                        }
                    })
                    .setNeutralButton(getString(R.string.VideoGuida), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(getString(R.string.YoutubeVideoLink)));
                            startActivity(intent);
                        }
                    })
                    .show();
        }

        // listView is bound only here. The slider and filter listeners registered earlier refilter
        // it, so they rely on firing after onCreate has finished.
        listView = (ListView) findViewById(R.id.listView1);
        CreaListaFiltrata("", listView);

        searchViewAlimento.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Every keystroke requeries the list. Apostrophes become '%' before the text reaches
            // the database query, for example "l'uovo" becomes "l%uovo". The result is kept in
            // KeySearch so slider changes reuse it. Returning false leaves the SearchView default
            // handling in place.
            public boolean onQueryTextChange(final String query) {
                String querylang = query;
                if (querylang.contains("'")) {
                    querylang = querylang.replace("'", "%");
                }
                KeySearch = querylang;
                CreaListaFiltrata(querylang, listView);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Fsel = Integer.parseInt(List_food_id.get(position));
                } catch (NumberFormatException e) {
                    Log.e("ERRORE", "03", e);
                }
                Cursor rs_meal_selected = mydb.getData(Fsel);
                DialogAddFood(rs_meal_selected);
            }
        });
    }

    /**
     * Turns an active credit off after 30 minutes. For example, with TS_Credit 1000 and now 2900
     * the delta is 1900, above 1800, so Credit becomes 0 in memory and in preferences. A credit of
     * 0 is left as it is.
     */
    private void UpdateCreditState() {
        final Long now = System.currentTimeMillis() / 1000;
        final Long Time_delta = now - TS_Credit;

        //Reset credit after 30'
        if (Time_delta > 1800 && Credit == 1) {
            Credit = 0;
            final SharedPreferences.Editor Salvasetting = preferences.edit();
            Salvasetting.putInt("Credit", 0);
            Salvasetting.commit();
        }
    }

    /**
     * Adds "*" to the options label when any protein switch is off or any per-block size differs
     * from 7, 9 or 3, so the user can see that non-default settings are in effect.
     */
    private void Aggiorna_Bottone_Opzioni_Asterisco() {
        if (PDCASSstate == 0 || VegProtstate == 0 || Custom_mB_P != 7f || Custom_mB_C != 9f || Custom_mB_G != 3f) {
            TxtOpzioni.setText((getString(R.string.opzioni)) + "*");
        } else {
            TxtOpzioni.setText(getString(R.string.opzioni));
        }
    }

    /**
     * Counts resumes in the FREE build. numeroesecuzioni keeps the value read before the
     * increment, so the fourth resume reads 3 and meets the threshold of 3 used by next() and
     * previous().
     */
    private void EsecuzioniLoadInterstitial(){
        try {
            numeroesecuzioni = preferences.getInt("NumeroEsecuzioniCore", 0);
            final SharedPreferences.Editor Salvasetting = preferences.edit();
            Salvasetting.putInt("NumeroEsecuzioniCore", numeroesecuzioni + 1);
            Salvasetting.commit();
            Log.d("Dev", "Esec" + numeroesecuzioni);
        } catch (Exception e) {
            Log.e("ERRORE", "Contatore+AdmobInterstitial");
        }
    }

    /**
     * Shows a one-time hint whose key and text come from TagPreferenza and NomeStringa. Ok stores
     * 1 under TagPreferenza as it is at click time, and the hint is not shown again for that key.
     * The parameter hides the field of the same name.
     */
    private void InstructionsAlert(SharedPreferences preferences) {
        String preference = TagPreferenza;
        int defaultValue = 0;
        int preferenceValue = preferences.getInt(preference, defaultValue);
        if (preferenceValue == 0) {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setTitle("INFO:");
            builder2.setMessage(NomeStringa)
                    .setIcon(R.drawable.informazioni4)
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            final SharedPreferences.Editor Salvasetting2 = preferences.edit();
                            Salvasetting2.putInt(TagPreferenza, 1);
                            Salvasetting2.commit();
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    /**
     * Rebuilds page one from the database. The result lists are indexed 0 ids, 1 names, 2 protein,
     * 3 carbohydrate, 4 fat, 5 kcal, all aligned by position. A new adapter is set each call, so
     * the scroll position resets. The KeySearch parameter hides the field.
     */
    private void CreaListaFiltrata(String KeySearch, ListView filtro) {
        list = new LinkedList();

        // Query for QueryWord and return AL of results
        ArrayList<ArrayList<String>> FoodList = mydb.getAllFoodssfiltered(KeySearch, Preferiti, SearchType, CompositionSliderPositionMin, CompositionSliderPositionMax);
        List_food_id = FoodList.get(0);
        ArrayList<String> FoodNameList = FoodList.get(1);
        ArrayList<String> Kcal_FoodList = FoodList.get(5);
        ArrayList<String> P_FoodList = FoodList.get(2);
        ArrayList<String> C_FoodList = FoodList.get(3);
        ArrayList<String> G_FoodList = FoodList.get(4);
        int size = List_food_id.size();

        list.clear();

        for (int i = 0; i < size; i++) {
            String foodname = FoodNameList.get(i);
            String kcal_food = Kcal_FoodList.get(i);
            String p_food = P_FoodList.get(i);
            String c_food = C_FoodList.get(i);
            String g_food = G_FoodList.get(i);

            Boolean meal_selected = false;
            // Marks a row as already in the meal. ListaIdCibiSel returns Integer and parseInt
            // returns int, so == unboxes and compares numbers, not references.
            for (int a = 0; a < ListaIdCibiSel.size(); a++) {
                if (ListaIdCibiSel.get(a) == Integer.parseInt(List_food_id.get(i))) {
                    meal_selected = true;
                    break;
                }
            }
            list.add(new Alimenti(foodname, p_food + "g", c_food + "g", g_food + "g", "", kcal_food, "", meal_selected));
        }
        ListAdapter listAdapter = new CustomAdapter(getApplicationContext(), R.layout.rowcustom, list);
        filtro.setAdapter(listAdapter);
    }

    /**
     * Central redraw of page two. It zeroes the totals, fetches macro values for the selected ids,
     * sums weighted values, builds rows with each food's kcal share, updates labels, zone colours
     * and block buttons, rebuilds the saved strings and moves the gauge. The returned lists must
     * line up by index with ListaIdCibiSel; index 6 holds the food version code.
     */
    private void WriteSelFoodList() {
        Txt_Btn_Calculator.setText(getString(R.string.AlimentiSelezionati) + " (" + Integer.toString(ListaIdCibiSel.size()) + ")");
        Txt_Btn_Calculator.setTextColor(Color.parseColor("#FFB2F565"));

        list = new LinkedList();
        tp = 0.0f;
        tc = 0.0f;
        tg = 0.0f;
        tbp = 0.0f;
        tbc = 0.0f;
        tbg = 0.0f;
        tk = 0.0f;
        rappP_C = 0.0f;
        expG = 0.0f;

        list.clear();

        ArrayList<ArrayList<String>> FoodList = mydb.getAllComponetsFoods(ListaIdCibiSel);

        ArrayList<String> FoodNameList = FoodList.get(1);
        ArrayList<String> Kcal_FoodList = FoodList.get(5);
        ArrayList<String> P_FoodList = FoodList.get(2);
        ArrayList<String> C_FoodList = FoodList.get(3);
        ArrayList<String> G_FoodList = FoodList.get(4);
        ArrayList<String> VerFoodList = FoodList.get(6);

        for (int i = 0; i < ListaIdCibiSel.size(); i++) {
            float Conversione = 1f;

            String p_food_temp = P_FoodList.get(i);
            String c_food_temp = C_FoodList.get(i);
            String g_food_temp = G_FoodList.get(i);
            String k_food_temp = Kcal_FoodList.get(i);
            String ver_food_temp = VerFoodList.get(i);

            // A row with any empty field adds nothing to the totals. retry counts such rows in a
            // row, and a complete row sets it back to 0.
            if ("".equals(p_food_temp) || "".equals(c_food_temp) || "".equals(g_food_temp) || "".equals(k_food_temp) || "".equals(ver_food_temp)) {
                retry++;
                Log.e("ERRORE", "05:" + retry, null);
                if (retry >= 4) {
                    Log.e("ERRORE", "06:" + retry, null);
                }
            } else {
                retry = 0;

                int ver_food_code = 0;
                try {
                    // If the version text does not parse, Conversione stays at 1 and the code
                    // counts as 0, so that food's protein is left unscaled.
                    ver_food_code = Integer.parseInt(ver_food_temp);
                    Conversione = Ty2Pdcass.Conversion(ver_food_code);
                } catch (NumberFormatException e) {
                    retry2++;
                    if (retry2 >= 4) {
                        Log.e("ERRORE", "04", null);
                    }
                }
                retry2 = 0;

                // Values may use a decimal comma, such as "12,5", which parseFloat would reject,
                // so the comma is turned into a dot first.
                String p_food_tempRpls = p_food_temp.replace(',', '.');
                float p_food_temp_float = Float.parseFloat(p_food_tempRpls);
                // Protein rules: both switches 1 scales by Conversione; PDCASS 1 with VEGPROT 0
                // zeroes protein for version codes 5 and up except 99 and scales the rest; both 0
                // zeroes the same codes and leaves the rest unscaled; PDCASS 0 with VEGPROT 1 uses
                // raw protein.
                if (PDCASSstate == 1 && VegProtstate == 1) {
                    p_food_temp_float = p_food_temp_float * Conversione;
                }

                if (PDCASSstate == 1 && VegProtstate == 0) {
                    if (ver_food_code >= 5 && ver_food_code != 99) {
                        p_food_temp_float = 0;
                    } else {
                        p_food_temp_float = p_food_temp_float * Conversione;
                    }
                }

                if (PDCASSstate == 0 && VegProtstate == 0) {
                    if (ver_food_code >= 5 && ver_food_code != 99) {
                        p_food_temp_float = 0;
                    }
                }

                // Values are per 100 g, so they are scaled by weight / 100, with the cast avoiding
                // integer division. With 150 g of a food with 20 g protein per 100 g, 20 × 1.5 =
                // 30 g, and with 7 g per block tbp = 30 / 7 ≈ 4.29.
                float Ppesosel = (float) ListaPesiSel.get(i) / 100;
                tp = tp + p_food_temp_float * Ppesosel;
                // Block counts are recomputed from the running totals at every row, so they hold
                // the final values once the loop ends.
                tbp = tp / Custom_mB_P;

                String c_food_tempRpls = c_food_temp.replace(',', '.');
                float c_food_temp_float = Float.parseFloat(c_food_tempRpls);
                tc = tc + c_food_temp_float * Ppesosel;
                tbc = tc / Custom_mB_C;

                String g_food_tempRpls = g_food_temp.replace(',', '.');
                float g_food_temp_float = Float.parseFloat(g_food_tempRpls);
                tg = tg + g_food_temp_float * Ppesosel;
                tbg = tg / Custom_mB_G;

                String k_food_tempRpls = k_food_temp.replace(',', '.');
                float k_food_temp_float = Float.parseFloat(k_food_tempRpls);
                tk = tk + k_food_temp_float * Ppesosel;

            }
        }

        // Second pass for the rows, which needs tk from the first pass. A food with 200 kcal per
        // 100 g at 50 g gives 200 / (100 / 50) = 100 kcal, and with tk 400 its share shows as
        // "25%". With tk 0 the ratio is not finite. Rows with empty fields are left out.
        for (int i = 0; i < ListaIdCibiSel.size(); i++) {
            String foodname = FoodNameList.get(i);
            String kcal_food = Kcal_FoodList.get(i);
            String p_food = P_FoodList.get(i);
            String c_food = C_FoodList.get(i);
            String g_food = G_FoodList.get(i);

            if ("".equals(foodname) || "".equals(kcal_food) || "".equals(p_food) || "".equals(c_food) || "".equals(g_food)) {
                retry++;
                Log.e("ERRORE", "05:" + retry, null);
                if (retry >= 4) {
                    Log.e("ERRORE", "06:" + retry, null);
                }
            } else {
                retry = 0;
                retry2 = 0;

                String k_food_temp_diecizona = kcal_food;
                k_food_temp_diecizona = k_food_temp_diecizona.replace(',', '.');
                float PorzioneDefault = 100;
                float PesoSel = ListaPesiSel.get(i);
                float k_food_temp_float_diecizona = Float.parseFloat(k_food_temp_diecizona) / (PorzioneDefault / PesoSel);
                float TotKcals_diecizona = tk;
                float Rapp_diecizona = k_food_temp_float_diecizona / TotKcals_diecizona;
                float Perc_diecizona = Rapp_diecizona * 100;
                String Perc_diecizona1p = String.format("%.0f", Perc_diecizona);

                String name = foodname;
                if (storedUNITstate == 1) {//oz
                    String weight = kToLbs(ListaPesiSel.get(i));
                    list.add(new Alimenti(name, p_food + "g", c_food + "g", g_food + "g", weight + " oz", "", Perc_diecizona1p + "%", false));
                } else { //g
                    list.add(new Alimenti(name, p_food + "g", c_food + "g", g_food + "g", Integer.toString(ListaPesiSel.get(i)) + " g", "", Perc_diecizona1p + "%", false));
                }
            }
        }

        // Each macro total is shown in grams with one decimal, or through kToLbs when the unit
        // setting is 1.
        if (storedUNITstate == 1) {//oz
            String tpprint = kToLbs(tp);
            text_tp.setText(getString(R.string.ProteineSymb) + tpprint + "oz");
        } else {
            String tpprint = String.format("%.1f", tp);
            text_tp.setText(getString(R.string.ProteineSymb) + tpprint + "g");
        }

        String tbpprint;
        // Block counts below 10 keep one decimal and larger ones none: 4.29 shows "4.3", 12.6
        // shows "13".
        if (tbp < 10) {
            tbpprint = String.format("%.1f", tbp);
        } else {
            tbpprint = String.format("%.0f", tbp);
        }
        text_tbp.setText(tbpprint);

        if (storedUNITstate == 1) { //oz
            String tcprint = kToLbs(tc);
            text_tc.setText(getString(R.string.CarboidratiSymbol) + tcprint + "oz");
        } else {
            String tcprint = String.format("%.1f", tc);
            text_tc.setText(getString(R.string.CarboidratiSymbol) + tcprint + "g");
        }
        String tbcprint;
        if (tbc < 10) {
            tbcprint = String.format("%.1f", tbc);
        } else {
            tbcprint = String.format("%.0f", tbc);
        }
        text_tbc.setText(tbcprint);

        if (storedUNITstate == 1) {//oz
            String tgprint = kToLbs(tg);
            text_tg.setText(getString(R.string.GrassiSymbol) + tgprint + "oz");
        } else {
            String tgprint = String.format("%.1f", tg);
            text_tg.setText(getString(R.string.GrassiSymbol) + tgprint + "g");
        }

        String tbgprint;
        if (tbg < 10) {
            tbgprint = String.format("%.1f", tbg);
        } else {
            tbgprint = String.format("%.0f", tbg);
        }
        text_tbg.setText(tbgprint);

        String tkprint = String.format("%.0f", tk);
        text_tk.setText("Kcal: " + tkprint);

        // Float division gives no exception on zero: with tc 0 and tp above 0 the ratio is
        // infinite, so it shows "---" and the too-much-protein warning. With an empty meal both
        // totals are 0, the ratio is NaN, every comparison below is false, the label reads "P/C:
        // NaN" and the in-zone branch runs.
        rappP_C = tp / tc;
        expG = (tbp + tbc) / 2;

        if (rappP_C > 10) {
            text_p_c.setText("---");
        } else {
            String rappP_Cprint = String.format("%.2f", rappP_C);
            text_p_c.setText("P/C: " + rappP_Cprint);
        }

        // The meal counts as in zone when 0.6 ≤ P/C ≤ 1. For example tp 30 and tc 36 give 0.83.
        // Above 1 or below 0.6, all four circles turn to their warning drawables.
        if (rappP_C > 1) {
            text_warning.setText(R.string.TroppeProteine);
            text_warning.setTextColor(Color.parseColor("#d20800"));
            cerchio_p.setBackgroundResource(R.drawable.cerchio_p_y);
            cerchio_c.setBackgroundResource(R.drawable.cerchio_c_y);
            cerchio_g.setBackgroundResource(R.drawable.cerchio_g_y);
            cerchio_blocchi.setBackgroundResource(R.drawable.cerchio_blocchi_pasto_y);
        } else {
            if (rappP_C < 0.6) {
                text_warning.setText(R.string.TroppiCarboidrati);
                text_warning.setTextColor(Color.parseColor("#d20800"));
                cerchio_p.setBackgroundResource(R.drawable.cerchio_p_y);
                cerchio_c.setBackgroundResource(R.drawable.cerchio_c_y);
                cerchio_g.setBackgroundResource(R.drawable.cerchio_g_y);
                cerchio_blocchi.setBackgroundResource(R.drawable.cerchio_blocchi_pasto_y);
            } else {
                text_warning.setTextColor(Color.parseColor("#009c09"));
                cerchio_p.setBackgroundResource(R.drawable.cerchio_p);
                cerchio_c.setBackgroundResource(R.drawable.cerchio_c);
                cerchio_blocchi.setBackgroundResource(R.drawable.cerchio_blocchi_pasto);
                String zonanocol = getString(R.string.In_Zona);
                text_warning.setText(zonanocol);
                // Fat is checked against the mean of protein and carbohydrate blocks: with tbp
                // 4.29 and tbc 4 the expected value is 4.14, and tbg 3.9 differs by -0.24, inside
                // ±0.4, so the fat circle stays normal.
                if (tbg - expG > 0.4 || tbg - expG < -0.4) {
                    cerchio_g.setBackgroundResource(R.drawable.cerchio_g_y);
                    text_warning.setText(R.string.In_Zona_no_grassi);
                } else {
                    cerchio_g.setBackgroundResource(R.drawable.cerchio_g);
                    text_warning.setText(getString(R.string.In_Zona));
                }
            }
        }

        // Meal size in blocks, the mean of protein and carbohydrate blocks. BlocchiDec and
        // BlocchiDec01 divide by it. The full-block decrease is disabled at 1.7 or less, the
        // tenth-block decrease at 1 or less.
        Bpasto = (tbp + tbc) / 2;
        String Bpastoprint = String.format("%.1f", Bpasto);
        BlocchiPasto.setText(Bpastoprint);

        if (Bpasto <= 1.7) {
            BtnBlocchiDec.setImageResource(R.drawable.down_grey);
            BtnBlocchiDec.setClickable(false);
        } else {
            BtnBlocchiDec.setImageResource(R.drawable.down_blue);
            BtnBlocchiDec.setClickable(true);
        }

        if (Bpasto <= 1) {
            BtnBlocchiDec01.setImageResource(R.drawable.down_grey);
            BtnBlocchiDec01.setClickable(false);
        } else {
            BtnBlocchiDec01.setImageResource(R.drawable.down_blue);
            BtnBlocchiDec01.setClickable(true);
        }

        adapter2 = new CustomAdapter2(this, R.layout.rowcustom2, list);
        listView2.setAdapter(adapter2);

        // Rebuilds the strings that onPause and onSaveInstanceState store: ids [12, 40] with
        // weights [150, 50] become ",12,40" and ",150,50"; an empty meal gives "".
        TempCibiSel = "";
        TempPesiSel = "";
        if (ListaIdCibiSel.size() != 0) {
            for (int i = 0; i < ListaIdCibiSel.size(); i++) {
                TempCibiSel = TempCibiSel + "," + Integer.toString(ListaIdCibiSel.get(i));
                TempPesiSel = TempPesiSel + "," + Integer.toString(ListaPesiSel.get(i));
            }
        }
        // Restores the scroll position that the weight handlers recorded before calling this
        // method, so the edited row stays in view.
        listView2.setSelectionFromTop(index, top);

        try {
            // Each block of difference between carbohydrate and protein is 67.5 degrees. Equal
            // blocks give -90, two more protein blocks give -225, and two more carbohydrate blocks
            // give 45, the gauge limits.
            targetgauge = ((((tbc - tbp + 2) * 67.5)) - 225) ;
            startUpdate();
        } catch (Exception e) {
            Log.e("ERRORE", "Launching Gauge Update");
            e.printStackTrace();
        }
    }//WriteSelFoodList CLOSE

    /**
     * Records the position and redraws; nothing is removed from the selection here. cancella is
     * the handler that removes a food.
     */
    public boolean BntDelPremuto(int currentSelectedPosDelBnt) {
        this.IdBntDelPremuto = currentSelectedPosDelBnt;
        WriteSelFoodList();
        return true;
    }

    /**
     * Moves to the meal page with left-sliding animations, first showing the third hint if it has
     * not been dismissed. In the FREE build an interstitial is shown once the resume counter has
     * reached 3.
     */
    public void next(View view) {
        this.TagPreferenza = "ThirdInstruction";
        this.NomeStringa = R.string.istruzioni3;
        InstructionsAlert(preferences);
        vf.setInAnimation(CoreActivity.inFromRightAnimation());
        vf.setOutAnimation(CoreActivity.outToLeftAnimation());
        vf.showNext();

        if (Constants.type == Constants.Type.FREE) {
            if (numeroesecuzioni >= 3) {
                displayInterstitial();
            }
        }
    }

    /**
     * Returns to the food list with right-sliding animations; the interstitial rule is the same as
     * in next().
     */
    public void previous(View view) {
        vf.setInAnimation(CoreActivity.inFromLeftAnimation());
        vf.setOutAnimation(CoreActivity.outToRightAnimation());
        vf.showPrevious();

        if (Constants.type == Constants.Type.FREE) {
            if (numeroesecuzioni >= 3) {
                displayInterstitial();
            }
        }
    }


    /**
     * Returns true without inflating a menu, so no option items are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Dati x salvare il pasto corrente
    private int idDinner[] = {0, 0};

    public void homepage(View view) {
        Intent intent = new Intent(getApplicationContext(), HomePage.class);
        // CLEAR_TOP removes activities above an existing HomePage in the task, so HomePage is
        // reached without stacking a new copy over this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * An empty meal cannot be saved. Modes 3 and 4 ask whether to overwrite the dinner with id
     * idDinner[0]; any other mode opens the new-meal dialog.
     */
    public void AddDinner(View view) {

        if (ListaIdCibiSel.size() == 0) {
            Toast.makeText(CoreActivity.this, R.string.PastoSenzaAlimenti, Toast.LENGTH_SHORT).show();
        } else {
            if (idDinner[1] != 3 && idDinner[1] != 4) {
                DialogSaveNewDinner();
            } else {
                AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
                Cursor tempDinner = mydb.getDataDinner(idDinner[0]);
                tempDinner.moveToFirst();
                String nomepastolocal = tempDinner.getString(tempDinner.getColumnIndex("namedinn"));
                if (!tempDinner.isClosed()) {
                    tempDinner.close();
                }
                builder3.setTitle(R.string.Sovrascrivere_q);
                builder3.setMessage(getString(R.string.Vuoi_sovrascrivere_pasto) + " " + nomepastolocal + "?");
                builder3.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String tmpFoodidlist = "", tmpPesiSel = "";
                        // Lists are written with a trailing comma, as in "12,40," and "150,50,",
                        // the form that onCreate splits when the meal is loaded back.
                        for (int i = 0; i < ListaIdCibiSel.size(); i++) {
                            tmpFoodidlist += String.valueOf(ListaIdCibiSel.get(i)) + ",";
                            tmpPesiSel += String.valueOf(ListaPesiSel.get(i)) + ",";
                        }
                        mydb.updateDinner2(idDinner[0], null, tmpFoodidlist, tmpPesiSel, null, null);
                        Toast.makeText(CoreActivity.this, R.string.PastoSalvatoCorrettamente, Toast.LENGTH_SHORT).show();
                        getIntent().removeExtra("idDinner");

                        // After an overwrite in mode 3, MenuPlanner is opened and activities above
                        // it are cleared; mode 4 stays on this screen.
                        if (idDinner[1] == 3) {
                            Intent intent = new Intent(getApplicationContext(), MenuPlanner.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        dialog.cancel();
                    }
                });

                builder3.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setNeutralButton(R.string.No_crea_nuovo_pasto, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DialogSaveNewDinner();
                        dialog.cancel();
                    }
                });
                builder3.show();
            }
        }
    }

    /**
     * TipoPasto is reset to 0 to match the item preselected in the list. The builder's buttons
     * close the dialog after any click, so with an empty name the toast appears and the dialog
     * still closes.
     */
    private void DialogSaveNewDinner() {
        TipoPasto = 0;
        LayoutInflater li = LayoutInflater.from(this);
        View confirmDialogView = li.inflate(R.layout.dialog_save_dinner, null);
        int theme = R.style.AlertDialogTheme;
        ContextThemeWrapper themedContext = new ContextThemeWrapper(this, theme);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(themedContext);

        final EditText userInput = (EditText) confirmDialogView.findViewById(R.id.editTextDialogUserInput);
        final CharSequence pastichoice[] = new CharSequence[]{getString(R.string.pranzo), getString(R.string.spuntino), getString(R.string.colazione)};

        builder.setCancelable(false).setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (userInput.getText().toString().matches("")) {
                    Toast.makeText(CoreActivity.this, R.string.InserireNomePasto, Toast.LENGTH_SHORT).show();
                } else {
                    String tmpFoodidlist = "", tmpPesiSel = "";
                    for (int i = 0; i < ListaIdCibiSel.size(); i++) {
                        tmpFoodidlist += String.valueOf(ListaIdCibiSel.get(i)) + ",";
                        tmpPesiSel += String.valueOf(ListaPesiSel.get(i)) + ",";
                    }
                    // The date text uses the device's default locale format, so stored strings can
                    // differ between devices.
                    DateFormat dateFormat = DateFormat.getDateTimeInstance();
                    Calendar cal = Calendar.getInstance();
                    String date = dateFormat.format(cal.getTime());
                    mydb.insertDinner(userInput.getText().toString(), tmpFoodidlist, tmpPesiSel, date, Integer.toString(TipoPasto));
                    Toast.makeText(CoreActivity.this, R.string.PastoSalvatoCorrettamente, Toast.LENGTH_SHORT).show();

                    // In mode 3 the id returned by getLastIdDinner is taken as the new meal's id
                    // and sent to MenuPlanner as the pair {previous dinner id, new id} under
                    // "UpdateMenu".
                    if (idDinner[1] == 3) {

                        Integer NewIdDinner = mydb.getLastIdDinner();
                        int[] UpdateMenu = new int[]{idDinner[0], NewIdDinner};

                        Bundle bundle = new Bundle();
                        bundle.putIntArray("UpdateMenu", UpdateMenu);
                        bundle.putString("newMP", "NA");

                        Intent intent = new Intent(getApplicationContext(), MenuPlanner.class);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        }).setView(confirmDialogView).setSingleChoiceItems(pastichoice, 0, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                TipoPasto = which;
            }
        }).setNegativeButton(R.string.Cancella, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setNeutralButton(R.string.Salva_come_alimento, new android.content.DialogInterface.OnClickListener() {
            // Stores the whole meal as one food, with values per 100 g of total weight. tp 30 over
            // a total of 200 g gives 15.0.
            public void onClick(DialogInterface dialog, int which) {
                if (userInput.getText().toString().matches("")) {
                    Toast.makeText(CoreActivity.this, R.string.InserireNomePasto, Toast.LENGTH_SHORT).show();
                } else {
                    float PesoTotale = 0;
                    for (int i = 0; i < ListaIdCibiSel.size(); i++) {
                        PesoTotale += Float.parseFloat(String.valueOf(ListaPesiSel.get(i)));
                    }
                    // String.format follows the default locale and may write "15,0"; the comma is
                    // turned into a dot so parseFloat accepts it.
                    String testoP = String.format("%.1f", tp / PesoTotale * 100).replaceAll(",", ".");
                    String testoC = String.format("%.1f", tc / PesoTotale * 100).replaceAll(",", ".");
                    String testoG = String.format("%.1f", tg / PesoTotale * 100).replaceAll(",", ".");
                    String testoK = String.format("%.1f", tk / PesoTotale * 100).replaceAll(",", ".");

                    float p = Float.parseFloat(testoP);
                    float c = Float.parseFloat(testoC);
                    float g = Float.parseFloat(testoG);
                    float k = Float.parseFloat(testoK);
                    mydb.insertFood(userInput.getText().toString(), Float.toString(p), Float.toString(c), Float.toString(g), Float.toString(k), "99", "1", "99", "0", "50", "");
                    Toast.makeText(CoreActivity.this, R.string.AlimInsCorr, Toast.LENGTH_LONG).show();
                    dialog.cancel();
                }
            }
        });
        builder.show();
    }

    /**
     * The tag holds the row position. Because it is unboxed to int, remove selects the by-index
     * overload, not the remove-by-value one. Page one is then rebuilt with an empty key so the
     * removed food loses its mark, and the search text is cleared to match.
     */
    public void cancella(View view) {
        int currentSelectedPosDelBnt = (Integer) view.getTag();
        ListaIdCibiSel.remove(currentSelectedPosDelBnt);
        ListaPesiSel.remove(currentSelectedPosDelBnt);
        WriteSelFoodList();
        CreaListaFiltrata("", listView);
        searchViewAlimento.setQuery("", false);
        searchViewAlimento.clearFocus();
    }

    /**
     * Adds 1 g. The first visible row and its pixel offset are saved before the redraw, so
     * WriteSelFoodList can scroll back to the same place.
     */
    public void inc1(View view) {
        int currentSelectedPosition = (Integer) view.getTag();
        ListaPesiSel.set(currentSelectedPosition, ListaPesiSel.get(currentSelectedPosition) + 1);
        index = listView2.getFirstVisiblePosition();
        View v = listView2.getChildAt(0);
        top = (v == null) ? 0 : (v.getTop() - listView2.getPaddingTop());
        WriteSelFoodList();
    }

    public void inc10(View view) {
        int currentSelectedPosition = (Integer) view.getTag();
        ListaPesiSel.set(currentSelectedPosition, ListaPesiSel.get(currentSelectedPosition) + 10);
        index = listView2.getFirstVisiblePosition();
        View v = listView2.getChildAt(0);
        top = (v == null) ? 0 : (v.getTop() - listView2.getPaddingTop());
        WriteSelFoodList();
    }

    /**
     * Only weights above 1 g are lowered, so a weight never goes below 1 g.
     */
    public void dec1(View view) {
        int currentSelectedPosition = (Integer) view.getTag();
        if (ListaPesiSel.get(currentSelectedPosition) > 1) {
            ListaPesiSel.set(currentSelectedPosition, ListaPesiSel.get(currentSelectedPosition) - 1);
            index = listView2.getFirstVisiblePosition();
            View v = listView2.getChildAt(0);
            top = (v == null) ? 0 : (v.getTop() - listView2.getPaddingTop());
            WriteSelFoodList();
        }
    }

    /**
     * Only weights above 10 g are lowered, so 11 g becomes 1 g, while 10 g and below are left as
     * they are.
     */
    public void dec10(View view) {
        int currentSelectedPosition = (Integer) view.getTag();
        if (ListaPesiSel.get(currentSelectedPosition) > 10) {
            ListaPesiSel.set(currentSelectedPosition, ListaPesiSel.get(currentSelectedPosition) - 10);
            index = listView2.getFirstVisiblePosition();
            View v = listView2.getChildAt(0);
            top = (v == null) ? 0 : (v.getTop() - listView2.getPaddingTop());
            WriteSelFoodList();
        }
    }

    /**
     * Replaces the weight with the typed value rather than adding it. An empty field shows a
     * toast. Text that fails to parse is logged, the weight stays as it was, and the redraw still
     * runs. The soft keyboard is asked to open with the dialog.
     */
    public void incxx(View view) {
        int currentSelectedPosition = (Integer) view.getTag();

        final int position = currentSelectedPosition;
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_peso, null);

        int theme = R.style.AlertDialogTheme;
        ContextThemeWrapper themedContext = new ContextThemeWrapper(this, theme);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(themedContext);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

        builder.setCancelable(false).setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (userInput.getText().toString().matches("")) {
                    Toast.makeText(CoreActivity.this, R.string.Valore_non_consentito, Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                } else {
                    String peso = userInput.getText().toString();
                    try {
                        ListaPesiSel.set(position, Integer.parseInt(peso));
                    } catch (NumberFormatException e) {
                        Log.e("ERRORE", "01", e);
                    }
                    index = listView2.getFirstVisiblePosition();
                    View v = listView2.getChildAt(0);
                    top = (v == null) ? 0 : (v.getTop() - listView2.getPaddingTop());
                    WriteSelFoodList();
                }
            }
        }).setView(promptsView).setNegativeButton(R.string.Cancella, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    public void reset(View view) {
        Reset();
    }

    /**
     * Empties both lists and redraws, which also sets the saved strings to "", then starts
     * CoreActivity again with CLEAR_TOP.
     */
    private void Reset() {
        ListaIdCibiSel.clear();
        ListaPesiSel.clear();
        retry = 0;
        retry2 = 0;

        WriteSelFoodList();
        Intent intent = new Intent(getApplicationContext(), CoreActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Builds plain text with one "name 150g" line per food, then the block totals to one decimal
     * and tk as an unformatted float, and opens the system share chooser. Any failure, including a
     * food id with no row, is logged and nothing is shared.
     */
    public void condividi() {
        mail = "";

        try {
            for (int i = 0; i < ListaIdCibiSel.size(); i++) {
                Cursor temp_dieta = mydb.getData(ListaIdCibiSel.get(i));
                temp_dieta.moveToFirst();
                String name = temp_dieta.getString(temp_dieta.getColumnIndex("name"));
                mail = mail + name + " " + String.valueOf(ListaPesiSel.get(i)) + "g" + "\n";
                if (!temp_dieta.isClosed()) {
                    temp_dieta.close();
                }
            }

            mail = mail + "\n" + getString(R.string.Blocchetti_Proteine) + String.format("%.1f", tbp) + "\n" + getString(R.string.Blocchetti_Carboidrati) + String.format("%.1f", tbc) + "\n" + getString(R.string.Blocchetti_Grassi) + String.format("%.1f", tbg) + "\n" + "Tot. Kcal: " + tk;

            Intent Email = new Intent(Intent.ACTION_SEND);
            Email.setType("text/plain");
            Email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Pasto_dieta_zona));

            if (Constants.type == Constants.Type.FREE) {
                Email.putExtra(Intent.EXTRA_TEXT, mail + getString(R.string.Pasto_elaborato_con_free));
            }
            if (Constants.type == Constants.Type.PRO) {
                Email.putExtra(Intent.EXTRA_TEXT, mail + getString(R.string.Pasto_elaborato_con_pro));
            }
            startActivity(Intent.createChooser(Email, "Share via..."));
        } catch (Exception e) {
            Log.e("ERRORE", "Condividi Pasto");
            e.printStackTrace();
        }
    }

    /**
     * In the FREE build it shows the upgrade prompt. Otherwise it toggles the block editing bar:
     * opening it enlarges the label by 15%, for example 40 px to 46 px, and closing it restores
     * the size from the dimension resource.
     */
    public void opzioni_blocchi(View view) {
        if (Constants.type == Constants.Type.FREE) {
            Paga_Stronzo();
        } else {
            float dimensions_top_menu = getResources().getDimension(R.dimen.Txt_size_icon_top_bar);
            float dimensions_top_menu_activated;
            View somma_bloc = findViewById(R.id.edit_block_number_bar);

            if (somma_bloc.getVisibility() == View.GONE) {
                dimensions_top_menu_activated = TxtBlocchi.getTextSize();
                TxtBlocchi.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(dimensions_top_menu_activated + dimensions_top_menu_activated * 15 / 100));
                TxtBlocchi.setVisibility(View.VISIBLE);
                somma_bloc.setVisibility(View.VISIBLE);
            } else {
                TxtBlocchi.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions_top_menu);
                somma_bloc.setVisibility(View.GONE);
            }
            Aggiorna_Bottone_Opzioni_Asterisco();
        }
    }

    /**
     * Toggles three floating buttons and enlarges or restores the options label as in
     * opzioni_blocchi. The three click listeners are set again on each call, which replaces the
     * earlier ones.
     */
    public void opzioni(View view) {
        FloatingActionButton option_fab_2 = (FloatingActionButton) findViewById(R.id.QrCodeMenuFb);
        FloatingActionButton option_fab_3 = (FloatingActionButton) findViewById(R.id.ExportTxt);
        FloatingActionButton option_fab_1 = (FloatingActionButton) findViewById(R.id.SettingsFb);
        ImageButton OptionMeal = (ImageButton) findViewById(R.id.BtnOptionMeal);

        float dimensions_top_menu = getResources().getDimension(R.dimen.Txt_size_icon_top_bar);
        float dimensions_top_menu_activated;

        if (option_fab_2.getVisibility() == View.GONE) {
            option_fab_2.show();
            option_fab_3.show();
            option_fab_1.show();

            dimensions_top_menu_activated = TxtOpzioni.getTextSize();
            TxtOpzioni.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(dimensions_top_menu_activated + dimensions_top_menu_activated * 15 / 100));
        } else {
            TxtOpzioni.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions_top_menu);
            option_fab_2.hide();
            option_fab_3.hide();
            option_fab_1.hide();
        }
        if (option_fab_2 != null) {
            option_fab_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CoreActivity.this);
                    builder.setTitle("QRcode");
                    builder.setMessage(R.string.QrCodeAlertDialog1);
                    builder.setPositiveButton(getString(R.string.crea_qr), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // A QR code can only be created from a non-empty meal. Both read
                            // options lead to the upgrade prompt in the FREE build.
                            if (ListaIdCibiSel.size() == 0) {
                                Toast.makeText(CoreActivity.this, R.string.FoodListEmptyError, Toast.LENGTH_LONG).show();
                                dialog.cancel();
                            } else {
                                Intent intent = new Intent(getApplicationContext(), Qrcode_gen.class);
                                startActivity(intent);
                            }
                        }
                    });

                    builder.setNegativeButton(getString(R.string.leggi_qr_foto), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (Constants.type == Constants.Type.FREE) {
                                Paga_Stronzo();
                            } else {
                                Intent intent = new Intent(getApplicationContext(), Qrcode_photo.class);
                                startActivity(intent);
                                dialog.cancel();
                            }
                        }
                    });

                    builder.setNeutralButton(getString(R.string.leggi_qr_file), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (Constants.type == Constants.Type.FREE) {
                                Paga_Stronzo();
                            } else {
                                Intent intent = new Intent(getApplicationContext(), Qrcode_file.class);
                                startActivity(intent);
                                dialog.cancel();
                            }
                        }
                    });
                    builder.show();
                }
            });
        }

        if (option_fab_3 != null) {
            option_fab_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    condividi();
                }
            });
        }

        if (option_fab_1 != null) {
            option_fab_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_HISTORY keeps Impostazioni off the back stack, and finish() ends this
                    // screen, so the meal carries over only through the strings onPause writes to
                    // preferences.
                    Intent intent = new Intent(getApplicationContext(), Impostazioni.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    //Paga stronzo
    private void Paga_Stronzo() {
        // Offers the pro version and opens its store page on "yes"; any exception from
        // startActivity is ignored silently.
        AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
        builder3.setTitle(getString(R.string.Versione_pro));
        builder3.setMessage(getString(R.string.Ver_pro_richiesta));
        builder3.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.obtatec.dieta_zona_pro"));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        builder3.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder3.show();
    }

    /**
     * In the FREE build it shows the upgrade prompt. Otherwise it shows an instructions dialog on
     * opening, until its checkbox has been ticked once, then toggles the filter bar. Closing the
     * bar restores the 999 value, resets the slider thumbs to 0..100 and reloads the list without
     * search text.
     */
    public void RicercaAvanzata(View view) {

        if (Constants.type == Constants.Type.FREE) {
            Paga_Stronzo();
        } else {

            int preference = preferences.getInt("RicercaAvanzataAlert", 0);
            final View Functional_bar_1_state = findViewById((R.id.Functional_bar_1));

            if (preference == 0 && Functional_bar_1_state.getVisibility() == View.GONE) {
                final Dialog dialog;
                if (Build.VERSION.SDK_INT >= 21) {
                    dialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog);
                } else {
                    dialog = new Dialog(this);
                }
                dialog.setContentView(R.layout.dialog_custom_istruzioni_filtra_pc);
                dialog.setTitle(getString(R.string.P_C_instuzioni_title));

                final CheckBox checkboxReaded = (CheckBox) dialog.findViewById(R.id.checkboxReaded);

                Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkboxReaded.isChecked()) {
                            SharedPreferences.Editor Salvasetting = preferences.edit();
                            Salvasetting.putInt("RicercaAvanzataAlert", 1);
                            Salvasetting.commit();
                            dialog.cancel();
                        } else {
                            dialog.cancel();
                        }
                    }
                });
                dialog.show();
            }

            final View Functional_bar = findViewById((R.id.Functional_bar_1));
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            if (Functional_bar.getVisibility() == View.GONE) {
                BtnFiltra.setTextSize(12f);
                Functional_bar.setVisibility(View.VISIBLE);
                searchViewAlimento.clearFocus();

            } else {
                BtnFiltra.setTextSize(10f);
                Functional_bar.setVisibility(View.GONE);
                CompositionSliderPositionMin = 999;
                CompositionSliderPositionMax = 999;
                rangeSeekbar.setSelectedMaxValue(100);
                rangeSeekbar.setSelectedMinValue(0);
                CreaListaFiltrata("", listView);
            }
        }
    }

    /**
     * Takes grams and returns pounds and ounces as "lb:oz", or only ounces below one pound. 150 g
     * gives 0.3307 lb, so 0 whole pounds and 0.3307 × 16 = 5.29 oz, returned as "5.29". 1000 g
     * gives 2.2046 lb, returned as "2:3.27". Ounces follow the default locale, so a decimal comma
     * can appear.
     */
    public String kToLbs(float grams) {
        /* Kg conversion logic*/
        float lbs = (float) (grams / 0.45359237 / 1000.0);

        /* First part before comma*/
        float lbs_round = (float) Math.floor(lbs);
        int lbs_int = Math.round(lbs_round);

        /* Second part after comma*/
        float lbs_dec = (lbs - lbs_round) * 16;
        String ozt = String.format("%.2f", lbs_dec);

        String str_lbs = Integer.toString(lbs_int);

        if (lbs_int == 0) {
            str_lbs = ozt;
        } else {
            str_lbs = str_lbs + ":" + ozt;
        }
        return str_lbs;
    }

    /**
     * Works out how many one-degree steps separate the needle from targetgauge, truncating, so
     * 67.5 gives 67. It uses 0 steps when the needle already sits at -225 and must go lower, or at
     * 45 and must go higher, and caps the count at 300.
     */
    private void startUpdate() {

        int step = 0;

        if (degree - targetgauge > 0) {
            GaugeTargetStep = (int) (degree - targetgauge);
            if (degree == -225f) {
                GaugeTargetStep = step;
            }
        } else {
            GaugeTargetStep = (int) (targetgauge - degree);
            if (degree == 45f) {
                GaugeTargetStep = step;
            }
        }
        if (GaugeTargetStep > 300) {
            GaugeTargetStep = 300;
        }

        // Each step posts a UI-thread update and then sleeps 8 ms, so a 90-degree move takes about
        // 720 ms. The runnable reads targetgauge when it runs, so a later redraw changes the
        // direction of pending steps. Every call starts its own thread.
        new Thread() {
            public void run() {
                for (int i = 0; i < GaugeTargetStep; i++) {
                    try {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The needle moves one degree toward the target and never beyond
                                // the -225 to 45 range. The view is only updated while the angle
                                // is below 45.
                                if ((degree < targetgauge) && degree < 45f) {
                                    degree++;
                                }
                                if ((degree > targetgauge) && degree > -225f) {
                                    degree--;
                                }
                                if (degree < 45f) {
                                    gaugeView.setRotateDegree(degree);
                                }
                            }
                        });
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        Log.e("ERRORE", "Gauge Update");
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
    /**
     * Set only by the load callback in onCreate and cleared once shown, so at most one
     * interstitial is shown per creation of this activity.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * In the FREE build it counts the resume, expires the credit and resumes the banner. The three
     * block sizes are read again here so settings saved elsewhere take effect before the redraw.
     * The protein switches and unit are read only in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (Constants.type == Constants.Type.FREE) {
            EsecuzioniLoadInterstitial();

            UpdateCreditState();

            if (mAdView != null) {
                mAdView.resume();
            }
        }

        Custom_mB_P = preferences.getFloat("Custom_mB_P", 7f);
        Custom_mB_C = preferences.getFloat("Custom_mB_C", 9f);
        Custom_mB_G = preferences.getFloat("Custom_mB_G", 3f);
        WriteSelFoodList();
    }

    /**
     * Saves the strings built by the last WriteSelFoodList, so the next onCreate can restore the
     * meal.
     */
    @Override
    public void onPause() {
        try {
            SharedPreferences.Editor Salvasetting = preferences.edit();
            Salvasetting.putString("TempCibiSel", TempCibiSel);
            Salvasetting.putString("TempPesiSel", TempPesiSel);
            Salvasetting.commit();
        } catch (Exception e) {
            Log.e("ERRORE", "Save Temp List");
        }
        if (Constants.type == Constants.Type.FREE) {
            if (mAdView != null) {
                mAdView.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (Constants.type == Constants.Type.FREE) {
            if (mAdView != null) {
                mAdView.destroy();
            }
        }
        super.onDestroy();
    }

    /**
     * Shows the ad if one loaded, then clears the field and sets the resume counter back to 0 in
     * memory and in preferences, so the next display needs three more resumes and a new load.
     */
    public void displayInterstitial() {

        Log.d("DevADS", "displayInterstitial - NumeroEsecuzioniCore = " + numeroesecuzioni);

        if (mInterstitialAd != null) {
            mInterstitialAd.show(CoreActivity.this);
            mInterstitialAd = null;
            numeroesecuzioni = 0;
            SharedPreferences.Editor Salvasetting = preferences.edit();
            Salvasetting.putInt("NumeroEsecuzioniCore", 0);
            Salvasetting.commit();
        } else {
            Log.d("DevADS", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * FREE shows the upgrade prompt, and PRO toggles the favourites filter and reloads page one
     * without search text. Any other build type does neither.
     */
    public void preferiti(View view) {
        final ImageButton Stella;
        Stella = (ImageButton) findViewById(R.id.preferiti_btn);
        if (Constants.type == Constants.Type.FREE) {
            Paga_Stronzo();
        }

        if (Constants.type == Constants.Type.PRO) {
            if (Preferiti == 0) {
                Preferiti = 1;
                Stella.setImageResource(R.drawable.star_on);

                float dimensions_top_menu_activated = Txt_preferiti_btn.getTextSize();
                Txt_preferiti_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(dimensions_top_menu_activated + dimensions_top_menu_activated * 15 / 100));
                Txt_preferiti_btn.setVisibility(View.VISIBLE);

                CreaListaFiltrata("", listView);
            } else {
                Preferiti = 0;
                Stella.setImageResource(R.drawable.star_off);

                float dimensions_top_menu = this.getResources().getDimension(R.dimen.Txt_size_icon_top_bar);
                Txt_preferiti_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions_top_menu);

                CreaListaFiltrata("", listView);
            }
        }
    }

    /**
     * Reads name, kcal, id, portion and version from the cursor's first row, then closes it. A
     * stored portion of "999999" is shown as 50 g, and a version that fails to parse counts as 99,
     * which shows the star as on.
     */
    public void DialogAddFood(Cursor rs_local) {
        rs_local.moveToFirst();

        ImageView WizardSwitchBtn;
        final View wizardbuttons, separator_dc_add_food; //Wizard
        final View OneBf, TwoBf, ThreeBf, FourBf, FiveBf;
        final TextView OneBfText, TwoBfText, ThreeBfText, FourBfText, FiveBfText;
        final TextView AddFoodInstructionsText;

        String FoodName = rs_local.getString(rs_local.getColumnIndex("name"));
        final String Kcal = rs_local.getString(rs_local.getColumnIndex("kcal"));
        final String FoodId = rs_local.getString(rs_local.getColumnIndex("id"));
        String Porzione;

        Porzione = rs_local.getString(rs_local.getColumnIndex("porzione"));
        if (Porzione.equals("999999")) {
            Porzione = "50";
        }
        try {
            VersionFood = Integer.parseInt(rs_local.getString(rs_local.getColumnIndex("versione")));

        } catch (Exception e) {
            VersionFood = 99;
        }
        rs_local.close();

        final String finalPorzione = Porzione;

        final Dialog dialog;
        if (Build.VERSION.SDK_INT >= 21) {
            dialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog);
        } else {
            dialog = new Dialog(this);
        }
        dialog.setContentView(R.layout.dialog_custom_add_food_v2);
        dialog.setTitle(R.string.Confermi_alimento);

        View btnstella = dialog.findViewById(R.id.btnstella);
        final ImageView Iconbtnstella = (ImageView) dialog.findViewById(R.id.Iconbtnstella);

        TextView NomeAlimento = (TextView) dialog.findViewById(R.id.NomeAlimento);
        TextView InfoMacro = (TextView) dialog.findViewById(R.id.InfoMacro);
        ImageButton WizardSwitchBtn2 = (ImageButton) dialog.findViewById((R.id.WizardSwitchBtn));
        View btnOk = dialog.findViewById(R.id.btnSi);
        View btnCancel = dialog.findViewById(R.id.btnNo);
        View btnDel = dialog.findViewById(R.id.btnEliminaAlimento);
        wizardbuttons = dialog.findViewById((R.id.wizardbuttons)); //Wizard stuff
        separator_dc_add_food = dialog.findViewById((R.id.separator_dc_add_food));

        OneBf = dialog.findViewById((R.id.OneBfIcon)); //Wizard stuff
        TwoBf = dialog.findViewById((R.id.TwoBfIcon));
        ThreeBf = dialog.findViewById((R.id.ThreeBfIcon));
        FourBf = dialog.findViewById((R.id.FourBfIcon));
        FiveBf = dialog.findViewById((R.id.FiveBfIcon));

        OneBfText = (TextView) dialog.findViewById((R.id.OneBfTextValue));
        TwoBfText = (TextView) dialog.findViewById((R.id.TwoBfTextValue));
        ThreeBfText = (TextView) dialog.findViewById((R.id.ThreeBfTextValue));
        FourBfText = (TextView) dialog.findViewById((R.id.FourBfTextValue));
        FiveBfText = (TextView) dialog.findViewById((R.id.FiveBfTextValue));

        final TextView Macro_predominante_info = (TextView) dialog.findViewById((R.id.Macro_predominante_info));

        final Dialog finalDialog2 = dialog;

        // Asks the database for the zone values of exactly 100 g of this food under the current
        // protein switches and block sizes. Entries 3, 4 and 5 are read as protein, carbohydrate
        // and fat blocks per 100 g.
        ArrayList selezione_singola = new ArrayList();
        selezione_singola.add(Integer.parseInt(FoodId));

        ArrayList<Integer> pesi_forzata = new ArrayList();
        pesi_forzata.add(Integer.parseInt("100"));

        ArrayList<Float> Food_Results = mydb.getZoneResults(selezione_singola, pesi_forzata, PDCASSstate, VegProtstate, Custom_mB_P, Custom_mB_C, Custom_mB_G);

        if (Food_Results.get(3) == 9999 && Food_Results.get(4) == 9999 && Food_Results.get(5) == 9999) {
            Food_Results.get(6);
        }

        Float Food_Results2_P = Food_Results.get(3);
        Float Food_Results2_C = Food_Results.get(4);
        Float Food_Results2_G = Food_Results.get(5);
        Float Food_Results2_mB = (Food_Results2_P + Food_Results2_C) / 2;

        String InfoMacroString;
        int CalculatedPorzione = 50;

        // Classifies the food and sets the grams for one block. The checks run in order and a
        // later match overwrites an earlier one. With none matching, one block is 50 g.
        // Protein-dominant means P ≥ 1.2 × C and 3P ≥ G; with P = 4 blocks per 100 g, one block is
        // round(100 / 4) = 25 g.
        if (Food_Results2_P >= Food_Results2_C * 1.2 && Food_Results2_P * 3 >= Food_Results2_G) {
            InfoMacroString = getString(R.string.Macro_predominante_info_space) + " " + getString(R.string.Proteine);
            CalculatedPorzione = Math.round(100f / Food_Results2_P);

            OneBf.setBackgroundResource(R.drawable.cerchio_bfp);
            TwoBf.setBackgroundResource(R.drawable.cerchio_bfp);
            ThreeBf.setBackgroundResource(R.drawable.cerchio_bfp);
            FourBf.setBackgroundResource(R.drawable.cerchio_bfp);
            FiveBf.setBackgroundResource(R.drawable.cerchio_bfp);

            Macro_predominante_info.setText(InfoMacroString);
        }

        // Carbohydrate-dominant needs C strictly above 1.2 × P and 3C ≥ G; one block is then 100 /
        // C grams, for example 20 g when C is 5.
        if (Food_Results2_C > Food_Results2_P * 1.2 && Food_Results2_C * 3 >= Food_Results2_G) {
            InfoMacroString = getString(R.string.Macro_predominante_info_space) + " " + getString(R.string.Carboidrati);
            CalculatedPorzione = Math.round(100f / Food_Results2_C);

            OneBf.setBackgroundResource(R.drawable.cerchio_bfc);
            TwoBf.setBackgroundResource(R.drawable.cerchio_bfc);
            ThreeBf.setBackgroundResource(R.drawable.cerchio_bfc);
            FourBf.setBackgroundResource(R.drawable.cerchio_bfc);
            FiveBf.setBackgroundResource(R.drawable.cerchio_bfc);

            Macro_predominante_info.setText(InfoMacroString);
        }

        // Balanced means both P and C lie within 0.9 to 1.2 times their mean and fat is below
        // three times each. One block uses P. If fat also lies in that band, the text changes to
        // the fully balanced label.
        if (Food_Results2_P <= Food_Results2_mB * 1.2 && Food_Results2_P >= Food_Results2_mB * 0.9 && Food_Results2_C <= Food_Results2_mB * 1.2 && Food_Results2_C >= Food_Results2_mB * 0.9
                && Food_Results2_G < Food_Results2_P * 3 && Food_Results2_G < Food_Results2_C * 3) {
            InfoMacroString = getString(R.string.Macro_predominante_info_space) + " " + getString(R.string.BilanciatoNoGrassi);
            CalculatedPorzione = Math.round(100f / Food_Results2_P);

            OneBf.setBackgroundResource(R.drawable.cerchio_bfb);
            TwoBf.setBackgroundResource(R.drawable.cerchio_bfb);
            ThreeBf.setBackgroundResource(R.drawable.cerchio_bfb);
            FourBf.setBackgroundResource(R.drawable.cerchio_bfb);
            FiveBf.setBackgroundResource(R.drawable.cerchio_bfb);

            Macro_predominante_info.setText(InfoMacroString);

            if (Food_Results2_G <= Food_Results2_mB * 1.2 && Food_Results2_G >= Food_Results2_mB * 0.9) {
                InfoMacroString = getString(R.string.Macro_predominante_info_space) + " " + getString(R.string.Bilanciato);
                Macro_predominante_info.setText(InfoMacroString);
            }
        }

        // Fat-dominant means G is more than three times both P and C; one block is then 100 / G
        // grams.
        if (Food_Results2_G > Food_Results2_P * 3 && Food_Results2_G > Food_Results2_C * 3) {
            InfoMacroString = getString(R.string.Macro_predominante_info_space) + " " + getString(R.string.Grassi);
            CalculatedPorzione = Math.round(100f / Food_Results2_G);

            OneBf.setBackgroundResource(R.drawable.cerchio_bfg);
            TwoBf.setBackgroundResource(R.drawable.cerchio_bfg);
            ThreeBf.setBackgroundResource(R.drawable.cerchio_bfg);
            FourBf.setBackgroundResource(R.drawable.cerchio_bfg);
            FiveBf.setBackgroundResource(R.drawable.cerchio_bfg);

            Macro_predominante_info.setText(InfoMacroString);
        }

        final int finalCalculatedPorzione = CalculatedPorzione;
        // A one-element array so the click listeners below can change the value; each multiplies
        // it by its block count and passes the product on. With 25 g per block, the three-block
        // icon adds 75 g.
        final int[] finalWizard_peso_each_block = {finalCalculatedPorzione};

        // The five labels show one to five blocks of weight, in grams or through kToLbs when the
        // unit setting is 1.
        if (storedUNITstate == 1) {//oz
            String weightOne = kToLbs(finalCalculatedPorzione);
            OneBfText.setText(weightOne + "oz");
        } else {
            String weightOne = Integer.toString(finalCalculatedPorzione * 1);
            OneBfText.setText(weightOne + "g");
        }

        if (storedUNITstate == 1) {//oz
            String weightTwo = kToLbs(finalCalculatedPorzione * 2);
            TwoBfText.setText(weightTwo + "oz");
        } else {
            String weightTwo = Integer.toString(finalCalculatedPorzione * 2);
            TwoBfText.setText(weightTwo + "g");
        }

        if (storedUNITstate == 1) {//oz
            String weightThree = kToLbs(finalCalculatedPorzione * 3);
            ThreeBfText.setText(weightThree + "oz");
        } else {
            String weightThree = Integer.toString(finalCalculatedPorzione * 3);
            ThreeBfText.setText(weightThree + "g");
        }

        if (storedUNITstate == 1) {//oz
            String weightFour = kToLbs(finalCalculatedPorzione * 4);
            FourBfText.setText(weightFour + "oz");
        } else {
            String weightFour = Integer.toString(finalCalculatedPorzione * 4);
            FourBfText.setText(weightFour + "g");
        }

        if (storedUNITstate == 1) {//oz
            String weightFive = kToLbs(finalCalculatedPorzione * 5);
            FiveBfText.setText(weightFive + "oz");
        } else {
            String weightFive = Integer.toString(finalCalculatedPorzione * 5);
            FiveBfText.setText(weightFive + "g");
        }

        // The favourite star is hidden in the FREE build.
        if (Constants.type == Constants.Type.FREE) {
            btnstella.setVisibility(View.GONE);
        }

        if (Knowledge_dialog_add_food == false) {
            AddFoodInstructionsText = (TextView) dialog.findViewById((R.id.AddFoodInstructionsText));
            AddFoodInstructionsText.setVisibility(ViewGroup.VISIBLE);
        }

        NomeAlimento.setText(FoodName);

        //Stella versioni
        if (VersionFood == 99) {
            Iconbtnstella.setImageResource(android.R.drawable.star_big_on);
        } else {
            Iconbtnstella.setImageResource(android.R.drawable.star_big_off);
        }

        // Toggles between 99 and 98 and writes the new value to the food row of Fsel at once,
        // without waiting for Ok.
        btnstella.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (VersionFood == 99) {
                    Iconbtnstella.setImageResource(android.R.drawable.star_big_off);
                    VersionFood = 98;
                } else {
                    VersionFood = 99;
                    Iconbtnstella.setImageResource(android.R.drawable.star_big_on);
                }
                mydb.updateFoodsVer(Fsel, Integer.toString(VersionFood));
            }
        });

        // WizardSwitchBtn function
        WizardSwitchBtn = WizardSwitchBtn2;
        // Opening the block wizard in the FREE build shows the upgrade prompt and closes this
        // dialog. Otherwise the wizard row and separator fade in or out over 400 ms and the arrow
        // icon flips.
        WizardSwitchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (wizardbuttons.getVisibility() == View.GONE) {
                    if (Constants.type == Constants.Type.FREE) {
                        Paga_Stronzo();
                        finalDialog2.cancel();
                    } else {
                        separator_dc_add_food.setAlpha(1);
                        wizardbuttons.setVisibility(View.VISIBLE);
                        WizardSwitchBtn.setImageResource(R.drawable.up_bn);
                        wizardbuttons.animate().alpha(1.0f).setDuration(400);
                    }
                } else {
                    wizardbuttons.setVisibility(View.GONE);
                    separator_dc_add_food.setAlpha(0);
                    WizardSwitchBtn.setImageResource(R.drawable.down_bn);
                    wizardbuttons.animate().alpha(0.0f).setDuration(400);
                }
            }
        });

        //Function of Wizard blocks clicks
        OneBf.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finalWizard_peso_each_block[0] = finalWizard_peso_each_block[0] * 1;
                Add_wizard_function(finalWizard_peso_each_block[0], dialog);
            }
        });

        TwoBf.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finalWizard_peso_each_block[0] = finalWizard_peso_each_block[0] * 2;
                Add_wizard_function(finalWizard_peso_each_block[0], dialog);
            }
        });

        ThreeBf.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finalWizard_peso_each_block[0] = finalWizard_peso_each_block[0] * 3;
                Add_wizard_function(finalWizard_peso_each_block[0], dialog);
            }
        });

        FourBf.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finalWizard_peso_each_block[0] = finalWizard_peso_each_block[0] * 4;
                Add_wizard_function(finalWizard_peso_each_block[0], dialog);
            }
        });

        FiveBf.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finalWizard_peso_each_block[0] = finalWizard_peso_each_block[0] * 5;
                Add_wizard_function(finalWizard_peso_each_block[0], dialog);
            }
        });

        // Adds the food with its default portion, which must be an integer string, refreshes both
        // pages and clears the search. It stays on page one, unlike the long press and the wizard,
        // which move to the meal page.
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                ListaIdCibiSel.add(Fsel);
                ListaPesiSel.add(Integer.parseInt(finalPorzione));
                WriteSelFoodList();
                CreaListaFiltrata("", listView);
                searchViewAlimento.setQuery("", false);
                searchViewAlimento.clearFocus();
                TagPreferenza = "SecondInstruction";
                NomeStringa = R.string.istruzioni2;
                InstructionsAlert(preferences);
                dialog.dismiss();
            }
        });

        // A long press adds the same portion, moves to the next page and records that the hint was
        // seen. It returns true, so the release does not also click Ok.
        btnOk.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                ListaIdCibiSel.add(Fsel);
                ListaPesiSel.add(Integer.parseInt(finalPorzione));
                WriteSelFoodList();
                CreaListaFiltrata("", listView);
                searchViewAlimento.setQuery("", false);
                searchViewAlimento.clearFocus();
                dialog.dismiss();
                vf.showNext();

                if(Knowledge_dialog_add_food == false) {
                    final SharedPreferences.Editor Salvasetting = preferences.edit();
                    Salvasetting.putBoolean("Knowledge_dialog_add_food", true);
                    Salvasetting.commit();
                }
                return true;
            }
        });

        // Closes the dialog without changing the meal.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        // Opens the edit or delete choice for the same food, identified by Fsel.
        btnDel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                DialogEditDelFood();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Adds the food with the weight chosen from the block icons, refreshes both pages, may show
     * the second hint, closes the add dialog and moves to the meal page.
     */
    private void Add_wizard_function(int peso_per_block, final Dialog centerdialog) {
        ListaIdCibiSel.add(Fsel);
        ListaPesiSel.add(peso_per_block);
        WriteSelFoodList();
        CreaListaFiltrata("", listView);
        searchViewAlimento.setQuery("", false);
        searchViewAlimento.clearFocus();
        TagPreferenza = "SecondInstruction";
        NomeStringa = R.string.istruzioni2;
        InstructionsAlert(preferences);
        centerdialog.dismiss();
        vf.showNext();
    }


    /**
     * "Yes" opens AddFood with Fsel as an extra, and the neutral button opens the delete
     * confirmation. The cursor is closed right after show(), since the name and kcal were already
     * copied into strings.
     */
    private void DialogEditDelFood() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Cursor rs_local = mydb.getData(Fsel);
        rs_local.moveToFirst();
        String FoodName = rs_local.getString(rs_local.getColumnIndex("name"));
        String Kcal = rs_local.getString(rs_local.getColumnIndex("kcal"));
        builder.setTitle(getString(R.string.Medifica));
        builder.setMessage(getString(R.string.Confermi_di_voler_mod) + FoodName + "\nKcal: " + Kcal + getString(R.string.Per_eliminare_premi));
        builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                Bundle bundle = new Bundle();
                bundle.putInt("Fsel", Fsel);
                Intent intent = new Intent(getApplicationContext(), AddFood.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setNeutralButton(getString(R.string.Elimina), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                DialogDelFood();
            }
        });
        builder.show();
        if (!rs_local.isClosed()) {
            rs_local.close();
        }
    }

    /**
     * On confirmation it deletes the food, writes empty saved-selection strings and starts
     * CoreActivity again with CLEAR_TOP. Any exception from these steps shows a toast instead.
     */
    private void DialogDelFood() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Cursor rs_local = mydb.getData(Fsel);
        rs_local.moveToFirst();
        String FoodName = rs_local.getString(rs_local.getColumnIndex("name"));
        builder.setTitle(getString(R.string.Elimina_q));
        builder.setMessage(getString(R.string.Confermi_elimina) + FoodName + "?");
        builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    mydb.deleteFood(Fsel);

                    final SharedPreferences.Editor Salvasetting = preferences.edit();
                    Salvasetting.putString("TempCibiSel", "");
                    Salvasetting.putString("TempPesiSel", "");
                    Salvasetting.commit();

                    Intent intent = new Intent(getApplicationContext(), CoreActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(CoreActivity.this, "Delete Food Error 01!", Toast.LENGTH_LONG).show();
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
        if (!rs_local.isClosed()) {
            rs_local.close();
        }
    }

    /**
     * Adds one block to the meal by scaling every weight in proportion: each grows by weight /
     * current blocks. At 4 blocks, 100 g becomes 125 g and 40 g becomes 50 g.
     */
    public void BlocchiInc(View view) {
        int i = 0;
        float BloccoPesoFloat = (tbp + tbc) / 2;
        while (i < ListaPesiSel.size()) {
            float NuovoPeso = ListaPesiSel.get(i) + ListaPesiSel.get(i) / BloccoPesoFloat;
            ListaPesiSel.set(i, Math.round(NuovoPeso));
            i++;
        }
        WriteSelFoodList();
    }

    /**
     * Removes one block with the meal size Bpasto from the last redraw: at 4 blocks, 100 g becomes
     * 75 g. The change is all or nothing: if any new weight would be 1 g or less, no weight
     * changes and a toast explains why.
     */
    public void BlocchiDec(View view) {
        boolean underminimum = false;
        ArrayList<Integer> NuovoLista = new ArrayList<>();
        int i = 0;
        while (i < ListaPesiSel.size()) {
            float NuovoPeso = ListaPesiSel.get(i) - ListaPesiSel.get(i) / Bpasto;
            if (NuovoPeso > 1) {
                NuovoLista.add(Math.round(NuovoPeso));
            } else {
                i = ListaPesiSel.size(); //exit from while
                underminimum = true;
            }
            i++;
        }

        if (underminimum == false) {
            // The weight list is replaced by a new object, which stays the same length and order
            // as ListaIdCibiSel, so the pairs stay aligned.
            ListaPesiSel = NuovoLista;
            WriteSelFoodList();
        } else {
            Toast.makeText(getApplicationContext(), R.string.QuantitaRidotta, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a tenth of a block: at 4 blocks, 100 g becomes 102.5 and rounds to 103 g.
     */
    public void BlocchiInc01(View view) {
        int i = 0;
        float BloccoPesoFloat = (tbp + tbc) / 2;
        while (i < ListaPesiSel.size()) {
            float NuovoPeso = ListaPesiSel.get(i) + ((ListaPesiSel.get(i) / BloccoPesoFloat) / 10);
            ListaPesiSel.set(i, Math.round(NuovoPeso));
            i++;
        }
        WriteSelFoodList();
    }

    /**
     * Removes a tenth of a block with the same all-or-nothing rule as BlocchiDec: at 4 blocks, 100
     * g becomes 97.5 and rounds to 98 g.
     */
    public void BlocchiDec01(View view) {
        boolean underminimum = false;
        ArrayList<Integer> NuovoLista = new ArrayList<>();
        int i = 0;
        while (i < ListaPesiSel.size()) {
            float NuovoPeso = ListaPesiSel.get(i) - ((ListaPesiSel.get(i) / Bpasto) / 10);
            if (NuovoPeso > 1) {
                NuovoLista.add(Math.round(NuovoPeso));
            } else {
                i = ListaPesiSel.size(); //exit from while
                underminimum = true;
            }
            i++;
        }
        if (underminimum == false) {
            ListaPesiSel = NuovoLista;
            WriteSelFoodList();
        } else {
            Toast.makeText(getApplicationContext(), R.string.QuantitaRidotta, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the options button, this opens settings without finishing the screen, so returning
     * resumes this instance and onResume reads the block sizes again.
     */
    public void Impostazioni(View view) {
        Intent intent = new Intent(getApplicationContext(), Impostazioni.class);
        startActivity(intent);
    }

    /**
     * Saves the shown page for onCreate to restore and writes the selection strings as onPause
     * does, so a recreation restores both the meal and the page.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the user's current tab number
        savedInstanceState.putInt("TAB_NUMBER", vf.getDisplayedChild());
        try {
            final SharedPreferences.Editor Salvasetting = preferences.edit();
            Salvasetting.putString("TempCibiSel", TempCibiSel);
            Salvasetting.putString("TempPesiSel", TempPesiSel);
            Salvasetting.commit();
        } catch (Exception e) {
            Log.e("ERRORE", "Save Temp List");
        }
        super.onSaveInstanceState(savedInstanceState);
    }



}
