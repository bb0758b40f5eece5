package com.solrerex.siriuscompassmanager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Hidden fragment that holds the device link for MainActivity: it binds SerialService, connects
 * the address from its arguments through it and passes traffic and link changes to the activity.
 * It has no view.
 * <p>
 * The link lives in the service. When the activity is re-created (language change) the
 * FragmentManager restores this fragment, and the new instance attaches to the same link again
 * instead of connecting anew.
 */
public class TerminalFragment extends Fragment implements ServiceConnection, SerialListener {

    private enum Connected { False, Pending, True }

    private static final String STATE_LINK_ID = "linkId";

    private Context mApplicationContext;
    private String mDeviceAddress;
    private SerialService mService;
    /**
     * Read by send, which the command queue calls from its own thread.
     */
    private volatile Connected mConnected = Connected.False;
    /**
     * The service's id for this fragment's link. Saved, so a restored instance can tell its link
     * from a later one.
     */
    private String mLinkId;
    /**
     * True until the first connect of a fragment that was not restored.
     */
    private boolean mInitialStart = true;
    private boolean mIsDestroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mDeviceAddress = arguments.getString(getString(R.string.parameter_terminal_device));
        }
        if (savedInstanceState != null) {
            mInitialStart = false;
            mLinkId = savedInstanceState.getString(STATE_LINK_ID);
        }

        // The application context keeps the binding independent of the activity being re-created.
        // The service is started as well as bound, so it survives the unbind in between.
        mApplicationContext = requireContext().getApplicationContext();
        Intent intent = new Intent(mApplicationContext, SerialService.class);
        mApplicationContext.startService(intent);
        mApplicationContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_LINK_ID, mLinkId);
    }

    /**
     * The link is ended only when the activity finishes: stopping the service disconnects it. A
     * re-created activity finds it again.
     */
    @Override
    public void onDestroy() {
        mIsDestroyed = true;
        serviceDetach();
        try {
            mApplicationContext.unbindService(this);
        } catch (Exception ignored) {
            // Not bound, e.g. when the service could not be bound at all.
        }
        Activity activity = getActivity();
        if (activity != null && activity.isFinishing()) {
            mApplicationContext.stopService(new Intent(mApplicationContext, SerialService.class));
        }
        super.onDestroy();
    }

    /**
     * Lets the link go on without this fragment. Events that come meanwhile wait in the service
     * for the next instance to attach.
     */
    public void serviceDetach() {
        if (mService != null) {
            mService.detach(this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Anything else than the service's own binder means the service is not there to use.
        if (mIsDestroyed || !(binder instanceof SerialService.SerialBinder)) {
            return;
        }
        mService = ((SerialService.SerialBinder) binder).getService();
        if (mInitialStart) {
            mInitialStart = false;
            mService.attach(this);
            connect();
        } else if (mLinkId != null && mLinkId.equals(mService.getLinkId())) {
            // Restored while the link still exists. Events queued in the meantime, a connect
            // among them, come with attach.
            mConnected = mService.isConnected() ? Connected.True : Connected.Pending;
            mService.attach(this);
        }
        // Otherwise the link ended, or a later fragment made a new one: this one stays unlinked.
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    /**
     * An address that the adapter rejects ends with the no-device status.
     */
    private void connect() {
        BluetoothDevice device;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            device = bluetoothAdapter.getRemoteDevice(mDeviceAddress);
        } catch (IllegalArgumentException | NullPointerException e) {
            status(getString(R.string.layout_fragment_terminal_status_text_no_device));
            return;
        }
        try {
            mConnected = Connected.Pending;
            status(getString(R.string.layout_fragment_terminal_status_text_connecting));
            // SerialSocket refuses an activity context.
            SerialSocket socket = new SerialSocket(mApplicationContext, device);
            mLinkId = mService.connect(socket);
        } catch (Exception e) {
            onSerialConnectError(e);
        }
    }

    private void disconnect() {
        mConnected = Connected.False;
        if (mService != null) {
            mService.disconnect();
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.setDisconnected();
        }
    }

    /**
     * Writes the text and "\r\n". MainActivity and the command queue's thread call this.
     */
    public void send(String str) {
        if (!isAdded()) {
            return;
        }
        if (mConnected != Connected.True) {
            status(getString(R.string.layout_fragment_terminal_status_text_not_connected));
            return;
        }
        try {
            byte[] data = (str + "\r\n").getBytes(StandardCharsets.UTF_8);
            mService.write(data);
        } catch (Exception e) {
            // Handled on the main thread, like the errors that come from the service.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (mConnected != Connected.False) {
                        onSerialIoError(e);
                    }
                });
            }
        }
    }

    /**
     * Joins the chunks before decoding, so a character split between two reads stays whole.
     */
    private void receive(ArrayDeque<byte[]> datas) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] data : datas) {
            bytes.write(data, 0, data.length);
        }
        SpannableStringBuilder spn = new SpannableStringBuilder(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        if (spn.length() == 0) {
            return;
        }
        spn.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainActivity, R.color.colorRecieveText)),
                0, spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mainActivity.receiveTerminal(spn);
    }

    /**
     * The status text goes to the activity's subtitle, on the main thread.
     */
    private void status(String str) {
        Activity activity = getActivity();
        if (activity instanceof RefreshConnectionStatus) {
            activity.runOnUiThread(() -> ((RefreshConnectionStatus) activity).onRefreshConnectionStatus(str));
        }
    }

    /*
     * SerialListener: the service calls these on the main thread.
     */
    @Override
    public void onSerialConnect() {
        mConnected = Connected.True;
        status(getString(R.string.layout_fragment_terminal_status_text_connected));
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.connectTerminal(mDeviceAddress);
        }
    }

    @Override
    public void onSerialConnectError(Exception e) {
        status(getString(R.string.layout_fragment_terminal_status_text_connection_failed));
        disconnect();
    }

    @Override
    public void onSerialIoError(Exception e) {
        status(getString(R.string.layout_fragment_terminal_status_text_connection_lost));
        disconnect();
    }

    @Override
    public void onSerialRead(byte[] data) {
        ArrayDeque<byte[]> datas = new ArrayDeque<>();
        datas.add(data);
        receive(datas);
    }

    @Override
    public void onSerialRead(ArrayDeque<byte[]> datas) {
        receive(datas);
    }
}
