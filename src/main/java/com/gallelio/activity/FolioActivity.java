package com.gallelio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.gallelio.R;
import com.gallelio.util.AppUtil;
import com.gallelio.util.ProgressDialog;
import com.gallelio.view.WRKSeekBar;
import com.ixneren.wreaderkit.wrkdb.WRKBookProgress;
import com.ixneren.wreaderkit.wrkdb.WRKDBManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The book reader. Unpacks the EPUB into its own folder under AppUtil's root (the book id, else the
 * file name), reads META-INF/container.xml and the OPF it names, and shows the spine's chapters one at
 * a time in a WebView. The seek bar (one step a chapter) and the two buttons move between chapters; a
 * book with saved progress opens where it was left. On leaving it returns RESULT_OK with "book_id",
 * "resource_id" (the chapter's spine idref) and "paragraph_id" (how far the chapter is scrolled, in
 * percent), which the request-19 handlers upload.
 */
public class FolioActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "FolioActivity";

    public enum EpubSourceType { RAW, ASSETS, SD_CARD }

    /** The EpubSourceType (or its name). */
    public static final String INTENT_EPUB_SOURCE_TYPE = "epub_source_type";
    /** A file path for SD_CARD, an asset path for ASSETS, a raw resource name for RAW. */
    public static final String INTENT_EPUB_SOURCE_PATH = "epub_path";
    public static final String INTENT_BOOK_ID = "book_id";

    private WebView webView;
    private WRKSeekBar seekBar;
    private TextView titleView;
    private Dialog loading;

    private String bookId;
    private String bookTitle;
    private File bookDir;
    /** Folder of the OPF inside bookDir; manifest hrefs are relative to it. */
    private String opfDir;
    private final List<String> spineIds = new ArrayList<>();
    private final List<String> spineHrefs = new ArrayList<>();
    private int current = -1;
    /** Scroll percent to restore once the first chapter has loaded. */
    private int restorePercent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folio_activity);
        titleView = (TextView) findViewById(R.id.folio_title);
        webView = (WebView) findViewById(R.id.folio_webview);
        seekBar = (WRKSeekBar) findViewById(R.id.folio_seekbar);
        findViewById(R.id.folio_prev).setOnClickListener(this);
        findViewById(R.id.folio_next).setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onChapterShown(url);
            }
        });
        // WRKSeekBar keeps its own change listener (it limits each move), so the chosen chapter is
        // read once the finger lifts, after the bar has taken the last move.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            if (current >= 0 && seekBar.getProgress() != current) {
                                showChapter(seekBar.getProgress());
                            }
                        }
                    });
                }
                return false;
            }
        });

        bookId = getIntent().getStringExtra(INTENT_BOOK_ID);
        final String type = String.valueOf(getIntent().getSerializableExtra(INTENT_EPUB_SOURCE_TYPE));
        final String path = getIntent().getStringExtra(INTENT_EPUB_SOURCE_PATH);
        loading = ProgressDialog.show(this, getString(R.string.please_wait));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int start = openBook(type, path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        loading.dismiss();
                        if (start < 0) {
                            Toast.makeText(FolioActivity.this, R.string.folio_open_failed, Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        seekBar.setMax(spineIds.size() - 1);
                        showChapter(start);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        int index = current + (v.getId() == R.id.folio_next ? 1 : -1);
        if (current >= 0 && index >= 0 && index < spineIds.size()) {
            showChapter(index);
        }
    }

    /**
     * Back and every other way out end here: hands the reading position to the caller.
     */
    @Override
    public void finish() {
        if (current >= 0 && !TextUtils.isEmpty(bookId)) {
            Intent data = new Intent();
            data.putExtra("book_id", bookId);
            data.putExtra("resource_id", spineIds.get(current));
            data.putExtra("paragraph_id", String.valueOf(scrollPercent()));
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        super.onDestroy();
    }

    private void showChapter(int index) {
        current = index;
        seekBar.setReadHistoryProgress(index);
        webView.loadUrl(chapterUrl(index));
    }

    /**
     * Also follows links inside the book (a contents page): the shown page decides the chapter.
     */
    private void onChapterShown(String url) {
        int hash = url.indexOf('#');
        String page = hash < 0 ? url : url.substring(0, hash);
        int index = spineIds.size() - 1;
        while (index >= 0 && !chapterUrl(index).equals(page)) {
            index--;
        }
        if (index >= 0 && index != current) {
            current = index;
            seekBar.setReadHistoryProgress(index);
        }
        String count = (current + 1) + "/" + spineIds.size();
        titleView.setText(TextUtils.isEmpty(bookTitle) ? count : bookTitle + "  " + count);
        if (restorePercent > 0) {
            webView.evaluateJavascript("window.scrollTo(0,(document.documentElement.scrollHeight"
                    + "-window.innerHeight)*" + restorePercent + "/100)", null);
            restorePercent = 0;
        }
    }

    private String chapterUrl(int index) {
        return "file://" + bookDir.getAbsolutePath() + "/" + opfDir + spineHrefs.get(index);
    }

    @SuppressWarnings("deprecation")
    private int scrollPercent() {
        int range = (int) (webView.getContentHeight() * webView.getScale()) - webView.getHeight();
        return range > 0 ? Math.min(100, webView.getScrollY() * 100 / range) : 0;
    }

    /**
     * Worker thread: unpacks and reads the book. Returns the chapter to open first, or -1.
     */
    private int openBook(String type, String path) {
        try {
            String root = AppUtil.getGalleLioFolderRoot();
            String name = !TextUtils.isEmpty(bookId) ? bookId : new File(path).getName().replaceFirst("\\.[^.]*$", "");
            bookDir = new File(root != null ? root : getCacheDir().getPath(), name);
            InputStream in;
            if (EpubSourceType.ASSETS.name().equals(type)) {
                in = getAssets().open(path);
            } else if (EpubSourceType.RAW.name().equals(type)) {
                in = getResources().openRawResource(getResources().getIdentifier(path, "raw", getPackageName()));
            } else {
                in = new FileInputStream(path);
            }
            unzip(in, bookDir);

            Map<String, String> manifest = new HashMap<>();
            List<String> spine = new ArrayList<>();
            String opf = readXml(new File(bookDir, "META-INF/container.xml"), manifest, spine);
            opfDir = opf.substring(0, opf.lastIndexOf('/') + 1);
            readXml(new File(bookDir, opf), manifest, spine);
            for (String id : spine) {
                if (manifest.get(id) != null) {
                    spineIds.add(id);
                    spineHrefs.add(manifest.get(id));
                }
            }
            if (spineIds.isEmpty()) {
                return -1;
            }
            WRKBookProgress saved = TextUtils.isEmpty(bookId) ? null
                    : WRKDBManager.getInstance(getApplicationContext()).findBookProgressById(bookId);
            int start = saved == null ? -1 : spineIds.indexOf(saved.getChapterid());
            if (start < 0) {
                return 0;
            }
            String percent = saved.getParagraphid();
            restorePercent = !TextUtils.isEmpty(percent) && percent.length() < 4 && TextUtils.isDigitsOnly(percent)
                    ? Integer.parseInt(percent) : 0;
            return start;
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + path, e);
            return -1;
        }
    }

    private static void unzip(InputStream in, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue; // a name that would leave the book's folder
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /**
     * Reads container.xml or the OPF: returns the first rootfile's path, fills the manifest
     * (id to href), the spine (idrefs in order) and the book title.
     */
    private String readXml(File file, Map<String, String> manifest, List<String> spine) throws Exception {
        String rootFile = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        try (InputStream in = new FileInputStream(file)) {
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("rootfile".equals(tag) && rootFile == null) {
                    rootFile = parser.getAttributeValue(null, "full-path");
                } else if ("item".equals(tag)) {
                    manifest.put(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "href"));
                } else if ("itemref".equals(tag)) {
                    spine.add(parser.getAttributeValue(null, "idref"));
                } else if ("title".equals(tag) && bookTitle == null) {
                    bookTitle = parser.nextText().trim();
                }
            }
        }
        return rootFile;
    }
}
