/*
 * Exercises object storage for pictures, the profile photo, voice messages, sharing and the
 * gallery, all served by the local server. Each test launches the game, invokes a Unity call whose
 * JSON argument is STORE plus fields for that call, and reads the matching Unity message back with
 * answer. serveTokens turns token serving back on after each test, so a refusal cannot leak into
 * the next one. The pictures are real asset files, so uploads have content.
 */
package com.selvora.xianjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.core.content.FileProvider;

import com.facebook.share.widget.ShareDialog;
import com.selvora.xianjian.share.MidShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J11 object storage, J12 pictures, J13 profile photo, J14 voice messages, J15 share and gallery. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Absolute paths to two asset images, used as upload, share and gallery input.
     */
    private static final String PICTURE = new File("src/main/assets/close.png").getAbsolutePath();
    private static final String PICTURE2 = new File("src/main/assets/share/facebook.png").getAbsolutePath();
    /**
     * Fields shared by every storage request; playerId p9 becomes the first path segment of stored
     * objects, as the profile photo test checks.
     */
    private static final String STORE = "\"playerId\":\"p9\",\"bucket\":\"game-pics\",\"region\":\"ap-southeast-1\"";

    private Host host;

    @Before
    public void launch() {
        host = new Host(line -> { });
        host.launch();
    }

    @After
    public void serveTokens() {
        // refuseTokens is set only in uploadFailsWhenTheTokenServiceRefuses; resetting it here
        // keeps later tests served.
        host.server.refuseTokens = false;
    }

    /** The next message to Unity of that method, after the given count of messages. */
    private JSONObject answer(String method, int after) throws Exception {
        // The key must match the JSON text exactly, including the space after the colon.
        String key = "\"method\": \"" + method + "\"";
        // The latest message for the method must sit at index after or later, which stops a result
        // from an earlier call being returned; for example, with 5 messages before the call, only
        // an answer at index 5 or higher qualifies.
        assertTrue(method, host.waitFor(() -> host.unityMessages.size() > after && host.lastUnity(key) != null
                && host.unityMessages.lastIndexOf(host.lastUnity(key)) >= after));
        return new JSONObject(host.lastUnity(key));
    }

    @Test
    public void picturesAreUploadedDownloadedAndDeleted() throws Exception {
        int before = host.unityMessages.size();
        // Two pictures give four entries in cosPaths; only the first entry's value is checked for
        // a signature parameter.
        host.invoke("UploadImage2Cos", "{" + STORE + ",\"exData\":\"up\",\"imagePath\":[\"" + PICTURE + "\",\"" + PICTURE2 + "\"]}");
        JSONObject upload = answer("UploadImage2Cos", before);
        assertEquals("0", upload.getString("code"));
        assertEquals("up", upload.getString("exData"));
        JSONObject cosPaths = upload.getJSONObject("cosPaths");
        assertEquals(4, cosPaths.length());
        JSONArray paths = cosPaths.names();
        assertTrue(cosPaths.getString(paths.getString(0)).contains("X-Tos-Signature="));

        // Downloads go into the game's cache dir, and each file is saved under its object path.
        File dir = new File(host.game().getCacheDir(), "cos");
        before = host.unityMessages.size();
        // One real path and one that does not exist: the code is 1, the missing path is the only
        // failure, and the real one still completes and is written to disk.
        host.invoke("DownloadImageByCos", "{" + STORE + ",\"exData\":\"down\",\"saveDirPath\":\"" + dir + "\",\"cosPaths\":"
                + new JSONArray().put(paths.getString(0)).put("/p9/none.jpg") + "}");
        JSONObject download = answer("DownloadImageByCos", before);
        assertEquals("1", download.getString("code"));
        assertEquals("/p9/none.jpg", download.getJSONArray("failCosPaths").getString(0));
        assertEquals(1, download.getJSONArray("failCosPaths").length());
        assertEquals(paths.getString(0), download.getJSONArray("completeCosPaths").getString(0));
        // substring(1) drops the leading slash so the object path resolves inside dir.
        assertTrue(new File(dir, paths.getString(0).substring(1)).length() > 0);

        before = host.unityMessages.size();
        // All four paths are deleted in one call; downloading the first one afterwards fails,
        // which shows it was removed from storage.
        host.invoke("DeleteImageByCos", "{" + STORE + ",\"exData\":\"del\",\"cosPaths\":" + paths + "}");
        JSONObject delete = answer("DeleteImageByCos", before);
        assertEquals("0", delete.getString("code"));
        assertEquals(4, delete.getJSONArray("cosPaths").length());
        before = host.unityMessages.size();
        // This request omits exData, and the download still answers.
        host.invoke("DownloadImageByCos", "{" + STORE + ",\"saveDirPath\":\"" + dir + "\",\"cosPaths\":[\"" + paths.getString(0) + "\"]}");
        assertEquals(1, answer("DownloadImageByCos", before).getJSONArray("failCosPaths").length());
    }

    @Test
    public void uploadFailsWhenTheTokenServiceRefuses() throws Exception {
        // With tokens refused, the upload still answers, with code 1 and an empty cosPaths object.
        host.server.refuseTokens = true;
        int before = host.unityMessages.size();
        host.invoke("UploadImage2Cos", "{" + STORE + ",\"exData\":\"no\",\"imagePath\":[\"" + PICTURE + "\"]}");
        JSONObject upload = answer("UploadImage2Cos", before);
        assertEquals("1", upload.getString("code"));
        assertEquals(0, upload.getJSONObject("cosPaths").length());
    }

    @Test
    public void galleryPickIsPreviewedThenUploaded() throws Exception {
        // The first click answers the prompt shown before the pick; after pick, a
        // MidCosSelectImageTips preview must be the latest dialog, and the second click confirms
        // it and starts the upload.
        host.invoke("SelectImage2Cos", "{" + STORE + ",\"exData\":\"sel\"}");
        assertTrue(host.click("确定"));
        assertTrue(host.pick(PICTURE));
        assertTrue(ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("MidCosSelectImageTips"));
        int before = host.unityMessages.size();
        host.click("确定");
        JSONObject select = answer("SelectImage2Cos", before);
        assertEquals("0", select.getString("code"));
        assertEquals("sel", select.getString("exData"));
        // One picked picture gives two cosPaths entries, in line with the four entries for two
        // pictures in the upload test.
        assertEquals(2, select.getJSONObject("cosPaths").length());
    }

    @Test
    public void cancelledOrUndecodablePicksSendNothing() {
        // Three picks that must send nothing: an empty result, a text file that cannot be decoded
        // as an image, and a content address from the take-picture file provider.
        host.invoke("SelectImage2Cos", "{" + STORE + ",\"exData\":\"sel\"}");
        host.click("确定");
        int before = host.unityMessages.size();
        assertTrue(host.pick(""));
        host.invoke("SelectImage2Cos", "{" + STORE + ",\"exData\":\"sel\"}");
        assertTrue(host.pick(new File("src/main/assets/ms.txt").getAbsolutePath()));
        host.invoke("SelectImage2Cos", "{" + STORE + ",\"exData\":\"sel\"}");
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(host.pick(FileProvider.getUriForFile(app, app.getPackageName() + ".take.picture.fileprovider", new File(app.getCacheDir(), "shared.png")).toString()));
        // settle leaves time for any late result to arrive before the message count is compared
        // with the count taken before the picks.
        host.settle(1000);
        assertEquals(before, host.unityMessages.size());
        // None of these picks may leave the preview dialog as the latest dialog.
        assertFalse(ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("MidCosSelectImageTips"));
    }

    @Test
    public void profilePhotoIsCroppedAndUploaded() throws Exception {
        // Picking the photo opens MidCropActivity on top; confirming the crop uploads it, and the
        // answer carries an object path under p9 and a presigned address for the bucket and region
        // in STORE.
        host.invoke("UpdateProfilePhoto", "{" + STORE + ",\"exData\":\"face\"}");
        assertTrue(host.pick(PICTURE2));
        assertEquals("MidCropActivity", host.top().getClass().getSimpleName());
        int before = host.unityMessages.size();
        host.click("确定");
        JSONObject photo = answer("UpdateProfilePhoto", before);
        assertEquals("0", photo.getString("code"));
        assertEquals("face", photo.getString("exData"));
        assertTrue(photo.getString("cosPath").startsWith("/p9/"));
        assertTrue(photo.getString("presignedURL").startsWith("https://game-pics.tos-ap-southeast-1.volces.com/"));
    }

    @Test
    public void recordingIsUploadedOnlyWithThePermission() throws Exception {
        // The permission prompt is declined, so stopping uploads nothing and no RecordAudioResult
        // reaches Unity even after a second of settling.
        host.invoke("StartRecordAudio", "");
        host.click("取消");
        host.invoke("StopRecordAudio", "{" + STORE + ",\"exData\":\"rec\"}");
        host.settle(1000);
        assertNull(host.lastUnity("RecordAudioResult"));

        // After the grant, recording is started again and runs for half a second before stop,
        // which then answers with an mp3 object path.
        host.invoke("StartRecordAudio", "");
        host.click("确定");
        host.invoke("StartRecordAudio", "");
        host.settle(500);
        int before = host.unityMessages.size();
        host.invoke("StopRecordAudio", "{" + STORE + ",\"exData\":\"rec\"}");
        JSONObject record = answer("RecordAudioResult", before);
        assertEquals("0", record.getString("code"));
        assertEquals("rec", record.getString("exData"));
        assertTrue(record.getString("cosPath").endsWith(".mp3"));
    }

    @Test
    public void sharePanelSharesToFacebookAndPicturesSaveToTheGallery() throws Exception {
        // Choosing entry @1 sends no QCShare message; entry @2 shares to Facebook, answers with
        // SHARE_FACEBOOK as type and adds one entry to ShareDialog.shared.
        host.invoke("QCShare", PICTURE2);
        host.click("@1");
        assertNull(host.lastUnity("QCShare"));
        int shared = ShareDialog.shared.size();
        int before = host.unityMessages.size();
        host.invoke("QCShare", PICTURE2);
        host.click("@2");
        assertEquals(String.valueOf(MidShareDialog.SHARE_FACEBOOK), answer("QCShare", before).getString("type"));
        assertEquals(shared + 1, ShareDialog.shared.size());

        // eval returns the result as text: true for an existing file, false for a path that does
        // not exist.
        assertEquals("true", host.eval("SaveImage2Gallery", PICTURE));
        assertEquals("false", host.eval("SaveImage2Gallery", "/no/such.png"));
    }
}
