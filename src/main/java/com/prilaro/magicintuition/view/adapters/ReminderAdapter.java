/*
 * Binds a list of Reminder rows into a ListView and lets one row at a time expand to show
 * repeat-day toggles and a delete button. getView inflates each row once, keeps its views in a
 * ViewHolder stored as the view's tag, rebinds the time, summary and switch, and then applies the
 * expanded or collapsed look without animation, depending on whether the row's reminder id matches
 * expandedId. Item taps toggle expansion with a 300 ms margin, arrow and fade animation, then
 * scroll the expanded row into view. Clicks on row controls go through onClick, which forwards
 * changes to ReminderPresenter or opens a time or confirm dialog. setListView, activity and
 * reminders must be set before rows are drawn or tapped.
 */
package com.prilaro.magicintuition.view.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.DateUtils;
import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.data.stats.RepeatSchedule;
import com.prilaro.magicintuition.data.stats.Reminder;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.presenter.chart.ReminderPresenter;
import com.prilaro.magicintuition.view.dialogs.ConfirmDialog;
import com.prilaro.magicintuition.view.dialogs.TimeDialog;
import com.prilaro.magicintuition.view.components.div.DivRelativeLayout;
import com.galberen.common.FontCache;
import com.galberen.common.ViewUtils;

import java.util.ArrayList;

/**
 * One instance listens to every row control and to list item taps, so it alone carries the
 * expansion state for all rows; the keyBuilder used in getView comes from the SharedBuffers
 * interface.
 */
