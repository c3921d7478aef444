/*
 * Fills the five view fields of an ArchiveAdapter.ViewHolder from a row layout and clears them
 * again on unbind. Each lookup throws if the id is missing from source or the view is not of the
 * requested class, and the string argument names the field in that error. After unbind the binding
 * holds no target, so a second unbind throws.
 */
package ch.dorriria.easytag.easytag.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorriria.easytag.easytag.R;

public class ArchiveAdapter$ViewHolder_ViewBinding implements Unbinder
{
  private ArchiveAdapter.ViewHolder target;

  @UiThread
  public ArchiveAdapter$ViewHolder_ViewBinding(ArchiveAdapter.ViewHolder target, View source)
  {
    this.target = target;

    target.textView1 = Utils.findRequiredViewAsType(source, R.id.firstLine, "field 'textView1'", TextView.class);
    target.textView2 = Utils.findRequiredViewAsType(source, R.id.secondLine, "field 'textView2'", TextView.class);
    target.barcodeimage = Utils.findRequiredViewAsType(source, R.id.barcodeimage, "field 'barcodeimage'", ImageView.class);
    target.remove = Utils.findRequiredViewAsType(source, R.id.remove, "field 'remove'", Button.class);
    // The replacement id maps to the field replace, just as firstLine and secondLine map to
    // textView1 and textView2.
    target.replace = Utils.findRequiredViewAsType(source, R.id.replacement, "field 'replace'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    ArchiveAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView1 = null;
    target.textView2 = null;
    target.barcodeimage = null;
    target.remove = null;
    target.replace = null;
  }
}
