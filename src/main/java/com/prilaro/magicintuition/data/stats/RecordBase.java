/*
 * Holds one record's name, scores, date and hash, and formats them for display: intuition as
 * percent text, answers as a fraction span, the date through DateUtils, and the name URL-encoded.
 */
package com.prilaro.magicintuition.data.stats;

import android.text.Spanned;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.DateUtils;
import com.prilaro.magicintuition.common.helpers.TextSpans;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.joda.time.DateTime;

public class RecordBase implements SharedBuffers {
  public final String userName;
  public final int intuition;
  public final int trueAnswers;
  public final int falseAnswers;
  public final long date;
  /**
   * Not final, so OwnRecord can set it after the super constructor has run.
   */
  public String hash;

  public RecordBase(final String userName, final int intuition,
                    final int trueAnswers, final int falseAnswers, final long date, final String hash) {
    this.userName = userName;
    this.intuition = intuition;
    this.trueAnswers = trueAnswers;
    this.falseAnswers = falseAnswers;
    this.date = date;
    this.hash = hash;
  }

  public final String getIntuitionText() {
    // keyBuilder is a shared buffer, so it is reset first; an intuition of 73 gives "73 %".
    keyBuilder.setLength(0);
    keyBuilder.append(intuition).append(' ').append('%');
    return keyBuilder.toString();
  }

  public final Spanned getFractionText() {
    return TextSpans.makeFraction(trueAnswers, falseAnswers);
  }

  public final String getDateText() {
    return DateUtils.formatInstant(new DateTime(date));
  }

  public final String getEncodedUserName() {
    try {
      // On UnsupportedEncodingException the raw name is returned unencoded.
      return URLEncoder.encode(userName, "UTF8");
    } catch (UnsupportedEncodingException e) {
      return userName;
    }
  }
}
