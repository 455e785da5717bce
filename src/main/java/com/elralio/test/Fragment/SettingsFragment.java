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
     * @param bundle Bundle
     * @param s String
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.setting_pref, s);
        Preference prefVersion = findPreference("version");
        setOnclickVersion(prefVersion);

        Context context = getContext();
        MainActivity mContext = (MainActivity)context;


        Preference prefAcceptParta = findPreference("action_give_consent");

        if (prefAcceptParta != null) {
                prefAcceptParta.setOnPreferenceClickListener(preference -> {
                    mContext.askSendPermission(context);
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
                View vieww = getView();
                if(context != null && vieww != null){
                    try {
                        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        Snackbar.make(vieww, "Vous êtes a la version " + versionName, Snackbar.LENGTH_LONG).show();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }

                else return false;
            });
        }
    }
}
