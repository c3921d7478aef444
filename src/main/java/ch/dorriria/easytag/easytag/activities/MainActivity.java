/*
 * Lets the user start a barcode scan with a button and shows the scanned text and format name on
 * screen. A click hands off to the ZXing integrator, which starts the scanner for a result.
 * onActivityResult then reads that result back and fills the two text views.
 */
package ch.dorriria.easytag.easytag.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.dorriria.easytag.easytag.R;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Scan screen: scans a barcode and shows its contents and format.
 */
public class MainActivity extends AppCompatActivity {
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.format)
    TextView format;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btn_scan)
    View btnScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must follow setContentView, because the bound views are looked up in the
        // inflated layout; the toolbar used on the next line is only set once this has run.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new IntentIntegrator(MainActivity.this).initiateScan();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // The integrator returns null for a result that is not its own request, and null contents
        // when the scan was cancelled; both cases go to the superclass instead.
        if (scanningResult != null && scanningResult.getContents() != null) {
            content.setText(scanningResult.getContents());
            format.setText(scanningResult.getFormatName());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
