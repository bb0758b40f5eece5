/*
 * Runs the main screen of an app that talks to a Bluetooth compass device. It shows one screen at
 * a time as a fragment in a single container, and keeps a hidden terminal fragment for the serial
 * link. Commands go out through sendTerminal to that terminal fragment and are echoed to the
 * visible terminal. Incoming text returns through receiveTerminal, which splits it into lines,
 * updates the shared SCInfo and refreshes whichever screens are open. On resume a stepwise
 * permission chain runs, a broadcast receiver feeds adapter state and scan results to the
 * connection screen, and settings and saved profiles live in SharedPreferences.
 */
package com.solrerex.siriuscompassmanager;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The activity is the callback target for connection status, the reset-warning dialog, the
 * disconnected dialog and back stack changes. Fragments call into it to send commands, to read
 * device state through the getSC accessors and to switch screens through the open methods. Because
 * receiveTerminal, setDisconnected and others look fragments up by exact class in the fragment
 * manager, any new screen that needs live device data must be added to those lookups.
 */
public class MainActivity extends AppCompatActivity implements RefreshConnectionStatus, DialogResetWarningInterface, DialogDisconnectedInterface, FragmentManager.OnBackStackChangedListener {

    /**
     * Holds the text after the last newline of the received chunks, so a line split across two
     * chunks is parsed whole on the next call. It is null before the first chunk arrives and is
     * saved with the instance state.
     */
    private String mWaitingText;
    /**
     * Captured in onCreateOptionsMenu so setConnectIcon can reach the connection item. It is null
     * until the menu is first created, and until then setConnectIcon only updates the icon in the
     * layout.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Menu mMenu;
    BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Every sendTerminal call overwrites it: true for a one-off command, false for the info
     * request. receiveTerminal reads it to decide whether a status line arms the waiting flags
     * that let the value lines after it be applied.
     */
    private boolean mSingleCommand;
    /**
     * True while mBroadcastReceiver is registered. onDestroy unregisters only when it is set and
     * clears it first.
     */
    private boolean unregisterBroadcastReceiver = false;

    /**
     * Set and cleared by the discovery started and finished broadcasts. stopDiscovery does nothing
     * unless it is true, so a scan begun elsewhere is still cancelled as long as its start
     * broadcast arrived here.
     */
    public boolean mIsScanRunning = false;
    /**
     * True from the confirmed reset warning until five seconds after the device reports the reset.
     * While it is set, the main, connection, help and settings screens refuse to open and show a
     * wait message instead.
     */
    public boolean mIsResetRunning = false;
    protected SharedPreferences mSettings;
    /**
     * True between the calibration start and finish lines from the device. It blocks the same four
     * screens as a reset and keeps back from leaving the calibration screen.
     */
    public boolean mIsCalibrationProcess;
    /**
     * Set by connectTerminal and cleared by setDisconnected. It drives the connect icon, gates the
     * terminal, info, calibration and reset screens, and stops scanning while a device is linked.
     */
    public boolean mIsConnected;
    /**
     * Raised at the start of onDestroy so that setDisconnected, if reached during teardown,
     * neither shows the disconnected dialog nor reopens the connection screen.
     */
    public boolean mIsExitProcess = false;
    /**
     * Device state parsed from received lines and read back by fragments through the getSC
     * accessors. It is serialised into the saved state so a re-created activity keeps the values
     * without asking the device again.
     */
    private SCInfo mSCInfo;
    /**
     * Armed by connectTerminal so the depth warning can appear once per connection. It is cleared
     * the first time depth and depth correction are both seen on, and also by setDisconnected and
     * enableDepthCorrection. It is not part of the saved state.
     */
    boolean mFirstConnectAlert;
    /**
     * Next step of the permission chain in checkPermissions: a Constants.NUM_PERMISSION_* value,
     * or Constants.MAX_PERMISSIONS once the chain is done.
     */
    protected int mCheckPermissionsStep;
    /**
     * True from the first checkPermissions call until the chain reaches its final step. onResume
     * starts the chain only while this is false, so resuming after a system permission dialog does
     * not fire a second request on top of the pending one.
     */
    protected boolean mIsPermissionsCheckStarted;
    /**
     * Becomes true when the chain finds the adapter already enabled, when the enable request
     * returns with the adapter on, or when it is restored from saved state. startListPairedDevices
     * returns nothing until it is true.
     */
    protected boolean mIsPermissionsGranted;
    /**
     * Which screen is showing, one of the Constants.CURRENT_FRAME_* values. It is saved across
     * re-creation.
     */
    private int mCurrentFrame;
    /**
     * The frame that was showing when help opened; backPressed uses it to pick where help returns.
     * Unlike mCurrentFrame it is not part of the saved state.
     */
    int mLastFragmentHelpOpen;

