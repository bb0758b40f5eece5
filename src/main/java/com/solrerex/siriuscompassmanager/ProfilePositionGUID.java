/*
 * Holds a position number and a GUID string and converts them to and from the text form
 * "position/GUID", e.g. 3 and "abc" become "3/abc".
 */
package com.solrerex.siriuscompassmanager;

import android.text.TextUtils;

import java.util.Locale;

public class ProfilePositionGUID {
    private int mPosition;
    private String mGUID;

    public ProfilePositionGUID(int position, String GUID) {
        mPosition = position;
        mGUID = GUID;
    }

    // Parses a "position/GUID" string
    public ProfilePositionGUID(String positionGUID) {
        // Only the first slash splits, so "2/a/b" gives position 2 and GUID "a/b". A prefix with
        // non-digits, such as "x/abc", leaves the position at 0 but keeps the GUID. Input without
        // a slash gives 0 and "".
        int index = positionGUID.indexOf('/');
        if (index != -1) {
            String position = positionGUID.substring(0, index);
            mGUID = positionGUID.substring(index + 1);
            if (TextUtils.isDigitsOnly(position)) {
                mPosition = Integer.parseInt(position);
            }
        } else {
            mPosition = 0;
            mGUID = "";
        }
    }

    public String getPositionGUIDString() {
        // Produces the same form that the parsing constructor reads.
        return String.format(Locale.getDefault(), "%d/%s", mPosition, mGUID);
    }

    public String getGUID() {
        return mGUID;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setGUID(String GUID) {
        mGUID = GUID;
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}
