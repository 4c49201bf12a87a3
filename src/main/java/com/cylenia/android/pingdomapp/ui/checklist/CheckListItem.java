/*
 * Describes one entry of a check list: read-only id, name, type, description, status and paused
 * flag, plus a settable selection flag.
 */
package com.cylenia.android.pingdomapp.ui.checklist;

public interface CheckListItem {

    public Long getId();

    public String getName();

    public String getType();

    public CharSequence getDescription();

    public String getStatus();

    public boolean isPaused();

    public boolean isSelected();

    public void setSelected( boolean isSelected );

}
