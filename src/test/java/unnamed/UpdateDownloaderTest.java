/*
 * Runs UpdateDownloader against a local UpdateGateway that serves a folder holding manifest.json
 * and the package file. Each test starts with a 100,000-byte package from a seeded Random, so its
 * SHA-256 is the same every run, a manifest describing it, and one stored origin; fetchManifest
 * reads and checks the manifest, loadOrigins reads the stored origin list, and verifyDownload
 * fetches the package into a file and checks its digest.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import gateway.UpdateGateway;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloaderTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private final byte[] apk = new byte[100_000];
    private String sha;
    private Path served;
    private UpdateGateway gateway;
    private File target;

    @Before
    public void startGateway() throws Exception {
        new Random(7).nextBytes(apk);
        // HexFormat.of() writes lower-case hex, the form the manifest must carry.
        sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(apk));
        served = temp.newFolder("served").toPath();
        Files.write(served.resolve("wallet-12.apk"), apk);
        writeManifest(new JSONObject().put("version_code", 12).put("size", apk.length)
                .put("version_name", "2.4.0").put("sha256", sha).toString());
        gateway = new UpdateGateway(served);
        target = new File(temp.getRoot(), "update.apk");
        // Must be set before setOrigins, which reaches the preferences through it.
        UpdateDownloader.appContext = RuntimeEnvironment.getApplication();
        setOrigins(gateway.origin());
    }

    @After
    public void stopGateway() {
        gateway.close();
    }

    private void writeManifest(String body) throws IOException {
        Files.write(served.resolve("manifest.json"), body.getBytes(StandardCharsets.UTF_8));
    }

    private static void setOrigins(String... origins) {
        // commit writes synchronously, so the origins are in place before the downloader is
        // called.
        UpdateDownloader.appContext.getSharedPreferences("qs.update.routes", 0).edit()
                .putString("origins", new JSONArray(Arrays.asList(origins)).toString()).commit();
    }

    @Test
    public void fetchManifestGivesTheUpdate() throws Exception {
        UpdateDownloader update = UpdateDownloader.fetchManifest(gateway.origin());
        // The test expects these fields to hold, in turn, the manifest's version_name,
        // version_code, size and sha256.
        assertEquals("2.4.0", update.textViewRef);
        assertEquals(12, update.weight);
        assertEquals(apk.length, update.style);
        assertEquals(sha, update.fontCallback);
    }

    @Test
    public void badManifestsAndRoutesFailWithTheirMessage() throws Exception {
        writeManifest(new JSONObject().put("version_code", 12).put("size", apk.length)
                .put("version_name", "2.4.0").put("sha256", sha.toUpperCase()).toString());
        assertEquals("版本更新信息无效", fetchFailure());
        // A 5000-byte body fails with a message of its own, distinct from the invalid-manifest
        // one.
        writeManifest(" ".repeat(5000));
        assertEquals("更新信息过大", fetchFailure());
        Files.delete(served.resolve("manifest.json"));
        assertEquals("版本清单返回 HTTP 404", fetchFailure());
        // An empty origin list already fails in loadOrigins.
        setOrigins();
        assertEquals("请先打开钱包同步更新线路",
                assertThrows(IOException.class, UpdateDownloader::loadOrigins).getMessage());
    }

    private String fetchFailure() {
        return assertThrows(IOException.class, () -> UpdateDownloader.fetchManifest(gateway.origin())).getMessage();
    }

    @Test
    public void verifyDownloadFetchesAndAcceptsThePackage() throws Exception {
        // Arguments: version name, digest, version code, size.
        new UpdateDownloader("2.4.0", sha, 12, apk.length).verifyDownload(target);
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void verifyDownloadResumesAPartialFile() throws Exception {
        // 40,000 of the 100,000 bytes are present, leaving 60,000 to fetch.
        Files.write(target.toPath(), Arrays.copyOf(apk, 40_000));
        // Only a resumed download keeps the local head: a full one would take the zeroed head.
        byte[] changedHead = apk.clone();
        Arrays.fill(changedHead, 0, 40_000, (byte) 0);
        Files.write(served.resolve("wallet-12.apk"), changedHead);
        new UpdateDownloader("2.4.0", sha, 12, apk.length).verifyDownload(target);
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void verifyDownloadMovesOnToTheNextOrigin() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port; closing the socket leaves it with no listener,
        // so the first origin refuses connections and the download must fall back to the gateway.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        setOrigins("https://127.0.0.1:" + closedPort, gateway.origin());
        new UpdateDownloader("2.4.0", sha, 12, apk.length).verifyDownload(target);
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void verifyDownloadDeletesAMismatchedPackage() {
        // A well-formed 64-digit digest that differs from the package's.
        String otherSha = "0".repeat(64);
        IOException failure = assertThrows(IOException.class,
                () -> new UpdateDownloader("2.4.0", otherSha, 12, apk.length).verifyDownload(target));
        assertEquals("更新包 SHA-256 校验失败", failure.getMessage());
        // A failed check leaves no file behind.
        assertFalse(target.exists());
    }
}
