/*
 * Lays out a stack of FlipImageView cards and runs a deal, flip and discard cycle over rounds.
 * newGame builds one child per model given to setDataProvider and keeps them in mDeck, whose last
 * element is the top card. Each newRound does one of two things: it moves the top card toward the
 * centre by animating a layout margin, or it flips the centred card. That flip's callback then
 * slides the card off to the right and deals the next one. onLayout places every child at a shared
 * origin plus its own margins, and it stores the bounds and dp height that the centre margins are
 * computed from, so a layout pass must come before the first deal.
 */
package com.prilaro.magicintuition.view.components;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.FlipListener;
import com.prilaro.magicintuition.common.helpers.CardAnimatorHelper;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.data.stats.CardModel;
import com.galberen.common.MathUtils;
import com.galberen.util.Utils;

import java.util.ArrayList;

public class CardDeckView extends ViewGroup implements AnimatorListener, FlipListener {
    public static final int MOVE_MIN_DURATION = 100;
    public static final int MOVE_DURATION = 800;

    private final Context mContext;
    private float mViewHeightDp;

    private final int mShiftSize;

    /**
     * Static, yet reassigned by each constructor from the dimension resources.
     */
    public static int CARD_WIDTH;
    public static int CARD_HEIGHT;
    public static int CARD_PADDING;

    private int MARGIN;

    /**
     * Undealt cards. The last one was added last as a child, so it is drawn on top and dealt next.
     */
    private ArrayList<FlipImageView> mDeck;
    private FlipImageView mLastCard = null;
    /**
     * Card sliding off; cleared when its animation ends.
     */
    private FlipImageView mAwayCard = null;

    private Rect mRect;
    private Interpolator mInterpolator;
    private ObjectAnimator mCenterAnimator;
    private ObjectAnimator mAwayAnimator;

    private ArrayList<? extends CardModel> mDataProvider;
    private AnimatorListener mAnimatorListener;

    public CardDeckView(Context context) {
        this(context, null);
    }

    public CardDeckView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        MARGIN = ResourceHelper.getDimensionById(R.dimen.card_game_card_margin);
        CARD_WIDTH = ResourceHelper.getDimensionById(R.dimen.card_game_card_width);
        CARD_HEIGHT = ResourceHelper.getDimensionById(R.dimen.card_game_card_height);
        CARD_PADDING = ResourceHelper.getDimensionById(R.dimen.card_game_card_padding);

        mDeck = new ArrayList<>();
        mRect = new Rect();
        mInterpolator = new AccelerateInterpolator(0.5f);
        mShiftSize = ResourceHelper.getDimensionById(R.dimen.deck_shift_size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mRect.set(l, t, r, b);

        int originX;
        int originY;

        mViewHeightDp = Utils.pxToDp(mRect.height(), getResources());
        // Taller than wide: cards are centred horizontally under the top margin. Otherwise they
        // start at the left margin, with a vertical offset chosen by height in dp.
        if (mRect.height() > mRect.width()) {
            originX = (r - l) / 2 - CARD_WIDTH / 2;
            originY = MARGIN;
        } else {
            originX = MARGIN;
            if (mViewHeightDp > 480) {
                // Example: if the height is over 480dp with 1000 px, CARD_HEIGHT 300 and MARGIN
                // 16, this gives 500 - 150 - 16 = 334.
                originY = (b - t) / 2 - CARD_HEIGHT / 2 - originX;
            } else if (mViewHeightDp > 260) {
                // Two and a half margins: MARGIN 16 gives 16 + 24 = 40.
                originY = originX + Math.round(originX * 1.5f);
            } else {
                originY = MARGIN;
            }
        }
        int childCount = this.getChildCount();

        int cardWidth = CARD_WIDTH;
        int cardHeight = CARD_HEIGHT;
        int padding2x = 2 * CARD_PADDING;

        for (int i = 0; i < childCount; i++) {
            final FlipImageView img = (FlipImageView) (getChildAt(i));
            final ViewGroup.MarginLayoutParams lp
                    = (ViewGroup.MarginLayoutParams) img.getLayoutParams();
            // Each pass places a card at the origin plus its current margins, which the move
            // animations change; the box is the card plus padding on both sides.
            img.layout(lp.leftMargin + originX,
                    lp.topMargin + originY,
                    lp.leftMargin + originX + cardWidth + padding2x,
                    lp.topMargin + originY + cardHeight + padding2x);
        }
    }

    public final void setAnimatorListener(final AnimatorListener listener) {
        mAnimatorListener = listener;
    }

    // CARD MOVE ANIMATION ///////////////////////////////////////////////////////////////////////

    public static int getMoveDuration() {
        // Speed 50 gives 0.5 × 800 = 400 ms; speed 90 gives 80, which is raised to
        // MOVE_MIN_DURATION.
        return Math.max((int)((100 - Prefs.getCardSpeed()) / 100f * MOVE_DURATION), MOVE_MIN_DURATION);
    }

    /**
     * Added to the landscape originX of MARGIN, this puts the card's left edge at mRect.right / 2
     * - CARD_WIDTH / 2.
     */
    private int getCenterMarginLand() {
        return mRect.right / 2 - CARD_WIDTH / 2 - MARGIN;
    }

