/*
 * Keeps an ordered list of check list items and reports each add, each remove and the list
 * becoming empty to a single listener. The listener is held through a weak reference, so the
 * collection does not keep it alive, and events are dropped once it is gone. Item ids can be read
 * out as one list, or split by whether an item's type equals the transaction check type. Clearing
 * selections only changes the items' flags and sends no event.
 */
package com.cylenia.android.pingdomapp.ui.checklist;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that holds a collection of check list items,
 * keeps track of selections and provides other useful data.
 * 
 */
public class CheckListItemCollection {

    //region Member variables

    private ArrayList<CheckListItem> mCheckItems = new ArrayList<>();

    /**
     * The notifiers check both the reference and its referent, so a missing or garbage-collected
     * listener silently receives nothing.
     */
    WeakReference<CheckListItemCollectionListener> mListenerRef;

    //endregion

    /**
     * Listener interface for an CheckListItemCollection.
     */
    public interface CheckListItemCollectionListener {

        public void onCheckListItemCollectionEmpty();

        public void onCheckListItemRemoved( CheckListItem removedItem );

        public void onCheckListItemAdded( CheckListItem addedItem );

    }

    public CheckListItemCollection( CheckListItemCollectionListener listener ) {
        mListenerRef = new WeakReference<>( listener );
    }

    public void addItem( CheckListItem item ) {
        mCheckItems.add( item );
        reportCheckListItemAdded( item );
    }

    /**
     * The removal is reported whether or not the item was actually in the list. The empty event
     * follows the removal event, and only when this call left the list empty.
     */
    public void removeItem( CheckListItem item ) {
        mCheckItems.remove( item );
        reportCheckListItemRemoved( item );
        if (mCheckItems.isEmpty()) {
            reportCheckListItemCollectionEmpty();
        }
    }

    public void deselectAll() {
        for (CheckListItem item : mCheckItems) {
            item.setSelected( false );
        }
    }

    /**
     * No per-item removal events are sent. The empty event fires even if the list was already
     * empty.
     */
    public void clear() {
        mCheckItems.clear();
        reportCheckListItemCollectionEmpty();
    }

    public int size() {
        return mCheckItems.size();
    }

    public List<Long> getAllCheckIds() {
        List<Long> checkIds = new ArrayList<Long>( mCheckItems.size() );
        for (CheckListItem item : mCheckItems) {
            checkIds.add( item.getId() );
        }
        return checkIds;
    }

    /**
     * This is the complement of getTmsCheckIds: together they split getAllCheckIds by type,
     * keeping list order.
     */
    public List<Long> getRegularCheckIds() {
        List<Long> checkIds = new ArrayList<Long>( mCheckItems.size() );
        for (CheckListItem item : mCheckItems) {
            if (!item.getType().equals( TmsCheckItem.TMS_CHECK_TYPE )) {
                checkIds.add( item.getId() );
            }
        }
        return checkIds;
    }

    public List<Long> getTmsCheckIds() {
        List<Long> checkIds = new ArrayList<Long>( mCheckItems.size() );
        for (CheckListItem item : mCheckItems) {
            if (item.getType().equals( TmsCheckItem.TMS_CHECK_TYPE )) {
                checkIds.add( item.getId() );
            }
        }
        return checkIds;
    }
    
    //region Listener notifiers
    
    private void reportCheckListItemCollectionEmpty() {
        if (mListenerRef != null && mListenerRef.get() != null) {
            mListenerRef.get().onCheckListItemCollectionEmpty();
        }
    }

    private void reportCheckListItemAdded( CheckListItem item ) {
        if (mListenerRef != null && mListenerRef.get() != null) {
            mListenerRef.get().onCheckListItemAdded( item );
        }
    }

    private void reportCheckListItemRemoved( CheckListItem item ) {
        if (mListenerRef != null && mListenerRef.get() != null) {
            mListenerRef.get().onCheckListItemRemoved( item );
        }
    }
    
    //endregion

}
