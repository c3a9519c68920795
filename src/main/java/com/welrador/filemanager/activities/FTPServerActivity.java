/*
 * Shows a start/stop button and a status text for an Apache FtpServer that serves
 * MainActivity.rootPath on PORT. The server field is the only state: null means stopped, and each
 * click toggles it and then redraws the button and text through showState. startServer builds a
 * fresh server every time, with one anonymous user holding write permission, and leaves server
 * null if starting fails. onDestroy stops the server so it does not outlive the screen.
 */
package com.welrador.filemanager.activities;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.MainActivity;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.Collections;

/**
 * PC file transfer: an FTP server on the internal storage, with anonymous login and write access,
 * running while this screen is open.
 */
public class FTPServerActivity extends BaseActivity implements View.OnClickListener {

    public static final int PORT = 2121;

    /**
     * Non-null only while a started server is running; onClick and showState decide everything
     * from this field.
     */
    private FtpServer server = null;
    private TextView statusText;
    private Button toggleButton;

    @Override
    public void onReady() {
        setContentView(R.layout.activity_ftp_server);
        statusText = (TextView) findViewById(R.id.tv_ftp_status);
        toggleButton = (Button) findViewById(R.id.btn_ftp_toggle);
        toggleButton.setOnClickListener(this);
        showState();
    }

    @Override
    public void onClick(View view) {
        if (server == null) {
            startServer();
        } else {
            stopServer();
        }
        showState();
    }

    private void startServer() {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(PORT);
        factory.addListener("default", listenerFactory.createListener());
        ConnectionConfigFactory connectionConfig = new ConnectionConfigFactory();
        // Anonymous login is enabled here, and a user named anonymous is saved below, so clients
        // can log in without a password.
        connectionConfig.setAnonymousLoginEnabled(true);
        factory.setConnectionConfig(connectionConfig.createConnectionConfig());
        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(MainActivity.rootPath);
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        try {
            // The user manager is built anew on every start, so it holds just the one user saved
            // below.
            UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
            userManager.save(user);
            factory.setUserManager(userManager);
            FtpServer ftpServer = factory.createServer();
            ftpServer.start();
            // server is assigned only after start returns, so a failed start leaves the screen in
            // its stopped state.
            server = ftpServer;
        } catch (FtpException | RuntimeException e) {
            Toast.makeText(this, getString(R.string.operation_unsuccessfully) + "\n" + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private void showState() {
        if (server != null) {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String address = Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress());
            statusText.setText(getString(R.string.ftp_running, "ftp://" + address + ":" + PORT));
            toggleButton.setText(R.string.ftp_stop);
        } else {
            statusText.setText(R.string.ftp_stopped);
            toggleButton.setText(R.string.ftp_start);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the server together with the screen, so the port is released.
        stopServer();
        super.onDestroy();
    }
}
