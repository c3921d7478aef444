/*
 * Drives the saved-tags archive from end to end: tags are written to storage, the archive is
 * opened from the main screen, and rows are built through the list adapter and then clicked. The
 * list shows one row per tag, followed by a buttons row; remove, replace, scan and export act on
 * these rows. Each click runs the queued background work before the test checks anything.
 */
package ch.dorriria.easytag.easytag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.dorriria.easytag.easytag.activities.EasyTagImageArchive;
import ch.dorriria.easytag.easytag.activities.EasyTagMainActivity;
import ch.dorriria.easytag.easytag.helpers.EasyTagHelper;
import ch.dorriria.easytag.easytag.models.BarCodeModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The saved-tags archive. */
public class ArchiveTest extends AppTestBase {
    private EasyTagMainActivity main;

    @Before
    public void startMain() {
        main = launchApp();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Each code is also its id, so the codes stay distinct in the set, and each gets a 4 by 4 PNG
     * in the cache directory as its image.
     */
    private void saveTags(String... codes) throws Exception {
        Set<BarCodeModel> tags = new LinkedHashSet<>();
        for (String code : codes) {
            BarCodeModel tag = new BarCodeModel();
            tag.setCode(code);
            tag.setId(code);
            tag.setType("CODE_128");
            File image = new File(main.getCacheDir(), code + ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            tag.setImagePath(image.getPath());
            tags.add(tag);
        }
        EasyTagHelper.save(main, tags);
    }

    private EasyTagImageArchive openArchive() {
        // Opening goes through the main screen, so the intent it starts for a result is the one
        // the archive is built with; runBackground then lets the list load.
        main.navigateToArchive(null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        EasyTagImageArchive archive = Robolectric.buildActivity(EasyTagImageArchive.class, intent).setup().get();
        runBackground();
        return archive;
    }

    private static View row(EasyTagImageArchive archive, int position) {
        ListView list = archive.findViewById(R.id.listView);
        // A null convertView makes the adapter inflate a new row on each call.
        return list.getAdapter().getView(position, null, list);
    }

    private static int rows(EasyTagImageArchive archive) {
        return ((ListView) archive.findViewById(R.id.listView)).getAdapter().getCount();
    }

    private void click(View view, int id) {
        view.findViewById(id).performClick();
        // Clicks may start background work, so that work is run before the caller checks anything.
        runBackground();
    }

    @Test
    public void listsEachSavedTagThenTheButtonsRowAndReloadsOnSwipe() throws Exception {
        saveTags("372000111", "372000222");
        EasyTagImageArchive archive = openArchive();

        // Two tags give three rows: one per tag, and a last row that holds the export button.
        assertEquals(3, rows(archive));
        View first = row(archive, 0);
        assertEquals("372000111", ((TextView) first.findViewById(R.id.firstLine)).getText().toString());
        assertEquals("CODE_128", ((TextView) first.findViewById(R.id.secondLine)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.barcodeimage)).getDrawable());
        assertNotNull(row(archive, 2).findViewById(R.id.exportList));
        assertEquals(View.GONE, archive.findViewById(R.id.swipeRefreshLayout_emptyView).getVisibility());

        saveTags("372000333");
        // A third tag saved after the archive opened shows up only once the refresh has run.
        archive.onRefresh();
        runBackground();
        assertEquals(4, rows(archive));
    }

    @Test
    public void nothingSavedShowsTheEmptyViewWhoseButtonScansAnotherTag() {
        EasyTagImageArchive archive = openArchive();
        ListAdapter adapter = ((ListView) archive.findViewById(R.id.listView)).getAdapter();
        // With nothing saved, the list may have no adapter at all, so either case passes.
        assertTrue(adapter == null || adapter.isEmpty());
        assertEquals(View.VISIBLE, archive.findViewById(R.id.swipeRefreshLayout_emptyView).getVisibility());

        click(archive.getWindow().getDecorView(), R.id.scanTag);
        assertTrue(archive.isFinishing());
        // The archive finishing is not enough; the main screen must also have started the scanner.
        ScanTest.answerScanner(main, "372000444");
    }

    @Test
    public void removeDropsTheTagAndReloadsTheList() throws Exception {
        saveTags("372000111", "372000222");
        EasyTagImageArchive archive = openArchive();
        click(row(archive, 0), R.id.remove);

        assertEquals(List.of("372000222"), ScanTest.savedCodes(main));
        assertEquals(2, rows(archive));
        assertEquals("372000222", ((TextView) row(archive, 0).findViewById(R.id.firstLine)).getText().toString());

        // Truncates barcodes.json to zero bytes, so the second removal acts on an empty file and
        // must still leave no saved codes.
        new FileOutputStream(new File(main.getExternalFilesDir(null), "barcodes.json")).close();
        click(row(archive, 0), R.id.remove);
        assertEquals(List.of(), ScanTest.savedCodes(main));
    }

    @Test
    public void recycledRowsShowAndActOnTheirNewPosition() throws Exception {
        saveTags("372000111", "372000222");
        EasyTagImageArchive archive = openArchive();
        ListView list = archive.findViewById(R.id.listView);
        // Rows are reused across positions. A tag row passed in for the buttons row, and the
        // reverse, must still come back showing the new position.
        assertNotNull(list.getAdapter().getView(2, row(archive, 0), list).findViewById(R.id.exportList));
        View first = list.getAdapter().getView(0, row(archive, 2), list);
        assertEquals("372000111", ((TextView) first.findViewById(R.id.firstLine)).getText().toString());

        // Removing through a row recycled from position 0 must drop the tag at position 1.
        click(list.getAdapter().getView(1, row(archive, 0), list), R.id.remove);
        assertEquals(List.of("372000111"), ScanTest.savedCodes(main));
    }

    @Test
    public void closedScreensNoLongerAnswerBroadcasts() throws Exception {
        // These earlier screens are created and then destroyed before the remove and replace
        // clicks; the checks then expect neither of them to have reacted.
        ActivityController<EasyTagMainActivity> oldMain = Robolectric.buildActivity(EasyTagMainActivity.class).setup();
        ActivityController<EasyTagImageArchive> oldArchive = Robolectric.buildActivity(EasyTagImageArchive.class).setup();
        runBackground();
        oldMain.destroy();
        oldArchive.destroy();
        saveTags("372000111", "372000222");
        EasyTagImageArchive archive = openArchive();
        click(row(archive, 0), R.id.remove);
        click(row(archive, 0), R.id.replacement);

        // The old archive never got an adapter, and the old main screen never loaded a tags page
        // with an animal id.
        assertNull(((ListView) oldArchive.get().findViewById(R.id.listView)).getAdapter());
        assertFalse(webViewOf(oldMain.get()).getLastLoadedUrl().contains("animalId"));
    }

    @Test
    public void replaceClosesTheArchiveAndOpensTheTagsPageForTheCode() throws Exception {
        saveTags("372000111", "372000222");
        EasyTagImageArchive archive = openArchive();
        click(row(archive, 1), R.id.replacement);

        assertTrue(archive.isFinishing());
        // The loaded address ends with the code of the clicked row, and the request carries the
        // app header.
        assertEquals("https://www.easytag.online/scanner/tags?region=irl&animalId=372000222",
                webViewOf(main).getLastLoadedUrl());
        assertEquals("android", webViewOf(main).getLastAdditionalHttpHeaders().get("X-EasyTag-App"));
    }

    @Test
    public void scanAnotherTagClosesTheArchiveAndScans() throws Exception {
        saveTags("372000111");
        EasyTagImageArchive archive = openArchive();
        click(row(archive, 1), R.id.scanAnotherTag);

        assertTrue(archive.isFinishing());
        ScanTest.answerScanner(main, "372000444");
    }

    @Test
    public void exportSendsOneCodeALineOrSaysThereIsNoMailApp() throws Exception {
        saveTags("372000111", "372000222");
        EasyTagImageArchive archive = openArchive();
        click(row(archive, 2), R.id.exportList);

        Intent chooser = shadowOf(archive).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Tags", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // One code per line, each followed by a newline, in the saved order.
        assertEquals("372000111\n372000222\n", send.getStringExtra(Intent.EXTRA_TEXT));

        EasyTagImageArchive second = openArchive();
        // With this set, starting an activity that nothing resolves throws, which is how a missing
        // mail app is simulated.
        shadowOf(second.getApplication()).checkActivities(true);
        click(row(second, 2), R.id.exportList);
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
    }
}
