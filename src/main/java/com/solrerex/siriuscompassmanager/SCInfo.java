/*
 * Serializable holder for one device's identity (address, model, versions, serial number) and one
 * profile's settings: name, GUID, list position, collapsed state, and position, rotation, depth
 * and magnetic corrections with their enable flags. It also carries flags marking settings still
 * waiting for an acknowledgement. resetData sets every field to its default, with strings set to
 * Constants.NOT_AVAILABLE, and each String setter stores that same value when given null.
 * Correction values are kept as strings and are not parsed or checked here.
 */
package com.solrerex.siriuscompassmanager;

import java.io.Serializable;

/**
 * Deserialization does not run this class's constructor, so fields missing from an older stream
 * stay null, false or 0 rather than the resetData defaults.
 */
public class SCInfo implements Serializable {
  /**
   * Serial version for compatibility between readers and writers of objects.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Device identity fields; all start as Constants.NOT_AVAILABLE and are written only through
   * their null-mapping setters.
   */
  private String mDeviceAddress;
  private String mModel;
  private String mVersion;
  private String mSoftwareVersion;
  private String mSerialNumber;
  /*
   * GUID of the profile
   */
  private String mProfileGUID;
  /*
   * Name of the profile
   */
  private String mProfileName;
  /*
   * Boolean to check if profile has been collapsed
   */
  private boolean mCollapsed;
  /*
   * Position correction enable flag
   */
  private boolean mPositionCorrectionEnabled;
  /*
   * Position correction X setting
   */
  private String mPositionCorrectionX;
  /*
   * Position correction Y setting
   */
  private String mPositionCorrectionY;
  /*
   * Rotation correction enable flag
   */
  private boolean mRotationCorrectionEnabled;
  /*
   * Rotation correction setting
   */
  private String mRotationCorrectionValue;
  /*
   * Depth correction enable flag
   */
  private boolean mDepthCorrectionEnabled;
  /*
   * Depth module installed
   */
  private boolean mDepthEnabled;
  /*
   * Depth correction value
   */
  private String mDepthCorrectionValue;
  /*
   * Magnetic declination correction enable flag
   */
  private boolean mMagneticCorrectionEnabled;
  /*
   * Magnetic declination correction setting
   */
  private String mMagneticCorrectionValue;
  /*
   * Position number in the list of profiles
   */
  private int mPosition;
  /*
   * Waiting for an ACK response
   */
  private boolean mWaitingPositionCorrectionX;
  /**
   * The waiting flags are plain markers: nothing in this class sets them true, and only resetData
   * or their own setters clear them.
   */
  private boolean mWaitingPositionCorrectionY;
  private boolean mWaitingRotationCorrectionValue;
  private boolean mWaitingDepthCorrectionValue;
  /**
   * Two separate depth flags: this one pairs with setDepthEnabled, the next with
   * setDepthCorrectionEnabled.
   */
  private boolean mWaitingDepthCheck;
  private boolean mWaitingDepthCorrectionCheck;
  private boolean mWaitingMagneticCorrectionValue;

  /**
   * Every field gets its default through resetData, so a new instance has no null strings.
   */
  public SCInfo()
  {
    resetData();
  }

  public String getDepthCorrectionValue()
  {
    return this.mDepthCorrectionValue;
  }

  public String getDeviceAddress()
  {
    return this.mDeviceAddress;
  }

  public String getMagneticCorrectionValue()
  {
    return this.mMagneticCorrectionValue;
  }

  public String getModel()
  {
    return this.mModel;
  }

  /**
   * Returns -1 until setPosition is called.
   */
  public int getPosition()
  {
    return this.mPosition;
  }

  public String getPositionCorrectionX()
  {
    return this.mPositionCorrectionX;
  }

  public String getPositionCorrectionY()
  {
    return this.mPositionCorrectionY;
  }

  public String getProfileGUID()
  {
    return this.mProfileGUID;
  }

  public String getProfileName()
  {
    return this.mProfileName;
  }

  public String getRotationCorrectionValue()
  {
    return this.mRotationCorrectionValue;
  }

