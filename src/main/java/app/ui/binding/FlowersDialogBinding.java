/*
 * Wraps the flowers dialog layout, which needs an exit button and a scroll bar under a
 * RelativeLayout root. Inflating builds the layout and passes its root to bind. bind looks up both
 * views, exit first, and builds the binding only when both exist; otherwise it throws naming the
 * missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView;
import com.sytenia.butterflies.live.wallpaper.customs.SpaceBarView;

public final class FlowersDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButtonView exitButton;

  @NonNull
  public final SpaceBarView scrollBar;

  private FlowersDialogBinding(@NonNull final RelativeLayout rootView,
      @NonNull final ImageButtonView exitButton, @NonNull final SpaceBarView scrollBar) {
    this.rootView = rootView;
    this.exitButton = exitButton;
    this.scrollBar = scrollBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlowersDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlowersDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the call returns the layout root for bind; attaching is done by hand
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_flowers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlowersDialogBinding bind(@NonNull View rootView) {
    // Report the first view that is missing from the layout.
    int id;
    // id is set before each lookup, so a break reports the view that failed.
    missingId: {
      id = R.id.exit;
      ImageButtonView exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.scroll;
      SpaceBarView scrollBar = ViewBindings.findChildViewById(rootView, id);
      if (scrollBar == null) {
        break missingId;
      }

      return new FlowersDialogBinding((RelativeLayout) rootView, exitButton, scrollBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
