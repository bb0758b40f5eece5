package com.solrerex.siriuscompassmanager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.UUID;

/**
 * Started and bound foreground service that owns the SerialSocket, so the link outlives the
 * activity and the fragment that made it.
 * <p>
 * Socket events reach the attached listener on the main thread. While no listener is attached
 * they are queued, and attach hands them over in order; queued reads go out together through
 * onSerialRead(ArrayDeque). While connected, a notification offers a Disconnect action.
 */
public class SerialService extends Service implements SerialListener {

  class SerialBinder extends Binder {
    SerialService getService()
    {
      return SerialService.this;
    }
  }

  private enum QueueType {Connect, ConnectError, Read, IoError}

  /**
   * One socket event. Consecutive queued reads share one item, so attach hands them over as one
   * deque.
   */
  private static class QueueItem {
    final QueueType type;
    final ArrayDeque<byte[]> datas;
    final Exception e;

    QueueItem(QueueType type, byte[] data, Exception e)
    {
      this.type = type;
      this.datas = new ArrayDeque<>();
      if (data != null) {
        datas.add(data);
      }
      this.e = e;
    }
  }

  private final Handler mainLooper = new Handler(Looper.getMainLooper());
  private final IBinder binder = new SerialBinder();
  private final ArrayDeque<QueueItem> queue = new ArrayDeque<>();

  private SerialSocket socket;
  private SerialListener listener;
  private volatile boolean connected;
  /**
   * Names the current link; null when there is none. Events of an earlier link are dropped by
   * comparing it, and a re-created TerminalFragment finds its own link by it.
   */
  private volatile String linkId;

  @Override
  public void onDestroy()
  {
    disconnect();
    super.onDestroy();
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent)
  {
    return binder;
  }

  /**
   * Not restarted by the system: a link cannot be rebuilt without the app.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    return START_NOT_STICKY;
  }

  /**
   * Replaces any earlier link. Called on the main thread.
   *
   * @return the id of the new link
   */
  String connect(SerialSocket socket) throws IOException
  {
    disconnect();
    String id = UUID.randomUUID().toString();
    // Set before the socket starts, so its first events already carry this id.
    this.linkId = id;
    this.socket = socket;
    try {
      socket.connect(this);
    }
    catch (IOException e) {
      disconnect();
      throw e;
    }
    return id;
  }

  /**
   * Ends the link and drops its queued and pending events. Safe to call without a link.
   */
  void disconnect()
  {
    connected = false;
    linkId = null;
    queue.clear();
    cancelNotification();
    if (socket != null) {
      socket.disconnect();
      socket = null;
    }
  }

  /**
   * May be called from any thread, e.g. the command queue's.
   */
  void write(byte[] data) throws IOException
  {
    SerialSocket currentSocket = socket;
    if (!connected || currentSocket == null) {
      throw new IOException(getString(R.string.layout_fragment_terminal_status_text_not_connected));
    }
    currentSocket.write(data);
  }

  boolean isConnected()
  {
    return connected;
  }

  String getLinkId()
  {
    return linkId;
  }

