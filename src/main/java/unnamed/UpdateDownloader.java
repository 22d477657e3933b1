/*
 * Fetches an update manifest and an APK over HTTPS from configured origins, resumes partial
 * downloads, and checks the file's size and SHA-256; it also applies an asynchronously loaded
 * typeface to a text view. The same four fields serve both uses. For an update, weight holds the
 * version code, style the expected size, fontCallback the SHA-256 hex string and textViewRef the
 * version name. For a font, they hold the weight, the style flags, the callback and a weak view
 * reference. parseManifest or fetchManifest builds the update object, and verifyDownload then
 * drives downloadFrom until the file is complete.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateDownloader {

    public final Object fontCallback;
    public final int weight;
    public final int style;
    public final Object textViewRef;

    /**
     * Static context used for shared preferences and, for IP origins, the bundled certificate
     * asset; it must be set before loadOrigins or openConnection runs, or they throw
     * NullPointerException.
     */
    public static Context appContext;

    /**
     * Argument order differs from field order: versionCode goes to weight and size goes to style.
     */
    public UpdateDownloader(String versionName, String sha256, int versionCode, int size) {
        this.weight = versionCode;
        this.textViewRef = versionName;
        this.style = size;
        this.fontCallback = sha256;
    }

    public UpdateDownloader(AsyncFontHelper fontRequest, int weight, int style, WeakReference textView) {
        this.fontCallback = fontRequest;
        this.weight = weight;
        this.style = style;
        this.textViewRef = textView;
    }

    public static ArrayList loadOrigins() throws IOException, JSONException {

        // Origins are a JSON array of strings stored in the qs.update.routes preferences under
        // origins; a missing key parses as an empty array.
        JSONArray originArray = new JSONArray(
                appContext.getSharedPreferences("qs.update.routes", Context.MODE_PRIVATE)
                        .getString("origins", "[]")
        );

        ArrayList origins = new ArrayList<>();
        for (int i = 0; i < originArray.length(); i++) {
            origins.add(originArray.getString(i));
        }

        // An empty list is handed to ErrorReporter.report, and null is returned if that call
        // returns.
        if (!origins.isEmpty()) {
            return origins;
        } else {
            ErrorReporter.report("请先打开钱包同步更新线路");
            return null;
        }
    }

    public static UpdateDownloader parseManifest(final String raw) throws IOException, JSONException {
        final JSONObject j = new JSONObject(raw);
        int code = j.getInt("version_code");
        int size = j.getInt("size");
        String name = j.getString("version_name");
        String sha = j.getString("sha256");
        // The name must be 1 to 40 letters, digits, dots, underscores or hyphens, and the hash
        // exactly 64 lowercase hex digits, the same form that verifyDownload computes.
        boolean nameIsOK = name.matches("[A-Za-z0-9._-]{1,40}");
        boolean shaIsOk = sha.matches("[0-9a-f]{64}");
        // size is bounded to 1 through 167772160 bytes (160 × 1024 × 1024); any failed check goes
        // to ErrorReporter.report instead of building an object.
        if (code >= 1 && size >= 1 && size <= 167772160 && nameIsOK && shaIsOk) {
            return new UpdateDownloader(name, sha, code, size);
        } else {
            ErrorReporter.report("版本更新信息无效");
            return null;
        }
    }

    public static UpdateDownloader fetchManifest(String gateway) throws IOException, JSONException {
        // Manifest reads time out after 8 seconds.
        final HttpsURLConnection c = openConnection(8000, gateway, "/download/releases/manifest.json");
        try {
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("版本清单返回 HTTP " + code);
            } else {
                try (InputStream in = c.getInputStream()) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[1024];
                    int read;
                    while ((read = in.read(chunk)) != -1) {
                        // The cap is checked before each write, so a body over 4096 bytes throws;
                        // with full 1024-byte reads, a 5000-byte body fails on the fifth read,
                        // when 4096 + 904 exceeds the cap.
                        if (buffer.size() + read > 4096) {
                            throw new IOException("更新信息过大");
                        }
                        buffer.write(chunk, 0, read);
                    }
                    return parseManifest(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
                }
            }
        } finally {
            // Disconnects on every path, including non-200 responses and parse errors.
            c.disconnect();
        }
    }

    public static HttpsURLConnection openConnection(int timeout, String origin, String pathAndQuery) throws IOException {
        // The path is resolved against the origin URL, so an absolute path replaces any path in
        // the origin; the connection bypasses any proxy.
        HttpsURLConnection c = (HttpsURLConnection) new URL(new URL(origin), pathAndQuery).openConnection(Proxy.NO_PROXY);
        // Origins given as bare IP addresses are verified against the bundled gateway CA
        if (new URL(origin).getHost().matches("[0-9.]+")) {
            try {
                // A fresh, empty key store receives only the certificates from the asset, under
                // aliases ca0, ca1 and so on, so for numeric hosts the system trust store takes no
                // part.
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null);
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                try (InputStream stream = appContext.getAssets().open("flutter_assets/assets/qs_gateway_ca.pem")) {
                    Iterator<? extends Certificate> iterator = certificateFactory.generateCertificates(stream).iterator();
                    int index = 0;
                    while (iterator.hasNext()) {
                        Certificate certificate = iterator.next();
                        keyStore.setCertificateEntry("ca" + index, certificate);
                        index++;
                    }
                }
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
                c.setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (Exception e) {
                // Any failure while building the trust setup becomes an IOException, which
                // verifyDownload treats like any other download failure.
                throw new IOException("更新线路证书校验不可用", e);
            }
        }
        // Redirects are not followed, the connect timeout is fixed at 10 seconds, and caching is
        // off so responses come from the server.
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(10000);
        c.setReadTimeout(timeout);
        c.setUseCaches(false);
        return c;
    }

    public static void deleteCache(File file) throws IOException {
        // Only a file that exists and could not be deleted is reported; a missing file passes
        // silently.
        if (file.exists() && !file.delete()) {
            ErrorReporter.report("无法清理更新缓存");
        }
    }

    /**
     * Posts a callback for this object to the main thread.
     */
    public void postUpdateCallback() {
        new Handler(Looper.getMainLooper()).post(new IndexedRunnable(4, this));
    }

    /**
     * Downloads until the file reaches the manifest size, then hashes it; the expected size comes
     * from style and the expected hash from fontCallback.
     */
    public void verifyDownload(File file) throws IOException, NoSuchAlgorithmException, JSONException {
        // A file longer than expected cannot be resumed, so it is removed first.
        if (file.length() > style) deleteCache(file);

        // failures grows on every pass, whether it succeeds or not, and also picks the origin
        // round-robin: with two origins, passes 0, 1 and 2 use origins 0, 1 and 0.
        for (int failures = 0; file.length() < style; failures++) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException();
            }
            try {
                ArrayList origins = loadOrigins();
                downloadFrom(file, (String) origins.get(failures % origins.size()));
            } catch (IOException exception) {
                // An IOException is retried with the next origin until the pass with failures 3
                // also fails; an interrupt rethrows at once.
                if (Thread.currentThread().isInterrupted()) {
                    throw exception;
                }
                if (failures >= 3) {
                    throw exception;
                }
                continue;
            }

            long actualSize = file.length();

            // When a pass with failures of 3 or more completes and the file is still short, the
            // shortfall is reported and the method returns without hashing.
            if (actualSize < style && failures >= 3) {
                ErrorReporter.report("更新包下载不完整");
                return;
            }
        }

        MessageDigest digest = MessageDigest.getInstance("SHA-256");

        try (InputStream input = new FileInputStream(file)) {
            // The file is hashed in 32 KiB chunks, so the whole package is never held in memory.
            byte[] buffer = new byte[32768];
            int read;
            while ((read = input.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }

        StringBuilder builder = new StringBuilder(64);
        char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
        byte[] hash = digest.digest();
        for (int j = 0; j < hash.length; j++) {
            // Each byte becomes two lowercase hex digits, high nibble first; 0xAB gives 171, so
            // 'a' (171 >> 4 = 10) then 'b' (171 & 15 = 11).
            int unsigned = hash[j] & 0xff;
            builder.append(HEX_DIGITS[unsigned >> 4]);
            unsigned = hash[j] & 15;
            builder.append(HEX_DIGITS[unsigned]);
        }

        // contentEquals compares the expected string with the builder directly, without building a
        // String first.
        if (((String) fontCallback).contentEquals(builder)) {
            return;
        }

        // A file with a mismatched hash is deleted so the next run downloads it from scratch.
        deleteCache(file);
        ErrorReporter.report("更新包 SHA-256 校验失败");
    }

    /**
     * Resumes from the current file length with a Range request; weight supplies the version code
     * in the file path, and style the expected total size.
     */
    public void downloadFrom(File targetFile, String gateway) throws IOException {
        long downloaded = targetFile.length();
        HttpsURLConnection cn = openConnection(20000, gateway, "/download/releases/wallet-" + weight + ".apk");

        // Identity encoding keeps the received bytes equal to the file bytes, which the Range
        // offset and the size checks rely on.
        cn.setRequestProperty("Accept-Encoding", "identity");
        if (downloaded > 0L)
            cn.setRequestProperty("Range", "bytes=" + downloaded + "-");

        try {
            int responseCode = cn.getResponseCode();
            int size = style;

            if (responseCode == HttpURLConnection.HTTP_PARTIAL && downloaded > 0) {
                    // A resumed response must cover exactly the rest of the file: with size 1000
                    // and 400 bytes on disk, the header must read bytes 400-999/1000, and anything
                    // else discards the partial file.
                    String expected = "bytes " + downloaded + "-" + (size - 1) + "/" + size;
                    if (!expected.equals(cn.getHeaderField("Content-Range"))) {
                        deleteCache(targetFile);
                        throw new IOException("服务器返回的续传范围不匹配");
                    }
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                // A 200 sends the whole file, so the offset resets and the stream below truncates
                // instead of appending; a 206 to a request without Range falls through to the
                // error branch.
                downloaded = 0;
            } else {
                throw new IOException("更新包下载返回 HTTP " + responseCode);
            }

            try (InputStream in = cn.getInputStream();
                 FileOutputStream out = new FileOutputStream(targetFile, downloaded > 0L)) {
                byte[] buffer = new byte[32768];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException();
                    }
                    downloaded += read;
                    // The size check runs before the write, so the file never grows past the
                    // manifest size.
                    if (downloaded > size) {
                        throw new IOException("更新包大小不符");
                    }
                    out.write(buffer, 0, read);
                }
            }

            cn.disconnect();
        } catch (Throwable th) {
            // The connection is closed on failure too, and the throwable is rethrown unchanged.
            cn.disconnect();
            throw th;
        }
    }

    public void applyTypeface(Typeface typeface) {

        // On API 28 and later, a weight other than -1 rebuilds the typeface with that weight,
        // italic when style has Typeface.ITALIC set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && weight != -1) {
            typeface =
                    TypefaceHelper.createWeightStyle(
                            typeface, weight, (style & Typeface.ITALIC) != 0);}

        AsyncFontHelper callback = (AsyncFontHelper) fontCallback;
        Reference reference = (WeakReference) textViewRef;
        // Unless the callback is marked resolved, nothing is stored or applied.
        if (!callback.resolved) {
            return;
        }

        callback.typeface = typeface;
        final TextView textView = (TextView) reference.get();
        if (textView != null) {
            // An attached view receives the typeface through a posted runnable; a detached view is
            // updated directly.
            if (textView.isAttachedToWindow()) {
                textView.post(new TypefaceRunnable(textView, typeface, callback.textStyle));
            } else {
                textView.setTypeface(typeface, callback.textStyle);
            }
        }
    }

}
