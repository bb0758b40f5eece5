package com.solrerex.siriuscompassmanager;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A plain stand-in for the compass device, for tests and the start launcher. It is not the device
 * and not part of the app: it plays the device on Robolectric's shadow Bluetooth socket, keeps the
 * device's settings as real state and answers every command of the device protocol from it.
 * <p>
 * Commands come from the socket's output sink and end in "\r\n" ("\n" is accepted); replies go to
 * its input feeder and end in "\n". Replies are written from the stand-in's own thread only, which
 * lives while the stand-in is started, because a Java pipe breaks when the thread that last wrote
 * to it ends.
 * <p>
 * Robolectric 4.18.1 hands out one shadow socket for every device (ShadowBluetoothDevice keeps it
 * in a static field) until ShadowBluetoothDevice.reset(). The stand-in takes that socket, and once
 * the app has connected it lays out a fresh one for the app's next connect. So one stand-in serves
 * at a time: starting one stops the one started before.
 * <p>
 * Make it, and call pair() and start(), inside a Robolectric test; call stop() when done.
 */
public class StandInCompass {

  private static final UUID BLUETOOTH_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
  private static final long POLL_MILLIS = 10;
  private static final long SECOND_MILLIS = 1000;

  private static StandInCompass started;

  private final String model;
  private final String version;
  private final String serialNumber;
  private final String softwareVersion;
  private final String address;
  private final BluetoothDevice device;

  // The device's settings, guarded by this.
  private boolean positionCorrection;
  private int positionX;
  private int positionY;
  private boolean headingCorrection;
  private int headingValue;
  private boolean waterDepth;
  private boolean depthCorrection;
  private int depthValue;
  private boolean speedCorrection;
  private int speedValue;

  private int calibrationSeconds = 3;
  /**
   * Seconds counted so far, or -1 while no calibration runs.
   */
  private int calibrationElapsed = -1;
  private long nextSecondAt;

  private final List<String> commands = new ArrayList<>();
  private final ArrayDeque<String> extraLines = new ArrayDeque<>();
  private final StringBuilder lineBuffer = new StringBuilder();

  private volatile boolean running;
  private Thread thread;
  /**
   * The socket the app's next connect gets.
   */
  private BluetoothSocket pending;
  /**
   * The socket the app has connected, or null without a link.
   */
  private BluetoothSocket link;
  private PipedInputStream commandsIn;
  private PipedOutputStream repliesOut;

  /**
   * The address must be a valid Bluetooth address: the adapter's device for it is the one the app
   * gets. The model is also the device's name.
   */
  public StandInCompass(String model, String version, String serialNumber, String softwareVersion, String address)
  {
    this.model = model;
    this.version = version;
    this.serialNumber = serialNumber;
    this.softwareVersion = softwareVersion;
    this.address = address;
    this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    shadowOf(device).setName(model);
    setDefaults();
  }

  /**
   * Adds the device to the adapter's bonded devices, keeping those already there.
   */
  public StandInCompass pair()
  {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    Set<BluetoothDevice> bonded = new HashSet<>();
    Set<BluetoothDevice> current = adapter.getBondedDevices();
    if (current != null) {
      bonded.addAll(current);
    }
    bonded.add(device);
    shadowOf(adapter).setBondedDevices(bonded);
    shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
    return this;
  }

  public StandInCompass start()
  {
    StandInCompass previous;
    synchronized (StandInCompass.class) {
      previous = started;
      started = this;
    }
    if (previous != null && previous != this) {
      previous.stop();
    }
    synchronized (this) {
      if (running) {
        return this;
      }
      pending = layOutSocket();
      running = true;
      thread = new Thread(this::run, "StandInCompass " + address);
      thread.setDaemon(true);
      thread.start();
    }
    return this;
  }

  /**
   * Drops any link and ends the stand-in's thread.
   */
  public void stop()
  {
    Thread oldThread;
    synchronized (this) {
      running = false;
      endLink();
      pending = null;
      oldThread = thread;
      thread = null;
    }
    if (oldThread != null) {
      oldThread.interrupt();
      try {
        oldThread.join(SECOND_MILLIS);
      }
      catch (InterruptedException ignored) {
        Thread.currentThread().interrupt();
      }
    }
    synchronized (StandInCompass.class) {
      if (started == this) {
        started = null;
      }
    }
  }

  /**
   * Ends the link as a device that goes away: the app's read loop meets the end of the stream.
   */
  public synchronized void dropLink()
  {
    endLink();
  }

