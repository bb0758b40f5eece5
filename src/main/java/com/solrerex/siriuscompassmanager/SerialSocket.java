/*
 * Opens an RFCOMM connection to one Bluetooth device and streams its data to a SerialListener.
 * connect registers a receiver for the disconnect intent and starts run on a new single-thread
 * executor, so it returns before the link is up. run connects, reports success or failure, sets
 * connected and then reads in a loop, passing each chunk to the listener. write sends on the
 * caller's thread once connected is true, and disconnect drops the listener, closes the socket and
 * unregisters the receiver; the disconnect broadcast also leads there.
 */
package com.solrerex.siriuscompassmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Wrapper around BluetoothSocket for Bluetooth communication.
 * <p>
 * It's the responsibility of the Bluetooth device application to check permissions and present a list of devices to select
 * from. Pass the selected device to the constructor.
 */
class SerialSocket implements Runnable {

  /*
   * Serial Port Profile UUID
   */
  private static final UUID BLUETOOTH_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  private final Context context;
  private final BluetoothDevice device;
  private final BroadcastReceiver disconnectBroadcastReceiver;
  /**
   * Created and closed on the background thread in run, and also closed by disconnect from the
   * caller's thread.
   */
  private BluetoothSocket socket;
  /**
   * Callbacks read it into a local first, so disconnect nulling it between the check and the call
   * cannot cause a NullPointerException.
   */
  private SerialListener listener;
  /**
   * True only between a successful connect in run and the failure of the read loop; write checks
   * it.
   */
  private boolean connected;

  SerialSocket(Context context, BluetoothDevice device)
  {
    // An Activity context is refused, so callers must pass a context such as the application
    // context.
    if (context instanceof Activity) {
      throw new InvalidParameterException(context.getString(R.string.thread_expected_non_ui_context));
    }
    this.context = context;
    this.device = device;
    disconnectBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        // The error is reported before disconnect, because disconnect clears the listener.
        if (listener != null) {
          listener.onSerialIoError(new IOException(context.getString(R.string.thread_background_disconnect)));
        }
        disconnect();
      }
    };
  }

  /**
   * Falls back to the hardware address when the device has no name.
   */
  String getName()
  {
    return device.getName() != null
        ? device.getName()
        : device.getAddress();
  }

  /**
   * The receiver is registered before the background thread starts, so a disconnect broadcast
   * during connection is already handled.
   */
  @SuppressLint("WrongConstant")
  void connect(SerialListener listener) throws IOException
  {
    this.listener = listener;

    /*
     * Setup BroadcastReceiver for the Disconnect intent, fired to close the connection
     */
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      /*
       * Android 14 requires an export flag when registering a broadcast receiver
       */
      context.registerReceiver(this.disconnectBroadcastReceiver,
                               new IntentFilter(Constants.INTENT_ACTION_DISCONNECT),
                               Context.RECEIVER_NOT_EXPORTED);
    }
    else {
      context.registerReceiver(this.disconnectBroadcastReceiver, new IntentFilter(Constants.INTENT_ACTION_DISCONNECT));
    }
    // Results arrive only through the listener callbacks on this new thread.
    Executors.newSingleThreadExecutor().submit(this);
  }

  void disconnect()
  {
    // Clearing the listener before closing means the read failure that closing causes in run is
    // not reported.
    listener = null; // ignore remaining data and errors
    if (socket != null) {
      try {
        socket.close();
      }
      catch (Exception ignored) {
      }
      socket = null;
    }
    // The exception Android raises for a receiver that is not registered, e.g. on a second
    // disconnect, is swallowed.
    try {
      context.unregisterReceiver(disconnectBroadcastReceiver);
    }
    catch (Exception ignored) {
    }
  }

  void write(byte[] data) throws IOException
  {
    if (!connected) {
      throw new IOException(context.getString(R.string.layout_fragment_terminal_status_text_not_connected));
    }
    // Blocking write on the caller's thread.
    socket.getOutputStream().write(data);
  }

  @Override
  public void run() // connect & read
  {
    try {
      // connect blocks this background thread until the link is up or fails.
      socket = device.createRfcommSocketToServiceRecord(BLUETOOTH_SPP);
      socket.connect();
      SerialListener currentListener = listener;
      if (currentListener != null) {
        currentListener.onSerialConnect();
      }
    }
    catch (Exception e) {
      SerialListener currentListener = listener;
      if (currentListener != null) {
        currentListener.onSerialConnectError(e);
      }
      // socket may still be null if socket creation threw; the resulting exception is swallowed by
      // the empty catch.
      try {
        socket.close();
      }
      catch (Exception ignored) {
      }
      socket = null;
      return;
    }
    connected = true;
    try {
      // Each read returns at most 1024 bytes; copyOf trims to len, so a 20-byte read yields a
      // 20-byte array, and the copy keeps the next read from overwriting data the listener holds.
      byte[] buffer = new byte[1024];
      int len;
      //noinspection InfiniteLoopStatement
      while (true) {
        len = socket.getInputStream().read(buffer);
        byte[] data = Arrays.copyOf(buffer, len);
        SerialListener currentListener = listener;
        if (currentListener != null) {
          currentListener.onSerialRead(data);
        }
      }
    }
    catch (Exception e) {
      // Cleared before reporting so write fails from this point on.
      connected = false;
      SerialListener currentListener = listener;
      if (currentListener != null) {
        currentListener.onSerialIoError(e);
      }
      try {
        socket.close();
      }
      catch (Exception ignored) {
      }
      socket = null;
    }
  }
}
