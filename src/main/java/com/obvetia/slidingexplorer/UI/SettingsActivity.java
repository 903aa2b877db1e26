/*
 * Builds the settings screen from pref_app_settings and themes it using the stored
 * "theme_selection" and "enable_translucent_toggle" values, which are read before super.onCreate.
 * Changing the theme, or the translucency toggle when MainActivity.isMaterial() is false, calls
 * recreate() so onCreate runs again and picks up the new values. The translucency toggle is
 * disabled below KitKat or when isMaterial() is true. A Donation object is created up front and
 * used by the "donation" preference's click listener. The IabHelper made in onCreate is disposed
 * in onDestroy.
 */
package com.obvetia.slidingexplorer.UI;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.android.vending.billing.IabHelper;
import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.applications.Donation;

public class SettingsActivity extends PreferenceActivity {
    /**
     * Created in onCreate and disposed and nulled in onDestroy.
     */
    IabHelper mHelper;
    private Donation donatation;
    /**
     * Stays empty unless translucency is on; then it holds the tint passed to
     * MainActivity.setupTransparentTints.
     */
    public String colorTint = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both preferences are read first because setTheme only takes effect when called before
        // super.onCreate builds the window.
        final String themeChoice = PreferenceManager.getDefaultSharedPreferences(this).getString("theme_selection","Classic");
        final boolean translucentChoice = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enable_translucent_toggle", false);

        donatation = new Donation(this);
        if(translucentChoice){
            colorTint = "#0097a7";
            if(themeChoice.equals("Dark")){
                setTheme(R.style.Theme_FileManager_SettingsDark);
            }else{
                setTheme(R.style.Theme_FileManager_SettingsMain);
                MainActivity.setupTransparentTints(this, colorTint);
            }
            MainActivity.setupTransparentTints(this, colorTint);
        }else{
            if(themeChoice.equals("Dark")){
                if(MainActivity.isMaterial())
                    setTheme(R.style.Theme_Real_dark_theme_no_bar);
                else
                    setTheme(R.style.Theme_Real_dark_theme_no_bar);
            }else{
                if(MainActivity.isMaterial())
                    setTheme(R.style.Theme_Material_theme);
                else
                    setTheme(R.style.Theme_Material_theme);
            }

        }

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_app_settings);
        // Below KitKat the toggle is greyed out, so its stored value can no longer be changed from
        // this screen.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT){
            Preference translucentPref = findPreference("enable_translucent_toggle");
            translucentPref.setEnabled(false);
        }

        mHelper = new IabHelper(this,"YOUR_BASE64_ENCODED_PUBLIC_KEY");


        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Preference themePref = findPreference("theme_selection");
        // Returning true accepts the new value so the preference stores it, and recreate()
        // rebuilds the activity so the theme branch above runs again with that value.
        themePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                recreate();
                return true;
            }
        });
        // With isMaterial() true the toggle is disabled and gets no listener, so it cannot trigger
        // a recreate.
        if(MainActivity.isMaterial()) {
            Preference translucentPref = findPreference("enable_translucent_toggle");
            translucentPref.setEnabled(false);
        }else {
            Preference translucentPref = findPreference("enable_translucent_toggle");
            translucentPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    recreate();
                    return true;
                }
            });
        }
        Preference donate = findPreference("donation");
        // Returning false leaves the click unconsumed, so the preference's own click handling
        // still runs after intiateDonation.
        donate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                donatation.intiateDonation();
                return false;
            }
        });



    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up button closes this screen; super is still called for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check allows onDestroy to run when no helper exists. Nulling the field
        // afterwards stops a disposed helper from being reused.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }



}
