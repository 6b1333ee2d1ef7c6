/*
 * Exercises ReceiverDetailActivity and SeeMoreImagesActivity against receivers 17, 18 and 19 on
 * ServerTestBase's server. The tests cover a full and a sparse profile, the extra-image list, and
 * photo uploads picked from the gallery as a file URI or as a content URI without a file path.
 * Uploads are checked from outside the app: the receiver's images are fetched over plain HTTP
 * until the picked bytes appear. One test replaces the server with a bare HttpServer on PORT that
 * answers every path with only a status.
 */
package com.dalviria.swcindore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ReceiverDetailActivityTest extends ServerTestBase {
    /**
     * An app drawable serves as the picked photo, so the expected upload can be built from the
     * same bytes.
     */
    private static final Path PNG = Paths.get("src/main/res/drawable/delivered.png");

    private static <T extends Activity> T open(Class<T> screen, String id) {
        // Both screens read the receiver from the "id" extra.
        return Robolectric.buildActivity(screen, new Intent().putExtra("id", id)).setup().get();
    }

    private static ReceiverDetailActivity profile(String id) {
        ReceiverDetailActivity profile = open(ReceiverDetailActivity.class, id);
        // A non-empty name is the sign that the detail reply has been bound to the views.
        waitFor(() -> ((TextView) profile.findViewById(R.id.act_receiver_name)).length() > 0);
        return profile;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static int shownDrawable(ImageView image) {
        // Gives the resource id the drawable came from, so comparing it with R.drawable.user_image
        // tells the placeholder apart from an image set from data.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsAFullReceiverAndLinksItsImages() {
        ReceiverDetailActivity profile = profile("17");
        assertEquals("Sunita Devi", text(profile, R.id.act_receiver_name));
        assertEquals("sunita@example.org", text(profile, R.id.act_receiver_email));
        assertEquals(View.VISIBLE, visibility(profile, R.id.act_receiver_email_title));
        assertEquals("54", text(profile, R.id.act_receiver_age));
        assertEquals("Deliver before noon", text(profile, R.id.act_receiver_remark));
        assertTrue(shownDrawable((ImageView) profile.findViewById(R.id.act_receiver_iv)) != R.drawable.user_image);

        profile.findViewById(R.id.see_more_images_tv).performClick();
        Intent more = shadowOf(profile).getNextStartedActivity();
        assertEquals(SeeMoreImagesActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("17", more.getStringExtra("id"));
    }

    @Test
    public void emptyFieldsHideTheirRowsOrReadNotAvailable() {
        ReceiverDetailActivity profile = profile("18");
        assertEquals("Ramesh Kumar", text(profile, R.id.act_receiver_name));
        // For receiver 18, each empty field hides both its value and its title, and the
        // more-images link is hidden as well.
        for (int id : new int[]{R.id.act_receiver_age, R.id.act_receiver_age_title,
                R.id.act_receiver_famiymenber, R.id.act_receiver_family_title, R.id.act_receiver_zip,
                R.id.act_receiver_zip_title, R.id.act_receiver_state, R.id.act_receiver_state_title,
                R.id.act_receiver_email, R.id.see_more_images_tv}) {
            assertEquals(View.GONE, visibility(profile, id));
        }
        // Remark and phone are not hidden; they read "Not Available" instead.
        assertEquals("Not Available", text(profile, R.id.act_receiver_remark));
        assertEquals("Not Available", text(profile, R.id.act_receiver_phone));
        assertEquals(R.drawable.user_image, shownDrawable((ImageView) profile.findViewById(R.id.act_receiver_iv)));
    }

    @Test
    public void listsTheReceiversImages() {
        SeeMoreImagesActivity images = open(SeeMoreImagesActivity.class, "17");
        ListView list = images.findViewById(R.id.see_more_image_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Answers the gallery pick that the screen started; the shown receiver must get the photo. */
    private static void pickAndWaitForUpload(Activity screen, String receiverId) throws IOException {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File photo = File.createTempFile("photo", ".png");
        Files.copy(PNG, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The receiver's image list is expected to hold the photo as a PNG data URI of exactly
        // these bytes, and polling goes on until it does.
        String sent = "data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(PNG));
        waitFor(() -> imagesOf(receiverId).contains(sent));
    }

    private static String imagesOf(String receiverId) {
        // Any IOException gives "", so waitFor keeps polling instead of failing.
        try (InputStream in = new URL(Urls.GET_RECEIVER_MORE_IMAGES + "?receiver_myID=" + receiverId).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void tappingTheProfileImageUploadsThePickedPhoto() throws IOException {
        // Signs in first so that a user is saved for the upload.
        signIn(VOLUNTEER);
        ReceiverDetailActivity profile = profile("18");
        profile.findViewById(R.id.act_receiver_iv).performClick();
        pickAndWaitForUpload(profile, "18");
    }

    @Test
    public void aPickedItemWithoutAFilePathIsShownAndItsCursorClosed() throws IOException {
        signIn(VOLUNTEER);
        ReceiverDetailActivity profile = profile("19");
        profile.findViewById(R.id.act_receiver_iv).performClick();
        // A content URI backed by a registered stream and a cursor that has only a DISPLAY_NAME
        // column, so no file path can be read from it.
        Uri item = Uri.parse("content://gallery.test/picked/5");
        shadowOf(profile.getContentResolver()).registerInputStream(item, Files.newInputStream(PNG));
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.MediaColumns.DISPLAY_NAME));
        cursor.setResults(new Object[][]{{"photo.png"}});
        shadowOf(profile.getContentResolver()).setCursor(item, cursor);
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(item));
        // The screen must close the cursor it queried and still show the picked image instead of
        // the placeholder.
        assertTrue(cursor.isClosed());
        assertTrue(shownDrawable((ImageView) profile.findViewById(R.id.act_receiver_iv)) != R.drawable.user_image);
    }

    @Test
    public void aReplyWithoutItsKeysStillClosesTheLoadingDialog() throws IOException {
        // Frees PORT so that the bare server can bind to it.
        stopServer();
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        plain.createContext("/", ex -> {
            // {"status":true} has no "response" key, so each screen's lookup fails after status,
            // and the test requires its loading dialog to close anyway.
            byte[] body = "{\"status\":true}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        plain.start();
        try {
            open(ReceiverDetailActivity.class, "17");
            // The latest dialog is the loading dialog that the screen just opened.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            open(SeeMoreImagesActivity.class, "17");
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Stopped in finally so the port is released even when a wait fails.
            plain.stop(0);
        }
    }

    @Test
    public void tappingAnImageRowUploadsThePickedPhoto() throws IOException {
        // A signed-in donor can also upload, here from the image list.
        signIn(DONOR);
        SeeMoreImagesActivity images = open(SeeMoreImagesActivity.class, "17");
        ListView list = images.findViewById(R.id.see_more_image_list);
        // Waits for laid-out row views, not just an adapter, because the click needs a child view.
        waitFor(() -> list.getChildCount() > 0);
        // Clicking the first row starts the same gallery pick as the profile image, and the photo
        // goes to receiver 17.
        list.performItemClick(list.getChildAt(0), 0, 0);
        pickAndWaitForUpload(images, "17");
    }
}
