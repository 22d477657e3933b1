/*
 * Walks the app's update flow end to end: builds a release folder with a package and its manifest,
 * serves it through UpdateGateway, stores the gateway as the only origin, fetches the manifest,
 * then downloads and verifies the package into the cache directory and prints what it got.
 */
package unnamed;

import gateway.UpdateGateway;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks for an update and downloads it as the app does, against the update gateway stand-in.
 * Run it with: mvn test -Dtest=UpdateExample
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateExample {
    @Test
    public void checkAndDownload() throws Exception {
        // The gateway serves a release folder: the manifest and the package it describes.
        Path releases = Files.createTempDirectory("releases");
        // 17 ASCII characters repeated 1000 times, so the package is 17,000 bytes and its size
        // field says so.
        byte[] apk = "an update package".repeat(1000).getBytes(StandardCharsets.UTF_8);
        Files.write(releases.resolve("wallet-12.apk"), apk);
        String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(apk));
        Files.writeString(releases.resolve("manifest.json"), new JSONObject().put("version_code", 12)
                .put("size", apk.length).put("version_name", "2.4.0").put("sha256", sha).toString());

        // try-with-resources closes the gateway even when a step throws.
        try (UpdateGateway gateway = new UpdateGateway(releases)) {
            UpdateDownloader.appContext = RuntimeEnvironment.getApplication();
            // The same preferences file and key the origins are read from; commit makes the write
            // visible before fetchManifest runs.
            UpdateDownloader.appContext.getSharedPreferences("qs.update.routes", 0).edit()
                    .putString("origins", new JSONArray().put(gateway.origin()).toString()).commit();

            UpdateDownloader update = UpdateDownloader.fetchManifest(gateway.origin());
            File file = new File(UpdateDownloader.appContext.getCacheDir(), "update.apk");
            update.verifyDownload(file);
            // textViewRef and weight hold the version name and the version code.
            System.out.println("Update " + update.textViewRef + " (version code " + update.weight + "): "
                    + file.length() + " bytes downloaded and verified");
        }
    }
}
