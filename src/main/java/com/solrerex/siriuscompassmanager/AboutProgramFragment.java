/*
 * Sets up the about screen. When a layout is inflated and an activity is attached, it sets the
 * hosting MainActivity's header to show a back button, a title from resources, an empty subtitle
 * and no logo. It then writes the app's version name, read from the package manager, into the
 * version text view.
 */
package com.solrerex.siriuscompassmanager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class AboutProgramFragment extends Fragment {
    public AboutProgramFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MainActivity mainActivity = (MainActivity) getActivity();
        // Inflated with attachToRoot false, so the container only supplies layout params and the
        // fragment framework attaches the returned view itself.
        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_about_program, container, false);

        if (layout != null && mainActivity != null) {

            mainActivity.backButtonShow(true);
            mainActivity.setTitleText(getResources().getString(R.string.layout_fragment_settings_about));
            mainActivity.setSubtitleText("");
            mainActivity.setLogo(null);
            TextView textVersion = layout.findViewById(R.id.version);

            try {
                // Read the app's own version name from the package manager
                PackageInfo packInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
                if (packInfo != null && textVersion != null) {
                    textVersion.setText(packInfo.versionName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package manager has no entry for the app's own package, the error is
                // rethrown unchecked, so view creation fails instead of showing an empty version.
                throw new RuntimeException(e);
            }
        }

        return layout;
    }


}
