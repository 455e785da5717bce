/*
 * Builds the settings screen from the setting_pref resource and attaches click handlers to two
 * preferences: "version" shows the installed app's version name in a snackbar, and
 * "action_give_consent" calls askSendPermission on the hosting MainActivity. Each handler is
 * attached only if findPreference returns that key.
 */
package com.elralio.test.Fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.elralio.test.MainActivity;
import com.elralio.test.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * Fragment of the menu
 * @see PreferenceFragmentCompat
 */
public class SettingsFragment extends PreferenceFragmentCompat{
    /**
     * virtual function called on the creation of the preference fragments
     * @param savedInstanceState Bundle
     * @param rootKey String
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.setting_pref, rootKey);
        Preference prefVersion = findPreference("version");
        setOnclickVersion(prefVersion);

        Context context = getContext();
        // The cast means the fragment must be hosted by MainActivity. The context captured here is
        // reused each time the consent preference is clicked.
        MainActivity mActivity = (MainActivity)context;


        Preference prefGiveConsent = findPreference("action_give_consent");

        if (prefGiveConsent != null) {
                prefGiveConsent.setOnPreferenceClickListener(preference -> {
                    mActivity.askSendPermission(context);
                    // Returning true tells the preference framework that the click was handled.
                    return true;
                });
        }
    }

    /**
     * function to set the version clickerListener on the menu view
     * @param prefVersion Preference
     */
    private void setOnclickVersion(Preference prefVersion){

        if (prefVersion != null) {
            prefVersion.setOnPreferenceClickListener(preference -> {
                Context context = getContext();
                View view = getView();
                // getContext() and getView() return null while the fragment is detached or has no
                // view, so the click then returns false and shows nothing.
                if(context != null && view != null){
                    try {
                        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        Snackbar.make(view, "Vous êtes a la version " + versionName, Snackbar.LENGTH_LONG).show();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // If the package lookup fails, the click is reported as not handled.
                        return false;
                    }
                    return true;
                }

                else return false;
            });
        }
    }
}
