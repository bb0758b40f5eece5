package com.solrerex.siriuscompassmanager;

/**
 * Interface used to refresh the connection status text
 */
public interface RefreshConnectionStatus {

  /**
   * Called when status label needs to change
   *
   * @param newText New label text
   */
  void onRefreshConnectionStatus(String newText);
}
