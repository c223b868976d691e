/*
 * Wraps an inflated dialog with a ConstraintLayout root. bind checks, in order, for
 * consentTextBottom, consentTextHead, noConsent and yesConsent. It returns them with the root, or
 * throws a NullPointerException naming the first one missing.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton;

public final class ConsentDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView consentTextBottom;

  @NonNull
  public final AppCompatTextView consentTextHead;

  @NonNull
  public final SimpleTextButton noConsent;

  @NonNull
  public final SimpleTextButton yesConsent;

  private ConsentDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView consentTextBottom, @NonNull AppCompatTextView consentTextHead,
      @NonNull ConstraintLayout dialog, @NonNull SimpleTextButton noConsent,
      @NonNull SimpleTextButton yesConsent) {
    this.rootView = rootView;
    this.consentTextBottom = consentTextBottom;
    this.consentTextHead = consentTextHead;
    this.noConsent = noConsent;
    this.yesConsent = yesConsent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConsentDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named
    int id;
    // Each lookup searches below rootView, so these ids must sit on descendants of the root, not
    // on the root itself.
    missingId: {
      id = R.id.consentTextBottom;
      AppCompatTextView consentTextBottom = ViewBindings.findChildViewById(rootView, id);
      if (consentTextBottom == null) {
        break missingId;
      }

      id = R.id.consentTextHead;
      AppCompatTextView consentTextHead = ViewBindings.findChildViewById(rootView, id);
      if (consentTextHead == null) {
        break missingId;
      }

      // The root cast comes after both text lookups, so a missing text view is reported before a
      // wrong root type raises ClassCastException.
      ConstraintLayout dialog = (ConstraintLayout) rootView;

      id = R.id.noConsent;
      SimpleTextButton noConsent = ViewBindings.findChildViewById(rootView, id);
      if (noConsent == null) {
        break missingId;
      }

      // Example: if only yesConsent is absent, the three earlier lookups pass, id becomes
      // R.id.yesConsent, and the message names yesConsent.
      id = R.id.yesConsent;
      SimpleTextButton yesConsent = ViewBindings.findChildViewById(rootView, id);
      if (yesConsent == null) {
        break missingId;
      }

      // Reached only when all four children were found, so every public field is non-null.
      return new ConsentDialogBinding((ConstraintLayout) rootView, consentTextBottom,
          consentTextHead, dialog, noConsent, yesConsent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