  public String getSerialNumber()
  {
    return this.mSerialNumber;
  }

  public String getSoftwareVersion()
  {
    return this.mSoftwareVersion;
  }

  public String getVersion()
  {
    return this.mVersion;
  }

  public boolean isCollapsed()
  {
    return this.mCollapsed;
  }

  public boolean isDepthCorrectionEnabled()
  {
    return this.mDepthCorrectionEnabled;
  }

  public boolean isDepthEnabled()
  {
    return this.mDepthEnabled;
  }

  public boolean isMagneticCorrectionEnabled()
  {
    return this.mMagneticCorrectionEnabled;
  }

  public boolean isPositionCorrectionEnabled()
  {
    return this.mPositionCorrectionEnabled;
  }

  public boolean isRotationCorrectionEnabled()
  {
    return this.mRotationCorrectionEnabled;
  }

  public boolean isWaitingDepthCheck()
  {
    return this.mWaitingDepthCheck;
  }

  public boolean isWaitingDepthCorrectionCheck()
  {
    return this.mWaitingDepthCorrectionCheck;
  }

  public boolean isWaitingDepthCorrectionValue()
  {
    return this.mWaitingDepthCorrectionValue;
  }

  public boolean isWaitingMagneticCorrectionValue()
  {
    return this.mWaitingMagneticCorrectionValue;
  }

  public boolean isWaitingPositionCorrectionX()
  {
    return this.mWaitingPositionCorrectionX;
  }

  public boolean isWaitingPositionCorrectionY()
  {
    return this.mWaitingPositionCorrectionY;
  }

  public boolean isWaitingRotationCorrectionValue()
  {
    return this.mWaitingRotationCorrectionValue;
  }

  /**
   * Can also be called on an existing instance; it clears device identity and profile data
   * together, including the GUID, name and position.
   */
  public void resetData()
  {
    // -1 keeps a reset instance apart from any assigned position, which counts up from 0.
    this.mPosition = -1;

    this.mProfileGUID = Constants.NOT_AVAILABLE;
    this.mProfileName = Constants.NOT_AVAILABLE;
    this.mCollapsed = false;

    this.mModel = Constants.NOT_AVAILABLE;
    this.mVersion = Constants.NOT_AVAILABLE;
    this.mSerialNumber = Constants.NOT_AVAILABLE;
    this.mSoftwareVersion = Constants.NOT_AVAILABLE;
    this.mDeviceAddress = Constants.NOT_AVAILABLE;

    this.mPositionCorrectionEnabled = false;
    this.mWaitingPositionCorrectionX = false;
    this.mWaitingPositionCorrectionY = false;
    this.mPositionCorrectionX = Constants.NOT_AVAILABLE;
    this.mPositionCorrectionY = Constants.NOT_AVAILABLE;

    this.mRotationCorrectionEnabled = false;
    this.mWaitingRotationCorrectionValue = false;
    this.mRotationCorrectionValue = Constants.NOT_AVAILABLE;

    this.mDepthCorrectionEnabled = false;
    this.mDepthEnabled = false;
    this.mWaitingDepthCorrectionCheck = false;
    this.mWaitingDepthCheck = false;
    this.mWaitingDepthCorrectionValue = false;
    this.mDepthCorrectionValue = Constants.NOT_AVAILABLE;

    this.mMagneticCorrectionEnabled = false;
    this.mWaitingMagneticCorrectionValue = false;
    this.mMagneticCorrectionValue = Constants.NOT_AVAILABLE;
  }

  public void setCollapsed(boolean value)
  {
    this.mCollapsed = value;
  }

  public void setDepthCorrectionEnabled(boolean value)
  {
    this.mDepthCorrectionEnabled = value;
  }

  /**
   * A null value becomes Constants.NOT_AVAILABLE; any other string is stored unchanged, e.g. "0"
   * stays "0".
   */
  public void setDepthCorrectionValue(String value)
  {
    if (value != null) this.mDepthCorrectionValue = value;
    else this.mDepthCorrectionValue = Constants.NOT_AVAILABLE;
  }

  public void setDepthEnabled(boolean value)
  {
    this.mDepthEnabled = value;
  }

