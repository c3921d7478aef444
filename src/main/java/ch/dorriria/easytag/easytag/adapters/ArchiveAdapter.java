/*
 * Shows saved barcode entries in a ListView and wires each row's buttons to the rest of the app.
 * getView builds two kinds of rows. Every position except the last gets a data row with an image,
 * code, type, and remove and replace buttons, while the last position gets a row with a
 * scan-another button and an export button. The buttons act through EasyTagHelper, local
 * broadcasts with the action REPLACE, or a share chooser. Most of them cast the context to
 * Activity and finish it, so the context passed in must be an Activity.
 */
package ch.dorriria.easytag.easytag.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.dorriria.easytag.easytag.R;
import ch.dorriria.easytag.easytag.helpers.EasyTagHelper;
import ch.dorriria.easytag.easytag.models.BarCodeModel;

import java.util.ArrayList;

public class ArchiveAdapter extends ArrayAdapter<BarCodeModel>
{

    private final Context context;
    /**
     * Holds the same list reference given to the superclass; getCount, getView and every click
     * handler read from it.
     */
    private ArrayList<BarCodeModel> barCodeModels = null;

    public ArchiveAdapter(Context context, int resource, ArrayList<BarCodeModel> objects)
    {
        super(context, resource, objects);
        this.context = context;
        this.barCodeModels = objects;
    }


    @Override
    public int getCount()
    {
        return barCodeModels.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolderButton holderButton = null;
        ViewHolder holder = null;

        // A recycled view of the other kind of row can't be reused.
        if (convertView != null && convertView.getTag() instanceof ViewHolderButton != (position == barCodeModels.size() - 1))
            convertView = null;

        // The last index selects the button row; e.g. with 4 models, positions 0 to 2 are data
        // rows and position 3 is the button row. A fresh view stores its new holder as its tag so
        // later reuse can fetch it.
        if (convertView == null && position != barCodeModels.size() - 1)
        {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(R.layout.archive_row, parent, false);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        }
        else if (convertView != null && position != barCodeModels.size() - 1)
        {
            holder = (ViewHolder)convertView.getTag();
        }
        else if (convertView == null && position == barCodeModels.size() - 1)
        {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.archive_row_button, parent, false);
            holderButton = new ViewHolderButton(convertView);
            // The button row gets its listeners only when inflated; a recycled button row keeps
            // the ones it has, since they read only the shared list and context.
            scanAnotherTag(holderButton.scanAnotherTag);
            sendEmail(holderButton.exportBarcodes);
            convertView.setTag(holderButton);
        }
        else if (convertView != null && position == barCodeModels.size() - 1)
        {
            holderButton = (ViewHolderButton) convertView.getTag();
        }

        // holder stays null for the button row, so only data rows are filled here.
        if(holder != null)
        {
            // Listeners are reset on every bind because each one captures its position, and a
            // recycled row may have shown another position before.
            addRemoveListener(holder.remove, position );
            addReplaceListener(holder.replace, position);
            // decodeFile returns null when the image can't be read, which leaves the ImageView
            // empty.
            holder.barcodeimage.setImageBitmap(BitmapFactory.decodeFile(barCodeModels.get(position).getImagePath()));
            holder.textView1.setText(barCodeModels.get(position).getCode());
            holder.textView2.setText(barCodeModels.get(position).getType());
        }

        return convertView;
    }

    /**
     * Removal goes through EasyTagHelper, which rewrites the stored file and broadcasts; this
     * adapter's list is not changed here.
     */
    private void addRemoveListener(final Button button, final int position)
    {
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EasyTagHelper.removeBarCode(barCodeModels.get(position), context);
            }
        });
    }

    private void addReplaceListener(final Button button, final int position)
    {
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The receiver gets the clicked row's code under the key CODE.
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                Intent intent = new Intent("REPLACE");
                intent.putExtra("CODE", barCodeModels.get(position).getCode());
                ((Activity) context).finish();
                broadcastManager.sendBroadcast(intent);
            }
        });
    }

    private void scanAnotherTag(final Button button)
    {
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the same REPLACE action as the replace button, but carries the flag
                // SCANANOTHERTAG instead of a code.
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                Intent intent = new Intent("REPLACE");
                intent.putExtra("SCANANOTHERTAG", true);
                ((Activity) context).finish();
                broadcastManager.sendBroadcast(intent);
            }
        });
    }

    private void sendEmail(final Button button)
    {
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setData(Uri.parse("mailto:"));
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Tags");
                // Builds one code per line and skips null codes; e.g. codes A, null and B give
                // "A\nB\n".
                String body = "";
                if(barCodeModels != null && barCodeModels.size() > 0)
                {
                    for(BarCodeModel item : barCodeModels)
                    {
                        if(item.getCode() != null)
                            body += item.getCode() + "\n";
                    }
                }

                sendIntent.putExtra(Intent.EXTRA_TEXT, body);

                try
                {
                    // The activity finishes only when the chooser could be started; otherwise a
                    // toast is shown and the screen stays open.
                    context.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
                    ((Activity) context).finish();
                }
                catch(ActivityNotFoundException ex)
                {
                    Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Holder for the last row; ButterKnife fills its two buttons.
     */
    static class ViewHolderButton extends RecyclerView.ViewHolder
    {
        @BindView(R.id.scanAnotherTag)
        Button scanAnotherTag;
        @BindView(R.id.exportList)
        Button exportBarcodes;

        ViewHolderButton(View v)
        {
            super(v);
            ButterKnife.bind(this, v);
        }
    }


    /**
     * Holder for data rows. It extends RecyclerView.ViewHolder only to carry views, since this
     * adapter is an ArrayAdapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.barcodeimage)
        ImageView barcodeimage;
        @BindView(R.id.remove)
        Button remove;
        @BindView(R.id.replacement)
        Button replace;
        @BindView(R.id.firstLine)
        TextView textView1;
        @BindView(R.id.secondLine)
        TextView textView2;

        ViewHolder(View v)
        {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
