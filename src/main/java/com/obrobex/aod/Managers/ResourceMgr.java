/*
 * Loads string-array resources from the app context and turns them into lists, most of them cached
 * in static fields on first use, and maps between index strings and their values. The US location
 * data is one array of "county:state" entries. States are derived from it in first-seen order, and
 * a location is stored as the position of its entry in that raw array, which
 * getUSStateAndCountyByIndex and decodeLocation turn back into names. bindGeoSpinners wires a
 * state spinner and a county spinner so that picking a state refills the counties, and sound names
 * map to raw resources for notifications.
 */
package com.obrobex.aod.Managers;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.obrobex.aod.R;
import com.obrobex.aod.adapters.stringAdapter;
import com.obrobex.aod.exApplication;
import com.obrobex.aod.extensions.exSpinner;
import com.obrobex.aod.objects.oDoubleStrs;
import com.obrobex.aod.objects.oGeo;
import com.obrobex.aod.objects.oTripleStrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ResourceMgr {

    private ResourceMgr() {
    }

    /**
     * Caches filled lazily by the getters below. The getters return these lists themselves, so a
     * caller that changes one changes it for every later caller.
     */
    private static ArrayList<String> _usData, _religions, _eths, _drugs, _drinks, _smokes, _genders,_ages,
            _sexualities, _sallaries, _countries, _statuses, _sounds;
    private static ArrayList<oDoubleStrs> _rawCountries;
    private static ArrayList<oTripleStrs> _rawStates, _rawCities;

    /**
     * Reads R.array.us_states_counties only once. Every US lookup below walks this list, so its
     * order defines the county indexes that are stored as locations.
     */
    private static ArrayList<String> getUSData() {
        if (_usData == null) {
            _usData = new ArrayList<>();
            String[] arrUSData = exApplication.App_Context.getResources().getStringArray(R.array.us_states_counties);
            for (String w : arrUSData) {
                _usData.add(w);
            }
        }
        return _usData;
    }

    /**
     * Keeps the part after ':' of each entry that splits into exactly two parts and skips states
     * already added, so states appear in the order of their first county. Example: "A:X", "B:Y",
     * "C:X" gives [X, Y]. A new list is built on every call, so callers may add to it.
     */
    public static ArrayList<String> getUSStates() {
        // Called for its side effect of filling _usData, which the loop then reads directly.
        getUSData();
        ArrayList<String> states = new ArrayList<>();
        for (String value : _usData) {
            String[] individualValue = value.split(":");
            if (individualValue.length == 2) {
                String state = individualValue[1];
                int index = states.indexOf(state);
                if (index < 0) {
                    states.add(state);
                }
            }
        }
        return states;
    }

    /**
     * Returns counties in resource order for an exact, case-sensitive state match; an unknown or
     * null state gives an empty list.
     */
    public static ArrayList<String> getUSCountiesByState(String state) {
        ArrayList<String> counties = new ArrayList<>();
        for (String value : getUSData()) {
            String[] individualValue = value.split(":");
            if (individualValue.length == 2) {
                String input_state = individualValue[1];
                if (Objects.equals(input_state, state)) {
                    counties.add(individualValue[0]);
                }
            }
        }
        return counties;
    }

    /**
     * State becomes the position in getUSStates, and County the position of the exact
     * "county:state" entry in the raw list. A field with no match keeps its initial value. With
     * the example data, ("Y", "B") gives State "1" and County "1".
     */
    public static oGeo getIndexByStateCounty(String state, String county) {
        oGeo GeoData = new oGeo("", "");
        ArrayList<String> states = getUSStates();
        for (int i = 0; i < states.size(); i++) {
            if (Objects.equals(state, states.get(i))) {
                GeoData.State = i + "";
            }
        }
        String _temp = county + ':' + state;
        ArrayList<String> counties_states = getUSData();
        for (int j = 0; j < counties_states.size(); j++) {
            if (Objects.equals(counties_states.get(j), _temp)) {
                GeoData.County = j + "";
            }
        }
        return GeoData;
    }

    /**
     * Reverses the county index: with the example data, "2" yields County "C" and State "X". A
     * non-numeric or out-of-range index, or an entry without ':', returns the oGeo as constructed,
     * because the parse and the array access sit inside the try.
     */
    public static oGeo getUSStateAndCountyByIndex(String index) {

        ArrayList<String> counties_states = getUSData();
        oGeo GeoData = new oGeo("", "");
        try {

            int idx = Integer.parseInt(index);

            if (idx >= 0 && idx < counties_states.size()) {
                String temp = counties_states.get(idx);
                String[] individualValue = temp.split(":");
                GeoData.State = individualValue[1];
                GeoData.County = individualValue[0];
                return GeoData;
            } else {
                return GeoData;
            }
        } catch (Exception e) {
            return GeoData;
        }
    }

    /**
     * Formats the location as "county, state", e.g. "C, X". The state is appended only when a
     * county was found.
     */
    public static String decodeLocation(String index) {
        oGeo GeoData = getUSStateAndCountyByIndex(index);
        String location = GeoData.County;
        if (!TextUtils.isEmpty(location))
            location += ", " + GeoData.State;
        return location;
    }

    /**
     * Builds a new list on each call, unlike the cached option getters below.
     */
    public static List<String> getArrayByResourceID(int arr_id) {
        List<String> daata = new ArrayList<>();
        String[] arr_value = exApplication.App_Context.getResources().getStringArray(arr_id);
        if (arr_value.length > 0) {
            for (String a : arr_value) {
                daata.add(a);
            }
        }
        return daata;
    }

    /**
     * The key is an index written in decimal. "2" returns the third item, while "02", a null key
     * or an out-of-range key returns "".
     */
    public static String getValueByArrayKey(String key, int arr_id) {
        List<String> daata = getArrayByResourceID(arr_id);

        for (int i = 0; i < daata.size(); i++) {
            if (Objects.equals(key, i + "")) {
                return daata.get(i);
            }
        }
        return "";
    }

    /**
     * Same lookup over a list that is already loaded, with an early "" for an empty key or an
     * empty list.
     */
    public static String getValueByArrayKey(String key, List<String> arr_value) {
        if (TextUtils.isEmpty(key)||arr_value.size()==0) return "";

        for (int i = 0; i < arr_value.size(); i++) {
            if (Objects.equals(key, i + "")) {
                return arr_value.get(i);
            }
        }
        return "";
    }

    /**
     * Returns the position of the first exact match as a string, or "-1", which getValueByArrayKey
     * turns back into "".
     */
    public static String getArrayIndexByStr(int arr_id, String string) {
        String[] arr_value = exApplication.App_Context.getResources().getStringArray(arr_id);
        for (int i = 0; i < arr_value.length; i++) {
            if (Objects.equals(arr_value[i], string)) {
                return i + "";
            }
        }
        return "-1";
    }

    /**
     * Each option getter copies its string array into a static list on the first call and returns
     * that same list afterwards.
     */
    public static ArrayList<String> getAgeArray() {
        if (_ages == null) {
            String[] arr_ages = exApplication.App_Context.getResources().getStringArray(R.array.option_age);
            _ages = new ArrayList<>();
            for (int i = 0; i < arr_ages.length; i++) {
                _ages.add(arr_ages[i]);
            }
        }
        return _ages;
    }

    public static ArrayList<String> getGenderArray() {
        if (_genders == null) {
            String[] arr_genders = exApplication.App_Context.getResources().getStringArray(R.array.option_gender);
            _genders = new ArrayList<>();
            for (int i = 0; i < arr_genders.length; i++) {
                _genders.add(arr_genders[i]);
            }
        }
        return _genders;
    }

    public static ArrayList<String> getSexuaityArray() {
        if (_sexualities == null) {
            String[] arr_sexuality = exApplication.App_Context.getResources().getStringArray(R.array.option_sexuality);
            _sexualities = new ArrayList<>();
            for (int i = 0; i < arr_sexuality.length; i++) {
                _sexualities.add(arr_sexuality[i]);
            }
        }
        return _sexualities;
    }

    public static ArrayList<String> getSmokeArray() {
        if (_smokes == null) {
            String[] arr_smoke = exApplication.App_Context.getResources().getStringArray(R.array.option_smoke);
            _smokes = new ArrayList<>();
            for (int i = 0; i < arr_smoke.length; i++) {
                _smokes.add(arr_smoke[i]);
            }
        }
        return _smokes;
    }

    public static ArrayList<String> getDrinkArray() {
        if (_drinks == null) {
            String[] arr_drink = exApplication.App_Context.getResources().getStringArray(R.array.option_drink);
            _drinks = new ArrayList<>();
            for (int i = 0; i < arr_drink.length; i++) {
                _drinks.add(arr_drink[i]);
            }
        }
        return _drinks;
    }

    public static ArrayList<String> getDrugArray() {
        if (_drugs == null) {
            String[] arr_drug = exApplication.App_Context.getResources().getStringArray(R.array.option_drug);
            _drugs = new ArrayList<>();
            for (int i = 0; i < arr_drug.length; i++) {
                _drugs.add(arr_drug[i]);
            }
        }
        return _drugs;
    }

    public static ArrayList<String> getStatusArray() {
        if (_statuses == null) {
            String[] arr_status = exApplication.App_Context.getResources().getStringArray(R.array.option_status);
            _statuses = new ArrayList<>();
            for (int i = 0; i < arr_status.length; i++) {
                _statuses.add(arr_status[i]);
            }
        }
        return _statuses;
    }

    public static ArrayList<String> getEthcArray() {
        if (_eths == null) {
            String[] arr_ethc = exApplication.App_Context.getResources().getStringArray(R.array.option_ethcs);
            _eths = new ArrayList<>();
            for (int i = 0; i < arr_ethc.length; i++) {
                _eths.add(arr_ethc[i]);
            }
        }
        return _eths;
    }

    public static ArrayList<String> getReligionArray() {
        if (_religions == null) {
            String[] arr_religion = exApplication.App_Context.getResources().getStringArray(R.array.option_religions);
            _religions = new ArrayList<>();
            for (int i = 0; i < arr_religion.length; i++) {
                _religions.add(arr_religion[i]);
            }
        }
        return _religions;
    }

    public static ArrayList<String> getincomeArray() {
        if (_sallaries == null) {
            String[] arr_income = exApplication.App_Context.getResources().getStringArray(R.array.option_income);
            _sallaries = new ArrayList<>();
            for (int i = 0; i < arr_income.length; i++) {
                _sallaries.add(arr_income[i]);
            }
        }
        return _sallaries;
    }

    /**
     * Fills a state spinner and a county spinner from the US data and preselects the location
     * decoded from index. When _extrItem is not empty, it is inserted first in both lists as a
     * leading choice ahead of the real names.
     */
    public static void bindGeoSpinners(exSpinner _stateSpinner, exSpinner _citySpinner, String index,
                                       final String _extrItem, final int _textLayoutID) {
        // bind geo location
        final oGeo _geoData = ResourceMgr.getUSStateAndCountyByIndex(index);
        List<String> states = ResourceMgr.getUSStates();
        // Inserting here leaves the cached data untouched, because getUSStates builds a new list.
        if (!TextUtils.isEmpty(_extrItem))
            states.add(0, _extrItem);
            // Each state selection rebuilds the county adapter from that state's counties and asks
            // the county spinner for the decoded county again.
            _stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String state_str = _stateSpinner.getSelectedItem().toString();
                    // set selected item in the state
                    ((stringAdapter) _stateSpinner.getAdapter()).setSelected(state_str);                    // change city spinner content
                    final List<String> counties = ResourceMgr.getUSCountiesByState(state_str);
                    if (!TextUtils.isEmpty(_extrItem))
                        counties.add(0, _extrItem);

                    stringAdapter _cityAdapter = new stringAdapter(_citySpinner, counties,
                            _citySpinner.getContext().getString(R.string.spinner_city), _textLayoutID);
                    _citySpinner.setAdapter(_cityAdapter);
                    _citySpinner.setSelected(_geoData.County);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Only records the chosen county on its adapter; it does not change the state.
            _citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String county_str = _citySpinner.getSelectedItem().toString();
                    // set selected item in the county
                    ((stringAdapter) _citySpinner.getAdapter()).setSelected(county_str);                    }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The listeners are attached before this adapter is set, so the selection that follows
            // can fill the county spinner.
            stringAdapter _stateAdapter = new stringAdapter(_stateSpinner, states,
                    _stateSpinner.getContext().getString(R.string.spinner_state), _textLayoutID);
            _stateSpinner.setAdapter(_stateAdapter);
            _stateSpinner.setSelected(_geoData.State);
    }

    /**
     * Casts the adapter to stringAdapter, so the spinner must use one. Selects the first item
     * equal to value and leaves the selection unchanged when none matches.
     */
    public static void setSpinnerSelection(Spinner spinner, String value) {
        stringAdapter adapter = (stringAdapter) spinner.getAdapter();

        for (int i = 0; i < adapter.getCount(); i++) {
            if (Objects.equals(adapter.getItem(i), value)) {
                spinner.setSelection(i);
                break;
            }
        }
    }


    /**
     * Ten entries, built once: nine named sounds and "no sound".
     */
    public static ArrayList<String> getSounds(){
        if (_sounds==null){
            _sounds=new ArrayList<>();
            _sounds.add("sound1");
            _sounds.add("sound2");_sounds.add("sound3");_sounds.add("sound4");
            _sounds.add("sound5");_sounds.add("sound6");_sounds.add("sound7");
            _sounds.add("sound8");_sounds.add("sound9");_sounds.add("no sound");
        }
        return _sounds;
    }

    /**
     * Only "sound1" and "sound2" map to raw resources. Any other name, including "no sound", gives
     * 0, which playNotification treats as nothing to play. A null name throws, as switching on a
     * null String does.
     */
    public static int getSoundID(String sound){
        int res=0;
        switch (sound){
            case "sound1":
                return R.raw.sound1;
            case "sound2":
                return R.raw.sound2;
        }
        return res;
    }
}
