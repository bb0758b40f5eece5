/*
 * Shows the stored profiles in a RecyclerView whose rows can be dragged to reorder them, and adds
 * new profiles from a button. Profile data lives in MainActivity: fillProfiles asks it for the
 * ordered GUID list, looks each GUID up to an SCInfo, refills listItemsProfiles (the list handed
 * to the adapter) and then notifies the adapter. The add button, profileChanged and profileDeleted
 * all end in fillProfiles. Rows start drags through requestDrag, which passes them to the
 * ItemTouchHelper built in onCreateView.
 */
package com.solrerex.siriuscompassmanager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * @noinspection unused
 */
public class ProfilesFragment extends Fragment implements StartDragListener {

  /**
   * Created in onCreateView only when the activity is present, so it can be null in fillProfiles
   * and onDestroy, which both check it.
   */
  RecyclerViewAdapter mAdapter;
  /**
   * This same list object is given to the adapter; fillProfiles clears and refills it in place
   * rather than assigning a new list.
   */
  private final ArrayList<SCInfo> listItemsProfiles = new ArrayList<>();
  /**
   * Set only when the RecyclerView is found; requestDrag uses it without a null check.
   */
  ItemTouchHelper touchHelper;

  /**
   * @noinspection EmptyMethod
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  /**
   * @noinspection RedundantSuppression
   */
  @SuppressLint("NotifyDataSetChanged")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Null when the fragment is not attached, in which case the inflated layout is returned with
    // no title, adapter or listeners set up.
    final MainActivity activity = (MainActivity) getActivity();

    // Inflated with attachToRoot false because the fragment framework attaches the returned view
    // itself.
    FrameLayout profilesFragmentLayout =
        (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_profiles, container, false);

    if (profilesFragmentLayout != null) {
      if (activity != null) {
        /*
         * Set up the title bar
         */
        activity.backButtonShow(true);
        activity.setTitleText(getResources().getString(R.string.layout_fragment_profiles_title));
        activity.setSubtitleText("");
        activity.setLogo(null);

        /*
         * Link UI objects
         */
        View butAdd = profilesFragmentLayout.findViewById(R.id.butAdd);
        final RecyclerView mRecyclerView = profilesFragmentLayout.findViewById(R.id.lvProfiles);

        // Passing this as the StartDragListener lets rows call back into requestDrag.
        mAdapter = new RecyclerViewAdapter(activity, this.listItemsProfiles, this);

        /*
         * Attach drag support to the list
         */
        if (mRecyclerView != null) {
          // The callback is built from the adapter so move gestures reach it; the helper is
          // attached to the RecyclerView before the adapter is set.
          ItemTouchHelper.Callback callback = new ItemMoveCallback(mAdapter);
          touchHelper = new ItemTouchHelper(callback);
          touchHelper.attachToRecyclerView(mRecyclerView);

          mRecyclerView.setAdapter(mAdapter);
        }

        if (butAdd != null) {
          // Order matters: open name edits are closed, the new profile is built and stored through
          // the activity, and only then is the list rebuilt from the activity's data.
          butAdd.setOnClickListener(view -> {
            /*
             * Before adding the new profile, let's stop edit mode from the other ones
             */
            if (mAdapter != null) {
              mAdapter.closeEditNames();
            }

            // Starts from the resetData defaults (Constants.NOT_AVAILABLE strings, position -1);
            // the setters below override the profile fields.
            SCInfo tmpNewProfile = new SCInfo();

            /*
             * Generate a GUID
             */
            tmpNewProfile.setProfileGUID(UUID.randomUUID().toString());

            /*
             * Fill profile with default data
             */
            tmpNewProfile.setProfileName(getResources().getString(R.string.layout_fragment_profiles_new_name));
            // Correction values are stored as strings and every correction starts disabled; the
            // magnetic value starts at "6", the rest at "0".
            tmpNewProfile.setPositionCorrectionX("0");
            tmpNewProfile.setPositionCorrectionY("0");
            tmpNewProfile.setPositionCorrectionEnabled(false);
            tmpNewProfile.setRotationCorrectionValue("0");
            tmpNewProfile.setRotationCorrectionEnabled(false);
            tmpNewProfile.setDepthCorrectionValue("0");
            tmpNewProfile.setDepthCorrectionEnabled(false);
            tmpNewProfile.setDepthEnabled(false);
            tmpNewProfile.setMagneticCorrectionValue("6");
            tmpNewProfile.setMagneticCorrectionEnabled(false);

            /*
             * Add it to the list of profiles
             */
            activity.addProfile(tmpNewProfile);

            /*
             * Refresh the list of profiles
             */
            fillProfiles();
          });
        }

        // Initial fill for the freshly created adapter.
        fillProfiles();
      }
    }

    return profilesFragmentLayout;
  }

  @Override
  public void onDestroy()
  {
    // Ends name editing before the fragment goes away.
    if (mAdapter != null) {
      mAdapter.closeEditNames();
    }

    super.onDestroy();
  }

  /**
   * Rebuilds the list in GUID order; a GUID for which getProfile returns null is skipped, so with
   * three GUIDs and an unknown middle one the list holds two rows. With no activity or no GUID
   * list the list stays empty and the adapter is still notified.
   */
  @SuppressLint("NotifyDataSetChanged")
  public void fillProfiles()
  {
    final MainActivity activity = (MainActivity) getActivity();

    /*
     * Clear the list
     */
    listItemsProfiles.clear();

    if (activity != null) {
      /*
       * First get a GUID list to access the available profiles
       */
      ProfilePositionGuidList profilesGUIDs = activity.getProfilesGUIDs();

      if (profilesGUIDs != null) {
        /*
         * Fill list of profiles
         */
        for (int i = 0; i < profilesGUIDs.getSize(); i++) {
          /*
           * Find profile information by GUID
           */
          SCInfo tmpProfile = activity.getProfile(profilesGUIDs.getAtPosition(i).getGUID());

          if (tmpProfile != null) {
            /*
             * Add it to the list
             */
            listItemsProfiles.add(tmpProfile);
          }
        }
      }
    }

    /*
     * Refresh display
     */
    if (mAdapter != null) {
      // A full rebind, since the list was cleared and rebuilt rather than edited item by item.
      mAdapter.notifyDataSetChanged();
    }
  }

  /**
   * @noinspection unused
   */
  public void profileChanged(String profileGuid)
  {
    // The GUID is not used; the whole list is rebuilt.
    fillProfiles();
  }

  /**
   * @noinspection unused
   */
  public void profileDeleted(String profileGuid)
  {
    // As with profileChanged, the GUID is ignored and the list is rebuilt from the activity.
    fillProfiles();
  }

  @Override
  public void requestDrag(RecyclerView.ViewHolder viewHolder)
  {
    // Throws if touchHelper was never created because the RecyclerView was not found.
    touchHelper.startDrag(viewHolder);
  }
}