  /**
   * Sends a line of the stand-in's own (with "\n" added), e.g. one the protocol has no command for.
   */
  public synchronized void sendLine(String line)
  {
    extraLines.add(line);
  }

  public synchronized void setCalibrationSeconds(int seconds)
  {
    calibrationSeconds = seconds;
  }

  public synchronized void setPositionCorrection(boolean on, int x, int y)
  {
    positionCorrection = on;
    positionX = x;
    positionY = y;
  }

  public synchronized void setHeadingCorrection(boolean on, int value)
  {
    headingCorrection = on;
    headingValue = value;
  }

  public synchronized void setWaterDepth(boolean on)
  {
    waterDepth = on;
  }

  public synchronized void setDepthCorrection(boolean on, int value)
  {
    depthCorrection = on;
    depthValue = value;
  }

  public synchronized void setSpeedCorrection(boolean on, int value)
  {
    speedCorrection = on;
    speedValue = value;
  }

  public BluetoothDevice getDevice() { return device; }
  public String getAddress() { return address; }
  public String getModel() { return model; }
  public String getVersion() { return version; }
  public String getSerialNumber() { return serialNumber; }
  public String getSoftwareVersion() { return softwareVersion; }

  public synchronized boolean isLinked() { return link != null; }
  public synchronized boolean isCalibrating() { return calibrationElapsed >= 0; }
  public synchronized boolean isPositionCorrection() { return positionCorrection; }
  public synchronized int getPositionX() { return positionX; }
  public synchronized int getPositionY() { return positionY; }
  public synchronized boolean isHeadingCorrection() { return headingCorrection; }
  public synchronized int getHeadingValue() { return headingValue; }
  public synchronized boolean isWaterDepth() { return waterDepth; }
  public synchronized boolean isDepthCorrection() { return depthCorrection; }
  public synchronized int getDepthValue() { return depthValue; }
  public synchronized boolean isSpeedCorrection() { return speedCorrection; }
  public synchronized int getSpeedValue() { return speedValue; }

  /**
   * Every command line received so far, without its line end, oldest first.
   */
  public synchronized List<String> getCommands()
  {
    return new ArrayList<>(commands);
  }

  private void setDefaults()
  {
    positionCorrection = false;
    positionX = 0;
    positionY = 0;
    headingCorrection = false;
    headingValue = 0;
    waterDepth = false;
    depthCorrection = false;
    depthValue = 0;
    speedCorrection = false;
    speedValue = 10;
    calibrationElapsed = -1;
  }

