/*
 * Runs one registration POST on its own thread against the current server's register URL, with
 * device parameters added by SyncConnection. The open connection and its streams are stored on the
 * owning SyncConnection through its static accessors, so the owner's closeStreams can release
 * them. On every exit the finally block resets the owner's state and passes the resulting code to
 * the result screen.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.pki.CertificateException;

import com.zalvedex.client.Client;
import com.zalvedex.client.ServerConfig;

/**
 * Posts user, password, email and checksum as lines of text, then reports the numeric reply to the
 * result screen.
 */
final class HttpPostTask implements Runnable {

    private SyncConnection owner;
    private final String user;
    private final String password;
    private final String email;

    HttpPostTask(SyncConnection owner, String user, String password, String email) {
        this.owner = owner;

        this.user = user;
        this.password = password;
        this.email = email;
    }

    public final void run() {

        // State 1 holds for the whole request; the finally block puts it back to 0 on every exit
        // path.
        SyncConnection.setState(owner, 1);

        // Default result; it is replaced only when a 200 response parses as a short, so non-OK
        // replies and failures all report -610.
        short errorCode = -610;
        try {

            ServerConfig serverConfig = Client.getInstance().getCurrentServer();
            String url = SyncConnection.addDeviceParams(serverConfig.getRegisterUrl());

            // The checksum covers the three fields and is sent as the fourth line, after the
            // email.
            int checksum = SyncConnection.computeChecksum(user, password, email);

            StringBuffer data = new StringBuffer();
            data.append(user);
            data.append("\n");
            data.append(password);
            data.append("\n");
            data.append(email);
            data.append("\n");
            data.append(Integer.toString(checksum));

            String httpData = data.toString();

            // Keeping the connection in the owner lets closeStreams release it in the finally
            // block.
            SyncConnection.setConnection(owner, Connector.open(url, Connector.READ_WRITE, true));

            HttpConnection conn = (HttpConnection)SyncConnection.getConnection(owner);
            conn.setRequestMethod("POST");

            // The Basic authorization header is added only when the server config supplies
            // credentials, Base64-encoded from the raw string bytes.
            if (serverConfig.hasRegisterAuth()) {

                String userAndPass = serverConfig.getRegisterAuth();
                String encoding = new String(Base64.encode(userAndPass.getBytes()));
                conn.setRequestProperty("Authorization", "Basic " + encoding);
            }

            Client client = Client.getInstance();
            // Platform and configuration parts are appended only when the client reports them,
            // giving e.g. "GameClient/<version> <platform> Configuration/<name>".
            String userAgent = "GameClient/" + client.appVersion;
            if (client.getPlatformName() != null) { userAgent = userAgent + " " + client.getPlatformName(); }
            if (client.getConfigurationName() != null) { userAgent = userAgent + " Configuration/" + client.getConfigurationName(); }

            conn.setRequestProperty("User-Agent", userAgent);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            conn.setRequestProperty("Accept-Charset", "utf-8");

            SyncConnection.setOutput(owner, ((OutputConnection)conn).openDataOutputStream());

            SyncConnection.getOutput(owner).write(httpData.getBytes("UTF-8"));

            // In MIDP, asking for the response code moves the connection out of setup and sends
            // the request; the body is read only on HTTP 200.
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {

                SyncConnection.setInput(owner, ((InputConnection)conn).openDataInputStream());

                byte[] responseBytes = SyncConnection.readAllBytes(SyncConnection.getInput(owner));
                String responseString = new String(responseBytes, 0, responseBytes.length, "UTF-8");

                // A reply that does not trim to a valid short, such as text or an empty body,
                // falls back to -610.
                short responseCode = -610;

                try { responseCode = Short.parseShort(responseString.trim()); }
                catch (Throwable t) { responseCode = -610; }

                errorCode = responseCode;
            }
        }
        catch (ConnectionNotFoundException cnfex) { owner.setErrorCode(1); owner.stop(); return; }
        catch (CertificateException ceex) { owner.setErrorCode(9); owner.stop(); return; }
        catch (SecurityException sex) { owner.setErrorCode(3); owner.stop(); return; }
        catch (InterruptedIOException iioex) { owner.onIoError(); return ; }
        catch (IOException ioex) { owner.onIoError(); return; }
        catch (Throwable t) { owner.onIoError(); return; }
        finally {

            // This block also runs after the catch clauses return, so the result screen receives
            // -610 even when the owner has already been given an error code or told of an I/O
            // error.
            owner.closeStreams();
            SyncConnection.setState(owner, 0);
            SyncConnection.getClient(owner).getScreens().getResultScreen().setResult(errorCode);
        }
    }
}
