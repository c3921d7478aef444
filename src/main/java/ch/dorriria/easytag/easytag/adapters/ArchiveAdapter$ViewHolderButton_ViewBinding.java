/*
 * Connects a ViewHolderButton to its row layout. The constructor looks up the two buttons by id in
 * the given source view and stores them in the holder, and unbind later clears them. Each lookup
 * throws if the id is absent or the view is not a Button. Unbind may run only once per binding,
 * because the first call nulls target.
 */
package ch.dorriria.easytag.easytag.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorriria.easytag.easytag.R;

public class ArchiveAdapter$ViewHolderButton_ViewBinding implements Unbinder
{
  private ArchiveAdapter.ViewHolderButton target;

  @UiThread
  public ArchiveAdapter$ViewHolderButton_ViewBinding(ArchiveAdapter.ViewHolderButton target, View source)
  {
    this.target = target;

    // The exportList id fills the field named exportBarcodes.
    target.scanAnotherTag = Utils.findRequiredViewAsType(source, R.id.scanAnotherTag, "field 'scanAnotherTag'", Button.class);
    target.exportBarcodes = Utils.findRequiredViewAsType(source, R.id.exportList, "field 'exportBarcodes'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    ArchiveAdapter.ViewHolderButton target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanAnotherTag = null;
    target.exportBarcodes = null;
  }
}
