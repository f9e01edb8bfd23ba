/*
 * Passes downloads started in the Capacitor bridge's WebView to Android's DownloadManager, saving
 * each as an APK in public Downloads and reporting the outcome with a toast.
 */
package vip.ultramax.app;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    bridge.getWebView().setDownloadListener((
      String url,
      String userAgent,
      String contentDisposition,
      String mimeType,
      long contentLength
    ) -> {
      try {
        String fileName = URLUtil.guessFileName(url, contentDisposition, "application/vnd.android.package-archive");
        // Any guessed name without an .apk ending, such as "file.bin", is replaced by a fixed
        // name; the check ignores case, so "App.APK" is kept.
        if (!fileName.toLowerCase().endsWith(".apk")) {
          fileName = "UltraMax-Dev.apk";
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("Ultra MAX update");
        request.setDescription("Downloading the latest Dev APK");
        request.setMimeType("application/vnd.android.package-archive");
        request.addRequestHeader("User-Agent", userAgent);

        // The WebView's cookies and user agent are forwarded so the system download uses the same
        // session as the page.
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null && !cookies.isEmpty()) {
          request.addRequestHeader("Cookie", cookies);
        }

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // A missing service throws so the catch block below reports it like any other failure.
        if (manager == null) {
          throw new IllegalStateException("Android Download Manager unavailable");
        }

        manager.enqueue(request);
        Toast.makeText(this, "Downloading Ultra MAX", Toast.LENGTH_SHORT).show();
      } catch (Exception error) {
        Toast.makeText(this, "Download failed: " + error.getMessage(), Toast.LENGTH_LONG).show();
      }
    });
  }
}