  /**
   * Hands over the queued events at once, in the order they came. Runs on the main thread only,
   * so no event is posted between the queue and the listener.
   */
  void attach(SerialListener listener)
  {
    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
      throw new IllegalArgumentException(getString(R.string.thread_not_in_main_thread));
    }
    this.listener = listener;
    QueueItem item;
    // A listener may disconnect (which clears the queue) or detach while handling an item.
    while (this.listener == listener && (item = queue.poll()) != null) {
      deliver(listener, item);
    }
  }

  /**
   * Only the attached listener detaches; a call from an earlier one changes nothing.
   */
  void detach(SerialListener listener)
  {
    if (this.listener == listener) {
      this.listener = null;
    }
  }

  private void createNotification()
  {
    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
      NotificationChannel channel = NotificationChannelHelper.createNotificationChannel(
          Constants.NOTIFICATION_CHANNEL, getString(R.string.background_service_name), NotificationManager.IMPORTANCE_LOW);
      channel.setShowBadge(false);
      notificationManager.createNotificationChannel(channel);
    }
    // From API 31 every PendingIntent has to state its mutability.
    int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    // The package keeps the broadcast inside the app; SerialSocket's receiver ends the link.
    Intent disconnectIntent = new Intent(Constants.INTENT_ACTION_DISCONNECT).setPackage(getPackageName());
    Intent restartIntent = new Intent()
        .setClassName(this, Constants.INTENT_CLASS_MAIN_ACTIVITY)
        .setAction(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER);
    PendingIntent disconnectPendingIntent = PendingIntent.getBroadcast(this, 1, disconnectIntent, flags);
    PendingIntent restartPendingIntent = PendingIntent.getActivity(this, 1, restartIntent, flags);
    String name = "";
    try {
      name = socket != null ? socket.getName() : "";
    }
    catch (SecurityException ignored) {
      // Without BLUETOOTH_CONNECT the name is left out.
    }
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Constants.NOTIFICATION_CHANNEL)
        .setSmallIcon(R.drawable.connect)
        .setContentTitle(getString(R.string.app_name))
        // Takes the device name where the text has a %1$s placeholder.
        .setContentText(getString(R.string.background_service_connected_name, name))
        .setContentIntent(restartPendingIntent)
        .setOngoing(true)
        .addAction(new NotificationCompat.Action(R.drawable.disconnect,
                                                 getString(R.string.background_service_disconnect),
                                                 disconnectPendingIntent));
    startForeground(Constants.NOTIFY_MANAGER_START_FOREGROUND_SERVICE, builder.build());
  }

  private void cancelNotification()
  {
    ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
  }

  /*
   * SerialListener: called by SerialSocket on its executor thread (and on the main thread by its
   * Disconnect receiver). Everything goes on to the main thread.
   */
  @Override
  public void onSerialConnect()
  {
    post(new QueueItem(QueueType.Connect, null, null));
  }

  @Override
  public void onSerialConnectError(Exception e)
  {
    post(new QueueItem(QueueType.ConnectError, null, e));
  }

  @Override
  public void onSerialIoError(Exception e)
  {
    post(new QueueItem(QueueType.IoError, null, e));
  }

  @Override
  public void onSerialRead(byte[] data)
  {
    post(new QueueItem(QueueType.Read, data, null));
  }

  @Override
  public void onSerialRead(ArrayDeque<byte[]> datas)
  {
    for (byte[] data : datas) {
      onSerialRead(data);
    }
  }

  private void post(QueueItem item)
  {
    final String id = linkId;
    mainLooper.post(() -> {
      // The link ended or was replaced after the socket sent this event.
      if (id == null || !id.equals(linkId)) {
        return;
      }
      if (item.type == QueueType.Connect) {
        connected = true;
        createNotification();
      }
      else if (item.type != QueueType.Read) {
        connected = false;
        cancelNotification();
      }
      if (listener != null && item.type == QueueType.Read) {
        listener.onSerialRead(item.datas.getFirst());
      }
      else if (listener != null) {
        deliver(listener, item);
      }
      else {
        QueueItem last = queue.peekLast();
        if (item.type == QueueType.Read && last != null && last.type == QueueType.Read) {
          last.datas.addAll(item.datas);
        }
        else {
          queue.add(item);
        }
      }
    });
  }

  private static void deliver(SerialListener listener, QueueItem item)
  {
    switch (item.type) {
      case Connect:
        listener.onSerialConnect();
        break;
      case ConnectError:
        listener.onSerialConnectError(item.e);
        break;
      case Read:
        listener.onSerialRead(item.datas);
        break;
      case IoError:
        listener.onSerialIoError(item.e);
        break;
    }
  }
}
