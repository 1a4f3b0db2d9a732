/*
 * A preference fragment whose onCreatePreferences adds nothing, so its preference screen stays
 * empty.
 */
package com.mivorio.dev468896.app499952;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class MivorioPreferencesFragment extends PreferenceFragmentCompat
{
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
    }
}