public final class ReminderAdapter extends BaseAdapter implements View.OnClickListener,
        AdapterView.OnItemClickListener, SharedBuffers {
    /**************************************** Fields ******************************************************************/

    private ListView listView;

    /* Expansion */
    public long expandedId;
    /**
     * Holder of the row drawn expanded, or null; onClick uses it for the controls that only the
     * expanded area shows, and clearExpanded resets it together with expandedId.
     */
    private ViewHolder expandedHolder;
    /**
     * Index of the expanded reminder in reminders, set in expandRow and consumed by
     * scrollToExpandedRunnable, which resets it to -1.
     */
    private int expandedPosition;
    /**
     * Non-null only while an animation runs; the end listeners set each back to null.
     */
    private ValueAnimator collapseAnimator, expandAnimator;
    /**
     * One decelerating curve shared by both the expand and collapse animators.
     */
    private final Interpolator interpolator;

    /**
     * Supplies the LayoutInflater in getView, so it must be set before the list first draws rows.
     */
    public Activity activity;
    /**
     * Row data read by position; while null, getCount reports zero rows.
     */
    public ArrayList<Reminder> reminders;

    /**************************************** Initialization **********************************************************/

    public ReminderAdapter() {
        // -1 means no row is expanded; isExpanded compares reminder ids against this value.
        expandedId = -1;
        expandedPosition = -1;
        interpolator = new DecelerateInterpolator(1);
    }

    /**
     * Must run before any item tap, because the animations read listView's ViewTreeObserver and
     * the scroll runnable scrolls listView.
     */
    public final void setListView(ListView lView) {
        listView = lView;
        listView.setAdapter(this);
        listView.setOnItemClickListener(this);
    }

    /**************************************** Methods *****************************************************************/

    private static void resetDayButton(final TextView view) {
        // The activated flag doubles as the day's on/off state: onClick reads it to decide which
        // style to apply next.
        view.setActivated(false);
        view.setTextColor(ResourceHelper.secondaryTextColor);
        // Resource id 0 removes the oval background that styleDaySelected set.
        view.setBackgroundResource(0);
    }

    private static void styleDaySelected(final TextView view) {
        view.setActivated(true);
        view.setTextColor(ResourceHelper.getColor(R.color.primary_light));
        ViewUtils.setBackground(view, BitmapCache.createOvalDrawable(ResourceHelper.primaryBrightColor));
    }

    private boolean isExpanded(final ViewHolder holder) {
        return (expandedId == holder.reminder.id);
    }

    public final void clearExpanded() {
        expandedId = -1;
        expandedHolder = null;
    }

    /**
     * Index i in dayButtons matches DateUtils.weekDays[i], the same order getView used to create
     * the buttons, so each button shows the state of the day stored in its tag.
     */
    private static void updateDayButtons(final ViewHolder holder) {
        final RepeatSchedule schedule = holder.reminder.schedule;
        for (int i = 0; i < 7; i++) {
            final int day = DateUtils.weekDays[i];
            if (schedule.isDayOn(day)) {
                styleDaySelected(holder.dayButtons[i]);
            } else {
                resetDayButton(holder.dayButtons[i]);
            }
        }
    }

    private static void bindWhenLabel(final ViewHolder holder) {
        holder.whenLabel.setText(holder.reminder.getRepeatText());
    }

    /**
     * Called on every expansion, so the repeat box and day buttons reflect the schedule before
     * they become visible; their listeners route to onClick, which finds the row through
     * expandedHolder.
     */
    private void bindListeners(final ViewHolder holder) {
        final RepeatSchedule schedule = holder.reminder.schedule;
        holder.repeatCheck.setChecked(schedule.hasDays());
        updateDayButtons(holder);

        holder.repeatCheck.setOnClickListener(this);
        for (int i = 0; i < 7; i++) {
            holder.dayButtons[i].setOnClickListener(this);
        }

        holder.deleteButton.setOnClickListener(this);
    }

    /**
     * Collapsed rows alternate two backgrounds by list position, e.g. position 4 gets the
     * secondary color and position 5 the ternary; the expanded row drops its horizontal padding
     * and takes the primary light color.
     */
    private static void updateRowStyle(final ViewHolder holder, final boolean expanded) {
        if (expanded) {
            holder.row.setBackgroundColor(ResourceHelper.primaryLightColor);
            holder.row.setDivHorizPadding(0);
        } else {
            holder.row.setDivHorizPadding(ResourceHelper.getDimensionById(R.dimen.reminder_list_horiz_padding));
            holder.row.setBackgroundColor((holder.position % 2 == 0)
                    ? ResourceHelper.secondaryLightColor
                    : ResourceHelper.ternaryLightColor);
        }
        // setElevation exists only from API 21, so older devices skip the raised look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.row.setElevation(expanded ? 6 : 0);
        }
    }

    /**
     * Skips an animated toggle while either animator is running, so a tap during an animation is
     * dropped rather than queued; a rebind from getView (not animated) still applies its row's
     * look. Both animators are set back to null in their end listeners, which reopens this guard.
     */
    private void expandRow(final ViewHolder holder, final boolean animated) {
        if (animated && (collapseAnimator != null || expandAnimator != null)) {
            return;
        }
        // Animation runs only when the target is not already the expanded reminder; otherwise the
        // row jumps straight to its end state.
        boolean doAnimation = animated & (expandedId != holder.reminder.id);

        // The previous row is collapsed before the expansion fields are overwritten, because an
        // animated collapse calls clearExpanded, which would otherwise erase the new row's id and
        // holder.
        if (expandedHolder != null && expandedHolder != holder && expandedId != holder.reminder.id) {
            collapseRow(expandedHolder, doAnimation);
        }

        bindListeners(holder);
        expandedId = holder.reminder.id;
        expandedHolder = holder;
        // Looked up by the Reminder object itself; a result of -1 leaves the scroll runnable with
        // nothing to scroll to.
        expandedPosition = reminders.indexOf(holder.reminder);
        updateRowStyle(holder, true);

        holder.expandArea.setVisibility(View.VISIBLE);
        holder.expandedStrip.setVisibility(View.VISIBLE);
        // The strip starts transparent so the animation can fade it in; the instant path below
        // sets it fully opaque.
        holder.expandedStrip.setAlpha(0);

        final RelativeLayout.LayoutParams layoutParams
                = (RelativeLayout.LayoutParams) holder.expandArea.getLayoutParams();

        if (!doAnimation) {
            holder.arrow.setRotation(180f);
            holder.expandedStrip.setAlpha(1);
            holder.whenLabel.setVisibility(View.GONE);
            // A bottom margin of 0 is the fully shown position of the expand area.
            layoutParams.bottomMargin = 0;
            holder.expandArea.requestLayout();
            return;
        }

        // Waits for the next pre-draw so the expand area, just made visible, has been measured and
        // getHeight returns its real size.
        final ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener makes this block run once; the liveness check matters
                // because removing from a dead observer throws.
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(this);
                }
                final int savedMargin = layoutParams.bottomMargin;
                // The margin moves toward 0 from its current value, or toward minus the area's
                // height if it is already 0; e.g. a saved margin of -120 px targets 0, and at
                // value 0.5 the margin is -120 + (int)(120 × 0.5) = -60.
                final int targetMargin = (savedMargin == 0)
                        ? -holder.expandArea.getHeight()
                        : 0;
                expandAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
                expandAnimator.setInterpolator(interpolator);
                expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        final Float value = (Float) animation.getAnimatedValue();
                        holder.arrow.setRotation(180f * value);
                        // The strip's alpha runs from -0.4 to 0.6, so it stays invisible for the
                        // first 40 percent of the animation; the end listener snaps it to 1.
                        holder.expandedStrip.setAlpha(value - 0.4f);
                        holder.whenLabel.setAlpha((1 - value));
                        // Requesting layout on every frame is what turns the margin change into a
                        // visible slide.
                        layoutParams.bottomMargin = savedMargin + (int) ((targetMargin - savedMargin) * value);
                        holder.expandArea.requestLayout();
                    }
                });
                expandAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(final Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        holder.arrow.setRotation(180f);
                        holder.expandedStrip.setAlpha(1);
                        holder.whenLabel.setVisibility(View.GONE);
                        expandAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(final Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(final Animator animation) {

                    }
                });
                expandAnimator.start();

                // Returning false cancels this frame's draw, so the first frame drawn already
                // comes from the animation rather than the fully expanded row.
                return false;
            }
        });
    }

    /**
     * Both paths first apply the collapsed style and hide the row; the animated path then shows
     * the expand area again inside the pre-draw callback and slides it out. The instant path, used
     * by getView, leaves expandedId alone, so rebinding never loses which reminder is expanded.
     */
    private void collapseRow(final ViewHolder holder, final boolean animated) {
        if (animated && (collapseAnimator != null || expandAnimator != null)) {
            return;
        }
        updateRowStyle(holder, false);
        holder.expandArea.setVisibility(View.GONE);
        holder.expandedStrip.setAlpha(1);
        holder.whenLabel.setVisibility(View.VISIBLE);
        holder.whenLabel.setAlpha(0);

        final RelativeLayout.LayoutParams layoutParams
                = (RelativeLayout.LayoutParams) holder.expandArea.getLayoutParams();

        if (!animated) {
            holder.whenLabel.setAlpha(1);
            holder.expandArea.setVisibility(View.GONE);
            holder.expandedStrip.setVisibility(View.GONE);
            holder.arrow.setRotation(0);
            // Restores the collapsed margin from resources, which is the value the next expansion
            // animates from toward 0.
            layoutParams.bottomMargin = ResourceHelper.getDimensionById(R.dimen.reminder_expand_area_bottom_margin);
            holder.expandArea.requestLayout();

            return;
        }

        // Only the animated collapse clears the expansion state, since it comes from a tap or from
        // expandRow replacing the expanded row.
        clearExpanded();

        final ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(this);
                }
                final int savedMargin = layoutParams.bottomMargin;
                final int targetMargin = (savedMargin == 0)
                        ? -holder.expandArea.getHeight()
                        : 0;
                // Shown again after being set GONE above, so the slide-out is visible until the
                // end listener hides the area.
                holder.expandArea.setVisibility(View.VISIBLE);
                collapseAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
                collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        final Float value = (Float) animation.getAnimatedValue();
                        // Mirrors the expand animation: the arrow turns from 180 to 0 degrees, the
                        // strip fades out and the when label fades in.
                        holder.arrow.setRotation(180f * (1 - value));
                        holder.expandedStrip.setAlpha((1 - value));
                        holder.whenLabel.setAlpha(value);
                        layoutParams.bottomMargin = savedMargin + (int) ((targetMargin - savedMargin) * value);
                        holder.expandArea.requestLayout();
                    }
                });
                collapseAnimator.setInterpolator(interpolator);
                collapseAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        holder.expandArea.setVisibility(View.GONE);
                        holder.expandedStrip.setVisibility(View.GONE);
                        holder.arrow.setRotation(0);
                        holder.whenLabel.setAlpha(1);
                        collapseAnimator = null;
                    }
                });
                collapseAnimator.start();

                return false;
            }
        });
    }

    @Override
    public final int getCount() {
        return reminders != null ? reminders.size() : 0;
    }

    @Override
    public final Object getItem(final int position) {
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        return 0;
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup parent) {
        // A row is inflated and wired only when the ListView offers no recycled view; later binds
        // reuse the holder kept in the view's tag.
        if (view == null) {
            final LayoutInflater layoutInflater = activity.getLayoutInflater();
            view = layoutInflater.inflate(R.layout.item_list_reminder, parent, false);
            final ViewHolder holder = new ViewHolder();

            holder.row = view.findViewById(R.id.reminder_item);
            holder.timeLabel = view.findViewById(R.id.reminder_time_label);
            holder.timeLabel.setTypeface(FontCache.getTypeface(parent.getContext(), "AndroidClockMono-Thin"));
            holder.enableSwitch = view.findViewById(R.id.reminder_switch);
            holder.whenLabel = view.findViewById(R.id.reminder_when_label);

            holder.arrow = view.findViewById(R.id.reminder_arrow);
            holder.expandArea = view.findViewById(R.id.reminder_expand_area);
            holder.repeatCheck = view.findViewById(R.id.reminder_repeat_check);
            holder.daysArea = view.findViewById(R.id.reminder_days_area);
            holder.expandedStrip = view.findViewById(R.id.reminder_expanded_strip);
            holder.deleteButton = view.findViewById(R.id.reminder_delete_button);

            // Seven day buttons are added once per inflated row; each tag holds the weekday
            // constant from DateUtils.weekDays, which onClick sends to the presenter.
            for (int day = 0; day < 7; day++) {
                final TextView dayButton = (TextView) layoutInflater
                        .inflate(R.layout.button_day, holder.daysArea, false);

                final int dayOfWeek = DateUtils.weekDays[day];
                dayButton.setText(ResourceHelper.shortWeekDays[dayOfWeek]);
                dayButton.setTag(dayOfWeek);

                holder.daysArea.addView(dayButton);
                holder.dayButtons[day] = dayButton;
            }
            view.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        final Reminder reminder = reminders.get(position);
        // position feeds the striped background; reminder is reassigned on every bind because a
        // recycled view switches reminders.
        holder.position = position;
        holder.reminder = reminder;

        {
            CharSequence result;
            final String labelTime;
            final int hour = reminder.hour;
            final int minute = reminder.minute;

            // keyBuilder is reused, so it must be emptied before building each label.
            keyBuilder.setLength(0);
            if (DateUtils.is24Hour) {
                labelTime = keyBuilder
                        .append(MiscUtils.formatTwoDigits(hour)).append(':')
                        .append(MiscUtils.formatTwoDigits(minute))
                        .toString();

                result = labelTime;
            } else {
                // 12-hour form maps hours 0 and 12 to 12; e.g. hour 13, minute 5 gives "1:05" plus
                // the PM marker, hour 0 gives "12:05" with AM, and hour 24 gives 12 with AM.
                labelTime = keyBuilder
                        .append(hour % 12 == 0 ? 12 : hour % 12).append(':')
                        .append(MiscUtils.formatTwoDigits(minute)).append(' ')
                        .append((hour != 24 && hour >= 12) ? ResourceHelper.pmMarker : ResourceHelper.amMarker)
                        .toString();

                // The span starts at the space before the marker, measured with the AM marker's
                // length; with a two-character marker, "1:05 PM" has length 7, so the span covers
                // indices 4 to 7.
                final int amPmStart = labelTime.length() - ResourceHelper.amMarker.length() - 1;
                final SpannableString spanText = new SpannableString(labelTime);
                spanText.setSpan(ResourceHelper.smallSizeSpan, amPmStart, labelTime.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                result = spanText;
            }
            holder.timeLabel.setText(result);
        }
        // Listeners are attached again on every bind; onClick recovers the row from the clicked
        // view's parent tag.
        holder.timeLabel.setOnClickListener(this);
        bindWhenLabel(holder);
        holder.enableSwitch.setChecked(reminder.enabled);
        holder.enableSwitch.setOnClickListener(this);

        // State is restored by reminder id without animation, so a recycled view gets the right
        // look for the reminder it now shows.
        if (isExpanded(holder)) {
            expandRow(holder, false);
        } else {
            collapseRow(holder, false);
        }

        return view;
    }

    @Override
    public final void onClick(final View v) {
        final int id = v.getId();
        final ViewHolder holder;

        // The time label and switch sit in every row, so their holder comes from the parent's tag,
        // which needs them to be direct children of the row's root; all other ids belong to the
        // expanded area and use expandedHolder, returning when none is expanded.
        switch (id) {
            case R.id.reminder_time_label:
            case R.id.reminder_switch:
                holder = (ViewHolder) ((View) v.getParent()).getTag();
                break;
            default:
                holder = expandedHolder;
                if (holder == null) {
                    return;
                }
                break;
        }

        // Integer.MIN_VALUE is sent when a control carries no data; the repeat box sends 1 or 0
        // and a day button its weekday tag.
        int data = Integer.MIN_VALUE;
        boolean isActivated = false;
        switch (id) {
            case R.id.reminder_time_label: {
                final int selectedId = holder.reminder.id;

                // The dialog is seeded from the reminder found by id in
                // ReminderPresenter.reminderStore, not from holder.reminder.
                final Reminder reminder = ReminderPresenter.reminderStore.findById(selectedId);
                final int hour = reminder.hour, min = reminder.minute;

                // No dialog opens while the TIME_DLG tag is blocked; the bundle gives TimeDialog
                // the current hour, minute and reminder id.
                if (!AppRouter.isDialogBlocked("TIME_DLG")) {
                    final Bundle args = new Bundle();
                    args.putInt("MODE", 1);
                    args.putInt("HOUR", hour);
                    args.putInt("MIN", min);
                    args.putInt("ID", selectedId);
                    DialogHelper.showDialog(new TimeDialog(), "TIME_DLG", args);
                }
                return;
            }
            case R.id.reminder_switch:
                ReminderPresenter.onReminderAction(id, Integer.MIN_VALUE, holder.reminder.id);
                return;
            case R.id.reminder_repeat_check:
                data = ((CheckBox) (v)).isChecked() ? 1 : 0;
                break;
            case R.id.reminder_delete_button: {
                final int selectedId = holder.reminder.id;

                // The delete is left to the confirm dialog, which receives the reminder id and the
                // title and button string resources.
                if (!AppRouter.isDialogBlocked("CONFIRM_DLG")) {
                    final Bundle args = new Bundle();
                    args.putInt("MODE", 1);
                    args.putInt("ID", selectedId);
                    args.putInt("POSITIVE_RES", R.string.delete);
                    args.putInt("TITLE_RES", R.string.delete_reminder);
                    DialogHelper.showDialog(new ConfirmDialog(), "CONFIRM_DLG", args);
                }
                return;
            }
            case R.id.day_button:
                data = (int) v.getTag();
                // The activated state is read before the presenter call so the button can be
                // flipped from its old state afterwards.
                isActivated = v.isActivated();
                break;
            default:
                return;
        }
        // Only the repeat box and day buttons reach this point; the refresh below runs after the
        // presenter call, so it reads the schedule after the change.
        ReminderPresenter.onReminderAction(id, data, holder.reminder.id);

        switch (id) {
            case R.id.reminder_repeat_check: {
                updateDayButtons(holder);
                break;
            }
            case R.id.day_button: {
                if (!isActivated) {
                    styleDaySelected((TextView) v);
                } else {
                    resetDayButton((TextView) v);
                }
                // Keeps the repeat box checked exactly while at least one day is on; e.g. turning
                // off the last day unchecks it.
                holder.repeatCheck.setChecked(holder.reminder.schedule.hasDays());
                break;
            }
        }
        // The summary label is rebuilt after every change so it matches the updated schedule.
        bindWhenLabel(holder);
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        if (isExpanded(holder)) {
            collapseRow(holder, true);
        } else {
            expandRow(holder, true);
        }
        holder.row.postDelayed(scrollToExpandedRunnable, 300);
    }

    /**
     * Scrolls only when an expansion recorded a position, and resets it to -1 so the same position
     * is not scrolled to twice.
     */
    private final Runnable scrollToExpandedRunnable = new Runnable() {
        @Override
        public void run() {
            if (expandedPosition != -1) {
                listView.smoothScrollToPosition(expandedPosition);
                expandedPosition = -1;
            }
        }
    };

    /**
     * Caches one row's views and the reminder it currently shows, filled once in getView;
     * dayButtons holds the seven buttons in DateUtils.weekDays order.
     */
    public final class ViewHolder {
        DivRelativeLayout row;
        TextView timeLabel;
        SwitchCompat enableSwitch;
        TextView whenLabel;

        View arrow;
        LinearLayout expandArea;
        CheckBox repeatCheck;
        LinearLayout daysArea;
        View expandedStrip;
        View deleteButton;

        Reminder reminder;

        int position;
        TextView[] dayButtons = new TextView[7];
    }
}
