/*
 * Shows a terminal screen for MainActivity: incoming text is appended to a read area that stays
 * scrolled to the bottom, and the send button passes the typed line to MainActivity.sendTerminal.
 * The activity delivers output through receiveText, and sendText clears the input once the line is
 * handed over.
 */
package com.solrerex.siriuscompassmanager;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class VisibleTerminalFragment extends Fragment {
    private TextView textTerminal;
    private TextView sendText;
    private ScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity ma = (MainActivity) getActivity();
        final FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_visible_terminal, container, false);
        if (layout != null) {
            if (ma != null) {
                ma.backButtonShow(true);
                ma.setTitleText(getResources().getString(R.string.layout_fragment_general_settings_terminal));
                ma.setSubtitleText("");
                ma.setLogo(null);
            }

            scrollView = layout.findViewById(R.id.scroller);
            textTerminal = layout.findViewById(R.id.receive_text);
            sendText = layout.findViewById(R.id.send_text);

            View sendBtn = layout.findViewById(R.id.send_btn);
            if (sendBtn != null)
                sendBtn.setOnClickListener(view -> sendText(sendText.getText().toString()));

            if (scrollView != null)
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Scrolls back to the newest output each time the screen resumes.
        if (scrollView != null)
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Takes styled text and appends it with its spans; textTerminal must already be set by
     * onCreateView.
     */
    public void receiveText(SpannableStringBuilder str) {
        textTerminal.append(str);

        // Posted, so the scroll runs after the appended text is laid out.
        if (scrollView != null)
            scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
    }

    private void sendText(String str) {
        MainActivity ma = (MainActivity) getActivity();
        if (ma != null) {
            // A lone "*" is sent with false as the second argument and any other text with true;
            // what the flag does is decided in MainActivity.sendTerminal.
            if (str.equals("*"))
                ma.sendTerminal(str, false);
            else
                ma.sendTerminal(str, true);

            // The input is cleared only when an activity is attached, so with none the typed text
            // stays in place.
            sendText.setText("");
        }
    }
}
