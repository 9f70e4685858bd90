/*
 * Builds styled text for TextViews. Each make method writes its text into the shared numberBuilder
 * from SharedBuffers, copies it into a new SpannableString or SpannableStringBuilder, and attaches
 * color, size and style spans, several of them single instances held by ResourceHelper.
 * numberBuilder is reset at the start of every such call, so its content is valid only until the
 * next one, which is why each result is copied out before it is returned. setLinkedText and
 * replaceLinkWithClick turn URLSpan links into ClickableSpans that pass the URL to
 * AppRouter.openTarget instead of the default link handling.
 */
package com.prilaro.magicintuition.common.helpers;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.AppRouter;

//Вспомогательные методы для построения размеченного (Spanned) текста
public final class TextSpans implements SharedBuffers {

    /**
     * Colors the number and the metric separately and leaves the slash unstyled. For number 7 and
     * metric 10 the text is "7 / 10" and firstPartLength is 2. The first color then covers 0..2
     * ("7 ") and the second covers 3..6 (" 10").
     */
    public static SpannableString makeFraction(int number, int metric) {
        numberBuilder.setLength(0);
        numberBuilder.append(number).append(' ');
        int firstPartLength = numberBuilder.length();
        numberBuilder.append('/').append(' ').append(metric);
        final String resultString = numberBuilder.toString();

        final SpannableString result = new SpannableString(resultString);
        // SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge later does not take on
        // the color.
        result.setSpan(ResourceHelper.firstColorSpan, 0, firstPartLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(ResourceHelper.secondColorSpan, 1 + firstPartLength, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }

    /**
     * Gives the caption and its ": " separator the secondary color and the value the primary one.
     * For example, "Score" and "12" give "Score: 12", with the secondary span on 0..7 and the
     * primary span on 7..9. The +2 offsets depend on the two separator characters appended here.
     */
    public static SpannableString makeLabeledValue(String caption, String value) {
        numberBuilder.setLength(0);
        numberBuilder.append(caption).append(':').append(' ').append(value);

        final String resultString = numberBuilder.toString();

        final int captionLength = caption.length();
        final SpannableString result = new SpannableString(resultString);
        result.setSpan(ResourceHelper.secondaryTextSpan, 0, captionLength + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(ResourceHelper.primaryTextSpan, captionLength + 2, captionLength + 2 + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }

    public static Spanned makeLargeBold(String line) {
        SpannableString result = new SpannableString(line);
        result.setSpan(new RelativeSizeSpan(1.3f), 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new StyleSpan(Typeface.BOLD), 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }

    /**
     * The result is title, newline, message and a trailing newline. Only the title gets primary
     * color, large size and bold. Everything from the title's newline to the end gets the
     * secondary color, on top of any spans that append keeps from message.
     */
    public static Spanned makeTitledBlock(String title, CharSequence message) {
        numberBuilder.setLength(0);
        numberBuilder.append(title).append('\n');

        SpannableStringBuilder result = new SpannableStringBuilder(numberBuilder);
        result.append(message).append('\n');
        final int titleLength = title.length();

        result.setSpan(ResourceHelper.primaryTextSpan, 0, titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(ResourceHelper.largeSizeSpan, 0, titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(ResourceHelper.boldSpan, 0, titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(ResourceHelper.secondaryTextSpan, titleLength, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * The URLSpan makes the whole title a link to hyperLink. The 1.3 size span is created per
     * call, while the bold span is the one shared ResourceHelper instance.
     */
    public static Spanned makeLink(String title, String hyperLink, boolean isLarge, boolean isBold) {
        SpannableString result = new SpannableString(title);
        result.setSpan(new URLSpan(hyperLink), 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isLarge) {
            result.setSpan(new RelativeSizeSpan(1.3f), 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isBold) {
            result.setSpan(ResourceHelper.boldSpan, 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return result;
    }

    /**
     * start, end and flags are read before removeSpan, because a removed span no longer reports a
     * position. The ClickableSpan is set on the same range with the same flags, so the link keeps
     * its extent.
     */
    public static void replaceLinkWithClick(SpannableStringBuilder builder, URLSpan span) {
        final int start = builder.getSpanStart(span);
        final int end = builder.getSpanEnd(span);
        final int flags = builder.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                AppRouter.openTarget(span.getURL());
            }
        };

        builder.setSpan(clickable, start, end, flags);
        builder.removeSpan(span);
    }

    /**
     * Copies line into a new builder, so the caller's text keeps its URLSpans. getSpans returns an
     * array snapshot, so removing spans inside the loop does not disturb the iteration.
     * LinkMovementMethod is needed, or taps on the ClickableSpans are not dispatched.
     */
    public static void setLinkedText(CharSequence line, TextView destination) {
        SpannableStringBuilder builder = new SpannableStringBuilder(line);

        URLSpan[] spans = builder.getSpans(0, line.length(), URLSpan.class);
        for (URLSpan span : spans) {
            replaceLinkWithClick(builder, span);
        }

        destination.setText(builder);
        destination.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static boolean isEmpty(CharSequence line) {
        return line == null || line.length() == 0;
    }

    /**
     * Only the subtitle is styled: secondary color, 0.85 size and normal weight. The +1 skips the
     * newline, so "Dice" and "3 rounds" give "Dice\n3 rounds" with the spans on 5..13.
     */
    public static SpannableString makeSubtitled(String title, String subTitle) {
        numberBuilder.setLength(0);
        numberBuilder.append(title).append('\n').append(subTitle);

        final String resultString = numberBuilder.toString();
        final int firstPartLength = title.length();
        final SpannableString result = new SpannableString(resultString);
        result.setSpan(ResourceHelper.secondaryTextSpan, 1 + firstPartLength, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new RelativeSizeSpan(0.85f), 1 + firstPartLength, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new StyleSpan(Typeface.NORMAL), 1 + firstPartLength, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }

    public static Spanned makeBold(String line) {
        SpannableString result = new SpannableString(line);
        result.setSpan(new StyleSpan(Typeface.BOLD), 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }
}
