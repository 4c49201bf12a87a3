/*
 * Backs a sticky-header, letter-indexed list of checks. update() sorts incoming items into all,
 * up, down and paused lists by their status string and collects first-letter sections.
 * setDisplayType points the displayed list at one of those lists. filter() searches a copy of the
 * current status list and publishes the matches as the displayed list, rebuilding the sections
 * from them. Headers and the SectionIndexer methods both key on the uppercased first letter of
 * each displayed name. A non-blank search with no matches shows a single message row, and
 * status-filter switches can be logged as analytics events.
 */
package com.cylenia.android.pingdomapp.ui.checklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.model.Check;
import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.prime.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChecksListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	/**
	 * Each value selects one of the four status lists, both in setDisplayType and when choosing
	 * what a search covers.
	 */
	enum DisplayType {
		ALL_CHECKS,
		UP_CHECKS,
		DOWN_CHECKS,
		PAUSED_CHECKS
	}

	class HeaderViewHolder {
		TextView text;
	}

	/**
	 * Caches a row cell's child views and is stored as the cell's tag, so a recycled cell is
	 * rebound without looking up its views again.
	 */
	public class ViewHolder {

		private int mPosition;

		private View mCheckStatusIcon;
		private TextView mCheckName;
		private TextView mCheckType;
		private TextView mCheckHost;

		/**
		 * Must run before setModel, because setModel writes into the views found here.
		 */
		public void setView(Context c, View v) {
			mCheckStatusIcon = v.findViewById( R.id.check_status_icon );
			mCheckName = (TextView)v.findViewById( R.id.check_name );
			mCheckType = (TextView)v.findViewById( R.id.check_type );
			mCheckHost = (TextView)v.findViewById( R.id.check_host );

			CyleniaTypeface pdTypeface = CyleniaTypeface.getInstance(c);
			mCheckName.setTypeface( pdTypeface.bold() );
			mCheckType.setTypeface( pdTypeface.roman() );
			mCheckHost.setTypeface( pdTypeface.roman() );
		}

		public void setModel(CheckListItem model, int position, int cellsCount) {

			mPosition = position;

			mCheckName.setText( model.getName() );
			mCheckType.setText( formatCheckItemTypeText( model ) );
			mCheckHost.setText( model.getDescription() );

			String status = model.getStatus();
			updateStatus(status);
		}

		/**
		 * For example, "httpcustom" becomes "(HTTP Custom)", the transaction type becomes
		 * "(Transaction)", "ping" becomes "(PING)", and a null type gives an empty string.
		 * Locale.ROOT keeps the uppercasing the same on every device locale.
		 */
		private String formatCheckItemTypeText(CheckListItem checkListItem) {
			String retval = "";
			if(checkListItem.getType()!=null){
				if(checkListItem.getType().equals("httpcustom")) {
					retval = "(HTTP Custom)";
				} else if(checkListItem.getType().equals(TmsCheckItem.TMS_CHECK_TYPE)) {
					retval = "(Transaction)";
				} else {
					retval = "(" + checkListItem.getType().toUpperCase(Locale.ROOT) + ")";
				}
			}
			return retval;
		}

		/**
		 * The status is matched against the CheckStatus string forms, and any other value gets the
		 * unknown icon.
		 */
		public void updateStatus(String status) {
			if ( status.equals( Check.CheckStatus.STATUS_DOWN.toString() ) ) {
			    mCheckStatusIcon.setBackgroundResource( R.drawable.check_status_down );
			} else if ( status.equals( Check.CheckStatus.STATUS_UP.toString() ) ) {
			    mCheckStatusIcon.setBackgroundResource( R.drawable.check_status_up );
			} else if ( status.equals( Check.CheckStatus.STATUS_PAUSED.toString() ) ) {
			    mCheckStatusIcon.setBackgroundResource( R.drawable.check_status_paused );
			} else {
				mCheckStatusIcon.setBackgroundResource( R.drawable.check_status_uknown );
			}
		}

		public int getPosition() {
			return mPosition;
		}

		public TextView getCheckName() {
			return mCheckName;
		}

	}

	private static final String TAG = ChecksListAdapter.class.getSimpleName();
	/**
	 * This tag marks the no-results view, so getView can tell it apart from a cell whose tag is a
	 * ViewHolder.
	 */
	private static final String NO_ONGOING_ISSUES_TAG = "NoOngoingIssuesView";

	private LayoutInflater mInflater;
	private Context mContext;

	private ArrayList<CheckListItem> mAllChecks;
	private ArrayList<CheckListItem> mUpChecks;
	private ArrayList<CheckListItem> mDownChecks;
	private ArrayList<CheckListItem> mPausedChecks;
	/**
	 * After setDisplayType this is one of the four status lists itself. After a search it is a
	 * filtered copy.
	 */
	private ArrayList<CheckListItem> mDisplayedChecks;

	private DisplayType displayType;

	/**
	 * The last query passed to filter(). getCount and getView use it to decide whether an empty
	 * list means there were no search results.
	 */
	private String mLatestSearchString;
	private View.OnTouchListener touchListener;
	/**
	 * Holds distinct uppercased first letters in the order they first appear, not sorted.
	 */
	private ArrayList<String> mSections;
	private AdapterFilter filter;

	private Tracker tracker;


	public ChecksListAdapter(Context context, View.OnTouchListener listener) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		touchListener = listener;
		mSections = null;
		displayType = DisplayType.ALL_CHECKS;
		filter = new ChecksListAdapter.AdapterFilter();
		
        tracker = CyleniaApplication.getTracker();
	}

	@Override
	public int getCount() {
		// Returns 0 before the first update. It returns 1 for the message row when nothing is
		// displayed and the query is not blank; for example, a query that matches no name gives 1.
		// Otherwise it returns the number of displayed checks.
		return mDisplayedChecks == null ? 0
				: (mDisplayedChecks.size() == 0 &&
					mLatestSearchString != null &&
					mLatestSearchString.trim().length() > 0) ?
					/* No search results found */ 1 : mDisplayedChecks.size();
	}


    /**
     * Fail-safe getItem method. 
     * 1) If no items - return null
     * 2) If position > adapter items - return last item
     * 3) Otherwise return the item at the position.
     */
	@Override
	public CheckListItem getItem(int position) {
	    if (mDisplayedChecks.size() <= 0) {
            return null;
        }
        if (position > mDisplayedChecks.size()) {
            return mDisplayedChecks.get( mDisplayedChecks.size() - 1 );
        }
	    return mDisplayedChecks.get( position );
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		//
		// If there are no currently displayed checks, its most likely because
		// a search query yielded no results.
		// Let's show the user a message.
		//
		if (mDisplayedChecks.size() == 0 && mLatestSearchString.trim().length() > 0) {
			convertView = mInflater.inflate( R.layout.checks_list_search_empty, parent,
					false );
			convertView.setTag( NO_ONGOING_ISSUES_TAG );

			TextView noSearchResultsTextView = (TextView) convertView.findViewById( R.id.no_search_results );
			noSearchResultsTextView.setText( "No search results found for \"" + mLatestSearchString + "\"" );
		}

		else {

			ViewHolder holder = null;
			if ( convertView == null ) {
				convertView = mInflater.inflate( R.layout.checks_list_cell, parent,
						false );

				holder = new ViewHolder();
				holder.setView( mContext, convertView );
				convertView.setTag( holder );

				// Add touch listener if we have one
				if ( touchListener != null ) {
					convertView.setOnTouchListener( touchListener );
				}

			} else {

				// A recycled no-results view has no ViewHolder tag, so a fresh cell is inflated
				// instead of reusing it.
				if ( convertView.getTag().equals( NO_ONGOING_ISSUES_TAG ) ) {
					convertView = mInflater.inflate( R.layout.checks_list_cell,
							parent, false );

					holder = new ViewHolder();
					holder.setView( mContext, convertView );
					convertView.setTag( holder );

					// Add touch listener if we have one
					if ( touchListener != null ) {
						convertView.setOnTouchListener( touchListener );
					}
				} else {

					//
					// Reuse a recycled view.
					//
					holder = (ViewHolder) convertView.getTag();
				}
			}
			if (holder != null) {
				holder.setModel( getItem( position ), position, getCount() );
			}
		}

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		HeaderViewHolder holder;
		if ( convertView == null ) {

			holder = new HeaderViewHolder();
			convertView = mInflater.inflate( R.layout.checks_list_section_header_cell , parent, false );
			holder.text = (TextView)convertView.findViewById( R.id.text );
			holder.text.setTypeface( CyleniaTypeface.getInstance(mContext).light() );
			convertView.setTag( holder );
		} else {
			holder = (HeaderViewHolder)convertView.getTag();
		}

		// When nothing is displayed, the header keeps whatever text it already had.
		if (mDisplayedChecks.size() > 0) {
			String headerText = "" + getUppercaseFirstLetterOfDisplayedCheckNameAtPosition( position );
			holder.text.setText( headerText );
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The first-letter char is used as the id, so names starting with the same letter share a
		// header. For example, "api" and "Alpha" both give 'A' (65). Positions outside the
		// displayed list get -1.
		return position < mDisplayedChecks.size() && mDisplayedChecks.size() > 0 ? getUppercaseFirstLetterOfDisplayedCheckNameAtPosition(position)
				: -1;
	}

	@Override
	public int getPositionForSection(int section) {

		// Out-of-range sections are clamped, and then the rows are scanned for the first one
		// starting with that letter. If no displayed row matches, for example because the sections
		// were built from all checks while showing only paused ones, the method returns 0. With no
		// rows or no sections it returns -1.
		if ( mDisplayedChecks.size() > 0 && mSections.size() > 0) {

			int retvalue = 0;

			if (section >= mSections.size()) {
				section = mSections.size() - 1;
			} else if (section < 0) {
				section = 0;
			}

			char sectionLetter = mSections.get(section).charAt(0);
			// Go through checks and find the first one that is starting with current section
			for ( int cx = 0; cx < mDisplayedChecks.size(); cx++) {
				if (sectionLetter == getUppercaseFirstLetterOfDisplayedCheckNameAtPosition(cx)) {
					retvalue = cx;
					break;
				}
			}
			return retvalue;
		}
		return -1;
	}

	private char getUppercaseFirstLetterOfDisplayedCheckNameAtPosition(int position) {
		String checkName = mDisplayedChecks.get( position ).getName();
		// An empty name maps to a space, which never appears among the sections because empty
		// names are skipped when they are built.
		return checkName.length() > 0 ? Character.toUpperCase(checkName.charAt( 0 )) : ' ';
	}

	@Override
	public int getSectionForPosition(int position) {

		// The position is clamped into range. indexOf gives -1 if the row's letter is not a known
		// section.
		if (position >= mDisplayedChecks.size()) {
			position = mDisplayedChecks.size() - 1;
		} else if (position < 0) {
			position = 0;
		}

		return mDisplayedChecks.size() > 0 ? mSections.indexOf( "" + getUppercaseFirstLetterOfDisplayedCheckNameAtPosition(position) ) : -1;
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray(new String[mSections.size()]);
	}

    /**
     * The query is stored before filtering starts because Filter works in the background and
     * publishes later, while getCount and getView read this field in the meantime.
     */
    public void filter(String query) {
        mLatestSearchString = query;
        filter.filter( query );
    }


	private class AdapterFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			
			FilterResults filterResults = new FilterResults();
			
			// Decide which checks should be part of the search
			ArrayList<CheckListItem> checksToSearch = determineChecksToSearch( displayType );

			ArrayList<CheckListItem> filteredChecks = checksToSearch;
			if (charSequence.length() > 0) {

				// Create a Pattern to match the substring on the name of checks
				// We flag the regex to search case-insensitive with Pattern.CASE_INSENSITIVE
				// and quote the search string to make sure wildcards are ignored.
				Pattern substringPattern = Pattern.compile(Pattern.quote(charSequence.toString()),  Pattern.CASE_INSENSITIVE);

				filteredChecks = new ArrayList<CheckListItem>();
				for (CheckListItem check : checksToSearch) {
					Matcher m = substringPattern.matcher(check.getName());
					if (m.find()) {
						filteredChecks.add( check );
					}
				}

			}
			filterResults.count = filteredChecks.size();
			filterResults.values = filteredChecks;
			
			return filterResults;
		}

		private ArrayList<CheckListItem> determineChecksToSearch(final DisplayType currentDisplayType) {
			ArrayList<CheckListItem> checksToSearch;
			
			switch ( currentDisplayType ) {
			case ALL_CHECKS:
				checksToSearch = new ArrayList<CheckListItem>(mAllChecks);
				break;
			case DOWN_CHECKS:
				checksToSearch = new ArrayList<CheckListItem>(mDownChecks);
				break;
			case PAUSED_CHECKS:
				checksToSearch = new ArrayList<CheckListItem>(mPausedChecks);
				break;
			case UP_CHECKS:
				checksToSearch = new ArrayList<CheckListItem>(mUpChecks);
				break;
			default:
				checksToSearch = new ArrayList<CheckListItem>();
				break;
			}
			return checksToSearch;
		}

		@Override
		protected void publishResults(CharSequence charSequence,
				FilterResults filterResults) {

			// The sections are rebuilt from the matches only, so the index letters reflect the
			// search results.
			mDisplayedChecks = (ArrayList<CheckListItem>) filterResults.values;
			
			mSections.clear();
			for ( CheckListItem item : mDisplayedChecks ) {
			    addCheckFirstLetterToSectionsIfNotPresent( item );
			}

			notifyDataSetChanged();
		}

	}

	/**
	 * Sets the display type for adapter checks and reloads data.
	 * @param type Enum from DisplayType
	 * @param logEvent
	 */
	public void setDisplayType(final DisplayType type, final boolean logEvent) {
		// This shows the status list itself without re-running any search. The analytics event is
		// sent only when logEvent is true.
		displayType = type;
		switch ( type ) {
		case ALL_CHECKS:
			sendEvent( logEvent, mContext.getResources().getString( R.string.segment_button_all ) );
			mDisplayedChecks = mAllChecks;
			break;
		case DOWN_CHECKS:
			sendEvent( logEvent, mContext.getResources().getString( R.string.segment_button_down ) );
			mDisplayedChecks = mDownChecks;
			break;
		case PAUSED_CHECKS:
			sendEvent( logEvent, mContext.getResources().getString( R.string.segment_button_paused ) );
			mDisplayedChecks = mPausedChecks;
			break;
		case UP_CHECKS:
			sendEvent( logEvent, mContext.getResources().getString( R.string.segment_button_up ) );
			mDisplayedChecks = mUpChecks;
			break;
		}
		notifyDataSetChanged();
	}

	/**
	 * Sends a GoogleAnalytics event
	 * @param logEvent
	 * @param labelName
	 */
	private void sendEvent(final boolean logEvent, final String labelName) {
		if(logEvent) {
			sendEvent("check", "status-filter", labelName);
		}
	}

	/**
	 * Gets the current display type set on the adapter
	 * @return
	 */
	public DisplayType getCurrentDisplayType() {
		return displayType;
	}

	/**
	 * A status matching none of up, down or paused goes only into the all list. The sections come
	 * from every check, and the current display type is re-applied without logging an event.
	 */
	public void update(ArrayList<CheckListItem> checks) {
		mAllChecks = new ArrayList<CheckListItem>();
		mUpChecks = new ArrayList<CheckListItem>();
		mDownChecks = new ArrayList<CheckListItem>();
		mPausedChecks = new ArrayList<CheckListItem>();

		mSections = new ArrayList<String>();

		for (CheckListItem check : checks) {
			if(check.getStatus().equals(Check.CheckStatus.STATUS_UP.toString())) {
				mUpChecks.add( check );
			} else if(check.getStatus().equals(Check.CheckStatus.STATUS_DOWN.toString())){
				mDownChecks.add( check );
			} else if (check.getStatus().equals( Check.CheckStatus.STATUS_PAUSED.toString() )){
				mPausedChecks.add( check );
			}

			mAllChecks.add( check );
			addCheckFirstLetterToSectionsIfNotPresent( check );
		}

		setDisplayType( displayType, false );
	}

	/**
	 * Gets the first letter of a check and adds to the check-sections list of not alerady added.
	 * @param check Check to store first letter from
	 */
	private void addCheckFirstLetterToSectionsIfNotPresent( final CheckListItem check ) {
	    // Null or empty names add no section. Letters are uppercased, so "api" and "API" share
	    // "A".
	    if ( check.getName() != null && check.getName().length() != 0) {
            String firstLetterAsText = "" + Character.toUpperCase( check.getName().charAt( 0 ) );
            if ( !mSections.contains( firstLetterAsText ) ) {
                mSections.add( firstLetterAsText );
            }
        }
	}

	/**
	 * Gets the counts of checks of specific check status.
	 * @param segmentedControlPosition
	 * @return
	 */
	public int getChecksCount(int segmentedControlPosition) {
		// A position not matching any segmented-control constant yields 0.
		int retval = 0;
		switch ( segmentedControlPosition ) {
		case ChecksListSegmentedControl.SEGMENTED_CONTROL_ALL_POSITION:
			retval = mAllChecks.size();
			break;
		case ChecksListSegmentedControl.SEGMENTED_CONTROL_UP_POSITION:
			retval = mUpChecks.size();
			break;
		case ChecksListSegmentedControl.SEGMENTED_CONTROL_DOWN_POSITION:
			retval = mDownChecks.size();
			break;
		case ChecksListSegmentedControl.SEGMENTED_CONTROL_PAUSED_POSITION:
			retval = mPausedChecks.size();
			break;
		}
		return retval;
	}
	
	/**
	 * Send GA Event
	 * @param category
	 * @param action
	 * @param label
	 */
	public void sendEvent( String category, String action, String label) {
		// Status-filter switches arrive here with category "check", action "status-filter" and the
		// segment button text as the label.
		tracker.send(new HitBuilders.EventBuilder()
		.setCategory(category)
		.setAction(action)
		.setLabel(label)
		.build()
		);
	}

}
