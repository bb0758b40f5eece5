package com.solrerex.siriuscompassmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

// Class settings fragment
public class SettingsFragment extends Fragment {
    // Constructor
    public SettingsFragment() {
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

        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_settings, container, false);

        if ((layout != null)&&(ma != null)) {
            // The toolbar shows back navigation, this screen's title, an empty subtitle and no
            // logo.
            ma.backButtonShow(true);
            // Set window title
            ma.setTitleText(getResources().getString(R.string.layout_fragment_settings_title));
            ma.setSubtitleText("");
            ma.setLogo(null);

            // Find rows
            LinearLayout generalSettings = layout.findViewById(R.id.generalSettings);
            LinearLayout aboutProgram = layout.findViewById(R.id.aboutProgram);
            // Same id as the bottom row of the activity; this lookup is limited to the screen's
            // own layout.
            LinearLayout help = layout.findViewById(R.id.help);
            LinearLayout share = layout.findViewById(R.id.share);

            // Add callback to general settings
            if (generalSettings != null) {
                generalSettings.setOnClickListener(view -> ma.openGeneralSettingsFragment());
            }

            // Add callback to about program
            if (aboutProgram != null) {
                aboutProgram.setOnClickListener(view -> ma.openAboutProgramFragment());
            }

            // Add callback to help. The activity remembers this frame, so back from help returns
            // here.
            if (help != null) {
                help.setOnClickListener(view -> ma.openHelpFragment());
            }

            // Add callback to share
            if (share != null) {
                share.setOnClickListener(view -> {
                    // Plain text with the app's name and the vendor site, handed to a chooser so
                    // the user picks the app to share with.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "\n" + "https://www.compass-vendor.example/");
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.layout_fragment_settings_share)));
                });
            }
        }

        return layout;
    }
}