  /**
   * Clears Robolectric's shared socket, so the next request makes a new one, and takes it.
   */
  private BluetoothSocket layOutSocket()
  {
    ShadowBluetoothDevice.reset();
    try {
      return device.createRfcommSocketToServiceRecord(BLUETOOTH_SPP);
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private void run()
  {
    while (running) {
      synchronized (this) {
        if (running) {
          step();
        }
      }
      try {
        Thread.sleep(POLL_MILLIS);
      }
      catch (InterruptedException e) {
        return;
      }
    }
  }

  /**
   * One round of the thread: follows the app's sockets, reads what came, and writes the replies.
   * Reading only what is available keeps it from blocking, and from the "write end dead" error of
   * a pipe whose last writer thread (such as the app's command queue) has ended.
   */
  private void step()
  {
    if (link != null && !link.isConnected()) {
      // The app closed its socket.
      endLink();
    }
    if (pending != null && pending.isConnected()) {
      endLink();
      link = pending;
      commandsIn = shadowOf(link).getOutputStreamSink();
      repliesOut = shadowOf(link).getInputStreamFeeder();
      lineBuffer.setLength(0);
      pending = layOutSocket();
    }
    if (link == null) {
      return;
    }
    StringBuilder replies = new StringBuilder();
    try {
      int available = commandsIn.available();
      if (available > 0) {
        byte[] buffer = new byte[available];
        int len = commandsIn.read(buffer, 0, available);
        String text = new String(buffer, 0, Math.max(len, 0), StandardCharsets.UTF_8);
        for (char c : text.toCharArray()) {
          if (c == '\n') {
            String line = lineBuffer.toString();
            lineBuffer.setLength(0);
            if (line.endsWith("\r")) {
              line = line.substring(0, line.length() - 1);
            }
            answer(line, replies);
          }
          else {
            lineBuffer.append(c);
          }
        }
      }
      countCalibration(replies);
      while (!extraLines.isEmpty()) {
        replies.append(extraLines.poll()).append('\n');
      }
      if (replies.length() > 0) {
        repliesOut.write(replies.toString().getBytes(StandardCharsets.UTF_8));
        // Wakes the app's reader at once instead of after its one-second wait.
        repliesOut.flush();
      }
    }
    catch (IOException e) {
      endLink();
    }
  }

  private void endLink()
  {
    if (link == null) {
      return;
    }
    try {
      repliesOut.close();
    }
    catch (IOException ignored) {
    }
    try {
      link.close();
    }
    catch (IOException ignored) {
    }
    link = null;
    commandsIn = null;
    repliesOut = null;
    calibrationElapsed = -1;
  }

  private void countCalibration(StringBuilder replies)
  {
    if (calibrationElapsed < 0 || System.currentTimeMillis() < nextSecondAt) {
      return;
    }
    calibrationElapsed++;
    nextSecondAt += SECOND_MILLIS;
    replies.append(calibrationElapsed).append(" seconds.\n");
    if (calibrationElapsed >= calibrationSeconds) {
      calibrationElapsed = -1;
      replies.append("calibrate finish: ok\n");
    }
  }

  /**
   * Applies one command to the state and appends its reply.
   */
  private void answer(String line, StringBuilder replies)
  {
    commands.add(line);
    if (line.isEmpty()) {
      return;
    }
    Integer value;
    String reply;
    if (line.equals("*")) {
      reply = "model: " + model + "\n"
          + "version: " + version + "\n"
          + "serial number: " + serialNumber + "\n"
          + "software version: " + softwareVersion + "\n"
          + "device address: " + address + "\n"
          + "position correction: " + onOff(positionCorrection) + "\n"
          + "x = " + positionX + "\n"
          + "y = " + positionY + "\n"
          + "heading correction: " + onOff(headingCorrection) + "\n"
          + "value = " + headingValue + "\n"
          + "water depth: " + onOff(waterDepth) + "\n"
          + "water depth correction: " + onOff(depthCorrection) + "\n"
          + "value = " + depthValue + "\n"
          + "speed correction: " + onOff(speedCorrection) + "\n"
          + "value = " + speedValue;
    }
    else if ((value = valueOf(line, "position correction x")) != null) {
      positionX = value;
      reply = "new position correction x (cm): " + positionX;
    }
    else if ((value = valueOf(line, "position correction y")) != null) {
      positionY = value;
      reply = "new position correction y (cm): " + positionY;
    }
    else if (isSwitch(line, "position correction")) {
      positionCorrection = line.endsWith(" on");
      reply = "position correction: " + onOff(positionCorrection);
    }
    else if ((value = valueOf(line, "heading correction value")) != null) {
      headingValue = value;
      reply = "new heading correction value: " + headingValue;
    }
    else if (isSwitch(line, "heading correction")) {
      headingCorrection = line.endsWith(" on");
      reply = "heading correction: " + onOff(headingCorrection);
    }
    else if ((value = valueOf(line, "water depth correction value")) != null) {
      depthValue = value;
      reply = "new water depth correction value: " + depthValue;
    }
    else if (isSwitch(line, "water depth correction")) {
      depthCorrection = line.endsWith(" on");
      reply = "water depth correction: " + onOff(depthCorrection);
    }
    else if (isSwitch(line, "water depth")) {
      waterDepth = line.endsWith(" on");
      reply = "water depth: " + onOff(waterDepth);
    }
    else if ((value = valueOf(line, "speed value")) != null) {
      speedValue = value;
      reply = "new speed value: " + speedValue;
    }
    else if (isSwitch(line, "speed correction")) {
      speedCorrection = line.endsWith(" on");
      reply = "speed correction: " + onOff(speedCorrection);
    }
    else if (line.equals("calibrate")) {
      calibrationElapsed = 0;
      nextSecondAt = System.currentTimeMillis() + SECOND_MILLIS;
      reply = "calibrate start!";
    }
    else if (line.equals("default")) {
      setDefaults();
      reply = "set default settings";
    }
    else {
      reply = "unknown command";
    }
    replies.append(reply).append('\n');
  }

  private static String onOff(boolean on)
  {
    return on ? "on" : "off";
  }

  private static boolean isSwitch(String line, String command)
  {
    return line.equals(command + " on") || line.equals(command + " off");
  }

  /**
   * The whole number after the command and one space, or null when the line is not that command
   * with a number.
   */
  private static Integer valueOf(String line, String command)
  {
    if (!line.startsWith(command + " ")) {
      return null;
    }
    try {
      return Integer.parseInt(line.substring(command.length() + 1).trim());
    }
    catch (NumberFormatException e) {
      return null;
    }
  }
}
