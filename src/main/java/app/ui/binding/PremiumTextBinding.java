/*
 * Wraps a single LineTextViewPremium that is itself the whole layout, with no children to find.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.butterflies.live.wallpaper.items.LineTextViewPremium;

public final class PremiumTextBinding implements ViewBinding {
  @NonNull
  private final LineTextViewPremium rootView;

  private PremiumTextBinding(@NonNull LineTextViewPremium rootView,
      @NonNull LineTextViewPremium premium) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LineTextViewPremium getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumTextBinding bind(@NonNull View rootView) {
    // Casting null would not throw, so this check keeps a null root from being stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any other view type throws ClassCastException here.
    LineTextViewPremium premium = (LineTextViewPremium) rootView;
    return new PremiumTextBinding(premium, premium);
  }
}
