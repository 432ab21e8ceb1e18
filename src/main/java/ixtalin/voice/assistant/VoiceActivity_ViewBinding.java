/*
 * Binds VoiceActivity's cancel button, banner frame, counter text and web view from the inflated
 * layout, and clears them on unbind. Each lookup throws if the id is missing or the view has
 * another type, so the layout must contain all four views. unbind may be called only once; a
 * second call throws because target has been set to null.
 */
package ixtalin.voice.assistant;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VoiceActivity_ViewBinding<T extends VoiceActivity> implements Unbinder {
  protected T target;

  /**
   * Called with the activity and its content view. The fields are filled here, so they can be used
   * right after ButterKnife.bind in onCreate.
   */
  public VoiceActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.buttonCancel = Utils.findRequiredViewAsType(source, R.id.button_cancel, "field 'buttonCancel'", ImageView.class);
    target.bannerLayout = Utils.findRequiredViewAsType(source, R.id.assistent, "field 'bannerLayout'", FrameLayout.class);
    target.bannerText = Utils.findRequiredViewAsType(source, R.id.baner_text, "field 'bannerText'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.buttonCancel = null;
    target.bannerLayout = null;
    target.bannerText = null;
    target.webView = null;

    this.target = null;
  }
}
