/*
 * Wraps an inflated view with a ConstraintLayout root. bind passes the previewTBar and
 * showPreviewSettingsButtons views to their own bindings' bind and finds the showPreviewCard card
 * directly. It returns all three with the root, or throws a NullPointerException naming the first
 * id it cannot find.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.CardRelativeLayout;

public final class PreviewLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PreviewBinding previewTBar;

  @NonNull
  public final CardRelativeLayout showPreviewCard;

  @NonNull
  public final ButterfliesSettingsBinding showPreviewSettingsButtons;

  private PreviewLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull PreviewBinding previewTBar, @NonNull CardRelativeLayout showPreviewCard,
      @NonNull ConstraintLayout previewUI,
      @NonNull ButterfliesSettingsBinding showPreviewSettingsButtons) {
    this.rootView = rootView;
    this.previewTBar = previewTBar;
    this.showPreviewCard = showPreviewCard;
    this.showPreviewSettingsButtons = showPreviewSettingsButtons;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named
    int id;
    missingId: {
      id = R.id.previewTBar;
      View previewTBar = ViewBindings.findChildViewById(rootView, id);
      if (previewTBar == null) {
        break missingId;
      }
      // PreviewBinding.bind runs at once on the found view, before showPreviewCard is searched.
      PreviewBinding binding_previewTBar = PreviewBinding.bind(previewTBar);

      id = R.id.showPreviewCard;
      CardRelativeLayout showPreviewCard = ViewBindings.findChildViewById(rootView, id);
      if (showPreviewCard == null) {
        break missingId;
      }

      // The root is cast only after previewTBar and showPreviewCard are found, so a wrong root
      // type shows up as ClassCastException only when those two exist.
      ConstraintLayout previewUI = (ConstraintLayout) rootView;

      // Example: with showPreviewSettingsButtons absent, id holds its R.id when the break lands,
      // and the message names it.
      id = R.id.showPreviewSettingsButtons;
      View showPreviewSettingsButtons = ViewBindings.findChildViewById(rootView, id);
      if (showPreviewSettingsButtons == null) {
        break missingId;
      }
      ButterfliesSettingsBinding binding_showPreviewSettingsButtons = ButterfliesSettingsBinding.bind(showPreviewSettingsButtons);

      // Passing previewUI as the root means getRoot() returns the ConstraintLayout cast above, the
      // same object as rootView.
      return new PreviewLayoutBinding(previewUI, binding_previewTBar, showPreviewCard,
          previewUI, binding_showPreviewSettingsButtons);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
