/*
 * Launches MainActivity the way the home screen would, drives the DownloadListener set on its
 * WebView, then checks what the shadow DownloadManager queued and which toast appeared. Each test
 * must call launch() first, since it fills the activity field that downloads() reads.
 */
package vip.ultramax.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.util.Pair;
import android.webkit.*;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private MainActivity activity;

  /**
   * Fails fast if the launcher intent resolves to another class; setup() takes the activity
   * through create, start and resume, and the content view must be the WebView or the cast throws.
   */
  private DownloadListener launch() {
    Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("vip.ultramax.app");
    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    return shadowOf((WebView) shadowOf(activity).getContentView()).getDownloadListener();
  }

  private ShadowDownloadManager downloads() {
    return shadowOf((DownloadManager) activity.getSystemService(MainActivity.DOWNLOAD_SERVICE));
  }

  @Test
  public void launcherOpensMainActivityWithItsWebView() {
    assertNotNull(launch());
    assertEquals("Ultra MAX", activity.getString(R.string.app_name));
  }

  @Test
  public void apkDownloadIsQueued() {
    DownloadListener listener = launch();
    // The cookie stored for this host should reach the request as a Cookie header, placed after
    // User-Agent.
    CookieManager.getInstance().setCookie("https://example.com", "session=1");
    listener.onDownloadStart("https://example.com/app-release.apk", "agent", null, null, 10);
    // A URL with no .apk file name, whose destination is expected to fall back to
    // UltraMax-Dev.apk.
    listener.onDownloadStart("https://example.com/nightly.build", "agent", null, null, 10);

    assertEquals(2, downloads().getRequestCount());
    var request = shadowOf(downloads().getRequest(0));
    assertEquals("Ultra MAX update", request.getTitle());
    assertEquals("Downloading the latest Dev APK", request.getDescription());
    assertEquals("application/vnd.android.package-archive", request.getMimeType());
    assertEquals(List.of(Pair.create("User-Agent", "agent"), Pair.create("Cookie", "session=1")), request.getRequestHeaders());
    assertTrue(request.getDestination().getPath().endsWith("/Download/app-release.apk"));
    assertTrue(shadowOf(downloads().getRequest(1)).getDestination().getPath().endsWith("/UltraMax-Dev.apk"));
    assertEquals("Downloading Ultra MAX", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void failedDownloadQueuesNothing() {
    // A blob: URL cannot be handed to DownloadManager, so the activity should report failure in a
    // toast and queue nothing.
    launch().onDownloadStart("blob:https://example.com/1", "agent", null, null, 10);
    assertEquals(0, downloads().getRequestCount());
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed: "));
  }
}
