/*
 * Builds one row view for a contact. The constructor inflates the row layout into the cell itself
 * and shows the contact's description in the name text view. The visibility of the check image
 * doubles as the row's selection state, so no separate flag is kept. Taps are passed to a listener
 * that is held only weakly, so setListener must be called before a tap is reported, and a tap is
 * silently dropped once the listener is gone.
 */
package com.cylenia.android.pingdomapp.ui.contactsettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.model.Contact;
import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.prime.R;

import java.lang.ref.WeakReference;

/**
 * A cell view for contact list UI.
 */
public class ContactsListCell extends RelativeLayout {

    private final long mContactId;
    private ImageView mCheckImageView;
    private int mOrdinal;
    /**
     * Held weakly so the cell does not keep its listener alive; null until setListener is called.
     */
    private WeakReference<ContactListCellListener> mListener;

    public ContactsListCell(Context context, Contact contact, int ordinal, int totalNumber) {
        super(context);
        mContactId = contact.getId();
        mOrdinal = ordinal;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setClickable(true);
        // mClickListener is set by its field initializer, which runs before this constructor body,
        // so it is not null here.
        setOnClickListener(mClickListener);

        LayoutInflater vi = LayoutInflater.from(context);
        vi.inflate(R.layout.contact_item, this, true);
        mCheckImageView = (ImageView) findViewById(R.id.activity_settings_contact_check_image_view);
        setCellText(context, contact.getDescription());
    }

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (mListener != null && mListener.get() != null) {
                // The listener is registered only on this cell, so v is always this cell and the
                // cast holds.
                mListener.get().onContactListCellTap((ContactsListCell) v);
            }
        }
    };

    public void setListener(ContactListCellListener listener) {
        mListener = new WeakReference<ContactsListCell.ContactListCellListener>(listener);
    }

    public long getContactId() {
        return mContactId;
    }

    public int getOrdinal() {
        return mOrdinal;
    }

    @Override
    public boolean isSelected() {
        // isShown also needs every ancestor to be visible and the view to be attached to a window,
        // so a detached cell reports false even after setSelected(true).
        return mCheckImageView.isShown();
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            mCheckImageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so the row layout does not shift
            // when the row is toggled.
            mCheckImageView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean toggleSelected() {
        setSelected(!isSelected());
        // Returns the state read back from the view, which can differ from the requested one while
        // the cell is not shown.
        return isSelected();
    }

    private void setCellText(Context context, String text) {
        TextView nameTextView = (TextView) findViewById(R.id.activity_settings_contact_name_text_view);
        // A null, empty or whitespace-only description, for example "  ", is shown as "You".
        if (text == null || text.trim().length() == 0) {
            nameTextView.setText("You");
        } else {
            nameTextView.setText(text);
        }
        nameTextView.setTypeface(CyleniaTypeface.getInstance(context).medium());
    }

    private void setBackground(int ordinal, int count) {

        // Requires 0 <= ordinal < count; for example, ordinal 3 with count 3 is rejected.
        if (count <= 0 || ordinal < 0 || ordinal >= count) {
            throw new IllegalArgumentException("Illegal ordinal and count values.");
        }

        // With count 3, ordinal 0 gets the top cell, 1 the middle cell and 2 the bottom cell; a
        // lone row gets the single cell.
        if (count == 1) {
            setBackgroundResource(R.drawable.level2_list_single_cell);
        } else if (ordinal == 0) {
            setBackgroundResource(R.drawable.level2_list_top_cell);
        } else if (ordinal < count - 1) {
            setBackgroundResource(R.drawable.level2_list_middle_cell);
        } else {
            setBackgroundResource(R.drawable.level2_list_bottom_cell);
        }
    }

    public interface ContactListCellListener {
        void onContactListCellTap(ContactsListCell tappedCell);
    }
}
