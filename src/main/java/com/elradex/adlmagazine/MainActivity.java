/*
 * Lists magazine issues fetched from a web service and lets the user download and open an issue's
 * PDF. onCreate shows a blocking progress dialog and, when a network is reported, runs GetJSON on
 * a background thread. The Gson-parsed issues are shown at once, or, when there are more than 66,
 * after SetBitmap fetches covers for the extra items. Clicking a row takes a file name from its
 * link and either opens the existing file under Downloads/Magazine or asks first and downloads it
 * with an AsyncTask. progressBar, fileUrl, fileName and pdfFile are shared between the UI thread,
 * background methods and the download task.
 */
package com.elradex.adlmagazine;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elradex.adlmagazine.ByService.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The layout is set through this annotation, so onCreate does not call setContentView.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity {
    Typeface myfont;
    public static final String FONT_MOBILY = "GE_SS.OTF";
    @ViewById(R.id.MagazineList)
    ListView MagazineList;
    /**
     * Used for both the loading dialog and the download dialog. onPreExecute replaces it with a
     * new one, so later dismiss and setProgress calls act on whichever dialog was created last.
     */
    ProgressDialog progressBar;
    /**
     * Kept so SetBitmap can pass the same issues list to showResultList once the extra covers are
     * filled in.
     */
    ResponseModel response;
    MagazineAdapter adapter;
    /**
     * Runs on the UI thread because it sets the ListView adapter; it also closes the loading
     * dialog opened in onCreate.
     */
    @UiThread
    void showResultList(List<MagazineModel> result) {
        adapter = new MagazineAdapter(result, MainActivity.this);
        MagazineList.setAdapter(adapter);  progressBar.dismiss();}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myfont = getFont(this, FONT_MOBILY);
        SetFont();

        // isNetworkAvailable is true whenever an active network is reported, without checking that
        // it is connected. With none, only a toast is shown and nothing is loaded.
        if (isNetworkAvailable(this)) {
            progressBar = new ProgressDialog(this);
            // Not cancelable, so it stays up until showResultList or exception dismisses it.
            progressBar.setCancelable(false);
            progressBar.setTitle("جاري تنزيل الملف ...");
            progressBar.setMessage("يرجى الانتظار.. ");
            progressBar.show();
            GetJSON();
        } else Toast("لا يوجد اتصال");
    }
    @UiThread
    public void Toast(String msg) {Toast.makeText(this, msg, Toast.LENGTH_LONG).show();}
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();return networkInfo != null;}

    public static Typeface getFont(Context c, String name) {return Typeface.createFromAsset(c.getAssets(), name);}

    // click event on row
    @ItemClick(R.id.MagazineList)
    void magazineListItemClicked(MagazineModel clickedMagazine) {
        // Takes the text between the first "pdf/" and any later "pdf/"; for example, a link ending
        // in /pdf/12.pdf gives 12.pdf. A link without "pdf/" splits into one element, so index 1
        // throws ArrayIndexOutOfBoundsException.
        String[] arrOfStr = clickedMagazine.getLink().split("pdf/");
        DownloadFile(clickedMagazine.getLink(), arrOfStr[1]);
    }

    /**
     * A null body, whether the service returned none or a DALException was caught, goes to
     * exception(). More than 66 issues go through SetBitmap first, matching the adapter's 66
     * bundled covers. 66 or fewer are shown straight away.
     */
    @Background
    void GetJSON() {
        String resultBody = null;
        try {
            resultBody = WebServiceConnector.getInstance().callService();
        } catch (DALException e) {
            e.printStackTrace();
        }
        if (resultBody == null) exception();
        else {

            Gson gson = new Gson();
            response = gson.fromJson(resultBody, ResponseModel.class);
            if (response == null) {progressBar.dismiss();Toast("text");}
            else if (response.getIssues().size() > 66) SetBitmap(response.getIssues());
            else showResultList(response.getIssues());}
    }

    // issues past the bundled covers get their cover downloaded here
    @Background
    public void SetBitmap(List<MagazineModel> list) {
        // Fetches by list position starting at index 66, not by issue id. An IOException, or a
        // missing or malformed cover link, leaves that item's icon null.
        for (int i = 66; i < list.size(); i++) {
            URL url = null;
            try {url = new URL(list.get(i).getCover_large());} catch (MalformedURLException e) {e.printStackTrace();}
            Bitmap bmp = null;
            if (url != null) try {bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());} catch (IOException e) {
                e.printStackTrace();}list.get(i).setIcon(bmp);}

        showResultList(response.getIssues());
        // Runtime permission requests exist from API 23. Here they are made only on the path with
        // more than 66 issues, after the list is shown, with request code 99 matching the case in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPermissions(new String[]{

                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 99); }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 99: {
                int grantResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
            }}}

    @UiThread
    void exception() {progressBar.dismiss();Toast.makeText(this,
            "\ufffd\ufffd\ufffd\ufffd.. \ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show(); }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {int id = item.getItemId();
        if (id == R.id.action_settings) {return true;}return super.onOptionsItemSelected(item);}

    @Background
    public void view(String fileName) {
        // Rebuilds the path from fileName alone, so it points at the same Downloads/Magazine file
        // that DownloadFile set up.
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(directory + "/Magazine/" + fileName);
        Uri path = Uri.fromFile(file);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(path, "application/pdf");
        // NO_HISTORY keeps the viewer activity off the back stack once the user leaves it.
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The chooser wraps pdfIntent so the user picks which app opens the PDF.
        Intent intent = Intent.createChooser(pdfIntent, "Open File");
        try {
            Log.d("Error Here", "The App crash Here");
            if (pdfIntent.resolveActivity(getPackageManager()) != null) startActivity(intent);
            else startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "لا يوجد تطبيق لفتح ملفات ال PDF",
                    Toast.LENGTH_SHORT).show();}
    }
     /**
      * Set by DownloadFile and read later by the dialog listener, the download task and
      * DownloadReceiver. They therefore always describe the most recently clicked issue, and must
      * not change while a download runs.
      */
     String fileUrl,fileName;
     File pdfFile;

    public void DownloadFile(String url, String file) {
         // The file name comes from the clicked link, so the path is checked before use. A name
         // such as ../x.pdf resolves to Downloads itself, fails isInsideFolder, and the method
         // returns without any message.
         String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        File Folder = new File(directory, "Magazine");
        File existingFile = new File(directory, "Magazine/" + file);
        if (!isInsideFolder(Folder, existingFile)) return;
        fileUrl=url;
        fileName=file;
        // mkdir creates only the Magazine folder and relies on Downloads existing. An already
        // existing folder is fine, and the result is not checked.
        Folder.mkdir();
        pdfFile = new File(Folder, fileName);
        // An existing file opens without asking; otherwise the user must confirm before anything
        // is downloaded.
        if (existingFile.exists()) view(fileName);
        else {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("تحميل مجلة العدل");
        alert.setMessage("\nهل ترغب في تحميل ملف مجلة العدل رقم : " + file);
        alert.setPositiveButton("تحميل", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // createNewFile leaves an existing file untouched. The task then opens pdfFile
                // with a FileOutputStream, which truncates it before writing.
                try {pdfFile.createNewFile();} catch (IOException e) {e.printStackTrace();}
                new DownloadFile().execute(fileUrl); } });
        alert.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { dialog.cancel();} });
        alert.show();
        }
     }

    /**
     * Canonical paths resolve ".." segments and symbolic links. The trailing separator stops a
     * sibling such as Magazine2 from matching as a prefix of Magazine. Any IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Starts DownloadService with the URL, the target file and a receiver for progress. The
     * Handler is created here on the UI thread, so onReceiveResult runs on that thread.
     */
    @UiThread
    public void SendIntent(String url, File file) {
        progressBar.show();
        Intent i = new Intent(this, DownloadService.class);
        i.putExtra("url", url);
        i.putExtra("file", file);
        i.putExtra("receiver", new DownloadReceiver(new Handler()));
        startService(i);
    }

    @UiThread
    public void SetFont(){}

    private class DownloadReceiver extends ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // Only result code 8344 is handled. Its progress value moves the bar, and at 100 the
            // dialog closes, a toast names the folder and the file named by fileName is opened.
            if (resultCode == 8344) {
                int progress = resultData.getInt("progress");
                progressBar.setProgress(progress);

                if (progress == 100) {
                    progressBar.dismiss();

                    Toast("تم تحميل الملف الى : " + Environment.DIRECTORY_DOWNLOADS + "/Magazine");
                    view(fileName);

                }
            }
        }
    }
    /**
     * Copies fileUrl into pdfFile on a worker thread while a horizontal dialog shows percent done.
     * Completion is handled in onProgressUpdate when 100 is published.
     */
    class DownloadFile extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the field's earlier dialog, so DownloadReceiver and exception act on this
            // one from now on.
            progressBar = new ProgressDialog(MainActivity.this);
            progressBar.setTitle("جاري تنزيل الملف ");
            progressBar.setMessage("برجاء الانتظار ...");
            progressBar.setIndeterminate(false);
            progressBar.setCancelable(false);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                final int BUFFER_SIZE = 1024;
                URL url = new URL(f_url[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                int lenghtOfFile = connection.getContentLength();
                InputStream is = connection.getInputStream();
                FileOutputStream fos = new FileOutputStream(pdfFile);
                byte data[] = new byte[BUFFER_SIZE];
                long total = 0;

                while ((count = is.read(data)) > 0) {
                    // Checked on each chunk so a cancel stops the copy. The partial file is then
                    // still flushed and closed, and 100 is still published.
                    if (isCancelled())
                        break;
                    total += count;
                    // total is a long, so total * 100 does not overflow past roughly 21 MB
                    // (Integer.MAX_VALUE / 100). For example, 512000 of 1024000 bytes gives 50. A length
                    // of -1 (not sent) or 0 gives no progress here; 100 follows once the file is closed.
                    if (total < lenghtOfFile) publishProgress((int) ((total * 100) / lenghtOfFile));
                    fos.write(data, 0, count);
                }

                fos.flush();
                fos.close();
                is.close();
                // Publishing 100 triggers the dismiss, the toast and view in onProgressUpdate.
                publishProgress(100);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
                // Deleting the partial file means a later click downloads again instead of opening
                // a broken file through the exists check in DownloadFile.
                pdfFile.delete();
                exception();
            }

            return null;
        }

        protected void onPostExcute(Void v) {

            super.onPostExecute("Magazine");
            Toast("تم تحميل الملف الى : " + Environment.DIRECTORY_DOWNLOADS + "/Magazine");
            view(fileName);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // Values below 100 only move the bar; 100 closes the dialog and opens the downloaded
            // file by fileName.
            if (progress[0] < 100) {
                progressBar.setProgress(progress[0]);
            } else {

                progressBar.dismiss();
                Toast("تم تحميل الملف الى :"  + Environment.DIRECTORY_DOWNLOADS + "/Magazine");
                view(fileName);
            }
        }
    }
}
