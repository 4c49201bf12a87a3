package com.cylenia.android.pingdomapp.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.model.Account;
import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.pingdomapp.utility.ViewUtil;
import com.cylenia.android.prime.R;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Drawer content: a header for the current account, an expandable list for switching accounts, and
 * the menu cells. Call setDataAdapter before the accounts bar can be clicked or
 * updateArrowVisibility is called, because the adapter is used without a null check.
 */
public class DrawerMenuView extends LinearLayout {

    /**
     * The different colors, a color is picked for each account
     * based on the sum of the characters of the account name.
     */
    private static final int[] ACCOUNT_COLORS = new int[]{0xff666666, 0xffbababa, 0xff3361b6, 0xff3da4f0,
            0xff1fc1d1, 0xffff4c4c, 0xfffdb646};
    private static final int ANIMATION_DURATION_MILLIS = 250;
    private static final String TAG = DrawerMenuView.class.getSimpleName();
    /*
     * The arrow ImageView which indicates and toggles the account list.
     */
    private ImageView arrowImageView;

    /*
     * The list(LinearLayout) which contains the specific account cells.
     */
    private LinearLayout accountsLayout;

    /*
     * The text view which displays the email adress which corresponds
     * to the currently logged in account.
     */
    private TextView emailTextView;
    /*
     * The text view which shows a number of the outages for current account.
     */
    private TextView badgeTextView;

    /*
     * The text view which displays the name of the currently logged in account.
     */
    private TextView nameTextView;

    /*
     * Used for the rotation animation for the arrow ImageView, when user
     * toggles the accounts list.
     */
    private ValueAnimator arrowAnimator;

    /*
     * Used for expand animation of the account list cells.
     * The value animator will go from (0) to (account cell size)
     */
    private ValueAnimator accountsInAnimator;

    /*
     * Used for collapse animation of the account list cells.
     * The value animator will go from (account cell size) to (0)
     */
    private ValueAnimator accountsOutAnimator;

    /*
     * Holds the state of the rotation angle of the arrow ImageView. If it pointing down or up.
     */
    private boolean isToggleAccountsImageOn;
    /*
     * This listener will be notified when a user clicks on menu item cells.
     * The listener will be provided with an {@code Item}, which identifies the
     * clicked menu item.
     * The responsibility of the listener is to actually process the menu
     * item click, i.e navigate to 'outage screen', 'settings screen' etc.
     */
    private OnMenuItemClickListener menuItemClickListener;

    /*
     * This listener will be notified when a user clicks on an account in the list.
     * The listener will get a reference to the Account which the user has chosen.
     */
    private OnAccountSelectedListener accountSelectedListener;