    /**
     * Registered in onCreate for adapter state changes, discovery start and finish, and found
     * devices. Receivers registered this way run on the main thread, so the fragment lists walked
     * here are the same ones the rest of the activity uses.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // The context handed in is the one the receiver was registered on, this activity,
            // which implements RefreshConnectionStatus, so the cast holds. An adapter turned on
            // clears the subtitle by passing an empty string. Any other state, such as ERROR when
            // the extra is absent, matches no case and is ignored.
            RefreshConnectionStatus refreshConnectionStatus = (RefreshConnectionStatus) receiverContext;
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        refreshConnectionStatus.onRefreshConnectionStatus(getString(R.string.layout_fragment_connection_status_text_btoff));
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        refreshConnectionStatus.onRefreshConnectionStatus(getString(R.string.layout_fragment_connection_status_text_btturningoff));
                        break;
                    case BluetoothAdapter.STATE_ON:
                        refreshConnectionStatus.onRefreshConnectionStatus("");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        refreshConnectionStatus.onRefreshConnectionStatus(getString(R.string.layout_fragment_connection_status_text_btturningon));
                        break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                // Each discovery broadcast sets the scan flag before telling the connection
                // screens, so refreshAddDeviceStatus already sees the new state. The list is
                // walked from the end and null entries are skipped.
                mIsScanRunning = true;
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for(int i = fragments.size() - 1; i >= 0 ; i--){
                    Fragment fragment = fragments.get(i);
                    if (fragment != null && fragment instanceof ConnectionFragment){
                        ConnectionFragment connectionFragment = (ConnectionFragment) fragment;
                        connectionFragment.refreshAddDeviceStatus();
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                mIsScanRunning = false;
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for(int i = fragments.size() - 1; i >= 0 ; i--){
                    Fragment fragment = fragments.get(i);
                    if (fragment != null && fragment instanceof ConnectionFragment){
                        ConnectionFragment connectionFragment = (ConnectionFragment) fragment;
                        connectionFragment.refreshAddDeviceStatus();
                    }
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                // A found device is forwarded only when the extra actually holds one, and every
                // ConnectionFragment in the manager receives the same device.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    for(int i = fragments.size() - 1; i >= 0 ; i--){
                        Fragment fragment = fragments.get(i);
                        if (fragment != null && fragment instanceof ConnectionFragment){
                            ConnectionFragment connectionFragment = (ConnectionFragment) fragment;
                            connectionFragment.foundDevice(device);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onRefreshConnectionStatus(String status) {
        // A null status is dropped, while an empty string still reaches setSubtitleText and
        // collapses the subtitle view.
        if (status != null) {
            setSubtitleText(status);
        }
    }

    //activity result, для включения блютуз адаптера
    ActivityResultLauncher<Intent> launcherStartBTAdapter = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // The launcher is a field initialiser because result launchers must be registered
                // before the activity starts. A result of OK can still arrive with the adapter
                // off, in which case the prompt to turn it on stays. Only OK with the adapter
                // enabled marks permissions as granted; a refusal leaves the flag as it was.
                @Override
                public void onActivityResult(ActivityResult result) {

                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                    if (result.getResultCode() == RESULT_OK) {
                        if (!bluetoothAdapter.isEnabled()) {
                            setSubtitleText(getString(R.string.layout_fragment_connection_status_text_lets_bton));
                        } else {
                            setSubtitleText("");
                            mIsPermissionsGranted = true;
                        }
                    } else {
                        setSubtitleText(getString(R.string.layout_fragment_connection_status_text_lets_bton));
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The default adapter is null on hardware without Bluetooth, and each later use of the
        // mBluetoothAdapter field checks for that before calling it.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mSCInfo = new SCInfo();
        mSingleCommand = false;

        // Defaults for a fresh start: the permission chain begins at fine location, and no
        // connection, calibration, scan, reset or exit is in progress. A saved bundle overwrites
        // most of these just below.
        mCheckPermissionsStep = Constants.NUM_PERMISSION_FINE_LOCATION;
        mIsPermissionsCheckStarted = false;
        mIsPermissionsGranted = false;
        mIsConnected = false;
        mIsCalibrationProcess = false;
        mIsScanRunning = false;
        mIsResetRunning = false;
        mIsExitProcess = false;

        // State is restored here as well as in onRestoreInstanceState because later steps of
        // onCreate read mCurrentFrame for the back arrow and mIsConnected for the icon, and
        // onRestoreInstanceState runs only after onStart. Each key must match the one written in
        // onSaveInstanceState or the value silently falls back to zero or false.
        if (savedInstanceState != null) {
            mCheckPermissionsStep = savedInstanceState.getInt(getString(R.string.savedInstanceState_check_permission_step));
            mCurrentFrame = savedInstanceState.getInt(getString(R.string.savedInstanceState_current_frame));
            mIsPermissionsCheckStarted = savedInstanceState.getBoolean(getString(R.string.savedInstanceState_permission_check_started));
            mSCInfo = (SCInfo) savedInstanceState.getSerializable(getString(R.string.savedInstanceState_sc_info_class));
            mWaitingText = savedInstanceState.getString(getString(R.string.savedInstanceState_terminal_waiting_text));
            mSingleCommand = savedInstanceState.getBoolean(getString(R.string.savedInstanceState_terminal_single_command));
            mIsPermissionsGranted = savedInstanceState.getBoolean(getString(R.string.savedInstanceState_permission_is_granted));
            unregisterBroadcastReceiver = savedInstanceState.getBoolean(getString(R.string.savedInstanceState_unregister_broadcast_receiver));
            mIsConnected = savedInstanceState.getBoolean(getString(R.string.savedInstanceState_is_connected));
            mIsCalibrationProcess = savedInstanceState.getBoolean(getString(R.string.savedInstanceState_is_calibration));
            mIsExitProcess = savedInstanceState.getBoolean(getString(R.string.savedInstanceState_is_exit_process));
        }

        // The settings must be opened before the language check, since getCurrentLanguage reads
        // them.
        mSettings = getSharedPreferences(getString(R.string.savedInstanceState_name_settings), MODE_PRIVATE);

        // Theme and language are applied before super.onCreate and setContentView so the layout is
        // inflated with them. A missing language setting reads as the Russian value and keeps
        // Russian; any stored value other than that one selects English.
        setTheme(R.style.Theme_SiriusCompassLight);

        if(Objects.equals(getCurrentLanguage(), getString(R.string.savedInstanceState_value_current_language_ru))){
            helperProc.SetLanguage(this, getString(R.string.savedInstanceState_value_current_language_ru));
        }else{
            helperProc.SetLanguage(this, getString(R.string.savedInstanceState_value_current_language_en));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        setLogo(AppCompatResources.getDrawable(this, R.drawable.logo));

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The status bar colour takes effect only with the flag that lets the window draw system
        // bar backgrounds and with translucency cleared, so both are set before the colour.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSendText));

        // Each navigation element is wired only if the layout contains it. Each one calls an open
        // method that applies the calibration and reset guards itself, so the click handlers need
        // no checks of their own.
        LinearLayout element_mainpage = findViewById(R.id.mainPage);
        LinearLayout element_connection = findViewById(R.id.connection);
        LinearLayout element_help = findViewById(R.id.help);
        LinearLayout element_settings = findViewById(R.id.settingsPage);

        if(element_mainpage != null) {
            element_mainpage.setOnClickListener(view -> openMainFragment());
        }

        if(element_connection != null) {
            element_connection.setOnClickListener(view -> openConnectionFragment());
        }

        if(element_help != null) {
            element_help.setOnClickListener(view -> openHelpFragment());
        }

        if(element_settings != null) {
            element_settings.setOnClickListener(view -> openSettingsFragment());
        }

        // Registered before any transaction so the up arrow follows the back stack. Only
        // connectDevice adds back stack entries, by pushing the hidden terminal fragment.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // On a fresh start the main screen goes into the container. After re-creation the fragment
        // manager restores the fragments itself, so only the arrow is recomputed. backButtonShow
        // runs after either path and sets the arrow by frame, and that later call wins.
        if(savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container_view, MainFragment.class, null)
                    .commit();
            mCurrentFrame = Constants.CURRENT_FRAME_MAIN;
        }else{
            onBackStackChanged();
        }

        backButtonShow(mCurrentFrame != Constants.CURRENT_FRAME_MAIN);

        //установим фильтр и зарегистрируем на включение/отключение блютуз адаптера
        IntentFilter filter = new IntentFilter();
        // The receiver lives as long as the activity: it is registered here with the flag raised
        // and unregistered in onDestroy.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        unregisterBroadcastReceiver = true;
        this.registerReceiver(this.mBroadcastReceiver, filter);

        //иконка подключения
        setConnectIcon();

        //автосоединение
        if (getAutoConnect() && savedInstanceState == null
                && mSettings.contains(getString(R.string.savedInstanceState_last_connected_address))){
            // Reconnects to the stored address on a fresh start only: a re-created activity gets
            // its terminal fragment, and so its link, back from the fragment manager.
            connectDevice(getLastConnectedAddress());
        }
    }

    /**
     * System back runs the same frame map as the toolbar home arrow, so both lead to the same
     * screen.
     */
    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Shows the up arrow whenever any back stack entry exists. Because the hidden terminal
     * fragment is the only entry, this follows the connection rather than the screen.
     */
    @Override
    public void onBackStackChanged() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean showBack = getSupportFragmentManager().getBackStackEntryCount() > 0;
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
    }

    /**
     * The home button and the up arrow are switched together, both on or both off.
     */
    public void backButtonShow(boolean mShow){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (mShow){
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }else{
                actionBar.setHomeButtonEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }

    }

    /**
     * Maps each frame to its parent. The terminal, general settings and about screens return to
     * settings.
     */
    public void backPressed(){
        // On the main frame back asks to exit through a dialog instead of finishing. The
        // calibration screen stays put with a toast while calibration runs, and frames not listed
        // do nothing. Help returns to settings only when it was opened from settings, and to main
        // in every other case.
        switch (mCurrentFrame){
            case Constants.CURRENT_FRAME_MAIN:
                new DialogExit().show(getSupportFragmentManager(), "DialogExit");
                break;
            case Constants.CURRENT_FRAME_CONNECTIONS:
            case Constants.CURRENT_FRAME_INFO:
            case Constants.CURRENT_FRAME_TURN:
            case Constants.CURRENT_FRAME_COORDINATES:
            case Constants.CURRENT_FRAME_DEPTH:
            case Constants.CURRENT_FRAME_SETTINGS:
            case Constants.CURRENT_FRAME_RESET_DEFAULT:
            case Constants.CURRENT_FRAME_PRESETS:
            case Constants.CURRENT_FRAME_MAGNETIC:
                openMainFragment();
                break;
            case Constants.CURRENT_FRAME_TERMINAL:
            case Constants.CURRENT_FRAME_GENERAL_SETTINGS:
            case Constants.CURRENT_FRAME_ABOUT_PROGRAM:
                openSettingsFragment();
                break;
            case Constants.CURRENT_FRAME_HELP:
                switch (mLastFragmentHelpOpen){
                    case Constants.CURRENT_FRAME_MAIN:
                        openMainFragment();
                        break;
                    case Constants.CURRENT_FRAME_SETTINGS:
                        openSettingsFragment();
                        break;
                    default:
                        openMainFragment();
                        break;
                }
                break;
            case Constants.CURRENT_FRAME_CALIBRATION:
                if (!mIsCalibrationProcess) {
                    openMainFragment();
                } else{
                    Toast.makeText(this, getString(R.string.layout_fragment_calibr_alert_wait_finish), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The open ResetDefaultFragment shows its started state, the reset flag blocks navigation, and
     * the default command goes out as a single command, so replies do not arm the waiting flags.
     * The flag is cleared only by the timer in receiveTerminal after the device reports the reset.
     */
    public void onDialogResetWarningOk() {
        //отобразим начало сброса
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment.getClass().equals(ResetDefaultFragment.class)) {
                ((ResetDefaultFragment)fragment).setResetStart();
            }
        }
        mIsResetRunning = true;

        sendTerminal(getResources().getString(R.string.terminal_command_default), true);
    }

    /**
     * Opening the connection screen from the dialog is still refused during calibration or a
     * reset.
     */
    public void onDialogDisconnectedGoToConnection() {
        openConnectionFragment();
    }

    @Override
    protected void onResume() {
        // The chain starts only when none is in flight; a pending system dialog pauses and resumes
        // the activity without restarting it.
        if (!mIsPermissionsCheckStarted){
            checkPermissions();
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Every value written here is read back under the same key in onCreate and
        // onRestoreInstanceState. mFirstConnectAlert, mLastFragmentHelpOpen and the menu are not
        // saved.
        outState.putInt(getString(R.string.savedInstanceState_check_permission_step), mCheckPermissionsStep);
        outState.putInt(getString(R.string.savedInstanceState_current_frame), mCurrentFrame);
        outState.putBoolean(getString(R.string.savedInstanceState_permission_check_started), mIsPermissionsCheckStarted);
        outState.putSerializable(getString(R.string.savedInstanceState_sc_info_class), mSCInfo);
        outState.putString(getString(R.string.savedInstanceState_terminal_waiting_text), mWaitingText);
        outState.putBoolean(getString(R.string.savedInstanceState_terminal_single_command), mSingleCommand);
        outState.putBoolean(getString(R.string.savedInstanceState_permission_is_granted), mIsPermissionsGranted);
        outState.putBoolean(getString(R.string.savedInstanceState_unregister_broadcast_receiver), unregisterBroadcastReceiver);
        outState.putBoolean(getString(R.string.savedInstanceState_is_connected), mIsConnected);
        outState.putBoolean(getString(R.string.savedInstanceState_is_calibration), mIsCalibrationProcess);
        outState.putBoolean(getString(R.string.savedInstanceState_is_exit_process), mIsExitProcess);

        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCheckPermissionsStep = savedInstanceState.getInt(getString(R.string.savedInstanceState_check_permission_step));
        mCurrentFrame = savedInstanceState.getInt(getString(R.string.savedInstanceState_current_frame));
        mIsPermissionsCheckStarted = savedInstanceState.getBoolean(getString(R.string.savedInstanceState_permission_check_started));
        mSCInfo = (SCInfo) savedInstanceState.getSerializable(getString(R.string.savedInstanceState_sc_info_class));
        mWaitingText = savedInstanceState.getString(getString(R.string.savedInstanceState_terminal_waiting_text));
        mSingleCommand = savedInstanceState.getBoolean(getString(R.string.savedInstanceState_terminal_single_command));
        mIsPermissionsGranted = savedInstanceState.getBoolean(getString(R.string.savedInstanceState_permission_is_granted));
        unregisterBroadcastReceiver = savedInstanceState.getBoolean(getString(R.string.savedInstanceState_unregister_broadcast_receiver));
        mIsConnected = savedInstanceState.getBoolean(getString(R.string.savedInstanceState_is_connected));
        mIsCalibrationProcess = savedInstanceState.getBoolean(getString(R.string.savedInstanceState_is_calibration));
        mIsExitProcess = savedInstanceState.getBoolean(getString(R.string.savedInstanceState_is_exit_process));

        // The back arrow is recomputed once the frame is known again.
        backButtonShow(mCurrentFrame != Constants.CURRENT_FRAME_MAIN);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.connection_menu, menu);
        MenuItem connection_menu_item = menu.findItem(R.id.menu_connection);
        if(connection_menu_item != null){
            View action_view  = connection_menu_item.getActionView();
            if (action_view != null){
                // An action view consumes its own clicks, so the click is passed on to
                // onOptionsItemSelected to open the connection screen. The icon is set here from
                // mIsConnected because setConnectIcon ran in onCreate before the menu existed.
                action_view.setOnClickListener(view -> onOptionsItemSelected(connection_menu_item));
            }

            View action_Layout = connection_menu_item.getActionView();
            if (action_Layout != null) {
                ImageView imageView = action_Layout.findViewById(R.id.image);
                if (imageView != null) {
                    if (mIsConnected) {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.disconnect));
                    } else {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.connect));
                    }
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home arrow runs the frame-based back logic and consumes the event. The connection
        // item opens its screen and then still returns the superclass result.
        if (item.getItemId() == android.R.id.home){
            backPressed();
            return true;
        } else if (item.getItemId() == R.id.menu_connection){
            openConnectionFragment();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onDestroy() {
        // The exit flag is raised first so a disconnect reported while the service is detached
        // shows no dialog. The terminal fragment is detached from its service, any running scan is
        // cancelled, and the receiver is removed before super.onDestroy.
        mIsExitProcess = true;

        //отключим сервис от активити
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment.getClass().equals(TerminalFragment.class)) {
                ((TerminalFragment)fragment).serviceDetach();
            }
        }

        //остановим сканирование, если необходимо
        stopDiscovery();

        //отключим фильтр блютуз ресивера
        if(unregisterBroadcastReceiver) {
            if (mBroadcastReceiver != null) {
                unregisterBroadcastReceiver = false;
                this.unregisterReceiver(mBroadcastReceiver);
            }
        }

        super.onDestroy();
    }

    public void setTitleText(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            TextView textView = toolbar.findViewById(R.id.toolbar_title);
            if (textView != null) {
                textView.setText(title);
            }
        }
    }

    /**
     * The subtitle view shrinks to 0 by 0 for null or empty text so it takes no room in the
     * toolbar, and wraps its content otherwise. The layout params are set back on the view so it
     * lays out again with the new size.
     */
    public void setSubtitleText(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            TextView textView = toolbar.findViewById(R.id.toolbar_subtitle);
            if (textView != null) {
                textView.setText(title);
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                if (title == null) {
                    layoutParams.width = 0;
                    layoutParams.height = 0;
                } else if (title.length() == 0) {
                    layoutParams.width = 0;
                    layoutParams.height = 0;
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                textView.setLayoutParams(layoutParams);
            }
        }
    }

    public void setLogo(Drawable drawable) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            ImageView imageView = toolbar.findViewById(R.id.toolbar_logo);
            if (imageView != null) {
                imageView.setImageDrawable(drawable);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                if (drawable == null) {
                    layoutParams.width = 0;
                    layoutParams.height = 0;
                } else {
                    // 40 dp is converted to pixels for the current density; at a density of 2.0
                    // the logo becomes 80 by 80 pixels. A null drawable collapses the view to 0 by
                    // 0.
                    int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                    layoutParams.width = pixel;
                    layoutParams.height = pixel;
                }
                imageView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The menu action view and the layout's connect icon both show the disconnect picture while
     * connected and the connect picture otherwise. Before the menu exists only the layout icon
     * changes.
     */
    public void setConnectIcon(){
        if (mMenu != null) {
            MenuItem connection_menu_item = mMenu.findItem(R.id.menu_connection);
            if (connection_menu_item != null) {
                View action_Layout = connection_menu_item.getActionView();
                if (action_Layout != null) {
                    ImageView imageView = action_Layout.findViewById(R.id.image);
                    if (imageView != null) {
                        if (mIsConnected) {
                            imageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.disconnect));
                        } else {
                            imageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.connect));
                        }
                    }
                }
            }
        }

        ImageView mImageConnection = findViewById(R.id.connect_icon);
        if(mImageConnection != null){
            if (mIsConnected) {
                mImageConnection.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.disconnect));
            } else {
                mImageConnection.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.connect));
            }
        }
    }

    /**
     * Falls back to the Russian value when nothing has been stored.
     */
    public String getCurrentLanguage(){
        return mSettings.getString(getString(R.string.savedInstanceState_name_current_language), getString(R.string.savedInstanceState_value_current_language_ru));
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so the
     * activity rebuilt by recreate reads the new language in onCreate.
     */
    public void setCurrentLanguage(String language){
        //сохранение настроек
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(getString(R.string.savedInstanceState_name_current_language), language);
        editor.apply();

        recreate();
    }

    /**
     * Off unless the user has turned it on. onCreate reconnects only on a fresh start with a
     * stored address.
     */
    public boolean getAutoConnect() {
        return mSettings.getBoolean(getString(R.string.savedInstanceState_auto_connect), false);
    }

    public void setAutoConnect(boolean autoconnect){
        //сохранение настроек
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(getString(R.string.savedInstanceState_auto_connect), autoconnect);
        editor.apply();
    }

    /**
     * Off by default. While it is off, receiveTerminal still clears the depth alert flag but shows
     * no warning dialog.
     */
    public boolean getDepthWarning(){
        return mSettings.getBoolean(getString(R.string.savedInstanceState_depth_warning), false);
    }

    public void setDepthWarning(boolean depth_state){
        //сохранение настроек
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(getString(R.string.savedInstanceState_depth_warning), depth_state);
        editor.apply();
    }

    public String getLastConnectedAddress(){
        return mSettings.getString(getString(R.string.savedInstanceState_last_connected_address), getString(R.string.savedInstanceState_value_current_language_ru));
    }

    /**
     * Written on every connectTerminal call and read by the auto-connect step in onCreate.
     */
    public void setLastConnectedAddress(String address){
        //сохранение настроек
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(getString(R.string.savedInstanceState_last_connected_address), address);
        editor.apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Each request code matches the step that sent it. A denial ends the chain at the last
        // step and shows a message chosen by which other permission group is also missing. A grant
        // continues with the next step.
        switch (requestCode) {

            case Constants.REQUEST_PERMISSIONS_FINE_LOCATION:   //запрос ACCESS_FINE_LOCATION
                // Permission state is read back with checkSelfPermission instead of grantResults.
                // On a location denial the message depends on whether any of the three Bluetooth
                // permissions is also missing.
                if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    mCheckPermissionsStep = Constants.MAX_PERMISSIONS;
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        setSubtitleText(getString(R.string.no_permission_nearby_location));
                    } else {
                        setSubtitleText(getString(R.string.no_permission_location));
                    }
                }else{
                    // On a grant the calling thread waits 200 ms before the next step; an
                    // interrupt during the wait is rethrown unchecked.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    checkPermissions();
                }
                break;
            case Constants.REQUEST_PERMISSIONS_COARSE_LOCATION:   //запрос ACCESS_COARSE_LOCATION
                if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    mCheckPermissionsStep = Constants.MAX_PERMISSIONS;
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        setSubtitleText(getString(R.string.no_permission_nearby_location));
                    } else {
                        setSubtitleText(getString(R.string.no_permission_location));
                    }
                }else{
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    checkPermissions();
                }
                break;
            case Constants.REQUEST_PERMISSIONS_BT_CONNECT:   //запрос BLUETOOTH_CONNECT
                // Below Android 12 the Bluetooth request codes simply continue the chain after the
                // same pause. On a denial the message names location as well unless both location
                // permissions are held.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        mCheckPermissionsStep = Constants.MAX_PERMISSIONS;
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            setSubtitleText(getString(R.string.no_permission_nearby));
                        } else {
                            setSubtitleText(getString(R.string.no_permission_nearby_location));
                        }
                    }else{
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        checkPermissions();
                    }
                }else{
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    checkPermissions();
                }
                break;
            case Constants.REQUEST_PERMISSIONS_BT_ADVERTISE:   //запрос BLUETOOTH_ADVERTISE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
                        mCheckPermissionsStep = Constants.MAX_PERMISSIONS;
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            setSubtitleText(getString(R.string.no_permission_nearby));
                        } else {
                            setSubtitleText(getString(R.string.no_permission_nearby_location));
                        }
                    }else{
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        checkPermissions();
                    }
                }else{
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    checkPermissions();
                }
                break;
            case Constants.REQUEST_PERMISSIONS_BT_SCAN:   //запрос BLUETOOTH_SCAN
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        mCheckPermissionsStep = Constants.MAX_PERMISSIONS;
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            setSubtitleText(getString(R.string.no_permission_nearby));
                        } else {
                            setSubtitleText(getString(R.string.no_permission_nearby_location));
                        }
                    }else{
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        checkPermissions();
                    }
                }else{
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    checkPermissions();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void checkPermissions(){
        // Each step advances mCheckPermissionsStep before requesting, so the result callback's
        // checkPermissions call resumes at the following step. If a request throws, only a message
        // is shown; the step has already advanced and the chain waits for the next
        // checkPermissions call.
        mIsPermissionsCheckStarted = true;
        switch (mCheckPermissionsStep){
            // Steps run in order: fine location, coarse location, the three Android 12 Bluetooth
            // permissions, the adapter check, then done. When a permission is already held,
            // the step recurses straight into the next one.
            case Constants.NUM_PERMISSION_FINE_LOCATION:
                mCheckPermissionsStep = Constants.NUM_PERMISSION_COARSE_LOCATION;
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    try {
                        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, Constants.REQUEST_PERMISSIONS_FINE_LOCATION);
                    } catch (Exception e) {
                        setSubtitleText(getString(R.string.no_permission_location));
                    }
                }else{
                    checkPermissions();
                }
                break;
            case Constants.NUM_PERMISSION_COARSE_LOCATION:
                mCheckPermissionsStep = Constants.NUM_PERMISSION_BT_CONNECT;
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    try {
                        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, Constants.REQUEST_PERMISSIONS_COARSE_LOCATION);
                    } catch (Exception e) {
                        setSubtitleText(getString(R.string.no_permission_location));
                    }
                }else{
                    checkPermissions();
                }
                break;
            case Constants.NUM_PERMISSION_BT_CONNECT:
                mCheckPermissionsStep = Constants.NUM_PERMISSION_BT_ADVERTISE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        try {
                            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.BLUETOOTH_CONNECT }, Constants.REQUEST_PERMISSIONS_BT_CONNECT);
                        } catch (Exception e) {
                            setSubtitleText(getString(R.string.no_permission_nearby));
                        }
                    }else{
                        checkPermissions();
                    }
                }else{
                    // Before Android 12 the Bluetooth runtime permissions do not exist, so the
                    // advertise and scan steps are skipped. The scan step is therefore reached only
                    // on Android 12 and later.
                    mCheckPermissionsStep = Constants.NUM_PERMISSION_BT_ON;
                    checkPermissions();
                }
                break;
            case Constants.NUM_PERMISSION_BT_ADVERTISE:
                mCheckPermissionsStep = Constants.NUM_PERMISSION_BT_SCAN;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
                        try {
                            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.BLUETOOTH_ADVERTISE }, Constants.REQUEST_PERMISSIONS_BT_ADVERTISE);
                        } catch (Exception e) {
                            setSubtitleText(getString(R.string.no_permission_nearby));
                        }
                    }else{
                        checkPermissions();
                    }
                }else{
                    mCheckPermissionsStep = Constants.NUM_PERMISSION_BT_ON;
                    checkPermissions();
                }
                break;
            case Constants.NUM_PERMISSION_BT_SCAN:
                mCheckPermissionsStep = Constants.NUM_PERMISSION_BT_ON;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        try {
                            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.BLUETOOTH_SCAN }, Constants.REQUEST_PERMISSIONS_BT_SCAN);
                        } catch (Exception e) {
                            setSubtitleText(getString(R.string.no_permission_nearby));
                        }
                    }else{
                        checkPermissions();
                    }
                }
                break;
            case Constants.NUM_PERMISSION_BT_ON:
                // Without an adapter only a message appears. When the adapter is off, Android 12
                // and later need BLUETOOTH_CONNECT before the enable request can be launched, and
                // the launcher's callback then decides the granted flag. An adapter already on
                // marks permissions granted at once.
                mCheckPermissionsStep = Constants.MAX_PERMISSIONS;
                // Устройство не поддерживает Bluetooth
                if(mBluetoothAdapter != null) {
                    // Bluetooth выключен. Предложим пользователю включить его.
                    if (!mBluetoothAdapter.isEnabled()) {
                        setSubtitleText(getString(R.string.layout_fragment_connection_status_text_btoff));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                setSubtitleText(getString(R.string.no_permission_nearby));
                            }else{
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                launcherStartBTAdapter.launch(enableBtIntent);
                            }
                        }else{
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            launcherStartBTAdapter.launch(enableBtIntent);
                        }
                    }else{
                        mIsPermissionsGranted = true;
                    }
                }else{
                    setSubtitleText(getString(R.string.layout_fragment_connection_status_text_btnotexists));
                }
                break;
            // The last step is final. Later onResume calls only set and clear the started flag.
            // Requests begin again from the first step only in an activity created without saved
            // state.
            case Constants.MAX_PERMISSIONS:
                mIsPermissionsCheckStarted = false;
                break;
        }
    }

    public void receiveTerminal(@NonNull SpannableStringBuilder spn) {
        // The pending tail is joined with the new chunk. For example, a tail of AB and a chunk of
        // C, newline, DE give ABC, newline, DE: the line ABC is parsed and DE is kept for the next
        // call. A chunk without a newline is only stored.
        String stringData = mWaitingText != null ? mWaitingText : "";
        stringData += spn.toString();

        // Fragments are looked up once per chunk by exact class, so subclasses do not match, and
        // if two of one class exist the later one in the list is used. The visible terminal
        // receives the raw chunk at once, before any line parsing.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        InfoFragment infoFragment = null;
        MainFragment mainFragment = null;
        MainFragmentTitleView mainFragmentTitleView = null;
        CoordinatesFragment coordinatesFragment = null;
        TurnFragment turnFragment = null;
        DepthFragment depthFragment = null;
        MagneticFragment magneticFragment = null;
        CalibrationFragment calibrationFragment = null;

        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment.getClass().equals(VisibleTerminalFragment.class)) {
                ((VisibleTerminalFragment)fragment).receiveText(spn);
            } else if (fragment.getClass().equals(InfoFragment.class)) {
                infoFragment = (InfoFragment)fragment;
            } else if (fragment.getClass().equals(MainFragment.class)) {
                mainFragment = (MainFragment)fragment;
            }  else if (fragment.getClass().equals(MainFragmentTitleView.class)) {
                mainFragmentTitleView = (MainFragmentTitleView)fragment;
            } else if (fragment.getClass().equals(CoordinatesFragment.class)) {
                coordinatesFragment = (CoordinatesFragment)fragment;
            } else if (fragment.getClass().equals(TurnFragment.class)) {
                turnFragment = (TurnFragment)fragment;
            } else if (fragment.getClass().equals(DepthFragment.class)) {
                depthFragment = (DepthFragment)fragment;
            } else if (fragment.getClass().equals(MagneticFragment.class)) {
                magneticFragment = (MagneticFragment)fragment;
            } else if (fragment.getClass().equals(CalibrationFragment.class)) {
                calibrationFragment = (CalibrationFragment)fragment;
            }
        }

        int indexRN = stringData.indexOf('\n');
        while(indexRN != -1) {
            // Each full line is cut off without its newline, so a carriage return before the
            // newline stays in the line. helperProc then classifies the line.
            String currentString = stringData.substring(0, indexRN);
            stringData = stringData.substring(indexRN + 1);
            final int currentStringType = helperProc.getReceivedStringType(currentString);
            // значения берутся после префикса строки фиксированной длины
            switch (currentStringType) {
                case Constants.RECEIVED_STRING_TYPE_MODEL:
                    // Values are compared with the stored ones ignoring case, and screens are told
                    // only when something changed. A line whose text after its first seven
                    // characters equals the stored model in any case updates nothing.
                    if(!currentString.substring(7).equalsIgnoreCase(mSCInfo.getModel())) {
                        mSCInfo.setModel(currentString.substring(7));

                        if (infoFragment != null) {
                            infoFragment.setDataModel();
                        }

                        if (mainFragmentTitleView != null){
                            mainFragmentTitleView.setDataModel();
                        }
                    }
                    break;
                case Constants.RECEIVED_STRING_TYPE_VERSION:
                    // A changed version also switches to the main screen, which openMainFragment
                    // refuses during calibration or a reset.
                    if(!currentString.substring(9).equalsIgnoreCase(mSCInfo.getVersion())) {
                        mSCInfo.setVersion(currentString.substring(9));

                        if (infoFragment != null) {
                            infoFragment.setDataVersion();
                        }

                        openMainFragment();
                    }
                    break;
                case Constants.RECEIVED_STRING_TYPE_SERIAL_NUMBER:
                    if(!currentString.substring(15).equalsIgnoreCase(mSCInfo.getSerialNumber())) {
                        mSCInfo.setSerialNumber(currentString.substring(15));

                        if (infoFragment != null) {
                            infoFragment.setDataSerialNumber();
                        }
                    }
                    break;
                case Constants.RECEIVED_STRING_TYPE_SOFTWARE_VERSION:
                    if(!currentString.substring(18).equalsIgnoreCase(mSCInfo.getSoftwareVersion())) {
                        mSCInfo.setSoftwareVersion(currentString.substring(18));

                        if (infoFragment != null) {
                            infoFragment.setDataSoftwareVersion();
                        }

                        if (mainFragmentTitleView != null){
                            mainFragmentTitleView.setDataSoftwareVersion();
                        }
                    }
                    break;
                case Constants.RECEIVED_STRING_TYPE_DEVICE_ADDRESS:
                    // For the address line the two-character text ^M is removed before the fixed
                    // offset is applied.
                    String newString = currentString.replace("^M","");
                    if(!newString.substring(16).equalsIgnoreCase(mSCInfo.getDeviceAddress())) {
                        mSCInfo.setDeviceAddress(newString.substring(16));

                        if (infoFragment != null) {
                            infoFragment.setDataDeviceAddress();
                        }

                        if (mainFragmentTitleView != null){
                            mainFragmentTitleView.setDataDeviceAddress();
                        }

                    }
                    break;
                case Constants.RECEIVED_STRING_TYPE_POSITION_CORRECTION:
                    // Correction counts as on unless the text after the prefix is exactly off,
                    // ignoring case. In a multi-command exchange this line arms both waiting flags
                    // so the X and Y value lines after it are accepted. When a single command is
                    // pending, those value lines are dropped unless the flags were already set.
                    boolean mIsCoordinateCorrectionEnabled = !currentString.substring(21).equalsIgnoreCase("off");
                    if (mIsCoordinateCorrectionEnabled != mSCInfo.isPositionCorrectionEnabled()) {
                        mSCInfo.setPositionCorrectionEnabled(mIsCoordinateCorrectionEnabled);

                        if (mainFragment != null) {
                            mainFragment.setDataCoordinateCorrectionEnabled();
                        }

                        if (coordinatesFragment != null) {
                            coordinatesFragment.setDataCoordinateCorrectionEnabled();
                        }
                    }

                    if (!mSingleCommand) {
                        mSCInfo.setWaitingPositionCorrectionX(true);
                        mSCInfo.setWaitingPositionCorrectionY(true);
                    }
                    break;
                case Constants.RECEIVED_STRING_TYPE_X_VALUE:
                    String mGPSValueX = currentString.substring(4);
                    // Each arming accepts one X value: the flag is cleared before the compare, so
                    // a second X line before the next correction status line is ignored.
                    if(mSCInfo.isWaitingPositionCorrectionX()){
                        mSCInfo.setWaitingPositionCorrectionX(false);
                        if (!mGPSValueX.equals(mSCInfo.getPositionCorrectionX())) {
                            mSCInfo.setPositionCorrectionX(mGPSValueX);

                            if (mainFragment != null) {
                                mainFragment.setDataOffsetX();
                            }

                            if (coordinatesFragment != null) {
                                coordinatesFragment.setDataOffsetX();
                            }
                        }
                    }
                    break;
                case Constants.RECEIVED_STRING_TYPE_Y_VALUE:
                    String mGPSValueY = currentString.substring(4);
                    if(mSCInfo.isWaitingPositionCorrectionY()) {
                        mSCInfo.setWaitingPositionCorrectionY(false);
                        if (!mGPSValueY.equals(mSCInfo.getPositionCorrectionY())) {
                            mSCInfo.setPositionCorrectionY(mGPSValueY);

                            if (mainFragment != null) {
                                mainFragment.setDataOffsetY();
                            }

                            if (coordinatesFragment != null) {
                                coordinatesFragment.setDataOffsetY();
                            }
                        }
                    }
                    break;
                case Constants.RECEIVED_STRING_TYPE_ROTATION_CORRECTION:
                    boolean mIsTurnCorrectionEnabled = !currentString.substring(20).equalsIgnoreCase("off");
                    if (mIsTurnCorrectionEnabled != mSCInfo.isRotationCorrectionEnabled()) {
                        mSCInfo.setRotationCorrectionEnabled(mIsTurnCorrectionEnabled);
                        if (mainFragment != null) {
                            mainFragment.setDataTurnCorrectionEnabled();
                        }

                        if (turnFragment != null) {
                            turnFragment.setDataTurnCorrectionEnabled();
                        }
                    }

                    if (!mSingleCommand) {
                        mSCInfo.setWaitingRotationCorrectionValue(true);
                    }
                    break;
                // A generic value line goes to the first waiting flag set, checked in the order
                // rotation, depth, magnetic, and only that one consumes it. If the device sends
                // each status line before its value line, each value lands on the right setting.
                case Constants.RECEIVED_STRING_TYPE_VALUE:
                    String mValue = currentString.substring(8);
                    if(mSCInfo.isWaitingRotationCorrectionValue()){
                        mSCInfo.setWaitingRotationCorrectionValue(false);
                        if(!mValue.equals(mSCInfo.getRotationCorrectionValue())) {
                            mSCInfo.setRotationCorrectionValue(mValue);
                            if (mainFragment != null) {
                                mainFragment.setDataTurnValue();
                            }

                            if (turnFragment != null) {
                                turnFragment.setDataTurnValue();
                            }
                        }
                    }else if(mSCInfo.isWaitingDepthCorrectionValue()){
                        mSCInfo.setWaitingDepthCorrectionValue(false);
                        if(!mValue.equals(mSCInfo.getDepthCorrectionValue())) {
                            mSCInfo.setDepthCorrectionValue(mValue);
                            if (mainFragment != null) {
                                mainFragment.setDataDepthValue();
                            }

                            if (depthFragment != null) {
                                depthFragment.setDataDepthValue();
                            }
                        }
                    }else if(mSCInfo.isWaitingMagneticCorrectionValue()){
                        mSCInfo.setWaitingMagneticCorrectionValue(false);
                        if(!mValue.equals(mSCInfo.getMagneticCorrectionValue())) {
                            mSCInfo.setMagneticCorrectionValue(mValue);
                            if (mainFragment != null) {
                                mainFragment.setDataMagneticValue();
                            }

                            if (magneticFragment != null) {
                                magneticFragment.setDataMagneticValue();
                            }
                        }
                    }
                    break;
                case Constants.RECEIVED_STRING_TYPE_DEPTH_CORRECTION:
                    // Unlike the other status lines, depth correction is stored and both screens
                    // are refreshed even when nothing changed. In a multi-command exchange it also
                    // arms the value flag and copies the state into depth enabled.
                    mSCInfo.setWaitingDepthCorrectionCheck(false);
                    boolean mIsDepthCorrectionEnabled = !currentString.substring(24).equalsIgnoreCase("off");
                    mSCInfo.setDepthCorrectionEnabled(mIsDepthCorrectionEnabled);

                    if (!mSingleCommand) {
                        mSCInfo.setWaitingDepthCorrectionValue(true);
                        mSCInfo.setDepthEnabled(mIsDepthCorrectionEnabled);
                    }

                    if (mainFragment != null) {
                        mainFragment.setDataDepthCorrectionEnabled();
                    }

                    if (depthFragment != null) {
                        depthFragment.setDataDepthCorrectionEnabled();
                    }

                    // The warning appears at most once per connection: the first time depth and
                    // depth correction are both on after connectTerminal, the alert flag is
                    // cleared whether or not the setting lets the dialog show.
                    if ((mSCInfo.isDepthEnabled() && mSCInfo.isDepthCorrectionEnabled()) && mFirstConnectAlert){
                        if (getDepthWarning()) {
                            new DialogWarningDepthEnabled().show(getSupportFragmentManager(), "DialogWarningDepthEnabled");
                        }
                        mFirstConnectAlert = false;
                    }

                    break;
                case Constants.RECEIVED_STRING_TYPE_MAGNETIC_CORRECTION:
                    boolean mIsMagneticCorrectionEnabled = !currentString.substring(18).equalsIgnoreCase("off");
                    if(mIsMagneticCorrectionEnabled != mSCInfo.isMagneticCorrectionEnabled()){
                        mSCInfo.setMagneticCorrectionEnabled(mIsMagneticCorrectionEnabled);
                        if (mainFragment != null) {
                            mainFragment.setDataMagneticCorrectionEnabled();
                        }

                        if (magneticFragment != null) {
                            magneticFragment.setDataMagneticCorrectionEnabled();
                        }
                    }

                    if (!mSingleCommand) {
                        mSCInfo.setWaitingMagneticCorrectionValue(true);
                    }
                    break;
                case Constants.RECEIVED_STRING_TYPE_NEW_POSITION_CORRECTION_X:
                    // The NEW_ lines carry their value directly and are applied without any
                    // waiting flag, each at its own fixed offset.
                    String mNewGPSValueX = currentString.substring(32);
                    if(!mNewGPSValueX.equals(mSCInfo.getPositionCorrectionX())) {
                        mSCInfo.setPositionCorrectionX(mNewGPSValueX);

                        if (mainFragment != null) {
                            mainFragment.setDataOffsetX();
                        }

                        if (coordinatesFragment != null) {
                            coordinatesFragment.setDataOffsetX();
                        }
                    }
                    break;
                case Constants.RECEIVED_STRING_TYPE_NEW_POSITION_CORRECTION_Y:
                    String mNewGPSValueY = currentString.substring(32);
                    if(!mNewGPSValueY.equals(mSCInfo.getPositionCorrectionY())) {
                        mSCInfo.setPositionCorrectionY(mNewGPSValueY);

                        if (mainFragment != null) {
                            mainFragment.setDataOffsetY();
                        }

                        if (coordinatesFragment != null) {
                            coordinatesFragment.setDataOffsetY();
                        }
                    }
                    break;
                case Constants.RECEIVED_STRING_TYPE_NEW_TURN_CORRECTION_VALUE:
                    String mNewTurnValue = currentString.substring(30);
                    if(!mNewTurnValue.equals(mSCInfo.getRotationCorrectionValue())) {
                        mSCInfo.setRotationCorrectionValue(mNewTurnValue);

                        if (mainFragment != null) {
                            mainFragment.setDataTurnValue();
                        }

                        if (turnFragment != null) {
                            turnFragment.setDataTurnValue();
                        }
                    }
                    break;
                case Constants.RECEIVED_STRING_TYPE_CALIBRATION_START:
                    // The flag blocks navigation until the finish line arrives, and the open
                    // calibration screen is told that calibration started.
                    mIsCalibrationProcess = true;
                    setSubtitleText(getResources().getString(R.string.layout_fragment_calibr_started));
                    if (calibrationFragment != null) {
                        calibrationFragment.updateStart();
                    }
                    break;
                case Constants.RECEIVED_STRING_TYPE_CALIBRATION_FINISH:
                    // Finishing clears the calibration flag and the subtitle, drops the window's
                    // keep-screen-on flag and shows the finished dialog. The calibration screen
                    // itself is not refreshed here.
                    mIsCalibrationProcess = false;
                    setSubtitleText("");
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    new DialogCalibrationFinished().show(getSupportFragmentManager(), "DialogCalibrationFinished");
                    break;
                case Constants.RECEIVED_STRING_TYPE_RESET_TO_DEFAULT:
                    // After the device reports the reset, a timer of 5000 ms with a 5000 ms
                    // interval waits before ending it. It then requests info as a multi-command
                    // exchange, so the status lines re-arm their value flags, and lets the reset
                    // screen show its end. Navigation stays blocked until then.
                    new CountDownTimer(5000, 5000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            mIsResetRunning = false;
                            sendTerminal(getString(R.string.terminal_command_get_info), false);

                            //отобразим окончание сброса
                            List<Fragment> fragments = getSupportFragmentManager().getFragments();
                            for (int i = 0; i < fragments.size(); i++) {
                                Fragment fragment = fragments.get(i);
                                if (fragment.getClass().equals(ResetDefaultFragment.class)) {
                                    ((ResetDefaultFragment)fragment).setResetEnd();
                                }
                            }

                        }
                    }.start();
                    break;
                case Constants.RECEIVED_STRING_TYPE_DEPTH:
                    // Mirrors the depth correction case: the reported state is stored and
                    // refreshed unconditionally, and the same once-per-connection warning rule
                    // applies.
                    mSCInfo.setWaitingDepthCheck(false);
                    boolean mIsDepthEnabled = !currentString.substring(13).equalsIgnoreCase("off");
                    mSCInfo.setDepthEnabled(mIsDepthEnabled);

                    if (mainFragment != null) {
                        mainFragment.setDataDepthCorrectionEnabled();
                    }

                    if (depthFragment != null) {
                        depthFragment.setDataDepthCorrectionEnabled();
                    }

                    if ((mSCInfo.isDepthEnabled() && mSCInfo.isDepthCorrectionEnabled()) && mFirstConnectAlert){
                        if (getDepthWarning()) {
                            new DialogWarningDepthEnabled().show(getSupportFragmentManager(), "DialogWarningDepthEnabled");
                        }
                        mFirstConnectAlert = false;
                    }
                    break;
                case Constants.RECEIVED_STRING_TYPE_NEW_DEPTH_CORRECTION_VALUE:
                    String mNewDepthValue = currentString.substring(34);
                    if(!mNewDepthValue.equals(mSCInfo.getDepthCorrectionValue())) {
                        mSCInfo.setDepthCorrectionValue(mNewDepthValue);

                        if (mainFragment != null) {
                            mainFragment.setDataDepthValue();
                        }

                        if (depthFragment != null) {
                            depthFragment.setDataDepthValue();
                        }
                    }
                    break;
                case Constants.RECEIVED_STRING_TYPE_NEW_MAGNETIC_VALUE:
                    String mNewMagneticValue = currentString.substring(17);
                    if(!mNewMagneticValue.equals(mSCInfo.getMagneticCorrectionValue())) {
                        mSCInfo.setMagneticCorrectionValue(mNewMagneticValue);

                        if (mainFragment != null) {
                            mainFragment.setDataMagneticValue();
                        }

                        if (magneticFragment != null) {
                            magneticFragment.setDataMagneticValue();
                        }
                    }
                    break;
            }
            indexRN = stringData.indexOf('\n');
        }

        // Whatever follows the last newline waits here for the next chunk; it is the empty string
        // when the chunk ended with a newline.
        mWaitingText = stringData;
    }

    /**
     * The mode flag is set before sending, so the replies that follow are parsed under this
     * command's mode. The text goes unchanged to the hidden terminal fragment. The visible
     * terminal shows it with a newline added and the send colour over the whole span. With no
     * terminal fragment present, nothing is sent.
     */
    public void sendTerminal(String strBytes, boolean isSingleCommand) {
        mSingleCommand = isSingleCommand;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment.getClass().equals(TerminalFragment.class)) {
                TerminalFragment terminalFragment = (TerminalFragment)fragment;
                terminalFragment.send(strBytes);
            }
            if (fragment.getClass().equals(VisibleTerminalFragment.class)) {
                VisibleTerminalFragment visibleTerminalFragment = (VisibleTerminalFragment)fragment;
                SpannableStringBuilder spn = new SpannableStringBuilder( strBytes + '\n');
                spn.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorSendText)), 0, spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                visibleTerminalFragment.receiveText(spn);
            }
        }
    }

    public void setDisconnected() {
        // Per-connection state and device data are cleared first, so the screens refreshed below
        // read the reset values. An open MainFragment is replaced by a fresh one through
        // openMainFragment, which still obeys the calibration and reset guards.
        mFirstConnectAlert = false;
        mIsConnected = false;
        mSCInfo.resetData();
        setConnectIcon();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment.getClass().equals(MainFragment.class)) {
                openMainFragment();
            }  else if (fragment.getClass().equals(MainFragmentTitleView.class)) {
                ((MainFragmentTitleView)fragment).setData();
            }  else if (fragment.getClass().equals(InfoFragment.class)) {
                ((InfoFragment)fragment).setData();
            } else if (fragment.getClass().equals(CalibrationFragment.class)) {
                ((CalibrationFragment)fragment).setData();
            } else if (fragment.getClass().equals(CoordinatesFragment.class)) {
                ((CoordinatesFragment)fragment).setData();
            }
        }

        // Skipped while the activity is being destroyed. On the connection screen this goes
        // through openConnectionFragment, which only refills the device list because the frame is
        // already the connection frame. The profiles frame gets no dialog at all.
        if (!mIsExitProcess) {
            if (mCurrentFrame == Constants.CURRENT_FRAME_CONNECTIONS) {
                openConnectionFragment();
            } else if (mCurrentFrame != Constants.CURRENT_FRAME_PRESETS) {
                new DialogDisconnected().show(getSupportFragmentManager(), "DialogDisconnected");
            }
        }
    }

    /**
     * Records the address for auto-connect, arms the depth alert and marks the link connected.
     * Device info is requested as a multi-command exchange so the status lines that answer it arm
     * their value flags. The main screen opens unless it is already showing.
     */
    public void connectTerminal(String address) {
        setLastConnectedAddress(address);
        mFirstConnectAlert = true;
        mIsConnected = true;
        setConnectIcon();
        sendTerminal(getResources().getString(R.string.terminal_command_get_info), false);
        if(mCurrentFrame != Constants.CURRENT_FRAME_MAIN) {
            openMainFragment();
        }
    }

    /**
     * Scanning stops first. A new TerminalFragment carrying the address goes into the hidden
     * container under a fixed tag, replacing any earlier one. Adding it to the back stack makes
     * onBackStackChanged show the up arrow.
     */
    public void connectDevice(String address) {
        stopDiscovery();
        Bundle arguments = new Bundle();
        arguments.putString(getResources().getString(R.string.parameter_terminal_device), address);
        TerminalFragment fragment = new TerminalFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_invisible_terminal, fragment, getString(R.string.parameter_terminal_tag))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Calibration and the correction setters below each send one single command. Value commands
     * join the command text and the offset with one space, so a command C with offset 5 goes out
     * as C 5.
     */
    public void startCalibration(){
        sendTerminal(getString(R.string.terminal_command_start_calibration), true);
    }

    public void setGPSCoordinatesXOffset(String offset){
        sendTerminal(getString(R.string.terminal_command_coordinate_correction_x) + " " + offset, true );
    }

    public void setGPSCoordinatesYOffset(String offset){
        sendTerminal(getString(R.string.terminal_command_coordinate_correction_y) + " " + offset, true );
    }

    public void enableGPSCorrection(boolean enabled){
        if (enabled){
            sendTerminal(getString(R.string.terminal_command_coordinate_correction_on), true);
        }else{
            sendTerminal(getString(R.string.terminal_command_coordinate_correction_off), true);
        }
    }

    public void setTurnCorrection(String offset){
        sendTerminal(getString(R.string.terminal_command_turn_offset_value) + " " + offset, true );
    }

    public void enableTurnCorrection(boolean enabled){
        if (enabled){
            sendTerminal(getString(R.string.terminal_command_turn_correction_on), true);
        }else{
            sendTerminal(getString(R.string.terminal_command_turn_correction_off), true);
        }
    }

    public void setDepthCorrection(String offset){
        sendTerminal(getString(R.string.terminal_command_depth_correction_value) + " " + offset, true );
    }

    public void enableDepthCorrection(boolean enabled){
        // Both depth waiting flags are raised before sending, and the alert flag is cleared so the
        // user's own change does not bring up the depth warning. Enabling sends the depth request
        // before the correction; disabling sends them in reverse order.
        mSCInfo.setWaitingDepthCorrectionCheck(true);
        mSCInfo.setWaitingDepthCheck(true);
        mFirstConnectAlert = false;
        if (enabled){
            sendTerminal(getString(R.string.terminal_command_depth_request_on), true);
            sendTerminal(getString(R.string.terminal_command_depth_correction_on), true);
        }else{
            sendTerminal(getString(R.string.terminal_command_depth_correction_off), true);
            sendTerminal(getString(R.string.terminal_command_depth_request_off), true);
        }
    }

    public void setMagneticCorrection(String offset){
        sendTerminal(getString(R.string.terminal_command_magnetic_speed_value) + " " + offset, true );
    }

    public void enableMagneticCorrection(boolean enabled){
        if (enabled){
            sendTerminal(getString(R.string.terminal_command_magnetic_correction_on), true);
        }else{
            sendTerminal(getString(R.string.terminal_command_magnetic_correction_off), true);
        }
    }

    /**
     * Only the warning dialog opens here; the reset itself starts in onDialogResetWarningOk once
     * the user confirms.
     */
    public void resetDeviceToDefault() {
        //Для сброса приложения включим диалог с предупреждением
        new DialogResetWarning().show(getSupportFragmentManager(), "DialogResetWarning");
    }

    /**
     * Returns null when the chain has not marked permissions granted, or on Android 12 and later
     * without BLUETOOTH_CONNECT, so callers must handle null. The default adapter is fetched
     * afresh instead of using the field.
     */
    public Set<BluetoothDevice> startListPairedDevices() {

        Set<BluetoothDevice> devices = null;
        if (isPermissionGranted()){
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    setSubtitleText(getString(R.string.no_permission_nearby));
                }else{
                    devices = bluetoothAdapter.getBondedDevices();
                }
            } else {
                devices = bluetoothAdapter.getBondedDevices();
            }
        }else{
            setSubtitleText(getString(R.string.layout_fragment_connection_status_text_perm_bton));
        }

        return devices;
    }

    public void startScanDevices(){

        // Scanning is refused while connected. Both location permissions are required, and on
        // Android 12 and later scan, advertise and connect too. A disabled or absent adapter
        // starts nothing and shows no message. A discovery still running is cancelled before the
        // restart, and results arrive through the receiver.
        if (!mIsConnected) {

            stopDiscovery();

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                            if (mBluetoothAdapter.isDiscovering()) {
                                mBluetoothAdapter.cancelDiscovery();
                            }
                            mBluetoothAdapter.startDiscovery();
                        }
                    } else {
                        setSubtitleText(getResources().getString(R.string.no_permission_nearby));
                    }
                } else {
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        if (mBluetoothAdapter.isDiscovering()) {
                            mBluetoothAdapter.cancelDiscovery();
                        }
                        mBluetoothAdapter.startDiscovery();
                    }
                }

            } else {
                setSubtitleText(getResources().getString(R.string.no_permission_location));
            }
        }else{
            Toast.makeText(this, "Подключено. Сканирование невозможно.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only after the receiver has reported a running discovery. On Android 12 and later
     * without scan permission, it shows a message instead of cancelling.
     */
    private void stopDiscovery(){
        if (mIsScanRunning) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    setSubtitleText(getResources().getString(R.string.no_permission_nearby));
                } else {
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                        mBluetoothAdapter.cancelDiscovery();
                    }
                }
            } else {
                if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
            }
        }
    }


    /**
     * When the connection screen is already showing, only its device list is refilled instead of
     * replacing the fragment. From elsewhere, the switch is refused with a toast during
     * calibration or a reset.
     */
    public void openConnectionFragment() {
        //если сейчас не на этой вкладке...
        if (mCurrentFrame != Constants.CURRENT_FRAME_CONNECTIONS) {
            if (!mIsCalibrationProcess) {
                if (!mIsResetRunning) {
                    mCurrentFrame = Constants.CURRENT_FRAME_CONNECTIONS;
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container_view, ConnectionFragment.class, null)
                            .commit();
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.layout_fragment_reset_default_alert_wait), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.layout_fragment_calibr_alert_wait_finish), Toast.LENGTH_SHORT).show();
            }
        }else{
            //иначе если таки на вкладке, то просто обновим список устройств
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for(int i = fragments.size() - 1; i >= 0 ; i--){
                Fragment fragment = fragments.get(i);
                if (fragment != null && fragment instanceof ConnectionFragment){
                    ConnectionFragment connectionFragment = (ConnectionFragment) fragment;
                    connectionFragment.fillDevices();
                }
            }
        }
    }

    /**
     * The terminal, info, calibration and reset screens need a connection; the frame changes only
     * when the screen actually opens.
     */
    public void openTerminalFragment(){
        if (mIsConnected) {
            mCurrentFrame = Constants.CURRENT_FRAME_TERMINAL;
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container_view, VisibleTerminalFragment.class, null)
                    .commit();
        }else{
            Toast.makeText(MainActivity.this, getResources().getString(R.string.layout_fragment_terminal_status_text_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The main fragment is replaced even when it is already showing, which setDisconnected relies
     * on to get a freshly built main screen.
     */
    public void openMainFragment(){
        if (!mIsCalibrationProcess) {
            if (!mIsResetRunning) {
                mCurrentFrame = Constants.CURRENT_FRAME_MAIN;
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container_view, MainFragment.class, null)
                        .commit();
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.layout_fragment_reset_default_alert_wait), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(MainActivity.this, getString(R.string.layout_fragment_calibr_alert_wait_finish), Toast.LENGTH_SHORT).show();
        }
    }

    public void openInfoFragment(){
        if (mIsConnected) {
            mCurrentFrame = Constants.CURRENT_FRAME_INFO;
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container_view, InfoFragment.class, null)
                    .commit();
        }else{
            Toast.makeText(MainActivity.this, getResources().getString(R.string.layout_fragment_terminal_status_text_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The current frame is remembered before switching so back can return to it.
     */
    public void openHelpFragment(){
        if (!mIsCalibrationProcess) {
            if (!mIsResetRunning) {
                mLastFragmentHelpOpen = mCurrentFrame;
                mCurrentFrame = Constants.CURRENT_FRAME_HELP;
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container_view, HelpFragment.class, null)
                        .commit();
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.layout_fragment_reset_default_alert_wait), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(MainActivity.this, getString(R.string.layout_fragment_calibr_alert_wait_finish), Toast.LENGTH_SHORT).show();
        }
    }

    public void openSettingsFragment(){
        if (!mIsCalibrationProcess) {
            if (!mIsResetRunning) {
                mCurrentFrame = Constants.CURRENT_FRAME_SETTINGS;
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container_view, SettingsFragment.class, null)
                        .commit();
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.layout_fragment_reset_default_alert_wait), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(MainActivity.this, getString(R.string.layout_fragment_calibr_alert_wait_finish), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * General settings, about, turn, coordinates, presets, depth and magnetic open without any
     * connection, calibration or reset check.
     */
    public void openGeneralSettingsFragment(){
        mCurrentFrame = Constants.CURRENT_FRAME_GENERAL_SETTINGS;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_view, GeneralSettingsFragment.class, null)
                .commit();
    }

    public void openAboutProgramFragment(){
        mCurrentFrame = Constants.CURRENT_FRAME_ABOUT_PROGRAM;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_view, AboutProgramFragment.class, null)
                .commit();
    }

    public void openCalibrationFragment(){
        if (mIsConnected) {
            mCurrentFrame = Constants.CURRENT_FRAME_CALIBRATION;
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container_view, CalibrationFragment.class, null)
                    .commit();
        }else{
            Toast.makeText(MainActivity.this, getResources().getString(R.string.layout_fragment_terminal_status_text_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    public void openTurnFragment(){
        mCurrentFrame = Constants.CURRENT_FRAME_TURN;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_view, TurnFragment.class, null)
                .commit();
    }

    public void openCoordinatesFragment(){
        mCurrentFrame = Constants.CURRENT_FRAME_COORDINATES;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_view, CoordinatesFragment.class, null)
                .commit();
    }

    public void openPresetsFragment(){
        mCurrentFrame = Constants.CURRENT_FRAME_PRESETS;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_view, ProfilesFragment.class, null)
                .commit();
    }

    public void openDepthFragment(){
        mCurrentFrame = Constants.CURRENT_FRAME_DEPTH;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_view, DepthFragment.class, null)
                .commit();
    }

    public void openMagneticFragment(){
        mCurrentFrame = Constants.CURRENT_FRAME_MAGNETIC;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_view, MagneticFragment.class, null)
                .commit();
    }

    public void openResetDefaultFragment(){
        if (mIsConnected) {
            mCurrentFrame = Constants.CURRENT_FRAME_RESET_DEFAULT;
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container_view, ResetDefaultFragment.class, null)
                    .commit();
        }else{
            Toast.makeText(MainActivity.this, getResources().getString(R.string.layout_fragment_terminal_status_text_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each getSC accessor reads straight from mSCInfo, which receiveTerminal fills and
     * setDisconnected resets. Text values are whatever followed the fixed prefix in the device's
     * line.
     */
    public String getSCModel() {
        return this.mSCInfo.getModel();
    }

    public String getSCVersion() {
        return this.mSCInfo.getVersion();
    }

    public String getSCSerialNumber() {
        return this.mSCInfo.getSerialNumber();
    }

    public String getSCSoftwareVersion() {
        return this.mSCInfo.getSoftwareVersion();
    }

    public String getSCDeviceAddress() {
        return this.mSCInfo.getDeviceAddress();
    }

    public String getSCCoordinateCorrectionX() {
        return this.mSCInfo.getPositionCorrectionX();
    }

    public String getSCCoordinateCorrectionY() {
        return this.mSCInfo.getPositionCorrectionY();
    }

    public boolean isSCCoordinateCorrectionEnabled() {
        return this.mSCInfo.isPositionCorrectionEnabled();
    }

    public boolean isSCTurnCorrectionEnabled() {
        return this.mSCInfo.isRotationCorrectionEnabled();
    }

    public String getSCTurnValue() {
        return this.mSCInfo.getRotationCorrectionValue();
    }

    public boolean isSCDepthCorrectionEnabled() {
        return this.mSCInfo.isDepthCorrectionEnabled();
    }

    public boolean isSCDepthEnabled() {
        return this.mSCInfo.isDepthEnabled();
    }

    public boolean isSCWaitingDepthCorrectionCheck() {
        return this.mSCInfo.isWaitingDepthCorrectionCheck();
    }

    public boolean isSCWaitingDepthCheck() {
        return this.mSCInfo.isWaitingDepthCheck();
    }

    public String getSCDepthValue() {
        return this.mSCInfo.getDepthCorrectionValue();
    }

    public boolean isSCMagneticCorrectionEnabled() {
        return this.mSCInfo.isMagneticCorrectionEnabled();
    }

    public String getSCMagneticValue() {
        return this.mSCInfo.getMagneticCorrectionValue();
     }

    public ProfilePositionGuidList getProfilesGUIDs() {
        // Returns null when no GUID set has been stored yet.
        Set<String> parameters = mSettings.getStringSet(getResources().getString(R.string.profiles_guids), null);
        if (parameters != null) {
            return new ProfilePositionGuidList(parameters);
        }else{
            return null;
        }
    }

    public void setProfilesGUIDs(ProfilePositionGuidList profileGuidList) {
        if(profileGuidList != null) {
            SharedPreferences.Editor editor = mSettings.edit();
            // A new HashSet is made because sets passed to putStringSet or returned by
            // getStringSet must not be changed afterwards. A HashSet keeps no order.
            Set<String> stringSet = new HashSet<>(profileGuidList.getArraySet());
            editor.putStringSet(getResources().getString(R.string.profiles_guids), stringSet);
            editor.apply();
        }
    }

    public SCInfo getProfile(String profileGuid) {
        SCInfo scinfo = null;
        // Returns null for a null or empty GUID or when no JSON is stored under the profile prefix
        // plus that GUID; otherwise helperProc parses the JSON.
        if (profileGuid != null) {
            if (profileGuid.length() > 0) {
                String JSONString = mSettings.getString(getResources().getString(R.string.profile_prefix) + profileGuid, null);
                if (JSONString != null) {
                    scinfo = helperProc.getProfileFromJSON(JSONString);
                }
            }
        }

        return scinfo;
    }

    public void addProfile(SCInfo profile) {
        // Empty GUIDs are ignored, and nothing is written if serialisation returns null. A new
        // GUID goes to the front of the list and is saved with its JSON in one apply; an existing
        // GUID only has its JSON overwritten.
        if (profile.getProfileGUID().length() > 0) {
            SharedPreferences.Editor editor = mSettings.edit();
            String strJSON = helperProc.getJSONFromProfile(profile);

            if (strJSON != null) {
                ProfilePositionGuidList profilePositionGuidList = getProfilesGUIDs();
                if (profilePositionGuidList == null) {
                    profilePositionGuidList = new ProfilePositionGuidList();
                }
                if (!profilePositionGuidList.isGUIDExist(profile.getProfileGUID())) {
                    profilePositionGuidList.addAtPosition(0, profile.getProfileGUID());
                    Set<String> stringSet = new HashSet<>(profilePositionGuidList.getArraySet());
                    editor.putStringSet(getResources().getString(R.string.profiles_guids), stringSet);
                }
                editor.putString(getResources().getString(R.string.profile_prefix) + profile.getProfileGUID(), strJSON);
                editor.apply();
            }
        }
    }

    public void deleteProfile(String profileGuid) {
        if (profileGuid != null){
            if (profileGuid.length() > 0) {
                // Nothing happens without a stored list. Otherwise the GUID leaves the list, its
                // JSON entry is removed in the same apply, and any open profiles screen refills.
                ProfilePositionGuidList profilePositionGuidList = getProfilesGUIDs();
                if (profilePositionGuidList != null) {
                    SharedPreferences.Editor editor = mSettings.edit();
                    profilePositionGuidList.removeGUID(profileGuid);
                    Set<String> stringSet = new HashSet<>(profilePositionGuidList.getArraySet());
                    editor.remove(getResources().getString(R.string.profile_prefix) + profileGuid);
                    editor.putStringSet(getResources().getString(R.string.profiles_guids), stringSet);
                    editor.apply();

                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    for (int i = 0; i < fragments.size(); i++) {
                        Fragment fragment = fragments.get(i);
                        if (fragment.getClass().equals(ProfilesFragment.class)) {
                            ProfilesFragment profilesFragment = (ProfilesFragment)fragment;
                            profilesFragment.fillProfiles();
                        }
                    }

                }
            }
        }
    }

    /**
     * This and profileDeleted only forward the GUID to open ProfilesFragment instances and leave
     * storage untouched.
     */
    public void profileChanged(String profileGuid) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment.getClass().equals(ProfilesFragment.class)) {
                ((ProfilesFragment)fragment).profileChanged(profileGuid);
            }
        }
    }

    public void profileDeleted(String profileGuid) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment.getClass().equals(ProfilesFragment.class)) {
                ((ProfilesFragment)fragment).profileDeleted(profileGuid);
            }
        }
    }

    /**
     * Reflects only the flag set by the permission chain and the enable request, not a fresh
     * permission check.
     */
    public boolean isPermissionGranted(){
        return  mIsPermissionsGranted;
    }
}
