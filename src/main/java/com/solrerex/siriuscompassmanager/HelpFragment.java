package com.solrerex.siriuscompassmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

// Class Help fragment
public class HelpFragment extends Fragment {
    // Constructor
    public HelpFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MainActivity ma = (MainActivity)getActivity();

        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_help, container, false);

        if ((layout != null)&&(ma != null)) {
            // The toolbar shows back navigation, this screen's title, an empty subtitle and no
            // logo.
            ma.backButtonShow(true);
            // Set text title
            ma.setTitleText(getResources().getString(R.string.layout_fragment_help_title));
            ma.setSubtitleText("");
            ma.setLogo(null);

            View butManual= layout.findViewById(R.id.manual);
            View butTelegram= layout.findViewById(R.id.telegram);
            View butOrder= layout.findViewById(R.id.order);

            // Callback onclick to manual but
            if (butManual != null) {
                // ACTION_VIEW hands the link to whichever installed app handles it, usually a
                // browser. If no app can, startActivity throws ActivityNotFoundException.
                butManual.setOnClickListener(view -> {
                    // Create and start intent to site with manual
                    Intent buttonManualIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.compass-vendor.example/#support"));
                    startActivity(buttonManualIntent);
                });
            }

            // Callback onclick to telegram but
            if (butTelegram != null) {
                // The invite link opens in the Telegram app if it is installed, otherwise in a
                // browser.
                butTelegram.setOnClickListener(view -> {
                    // Create and start intent to telegram channel
                    Intent buttonTelegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/+INVITE_PLACEHOLDER"));
                    startActivity(buttonTelegramIntent);
                });
            }

            // Callback onclick to order but
            if (butOrder != null) {
                butOrder.setOnClickListener(view -> {
                    // Create and start intent to site with order
                    Intent buttonOrderIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.compass-vendor.example/#order"));
                    startActivity(buttonOrderIntent);
                });
            }
        }

        return layout;
    }
}