    private AccountDataAdapter dataAdapter;
    /*
     * OnClickListener for the menu item cells.
     * When a sliding menu cell item is clicked, its style will be changed
     * in order indicate that it is selected.
     * We want only one cell to be selected at a time, thus all cells are deselected, except the
     * clicked one.
     */
    private View.OnClickListener onCellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View cell) {
            // Deselect before selecting. In the other order the clicked cell would lose its
            // selection at once.
            deselectAllItems();
            Item menuItem = selectCell(cell);

            if (menuItemClickListener != null) {
                menuItemClickListener.onMenuItemClicked(menuItem);
            }
        }
    };

    public DrawerMenuView(final Context context) {
        super(context);
        init();
    }

    public DrawerMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout's views here, so the findViewById
        // calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.sliding_menu, this);

        accountsLayout = (LinearLayout) findViewById(R.id.accounts_list);
        badgeTextView = (TextView) findViewById(R.id.badgeTextView);
        arrowImageView = (ImageView) findViewById(R.id.toggle_accounts_button);
        emailTextView = (TextView) findViewById(R.id.account_email);
        nameTextView = (TextView) findViewById(R.id.account_name);

        View accountLayout = findViewById(R.id.accounts_bar);
        accountLayout.setOnClickListener(v -> toggleAccounts());

        View outagesCell = findViewById(R.id.sliding_menu_outages_cell);
        outagesCell.setOnClickListener(onCellClickListener);

        View checksCell = findViewById(R.id.sliding_menu_checks_cell);
        checksCell.setOnClickListener(onCellClickListener);

        View settingsCell = findViewById(R.id.sliding_menu_settings_cell);
        settingsCell.setOnClickListener(onCellClickListener);

        View helpCell = findViewById(R.id.sliding_menu_help_cell);
        helpCell.setOnClickListener(onCellClickListener);

        View logoutCell = findViewById(R.id.sliding_menu_logout_cell);
        logoutCell.setOnClickListener(onCellClickListener);

        // Stays hidden until setOutagesCount is given a positive count.
        badgeTextView.setVisibility(View.GONE);
    }

    /**
     * A reference to the data adapter. Provides access to the list of Accounts, the
     * primary account and the currently logged in account.
     *
     * @param dataAdapter Data adapter for the needed information.
     */
    public void setDataAdapter(AccountDataAdapter dataAdapter) {
        this.dataAdapter = dataAdapter;
    }

    /**
     * Set listener for when a menu item is clicked in the sliding menu, i.e Outages, Checks etc.
     *
     * @param menuItemClickListener The callback for the listener.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    /**
     * Set listener for when a account cell is clicked in the sliding menu account list.
     *
     * @param accountSelectedListener The callback for the listener.
     */
    public void setOnAccountSelectedListener(OnAccountSelectedListener accountSelectedListener) {
        this.accountSelectedListener = accountSelectedListener;
    }

    private void hideArrow() {
        arrowImageView.setVisibility(View.GONE);
    }

    private void showArrow() {
        arrowImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Update the account name and account email views with the currently logged in account.
     * Email is always shown, while name is only shown when there is a name for the account
     * if theres no account name, header will only show email.
     */
    public void updateAccountEmailAndNameViews(Account primaryAccount, Account currentAccount) {
        if (primaryAccount != null && currentAccount != null) {
            emailTextView.setText(primaryAccount.getEmail());
            // TODO unwind this spaghetti a bit, perhaps.
            String name = chooseCurrentAccountNameForHeaderView(currentAccount);
            // An empty name means the account has no description, company or name apart from its
            // email. Then only the email is shown, in the larger size, and the badge letter comes
            // from the email.
            if (name.length() == 0) {
                emailTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.sliding_menu_email_text_size_large));
                nameTextView.setVisibility(GONE);
                emailTextView.setText(currentAccount.getEmail());
                TextView letterBadge = (TextView) findViewById(R.id.letter_badge);
                letterBadge.setText(emailTextView.getText().toString().substring(0, 1).toUpperCase());
                ViewUtil.compatSetBackgroundDrawable(letterBadge, createCircleDrawable(
                        getAccountColor(currentAccount)));
            } else {
                emailTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.sliding_menu_email_text_size));
                nameTextView.setVisibility(VISIBLE);
                nameTextView.setText(name);
                emailTextView.setText(currentAccount.getEmail());
                TextView letterBadge = (TextView) findViewById(R.id.letter_badge);
                letterBadge.setText(nameTextView.getText().toString().substring(0, 1).toUpperCase());
                ViewUtil.compatSetBackgroundDrawable(letterBadge, createCircleDrawable(
                        getAccountColor(currentAccount)));
            }
        }
    }

    private String chooseCurrentAccountNameForHeaderView(Account currentAccount) {
        // Null becomes "", and a name equal to the email is blanked. This is because
        // chooseAccountCellText falls back to the email.
        String name = StringUtils.defaultString(chooseAccountCellText(currentAccount), "");
        String email = StringUtils.defaultString(currentAccount.getEmail(), "");

        if (name.equals(email)) {
            name = "";
        }

        return name;
    }

    /**
     * Toggles the account list and triggers the collapse and expand animations for
     * the account list and the arrow ImageView.
     * If 'isToggleAccountsImageOn' becomes true, then the cells are expanded, if false,
     * the arrow is rotated and the cells are collapsed.
     * The toggling is noticed only when the expand/collapse animations are run.
     */
    private void toggleAccounts() {
        // Flip the flag first, because both the cell and arrow animations read it to choose their
        // direction.
        isToggleAccountsImageOn = !isToggleAccountsImageOn;

        // the cells first: starting their animation cancels a running arrow animation
        toggleAccountCells();
        toggleAccountsImageAnimation();
    }

    private void toggleAccountsImageAnimation() {
        if (isToggleAccountsImageOn) {
            startRotateArrowAnimation(0, 180);
        } else {
            startRotateArrowAnimation(180, 0);
        }
    }

    private void toggleAccountCells() {
        if (isToggleAccountsImageOn) {
            showAccountCells();
        } else {
            startAccountCellsOutAnimation();
        }
    }

    private void showAccountCells() {
        List<Account> accounts = dataAdapter.getAccounts();
        Account primaryAccount = dataAdapter.getPrimaryAccount();
        Account currentAccount = dataAdapter.getCurrentAccount();

        // The list is rebuilt on every expand, so it always shows the adapter's current accounts.
        accountsLayout.removeAllViews();
        for (int i = 0; i < accounts.size(); i++) {
            Account creatingCellAccount = accounts.get(i);
            // Accounts are matched by id, so the current account is left out even when the list
            // holds another Account object with the same id.
            if (creatingCellAccount.getId() != currentAccount.getId()) {
                final View cell = createAccountCell(creatingCellAccount, primaryAccount, currentAccount);
                if (cell != null) {
                    accountsLayout.addView(cell);
                }
            }
        }

        startAccountCellsInAnimation();
    }

    private void startAccountCellsInAnimation() {
        // Measure new newly inflated layout to get the correct height.
        accountsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                        MeasureSpec.AT_MOST));
        // The starting height is whatever the layout params hold. That is 0 after a collapse, or
        // the height an interrupted animation stopped at.
        int currentHeight = accountsLayout.getLayoutParams().height;
        int futureHeight = accountsLayout.getMeasuredHeight();

        // If currentHeight is -2 (WRAP_CONTENT), the animation will not work properly.
        // But since no cells are visible at this point, we set current height to zero.
        if (currentHeight < 0) {
            currentHeight = 0;
        }

        // Cancel any running animator first. Otherwise a running collapse would keep writing the
        // height and fight this one. Cancelling leaves the height where it stopped, and the next
        // animation starts from there.
        cancelAccountCellsAnimationIfNeed();

        // A ValueAnimator in combination with a LayoutParamater is used to animate the appearance of the
        // accounts cells.
        accountsLayout.getLayoutParams().height = currentHeight;
        accountsLayout.requestLayout();
        accountsInAnimator = ValueAnimator.ofInt(currentHeight,
                futureHeight);
        accountsInAnimator.setDuration(ANIMATION_DURATION_MILLIS);
        accountsInAnimator.addUpdateListener(animation -> {
            // Changing the params alone does not relayout the view, so every frame also needs
            // requestLayout.
            accountsLayout.getLayoutParams().height = (int) animation.getAnimatedValue();
            accountsLayout.requestLayout();
        });
        accountsInAnimator.setInterpolator(new LinearInterpolator());
        accountsInAnimator.start();
    }

    private void cancelAccountCellsAnimationIfNeed() {
        cancelAnimationIfCan(accountsInAnimator);
        cancelAnimationIfCan(accountsOutAnimator);
        cancelAnimationIfCan(arrowAnimator);
    }

    private void cancelAnimationIfCan(Animator animator) {
        if (animator != null && animator.isStarted() && animator.isRunning()) {
            animator.cancel();
        }
    }

    private void startAccountCellsOutAnimation() {
        final ViewGroup.LayoutParams layoutParams = accountsLayout.getLayoutParams();
        // The collapse starts from the current height, so interrupting an expand halfway collapses
        // from that partial height.
        int currentHeight = layoutParams.height;

        cancelAccountCellsAnimationIfNeed();

        accountsOutAnimator = ValueAnimator.ofInt(currentHeight, 0);
        accountsOutAnimator.setDuration(ANIMATION_DURATION_MILLIS);
        accountsOutAnimator.addUpdateListener(animation -> {
            accountsLayout.getLayoutParams().height = (int) animation.getAnimatedValue();
            accountsLayout.requestLayout();
        });
        accountsOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        accountsOutAnimator.start();
    }

    /**
     * Hide accoutn cells.
     * To be called e.g when a cell is selected, the fragment changed accordingly
     * and the cells should be reset to hidden.
     */
    public void hideAccountCells() {
        // Cancel first, or a running animator's next frame would overwrite the 0 height set below.
        cancelAccountCellsAnimationIfNeed();

        arrowImageView.setRotation(0);
        // Reset the rotation and the flag together, so the next toggle expands and rotates the
        // arrow from 0.
        isToggleAccountsImageOn = false;

        final ViewGroup.LayoutParams layoutParams = accountsLayout.getLayoutParams();
        layoutParams.height = 0;

        accountsLayout.requestLayout();
    }

    /**
     * Creates an account cell which is used for switching accounts.
     * Each cell represents an Cylenia account. The following information is shown:
     * - Account letter badge
     * - Account email
     * - Account description
     * If the account has no access, the cell text is grayed out.
     *
     * @param creatingCellAccount the account of the current creating cell.
     * @param primaryAccount      the primary account.
     * @param currentAccount      the currently selected account.
     * @return a cell to be added to the sliding menu account list.
     */
    private View createAccountCell(Account creatingCellAccount, Account primaryAccount, Account currentAccount) {
        // A null cell is skipped by the caller rather than added.
        if (creatingCellAccount == null || currentAccount == null) {
            return null;
        }

        final Context context = getContext();
        final View cell = LayoutInflater.from(context).inflate(
                R.layout.sliding_menu_account_cell, accountsLayout, false);

        // OnClickListener for a cell.
        // Account textview is updated, lists are toggled, listeners are called.
        cell.setOnClickListener(clickedCell -> {
            // An account without access still notifies the listener, but the header does not
            // change and the list stays open.
            if (creatingCellAccount.hasAccess()) {
                updateAccountEmailAndNameViews(primaryAccount, creatingCellAccount);
                // The list is open while its cells can be clicked, so this toggle collapses it.
                toggleAccounts();
            }

            if (accountSelectedListener != null) {
                accountSelectedListener.onAccountSelected(creatingCellAccount);
            }
        });

        // hide the current account from the cells
        if (creatingCellAccount == currentAccount) {
            cell.setVisibility(GONE);
        } else {
            cell.setVisibility(VISIBLE);
        }
        TextView textView = (TextView) cell.findViewById(R.id.account_cell_text);
        TextView emailtextView = (TextView) cell.findViewById(R.id.account_email);
        TextView letterBadge = (TextView) cell.findViewById(R.id.letter_badge);

        if (!creatingCellAccount.hasAccess()) {
            textView.setTextColor(getResources().getColor(R.color.gray));
        } else {
            textView.setTextColor(getResources().getColor(R.color.white));
        }

        textView.setTypeface(CyleniaTypeface.getInstance(context).light());
        textView.setText(chooseAccountCellText(creatingCellAccount));
        emailtextView.setText(creatingCellAccount.getEmail());
        // The letter comes from the same text shown in the cell: the description, company, name or
        // email, whichever is chosen.
        letterBadge.setText(textView.getText().toString().substring(0, 1).toUpperCase());
        ViewUtil.compatSetBackgroundDrawable(letterBadge, createCircleDrawable(getAccountColor(creatingCellAccount)));
        return cell;
    }

    /**
     * Gets the account color, the color which represents an account in the account list.
     *
     * @param account the account.
     * @return the color for the account.
     */
    private int getAccountColor(Account account) {
        String name = chooseAccountCellText(account);
        return getAccountColorFromName(name);
    }

    /**
     * Gets the color for a specific name.
     *
     * @param name The name to represent.
     * @return The color for the name.
     */
    private int getAccountColorFromName(String name) {
        // A null name keeps the first color. An empty name also gives index 0 (sum 0).
        int color = ACCOUNT_COLORS[0];
        if (name != null) {
            int sum = 0;
            for (int idx = 0; idx < name.length(); idx++) {
                sum += name.charAt(idx);
            }

            // The sum of the char codes picks the color. For example "ab" gives 97 + 98 = 195, 195
            // % 7 = 6, so 0xfffdb646.
            color = ACCOUNT_COLORS[sum % ACCOUNT_COLORS.length];
        }
        return color;
    }

    private Drawable createCircleDrawable(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /**
     * Fallback order: trimmed description, then company, then name, taking the first that is not
     * blank. The email is used last and is not trimmed.
     */
    private String chooseAccountCellText(Account account) {
        return account.getDescription().trim().length() > 0 ? account
                .getDescription().trim() : account.getCompany().trim().length() > 0 ? account
                .getCompany().trim() : account.getName().trim().length() > 0 ? account
                .getName().trim() : account.getEmail();
    }

    /**
     * Rotates the arrow in the accounts bar. Animation starts at 'fromDegrees' and ends at
     * 'toDegrees'.
     *
     * @param fromDegrees Where the rotation starts.
     * @param toDegrees   Where the rotation ends.
     */
    private void startRotateArrowAnimation(float fromDegrees, float toDegrees) {
        // Each call replaces the previous animator. The rotation always starts at the fixed 0 or
        // 180, not at the arrow's current angle.
        arrowAnimator = ValueAnimator.ofFloat(fromDegrees, toDegrees);
        arrowAnimator.setDuration(ANIMATION_DURATION_MILLIS);
        arrowAnimator.setInterpolator(new LinearInterpolator());
        arrowAnimator.addUpdateListener(animation -> arrowImageView.setRotation((float) animation.getAnimatedValue()));
        arrowAnimator.start();
    }

    /**
     * Update the visibility of the arrow image view.
     * This method is supposed to be called when the number of accounts could have changed.
     * If there is at most one account hide the arrow, else show it.
     */
    public void updateArrowVisibility() {
        List<Account> accounts = dataAdapter.getAccounts();
        // The list never shows the current account, so with one account or none there is nothing
        // to switch to.
        if (accounts.size() <= 1) {
            hideArrow();
        } else {
            showArrow();
        }
    }

    /**
     * Select a menu item on the sliding menu.
     *
     * @param item the menu item to select.
     */
    public void setSelectedItem(Item item) {
        final CyleniaTypeface tf = CyleniaTypeface.getInstance(getContext());
        deselectAllItems();
        // LOGOUT has no case, so it only clears the selection. The bold typeface is applied after
        // deselectAllItems has reset every label to medium.
        switch (item) {
            case OUTAGES:
                selectCell(findViewById(R.id.sliding_menu_outages_cell));
                CyleniaTextView textView = (CyleniaTextView) findViewById(R.id.sliding_menu_cell_text_outages);
                textView.setTypeface(tf.bold());
                break;
            case CHECKS:
                selectCell(findViewById(R.id.sliding_menu_checks_cell));
                textView = (CyleniaTextView) findViewById(R.id.sliding_menu_cell_text_checks);
                textView.setTypeface(tf.bold());
                break;
            case SETTINGS:
                selectCell(findViewById(R.id.sliding_menu_settings_cell));
                textView = (CyleniaTextView) findViewById(R.id.sliding_menu_cell_text_settings);
                textView.setTypeface(tf.bold());
                break;
            case HELP:
                selectCell(findViewById(R.id.sliding_menu_help_cell));
                textView = (CyleniaTextView) findViewById(R.id.sliding_menu_cell_text_help);
                textView.setTypeface(tf.bold());
                break;
        }
    }

    private Item getMenuItem(View view) {
        Item menuItem;
        if (view.getId() == R.id.sliding_menu_outages_cell) {
            menuItem = Item.OUTAGES;
        } else if (view.getId() == R.id.sliding_menu_checks_cell) {
            menuItem = Item.CHECKS;
        } else if (view.getId() == R.id.sliding_menu_settings_cell) {
            menuItem = Item.SETTINGS;
        } else if (view.getId() == R.id.sliding_menu_help_cell) {
            menuItem = Item.HELP;
        } else if (view.getId() == R.id.sliding_menu_logout_cell) {
            menuItem = Item.LOGOUT;
        } else {
            // Only the five menu cells are accepted; any other view throws.
            throw new IllegalArgumentException("Wrong view id.");
        }
        return menuItem;
    }

    /**
     * Remove selection flags from di8ferent sliding menu items.
     */
    public void deselectAllItems() {
        // The logout cell is not cleared here because selectCell never marks it selected.
        findViewById(R.id.sliding_menu_outages_cell).setSelected(false);
        findViewById(R.id.sliding_menu_checks_cell).setSelected(false);
        findViewById(R.id.sliding_menu_settings_cell).setSelected(false);
        findViewById(R.id.sliding_menu_help_cell).setSelected(false);

        CyleniaTypeface typeface = CyleniaTypeface.getInstance(getContext());
        setAllTextviewsToTypeface(typeface.medium());
        // Resetting all typefaces also resets the header texts, so they are set back here.
        emailTextView.setTypeface(typeface.light());
        nameTextView.setTypeface(typeface.bold());
    }

    private void setAllTextviewsToTypeface(Typeface typeface) {
        TextView textView;
        textView = (TextView) findViewById(R.id.sliding_menu_cell_text_outages);
        textView.setTypeface(typeface);

        textView = (TextView) findViewById(R.id.sliding_menu_cell_text_checks);
        textView.setTypeface(typeface);

        textView = (TextView) findViewById(R.id.sliding_menu_cell_text_settings);
        textView.setTypeface(typeface);

        textView = (TextView) findViewById(R.id.sliding_menu_cell_text_help);
        textView.setTypeface(typeface);

        textView = (TextView) findViewById(R.id.sliding_menu_cell_text_logout);
        textView.setTypeface(typeface);
    }

    private Item selectCell(View cell) {
        Item menuItem = getMenuItem(cell);

        // Logout is reported to the listener but never marked selected. After a logout click no
        // cell stays selected.
        if (menuItem != Item.LOGOUT) {
            cell.setSelected(true);
        }

        return menuItem;
    }

    public void hideSettingsMenu() {
        RelativeLayout settingsCell = (RelativeLayout) findViewById(R.id.sliding_menu_settings_cell);
        settingsCell.setVisibility(View.GONE);
    }

    public void showSettingsMenu() {
        RelativeLayout settingsCell = (RelativeLayout) findViewById(R.id.sliding_menu_settings_cell);
        settingsCell.setVisibility(View.VISIBLE);
    }

    public void setOutagesCount(int count){
        badgeTextView.setText(String.valueOf(count));
        // The text is updated even when the badge is hidden. Zero or a negative count hides it.
        badgeTextView.setVisibility(count>0?VISIBLE:View.GONE);
    }

    /**
     * Enum containing the different elements in the sliding menu
     */
    public enum Item {
        OUTAGES,
        CHECKS,
        HELP,
        SETTINGS,
        LOGOUT;

        @NonNull
        public static Item fromOrdinal(int ordinal) {
            // Throws ArrayIndexOutOfBoundsException for an ordinal outside 0..4. Reordering the
            // constants changes which item an ordinal maps to.
            return Item.values()[ordinal];
        }
    }

    /**
     * Interface for the account data. Should be set,
     * i.e by the activity containing the sliding menu.
     */
    public interface AccountDataAdapter {
        /**
         * Gets a list of all the Cylenia accounts that the current logged in user has
         * a Cylenia account for.
         */
        List<Account> getAccounts();

        /**
         * Gets the primary account.
         */
        Account getPrimaryAccount();

        /**
         * Gets the currently chosen Cylenia account, the account which the user has logged in to.
         */
        Account getCurrentAccount();
    }

    /**
     * Listener for the selection of a menu item in the sliding menu.
     * Should be implemented from the activities containing the sliding menu.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClicked(Item item);
    }

    /**
     * Listener for the selection of an account to use in the app.
     * Should be implemented from the activities containing the sliding menu.
     */
    public interface OnAccountSelectedListener {
        void onAccountSelected(Account selectedAccount);
    }
}
