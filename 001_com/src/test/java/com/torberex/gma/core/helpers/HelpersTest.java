/*
 * Tests DebugHelper and UriHelper under Robolectric, against content providers registered before
 * each test. The tests check the order of groups in the package information lines, and that a
 * query string is stripped. They check MIME type and extension lookup, and file path and file name
 * resolution for document, download, media, plain content, file and http URIs. They also check
 * input streams opened from a file path, from a path tried with each fallback extension in turn,
 * and from a content URI.
 */
package com.torberex.gma.core.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.torberex.stubs.providers.StoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every authority is backed by StoreProvider. The three document authorities come first,
        // and the plain downloads, media and store authorities are where the expected paths of the
        // tests below point, such as /downloads/7 and /media/42.
        for (String authority : new String[] {"com.android.externalstorage.documents", "com.android.providers.downloads.documents",
                "com.android.providers.media.documents", "downloads", "media", "store"}) {
            Robolectric.buildContentProvider(StoreProvider.class).create(authority);
            // Only the document authorities get resolve info for
            // DocumentsContract.PROVIDER_INTERFACE, so their URIs are answered as documents of a
            // document provider.
            if (authority.endsWith(".documents")) {
                ResolveInfo info = new ResolveInfo();
                info.providerInfo = new ProviderInfo();
                info.providerInfo.authority = authority;
                shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
            }
        }
    }

    @Test
    public void packageInformationsListPackageBuildDeviceAndDisplayInOrder() {
        // The first line must be the package name, and every line has the form "group.key: value".
        List<String> lines = DebugHelper.getPackageInformations(mContext);
        assertEquals("gma.packageName: com.prinovio.AsistenteVentas", lines.get(0));
        List<String> groups = new ArrayList<>();
        for (String line : lines) {
            // The group is the text before the first dot, for example "android" from
            // "android.version.sdk_int: 35". Groups are kept in the order first seen, so the
            // comparison below checks the order of the sections, not just that they are present.
            String group = line.substring(0, line.indexOf('.'));
            if (!groups.contains(group)) {
                groups.add(group);
            }
        }
        assertEquals("[gma, gbc, vm, android, displaymetrics]", groups.toString());
        assertTrue(lines.contains("android.version.sdk_int: 35"));
        assertTrue(lines.contains("displaymetrics.widthPixels: " + mContext.getResources().getDisplayMetrics().widthPixels));
    }

    @Test
    public void anUnknownPackageGivesNoInformation() {
        Context unknown = new ContextWrapper(mContext) {
            @Override public String getPackageName() { return "no.such.package"; }
        };
        // A package the package manager does not know yields an empty list rather than an
        // exception.
        assertTrue(DebugHelper.getPackageInformations(unknown).isEmpty());
    }

    @Test
    public void uriQueryMimeTypeAndExtension() {
        // The query "?x=1&y=2" is dropped, while the scheme, authority and path stay.
        assertEquals("content://store/a/b.png", UriHelper.getUriFromContentPathWithoutQueryString("content://store/a/b.png?x=1&y=2").toString());
        // The MIME type comes from the extension at the end of the path, so a URI with no
        // extension gives null.
        assertEquals("image/jpeg", UriHelper.getMimeType(Uri.parse("content://com.prinovio.AsistenteVentas.provider/pictures/a.jpg")));
        assertNull(UriHelper.getMimeType(Uri.parse("noextension")));
        // The path "7" has no extension, so "png" can only come from what the store provider
        // reports for that URI.
        assertEquals("png", UriHelper.getExtension(mContext, Uri.parse("content://store/7")));
        // For a plain path the query is cut before the extension is taken, so "a.pdf?x=1" gives
        // "pdf".
        assertEquals("pdf", UriHelper.getExtension(mContext, Uri.parse("/sdcard/Download/a.pdf?x=1")));
    }

    @Test
    public void filePathOfDocumentDownloadsMediaContentAndFileUris() {
        // The document id decodes to "primary:Download/a.pdf". The part after "primary:" is
        // resolved under the external storage directory.
        assertEquals(Environment.getExternalStorageDirectory() + "/Download/a.pdf",
                UriHelper.getURFilePath(mContext, Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fa.pdf")));
        // A numeric download document id is looked up through the downloads authority, giving
        // "/downloads/7".
        assertEquals("/downloads/7",
                UriHelper.getURFilePath(mContext, Uri.parse("content://com.android.providers.downloads.documents/document/7")));
        // The media document id "image:42" has a type before the colon and an id after it. The
        // expected result takes its id, 42, under the media authority.
        assertEquals("/media/42",
                UriHelper.getURFilePath(mContext, Uri.parse("content://com.android.providers.media.documents/document/image%3A42")));
        assertEquals("/store/9", UriHelper.getURFilePath(mContext, Uri.parse("content://store/9")));
        // A "raw:" download document id already holds a path, so "/sdcard/Download/b.pdf" is
        // returned as it is.
        assertEquals("/sdcard/Download/b.pdf",
                UriHelper.getURFilePath(mContext, Uri.parse("content://com.android.providers.downloads.documents/document/raw%3A%2Fsdcard%2FDownload%2Fb.pdf")));
        // A file URI resolves to its own path, and a scheme that is neither content nor file, such
        // as http, gives null.
        assertEquals("/sdcard/a.txt", UriHelper.getURFilePath(mContext, Uri.parse("file:///sdcard/a.txt")));
        assertNull(UriHelper.getURFilePath(mContext, Uri.parse("http://localhost/a.txt")));
    }

    @Test
    public void fileNameOfContentAndFileUris() {
        // The name of a content URI comes from the provider ("name-5" for id 5). A file URI gives
        // its last path segment, and http gives null.
        assertEquals("name-5", UriHelper.getFileName(mContext, Uri.parse("content://store/5")));
        assertEquals("a.txt", UriHelper.getFileName(mContext, Uri.parse("file:///sdcard/a.txt")));
        assertNull(UriHelper.getFileName(mContext, Uri.parse("http://localhost/a.txt")));
    }

    @Test
    public void inputStreamOfAPathThenEachExtensionThenAContentUri() throws Exception {
        File dir = mContext.getCacheDir();
        // The file holds the single byte 'g', so the first byte read shows which source was
        // opened.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "img.gif"))) {
            out.write('g');
        }
        String[] extensions = {".png", ".gif"};
        assertEquals('g', UriHelper.getInputStreamFromPath(mContext, dir + "/img.gif", extensions).read());
        // "img" has no file of its own, so each extension is tried in order: ".png" is missing and
        // ".gif" is found.
        assertEquals('g', UriHelper.getInputStreamFromPath(mContext, dir + "/img", extensions).read());
        // When no path or extension matches, the result is null rather than an exception.
        assertNull(UriHelper.getInputStreamFromPath(mContext, dir + "/none", extensions));

        InputStream content = new ByteArrayInputStream(new byte[] {'c'});
        // The stream is registered for the URI without its query, so the "?size=2" in the
        // requested path must be stripped before the resolver opens it.
        shadowOf(mContext.getContentResolver()).registerInputStream(Uri.parse("content://store/img"), content);
        assertEquals('c', UriHelper.getInputStreamFromPath(mContext, "content://store/img?size=2", extensions).read());
    }
}
