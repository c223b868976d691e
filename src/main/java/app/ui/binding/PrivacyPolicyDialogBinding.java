/*
 * Binds the privacy policy dialog layout: a LinearLayout root with a toolbar, a head text, a
 * bottom text, and yes and no buttons. inflate builds the layout and passes its root to bind. bind
 * finds the five views by id, in alphabetical order of the id names, and builds the binding only
 * when all are present. On the first absent view it throws with that view's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton;
import com.sytenia.butterflies.live.wallpaper.customs.SmallToolbarView;

public final class PrivacyPolicyDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SimpleTextButton noButton;

  @NonNull
  public final SmallToolbarView toolbar;

  /**
   * Looked up by R.id.privacyTextBottom, which bind checks before the head text because of the
   * alphabetical order.
   */
  @NonNull
  public final AppCompatTextView bottomText;

  @NonNull
  public final AppCompatTextView headText;

  @NonNull
  public final SimpleTextButton yesButton;

  private PrivacyPolicyDialogBinding(@NonNull final LinearLayout rootView,
      @NonNull final SimpleTextButton noButton, @NonNull final SmallToolbarView toolbar,
      @NonNull final AppCompatTextView bottomText, @NonNull final AppCompatTextView headText,
      @NonNull final SimpleTextButton yesButton) {
    this.rootView = rootView;
    this.noButton = noButton;
    this.toolbar = toolbar;
    this.bottomText = bottomText;
    this.headText = headText;
    this.yesButton = yesButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyPolicyDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no parent layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyPolicyDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the LinearLayout root comes back for bind; attaching happens by hand
    // afterwards and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyPolicyDialogBinding bind(@NonNull View rootView) {
    // Report the first view that is missing from the layout.
    int id;
    // id is assigned before each lookup, so after a break it names the view not found.
    missingId: {
      id = R.id.noPrivacy;
      SimpleTextButton noButton = ViewBindings.findChildViewById(rootView, id);
      if (noButton == null) {
        break missingId;
      }

      id = R.id.policyToolbar;
      SmallToolbarView toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.privacyTextBottom;
      AppCompatTextView bottomText = ViewBindings.findChildViewById(rootView, id);
      if (bottomText == null) {
        break missingId;
      }

      id = R.id.privacyTextHead;
      AppCompatTextView headText = ViewBindings.findChildViewById(rootView, id);
      if (headText == null) {
        break missingId;
      }

      id = R.id.yesPrivacy;
      SimpleTextButton yesButton = ViewBindings.findChildViewById(rootView, id);
      if (yesButton == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after every view was found.
      return new PrivacyPolicyDialogBinding((LinearLayout) rootView, noButton, toolbar, bottomText, headText, yesButton);
    }
    // The message carries the full resource name, not the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
