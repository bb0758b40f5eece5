/*
 * A general settings screen. It configures the activity's toolbar, ties two switches to the
 * activity's auto-connect and depth-warning settings, and offers a two-entry language spinner
 * along with a button that opens the terminal. Each control is first filled from a MainActivity
 * getter, and its listener then writes user changes back through the matching setter. The
 * spinner's positions are fixed, with 0 meaning Russian and 1 meaning English, so the list order,
 * the initial selection and the listener must all agree.
 */
package com.solrerex.siriuscompassmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Objects;

// Class general settings fragment
public class GeneralSettingsFragment extends Fragment {
    // Constructor
    public GeneralSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Parent activity
        final MainActivity ma = (MainActivity)getActivity();

        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_general_settings, container, false);

        if ((layout != null)&&(ma != null)) {
            // The toolbar shows a back button and this screen's title, and the subtitle and logo
            // are cleared.
            ma.backButtonShow(true);
            // Set window title
            ma.setTitleText(getResources().getString(R.string.layout_fragment_general_settings_title));
            ma.setSubtitleText("");
            ma.setLogo(null);

            // Find but auto connect
            SwitchCompat butAutoConnect= layout.findViewById(R.id.butAutoConnect);
            // Find but depth warning
            SwitchCompat butDepthWarning = layout.findViewById(R.id.butDepthWarning);

            // Set check value but auto connect
            if (butAutoConnect != null) {
                // The stored value is applied before the listener is attached. The listener then
                // saves the new state on each click.
                butAutoConnect.setChecked(ma.getAutoConnect());

                // Add callback to but auto connect
                butAutoConnect.setOnClickListener(view -> {
                    ma.setAutoConnect(butAutoConnect.isChecked());
                });
            }

            // Set check value but depth warning
            if (butDepthWarning != null) {
                butDepthWarning.setChecked(ma.getDepthWarning());

                // Add callback to but depth warning
                butDepthWarning.setOnClickListener(view -> {
                    ma.setDepthWarning(butDepthWarning.isChecked());
                });
            }

            // Language spinner
            ArrayList<String> spinnerList = new ArrayList<>();
            // Find view
            final Spinner languageSpinner = layout.findViewById(R.id.languageSpinner);
            // Add values
            spinnerList.add(getResources().getString(R.string.layout_menu_language_ru));
            // The order of the list defines the spinner indices: Russian is at index 0 and English
            // at index 1.
            spinnerList.add(getResources().getString(R.string.layout_menu_language_en));
            // Create adapter
            //Array adapter for spinner
            ArrayAdapter<String> adapter = new ArrayAdapter<>(ma, R.layout.spinner_layout_1, R.id.offset, spinnerList);
            // Set spinner adapter
            if (languageSpinner != null) {
                languageSpinner.setAdapter(adapter);
            }

            // Add terminal button
            LinearLayout openTerminal= layout.findViewById(R.id.openTerminal);

            // Set current spinner selection
            final String currentLanguage = ma.getCurrentLanguage();
            // Objects.equals allows a null language. Any value that is not the Russian string,
            // null included, selects English at index 1.
            if (Objects.equals(currentLanguage, getString(R.string.savedInstanceState_value_current_language_ru))) {
                if (languageSpinner != null) {
                    languageSpinner.setSelection(0);
                }
            } else {
                if (languageSpinner != null) {
                    languageSpinner.setSelection(1);
                }
            }

            // Spinner listener
            AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                    // Select ru
                    if ((position == 0) && (!currentLanguage.equals(getString(R.string.savedInstanceState_value_current_language_ru)))) {
                        // Set language ru
                        ma.setCurrentLanguage(getString(R.string.savedInstanceState_value_current_language_ru));
                    }
                    // Select en
                    else if ((position == 1) && (!currentLanguage.equals(getString(R.string.savedInstanceState_value_current_language_en)))){
                        // Set language en
                        ma.setCurrentLanguage(getString(R.string.savedInstanceState_value_current_language_en));
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            };
            // Set item selected listener
            if (languageSpinner != null) {
                // The listener is attached after setSelection.
                languageSpinner.setOnItemSelectedListener(itemSelectedListener);
            }

            // Add callback to openTerminal
            if (openTerminal != null) {
                // The terminal screen is opened by the activity, not by this fragment.
                openTerminal.setOnClickListener(view -> {
                    // Open terminal fragment
                    ma.openTerminalFragment();
                });
            }
        }

        return layout;
    }
}