  /**
   * Same null mapping as the other String setters.
   */
  public void setDeviceAddress(String value)
  {
    if (value != null) this.mDeviceAddress = value;
    else this.mDeviceAddress = Constants.NOT_AVAILABLE;
  }

  public void setMagneticCorrectionEnabled(boolean value)
  {
    this.mMagneticCorrectionEnabled = value;
  }

  /**
   * Stores the string as given, e.g. "6" from a new profile; no numeric check is made.
   */
  public void setMagneticCorrectionValue(String value)
  {
    if (value != null) this.mMagneticCorrectionValue = value;
    else this.mMagneticCorrectionValue = Constants.NOT_AVAILABLE;
  }

  public void setModel(String value)
  {
    if (value != null) this.mModel = value;
    else this.mModel = Constants.NOT_AVAILABLE;
  }

  /**
   * No range check; any int, including negative values, is stored.
   */
  public void setPosition(int value)
  {
    this.mPosition = value;
  }

  public void setPositionCorrectionEnabled(boolean value)
  {
    this.mPositionCorrectionEnabled = value;
  }

  public void setPositionCorrectionX(String value)
  {
    if (value != null) this.mPositionCorrectionX = value;
    else this.mPositionCorrectionX = Constants.NOT_AVAILABLE;
  }

  public void setPositionCorrectionY(String value)
  {
    if (value != null) this.mPositionCorrectionY = value;
    else this.mPositionCorrectionY = Constants.NOT_AVAILABLE;
  }

  /**
   * A null GUID is stored as Constants.NOT_AVAILABLE, so two profiles set with null would share
   * that GUID.
   */
  public void setProfileGUID(String value)
  {
    if (value != null) this.mProfileGUID = value;
    else this.mProfileGUID = Constants.NOT_AVAILABLE;
  }

  /**
   * Null becomes Constants.NOT_AVAILABLE, which is then what a list of profiles would show as the
   * name.
   */
  public void setProfileName(String value)
  {
    if (value != null) this.mProfileName = value;
    else this.mProfileName = Constants.NOT_AVAILABLE;
  }

  public void setRotationCorrectionEnabled(boolean value)
  {
    this.mRotationCorrectionEnabled = value;
  }

  public void setRotationCorrectionValue(String value)
  {
    if (value != null) this.mRotationCorrectionValue = value;
    else this.mRotationCorrectionValue = Constants.NOT_AVAILABLE;
  }

  /**
   * Same null mapping as the other String setters.
   */
  public void setSerialNumber(String value)
  {
    if (value != null) this.mSerialNumber = value;
    else this.mSerialNumber = Constants.NOT_AVAILABLE;
  }

  public void setSoftwareVersion(String value)
  {
    if (value != null) this.mSoftwareVersion = value;
    else this.mSoftwareVersion = Constants.NOT_AVAILABLE;
  }

  public void setVersion(String value)
  {
    if (value != null) this.mVersion = value;
    else this.mVersion = Constants.NOT_AVAILABLE;
  }

  /**
   * The waiting setters below only store the flag; they do not touch the matching value or enable
   * flag.
   */
  public void setWaitingDepthCheck(boolean value)
  {
    this.mWaitingDepthCheck = value;
  }

  public void setWaitingDepthCorrectionCheck(boolean value)
  {
    this.mWaitingDepthCorrectionCheck = value;
  }

  public void setWaitingDepthCorrectionValue(boolean value)
  {
    this.mWaitingDepthCorrectionValue = value;
  }

  public void setWaitingMagneticCorrectionValue(boolean value)
  {
    this.mWaitingMagneticCorrectionValue = value;
  }

  public void setWaitingPositionCorrectionX(boolean value)
  {
    this.mWaitingPositionCorrectionX = value;
  }

  public void setWaitingPositionCorrectionY(boolean value)
  {
    this.mWaitingPositionCorrectionY = value;
  }

  /**
   * Last of the waiting setters; resetData clears all seven together.
   */
  public void setWaitingRotationCorrectionValue(boolean value)
  {
    this.mWaitingRotationCorrectionValue = value;
  }
}
