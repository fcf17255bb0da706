/*
 * Lets the user pick a country code from a full list, with a search box that swaps in a second,
 * filtered list. Typing is debounced: each change restarts a 500 ms Handler timer, and when the
 * timer fires the latest text filters the countries. Tapping an entry in either list returns its
 * code under "extra_country_code" with RESULT_OK and finishes. Both adapters are built on
 * activity-owned lists, which are changed in place and then refreshed with notifyDataSetChanged.
 */
package com.synemex.activities.verifyphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.synemex.R;
import com.synemex.adapters.CountryListAdapter;
import com.synemex.items.model.CountryListItem;
import com.synemex.utils.CountryDetails;

import java.util.ArrayList;

public class RegionActivity extends Activity {
    private static final String TAG ="RegionActivity";
    private Button mBtnClose;
    private ListView mListCountry, mListCountrySearch;
    private EditText mEdtSearch;
    CountryListAdapter adapterCountry;
    CountryListAdapter adapterCountrySearch;
    /**
     * Stays empty unless the caller sends "extra_previous_code"; it is handed to both adapters.
     */
    public String previousCode = "";
    /**
     * The adapters keep these same list instances, so the lists must be cleared and refilled,
     * never reassigned.
     */
    ArrayList<CountryListItem> arrCountry = new ArrayList<>();
    ArrayList<CountryListItem> arrFilterCountry = new ArrayList<>();

    // * SetTimer
    private Handler handler;
    private String textSearch;
    /**
     * Debounce delay in milliseconds.
     */
    private static final int TypingInterval = 500;
    /**
     * Reads textSearch when it runs, so it filters the latest typed text, not the text present
     * when it was scheduled.
     */
    private Runnable runSearch = new Runnable() {
        @Override
        public void run() {
            filterListCountry(textSearch);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);
        handler = new Handler();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("extra_previous_code") != null) {
            previousCode = bundle.getString("extra_previous_code"); //previous code if selected
        }
        // Must run before loadData, because loadData notifies adapterCountry, which initView
        // creates.
        initView();
        loadData();
    }

    private  void initView(){
        mBtnClose = findViewById(R.id.btn_region_close);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //populate list contry
        mListCountry = findViewById(R.id.list_country);
        adapterCountry = new CountryListAdapter(this, arrCountry, previousCode);
        mListCountry.setAdapter(adapterCountry);
        mListCountry.setVisibility(View.VISIBLE);
        adapterCountry.setCountryClickListener(new CountryListAdapter.CountryListListener() {
            @Override
            public void onCountryItemClick(String countryCode) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("extra_country_code" , countryCode);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // list region has filter
        mListCountrySearch = findViewById(R.id.list_country_search);
        adapterCountrySearch = new CountryListAdapter(this, arrFilterCountry, previousCode);
        mListCountrySearch.setAdapter(adapterCountrySearch);
        mListCountrySearch.setVisibility(View.GONE);
        adapterCountrySearch.setCountryClickListener(new CountryListAdapter.CountryListListener() {
            @Override
            public void onCountryItemClick(String countryCode) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("extra_country_code" , countryCode);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });


        //search edt
        mEdtSearch = findViewById(R.id.edt_region_search);
        searchChange();

    }
    private void loadData(){
        // The country and code arrays are read at the same index, so their entries must line up
        // one to one.
        int countryCount = CountryDetails.country.length;
        for (int i=0; i<countryCount; i++){
            CountryListItem itemCountry = new CountryListItem(CountryDetails.country[i], CountryDetails.code[i]);
            arrCountry.add(itemCountry);
            adapterCountry.notifyDataSetChanged();
        }
    }

    /** * edt change search **/
    private void searchChange() {
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textSearch = s.toString();
                // * SetTimer
                handler.removeCallbacks(runSearch);
                handler.postDelayed(runSearch, TypingInterval);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void filterListCountry(String newText){
        // Empty text brings back the full list; the loop still runs, and since every name contains
        // "", the filtered list ends up holding all countries.
        if(newText.length()>0){
            mListCountrySearch.setVisibility(View.VISIBLE);//show list filter
            mListCountry.setVisibility(View.GONE); //hide data
        }else{
            mListCountrySearch.setVisibility(View.GONE);//hide list filter
            mListCountry.setVisibility(View.VISIBLE); //show data
        }
        arrFilterCountry.clear();
        for (int i=0 ; i<arrCountry.size(); i++){
            String pName = arrCountry.get(i).getCountryName().toLowerCase();
            // Names match case-insensitively as substrings, while codes match the text as typed;
            // for example, "49" matches any code containing 49.
            if(pName.contains(newText.toLowerCase())|| arrCountry.get(i).getCountryCode().contains(newText)){
                arrFilterCountry.add(arrCountry.get(i));
                adapterCountrySearch.notifyDataSetChanged();
            }

        }
        adapterCountrySearch.notifyDataSetChanged();

    }
}
