/*
 * Routes magicintuition URIs to game starts or purchase prompts. The authority names the section
 * and the path names the item; each has its slashes removed and is compared in lowercase. games
 * starts the matching game, and pro_items opens the purchase prompt for one of three products.
 * discounts/one_year first checks a numeric value and key pair from the query string. Any other
 * scheme, section or item is ignored.
 */
package com.prilaro.magicintuition.presenter.chart;

import android.net.Uri;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.TextSpans;
import com.prilaro.magicintuition.common.helpers.Toasts;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.presenter.license.LicenseKeys;

public final class DeepLinkHandler extends PresenterRegistry implements
    SharedBuffers {

  public static void handleDeepLink(final Uri data) {
    if (data == null) {
      return;
    }
    switch (data.getScheme()) {
      case "magicintuition":
        // Stripping slashes turns a path like /Color/ into Color before lowercasing.
        final String query = data.getAuthority().replace("/", "");
        final String value = data.getPath().replace("/", "");
        if (!TextSpans.isEmpty(query)) {
          switch (query.toLowerCase()) {
            case "games":
              if (!TextSpans.isEmpty(value)) {
                switch (value.toLowerCase()) {
                  case "color":
                    GamePresenter.startGame(151, false, false);
                    return;
                  case "suit":
                    GamePresenter.startGame(201, false, false);
                    return;
                  case "sector":
                    GamePresenter.startGame(50, false, false);
                    return;
                  case "forex":
                    GamePresenter.startGame(101, false, false);
                    return;
                  case "dice":
                    GamePresenter.startGame(251, false, false);
                    return;
                  case "space":
                    GamePresenter.startGame(301, false, false);
                    return;
                  case "zener":
                    GamePresenter.startGame(351, false, false);
                    return;
                  case "football":
                    GamePresenter.startGame(401, false, false);
                    return;
                  default:
                    break;
                }
              }
              break;
            case "discounts":
              if (!TextSpans.isEmpty(value)) {
                switch (value.toLowerCase()) {
                  case "one_year":
                    String keyLine;
                    String keyA;
                    // A failure reading the query shows its message as a toast and stops handling.
                    try {
                      keyLine = data.getQueryParameter("value");
                      keyA = data.getQueryParameter("key");
                    } catch (Exception e) {
                      e.printStackTrace();
                      Toasts.showTextOnUi(e.getMessage());
                      return;
                    }
                    // Both parameters must be non-empty, otherwise the link is ignored without a
                    // message.
                    if (!TextSpans.isEmpty(keyLine) && !TextSpans.isEmpty(keyA)) {
                      final int k;
                      try {
                        // A non-numeric value shows the parse error as a toast.
                        k = Integer.parseInt(keyLine);
                      } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toasts.showTextOnUi(e.getMessage());
                        return;
                      }
                      // The key must equal the one LicenseKeys derives from the number. On a
                      // match, a non-empty key name opens the purchase prompt; a mismatch shows an
                      // error toast.
                      if (LicenseKeys.buildRotatingKeyA(k).equals(keyA)) {
                        final String keyName = LicenseKeys.getKeyName(k);
                        if (!TextSpans.isEmpty(keyName)) {
                          PurchasePresenter.showRetryForMessage(keyName);
                        }
                        return;
                      }
                      Toasts.showTextOnUi("The key is incorrect!");
                    }
                    return;
                  default:
                    break;
                }
              }
              break;
            case "pro_items":
              if (!TextSpans.isEmpty(value)) {
                switch (value.toLowerCase()) {
                  // The three items share one branch, and the lowercased path selects the key
                  // value passed to the purchase prompt.
                  case "three_month":
                  case "one_year":
                  case "forever":
                    PurchasePresenter.showRetryForMessage(LicenseKeys
                        .getKeyValue(value.toLowerCase()));
                    return;
                  default:
                    break;
                }
              }
              break;
            default:
              break;
          }
        }
        break;
      default:
        break;
    }
  }
}
