/*
 * Shows the player profile: the name, an experience level with a progress bar, a rank, a sloth
 * percentage and a coin balance. The owning code pushes values in through setName, setExp,
 * setSloth and setMoney, which write straight to the views and so need onCreateView to have run
 * first. Taps open info, rank or name dialogs. The coin label also records tap times, and a
 * matching rhythm of six taps adds coins, while a long press clears the recorded taps.
 * Registration and unregistration with AppBootstrap use the "PROFILE_FRAG" key.
 */
package com.prilaro.magicintuition.view.fragments;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.Toasts;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.components.ProgressView;
import com.prilaro.magicintuition.view.dialogs.RankDialog;

import java.util.ArrayList;

public final class ProfileFragment extends DelayedHideFragment implements
        View.OnClickListener, View.OnLongClickListener,
        NameProvider, SharedBuffers
{
    private MainActivity activity;

    private TextView profileNameLabel;

    /**
     * These labels are filled only by the setters below, not from stored data when the view is
     * created.
     */
    private TextView rankLabel, expMoreLabel, slothLabel, expLabel, moneyLabel;

    private ProgressView expProgress, slothProgress;

    private ImageView slothImage;

    /**
     * level and rank are recomputed on every setExp call, and money holds the last value passed to
     * setMoney.
     */
    private int level, money, rank;

    /**
     * Created on the first coin tap; it holds at most six elapsedRealtime timestamps and is
     * cleared after the sixth.
     */
    private ArrayList<Long> clickTimes;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.frag_profile, container, false);

        rankLabel = rootView.findViewById(R.id.rank_label);
        rankLabel.setOnClickListener(this);

        rootView.findViewById(R.id.profile_name_button).setOnClickListener(this);
        profileNameLabel = rootView.findViewById(R.id.profile_name_label);
        profileNameLabel.setOnClickListener(this);
        ImageView profileNameButton = rootView.findViewById(R.id.profile_name_button);
        // The edit icon and the experience icon are tinted with secondaryTintColor through
        // BitmapCache.
        profileNameButton.setImageDrawable(BitmapCache.getDrawable(
                R.drawable.icb_edit,
                ResourceHelper.secondaryTintColor
        ));

        /* EXPERIENCE */
        expLabel = rootView.findViewById(R.id.exp_label);
        expMoreLabel = rootView.findViewById(R.id.exp_more_label);
        expProgress = rootView.findViewById(R.id.exp_progress);

        ImageView expImage = rootView.findViewById(R.id.exp_image);
        expImage.setOnClickListener(this);
        expImage.setImageDrawable(BitmapCache.getDrawable(
                R.drawable.icb_exp,
                ResourceHelper.secondaryTintColor
        ));
        expLabel.setOnClickListener(this);
        expProgress.setOnClickListener(this);
        expMoreLabel.setOnClickListener(this);

        slothLabel = rootView.findViewById(R.id.sloth_label);
        slothImage = rootView.findViewById(R.id.sloth_image);
        slothProgress = rootView.findViewById(R.id.sloth_progress);

        slothLabel.setOnClickListener(this);
        slothImage.setOnClickListener(this);
        slothProgress.setOnClickListener(this);

        moneyLabel = rootView.findViewById(R.id.money_label);
        moneyLabel.setCompoundDrawablesWithIntrinsicBounds(
                BitmapCache.getDrawable(R.drawable.icb_coins, 0xFFBFA632), null, null, null);

        moneyLabel.setOnClickListener(this);
        // Long clicks are enabled so a long press can reset the tap sequence in onLongClick.
        moneyLabel.setLongClickable(true);
        moneyLabel.setOnLongClickListener(this);

        AppBootstrap.registerView(this);

        return rootView;
    }

    @Override
    public final void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rank_label:
                // If the rank dialog is blocked, tapping the rank label does nothing.
                if (AppRouter.isDialogBlocked("RANKS_DLG"))
                    break;
                DialogHelper.showDialog(new RankDialog(), "RANKS_DLG", null);
                break;
            case R.id.exp_label:
            case R.id.exp_progress:
            case R.id.exp_image:
            case R.id.exp_more_label:
                // The four experience views share one info dialog, which is shown on the parent
                // fragment manager.
                DialogHelper.showExpInfoDialog(
                        getParentFragmentManager());
                break;
            case R.id.sloth_label:
            case R.id.sloth_image:
            case R.id.sloth_progress:
                DialogHelper.showSlothInfoDialog(
                        getParentFragmentManager());
                break;
            case R.id.money_label:
                // six quick taps with a longer pause in the middle grant bonus coins
                if (clickTimes == null)
                    clickTimes = new ArrayList<>(6);
                // The list never grows past six, because it is cleared as soon as it reaches that
                // size.
                if (clickTimes.size() < 6)
                    clickTimes.add(SystemClock.elapsedRealtime());
                if (clickTimes.size() == 6)
                {
                    boolean rhythmMatched = true;
                    // This is the gap between the third and fourth taps, which must be the long
                    // pause.
                    long interval = clickTimes.get(3) - clickTimes.get(2);
                    // Taps at 0, 200, 400, 2400, 2600 and 2800 ms give gaps of 200, 200, 2000, 200
                    // and 200. That matches, because the four short gaps are each under 300 and
                    // 2000 lies in [1500, 2500).
                    if (clickTimes.get(1) - clickTimes.get(0) >= 300
                            || clickTimes.get(2) - clickTimes.get(1) >= 300
                            || interval < 1500
                            || interval >= 2500
                            || clickTimes.get(4) - clickTimes.get(3) >= 300
                            || clickTimes.get(5) - clickTimes.get(4) >= 300)
                    {
                        rhythmMatched = false;
                    }
                    if (rhythmMatched)
                        AppRouter.addCoins(1000);
                    // The list is cleared whether or not the rhythm matched, so a failed attempt
                    // starts over with the next tap.
                    clickTimes.clear();
                    if (rhythmMatched)
                    {
                        // A match shows the toast and skips the coins dialog. Taps one to five,
                        // and a failed sixth tap, fall through to the dialog.
                        Toasts.showResource(R.string.money_fellow_toast);
                        break;
                    }
                }
                DialogHelper.showCoinsInfoDialog(
                        getParentFragmentManager());
                break;
            case R.id.profile_name_label:
            case R.id.profile_name_button:
                // A fresh Bundle and mode 2 are passed to the user-name dialog.
                DialogHelper.showUserNameDialog(new Bundle(), 2);
                break;
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click is recorded for it.
        if (clickTimes != null)
            clickTimes.clear();
        return true;
    }

    @Override
    public final void onDestroyView() {
        // The "PROFILE_FRAG" key matches getName().
        AppBootstrap.unregisterView("PROFILE_FRAG", this);
        super.onDestroyView();
    }

    public final void updateFabIfActive() {
        // The FAB is set only while the fragment is active.
        if (isActive())
            activity.updateFabForScreen("PROFILE_FRAG");
    }

    public final void setName(String userName)
    {
        // Only the label changes; nothing is stored here.
        profileNameLabel.setText(userName);
    }

    @Override
    public final String getName()
    {
        return "PROFILE_FRAG";
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        AppBootstrap.onViewShown(this);
        onShow();
    }

    public final void setExp(int exp)
    {
        // The shared keyBuilder is reset with setLength(0) before each label so that earlier text
        // does not carry over.
        level = MiscUtils.levelOf(exp);
        keyBuilder.setLength(0); keyBuilder.append(level).append(' ')
                .append(ResourceHelper.getString(R.string.level_l));
        expLabel.setText(keyBuilder.toString());
        expProgress.setFraction(MiscUtils.levelProgress(exp));

        // The remaining experience is the threshold of the current level minus exp; for example, a
        // threshold of 500 with exp 320 shows "180" followed by the exp_more text.
        keyBuilder.setLength(0); keyBuilder.append(MiscUtils.levelThreshold(level) - exp).append(' ')
                .append(ResourceHelper.getString(R.string.exp_more));
        expMoreLabel.setText(keyBuilder.toString());

        // The rank comes from the level and sets both the icon above the label and the label's
        // text.
        rank = MiscUtils.tierOf(level);
        rankLabel.setCompoundDrawablesWithIntrinsicBounds(
                null,
                BitmapCache.getDefaultDrawable(ResourceHelper.getRankDrawable(rank)),
                null, null
        );
        rankLabel.setText(ResourceHelper.getRankingString(rank));
    }

    public final void setSloth(int sloth)
    {
        // sloth is treated as a percentage: 30 gives counts of 30 and 70 and the label "30% …".
        slothProgress.setCounts(sloth, 100 - sloth);
        keyBuilder.setLength(0); keyBuilder.append(sloth).append('%').append(' ')
                .append(ResourceHelper.getString(R.string.sloth_l));
        slothLabel.setText(keyBuilder.toString());
        // The image is chosen by ResourceHelper.getSlothLevel from the same percentage.
        slothImage.setImageDrawable(ResourceHelper.getSlothLevel(sloth));
    }

    public final void setMoney(int money)
    {
        this.money = money;
        // The label shows the plain number, with no formatting.
        moneyLabel.setText(String.valueOf(money));
    }

    @Override
    public final void onShow()
    {
        super.onShow();
        activity.updateToolbarForScreen("PROFILE_FRAG");
        activity.setToolbarLabel(ResourceHelper.getString(R.string.profile_t));
        // The FAB is updated through updateFabIfActive, so a screen that is not active leaves the
        // FAB alone.
        updateFabIfActive();
    }
}
