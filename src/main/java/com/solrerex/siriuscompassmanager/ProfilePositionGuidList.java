package com.solrerex.siriuscompassmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * Entries are kept sorted by ascending position after construction and after every addAtPosition.
 * removeGUID renumbers them to 0..n-1, and swap keeps the stored positions matching the list
 * order.
 */
public class ProfilePositionGuidList {
  private final ArrayList<ProfilePositionGUID> mList;

  public ProfilePositionGuidList()
  {
    mList = new ArrayList<>();
  }

  /**
   * The set's iteration order does not matter, because sortList reorders the entries by position
   * afterwards.
   */
  public ProfilePositionGuidList(Set<String> stringGUIDList)
  {
    mList = new ArrayList<>();

    Iterator<String> iter = stringGUIDList.iterator();

    while (iter.hasNext()) {
      String tmpGUIDString = iter.next();

      ProfilePositionGUID tmpGUID = new ProfilePositionGUID(tmpGUIDString);

      mList.add(tmpGUID);
    }

    sortList();
  }

  public int getSize()
  {
    return mList.size();
  }

  /**
   * The match ignores case, and the whole list is scanned even after a hit. A null GUID matches
   * nothing.
   */
  public boolean isGUIDExist(String GUID)
  {
    boolean found = false;

    for (int i = 0; i < mList.size(); i++) {
      if (mList.get(i).getGUID().equalsIgnoreCase(GUID)) {
        found = true;
      }
    }

    return found;
  }

  public ProfilePositionGUID getAtPosition(int positionIndex)
  {
    return mList.get(positionIndex);
  }

  /**
   * Entries at or above atPosition move up first, so positions stay unique. For example, with
   * positions 0,1,2 and a new entry at 1, the old 1 and 2 become 2 and 3.
   */
  public void addAtPosition(int atPosition, String newGUID)
  {
    ProfilePositionGUID tmpGUID = new ProfilePositionGUID(atPosition, newGUID);

    setPositionEmpty(atPosition);

    mList.add(tmpGUID);

    sortList();
  }

  public ArrayList<String> getArraySet()
  {
    ArrayList<String> result = new ArrayList<>();

    for (int i = 0; i < mList.size(); i++) {
      result.add(mList.get(i).getPositionGUIDString());
    }

    return result;
  }

  /**
   * Only the first case-insensitive match is removed. Positions are always renumbered from 0, even
   * when nothing matched.
   */
  public void removeGUID(String GUID)
  {
    for (int i = 0; i < mList.size(); i++) {
      ProfilePositionGUID tmpGUID = mList.get(i);

      if (tmpGUID.getGUID().equalsIgnoreCase(GUID)) {
        mList.remove(tmpGUID);

        break;
      }
    }

    reArrangePositions();
  }

  /**
   * Indexes outside the list throw IndexOutOfBoundsException from get.
   */
  public void swap(int fromPos, int toPos)
  {
    ProfilePositionGUID tmpFrom = mList.get(fromPos);
    ProfilePositionGUID tmpTo = mList.get(toPos);

    if ((tmpFrom != null) && (tmpTo != null)) {
      tmpFrom.setPosition(toPos);
      tmpTo.setPosition(fromPos);

      Collections.swap(mList, fromPos, toPos);
    }
  }

  /**
   * If a new profile is added at a specific position, the current position will have to be empty to avoid repetition.
   * For example if a new profile is added at position 2 and there is already a profile at position 2, then the position
   * of the profiles above should be increased to make place for the new profile.
   *
   * @param atPosition The position of the profile that will be taken by the new added profile
   */
  private void setPositionEmpty(int atPosition)
  {
    for (int i = 0; i < mList.size(); i++) {
      ProfilePositionGUID tmpGUID = mList.get(i);

      if (tmpGUID.getPosition() >= atPosition) {
        tmpGUID.setPosition(tmpGUID.getPosition() + 1);

        mList.set(i, tmpGUID);
      }
    }
  }

  private void reArrangePositions()
  {
    for (int i = 0; i < mList.size(); i++) {
      ProfilePositionGUID tmpGUID = mList.get(i);

      tmpGUID.setPosition(i);

      mList.set(i, tmpGUID);
    }
  }

  /**
   * Bubble sort that swaps only on strictly greater positions, so entries with equal positions
   * keep their relative order.
   */
  private void sortList()
  {
    // An empty list gives a bound of -1, so nothing runs.
    for (int nIndex = 0; nIndex < mList.size() - 1; ++nIndex) {
      for (int j = mList.size()-1; j > nIndex; --j) {
        ProfilePositionGUID tmp1 = mList.get(j - 1);
        ProfilePositionGUID tmp2 = mList.get(j);

        if (tmp1.getPosition() > tmp2.getPosition()) {
          mList.set(j - 1, tmp2);
          mList.set(j, tmp1);
        }
      }
    }
  }
}