    private int getCenterMarginPort() {
        if (mViewHeightDp > 480) {
            return mRect.bottom / 2;
        } else {
            return mRect.bottom / 2 - CARD_HEIGHT / 3;
        }
    }

    /**
     * Reads mLastCard, so it must follow a deal. The end margin of mRect.right pushes the card
     * past the right bound, and registering this class lets onAnimationEnd remove it.
     */
    private void cardAwayAnim() {
        mAwayCard = mLastCard;
        CardAnimatorHelper cardAnimHelper = new CardAnimatorHelper(mAwayCard);
        ViewGroup.MarginLayoutParams lp;
        lp = (ViewGroup.MarginLayoutParams) mAwayCard.getLayoutParams();
        int startMargin = lp.leftMargin;
        int endMargin = mRect.right;

        // ObjectAnimator drives the named property through the helper's setMarginLeft(int) setter.
        mAwayAnimator =
                ObjectAnimator.ofInt(cardAnimHelper, "marginLeft", new int[]{startMargin, endMargin});
        mAwayAnimator.setDuration(getMoveDuration());
        mAwayAnimator.setInterpolator(mInterpolator);
        mAwayAnimator.addListener(this);
        mAwayAnimator.start();
    }

    private FlipImageView cardToCenterAnim() {
        // An empty deck returns null, which leaves mLastCard null so the next newRound tries to
        // deal again.
        if (mDeck.size() == 0) {
            return null;
        }
        // It stays a child, so it is still drawn and laid out, but it takes no part in later
        // deals.
        FlipImageView currentCard = mDeck.remove(mDeck.size() - 1);
        CardAnimatorHelper cardAnimHelper = new CardAnimatorHelper(currentCard);
        if (mRect.height() > mRect.width()) {
            // Portrait drops the card from top margin 0 with leftMargin reset, so initDeck's
            // random shifts are lost. Landscape slides it from leftMargin 0 and keeps its
            // topMargin.
            int endMargin = getCenterMarginPort();
            mCenterAnimator =
                    ObjectAnimator.ofInt(cardAnimHelper, "marginTop", new int[]{0, endMargin});
            ((ViewGroup.MarginLayoutParams) currentCard.getLayoutParams()).leftMargin = 0;
        } else {
            int endMargin = getCenterMarginLand();
            mCenterAnimator =
                    ObjectAnimator.ofInt(cardAnimHelper, "marginLeft", new int[]{0, endMargin});
        }

        mCenterAnimator.setDuration(getMoveDuration());
        mCenterAnimator.setInterpolator(mInterpolator);
        // The setAnimatorListener listener hears only this dealing move; the away move reports to
        // this class.
        mCenterAnimator.addListener(mAnimatorListener);
        mCenterAnimator.start();

        return currentCard;
    }

    private void initDeck() {
        mDeck.clear();
        // Needs setDataProvider first; builds one card per model, in provider order.
        for (int i = 0; i < mDataProvider.size(); i++) {
            FlipImageView flipImageView = new FlipImageView(mContext, mDataProvider.get(i).getValue());

            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // i / 3 grows the offset by one pixel every three cards, so card 7 gets 2 plus the random
            // value.
            lp.leftMargin = i / 3 + MathUtils.randomInt(0, mShiftSize);
            lp.topMargin = i / 3 + MathUtils.randomInt(0, mShiftSize);

            flipImageView.setLayoutParams(lp);
            mDeck.add(flipImageView);
            addView(flipImageView);
        }
    }

    public final void setDataProvider(final ArrayList<? extends CardModel> dataProvider) {
        mDataProvider = dataProvider;
    }

    /**
     * Call before newGame: initDeck empties mDeck but does not remove earlier children.
     */
    public final void clearBeforeNewGame() {
        // Cancel animation and clear all
        if (mCenterAnimator != null) {
            mCenterAnimator.cancel();
        }
        if (mAwayAnimator != null) {
            // Cancelling a running animator also delivers onAnimationEnd, which removes the away
            // card and clears mAwayCard.
            mAwayAnimator.cancel();
        }
        mLastCard = null;
        removeAllViews();

        // request new layout
        requestLayout();
    }

    public final void newGame() {
        initDeck();

        // request new layout
        requestLayout();
    }

    public final void newRound() {
        // flip last card
        if (mLastCard != null) {
            // The flip direction follows the face shown, and frontShown is toggled here after the
            // flip starts.
            if (mLastCard.frontShown) {
                mLastCard.startFlip(90);
            } else {
                mLastCard.startFlip(-90);
            }
            // Put listener to get callback when flip done, so we can remove the current card from view
            mLastCard.frontShown ^= true;
            mLastCard.setFlipListener(this);
        } else {
            mLastCard = cardToCenterAnim();
        }
    }

    // ANIMATION LISTENER
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAnimationStart(final Animator animPrev) {
    }

    @Override
    public void onAnimationEnd(final Animator animPrev) {
        // Only the away animator registers this class, so this removes the discarded card.
        removeView(mAwayCard);
        mAwayCard = null;
    }

    @Override
    public void onAnimationCancel(final Animator animator) {
    }

    @Override
    public void onAnimationRepeat(final Animator animator) {
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // FLIP LISTENER
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onFlipped() {
        // Order matters: cardAwayAnim takes mLastCard before the next deal replaces it.
        cardAwayAnim();
        // Point the last card
        mLastCard = cardToCenterAnim();
    }
}
