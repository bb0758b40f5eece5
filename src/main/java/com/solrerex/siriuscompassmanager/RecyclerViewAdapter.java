/*
 * Shows a list of SCInfo profiles as RecyclerView rows and turns taps on a row into edits,
 * renames, collapses, drags and device commands. Each row shows the profile's name, coordinate,
 * turn, depth and magnetic correction values, drawn in white when that correction is enabled and
 * in a dimmed colour when it is not. Taps open per-correction dialogs, an inline rename, a
 * collapse/expand animation or a popup menu that deletes, loads or applies the profile. The
 * adapter works on the list handed to its constructor, so drag moves reorder that list in place,
 * along with the GUID order list held by MainActivity. Renaming uses shared fields (editGUID,
 * mEditMode, mEditNameText) that track one profile at a time, and closeEditNames commits them.
 */
package com.solrerex.siriuscompassmanager;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements ItemMoveCallback.ItemTouchHelperContract so the drag helper can call onRowMoved while
 * a row is dragged and onRowSelected/onRowClear at the start and end of a drag.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {

    /**
     * The caller's list itself, not a copy: adapter positions index straight into it, and
     * onRowMoved swaps its entries in place.
     */
    private final ArrayList<SCInfo> mSCInfoList;
    /**
     * Source of resources, the fragment manager, connection state and device values; most uses
     * check it for null first.
     */
    MainActivity mMainActivity;

    /**
     * Text of the name field while a rename is open. Every bound row's watcher writes into it, and
     * closeEditNames copies it into the profile whose GUID matches editGUID.
     */
    String mEditNameText;
    /**
     * True while a rename is open. setDataName shows mEditNameText instead of the stored name only
     * when this is true and the row's GUID matches editGUID.
     */
    boolean mEditMode;
    /**
     * GUID of the profile being renamed, compared ignoring case; it is reset to an empty string
     * once closeEditNames commits the rename.
     */
    String editGUID;

    /**
     * Name field that the soft keyboard was last shown for, kept so closeEditNames can hide the
     * keyboard through its window token; null when there is none.
     */
    View keyboardView;

    /**
     * Caches the views of one inflated row so binding does not search the layout again. A lookup
     * yields null if the layout lacks that id, which is why the bind code checks most of these
     * fields before using them.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        View rowView;

        LinearLayout coordinateCorrection;
        LinearLayout turnCorrection;
        LinearLayout depthCorrection;
        LinearLayout magneticCorrection;

        ImageView butCollapseExpand;
        View profileData;
        EditText nameView;
        /**
         * Watcher currently attached to nameView, kept so the next bind of this reused holder can
         * detach it before attaching a new one; otherwise watchers would pile up on the field.
         */
        TextWatcher nameWatcher;
        ImageView butEditName;

        TextView offsetX;
        TextView coordX;

        TextView offsetY;
        TextView coordY;

        ImageView coordIcon;

        TextView turnValue;
        ImageView turnIcon;
        TextView turnPostfix;
        TextView depthValue;
        ImageView depthIcon;
        TextView depthPostfix;
        ImageView magneticIcon;
        TextView magneticValue;
        TextView magneticPrefix;
        TextView magneticPostfix;
        View menu;

        public  MyViewHolder(View view) {
            super(view);

            rowView = view;

            coordinateCorrection = view.findViewById(R.id.coordinateCorrection);
            turnCorrection = view.findViewById(R.id.turnCorrection);
            depthCorrection = view.findViewById(R.id.depthCorrection);
            magneticCorrection = view.findViewById(R.id.magneticCorrection);

            butCollapseExpand = view.findViewById(R.id.butCollapseExpand);
            profileData = view.findViewById(R.id.profileData);
            nameView = view.findViewById(R.id.name);
            butEditName = view.findViewById(R.id.editName);

            offsetX = view.findViewById(R.id.offsetX);
            coordX = view.findViewById(R.id.coordX);
            offsetY = view.findViewById(R.id.offsetY);
            coordY = view.findViewById(R.id.coordY);
            coordIcon = view.findViewById(R.id.coordIcon);

            turnValue = view.findViewById(R.id.turnValue);
            turnIcon = view.findViewById(R.id.turnIcon);
            turnPostfix = view.findViewById(R.id.turnPostfix);

            depthValue = view.findViewById(R.id.depthValue);
            depthIcon = view.findViewById(R.id.depthIcon);
            depthPostfix = view.findViewById(R.id.depthPostfix);

            magneticIcon = view.findViewById(R.id.magneticIcon);
            magneticValue = view.findViewById(R.id.magneticValue);
            magneticPrefix = view.findViewById(R.id.magneticPrefix);
            magneticPostfix = view.findViewById(R.id.magneticPostfix);

            menu = view.findViewById(R.id.menu);
        }
    }

    /**
     * Receives long presses on a row or its parts and starts dragging that holder.
     */
    private final StartDragListener mStartDragListener;

    /**
     * Keeps the three collaborators and starts with no rename open and no keyboard view recorded.
     */
    public RecyclerViewAdapter(MainActivity act, ArrayList<SCInfo> dataList, StartDragListener dragListener) {
        mMainActivity = act;
        mStartDragListener = dragListener;
        mSCInfoList = dataList;

        mEditNameText = "";
        mEditMode = false;
        editGUID = "";
        keyboardView = null;
    }

    @Override
    public RecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; passing
        // the parent still lets the XML layout params apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_profile_item, parent,false);
        return  new RecyclerViewAdapter.MyViewHolder(v);
    }

    @SuppressLint({"ClickableViewAccessibility", "NotifyDataSetChanged"})
    @Override
    public void onBindViewHolder(RecyclerViewAdapter.MyViewHolder holder, int position) {

        final SCInfo data = mSCInfoList.get(position);
        // For a null entry, the views keep the text and listeners of whatever the holder last
        // showed; only the row's long-press listener below is set.
        if (data != null) {

            setDataName(holder, data);

            setDataOffsetX(holder, data);
            setDataOffsetY(holder, data);
            setDataCoordinateCorrectionEnabled(holder, data);

            setDataTurnValue(holder, data);
            setDataTurnCorrectionEnabled(holder, data);

            setDataDepthValue(holder, data);
            setDataDepthCorrectionEnabled(holder, data);

            setDataMagneticValue(holder, data);
            setDataMagneticCorrectionEnabled(holder, data);

            // Each of the four correction blocks follows the same pattern: a tap opens that
            // correction's dialog with the profile GUID under "PROFILE_GUID", and a long press
            // starts a drag.
            if (holder.coordinateCorrection != null) {
                holder.coordinateCorrection.setOnClickListener(v -> {
                    DialogEditCoordinates dialog = new DialogEditCoordinates();
                    Bundle args = new Bundle();
                    args.putString("PROFILE_GUID", data.getProfileGUID());
                    dialog.setArguments(args);
                    dialog.show(mMainActivity.getSupportFragmentManager(), "DialogEditCoordinates");
                });
                holder.coordinateCorrection.setOnLongClickListener(v -> {
                    mStartDragListener.requestDrag(holder);
                    // Returning false leaves the long press unconsumed, so it is not treated as
                    // fully handled by this view.
                    return false;
                });
            }

            if (holder.turnCorrection != null) {
                holder.turnCorrection.setOnClickListener(v -> {
                    DialogEditTurn dialog = new DialogEditTurn();
                    Bundle args = new Bundle();
                    args.putString("PROFILE_GUID", data.getProfileGUID());
                    dialog.setArguments(args);
                    dialog.show(mMainActivity.getSupportFragmentManager(), "DialogEditTurn");
                });
                holder.turnCorrection.setOnLongClickListener(v -> {
                    mStartDragListener.requestDrag(holder);
                    return false;
                });
            }

            if (holder.depthCorrection != null) {
                holder.depthCorrection.setOnClickListener(v -> {
                    DialogEditDepth dialog = new DialogEditDepth();
                    Bundle args = new Bundle();
                    args.putString("PROFILE_GUID", data.getProfileGUID());
                    dialog.setArguments(args);
                    dialog.show(mMainActivity.getSupportFragmentManager(), "DialogEditDepth");
                });
                holder.depthCorrection.setOnLongClickListener(v -> {
                    mStartDragListener.requestDrag(holder);
                    return false;
                });
            }

            if (holder.magneticCorrection != null) {
                holder.magneticCorrection.setOnClickListener(v -> {
                    DialogEditMagnetic dialog = new DialogEditMagnetic();
                    Bundle args = new Bundle();
                    args.putString("PROFILE_GUID", data.getProfileGUID());
                    dialog.setArguments(args);
                    dialog.show(mMainActivity.getSupportFragmentManager(), "DialogEditMagnetic");
                });
                holder.magneticCorrection.setOnLongClickListener(v -> {
                    mStartDragListener.requestDrag(holder);
                    return false;
                });
            }

            if (holder.butCollapseExpand != null) {
                // The icon shows the action a tap will perform: the expand icon while collapsed,
                // the collapse icon while expanded.
                if (data.isCollapsed()) holder.butCollapseExpand.setImageDrawable(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.prof_expand, null));
                else holder.butCollapseExpand.setImageDrawable(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.prof_collapse, null));

                // Animates first, then swaps the icon and flips the flag. Finally it hands the
                // profile to addProfile so the new collapsed state goes back to MainActivity with
                // it.
                holder.butCollapseExpand.setOnClickListener(v -> {
                    if (data.isCollapsed()) {
                        expand(holder.profileData);
                        holder.butCollapseExpand.setImageDrawable(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.prof_collapse, null));
                        data.setCollapsed(false);
                    }
                    else {
                        collapse(holder.profileData);
                        holder.butCollapseExpand.setImageDrawable(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.prof_expand, null));
                        data.setCollapsed(true);
                    }
                    if (mMainActivity != null) mMainActivity.addProfile(data);
                });
            }

            if (holder.menu != null) {
                holder.menu.setOnClickListener(v -> {
                    // A new popup is built on every tap, anchored to the tapped menu view.
                    PopupMenu popupMenu = new PopupMenu(mMainActivity, v);
                    popupMenu.setOnMenuItemClickListener(item -> {

                        // Commits any open rename before the chosen action reads or removes
                        // profiles, so a typed but unconfirmed name is not lost.
                        closeEditNames();

                        int id = item.getItemId();
                        // Delete only opens a confirmation dialog with the GUID; this adapter's
                        // list is not changed here.
                        if (id == R.id.deleteProfileMenu) {
                            if (mMainActivity != null) {
                                DialogDeleteProfile dialog = new DialogDeleteProfile();
                                Bundle args = new Bundle();
                                args.putString("PROFILE_GUID", data.getProfileGUID());
                                dialog.setArguments(args);
                                dialog.show(mMainActivity.getSupportFragmentManager(), "DialogDeleteProfile");
                            }
                        }
                        else if (id == R.id.loadProfileMenu) {
                            if (mMainActivity != null) {
                                // Load copies the device's current settings, read through
                                // MainActivity, into this profile, and only while connected;
                                // otherwise a not-connected toast is shown.
                                if (mMainActivity.mIsConnected) {
                                    data.setPositionCorrectionX(mMainActivity.getSCCoordinateCorrectionX());
                                    data.setPositionCorrectionY(mMainActivity.getSCCoordinateCorrectionY());
                                    data.setPositionCorrectionEnabled(mMainActivity.isSCCoordinateCorrectionEnabled());

                                    data.setRotationCorrectionValue(mMainActivity.getSCTurnValue());
                                    data.setRotationCorrectionEnabled(mMainActivity.isSCTurnCorrectionEnabled());

                                    data.setDepthCorrectionValue(mMainActivity.getSCDepthValue());
                                    data.setDepthCorrectionEnabled(mMainActivity.isSCDepthCorrectionEnabled());
                                    data.setDepthEnabled(mMainActivity.isSCDepthEnabled());

                                    data.setMagneticCorrectionValue(mMainActivity.getSCMagneticValue());
                                    data.setMagneticCorrectionEnabled(mMainActivity.isSCMagneticCorrectionEnabled());
                                    mMainActivity.addProfile(data);

                                    // Every row is redrawn, because this profile's shown values
                                    // have all just changed.
                                    notifyDataSetChanged();
                                }
                                else {
                                    Toast.makeText(mMainActivity, mMainActivity.getString(R.string.layout_fragment_terminal_status_text_not_connected), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        else if (id == R.id.applyProfileMenu) {
                            if (mMainActivity != null) {
                                if (mMainActivity.mIsConnected) {
                                    // Builds the commands in a fixed order: X, Y and coordinate
                                    // on/off; then the turn value and turn on/off; then the depth
                                    // value and depth on/off; then the magnetic value and magnetic
                                    // on/off. A value command is skipped when the value is empty
                                    // or equals Constants.NOT_AVAILABLE ignoring case, but every
                                    // on/off command is always added. Example: X "-5", Y empty,
                                    // coordinate correction enabled gives the X command plus "
                                    // -5", then the coordinate-on command, and no Y command.
                                    ArrayList<String> commands = new ArrayList<>();

                                    String coordinateCorrectionX = data.getPositionCorrectionX();
                                    String coordinateCorrectionY = data.getPositionCorrectionY();
                                    if ((coordinateCorrectionX.length() > 0) && (!coordinateCorrectionX.equalsIgnoreCase(Constants.NOT_AVAILABLE))) {
                                        commands.add(mMainActivity.getString(R.string.terminal_command_coordinate_correction_x) + " " + coordinateCorrectionX);
                                    }
                                    if ((coordinateCorrectionY.length() > 0) && (!coordinateCorrectionY.equalsIgnoreCase(Constants.NOT_AVAILABLE))) {
                                        commands.add(mMainActivity.getString(R.string.terminal_command_coordinate_correction_y) + " " + coordinateCorrectionY);
                                    }
                                    if (data.isPositionCorrectionEnabled()) {
                                        commands.add(mMainActivity.getString(R.string.terminal_command_coordinate_correction_on));
                                    }
                                    else {
                                        commands.add(mMainActivity.getString(R.string.terminal_command_coordinate_correction_off));
                                    }

                                    String turnCorrectionValue = data.getRotationCorrectionValue();
                                    if ((turnCorrectionValue.length() > 0) && (!turnCorrectionValue.equalsIgnoreCase(Constants.NOT_AVAILABLE))) {
                                        commands.add(mMainActivity.getString(R.string.terminal_command_turn_offset_value) + " " + turnCorrectionValue);
                                    }
                                    if (data.isRotationCorrectionEnabled()) {
                                        commands.add(mMainActivity.getString(R.string.terminal_command_turn_correction_on));
                                    }
                                    else {
                                        commands.add(mMainActivity.getString(R.string.terminal_command_turn_correction_off));
                                    }

                                    String depthCorrectionValue = data.getDepthCorrectionValue();
                                    if ((depthCorrectionValue.length() > 0) && (!depthCorrectionValue.equalsIgnoreCase(Constants.NOT_AVAILABLE))) {
                                        commands.add(mMainActivity.getString(R.string.terminal_command_depth_correction_value) + " " + depthCorrectionValue);
                                    }
                                    // Depth counts as on only when both flags are set. Turning on
                                    // sends the request-on command before correction-on, and
                                    // turning off sends correction-off before request-off.
                                    if ((data.isDepthCorrectionEnabled())&&(data.isDepthEnabled())) {
                                        commands.add(mMainActivity.getString(R.string.terminal_command_depth_request_on));
                                        commands.add(mMainActivity.getString(R.string.terminal_command_depth_correction_on));
                                    }
                                    else {
                                        commands.add(mMainActivity.getString(R.string.terminal_command_depth_correction_off));
                                        commands.add(mMainActivity.getString(R.string.terminal_command_depth_request_off));
                                    }

                                    String speedCorrectionValue = data.getMagneticCorrectionValue();
                                    if ((speedCorrectionValue.length() > 0) && (!speedCorrectionValue.equalsIgnoreCase(Constants.NOT_AVAILABLE))) {
                                        commands.add(mMainActivity.getString(R.string.terminal_command_magnetic_speed_value) + " " + speedCorrectionValue);
                                    }
                                    if (data.isMagneticCorrectionEnabled()) {
                                        commands.add(mMainActivity.getString(R.string.terminal_command_magnetic_correction_on));
                                    }
                                    else {
                                        commands.add(mMainActivity.getString(R.string.terminal_command_magnetic_correction_off));
                                    }

                                    // The list goes in under a key read from a string resource.
                                    // The dialog is made non-cancelable, so back press or an
                                    // outside touch cannot dismiss the queue.
                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList(mMainActivity.getResources().getString(R.string.parameter_command_queue), commands);

                                    DialogCommandQueue dlg = new DialogCommandQueue();
                                    dlg.setCancelable(false);
                                    dlg.setArguments(bundle);
                                    dlg.show(mMainActivity.getSupportFragmentManager(), "DialogCommandQueue");
                                }
                                else {
                                    Toast.makeText(mMainActivity, mMainActivity.getString(R.string.layout_fragment_terminal_status_text_not_connected), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        // Returns true for every item, marking each menu click as handled.
                        return true;
                    });
                    MenuInflater inflater = popupMenu.getMenuInflater();
                    inflater.inflate(R.menu.list_profile_item_menu, popupMenu.getMenu());

                    popupMenu.show();
                });
            }

            // The collapsed state is applied again on every bind, because the holder may be reused
            // from a row that was drawn expanded, or the other way round.
            if (data.isCollapsed()) collapse(holder.profileData);
            else holder.profileData.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Set even when the entry is null, so any row can be dragged by a long press.
        holder.rowView.setOnLongClickListener(v -> {
            mStartDragListener.requestDrag(holder);
            return false;
        });

    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so changes made through MainActivity show up only after
        // a notify call.
        return mSCInfoList.size();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {

        ProfilePositionGuidList gl = null;

        if (mMainActivity != null) {
            gl = mMainActivity.getProfilesGUIDs();
        }

        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mSCInfoList, i, i + 1);
                if (gl != null) gl.swap(i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mSCInfoList, i, i - 1);
                if (gl != null) gl.swap(i, i - 1);
            }
        }

        if (gl != null) {
            if (mMainActivity != null) {
                mMainActivity.setProfilesGUIDs(gl);
            }
        }

        // Reported with the original positions, after the list already reflects the move, as
        // RecyclerView expects.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(MyViewHolder myViewHolder) {
        // Highlights the row being dragged with a shadow background.
        if (mMainActivity != null) myViewHolder.rowView.setBackground(AppCompatResources.getDrawable(mMainActivity, R.drawable.shadow_profile_move));
    }

    @Override
    public void onRowClear(MyViewHolder myViewHolder) {
        // Sets the background to null rather than restoring one, so any background the layout gave
        // the row is gone after a drag.
        myViewHolder.rowView.setBackground(null);
    }

    /**
     * Measures the view at its parent's exact width with an unbounded height to find its full
     * content height, then animates the layout height from the current height to that. Duration in
     * milliseconds equals the height in dp: 300 px at density 2.0 gives 150 ms. The height ends as
     * a fixed pixel value, not WRAP_CONTENT. The parent must be a View for the cast to work.
     */
    public static void expand(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getHeight(), targetHeight);
        valueAnimator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        valueAnimator.start();
    }

    /**
     * Animates the layout height from the last measured height down to 0 and leaves it at 0. A
     * view that has not been measured yet has a measured height of 0, so the animation runs from 0
     * to 0 with a duration of 0.
     */
    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialHeight, 0);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        valueAnimator.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        valueAnimator.start();
    }

    /**
     * Finds the first profile whose GUID matches editGUID, stores the buffered text as its name,
     * hands it to addProfile and clears the rename state. If no profile matches, the rename fields
     * are left as they are. The keyboard is hidden in either case.
     */
    public void closeEditNames() {
        for (int i = 0; i < mSCInfoList.size(); i++) {
            SCInfo data = mSCInfoList.get(i);
            if (data.getProfileGUID().equalsIgnoreCase(editGUID)) {
                data.setProfileName(mEditNameText);
                if (mMainActivity != null) mMainActivity.addProfile(data);

                mEditMode = false;
                mEditNameText = "";
                editGUID = "";

                break;
            }
        }
        if (mMainActivity != null) {
            InputMethodManager imm = (InputMethodManager)mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (keyboardView != null) {
                    imm.hideSoftInputFromWindow(keyboardView.getWindowToken(), 0);
                }
            }
            // Cleared only inside the activity check, since hiding the keyboard needs the
            // activity's input service.
            keyboardView = null;
        }
    }

    /**
     * Sets the name text, focus state, edit icon and listeners so the row matches whether its
     * profile is the one being renamed.
     */
    private void setDataName(MyViewHolder holder, SCInfo data) {
        if (holder.nameView != null) {
            // The watcher of the holder's last binding goes first, so the setText calls below do
            // not copy this profile's name into the buffer of the name being edited.
            holder.nameView.removeTextChangedListener(holder.nameWatcher);

            // The name field gets its own long-press listener so pressing on the text also starts
            // a drag.
            holder.nameView.setOnLongClickListener(v -> {
                mStartDragListener.requestDrag(holder);
                return false;
            });

            // While this profile is being renamed, the buffer is shown instead of the stored name,
            // so a rebind (for example after scrolling) keeps the text typed so far.
            if (mEditMode && data.getProfileGUID().equalsIgnoreCase(editGUID)) {
                holder.nameView.setText(mEditNameText);
                holder.nameView.setFocusable(true);
                holder.nameView.setFocusableInTouchMode(true);
            }
            else {
                holder.nameView.setText(data.getProfileName());
                // Puts the cursor after the last character of the stored name.
                holder.nameView.setSelection(data.getProfileName().length());
                holder.nameView.setFocusable(false);
                holder.nameView.setFocusableInTouchMode(false);
            }
            // After every change, copies the whole field text into the shared buffer. It captures
            // the holder, not the profile, so it always reads whatever field this holder currently
            // shows.
            holder.nameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    if (holder.nameView.getText() != null) {
                        mEditNameText = holder.nameView.getText().toString();
                    }
                }
            };
            holder.nameView.addTextChangedListener(holder.nameWatcher);
        }
        if (mMainActivity != null) {
            // Styling here depends only on editGUID: the confirm icon and an active, focused field
            // for the profile being renamed, the edit icon and a non-focusable field for every
            // other row.
            if (data.getProfileGUID().equalsIgnoreCase(editGUID)) {
                if ((holder.butEditName != null)&&(holder.nameView != null)) {
                    holder.butEditName.setImageDrawable(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.prof_ok, null));
                    holder.nameView.setCursorVisible(true);
                    holder.nameView.setFocusable(true);
                    holder.nameView.setFocusableInTouchMode(true);
                    holder.nameView.setActivated(true);
                    holder.nameView.setPressed(true);
                    holder.nameView.requestFocus();
                }
            }
            else {
                if ((holder.butEditName != null)&&(holder.nameView != null)) {
                    holder.butEditName.setImageDrawable(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.prof_edit, null));
                    holder.nameView.setCursorVisible(false);
                    holder.nameView.setFocusable(false);
                    holder.nameView.setFocusableInTouchMode(false);
                }
            }
        }

        if (holder.butEditName != null) {
            // A tap on the row being renamed turns the field back to read-only and commits through
            // closeEditNames. A tap on any other row makes this profile the one being renamed,
            // seeds the buffer with its current text and makes the field editable.
            holder.butEditName.setOnClickListener(v -> {
                if ((mMainActivity != null)&&(holder.nameView != null)) {
                    if (data.getProfileGUID().equalsIgnoreCase(editGUID)) {
                        holder.butEditName.setImageDrawable(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.prof_edit, null));
                        holder.nameView.setCursorVisible(false);
                        holder.nameView.setFocusable(false);
                        holder.nameView.setFocusableInTouchMode(false);

                        closeEditNames();
                    } else {
                        // Replaces editGUID, so from now on only this profile is treated as the
                        // one being renamed.
                        editGUID = data.getProfileGUID();

                        holder.butEditName.setImageDrawable(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.prof_ok, null));
                        if (holder.nameView.getText() != null) mEditNameText = holder.nameView.getText().toString();
                        holder.nameView.requestFocus();
                        mEditMode = true;

                        holder.nameView.setFocusable(true);
                        holder.nameView.setFocusableInTouchMode(true);
                        holder.nameView.setCursorVisible(true);
                        holder.nameView.setActivated(true);
                        holder.nameView.setPressed(true);
                        holder.nameView.requestFocus();
                        // Recorded so closeEditNames can later hide the keyboard this click opens.
                        keyboardView = holder.nameView;
                        // Runs after the click handling finishes, once the focus changes above
                        // have taken effect, and then asks for the soft keyboard on the field.
                        holder.nameView.post(() -> {
                            holder.nameView.requestFocus();
                            InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(holder.nameView, InputMethodManager.SHOW_IMPLICIT);
                        });
                    }
                }

            });
        }
    }

    /**
     * Shows the X offset as a direction label plus a magnitude. The not-available resource string
     * gets the right label unchanged. A valid negative number gets the left label with its minus
     * sign removed, so "-15" shows left "15". Anything else, such as "20", gets the right label as
     * is. isCoordsOffsetCorrect is checked first, so parseInt runs only on values it accepts.
     */
    private void setDataOffsetX(MyViewHolder holder, SCInfo data) {
        if ((holder.coordX != null)&&(holder.offsetX != null)) {
            if (mMainActivity != null) {
                String value = data.getPositionCorrectionX();
                if (value.equals(mMainActivity.getResources().getString(R.string.layout_fragment_main_not_available))) {
                    holder.offsetX.setText(mMainActivity.getResources().getString(R.string.layout_fragment_main_coordinates_x_right));
                    holder.coordX.setText(value);
                }
                else if ((helperProc.isCoordsOffsetCorrect(value))&&(Integer.parseInt(value) < 0)) {
                    String newString = value.replace("-", "");
                    holder.offsetX.setText(mMainActivity.getResources().getString(R.string.layout_fragment_main_coordinates_x_left));
                    holder.coordX.setText(newString);
                }
                else {
                    holder.offsetX.setText(mMainActivity.getResources().getString(R.string.layout_fragment_main_coordinates_x_right));
                    holder.coordX.setText(value);
                }
            }
        }
    }

    /**
     * Same rule as the X offset, with forward and back labels: "-7" shows back "7", while "7" or
     * the not-available string shows forward.
     */
    private void setDataOffsetY(MyViewHolder holder, SCInfo data) {
        if ((holder.coordY != null)&&(holder.offsetY != null)) {
            if (mMainActivity != null) {
                String value = data.getPositionCorrectionY();
                if (value.equals(mMainActivity.getResources().getString(R.string.layout_fragment_main_not_available))) {
                    holder.offsetY.setText(mMainActivity.getResources().getString(R.string.layout_fragment_main_coordinates_y_forward));
                    holder.coordY.setText(value);
                }
                else if ((helperProc.isCoordsOffsetCorrect(value))&&(Integer.parseInt(value) < 0)) {
                    String newString = value.replace("-", "");
                    holder.offsetY.setText(mMainActivity.getResources().getString(R.string.layout_fragment_main_coordinates_y_back));
                    holder.coordY.setText(newString);
                }
                else {
                    holder.offsetY.setText(mMainActivity.getResources().getString(R.string.layout_fragment_main_coordinates_y_forward));
                    holder.coordY.setText(value);
                }
            }
        }
    }

    /**
     * Colours the coordinate icon and all four coordinate texts as enabled or disabled. It does
     * nothing unless the activity and all five views are present.
     */
    private void setDataCoordinateCorrectionEnabled(MyViewHolder holder, SCInfo data) {
        if ((holder.coordIcon != null)&&(mMainActivity != null)&&(holder.offsetX != null)&&(holder.coordX != null)&&(holder.offsetY != null)&&(holder.coordY != null)) {
            if (data.isPositionCorrectionEnabled()) {
                holder.coordIcon.setImageDrawable(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.prof_gps_on, null));
                holder.offsetX.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.white, null));
                holder.coordX.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.white, null));
                holder.offsetY.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.white, null));
                holder.coordY.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.white, null));
            }
            else {
                holder.coordIcon.setImageDrawable(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.prof_gps_off, null));
                holder.offsetX.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.profileTextOff, null));
                holder.coordX.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.profileTextOff, null));
                holder.offsetY.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.profileTextOff, null));
                holder.coordY.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.profileTextOff, null));
            }
        }
    }

    private void setDataTurnValue(MyViewHolder holder, SCInfo data) {
        if ((holder.turnValue != null)&&(mMainActivity != null)) {
            // The turn value is shown exactly as stored, with no parsing.
            holder.turnValue.setText(data.getRotationCorrectionValue());
        }
    }

    private void setDataTurnCorrectionEnabled(MyViewHolder holder, SCInfo data) {
        // Styles the turn icon, value and suffix as enabled or disabled.
        if ((holder.turnIcon != null)&&(mMainActivity != null)&&(holder.turnValue != null)&&(holder.turnPostfix != null)) {
            if (data.isRotationCorrectionEnabled()) {
                holder.turnIcon.setImageDrawable(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.prof_turn_on, null));
                holder.turnValue.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.white, null));
                holder.turnPostfix.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.white, null));
            }
            else {
                holder.turnIcon.setImageDrawable(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.prof_turn_off, null));
                holder.turnValue.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.profileTextOff, null));
                holder.turnPostfix.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.profileTextOff, null));
            }
        }
    }

    private void setDataDepthValue(MyViewHolder holder, SCInfo data) {
        if ((holder.depthValue != null)&&(mMainActivity != null)) {
            // The depth value is shown exactly as stored.
            holder.depthValue.setText(data.getDepthCorrectionValue());
        }
    }

    private void setDataDepthCorrectionEnabled(MyViewHolder holder, SCInfo data) {
        if ((holder.depthIcon != null)&&(mMainActivity != null)&&(holder.depthValue != null)&&(holder.depthPostfix != null)) {
            // Depth shows as enabled only when both the correction flag and the depth flag are
            // set, which is the same condition the apply command uses.
            if ((data.isDepthCorrectionEnabled())&&(data.isDepthEnabled())) {
                holder.depthIcon.setImageDrawable(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.prof_depth_on, null));
                holder.depthValue.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.white, null));
                holder.depthPostfix.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.white, null));
            }
            else {
                holder.depthIcon.setImageDrawable(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.prof_depth_off, null));
                holder.depthValue.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.profileTextOff, null));
                holder.depthPostfix.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.profileTextOff, null));
            }
        }
    }

    private void setDataMagneticValue(MyViewHolder holder, SCInfo data) {
        if ((holder.magneticValue != null)&&(mMainActivity != null)) {
            // The magnetic value is shown exactly as stored.
            holder.magneticValue.setText(data.getMagneticCorrectionValue());
        }
    }

    private void setDataMagneticCorrectionEnabled(MyViewHolder holder, SCInfo data) {
        // Styles the magnetic icon, value, prefix and suffix; it needs all four views and the
        // activity.
        if ((holder.magneticIcon != null)&&(mMainActivity != null)&&(holder.magneticValue != null)&&(holder.magneticPrefix != null)&&(holder.magneticPostfix != null)) {
            if (data.isMagneticCorrectionEnabled()) {
                holder.magneticIcon.setImageDrawable(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.prof_magnetic_on, null));
                holder.magneticValue.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.white, null));
                holder.magneticPrefix.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.white, null));
                holder.magneticPostfix.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.white, null));
            }
            else {
                holder.magneticIcon.setImageDrawable(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.prof_magnetic_off, null));
                holder.magneticValue.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.profileTextOff, null));
                holder.magneticPrefix.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.profileTextOff, null));
                holder.magneticPostfix.setTextColor(ResourcesCompat.getColor(mMainActivity.getResources(), R.color.profileTextOff, null));
            }
        }
    }
}
