/*
 * Opens the FTP server screen from the main activity and talks to it over loopback with the Apache
 * Commons Net client. openTransferScreen() checks that the transfer button started
 * FTPServerActivity and builds that activity from the captured intent, so it must follow start().
 * A toggle button starts and stops the server. The first test lists, downloads and uploads through
 * it. Both tests then check that stopping, by toggle or by destroying the screen, closes the port.
 */
package com.welrador.filemanager;

import android.content.Intent;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.activities.FTPServerActivity;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FtpServerTest extends AppTestBase {

    private ActivityController<FTPServerActivity> openTransferScreen() {
        click(R.id.btn_pc_file_tranfer_big);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FTPServerActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the screen is ready to take clicks.
        return Robolectric.buildActivity(FTPServerActivity.class, intent).setup();
    }

    private static FTPClient connect() throws IOException {
        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", FTPServerActivity.PORT);
        assertTrue(client.login("anonymous", "pc@example.org"));
        // In passive mode the client opens each data connection to the server, which works against
        // a server on the same host.
        client.enterLocalPassiveMode();
        // Binary type keeps the transferred bytes unchanged.
        client.setFileType(FTP.BINARY_FILE_TYPE);
        return client;
    }

    private static void assertRefused() {
        try {
            new FTPClient().connect("127.0.0.1", FTPServerActivity.PORT);
            // A refused connection raises IOException, so reaching fail means something still
            // listens on the port.
            fail("the server still answers");
        } catch (IOException expected) {
            // stopped
        }
    }

    @Test
    public void serverListsDownloadsAndUploadsTheStorage() throws Exception {
        start();
        java.nio.file.Files.write(new File(root, "notes.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        ActivityController<FTPServerActivity> screen = openTransferScreen();
        click(screen.get(), R.id.btn_ftp_toggle);
        String status = text(screen.get(), R.id.tv_ftp_status);
        assertTrue(status, status.contains("ftp://") && status.endsWith(":" + FTPServerActivity.PORT));

        FTPClient client = connect();
        ArrayList<String> listed = new ArrayList<>();
        for (FTPFile file : client.listFiles()) {
            listed.add(file.getName());
        }
        // The listing shows the storage root, which holds only notes.txt.
        assertEquals(Arrays.asList("notes.txt"), listed);
        ByteArrayOutputStream download = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile("notes.txt", download));
        assertEquals("hello", download.toString("UTF-8"));
        assertTrue(client.storeFile("from-pc.txt", new ByteArrayInputStream("pc".getBytes(StandardCharsets.UTF_8))));
        client.disconnect();

        click(screen.get(), R.id.btn_ftp_toggle);
        assertEquals("The server is stopped.", text(screen.get(), R.id.tv_ftp_status));
        assertRefused();
        screen.pause().stop().destroy();
        idle();
        browse();
        // The uploaded file lands in the storage root beside notes.txt.
        assertEquals(Arrays.asList("from-pc.txt", "notes.txt"), names());
    }

    @Test
    public void leavingTheScreenStopsTheServer() throws Exception {
        start();
        ActivityController<FTPServerActivity> screen = openTransferScreen();
        click(screen.get(), R.id.btn_ftp_toggle);
        connect().disconnect();
        // Destroying the screen without pressing the toggle must stop the server as well.
        screen.pause().stop().destroy();
        assertRefused();
    }

    private static void click(FTPServerActivity screen, int id) {
        // Idling before and after the click lets work queued by the screen settle before the next
        // step reads it.
        idle();
        screen.findViewById(id).performClick();
        idle();
    }

    private static String text(FTPServerActivity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }
}
