/*
 * Binds the general info dialog layout: a LinearLayout root with two text views, a small toolbar,
 * and rate and share buttons. inflate builds the layout and calls bind on its root. bind finds the
 * five children by id, in alphabetical order of the id names, and builds the binding only if each
 * one is present. When one is absent it throws, naming the first id in that order that was not
 * found.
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

public final class InfoGeneralDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by R.id.enjoyText.
   */
  @NonNull
  public final AppCompatTextView enjoyLabel;

  /**
   * Looked up by R.id.infoGeneralText.
   */
  @NonNull
  public final AppCompatTextView infoText;

  @NonNull
  public final SmallToolbarView toolbar;

  @NonNull
  public final SimpleTextButton rateButton;

  @NonNull
  public final SimpleTextButton shareButton;

  private InfoGeneralDialogBinding(@NonNull final LinearLayout rootView,
      @NonNull final AppCompatTextView enjoyLabel, @NonNull final AppCompatTextView infoText,
      @NonNull final SmallToolbarView toolbar, @NonNull final SimpleTextButton rateButton,
      @NonNull final SimpleTextButton shareButton) {
    this.rootView = rootView;
    this.enjoyLabel = enjoyLabel;
    this.infoText = infoText;
    this.toolbar = toolbar;
    this.rateButton = rateButton;
    this.shareButton = shareButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoGeneralDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null skips parent layout params and never attaches the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoGeneralDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the call returns the LinearLayout root that bind casts; with
    // attachToParent true the root is added afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_infogeneral, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoGeneralDialogBinding bind(@NonNull View rootView) {
    // Report the first view that is missing from the layout.
    int id;
    // At every break, id holds the id that was being looked up, so the error reports the missing
    // view rather than the last one found.
    missingId: {
      id = R.id.enjoyText;
      AppCompatTextView enjoyLabel = ViewBindings.findChildViewById(rootView, id);
      if (enjoyLabel == null) {
        break missingId;
      }

      id = R.id.infoGeneralText;
      AppCompatTextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.infoGeneralToolbar;
      SmallToolbarView toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.rateInfoGeneral;
      SimpleTextButton rateButton = ViewBindings.findChildViewById(rootView, id);
      if (rateButton == null) {
        break missingId;
      }

      id = R.id.shareInfoGeneral;
      SimpleTextButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      return new InfoGeneralDialogBinding((LinearLayout) rootView, enjoyLabel, infoText, toolbar, rateButton, shareButton);
    }
    // getResourceName gives the full resource name for the message, not the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
