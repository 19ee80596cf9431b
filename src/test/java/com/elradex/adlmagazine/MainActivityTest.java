package com.elradex.adlmagazine;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.elradex.adlmagazine.ByService.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.IntStream;

import static com.elradex.adlmagazine.AppLauncher.cover;
import static com.elradex.adlmagazine.AppLauncher.downloads;
import static com.elradex.adlmagazine.AppLauncher.launch;
import static com.elradex.adlmagazine.AppLauncher.tap;
import static com.elradex.adlmagazine.AppLauncher.text;
import static com.elradex.adlmagazine.AppLauncher.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each job of the app, through MainActivity_ as Robolectric starts it, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ERROR = "\ufffd\ufffd\ufffd\ufffd.. \ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
    /** The server answers a path with its body (chunked, with no length, if so set), or with 500 where it has none. */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private volatile boolean chunked;
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private final byte[] pdf = "%PDF-1.4 an issue".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : chunked ? 0 : body.length);
            try (OutputStream os = exchange.getResponseBody()) { if (body != null) os.write(body); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("magazine.url", base + "/magazine.json");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Serves the list of issues with these ids, each with its PDF; the first link may be given. */
    private void serve(String firstLink, int... ids) {
        StringBuilder issues = new StringBuilder();
        for (int id : ids) {
            String link = firstLink != null && id == ids[0] ? firstLink : base + "/pdf/" + id + ".pdf";
            issues.append(id == ids[0] ? "" : ",").append("{\"id\":").append(id).append(",\"description\":\"d").append(id)
                    .append("\",\"link\":\"").append(link).append("\",\"cover_large\":\"").append(base).append("/covers/").append(id).append(".png\"}");
            bodies.put("/pdf/" + id + ".pdf", pdf);
        }
        bodies.put("/magazine.json", ("{\"magazinetitle\":\"m\",\"issues\":[" + issues + "]}").getBytes(StandardCharsets.UTF_8));
    }

    private static Intent openedPdf(ShadowActivity device) {
        assertTrue(waitFor(() -> device.peekNextStartedActivity() != null));
        Intent chooser = device.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open File", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        return view;
    }

    @Test
    public void listsIssuesWithTheirCovers() throws Exception {
        serve(null, 1, 70);
        bodies.put("/covers/70.png", Files.readAllBytes(Paths.get("src/main/res/drawable/large_5.png")));
        MainActivity_ activity = launch(true);
        assertFalse(activity.progressBar.isShowing());
        assertEquals(2, activity.adapter.getCount());
        View first = activity.adapter.getView(0, null, activity.MagazineList);
        assertEquals(" العدد1", text(first, R.id.MagazineID));
        assertEquals("d1", text(first, R.id.Description));
        assertEquals(R.drawable.large_1, shadowOf(cover(first).getDrawable()).getCreatedFromResId());
        View second = activity.adapter.getView(1, null, activity.MagazineList);
        assertEquals(" العدد70", text(second, R.id.MagazineID));
        assertTrue(waitFor(() -> cover(second).getDrawable() != null));
        assertTrue(requested.contains("/covers/70.png"));
    }

    @Test
    public void withoutNetworkSaysSo() {
        launch(false);
        assertEquals("لا يوجد اتصال", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceFailuresCloseTheDialogWithAToast() {
        MainActivity_ answers500 = launch(true);
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        assertFalse(answers500.progressBar.isShowing());

        bodies.put("/magazine.json", new byte[0]);
        MainActivity_ emptyBody = launch(true);
        assertEquals("text", ShadowToast.getTextOfLatestToast());
        assertFalse(emptyBody.progressBar.isShowing());

        server.stop(0);
        MainActivity_ unreachable = launch(true);
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        assertFalse(unreachable.progressBar.isShowing());
    }

    @Test
    public void pastSixtySixIssuesFetchesCoversAndAsksPermissions() {
        serve(null, IntStream.rangeClosed(1, 68).toArray());
        String json = new String(bodies.get("/magazine.json"), StandardCharsets.UTF_8);
        bodies.put("/magazine.json", json.replace(base + "/covers/68.png", "68.png").getBytes(StandardCharsets.UTF_8));
        MainActivity_ activity = launch(true);
        assertEquals(68, activity.adapter.getCount());
        assertEquals(List.of("/magazine.json", "/covers/67.png"), requested);
        assertTrue(waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null));
        assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(99, new String[]{Manifest.permission.CAMERA}, new int[]{0});
    }

    @Test
    public void settingsItemIsConsumed() {
        assertTrue(launch(false).onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
    }

    @Test
    public void tapAsksThenDownloadsAndOpensThePdf() throws Exception {
        serve(null, 1, 2);
        MainActivity_ activity = launch(true);
        tap(activity, 0);
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(cancelled).getMessage().toString().endsWith(": 1.pdf"));
        cancelled.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        assertFalse(requested.contains("/pdf/1.pdf"));
        tap(activity, 0);
        assertNotSame(cancelled, ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        Intent view = openedPdf(shadowOf(activity));
        File saved = new File(downloads(), "Magazine/1.pdf");
        assertEquals(Uri.fromFile(saved), view.getData());
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
        assertFalse(activity.progressBar.isShowing());
        assertEquals("تم تحميل الملف الى :Download/Magazine", ShadowToast.getTextOfLatestToast());

        chunked = true;
        tap(activity, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(Uri.fromFile(new File(downloads(), "Magazine/2.pdf")), openedPdf(shadowOf(activity)).getData());
        assertFalse(activity.progressBar.isShowing());
    }

    @Test
    public void failedDownloadClosesTheDialogAndKeepsNoFile() {
        serve(null, 1);
        bodies.remove("/pdf/1.pdf");
        MainActivity_ activity = launch(true);
        tap(activity, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.progressBar.isShowing());
        assertFalse(new File(downloads(), "Magazine/1.pdf").exists());
    }

    @Test
    public void tapOnDownloadedIssueOpensIt() throws Exception {
        serve(null, 1);
        MainActivity_ activity = launch(true);
        File file = new File(downloads(), "Magazine/1.pdf");
        file.getParentFile().mkdir();
        Files.write(file.toPath(), pdf);
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "a.pdf.viewer";
        viewer.activityInfo.name = "a.pdf.viewer.View";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/pdf"), viewer);
        Dialog before = ShadowAlertDialog.getLatestDialog();
        tap(activity, 0);
        assertEquals(Uri.fromFile(file), openedPdf(shadowOf(activity)).getData());
        Thread.sleep(200);
        assertNull("the chooser starts once", shadowOf(activity).getNextStartedActivity());
        assertSame(before, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void tapOnNameOutsideTheFolderDoesNothing() {
        serve(base + "/pdf/../x.pdf", 1);
        MainActivity_ activity = launch(true);
        Dialog before = ShadowAlertDialog.getLatestDialog();
        tap(activity, 0);
        assertSame(before, ShadowAlertDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(downloads(), "x.pdf").exists());
    }

    @Test
    public void downloadServiceSavesTheFileAndReportsBack() throws Exception {
        serve(null, 1);
        MainActivity_ activity = launch(true);
        tap(activity, 0);
        // SendIntent takes the link and file that a tap sets; the receiver opens fileName.
        activity.SendIntent(activity.fileUrl, activity.pdfFile);
        assertTrue(waitFor(() -> activity.progressBar.isShowing()));
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
        assertEquals(Uri.fromFile(activity.pdfFile), openedPdf(shadowOf(activity)).getData());
        assertArrayEquals(pdf, Files.readAllBytes(activity.pdfFile.toPath()));
        assertFalse(activity.progressBar.isShowing());
        assertEquals("تم تحميل الملف الى : Download/Magazine", ShadowToast.getTextOfLatestToast());
    }
}
