/*
 * Shows the saved scan records in a list that the user can pull to refresh. Each load runs a
 * LoadDataWorkerTask that reports back through processFinish, which parses the returned text into
 * barcode models, rebuilds the adapter and stops both refresh spinners. A local broadcast whose
 * action is this class's full name also triggers a reload. The scan button closes the screen and
 * sends a REPLACE broadcast that asks the main activity to start a new scan.
 */
package ch.dorriria.easytag.easytag.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import ch.dorriria.easytag.easytag.AsyncResponse;
import ch.dorriria.easytag.easytag.FinishListener;
import ch.dorriria.easytag.easytag.LoadDataWorkerTask;
import ch.dorriria.easytag.easytag.R;
import ch.dorriria.easytag.easytag.adapters.ArchiveAdapter;
import ch.dorriria.easytag.easytag.helpers.EasyTagHelper;
import ch.dorriria.easytag.easytag.models.BarCodeModel;

import java.util.ArrayList;
import java.util.Set;

/**
 * Activity for managing the scanned items.
 */
public class EasyTagImageArchive extends AppCompatActivity implements AsyncResponse, SwipeRefreshLayout.OnRefreshListener, FinishListener {

    private EasyTagImageArchive easyTag = null;
    private ListView myListView = null;
    /**
     * Receives the reload broadcasts; it is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver listener = null;
    private IntentFilter receiveFilter;
    /**
     * One pull-to-refresh container wraps the list and the other wraps the empty view, so a
     * refresh works whether or not rows are showing; both route to onRefresh.
     */
    private SwipeRefreshLayout swipeRefreshLayout, swipeRefreshLayoutEmpty;
    private final LoadDataWorkerTask loadDataTask = null;

    @Override
    public void processFinish(Object result) {
        // Only a non-empty String result rebuilds the list; any other result, including null or an
        // empty string, leaves the current adapter in place but still stops the spinners below.
        if (result != null && result instanceof String) {
            String data = (String) result;
            if (data.length() > 0) {
                Set<BarCodeModel> barcodes = EasyTagHelper.getBarCodes(data);
                // A non-empty set gets one more default-constructed BarCodeModel, so three parsed
                // codes normally give the adapter a fourth, blank entry.
                if (barcodes != null && barcodes.size() > 0) {
                    barcodes.add(new BarCodeModel());
                }
                ArchiveAdapter archiveAdapter = new ArchiveAdapter(this,R.layout.archive_row, new ArrayList<>(barcodes));
                myListView.setAdapter(archiveAdapter);
                EasyTagHelper.updateListViewHeight(myListView);
                setListViewListener();
                myListView.setEmptyView(swipeRefreshLayoutEmpty);
            }
        }
        // Runs for every result, so a spinner started by a pull or by onCreate stops once the task
        // reports back.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayoutEmpty.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Each pull starts a fresh task, with the activity passed for both arguments.
        new LoadDataWorkerTask(this,this).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_easy_tag_image_archive);
        myListView = findViewById(R.id.listView);
        Button scanAnotherTagButton = findViewById(R.id.scanTag);
        scanAnotherTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main activity's receiver listens on the REPLACE action, and a true
                // SCANANOTHERTAG extra makes it start a new scan instead of loading a tag page.
                LocalBroadcastManager broadcastManager=LocalBroadcastManager.getInstance(EasyTagImageArchive.this);
                Intent intent=new Intent("REPLACE");
                intent.putExtra("SCANANOTHERTAG",true);
                // finish only schedules the teardown, so the broadcast on the next line is still
                // sent from this handler.
                finish();
                broadcastManager.sendBroadcast(intent);
            }
        });
        listener =new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    new LoadDataWorkerTask(EasyTagImageArchive.this,EasyTagImageArchive.this).execute();
                }
        };
        // The action is this class's fully qualified name, so other components reach this receiver
        // by broadcasting that name locally.
        receiveFilter=new IntentFilter(this.getClass().getName());
        LocalBroadcastManager.getInstance(this).registerReceiver(listener,receiveFilter);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout_listView);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayoutEmpty = findViewById(R.id.swipeRefreshLayout_emptyView);
        swipeRefreshLayoutEmpty.setOnRefreshListener(this);
        // Posting runs this after the current layout pass; it shows the spinner and starts a load
        // whose result will clear it.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                new LoadDataWorkerTask(EasyTagImageArchive.this,EasyTagImageArchive.this).execute();
            }
        });
        new LoadDataWorkerTask(EasyTagImageArchive.this,EasyTagImageArchive.this).execute();
    }

    /**
     * Sets the handler for clicking list view items.
     */
    private void setListViewListener(){
        // The handler is reattached each time data arrives, and each click only shows a toast.
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                Toast.makeText(getApplicationContext(), "Clicked", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the activity goes away so the local broadcast manager keeps no
        // reference to this receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(listener);
        super.onDestroy();
    }

    @Override
    public void onFinishCallback() {
        // Closes this screen when a FinishListener notification arrives.
        this.finish();
    }
}
