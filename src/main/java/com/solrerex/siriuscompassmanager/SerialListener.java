package com.solrerex.siriuscompassmanager;

import java.util.ArrayDeque;

/**
 * SerialSocket calls these from its executor thread, not from the UI thread.
 */
interface SerialListener {
  /**
   * Connection completed with success
   */
  void onSerialConnect();

  /**
   * Connection error
   *
   * @param e Exception
   */
  void onSerialConnectError(Exception e);

  /**
   * I/O error
   * @param e Exception
   */
  void onSerialIoError(Exception e);

  /**
   * Bluetooth device data to read
   *
   * @param data Data to read
   */
  void onSerialRead(byte[] data);

  /**
   * Bluetooth device data to read
   *
   * @param datas Data to read
   */
  void onSerialRead(ArrayDeque<byte[]> datas);
}
